/*
 * An SMS-code login screen. The user enters a phone number, asks for a code, then logs in with the
 * number and code. sendSmscode shows a loading dialog stored in LoginHandler and posts the request
 * through SmsRunnable. login sends its request through Utility.requestData with a progress
 * message. While the screen is resumed, MySmsReceiver listens for incoming SMS and reports to the
 * same handler.
 */
package com.ralmelio.car.activity;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ralmelio.car.R;
import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.handlers.LoginHandler;
import com.ralmelio.car.receiver.MySmsReceiver;
import com.ralmelio.car.runnables.SmsRunnable;
import com.ralmelio.car.utlis.DialogHelper;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.EditTextWithTitle;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditTextWithTitle ettAccount;
	private EditTextWithTitle ettPwd;
	/**
	 * Created when the field is initialised, before onCreate. The same handler is shared by
	 * SmsRunnable, the SMS receiver and the login request.
	 */
	LoginHandler handler = new LoginHandler(this);
	MySmsReceiver receiver;
	SmsRunnable smsRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		smsRunnable = new SmsRunnable(this, handler);
		Button btnSendSmsCode = (Button)findViewById(R.id.btnSendSmsCode);
		Button btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		btnSendSmsCode.setOnClickListener(this);
		this.ettAccount = (EditTextWithTitle)findViewById(R.id.ettAccount);
		this.ettPwd = (EditTextWithTitle)findViewById(R.id.ettPwd);
		ettAccount.getInput().setInputType(InputType.TYPE_CLASS_PHONE);//输入框为电话号码输入类型
        ettPwd.getInput().setInputType(InputType.TYPE_CLASS_NUMBER);//输入框为数字输入类型
        // Caps the code field at 8 characters, so login never submits a longer code.
        ettPwd.getInput().setFilters( new InputFilter[]{ new InputFilter.LengthFilter(8)} );//设置输入长度最大为8
        receiver = new MySmsReceiver();
        receiver.setHandler(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Integer.MAX_VALUE asks for this receiver to get the SMS_RECEIVED ordered broadcast ahead
		// of lower-priority receivers.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This must stay paired with the registration in onResume. Unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSendSmsCode:
			sendSmscode();
			break;
		case R.id.btnLogin:
			login();
			break;
		case R.id.tvLeft:
			finish();
			Utility.OutAnim(this);
			break;
		default:
			break;
		}
	}

	private void sendSmscode() {
		String mobile = this.ettAccount.getInput().getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Utility.showToast(this, "请输入手机号码！");
		}
		else {
  	    	// The number must be exactly 11 characters and start with "1". A "1" followed by ten
  	    	// digits passes, while 10 characters, or an 11-character number starting with "2",
  	    	// shows the error toast.
  	    	if(mobile.length() == 11 && mobile.startsWith("1")){
  	    		// The code field is cleared before a new request, so an old code is not submitted
  	    		// with the new one.
  	    		ettPwd.getInput().setText("");
  	    		AlertDialog dialog = DialogHelper.showLoadingDialog(handler.getContext());
  	    		handler.setLoadingDialog(dialog);
		        Map<String, Object> parms = UserApi.sendLoginSms(mobile);
		        // The map is converted to string parameters by getAPIParms before SmsRunnable
		        // sends it.
		        smsRunnable.SendSms(Utility.getAPIParms(parms));
		        ettPwd.getInput().requestFocus();
  	    	}
  	    	else{
  	    		Utility.showToast(this, "请输入正确的手机号码！");
  	    	}
		}
	}

	private void login() {
		String mobile = this.ettAccount.getInput().getText().toString().trim();
		String code = this.ettPwd.getInput().getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			Utility.showToast(this, "请输入手机号码！");
		}
		else {
  	    	if(mobile.length() == 11 && mobile.startsWith("1")){
  	    		// The code is checked only for being empty; its length is already capped at 8 by
  	    		// the input filter.
  	    		if (TextUtils.isEmpty(code)) {
  	    			Utility.showToast(this, "请输入短信验证码！");
  	    			ettPwd.getInput().requestFocus();
  	    		}
  	    		else {
			        Map<String, Object> parms = UserApi.login(mobile, code);
			        // The message is passed to requestData to show while the login request runs;
			        // the reply reaches the handler under WHAT_LOGIN.
			        Utility.requestData(handler, LoginHandler.WHAT_LOGIN, parms, "正在登录中...", true);
  	    		}
  	    	}
  	    	else{
  	    		Utility.showToast(this, "请输入正确的手机号码！");
  	    	}
		}
	}

}
