/*
 * A payment result screen for WeChat pay. The SDK's handleIntent, called from onCreate and
 * onNewIntent, calls back onResp, which shows success or failure text and an image. Tapping the
 * header's left view or the submit button, or pressing back, runs confirm. confirm finishes every
 * Activity registered through pushActivity and opens OrderActivity on the paid or
 * waiting-for-payment status, depending on the stored payCode. Screens in the payment flow must
 * call pushActivity beforehand so they get closed here.
 */
package com.ralmelio.car.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.OrderActivity;
import com.ralmelio.car.models.OrderStatusOption;
import com.ralmelio.car.models.WeiXinPayStatusOption;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.HeaderView;

import java.util.ArrayList;
import java.util.List;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,View.OnClickListener{

	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
	/**
	 * Static, so it collects Activities across screens and keeps them referenced until confirm
	 * clears it.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();
	private TextView tvStatus;
	private ImageView imgStatus;
	private Button btnSubmit;
	private TextView tvLeft;
	//支付状态码（收到支付结果前为 -1）
	int payCode = -1;
	
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payresult);
		
		imgStatus = (ImageView) findViewById(R.id.imgStatus);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvLeft = ((HeaderView)findViewById(R.id.header)).getTvLeft();
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		
		// Replaces the back listener that HeaderView installed, so the header's left view also
		// goes through confirm.
		tvLeft.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest result when this Activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		//5: WeChat pay response
		if (resp.getType() == 5) {
			// Stored so that confirm, which runs later on user action, can choose the order status
			// from it.
			payCode = resp.errCode;
			if(resp.errCode==WeiXinPayStatusOption.Suc.getValue())
			{
				tvStatus.setText("支付成功！");
				imgStatus.setImageResource(R.drawable.successful);
				
			}else
			{
				tvStatus.setText("支付失败！");
				imgStatus.setImageResource(R.drawable.failure);
			}
		}
	}

	@Override
	public void onClick(View v) {
		confirm();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		confirm();
	}

	private void confirm()
	{
		// The registered payment screens are finished before OrderActivity starts, and clear drops
		// their references.
		for(Activity activity : activities) 
			activity.finish();
		activities.clear();
		
		// Any code other than the success value, including a cancel, leads to the
		// waiting-for-payment status.
		if(payCode==WeiXinPayStatusOption.Suc.getValue())
		{
			//跳转到已支付
			Intent intent = new Intent(this, OrderActivity.class);
			intent.putExtra(OrderActivity.KEY_ORDERSTATUS, OrderStatusOption.Payed.getValue());
			// CLEAR_TOP with SINGLE_TOP reuses an existing OrderActivity in the task and removes
			// the screens above it; the status then arrives through onNewIntent rather than in a
			// new instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			Utility.InAnim(this);
		}
		else
		{
			//跳转到待支付
			Intent intent = new Intent(this, OrderActivity.class);
			intent.putExtra(OrderActivity.KEY_ORDERSTATUS, OrderStatusOption.WaitPay.getValue());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			Utility.InAnim(this);
		}
	}
	
	//-----------Activity stack----------------------------	
	public static void pushActivity(Activity activity)
	{
		activities.add(activity);
	}
}
