/*
 * Robolectric tests of the chat screen against the app's API. Each test logs in with a mobile
 * number, opens or reaches a conversation with a technician, and checks what the screen, the chat
 * manager, the notification manager and the server report afterwards. The static helpers carry the
 * shared steps: api posts a parameter map and returns the raw answer, question picks a question id
 * from a status list, chat builds the ChatActivity intent, row reads one message row, incoming
 * makes a received text message and notification returns the first posted one. Every test that
 * builds a screen ends by driving it through pause, stop and destroy.
 */
package com.ralmelio.car.tech;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.activity.ChatActivity;
import com.google.gson.reflect.TypeToken;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.MainActivity;
import com.ralmelio.car.api.QuestionApi;
import com.ralmelio.car.api.TechApi;
import com.ralmelio.car.models.IMActionOption;
import com.ralmelio.car.models.ListInfo;
import com.ralmelio.car.models.QuestionInfo;
import com.ralmelio.car.models.QuestionStatusOption;
import com.ralmelio.car.models.TechCommentInfo;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.httpclient.HttpClientHelper;
import com.ralmelio.utils.JsonHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestBase {

    /**
     * All API calls in these tests go through here: the map from an Api builder becomes request
     * parameters through Utility.getAPIParms and is posted as UTF-8 to the /api path. The raw
     * answer text comes back for the caller to parse, and a failing HTTP status surfaces as the
     * thrown exception.
     */
    static String api(java.util.Map<String, Object> parms) throws Exception {
        return HttpClientHelper.instance().post(Utility.getAPIUrl("/api"), Utility.getAPIParms(parms), "UTF-8");
    }

    /** The logged-in user's question with this status and technician (-1: none), from the seed templates. */
    static long question(QuestionStatusOption status, long techId) throws Exception {
        // Only page 1 of the status list is read, so a matching question on a later page is not
        // found.
        ListInfo<QuestionInfo> l = JsonHelper.fromJson(api(QuestionApi.list(RuntimeEnvironment.getApplication(), status, 1)),
                new TypeToken<ListInfo<QuestionInfo>>() {});
        // The first question whose technician id equals techId wins; when none matches, -1 comes
        // back, which the tests check either with q > 0 or by comparing with -1.
        for (QuestionInfo q : l.getDatas()) if (q.getTechnician_id() == techId) return q.getId();
        return -1;
    }

    static ActivityController<ChatActivity> chat(String account, long messageId, int status, String content) throws Exception {
        // Only the "customer" object of the detail answer is kept, written back to JSON as the
        // techInfo extra.
        String tech = api(TechApi.techDetail(account)); // as the screens that open the chat pass it on
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", account)
                .putExtra("techInfo", JsonHelper.toJson(JsonHelper.fromJson(tech, new TypeToken<java.util.Map<String, Object>>() {}).get("customer")))
                .putExtra("messageId", messageId).putExtra("message_status", status);
        // The content_first flag goes with the content, and the first test sees that text as row
        // 0, ahead of anything typed.
        if (content != null) intent.putExtra("content", content).putExtra("content_first", true);
        // setup runs create, start, resume and makes the screen visible, so the controller holds a
        // live chat; callers must finish it with pause, stop and destroy.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    static String row(ChatActivity a, int i) {
        ListView list = (ListView) a.findViewById(R.id.list);
        // A new row view is built from the adapter with no recycled view, so the text reflects the
        // adapter's data at call time; i counts from 0 with no header offset, unlike the question
        // and technician lists.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    static EMMessage incoming(String from, String text) {
        // createReceiveMessage marks the message as incoming, and the conversation it lands in is
        // keyed by the from account, as the later getConversation calls show.
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom(from);
        m.addBody(new TextMessageBody(text));
        return m;
    }

    static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing has been posted, otherwise the first entry of Robolectric's recorded
        // list.
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    /** The title, the question sent first, then a typed message; both kept in the conversation. */
    @Test
    public void chatSendsQuestionFirstThenTypedText() throws Exception {
        login("13800150001");
        ActivityController<ChatActivity> c = chat("tech004", 0, QuestionStatusOption.YiQiangDan.getValue(), "Brakes squeak?");
        ChatActivity a = c.get();
        // The title comes from the technician record fetched for tech004.
        assertEquals("刘洋", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
        ((EditText) a.findViewById(R.id.et_sendmessage)).setText("Since Monday");
        a.findViewById(R.id.btn_send).performClick();
        // The pre-filled question is row 0 and the typed text row 1, so the content extra was sent
        // during setup, before the click.
        assertEquals("Brakes squeak?", row(a, 0));
        assertEquals("Since Monday", row(a, 1));
        // Both messages also reached the chat manager's conversation for the technician's account,
        // not only the list adapter.
        assertEquals(2, EMChatManager.getInstance().getConversation("tech004").getAllMessages().size());
        // A send clears the input box.
        assertEquals("", ((EditText) a.findViewById(R.id.et_sendmessage)).getText().toString());
        c.pause().stop().destroy();
    }

    /** Ending a taken question makes the chat read-only on the server and here; the rating goes to the technician. */
    @Test
    public void completeAskThenRateTechnician() throws Exception {
        login("13800150002");
        long q = question(QuestionStatusOption.YiQiangDan, 3);
        // A result of -1 from the helper means no taken question with that technician, and fails
        // here.
        assertTrue(q > 0);
        ActivityController<ChatActivity> c = chat("tech003", q, QuestionStatusOption.YiQiangDan.getValue(), null);
        ChatActivity a = c.get();
        TextView right = (TextView) a.findViewById(R.id.tvRight);
        // With status taken the right-hand end button is offered; the read-only chat in the
        // question list test hides it.
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the end dialog changes the status and swaps the input bar for a message line,
        // checked next.
        end.findViewById(R.id.btnPositive).performClick();
        assertFalse(end.isShowing()); // a second OK can't end the question again
        assertEquals(View.GONE, a.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvMsg).getVisibility());
        // The rating dialog is now the latest one, opened after the end dialog.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) rate.findViewById(R.id.rbLevel)).setRating(4);
        ((EditText) rate.findViewById(R.id.etContent)).setText("Clear advice");
        rate.findViewById(R.id.btnPositive).performClick();
        // The rating answer arrives asynchronously, so the test polls for the success toast before
        // reading the server.
        await(() -> "评价成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, question(QuestionStatusOption.YiQiangDan, 3)); // completed on the server
        // Comments come newest first on page 1, so index 0 is the one just written.
        ListInfo<TechCommentInfo> comments = JsonHelper.fromJson(api(TechApi.techCommentList(3, 1)), new TypeToken<ListInfo<TechCommentInfo>>() {});
        assertEquals("Clear advice", comments.getDatas().get(0).getContent());
        // The score is compared with zero tolerance.
        assertEquals(4f, comments.getDatas().get(0).getScore(), 0f);
        c.pause().stop().destroy();
    }

    /** While a chat is in front its messages only refresh it; with none in front a message becomes a notification opening the chat. */
    @Test
    public void messageWithNoChatInFrontBecomesNotification() throws Exception {
        login("13800150003");
        ActivityController<ChatActivity> c = chat("tech006", 0, QuestionStatusOption.YiQiangDan.getValue(), null);
        // Received while this chat is resumed: the message lands in its open list and is counted
        // as read.
        EMChatManager.getInstance().receiveMessage(incoming("tech006", "Hello"));
        assertEquals("Hello", row(c.get(), 0));
        assertEquals(0, EMChatManager.getInstance().getConversation("tech006").getUnreadMsgCount());
        assertNull(notification());
        // Once destroyed, no chat is in front for the next message.
        c.pause().stop().destroy();

        // A different technician, whom no screen has loaded, so the app must look the account up.
        EMChatManager.getInstance().receiveMessage(incoming("tech010", "Check the oil"));
        Notification n = notification();
        // The message text becomes the notification's body text.
        assertEquals("Check the oil", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent gives the intent the PendingIntent wraps, so it can be inspected and
        // replayed.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("tech010", open.getStringExtra("userId"));
        // The replayed intent carries only what the notification put in it; the title check below
        // shows the screen fetched the rest.
        c = Robolectric.buildActivity(ChatActivity.class, open).setup();
        assertEquals("吴斌", ((TextView) c.get().findViewById(R.id.tvTitle)).getText().toString()); // found on the server
        // The message received while the screen was closed is already in the conversation when it
        // opens.
        assertEquals("Check the oil", row(c.get(), 0));
        c.pause().stop().destroy();
    }

    /** A technician found nowhere (logged out, so the server refuses too) gets a notification that opens the main screen. */
    @Test
    public void unknownSenderNotificationOpensMainScreen() throws Exception {
        // No login in this test, so the lookup fails locally and on the server.
        EMChatManager.getInstance().receiveMessage(incoming("nobody01", "Hi"));
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    /** A technician whose acceptance was notified is found in memory for the next message, with its question. */
    @Test
    public void technicianFoundInMemoryAfterAcceptance() throws Exception {
        login("13800150004");
        // A waiting question has no technician yet, so the helper is asked for technician id 0.
        long q = question(QuestionStatusOption.WeiQiangDan, 0);
        EMMessage cmd = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        // The command body carries the AskResponse action value, and the "json" attribute the
        // answer that the server gives for the accepted question.
        cmd.addBody(new CmdMessageBody(IMActionOption.AskResponse.getValue()));
        // techAccept moves question q to taken for tech009 and returns that JSON, or null when q
        // was not waiting.
        cmd.setAttribute("json", server.techAccept(q, "tech009"));
        EMChatManager.getInstance().receiveMessage(cmd); // no main screen in front: notified, technician kept
        UserInfo.logout(); // the server can no longer answer
        // With the server refusing, only the technician kept from the command can supply the
        // question id and nickname checked below.
        EMChatManager.getInstance().receiveMessage(incoming("tech009", "Is it blinking?"));
        Notification n = notification();
        assertEquals("Is it blinking?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(q, open.getLongExtra("messageId", 0));
        assertEquals("周涛", open.getStringExtra("nickname"));
    }
}
