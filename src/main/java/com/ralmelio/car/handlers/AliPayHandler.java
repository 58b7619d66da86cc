/*
 * Turns a payment result posted as a WHAT_PAY message into navigation. It wraps msg.obj in
 * PayResult and opens PayEntryActivity with KEY_CODE 1 when the status is "9000", or 0 for any
 * other status, showing a toast first for "8000". The context must be an Activity, because it is
 * cast for the transition animation and for finding the pay button, which is re-enabled after
 * either branch.
 */
package com.ralmelio.car.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;

import com.alipay.sdk.pay.PayResult;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.PayEntryActivity;
import com.ralmelio.car.utlis.Utility;

public class AliPayHandler extends Handler {
	public static final int WHAT_PAY = 1;
    protected Context context;
    
	public AliPayHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_PAY:
			PayResult payResult = new PayResult((String) msg.obj);

			String resultStatus = payResult.getResultStatus();

			// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
			if (TextUtils.equals(resultStatus, "9000")) {
				Intent intent = new Intent(context,PayEntryActivity.class);
		    	intent.putExtra(PayEntryActivity.KEY_CODE, 1);
				// CLEAR_TOP with SINGLE_TOP makes a PayEntryActivity already in the task come to
				// the front with this intent, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
				Utility.InAnim((Activity) context);
			} else {
				// 判断resultStatus 为非“9000”则代表可能支付失败
				// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				if (TextUtils.equals(resultStatus, "8000")) {
					Utility.showToast(context, "支付结果确认中");
				}
				Intent intent = new Intent(context,PayEntryActivity.class);
				intent.putExtra(PayEntryActivity.KEY_CODE, 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	context.startActivity(intent);
				Utility.InAnim((Activity) context);
			}
			// This runs after both branches, so the button is usable again whether the payment
			// succeeded, failed or is still pending.
			Button btnPay = (Button) ((Activity) context).findViewById(R.id.btnPay);
			btnPay.setEnabled(true);
			btnPay.setText("确认支付");
			break;
		}
	}

}
