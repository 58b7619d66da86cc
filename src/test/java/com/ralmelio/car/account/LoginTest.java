/*
 * Exercises the SMS-code login screen against the stub server. Sending a code starts a 60-second
 * countdown on the send button, and a received SMS fills the code field. Login then stores the
 * user, connects chat and finishes the screen with RESULT_OK. Time is advanced by idling the main
 * looper's clock rather than by sleeping, so countdown ticks run when the test asks. Checks made
 * on the screen are shown by a toast with no loading dialog; refusals from the server are shown by
 * a toast or by an alert dialog carrying the server's message.
 */
package com.ralmelio.car.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.LoginActivity;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.widgets.EditTextWithTitle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class LoginTest extends AppTestBase {

    /**
     * The account and code fields are wrapper widgets; the text itself lives in their inner
     * EditText.
     */
    static EditText input(Activity a, int id) {
        return ((EditTextWithTitle) a.findViewById(id)).getInput();
    }

    /**
     * Advances the main looper's clock and runs every task posted for that span, such as one
     * countdown tick per second.
     */
    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** An SMS as the phone delivers it: a 3GPP SMS-DELIVER PDU with a UCS-2 body. */
    static Intent sms(String body) {
        // UTF-16BE is the byte order of UCS-2 text in a PDU.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The header bytes are fixed except the last one, which holds the body length in bytes;
        // the cast keeps it correct only while the body fits in one byte's range.
        byte[] head = {0, 4, 8, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0, 8, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length};
        byte[] pdu = new byte[head.length + text.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        // The PDU goes in a one-element pdus array with its format named, so the receiver can
        // parse it as a platform message.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu})
                .putExtra("format", "3gpp").putExtra("android.telephony.extra.SUBSCRIPTION_INDEX", 1);
    }

    /** Code sent with its countdown, the SMS fills the code, login saves the user and the chat login, RESULT_OK. */
    @Test
    public void logsInWithTheCodeFromTheSms() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button send = activity.findViewById(R.id.btnSendSmsCode);
        input(activity, R.id.ettAccount).setText("13900000401");
        send.performClick();
        // The send request runs off the main thread, and the countdown starts only once its answer
        // is back, so the test waits for the label.
        await(() -> "(60)秒".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // One second of looper time is one tick, so 60 becomes 59.
        idle(1);
        assertEquals("(59)秒", send.getText().toString());

        activity.sendBroadcast(sms("您的验证码：" + server.smsCode("13900000401") + "，10分钟内有效"));
        // Runs the work that the receiver posted to the main looper for the broadcast.
        idle(0);
        assertEquals(server.smsCode("13900000401"), input(activity, R.id.ettPwd).getText().toString());

        activity.findViewById(R.id.btnLogin).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserInfo user = UserInfo.currentUser(activity);
        assertEquals("13900000401", user.getMobile());
        assertTrue(user.isLogin());
        // The stored user is serialized into the userinfo preference, so the token appears inside
        // that text.
        assertTrue(PreferencesHelper.getDefault(activity, "userinfo", "").contains(user.getToken()));
        assertTrue(EMChatManager.getInstance().isConnected());
    }

    /** Empty or malformed mobiles and an empty code are refused on the screen: a toast, no request. */
    @Test
    public void refusesBadInputWithoutARequest() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View send = activity.findViewById(R.id.btnSendSmsCode), login = activity.findViewById(R.id.btnLogin);
        // An empty mobile is checked first.
        send.performClick();
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        // One value is a digit short, and the other has the right length but starts with 2; both
        // send and login refuse each of them.
        for (String bad : new String[]{"1390000040", "23900000402"}) {
            input(activity, R.id.ettAccount).setText(bad);
            send.performClick();
            assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
            login.performClick();
            assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        }
        input(activity, R.id.ettAccount).setText("13900000402");
        login.performClick();
        assertEquals("请输入短信验证码！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no loading dialog: no request went out
        // the code field takes at most 8 digits
        input(activity, R.id.ettPwd).setText("1234567890");
        assertEquals("12345678", input(activity, R.id.ettPwd).getText().toString());
    }

    /** A second request inside the countdown and a wrong code show the server's message; the countdown ends enabled. */
    @Test
    public void showsTheServersRefusals() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button send = activity.findViewById(R.id.btnSendSmsCode);
        input(activity, R.id.ettAccount).setText("13900000403");
        send.performClick();
        // A disabled button shows that the first code went out and the countdown began.
        await(() -> !send.isEnabled());
        // Sixty seconds end the countdown, which restores the button's label and enables it again.
        idle(60);
        assertTrue(send.isEnabled());
        assertEquals(activity.getString(R.string.sendsmscode), send.getText().toString());

        send.performClick(); // the server still holds the first code
        await(() -> "验证码已发送，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal does not start a new countdown.
        assertTrue(send.isEnabled());

        // Picks a code that surely differs from the one the server holds.
        input(activity, R.id.ettPwd).setText("000000".equals(server.smsCode("13900000403")) ? "111111" : "000000");
        activity.findViewById(R.id.btnLogin).performClick();
        // Waits until the latest dialog has a message view, where the server's refusal is shown.
        await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_message) != null);
        TextView msg = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_message);
        assertEquals("验证码错误！", msg.getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(UserInfo.currentUser(activity).isLogin());
    }
}
