package com.ralmelio.car.activity;

import android.app.Activity;

import com.ralmelio.car.utlis.Utility;

/**
 * 普通界面的基类：返回键与标题栏的返回按钮一样，关闭时带滑出动画
 */
public class BaseActivity extends Activity {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Utility.OutAnim(this);
	}
}
