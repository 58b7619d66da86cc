/*
 * Checks that ExceptionHandler with reporting turned off posts nothing and still hands a crash to
 * the default handler set before init. The JVM-wide default handler is restored in finally.
 */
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

/** What ReportsTest's crash report does not take: the crash handed on, and no post when not reporting. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {
    @Test
    public void notReportingOnlyHandsTheExceptionOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before init, so this recorder is the handler that the crash is handed on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        Map<String, Object> parms = Collections.singletonMap("func", "200004");
        try (LoopbackServer srv = new LoopbackServer()) {
            // The false argument turns reporting off; the URL points at the loopback server, so
            // any post would be counted.
            ExceptionHandler.getInstance().init(RuntimeEnvironment.getApplication(), srv.url("/api"), false, parms, null);
            Thread t = new Thread(() -> {
                throw new IllegalStateException("quiet");
            });
            t.start();
            // join returns only after the thread has died, by which time its uncaught exception
            // has been dispatched.
            t.join();
            assertEquals("quiet", handedOn.get(0).getMessage());
            assertTrue(srv.requests.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
