/*
 * Checks the app's reports as the server receives them. An uncaught exception on any thread is
 * logged under the ExceptionHandler tag and stored as a crash report. Feedback and heartbeat
 * requests sent through Utility.requestData are stored too, and a heartbeat is kept only when a
 * user is logged in. Each check compares against a count taken first, because the server's lists
 * may already hold entries from earlier tests.
 */
package com.ralmelio.car.main;

import static com.ralmelio.car.main.MainActivityTest.awaitRequests;
import static org.junit.Assert.*;

import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.api.AppApi;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** The crash report, and the feedback and heartbeat requests, sent as the app sends requests. */
public class ReportsTest extends AppTestBase {

    @Test
    public void anUncaughtExceptionIsLoggedAndReachesTheCrashStore() throws Exception {
        int before = server.crashReports().size();
        Thread t = new Thread(() -> {
            throw new IllegalStateException("brake failure");
        });
        t.start();
        // The count is checked right after join with no wait, so the report must already be stored
        // when the throwing thread ends.
        t.join();

        assertEquals(before + 1, server.crashReports().size());
        Map<String, String> report = server.crashReports().get(before);
        // The report carries the app code "car", and its exception text starts with the class name
        // and the message.
        assertEquals("car", report.get("code"));
        assertTrue(report.get("exception").startsWith("java.lang.IllegalStateException: brake failure"));
        assertTrue(ShadowLog.getLogsForTag("ExceptionHandler").stream()
                .anyMatch(l -> l.throwable != null && "brake failure".equals(l.throwable.getMessage())));
    }

    @Test
    public void feedbackAndHeartBeatAreKeptByTheServer() throws Exception {
        // logged out: the heartbeat goes without a token and the server keeps nothing
        int beats = server.heartbeats().size();
        Utility.requestData(null, 0, AppApi.heartBeat(RuntimeEnvironment.getApplication()));
        awaitRequests();
        assertEquals(beats, server.heartbeats().size());

        login("13906000031");
        // The saved position travels with the heartbeat: the server stores it on the user as
        // latitude and longitude.
        UserInfo.SavePos(RuntimeEnvironment.getApplication(), 31.2404, 121.4557);
        Utility.requestData(null, 0, AppApi.feedback("The map is slow"));
        Utility.requestData(null, 0, AppApi.heartBeat(RuntimeEnvironment.getApplication()));
        awaitRequests();
        assertTrue(server.feedbacks().stream().anyMatch(f -> "The map is slow".equals(f.get("feedback"))));
        assertEquals(beats + 1, server.heartbeats().size());
        assertEquals(31.2404, server.user("13906000031").get("latitude").getAsDouble(), 1e-9);
        assertEquals(121.4557, server.user("13906000031").get("longitude").getAsDouble(), 1e-9);
    }
}
