/*
 * Turns server answers, delivered as Android messages, into a paged shop list, map markers, a
 * filled shop detail screen or a single detail marker, chosen by the message's what code.
 * onLoadMore posts a list request with this handler as receiver and an advanced page index, and
 * the parsed reply is appended to the shop list behind the adapter. Map replies add one marker per
 * shop id not yet drawn, each carrying its ShopInfo in a Bundle, and register this object as the
 * map's marker click listener. A marker click selects it, opens an info window and stores the
 * coordinates on the navigation label, which navMap reads to open the map activity.
 */
package com.ralmelio.car.handlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.utils.AsyncImageLoader;
import com.ralmelio.android.utils.LogHelper;
import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.MainActivity;
import com.ralmelio.car.activity.ShopDetailActivity;
import com.ralmelio.car.activity.ShopMapActivity;
import com.ralmelio.car.adapters.ShopListAdapter;
import com.ralmelio.car.api.ShopApi;
import com.ralmelio.car.models.ListInfo;
import com.ralmelio.car.models.ShopInfo;
import com.ralmelio.car.models.SimpleInfo;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.utils.JsonHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopHandler extends BaseHandler implements XListView.IXListViewListener,
		BaiduMap.OnMarkerClickListener, View.OnClickListener {

	public ShopHandler(Context context) {
		super(context);
		// Image loads started in detail and onMarkerClick are given this handler and its WHAT_LOAD
		// code to report to.
		handler = new ImageLoadHandler();
	}

	/**
	 * The map view is needed by listMap, detailMap, onMarkerClick and navMap; without it listMap
	 * draws nothing and loadMore sends zoom 15.
	 */
	public ShopHandler(Context context, MapView mapView) {
		super(context);
		this.mMapView = mapView;
		handler = new ImageLoadHandler();
	}

	/**
	 * Used for distances under 1000 m, rounded to whole metres, e.g. 850.6 gives "851".
	 */
	DecimalFormat df1 = new DecimalFormat("#");
	/**
	 * Used for kilometres with two decimals, e.g. 1500 m gives 1.5 and "1.50".
	 */
	DecimalFormat df2 = new DecimalFormat("#.00");
	DecimalFormat df3 = new DecimalFormat("#.0");

	public static final int WHAT_LIST_MAP = 0x01;

	public static final int WHAT_LIST = 0x02;

	public static final int WHAT_DETAIL = 0x03;

	public static final int WHAT_DETAIL_MAP = 0x04;

	/**
	 * Starts at 0, so the first load-more asks for page 1.
	 */
	public int pageindex = 0;

	/**
	 * Ids of shops already drawn as markers, so repeated map replies add no duplicate marker.
	 */
	private List<Long> lstShopId = new ArrayList<Long>();

	/**
	 * Set by the first successful list page, which attaches the adapter; later pages only refresh
	 * it.
	 */
	private boolean hasInit = false;

	ImageLoadHandler handler;

	ShopListAdapter adapter;

	XListView lv;

	TextView tvShopTitle;

	private List<ShopInfo> mData;

	private InfoWindow mInfoWindow;

	private MapView mMapView;

	/**
	 * The selected marker, shown with the location_on icon; null when none is selected.
	 */
	private Marker currentMarker;

	public Marker getCurrentMarker() {
		return currentMarker;
	}

	public void clearCurrentMarker() {
		this.currentMarker = null;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Messages arriving after the handler is flagged destroyed or failed are dropped.
		if (isException | isDestroy) {
			return;
		}
		// A null or empty body is dropped here, so no case below parses an empty payload.
		String content = msg.obj == null ? "" : msg.obj.toString();
		if (TextUtils.isEmpty(content)) {
			System.out.println("content为空！");
			return;
		}

		switch (msg.what) {
		case WHAT_LIST: {
			ListInfo<ShopInfo> lst = JsonHelper.fromJson(content,
					new TypeToken<ListInfo<ShopInfo>>() {
					});
			list(lst);
		}
			break;

		case WHAT_LIST_MAP: {
			ListInfo<ShopInfo> lst = JsonHelper.fromJson(content,
					new TypeToken<ListInfo<ShopInfo>>() {
					});
			listMap(lst);
		}
			break;
		case WHAT_DETAIL: {
			SimpleInfo<ShopInfo> info = JsonHelper.fromJson(content,
					new TypeToken<SimpleInfo<ShopInfo>>() {
					});
			detail(info);
		}
			break;
		case WHAT_DETAIL_MAP: {
			// This case takes msg.obj as a ShopInfo object, not JSON text, so the sender must
			// place the object itself in obj.
			detailMap((ShopInfo) msg.obj);
		}
			break;
		default:
			break;
		}
	}

	private void list(ListInfo<ShopInfo> info) {
		// Code 1 marks a successful answer; any other code goes to the else branch.
		if (info.getCode() == 1) {
			Activity activity = (Activity) context;
			// mData is shared with the adapter, so appending pages to it and notifying is how the
			// list grows.
			if (mData == null)
				mData = new ArrayList<ShopInfo>();
			if (lv == null)
				lv = (XListView) activity.findViewById(R.id.lv);
			if (lv != null) {

				if (info.getDatas() != null) {
					for (ShopInfo shop : info.getDatas())
						mData.add(shop);
					if (info.getDatas().size() == 0)
						lv.setPullLoadEnable(false);
				} else {
					lv.setPullLoadEnable(false);
				}
				// This decides the final load-more state: a page with fewer than 10 shops ends
				// paging, e.g. 7 shops disable pull-load and 10 keep it on.
				if (info.getDatas() == null || info.getDatas().size() < 10) {
					lv.setPullLoadEnable(false);
				} else {
					lv.setPullLoadEnable(true);
				}
				if (adapter == null) {
					adapter = new ShopListAdapter(context, mData);
					adapter.SetOnClickListenerByListItem(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Expects the clicked row view to carry the shop id under the
							// R.id.shopid tag.
							Intent intent = new Intent(context,
									ShopDetailActivity.class);
							intent.putExtra("id", v.getTag(R.id.shopid)
									.toString());
							context.startActivity(intent);
							Utility.InAnim((Activity) context);
						}
					});
				}
				if (!hasInit) {
					hasInit = true;
					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
					// Ends the load-more footer that onLoadMore started.
					lv.stopLoadMore();
				}
			}
		} else if (lv != null) {
			// The page was not had: the next load-more asks for it again.
			pageindex--;
			lv.stopLoadMore();
		}

	}

	private void listMap(ListInfo<ShopInfo> info) {
		if (mMapView != null) {
			BaiduMap mBaiduMap = mMapView.getMap();
			if (info.getCode() == 1 && info.getDatas() != null) {
				for (ShopInfo shopInfo : info.getDatas()) {
					// 判断id，如果已渲染则忽略
					if (!lstShopId.contains(shopInfo.getId())) {
						lstShopId.add(shopInfo.getId());
						LatLng ll = new LatLng(shopInfo.getLatitude(),
								shopInfo.getLongitude());
						OverlayOptions ooD = new MarkerOptions()
								.position(ll)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.location))
								.zIndex(9).period(10);
						// The Bundle set on the marker under "data" is what onMarkerClick reads
						// back.
						Marker marker = (Marker) mBaiduMap.addOverlay(ooD);
						Bundle data = new Bundle();
						data.putSerializable("data", shopInfo);
						marker.setExtraInfo(data);
					}
				}

				// The static field holds the listener registered last, so that one is removed
				// before this handler registers itself in its place.
				if (MainActivity.markerClickListener != null)
					mBaiduMap.removeMarkerClickListener(MainActivity.markerClickListener);
				MainActivity.markerClickListener = this;
				mBaiduMap.setOnMarkerClickListener(this);
			}
		}
	}

	/**
	 * Only the id list is cleared; the drawn markers stay, and the next listMap adds a marker for
	 * every shop again.
	 */
	public void ClearMap() {
		lstShopId.clear();
	}

	/**
	 * Adds a marker without the id check in listMap and requires a map view.
	 */
	private void detailMap(ShopInfo shopInfo) {
		BaiduMap mBaiduMap = mMapView.getMap();
		LatLng ll = new LatLng(shopInfo.getLatitude(), shopInfo.getLongitude());
		OverlayOptions ooD = new MarkerOptions()
				.position(ll)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.location)).zIndex(9)
				.period(10);
		Marker marker = (Marker) mBaiduMap.addOverlay(ooD);
		Bundle data = new Bundle();
		data.putSerializable("data", shopInfo);
		marker.setExtraInfo(data);
	}

	private void detail(SimpleInfo<ShopInfo> info) {
		if (info.getCode() == 1) {
			ShopInfo shopInfo = info.getDatas();
			Activity activity = (Activity) context;
			ImageView imgLogo = (ImageView) activity.findViewById(R.id.imgLogo);
			// A drawable that is returned at once is shown here; the handler and code are passed
			// for the loader to report later.
			Drawable logo = AsyncImageLoader.loadDrawable(context, imgLogo,
					shopInfo.getShop_image(), handler, ImageLoadHandler.WHAT_LOAD, R.drawable.nopic);
			if (logo != null)
				imgLogo.setImageDrawable(logo);
			tvShopTitle = (TextView) activity.findViewById(R.id.tvShopTitle);
			TextView tvShopTime = (TextView) activity
					.findViewById(R.id.tvShopTime);
			TextView tvPhone = (TextView) activity.findViewById(R.id.tvPhone);
			TextView tvAddress = (TextView) activity
					.findViewById(R.id.tvAddress);
			RatingBar rbLevel = (RatingBar) activity.findViewById(R.id.rbLevel);
			TextView tvUserCount = (TextView) activity
					.findViewById(R.id.tvUserCount);
			TextView tvDistance = (TextView) activity
					.findViewById(R.id.tvDistance);

			// The other detail views are assumed present whenever the title view is found.
			if (tvShopTitle != null) {
				tvShopTitle.setText(shopInfo.getName());
				tvShopTime.setText(shopInfo.getWorktime());
				tvPhone.setText(shopInfo.getMobile());
				tvAddress.setText(shopInfo.getAddress());
				tvAddress.setTag(R.id.latitude, shopInfo.getLatitude());
				tvAddress.setTag(R.id.longitude, shopInfo.getLongitude());
				// Rating defaults to 4; a value of 0 or one that fails to parse also gives 4, e.g.
				// "3.5" gives 3.5, "0" and "abc" give 4.
				float level = 4f;
				if (shopInfo.getStarLevel() != null
						&& !TextUtils.isEmpty(shopInfo.getStarLevel()
								.toString())) {
					try {
						level = Float.valueOf(shopInfo.getStarLevel()
								.toString());
						if (level == 0)
							level = 4f;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				rbLevel.setRating(level);
				tvUserCount.setText(String.format("%1$s人", shopInfo
						.getUserCount()));
				// Straight-line distance in metres from the current user's stored position to the
				// shop.
				LatLng p1 = new LatLng(UserInfo.currentUser(context)
						.getLatitude(), UserInfo.currentUser(context)
						.getLongitude());
				LatLng p2 = new LatLng(shopInfo.getLatitude(),
						shopInfo.getLongitude());
				double distance = DistanceUtil.getDistance(p1, p2);
				String distanceContent = "";
				// 1500 m shows "1.50km", 850.6 m shows "851m".
				if (distance >= 1000) {
					distanceContent = df2.format(distance / 1000) + "km";
				} else {
					distanceContent = df1.format(distance) + "m";
				}
				tvDistance.setText(distanceContent);
			}
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}

	private void loadMore() {
		// isRunning blocks a second request while one is flagged as running.
		if (!(isRunning)) {
			isRunning = true;
			String url = Utility.getAPIUrl("/api");
			// The page advances before the request is sent, and goes back if the answer fails.
			pageindex++;
			// The map's current zoom is sent when a map is attached, else 15.
			float zoom = 15f;
			if (mMapView != null)
				zoom = mMapView.getMap().getMapStatus().zoom;
			AsyncHttpRequestHelper.post(this, WHAT_LIST, url, Utility
					.getAPIParms(ShopApi.loadShop(UserInfo.currentUser(context)
							.getLatitude(), UserInfo.currentUser(context)
							.getLongitude(), zoom, pageindex)));
		}

	}

	@SuppressLint("InflateParams")
	@Override
	public boolean onMarkerClick(final Marker marker) {
		final BaiduMap mBaiduMap = mMapView.getMap();
		View viewShow = null;
		// The previous selection returns to the normal icon before the new click is handled.
		if (currentMarker != null)
			currentMarker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.location));

		// Clicking the selected marker again deselects it, hides the window and recentres on it at
		// zoom 15.
		if (marker.equals(currentMarker)) {
			currentMarker = null;
			mBaiduMap.hideInfoWindow();
			LatLng ll = marker.getPosition();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 15f);
			mBaiduMap.animateMapStatus(u);
			return true;
		} else {
			currentMarker = marker;
			marker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.location_on));
			viewShow = ((Activity) context).getLayoutInflater().inflate(
					R.layout.shop_location, mMapView, false);
			final LinearLayout rlContainer = (LinearLayout) viewShow
					.findViewById(R.id.rlContainer);
			// The ShopInfo stored by listMap or detailMap; any other type only logs an error.
			Serializable objData = marker.getExtraInfo()
					.getSerializable("data");
			if (objData instanceof ShopInfo) {
				final ShopInfo shopInfo = (ShopInfo) objData;
				if (shopInfo != null) {
					final ImageView imgLogo = (ImageView) viewShow
							.findViewById(R.id.imgLogo);
					TextView tvName = (TextView) viewShow
							.findViewById(R.id.tvName);
					RatingBar rbLevel = (RatingBar) viewShow
							.findViewById(R.id.rbLevel);
					TextView tvUserCount = (TextView) viewShow
							.findViewById(R.id.tvUserCount);
					TextView tvAddress = (TextView) viewShow
							.findViewById(R.id.tvAddress);

					tvName.setText(shopInfo.getName());
					tvAddress.setText(shopInfo.getAddress());
					tvUserCount.setText(shopInfo.getUserCount() + "人使用");
					// An unparsable star level shows 4; unlike detail, a level of 0 stays 0.
					try {
						rbLevel.setRating(Float.parseFloat(shopInfo
								.getStarLevel()));
					} catch (Exception e) {
						e.printStackTrace();
						rbLevel.setRating(4f);
					}
					String imageUrl = shopInfo.getLogo();
					if (!TextUtils.isEmpty(imageUrl)) {
						Drawable logo = AsyncImageLoader.loadDrawable(context,
								imgLogo, imageUrl, handler, ImageLoadHandler.WHAT_LOAD, R.drawable.nopic);
						if (logo != null)
							imgLogo.setImageDrawable(logo);
					}

					LinearLayout llInfo = (LinearLayout) viewShow
							.findViewById(R.id.llInfo);
					tvNav = (TextView) viewShow.findViewById(R.id.tvNav);
					ViewGroup.LayoutParams lp = llInfo.getLayoutParams();
					// Info width is 80% of the display width minus the logo and nav widths, e.g.
					// (1080 - 120 - 160) × 0.8 = 640 px.
					lp.width = (int) ((Utility.getDisplayWidth(context)
							- imgLogo.getLayoutParams().width - tvNav
							.getLayoutParams().width) * 0.8);
					llInfo.setLayoutParams(lp);

					// These tags are what navMap reads when the navigation label is clicked.
					tvNav.setTag(R.id.latitude, marker.getPosition().latitude);
					tvNav.setTag(R.id.longitude, marker.getPosition().longitude);
					tvNav.setOnClickListener(this);

				}

				// Tapping the window deselects the marker, recentres the map and opens the detail
				// screen with the shop id as a string.
				viewShow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentMarker = null;
						marker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.location));
						mBaiduMap.hideInfoWindow();
						LatLng ll = marker.getPosition();
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLngZoom(ll, 15f);
						mBaiduMap.animateMapStatus(u);
						Intent showIntent = new Intent(context,
								ShopDetailActivity.class);
						showIntent.putExtra("id", "" + shopInfo.getId());
						context.startActivity(showIntent);
						Utility.InAnim((Activity) context);
					}
				});
				final LatLng ll = marker.getPosition();
				// The negative offset raises the window above the marker by the location_pop
				// dimension.
				mInfoWindow = new InfoWindow(viewShow, ll,
						-context.getResources().getDimensionPixelSize(
								R.dimen.location_pop));

				mBaiduMap.showInfoWindow(mInfoWindow);
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLngZoom(ll, 15f);
				mBaiduMap.animateMapStatus(u);
				// Grows the popup from 30% to full size, pivoting on its bottom centre, so it
				// appears to rise from the marker point.
				ScaleAnimation sAnim = new ScaleAnimation(0.3f, 1.0f, 0.3f,
						1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
				sAnim.setDuration(160);
				sAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						rlContainer.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rlContainer.setVisibility(View.VISIBLE);
						rlContainer.clearAnimation();
						mBaiduMap.showInfoWindow(mInfoWindow);

					}
				});
				rlContainer.startAnimation(sAnim);
			} else {
				LogHelper.e(ShopHandler.class.getSimpleName(), "data数据类型错误");
			}
		}
		// Every click is reported as handled.
		return true;
	}

	/**
	 * Label from the latest info window; navMap reads its coordinate tags, so a marker click must
	 * set it first.
	 */
	TextView tvNav;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvNav) {
			navMap();
		}

	}

	/**
	 * Deselects any marker, hides the window and recentres the current map target at zoom 15
	 * before launching navigation.
	 */
	private void navMap() {
		if (currentMarker != null) {
			currentMarker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.location));
			currentMarker = null;
		}

		mMapView.getMap().hideInfoWindow();
		LatLng ll = mMapView.getMap().getMapStatus().target;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 15f);
		mMapView.getMap().animateMapStatus(u);

		Object obj;
		double longitude = 0d, latitude = 0d;
		obj = tvNav.getTag(R.id.longitude);
		if (obj != null)
			longitude = Double.parseDouble(obj.toString());
		obj = tvNav.getTag(R.id.latitude);
		if (obj != null)
			latitude = Double.parseDouble(obj.toString());
		// A missing tag leaves 0 and skips the launch, as do coordinates at or below zero.
		if (latitude > 0 && longitude > 0) {
			Intent intent = new Intent(context, ShopMapActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			// tvShopTitle is set only by detail, so the shop name is sent only after a detail
			// screen was filled.
			if (tvShopTitle != null)
				intent.putExtra("ShopName", tvShopTitle.getText().toString());
			// SINGLE_TOP reuses a map activity already at the top of the stack instead of starting
			// another.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
			Utility.InAnim((Activity) context);
		} else {
			System.out.println("坐标为空");
		}

	}



}
