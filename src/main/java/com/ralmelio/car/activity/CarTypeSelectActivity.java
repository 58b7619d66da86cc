/*
 * Shows one level of car-type choices. It reads fid, sid and pname from the launching Intent and
 * uses pname as the title. It requests a list from UserApi by fid when fid is greater than 0, and
 * by sid otherwise. The "完成" header button appears only when sid is greater than 0. Tapping it
 * saves the CarTypeInfo stored in that view's tag, or closes the screen if no tag is set.
 */
package com.ralmelio.car.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralmelio.car.R;
import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.handlers.UserInfoHandler;
import com.ralmelio.car.models.CarTypeInfo;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.models.UserInfoOption;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.HeaderView;

import java.util.Map;

public class CarTypeSelectActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	public final static String KEY_FID = "fid";
	public final static String KEY_SID = "sid";
	public final static String KEY_NAME = "pname";

	UserInfoHandler handler;
	int fid;
	int sid;
	String pname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new UserInfoHandler(this);
		setContentView(R.layout.activity_cartype_select);
		// Missing extras default to 0. With both at 0, initViews hides the finish button and
		// requests getCartype4Serid(0).
		fid = getIntent().getIntExtra(KEY_FID, 0);
		sid = getIntent().getIntExtra(KEY_SID, 0);
		pname =  getIntent().getStringExtra(KEY_NAME);
		initViews();
	}

	private void initViews() {
		HeaderView hv = (HeaderView) findViewById(R.id.header);
		hv.getTvTitle().setText(pname);
		// The finish button is offered only when a sid is present; otherwise it is hidden.
		if (sid > 0) {
			hv.getTvRight().setVisibility(View.VISIBLE);
			hv.getTvRight().setText("完成");
			hv.getTvRight().setOnClickListener(this);
		}
		else {
			hv.getTvRight().setVisibility(View.GONE);			
		}
		if (fid > 0) {
			Map<String, Object> map = UserApi.getCartype(fid);
			Utility.requestData(handler, UserInfoHandler.WHAT_CARTYPE_LOAD_2, map);
		}
		else {
			Map<String, Object> map = UserApi.getCartype4Serid(sid);
			Utility.requestData(handler, UserInfoHandler.WHAT_CARTYPE_LOAD_3, map);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRight:
			saveCartype();
			break;
		default:
			break;
		}
	}

	private void saveCartype() {
		TextView tvRight = ((HeaderView) findViewById(R.id.header)).getTvRight();
		// The selected car type is read from the right header view's tag. A null tag saves nothing
		// and closes the screen with the exit animation.
		CarTypeInfo info = (CarTypeInfo)tvRight.getTag();
		if (info != null) {
			// The id is sent as a string by concatenating it onto "". The request uses the current
			// user's token.
			Map<String, Object> map = UserApi.setInfo(UserInfo.currentUser(this).getToken(), UserInfoOption.Cartype.getValue(), "" + info.getId());
			Utility.requestData(handler, UserInfoHandler.WHAT_CARTYPE, map);
		}
		else {
			finish();
			Utility.OutAnim(this);
		}
	}

}
