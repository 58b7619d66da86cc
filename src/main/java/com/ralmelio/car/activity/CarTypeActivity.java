/*
 * On creation, requests the car-type list for fid 0. The result goes to UserInfoHandler under
 * WHAT_CARTYPE_LOAD_1, and the handler fills the layout.
 */
package com.ralmelio.car.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.ralmelio.car.R;
import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.handlers.UserInfoHandler;
import com.ralmelio.car.utlis.Utility;

import java.util.Map;

public class CarTypeActivity extends BaseFragmentActivity {

	UserInfoHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new UserInfoHandler(this);
		setContentView(R.layout.activity_cartype);
		initViews();
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	private void initViews() {
		// fid 0 selects the first level here, while CarTypeSelectActivity uses fid values greater
		// than 0 for deeper lists.
		int fid = 0;
		Map<String, Object> map = UserApi.getCartype(fid);
		Utility.requestData(handler, UserInfoHandler.WHAT_CARTYPE_LOAD_1, map);
	}

}
