/*
 * Drives MainActivity's ask flow end to end against the server held by AppTestBase. Each test logs
 * in, opens the main screen, types into the content field, clicks submit and then waits on the ask
 * panel. A technician taking the question is simulated in two steps: the server records the take
 * through techAccept, and the JSON it returns is fed to the chat manager as a command message
 * built by askResponse. MainActivity's statics retryAskCount and hasResponse and the helper's
 * activity list outlive a test, so shortWait resets them first and close tears the screen down
 * afterwards. After clicks that send requests, MainActivityTest.awaitRequests lets the answers run
 * on the main looper before anything is asserted.
 */
package com.ralmelio.car.main;

import static com.ralmelio.car.main.MainActivityTest.awaitRequests;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.activity.ChatActivity;
import com.ralmelio.android.sqlite.SQLiteHelper;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.CarApplication;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.LoginActivity;
import com.ralmelio.car.activity.MainActivity;
import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.models.IMActionOption;
import com.ralmelio.car.models.TechInfo;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.Constant;
import com.ralmelio.car.utlis.SqliteUpdate;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.HeaderView;
import com.ralmelio.httpclient.HttpClientHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Asking the technicians from the main screen, and a technician taking the question. */
public class AskTest extends AppTestBase {
    /**
     * Set by open() and used by close() to end the screen's lifecycle; the away test also pauses
     * and resumes the screen through it.
     */
    ActivityController<MainActivity> controller;

    /**
     * A wait time of 1 makes the countdown run out within about a second, which is when the retry
     * button shows. Both MainActivity statics persist across tests in one JVM, so they are zeroed
     * here.
     */
    @Before
    public void shortWait() throws Exception {
        server.setWaitTime(1);
        MainActivity.retryAskCount = 0;
        MainActivity.hasResponse = false;
        // MainActivities of earlier tests in this JVM were never paused: only this test's screen is in front
        Field f = CarApplication.hxSDKHelper.getClass().getDeclaredField("activityCmdList");
        f.setAccessible(true);
        ((List<?>) f.get(CarApplication.hxSDKHelper)).clear();
    }

