/*
 * Checks how AsyncHttpRequestHelper answers through a Handler on the main looper. A parsed answer
 * arrives under the given what with the object as obj. A refused connection arrives as
 * WHAT_EXCEPTION with the exception, and no active network as WHAT_NONETWORK. The three requests
 * run in order, since each waits for its message.
 */
package com.ralmelio.android.web;

import static com.ralmelio.httpclient.LoopbackServer.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralmelio.android.utils.Utility;
import com.ralmelio.httpclient.LoopbackServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpRequestHelperTest {
    public static class Answer {
        int code;
        String msg;
    }

    @Test
    public void deliversParsedResultOrExceptionToHandler() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Utility.initAppContext(ctx);
        List<Integer> whats = new ArrayList<>();
        List<Object> objs = new ArrayList<>();
        // Records each message's what and obj in the order they arrive.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
                objs.add(msg.obj);
            }
        };
        List<Answer> saved = new ArrayList<>();
        try (LoopbackServer srv = new LoopbackServer()) {
            srv.server.createContext("/api", ex -> LoopbackServer.reply(ex, 200, "{\"code\":1,\"msg\":\"好\"}".getBytes(StandardCharsets.UTF_8)));
            // Posts func=1 as UTF-8 and parses the JSON into Answer. The saved::add callback gets
            // the same object as the handler.
            AsyncHttpRequestHelper.run(handler, 7, srv.url("/api"), Collections.singletonMap("func", "1"), Answer.class,
                    saved::add, AsyncHttpRequestHelper.HttpMethod.Post, "UTF-8");
            await(() -> whats.size() == 1);
            assertEquals(7, (int) whats.get(0));
            assertEquals("好", ((Answer) objs.get(0)).msg);
            assertSame(objs.get(0), saved.get(0)); // saved before the handler hears of it
        }
        // Nothing listens on loopback port 1, so the connection is refused and the exception comes
        // back.
        AsyncHttpRequestHelper.get(handler, 8, "http://127.0.0.1:1/closed");
        await(() -> whats.size() == 2);
        assertEquals(AsyncHttpRequestHelper.WHAT_EXCEPTION, (int) whats.get(1));
        assertTrue(objs.get(1) instanceof Exception);

        // With no active network, idling the main looper once is enough to deliver WHAT_NONETWORK,
        // without polling.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AsyncHttpRequestHelper.get(handler, 9, "http://127.0.0.1:1/closed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AsyncHttpRequestHelper.WHAT_NONETWORK, (int) whats.get(2));
    }
}
