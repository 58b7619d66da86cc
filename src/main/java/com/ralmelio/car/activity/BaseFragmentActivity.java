package com.ralmelio.car.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 带 Fragment 界面的基类（getSupportFragmentManager 来自 FragmentActivity）
 */
public class BaseFragmentActivity extends FragmentActivity {
}
