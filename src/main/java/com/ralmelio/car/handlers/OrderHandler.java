/*
 * Runs a paged order list, the order detail view and order cancellation from server replies that
 * arrive as Messages. onRefresh sets page 0 and loadMore advances the page; both post to the same
 * API URL with WHAT_LIST. list() appends each reply to mData, and a page-0 reply first clears the
 * data and the adapter. The adapter's click handlers are chosen by orderOption: WaitPay rows open
 * payment and offer a cancel dialog, and other rows open order detail. A confirmed cancel posts
 * WHAT_CANCEL, and a reply with code 1 reloads the list from page 0.
 */
package com.ralmelio.car.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.OrderDetailActivity;
import com.ralmelio.car.activity.PayActivity;
import com.ralmelio.car.adapters.OrderListAdapter;
import com.ralmelio.car.api.OrderApi;
import com.ralmelio.car.models.BaseInfo;
import com.ralmelio.car.models.ListInfo;
import com.ralmelio.car.models.OrderInfo;
import com.ralmelio.car.models.OrderStatusOption;
import com.ralmelio.car.models.SimpleInfo;
import com.ralmelio.car.utlis.DialogHelper;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.LeftRightView;
import com.ralmelio.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Also the XListView's pull listener, so refresh and load-more gestures call onRefresh and
 * onLoadMore here.
 */
public class OrderHandler extends BaseHandler implements XListView.IXListViewListener {

	/** 列表 */
	public static final int WHAT_LIST = 0x01;
	/** 订单详情 */
	public static final int WHAT_DETAIL = 0x02;
	/** 撤销 */
	public static final int WHAT_CANCEL = 0x03;
	/** 当前页码 */
	public int pageindex = 0;
	/** 页面是否初始化 */
	private boolean hasInit = false;
	/** 数据 */
	private List<OrderInfo> mData;
	/** 当前适配器 */
	OrderListAdapter adapter;
	/** 列表框 */
	XListView lv;
	/** 点击View，取消确定Dialog */
	Dialog dialogCancel;
	/** 用于取消订单的ID */
	long orderIdRemove = 0;
	/** 容器 */
	private ViewGroup viewGroup = null;
	/** 订单明细查询条件 */
	OrderStatusOption orderOption;
	/**
	 * Both constructors set this; the cancel dialog and the cancel request use it.
	 */
	private Context mContext;