    @After
    public void close() {
        // Puts the server's wait time back to 60 for the tests that run after this class.
        server.setWaitTime(60);
        // Lifecycle calls go in the order pause, stop, destroy; the null check covers a test that
        // failed before open() assigned the controller.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void askCountsTechniciansAndTimeThenATechnicianTakesItAndTheChatOpens() throws Exception {
        MainActivity a = ask("13906000001", "Engine light is on");
        String counted = "正在向12位技师发送您的问题";
        // The wait ends once the countdown is over (the positive button shows) and the panel names
        // the count of technicians, 12 here.
        await(() -> visible(a, R.id.btnPositive) && counted.equals(text(a, R.id.tvAskInfo)));
        assertEquals(counted, text(a, R.id.tvAskInfo));
        // With a wait time of 1 the countdown has run down: the time reads 0s and the progress bar
        // is at 0.
        assertEquals("0s", text(a, R.id.tvTime));
        assertEquals(0, ((ProgressBar) a.findViewById(R.id.pbTime)).getProgress());
        assertTrue(visible(a, R.id.vLine));

        long id = questionId(a);
        // The JSON returned by techAccept is wrapped as the chat service's command message and
        // received directly; idling the main looper runs the app's handler, which hides the panel
        // and starts the chat.
        EMChatManager.getInstance().receiveMessage(askResponse(server.techAccept(id, "tech003")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(visible(a, R.id.llAskInfo));
        // The chat intent carries the question id, the technician's account and nickname, the
        // question text, content_first set to true, message_status 1, and a techInfo JSON that
        // holds the nickname.
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id, chat.getLongExtra("messageId", 0));
        assertEquals("tech003", chat.getStringExtra("userId"));
        assertEquals("张伟", chat.getStringExtra("nickname"));
        assertEquals("Engine light is on", chat.getStringExtra("content"));
        assertTrue(chat.getBooleanExtra("content_first", false));
        assertEquals(1, chat.getIntExtra("message_status", -1));
        assertTrue(chat.getStringExtra("techInfo").contains("张伟"));
        // the chat opens on these extras and sends the question as its first message
        ActivityController<ChatActivity> chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup();
        assertEquals("张伟", ((HeaderView) chatScreen.get().findViewById(R.id.header)).getTvTitle().getText().toString());
        EMMessage first = EMChatManager.getInstance().getConversation("tech003").getAllMessages().get(0);
        assertEquals("Engine light is on", ((TextMessageBody) first.getBody()).getMessage());
        chatScreen.pause().stop().destroy();
        // cached and stored; with the main screen in front no notification is posted
        assertEquals(id, TechInfo.getTechInfo("tech003").getMessageId());
        TechInfo key = new TechInfo();
        key.setAccount("tech003");
        TechInfo stored = new SQLiteHelper(a, new SqliteUpdate()).query(key);
        assertEquals("张伟", stored.getRealname());
        assertEquals(id, stored.getMessageId());
        assertEquals(4, stored.getAbility_id()); // not its id, 3
        // No notification is posted, because the main screen was in front when the message
        // arrived.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelHidesThePanelStopsTheCountdownAndWithdrawsTheQuestion() throws Exception {
        // At 5 seconds the countdown is still running when cancel is clicked, so the test can
        // check that it stops.
        server.setWaitTime(5);
        MainActivity a = ask("13906000002", "Brakes squeak");
        long id = questionId(a);
        a.findViewById(R.id.btnNegative).performClick();
        awaitRequests();
        assertFalse(visible(a, R.id.llAskInfo));
        assertEquals("5s", text(a, R.id.tvTime));
        // Sleeping past a second and then idling the looper gives a live countdown a chance to
        // tick. The text staying at 5s shows that the countdown was stopped.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5s", text(a, R.id.tvTime));
        assertFalse(visible(a, R.id.llAskInfo));
        assertNull(server.techAccept(id, "tech001")); // no longer waiting
    }

    @Test
    public void retryWorksAfterTheCountdownAndAFailedRetryIsGivenBack() throws Exception {
        MainActivity a = ask("13906000003", "Tyre pressure warning");
        // The positive button shows only after the countdown ends. The first click retries, counts
        // 1 and hides the button while a second countdown runs.
        await(() -> visible(a, R.id.btnPositive));
        a.findViewById(R.id.btnPositive).performClick();
        awaitRequests();
        assertEquals(1, MainActivity.retryAskCount);
        assertFalse(visible(a, R.id.btnPositive));
        await(() -> visible(a, R.id.btnPositive) && "0s".equals(text(a, R.id.tvTime)));

        // taken meanwhile (the message is not delivered): the server refuses, the retry is given back
        assertNotNull(server.techAccept(questionId(a), "tech002"));
        // The refused retry shows a toast and takes its count back, so retryAskCount stays at 1
        // instead of becoming 2.
        a.findViewById(R.id.btnPositive).performClick();
        awaitRequests();
        assertEquals("重发失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.retryAskCount);

        // At 3 the click is refused before any request is sent: the toast is there at once with no
        // wait, and the count does not move.
        MainActivity.retryAskCount = 3;
        a.findViewById(R.id.btnPositive).performClick();
        assertEquals("已重发多次，请稍后再提问！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, MainActivity.retryAskCount);
    }

    @Test
    public void aQuestionTakenWhileAwayIsNotifiedAndThePanelClosesOnReturn() throws Exception {
        MainActivity a = ask("13906000004", "Battery drains");
        long id = questionId(a);
        // Pausing takes the screen out of the front, so the answer posts a notification instead of
        // starting the chat and sets hasResponse.
        controller.pause();
        EMChatManager.getInstance().receiveMessage(askResponse(server.techAccept(id, "tech005")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("tech005", open.getStringExtra("userId"));
        assertTrue(MainActivity.hasResponse);

        // Resuming notices hasResponse, closes the panel and clears the flag.
        controller.resume();
        assertFalse(visible(a, R.id.llAskInfo));
        assertFalse(MainActivity.hasResponse);
    }

    @Test
    public void askRulesLoginEmptyTextNoNetworkServerDownAndUnknownToken() throws Exception {
        // Nobody is logged in yet, so submit opens the login screen instead of asking.
        MainActivity a = open();
        type(a, "Oil leak");
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        UserInfo user = login("13906000005");
        // A question made only of spaces is rejected with a toast, so the text is trimmed before
        // the empty check.
        type(a, "  ");
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入您的问题！", ShadowToast.getTextOfLatestToast());

        // The active network is kept so it can be restored once the offline check is done.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        type(a, "Oil leak");
        a.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(visible(a, R.id.llAskInfo));
        shadowOf(cm).setActiveNetworkInfo(network);

        // Points the API at a local port with nothing listening: the request fails and the panel
        // stays hidden.
        Constant.API_URL = "http://127.0.0.1:1";
        a.findViewById(R.id.btnSubmit).performClick();
        awaitRequests();
        assertFalse(visible(a, R.id.llAskInfo));

        // the server no longer knows the token: the login screen opens
        Constant.API_URL = "http://127.0.0.1:" + server.port();
        HttpClientHelper.instance().post(Utility.getAPIUrl("/api"), Utility.getAPIParms(UserApi.logout(user.getToken())), "UTF-8");
        a.findViewById(R.id.btnSubmit).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertFalse(visible(a, R.id.llAskInfo));
        Intent relogin = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        // logged in again, the question goes out
        login("13906000005");
        shadowOf(a).receiveResult(relogin, Activity.RESULT_OK, null);
        await(() -> visible(a, R.id.llAskInfo) && text(a, R.id.tvAskInfo).length() > 0);
    }

    @Test
    public void withNoTechnicianNearThePanelStaysHiddenAndTheUserIsTold() throws Exception {
        login("13906000006");
        // A saved position where the server has no technicians nearby.
        UserInfo.SavePos(RuntimeEnvironment.getApplication(), 39.9042, 116.4074);
        MainActivity a = open();
        type(a, "Oil leak");
        a.findViewById(R.id.btnSubmit).performClick();
        String none = "目前没有技师在线，请稍后在提问！";
        await(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        assertFalse(visible(a, R.id.llAskInfo));
    }

    // ---- helpers ----

    private MainActivity open() throws Exception {
        // setup() runs create, start and resume; awaitRequests then lets the requests sent on
        // start finish and their answers run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitRequests();
        return controller.get();
    }

    /** Logs in, opens the main screen and sends the question; returns once the panel shows. */
    private MainActivity ask(String mobile, String question) throws Exception {
        login(mobile);
        MainActivity a = open();
        type(a, question);
        a.findViewById(R.id.btnSubmit).performClick();
        await(() -> visible(a, R.id.llAskInfo) && text(a, R.id.tvAskInfo).length() > 0);
        return a;
    }

    private static void type(MainActivity a, String text) {
        ((EditText) a.findViewById(R.id.etContent)).setText(text);
    }

    private static long questionId(MainActivity a) {
        // The panel's tag under R.id.id holds the question id as a Long. If the tag were unset,
        // unboxing it into the long return value would throw a NullPointerException.
        return (Long) a.findViewById(R.id.llAskInfo).getTag(R.id.id);
    }

    /** The command message that the chat service delivers when a technician takes a question. */
    private static EMMessage askResponse(String json) {
        // The message comes from "admin", its command action is IMActionOption.AskResponse's
        // value, and the server's JSON goes in the "json" attribute; these three fields are what
        // the app's handler reads.
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        m.setFrom("admin");
        m.addBody(new CmdMessageBody(IMActionOption.AskResponse.getValue()));
        m.setAttribute("json", json);
        return m;
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static boolean visible(MainActivity a, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
