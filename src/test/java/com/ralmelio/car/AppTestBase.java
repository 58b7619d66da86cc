/*
 * Runs the stub API server inside the test JVM and points the app's Constant.API_URL at it, so
 * every screen test talks to a real HTTP endpoint on loopback. The first server comes up in
 * @BeforeClass on a free port. After each test that server is stopped and nulled, and the next
 * @Before starts a new one on the same port, so the URL the app holds stays valid for the whole
 * class. Subclasses call await to let the main looper finish asynchronous work, and login to reach
 * a logged-in state without driving the login screen.
 */
package com.ralmelio.car;

import android.app.Activity;
import android.os.Message;

import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.handlers.LoginHandler;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.Constant;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.httpclient.HttpClientHelper;
import com.ralmelio.httpclient.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Base of the app's screen tests: the stub API server runs in-process and Constant.API_URL points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;

    /**
     * Kept so that each restarted server reuses the URL the app already holds.
     */
    private static int port;

    /** The app is made before each test's @Before, so Constant.API_URL is set for the whole class. */
    @BeforeClass
    public static void pickPort() throws Exception {
        // Port 0 lets the system pick any free port, and the chosen number is read back on the
        // next line.
        server = ApiServer.start(0);
        port = server.port();
        Constant.API_URL = "http://127.0.0.1:" + port;
    }

    /** A fresh server per test on the class's port, so no test sees another's data. */
    @Before
    public void startServer() throws Exception {
        // Only the first test of a class finds the server from pickPort still running; every later
        // test starts its own server here.
        if (server == null) {
            server = ApiServer.start(port);
        }
        Constant.API_URL = "http://127.0.0.1:" + port;
        // Clears any user that an earlier test left logged in.
        UserInfo.logout();
    }

    /** The app sets the JVM-wide crash handler, which Robolectric's sandboxes would otherwise chain. */
    @After
    public void stopServer() {
        server.stop();
        server = null;
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs the main looper until done holds, at most 10 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        LoopbackServer.await(done);
    }

    /** Logs mobile in as the login screen does: a code from the server, then LoginHandler with the answer. */
    protected static UserInfo login(String mobile) throws Exception {
        // This first request makes the server create a code for the mobile; without it
        // server.smsCode would have nothing to return.
        HttpClientHelper.instance().post(Utility.getAPIUrl("/api"), Utility.getAPIParms(UserApi.sendLoginSms(mobile)), "UTF-8");
        String answer = HttpClientHelper.instance().post(Utility.getAPIUrl("/api"),
                Utility.getAPIParms(UserApi.login(mobile, server.smsCode(mobile))), "UTF-8");
        // A bare Activity is enough as the handler's context; the message carries the same answer
        // the login screen would receive.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginHandler(activity).handleMessage(Message.obtain(null, LoginHandler.WHAT_LOGIN, answer));
        return UserInfo.currentUser(activity);
    }
}
