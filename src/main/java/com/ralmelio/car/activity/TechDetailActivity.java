/*
 * Shows one technician's details and lets the user start a chat with that technician. onCreate
 * reads the technician id from the launching intent, builds request parameters with TechApi and
 * passes them to Utility.requestData together with the TechHandler, so the reply goes to that
 * handler. confirmAsk later reads the technician info back from the same handler to fill the chat
 * intent.
 */
package com.ralmelio.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.easemob.chatui.activity.ChatActivity;
import com.ralmelio.car.R;
import com.ralmelio.car.api.TechApi;
import com.ralmelio.car.handlers.IMHandler;
import com.ralmelio.car.handlers.TechHandler;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.utils.JsonHelper;

import java.util.Map;

/**
 * 技师详细信息界面
 */
public class TechDetailActivity extends BaseActivity implements
		View.OnClickListener {

	Button btnSubmit;

	public static final String KEY_ID = "id";
	public static final String KEY_SHOWTECH = "isshowtech";
	TechHandler handler;
	IMHandler imHandler;

	String techAccount;
	long techId;
	Boolean isShowTechinfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isShowTechinfo = getIntent().getBooleanExtra(KEY_SHOWTECH, false);

		setContentView(R.layout.activity_tech_detail);

		handler = new TechHandler(this);
		imHandler = new IMHandler(this);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		// A missing id extra falls back to 0L, which is then sent unchanged in the request
		// parameters.
		techId = getIntent().getLongExtra(KEY_ID, 0L);
		Map<String, Object> parms = TechApi.techDetail(techId);
		// 3: 请求技师详情
		Utility.requestData(handler, TechHandler.WHAT_DETAIL, parms);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			confirmAsk();
			break;

		default:
			break;
		}
	}

	private void confirmAsk() {
		// The account, real name and full JSON of the technician all come from
		// handler.getTechInfo(), so this relies on the handler already holding the info from the
		// detail request started in onCreate.
		Intent intent = new Intent(TechDetailActivity.this, ChatActivity.class);
		intent.putExtra("userId", handler.getTechInfo().getAccount());
		intent.putExtra("nickname", handler.getTechInfo().getRealname());
		intent.putExtra("techInfo", JsonHelper.toJson(handler.getTechInfo()));

		// FLAG_ACTIVITY_CLEAR_TOP brings an existing ChatActivity in the task to the front and
		// closes the activities above it, instead of stacking a second chat screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ChatActivity.showInput = true; // 让键盘默认弹起

		// showInput is a static field, so it is assigned before this call to be in place when
		// ChatActivity is created.
		startActivity(intent);
		Utility.InAnim(TechDetailActivity.this);

	}
}
