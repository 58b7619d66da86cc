/*
 * Shows one coupon's details. The coupon name from the launching Intent is shown at once in the
 * myType row. A detail request built from the id is then sent to CouponHandler under WHAT_DETAIL,
 * which fills in the rest.
 */
package com.ralmelio.car.activity;

import android.os.Bundle;
import android.view.View;

import com.ralmelio.car.R;
import com.ralmelio.car.api.CouponApi;
import com.ralmelio.car.handlers.CouponHandler;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.LeftRightView;

import java.util.Map;

public class CouponDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	public final static String KEY_ID = "id";
	public final static String KEY_NAME = "name";

	CouponHandler couponHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		// A missing id extra gives null, which is passed to CouponApi.detail unchanged.
		String id = getIntent().getStringExtra(KEY_ID);
		// The handler must exist before initData runs, because initData hands it to requestData.
		couponHandler = new CouponHandler(this);
		initData(id);
	}

	private void initData(String id) {
		String name = getIntent().getStringExtra(KEY_NAME);
		LeftRightView myType = (LeftRightView) findViewById(R.id.myType);
		myType.getTvRight().setText(name);

		Map<String, Object> parms = CouponApi.detail(this, id);
		Utility.requestData(couponHandler, CouponHandler.WHAT_DETAIL, parms);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
