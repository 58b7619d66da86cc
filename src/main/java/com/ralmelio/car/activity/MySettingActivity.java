/*
 * Runs the settings screen: user-info refresh, version check, a contact dialog and logout. The
 * user-info and version requests go through com.ralmelio.car.utlis.Utility.requestData, with
 * handlers held as fields. verUpdateHandler.isRunning keeps a second check from being sent while
 * one is flagged as running.
 */
package com.ralmelio.car.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.android.utils.Utility;
import com.ralmelio.car.R;
import com.ralmelio.car.api.AppApi;
import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.handlers.UserInfoHandler;
import com.ralmelio.car.handlers.VerCheckHandler;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.DialogHelper;

import java.util.Map;

public class MySettingActivity extends BaseActivity implements OnClickListener {

	VerCheckHandler verUpdateHandler = new VerCheckHandler(this);
	UserInfoHandler userHandler = new UserInfoHandler(this);
	/**
	 * Holds the last contact dialog, so that its call button can dismiss it.
	 */
	AlertDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);

		// Set before any check is sent, so the handler starts with showMsg true for every request
		// this screen makes.
		verUpdateHandler.showMsg = true;
		TextView tvUserInfo = (TextView) findViewById(R.id.tvUserInfo);
		TextView tvVerupdate = (TextView) findViewById(R.id.tvVerupdate);
		TextView tvContact = (TextView) findViewById(R.id.tvContact);
		
		tvUserInfo.setOnClickListener(this);
		tvVerupdate.setOnClickListener(this);
		tvContact.setOnClickListener(this);

		// Only the user-info row is disabled when logged out; the other rows and the exit button
		// stay active.
		if (!UserInfo.currentUser(this).isLogin()) {

			tvUserInfo.setEnabled(false);
		}

		tvVerupdate.setText(tvVerupdate.getText()+"("+Utility.getVersion(this)+")");
		Button btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvUserInfo:
			userInfo();
			break;
		case R.id.tvVerupdate:
			verupdate();
			break;
		case R.id.tvContact:
			contact();
			break;
		case R.id.btnExit:
			logout();
			break;
		default:
			break;
		}
	}

	private void logout() {

		// Tells the server about the logout only when a token exists, with a null handler and what
		// 0. The local cleanup below runs either way.
		String token = UserInfo.currentUser(this).getToken();
		if (!TextUtils.isEmpty(token)) {
			Map<String, Object> parms = UserApi.logout(token);
			com.ralmelio.car.utlis.Utility.requestData(null, 0, parms);
		}

		// 2. UserInfo注销
		PreferencesHelper.getEditorDefault(this).remove("userinfo").commit();
		UserInfo.logout();

		//退出环信服务器
		EMChatManager.getInstance().logout();

		// Closing the screen lets the previous activity show the logged-out state.
		// MyCenterActivity does this by re-reading login state in onResume.
		finish();
	}

	private void contact() {
		
		// Falls back to the string resources when the stored values are empty, and writes the
		// fallbacks back so later calls read them from preferences.
		String worktime = PreferencesHelper.getDefault(this, "worktime", "");
		String phone = PreferencesHelper.getDefault(this, "phone", "");
		if (TextUtils.isEmpty(worktime)) {
			worktime = getString(R.string.worktime);
			PreferencesHelper.putDefault(this, "worktime", worktime);
		}
		if (TextUtils.isEmpty(phone)) {
			phone = getString(R.string.phone);
			PreferencesHelper.putDefault(this, "phone", phone);
		}
		String call = getString(R.string.call);
		// Only the dialed number has its dashes removed; the dialog still shows the phone text as
		// stored.
		final String callPhone = phone.replace("-", "");
		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.CallPhone(MySettingActivity.this, callPhone);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		dialog = DialogHelper.showAlertDialog(this, worktime, phone, true, call, click, getString(R.string.button_negative), null);

	}

	private void userInfo() {

		// Sends the current token and hx account; replies go to userHandler with WHAT_INIT.
		Map<String, Object> parms = UserApi.loadUserInfo(UserInfo.currentUser(this).getToken(), UserInfo.currentUser(this).getHxaccount());
		com.ralmelio.car.utlis.Utility.requestData(userHandler, UserInfoHandler.WHAT_INIT, parms);
	}

	private void verupdate() {

		// isRunning is set to true below, and this class never sets it back. While it stays true,
		// a tap only shows a toast.
		if (verUpdateHandler.isRunning) {
			com.ralmelio.car.utlis.Utility.showToast(this, "正在更新，请等待！");
		} else {
			verUpdateHandler.isRunning = true;
			Map<String, Object> parms = AppApi.verupdate(com.ralmelio.car.utlis.Utility.getVersion(this), getString(R.string.appcode));
			com.ralmelio.car.utlis.Utility.requestData(verUpdateHandler, VerCheckHandler.WHAT_UPDATE, parms);
		}
	}
}
