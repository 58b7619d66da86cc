/*
 * Posts the SMS request on a new thread and sends the raw answer to the handler. On success it
 * schedules countdown on the handler's thread. SendSms first removes any running countdown, so a
 * resend restarts the count rather than running two.
 */
package com.ralmelio.car.runnables;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.car.models.SmsInfo;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.httpclient.HttpClientHelper;
import com.ralmelio.utils.JsonHelper;

import java.util.Map;

/**
 * Sends the SMS code request off the UI thread and drives the login screen's countdown: the
 * handler gets the answer as 4097, then the seconds left as 4099 once a second, down to 0, which
 * enables the button again. The countdown starts from the answer's overtime.
 */
public class SmsRunnable implements Runnable {
	public static final int WHAT_SEND_SMS = 4097;
	public static final int WHAT_OVERTIME = 4099;

	private Context context;
	private Handler handler;
	private Map<String, String> parms;
	private int overtime;

	public SmsRunnable(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void SendSms(Map<String, String> parms) {
		handler.removeCallbacks(countdown);
		this.parms = parms;
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			// A failure here or in parsing skips the WHAT_SEND_SMS message; the handler gets only
			// WHAT_EXCEPTION with the exception.
			String content = HttpClientHelper.instance().post(Utility.getAPIUrl("/api"), parms, "UTF-8");
			SmsInfo info = JsonHelper.fromJson(content, SmsInfo.class);
			handler.obtainMessage(WHAT_SEND_SMS, content).sendToTarget();
			// With overtime 3, the handler gets 2, 1 and 0 at one, two and three seconds. An
			// answer without a positive overtime starts no countdown.
			if (info != null && info.getCode() == 1 && info.getOvertime() > 0) {
				overtime = info.getOvertime();
				handler.postDelayed(countdown, 1000);
			}
		} catch (Exception e) {
			handler.obtainMessage(AsyncHttpRequestHelper.WHAT_EXCEPTION, e).sendToTarget();
		}
	}

	/**
	 * One tick a second on the handler's thread; it stops at 0 or when the screen is finishing.
	 */
	private Runnable countdown = new Runnable() {
		@Override
		public void run() {
			// Returns without reposting, so closing the screen ends the countdown.
			if (context instanceof Activity && ((Activity) context).isFinishing())
				return;
			overtime--;
			handler.obtainMessage(WHAT_OVERTIME, overtime).sendToTarget();
			if (overtime > 0)
				handler.postDelayed(this, 1000);
		}
	};
}
