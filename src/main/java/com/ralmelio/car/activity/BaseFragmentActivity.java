package com.ralmelio.car.activity;

import android.support.v4.app.FragmentActivity;

import com.ralmelio.car.utlis.Utility;

/**
 * 带 Fragment 界面的基类（getSupportFragmentManager 来自 FragmentActivity），返回键带滑出动画
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Utility.OutAnim(this);
	}
}
