package com.ralmelio.android.utils;

import static org.junit.Assert.*;

import com.ralmelio.httpclient.LoopbackServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {
    @Test
    public void uncaughtExceptionIsPostedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        Map<String, Object> parms = Collections.singletonMap("func", "200004");
        try (LoopbackServer srv = new LoopbackServer()) {
            ExceptionHandler.getInstance().init(RuntimeEnvironment.getApplication(), srv.url("/api"), true, parms,
                    Collections.singletonMap("func", "200004"));
            crash("boom");
            assertEquals("boom", handedOn.get(0).getMessage());
            assertEquals(1, srv.requests.size());
            assertTrue(srv.requests.get(0).matches("(?s)POST /api .*"));
            assertTrue(srv.requests.get(0).contains("func=200004"));
            assertTrue(srv.requests.get(0).contains("exception=java.lang.IllegalStateException%3A+boom"));

            // not reporting: only logged and handed on
            ExceptionHandler.getInstance().init(RuntimeEnvironment.getApplication(), srv.url("/api"), false, parms, null);
            crash("quiet");
            assertEquals(2, handedOn.size());
            assertEquals(1, srv.requests.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    private static void crash(String msg) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(msg);
        });
        t.start();
        t.join();
    }
}
