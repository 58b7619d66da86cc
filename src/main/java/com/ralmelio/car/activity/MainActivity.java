/*
 * Runs the home screen. It shows a map of nearby shops or technicians, posts questions to
 * technicians, and opens the other screens. Server replies for each area go to their own handler:
 * shop or technician markers, the question flow (IMHandler), system info and the version check.
 * The static fields are shared with those handlers: they track the listener bound to the map, the
 * retry count and whether a technician has answered. While resumed, a listener passes command
 * messages announcing a technician's answer to IMHandler. The map view's lifecycle calls are
 * forwarded from this screen's own.
 */
package com.ralmelio.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ralmelio.car.CarApplication;
import com.ralmelio.car.R;
import com.ralmelio.car.api.AppApi;
import com.ralmelio.car.api.ShopApi;
import com.ralmelio.car.api.TechApi;
import com.ralmelio.car.api.UserApi;
import com.ralmelio.car.handlers.IMHandler;
import com.ralmelio.car.handlers.ShopHandler;
import com.ralmelio.car.handlers.SystemHandler;
import com.ralmelio.car.handlers.TechHandler;
import com.ralmelio.car.handlers.VerCheckHandler;
import com.ralmelio.car.models.IMActionOption;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.HeaderView;

/**
 * 主界面：地图上显示附近的门店或技师（两个页签切换），向技师提问，进入个人中心、列表和洗车卡。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/** 地图上当前注册的标注点击监听，ShopHandler/TechHandler 换上自己前先移除它 */
	public static BaiduMap.OnMarkerClickListener markerClickListener;
	/** 当前问题已重发的次数，重发失败时 IMHandler 减回 */
	public static int retryAskCount = 0;
	/** 从通知栏打开了技师抢单的聊天，回到主界面时收起提问面板 */
	public static boolean hasResponse = false;

	/** 每个问题最多重发的次数 */
	static final int MAX_RETRY_ASK = 3;
	/** 没有定位时的默认位置（上海） */
	static final double DEFAULT_LAT = 31.2304;
	/**
	 * This is the fallback map position used when the user has none saved.
	 */
	static final double DEFAULT_LNG = 121.4737;
	/**
	 * This zoom is used for the map camera and is also sent with every marker query.
	 */
	static final float ZOOM = 15f;
	/**
	 * This request code marks a login started to send a question, so its result sends the
	 * question.
	 */
	static final int REQUEST_ASK = 1;

	MapView mMapView;
	ShopHandler shopHandler;
	TechHandler techHandler;
	IMHandler imHandler;
	Button btn1, btn2;
	EditText etContent;
	LinearLayout llAskInfo, llAskInfoInner;
	/** 地图上显示的是技师（否则为门店） */
	boolean showTech = false;

	/** 前台时收到的技师抢单透传消息交给 IMHandler */
	EMEventListener cmdListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			EMMessage message = (EMMessage) event.getData();
			// Only command events are registered for this listener, so the body is a command body.
			// Actions other than a technician's answer are ignored.
			if (IMActionOption.AskResponse.getValue().equals(((CmdMessageBody) message.getBody()).action)) {
				// Handling is passed to imHandler instead of running on the listener's thread.
				imHandler.obtainMessage(IMHandler.WHAT_ASK_RESPONSE, message).sendToTarget();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		HeaderView header = (HeaderView) findViewById(R.id.header);
		header.getTvLeft().setOnClickListener(this);
		header.getTvRight().setOnClickListener(this);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		etContent = (EditText) findViewById(R.id.etContent);
		llAskInfo = (LinearLayout) findViewById(R.id.llAskInfo);
		llAskInfoInner = (LinearLayout) findViewById(R.id.llAskInfoInner);
		// All these buttons share onClick, which tells them apart by id.
		int[] ids = { R.id.btn1, R.id.btn2, R.id.btnWash, R.id.btnSubmit, R.id.btnNegative, R.id.btnPositive };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}

		mMapView = (MapView) findViewById(R.id.bmapView);
		shopHandler = new ShopHandler(this, mMapView);
		techHandler = new TechHandler(this, mMapView);
		imHandler = new IMHandler(this);

		// 还没有位置时先用默认位置
		UserInfo user = UserInfo.currentUser(this);
		// A saved 0,0 position counts as no position, so the default is saved in its place.
		if (user.getLatitude() == 0 && user.getLongitude() == 0) {
			UserInfo.SavePos(this, DEFAULT_LAT, DEFAULT_LNG);
		}
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(user.getLatitude(), user.getLongitude()), ZOOM));
		// The shop tab opens first.
		showMarkers(false);

		// 系统信息（客服时间、电话）和静默的版本检查，都不显示载入框
		Utility.requestData(new SystemHandler(this), SystemHandler.WHAT_INITSYSTEM, AppApi.initSystemInfo(), false);
		// Passing false asks for no loading dialog, so the check runs in the background.
		Utility.requestData(new VerCheckHandler(this), VerCheckHandler.WHAT_UPDATE,
				AppApi.verupdate(Utility.getVersion(this), getString(R.string.appcode)), false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// The command listener is only attached while this screen is in front. onPause detaches
		// it.
		CarApplication.hxSDKHelper.pushCmdActivity(this);
		EMChatManager.getInstance().registerEventListener(cmdListener,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewCMDMessage });
		// This is a one-shot flag: the ask panel is hidden and the flag is cleared in the same
		// step.
		if (hasResponse) {
			hasResponse = false;
			llAskInfo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		CarApplication.hxSDKHelper.popCmdActivity(this);
		EMChatManager.getInstance().unregisterEventListener(cmdListener);
	}

	@Override
	protected void onDestroy() {
		// The handlers are flagged first, so replies that arrive after destruction can tell the
		// screen is gone.
		shopHandler.isDestroy = true;
		techHandler.isDestroy = true;
		imHandler.isDestroy = true;
		// The map view needs its destroy call before the screen goes away.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLeft:
			open(MyCenterActivity.class);
			break;
		case R.id.tvRight:
			// The list button opens the list for whichever tab is showing.
			open(showTech ? TechListActivity.class : ShopListActivity.class);
			break;
		case R.id.btnWash:
			open(PayActivity.class);
			break;
		case R.id.btn1:
			showMarkers(false);
			break;
		case R.id.btn2:
			showMarkers(true);
			break;
		case R.id.btnSubmit:
			// The question is trimmed, and blank text only shows a prompt.
			if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
				Utility.showToast(this, "请输入您的问题！");
			} else if (!UserInfo.currentUser(this).isLogin()) {
				// 登录成功后再发送
				startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_ASK);
				Utility.InAnim(this);
			} else {
				ask();
			}
			break;
		case R.id.btnNegative:
			Utility.requestData(imHandler, IMHandler.WHAT_ASK_CANCEL,
					UserApi.askCancel(UserInfo.currentUser(this).getToken(), askMessageId()));
			break;
		case R.id.btnPositive:
			// With a limit of 3, the first three presses each send a retry and a fourth press only
			// shows a toast. The count rises before the server replies.
			if (retryAskCount >= MAX_RETRY_ASK) {
				Utility.showToast(this, "已重发多次，请稍后再提问！");
			} else {
				++retryAskCount;
				Utility.requestData(imHandler, IMHandler.WHAT_ASK_RETRY,
						UserApi.askRetry(UserInfo.currentUser(this).getToken(), askMessageId()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The question is sent only after a successful login. A cancelled login drops it, and the
		// typed text stays in the box.
		if (requestCode == REQUEST_ASK && resultCode == Activity.RESULT_OK) {
			ask();
		}
	}

	private void open(Class<?> cls) {
		startActivity(new Intent(this, cls));
		Utility.InAnim(this);
	}

	/**
	 * 发出问题，IMHandler 收到回复后显示提问面板
	 */
	private void ask() {
		// A new question starts a fresh retry count. Clearing the retry id makes askMessageId fall
		// back to the id from this question's reply.
		retryAskCount = 0;
		llAskInfoInner.setTag(R.id.id, null);
		UserInfo user = UserInfo.currentUser(this);
		Utility.requestData(imHandler, IMHandler.WHAT_ASK, UserApi.ask(user.getToken(),
				etContent.getText().toString().trim(), user.getLatitude(), user.getLongitude()), "正在发送问题...", true);
	}

	/**
	 * 当前问题的 id：重发的回复记在 llAskInfoInner 上，提问的回复记在 llAskInfo 上
	 */
	private long askMessageId() {
		Object id = llAskInfoInner.getTag(R.id.id);
		if (id == null) {
			id = llAskInfo.getTag(R.id.id);
		}
		// With neither tag set this returns 0. A stored tag must be a Long, since it is unboxed
		// directly.
		return id == null ? 0 : (Long) id;
	}

	/**
	 * 清空地图，按页签载入附近的技师或门店（技师从第 1 页、门店从第 0 页）
	 */
	private void showMarkers(boolean tech) {
		showTech = tech;
		// The map and both handlers' marker records are cleared, so switching tabs never leaves
		// the other kind of marker or a stale selection.
		mMapView.getMap().clear();
		shopHandler.ClearMap();
		shopHandler.clearCurrentMarker();
		techHandler.ClearMap();
		techHandler.clearCurrentMarker();

		// The chosen tab gets a fixed background and colour. The other tab gets the selector
		// versions, so it still reacts to presses.
		Button on = tech ? btn2 : btn1;
		Button off = tech ? btn1 : btn2;
		on.setBackgroundResource(R.drawable.bg_blue_bottom);
		on.setTextColor(getResources().getColor(R.color.blue));
		off.setBackgroundResource(R.drawable.bg_blue_bottom_selector);
		off.setTextColor(getResources().getColorStateList(R.color.blue_selector));

		UserInfo user = UserInfo.currentUser(this);
		if (tech) {
			// Loading is silent, with no loading dialog, and the reply goes to the handler for
			// that tab.
			Utility.requestData(techHandler, TechHandler.WHAT_LIST_MAP,
					TechApi.loadTech(user.getLatitude(), user.getLongitude(), ZOOM, 1), false);
		} else {
			Utility.requestData(shopHandler, ShopHandler.WHAT_LIST_MAP,
					ShopApi.loadShop(user.getLatitude(), user.getLongitude(), ZOOM, 0), false);
		}
	}
}
