/*
 * Pulls a login code out of an incoming SMS. The login screen gives its handler through
 * setHandler. onReceive joins the message parts and matches the digits, and without a handler
 * every SMS is ignored.
 */
package com.ralmelio.car.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.ralmelio.car.handlers.LoginHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives android.provider.Telephony.SMS_RECEIVED while the login screen is resumed and hands the
 * code in the message (the first run of 4 to 8 digits) to the login handler as WHAT_RECEIVE_CODE.
 */
public class MySmsReceiver extends BroadcastReceiver {
	/**
	 * A run longer than 8 digits still matches its first 8, so "1234567890" gives "12345678"; runs
	 * of 3 or fewer digits are skipped.
	 */
	private static final Pattern CODE = Pattern.compile("\\d{4,8}");
	private Handler handler;

	/**
	 * Set by the login screen with its handler.
	 */
	public void setHandler(Handler loginHandler) {
		handler = loginHandler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (handler == null || messages == null)
			return;
		// A long SMS arrives as several parts, so the bodies are joined before matching.
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null && message.getMessageBody() != null)
				body.append(message.getMessageBody());
		}
		// e.g. "验证码：123456，5分钟内有效" gives "123456".
		Matcher matcher = CODE.matcher(body);
		if (matcher.find()) {
			handler.obtainMessage(LoginHandler.WHAT_RECEIVE_CODE, matcher.group()).sendToTarget();
		}
	}
}
