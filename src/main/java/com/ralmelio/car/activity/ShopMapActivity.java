/*
 * Centres a Baidu map on one shop and marks it. showShop reads the coordinates and an optional
 * name from an intent, clears the map and adds the marker. Given a name, it also sets the header
 * title and an info window. It runs from onCreate and again from onNewIntent, so one screen can
 * switch shops.
 */
package com.ralmelio.car.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.ralmelio.car.R;
import com.ralmelio.car.widgets.HeaderView;

/**
 * 门店位置：地图以门店为中心，标注门店并在其上方显示门店名。
 * extras：latitude、longitude（double），ShopName（可无）。
 */
public class ShopMapActivity extends BaseActivity {

	/**
	 * Bound in onCreate before showShop runs; every later method relies on it being set.
	 */
	MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopmap);
		mMapView = (MapView) findViewById(R.id.bmapView);
		showShop(getIntent());
	}

	/** 以 SINGLE_TOP 再次打开时换成新的门店 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Kept as the current intent, so a later getIntent() returns this shop rather than the
		// first one.
		setIntent(intent);
		showShop(intent);
	}

	private void showShop(Intent intent) {
		// Missing extras default to 0, so a shop without coordinates is drawn at 0,0.
		LatLng ll = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
		String name = intent.getStringExtra("ShopName");
		BaiduMap map = mMapView.getMap();
		// Removes the previous shop's overlays before the new marker is added.
		map.clear();
		map.addOverlay(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_on)).zIndex(9));
		map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, 16f));
		// With no name, the header title and the info window are left alone.
		if (!TextUtils.isEmpty(name)) {
			((HeaderView) findViewById(R.id.header)).getTvTitle().setText(name);
			TextView tvName = new TextView(this);
			tvName.setText(name);
			int padding = getResources().getDimensionPixelSize(R.dimen.txt_padding);
			tvName.setPadding(padding, padding, padding, padding);
			tvName.setTextColor(getResources().getColor(R.color.text_main));
			tvName.setBackgroundColor(Color.WHITE);
			map.showInfoWindow(new InfoWindow(tvName, ll, -getResources().getDimensionPixelSize(R.dimen.location_pop)));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view is driven by the activity, so each lifecycle callback is passed on to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