	public OrderHandler(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * The list needs this constructor: list() searches viewGroup for the XListView and reads
	 * orderOption, and both stay null with the one-argument constructor.
	 */
	public OrderHandler(Context context, ViewGroup viewGroup, OrderStatusOption orderOption) {
		super(context);
		this.viewGroup = viewGroup;
		this.orderOption = orderOption;
		this.mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (isException | isDestroy) {
			return;
		}
		// Every branch parses the text, so a null or empty obj is dropped before dispatch.
		String content = msg.obj == null ? "" : msg.obj.toString();
		if (TextUtils.isEmpty(content)) {
			System.out.println("content为空！");
			return;
		}
		switch (msg.what) {
			case WHAT_LIST:
				ListInfo<OrderInfo> lst = JsonHelper.fromJson(content,
						new TypeToken<ListInfo<OrderInfo>>() {
						});
				// Each parsed reply must pass isLogin before it reaches the views.
				if (isLogin(lst)) {
					list(lst);
				}
				break;
			case WHAT_DETAIL:
				SimpleInfo<OrderInfo> info = JsonHelper.fromJson(content,
						new TypeToken<SimpleInfo<OrderInfo>>() {
						});
				if (isLogin(info)) {
					detail(info);
				}
				break;
			case WHAT_CANCEL:
				BaseInfo baseInfo = JsonHelper.fromJson(content, new TypeToken<BaseInfo>() {
				});
				// Only the confirm listener sends WHAT_CANCEL, and it assigns dialogCancel first;
				// here the dialog is dismissed whatever the code.
				dialogCancel.dismiss();
				if (baseInfo.getCode() == 1) {
					this.onRefresh();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 订单详情
	 * 
	 * @param info
	 */
	private void detail(SimpleInfo<OrderInfo> info) {
		// Only code 1 fills the views; any other code shows a load-failure toast.
		if (info.getCode() == 1) {
			Activity activity = ((Activity) context);
			// 订单号
			LeftRightView myId = (LeftRightView) activity.findViewById(R.id.myId);
			// 支付金额
			LeftRightView myPay = (LeftRightView) activity.findViewById(R.id.myPay);
			// 下单时间
			LeftRightView myTime = (LeftRightView) activity.findViewById(R.id.myTime);
			// 订单状态
			LeftRightView myStatus = (LeftRightView) activity.findViewById(R.id.myStatus);
			// Only myId is checked, so the layout must hold myPay, myTime and myStatus whenever it
			// holds myId.
			if (myId != null && info != null && info.getDatas() != null) {
				myId.getTvRight().setText(info.getDatas().getCode());
				myPay.getTvRight().setText("￥" + info.getDatas().getReal_price());
				myTime.getTvRight().setText(Utility.formatDate(info.getDatas().getSell_time()));
				myStatus.getTvRight().setText(info.getDatas().getStatus_string());
			} else {
				System.out.println("null return");
			}
		} else {
			Utility.showToast(context, "加载失败");
		}
	}

	/**
	 * 列表
	 * 
	 * @param info
	 */
	private void list(ListInfo<OrderInfo> info) {
		if (info.getCode() == 1) {
			// 数据源是否为null
			if (mData == null) {
				mData = new ArrayList<OrderInfo>();
			}
			// 是否属于第一页
			if (pageindex == 0) {
				// Page 0 is a reload: old rows are dropped, and the adapter is rebuilt below;
				// resetting hasInit makes the new adapter be attached with setAdapter.
				mData.clear();
				hasInit = false;
				adapter = null;
			}
			// 列表框是否为null
			if (lv == null) {
				// On the first successful reply the list view is found inside viewGroup, and after
				// that it is kept in lv.
				lv = (XListView) viewGroup.findViewById(R.id.lv);
			}
			if (lv != null) {
				// 是否有数据
				if (info.getDatas() != null) {
					for (OrderInfo order : info.getDatas()) {
						mData.add(order);
					}
					// 没有数据
					if (info.getDatas().size() == 0) {
						lv.setPullLoadEnable(false);
					}
				} else {// 没有数据
					lv.setPullLoadEnable(false);
				}
				// 不足10条
				if (info.getDatas() == null || info.getDatas().size() < 10) {
					// This check sets the final load-more state: a page with fewer than 10 rows is
					// taken as the last one. For example, 10 rows keep load-more on, while 7 rows
					// or none turn it off.
					lv.setPullLoadEnable(false);
				} else {
					lv.setPullLoadEnable(true);
				}
				// 适配器是否为null
				if (adapter == null) {
					// The adapter is built on mData itself, so rows added from later pages show up
					// after notifyDataSetChanged.
					adapter = new OrderListAdapter(context, mData);
					// The listeners chosen here stay until the next page-0 reply rebuilds the
					// adapter.
					if (orderOption.equals(OrderStatusOption.WaitPay)) {
						adapter.SetOnClickListenerByListItem(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								Intent intent = new Intent(context, PayActivity.class);
								// PayActivity gets id as an Integer parsed from the row tag, while
								// the detail branch passes id as a String.
								intent.putExtra("id", Integer.valueOf(v.getTag(R.id.id).toString()));
								intent.putExtra("name", v.getTag(R.id.name).toString());
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								context.startActivity(intent);
								Utility.InAnim((Activity) context);
							}
						});
						adapter.SetCancelListener(new View.OnClickListener() {

							@Override
							public void onClick(final View vCancel) {
								// The dialog reference is kept so that the WHAT_CANCEL reply can
								// dismiss it as well.
								dialogCancel = DialogHelper.showAlertDialog(
										OrderHandler.this.mContext,
										"取消订单",
										"尊敬的用户，您确定要取消该订单吗？", true,
										"确定", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The order id is read from the tapped row only when
												// the user confirms.
												orderIdRemove = Long.valueOf(vCancel.getTag(R.id.id)
														.toString());
												Map<String, Object> map = OrderApi.cancel(
														OrderHandler.this.mContext,
														orderIdRemove);
												// This handler and WHAT_CANCEL are passed in;
												// handleMessage dispatches the reply on that code.
												Utility.requestData(OrderHandler.this, WHAT_CANCEL, map);
												dialogCancel.dismiss();
											}
										}, "取消", null);
							}
						});
					} else {
						adapter.SetOnClickListenerByListItem(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								Intent intent = new Intent(context, OrderDetailActivity.class);
								intent.putExtra("id", v.getTag(R.id.id).toString());
								intent.putExtra("name", v.getTag(R.id.name).toString());
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								context.startActivity(intent);
								Utility.InAnim((Activity) context);
							}
						});
					}
				}
				// 状态为初始化
				if (!hasInit) {
					// The first load after a reset attaches the adapter; later pages only notify
					// it and end the load-more state.
					hasInit = true;
					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
					lv.stopLoadMore();
				}
			}
		} else if (pageindex > 0) {
			// The page was not had: the next load-more asks for it again.
			pageindex--;
			// Ends the pending load-more even though no rows were added.
			lv.stopLoadMore();
		}
	}

	@Override
	public void onRefresh() {
		// Sets page 0 and posts without checking isRunning, while loadMore waits until isRunning
		// is false.
		isRunning = true;
		pageindex = 0;
		final String url = Utility.getAPIUrl("/api");
		final Map<String, Object> parms = OrderApi.list(context, orderOption, pageindex);
		AsyncHttpRequestHelper.post(this, WHAT_LIST, url, Utility.getAPIParms(parms));
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}

	private void loadMore() {
		if (!isRunning) {
			isRunning = true;
			final String url = Utility.getAPIUrl("/api");
			// The index is advanced before the request, so OrderApi.list asks for the next page.
			// For example, after a refresh at page 0, one load-more asks for page 1.
			pageindex++;
			final Map<String, Object> parms = OrderApi.list(context, orderOption, pageindex);
			AsyncHttpRequestHelper.post(this, WHAT_LIST, url, Utility.getAPIParms(parms));
		}
	}

}
