/*
 * Runs a paged list of work orders for one status, and opens a chat with the technician when a
 * taken or completed order is tapped. The three-argument constructor maps the status option to a
 * message code, and onRefresh and loadMore both post with that code, so each of the three list
 * codes reaches list(). Paging starts at 1: a page-1 reply replaces mData and rebuilds the
 * adapter, and later pages append. Tapping a taken or completed row saves its status and id, then
 * asks for the technician's details. A reply with code 1 caches the technician and starts
 * ChatActivity with those values.
 */
package com.ralmelio.car.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chatui.activity.ChatActivity;
import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.adapters.QuestionListAdapter;
import com.ralmelio.car.api.QuestionApi;
import com.ralmelio.car.api.TechApi;
import com.ralmelio.car.models.ListInfo;
import com.ralmelio.car.models.QuestionInfo;
import com.ralmelio.car.models.QuestionStatusOption;
import com.ralmelio.car.models.SimpleInfo;
import com.ralmelio.car.models.TechInfo;
import com.ralmelio.car.utlis.DialogHelper;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionHandler extends BaseHandler implements XListView.IXListViewListener {
	/** 未抢单工列表 */
	public static final int WHAT_LIST_WQD = 0x01;
	/** 已抢单工列表 */
	public static final int WHAT_LIST_YQD = 0x02;
	/** 已完成工列表 */
	public static final int WHAT_LIST_YWC = 0x03;
	/** 重新咨询工作 */
	public static final int WHAT_REIM = 0x04;
	/** 查看完成的工单 */
	public static final int WHAT_VIEW_COMPLETE = 0x05;
	/** 当前页码 */
	public int pageindex = 1;
	/**
	 * Message code used for list requests. It stays WHAT_LIST_WQD with the one-argument
	 * constructor or with any status outside the three cases below.
	 */
	int what = WHAT_LIST_WQD;
	/** 页面是否初始化 */
	private boolean hasInit = false;
	/** 数据 */
	private List<QuestionInfo> mData = new ArrayList<QuestionInfo>();
	/** 当前适配器 */
	QuestionListAdapter adapter;
	/** 列表框 */
	XListView lv;
	/** 选中工单的消息ID */
	long messageId = 0;
	/**
	 * Status of the last tapped row, sent to the chat screen as message_status; it starts at the
	 * WeiQiangDan value.
	 */
	int status = QuestionStatusOption.WeiQiangDan.getValue();
	/** 容器 */
	private ViewGroup viewGroup = null;
	/** 工单状态查询条件 */
	QuestionStatusOption statusOption;

	public QuestionHandler(Context context) {
		super(context);
	}

	/**
	 * For example, YiWanCheng sets what to WHAT_LIST_YWC (0x03), so its list replies reach case
	 * WHAT_LIST_YWC.
	 */
	public QuestionHandler(Context context, ViewGroup viewGroup, QuestionStatusOption statusOption) {
		super(context);
		this.viewGroup = viewGroup;
		this.statusOption = statusOption;
		switch (statusOption) {
			case WeiQiangDan:
				what = WHAT_LIST_WQD;
				break;
			case YiQiangDan:
				what = WHAT_LIST_YQD;
				break;
			case YiWanCheng:
				what = WHAT_LIST_YWC;
				break;
			default:
				break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (isException | isDestroy) {
			return;
		}
		String content = msg.obj == null ? "" : msg.obj.toString();
		if (TextUtils.isEmpty(content)) {
			System.out.println("content为空！");
			return;
		}
		// The three list codes parse and handle a reply the same way; the code only records which
		// request was made.
		switch (msg.what) {
			case WHAT_LIST_WQD:
				ListInfo<QuestionInfo> lst = JsonHelper.fromJson(content,
						new TypeToken<ListInfo<QuestionInfo>>() {
						});
				if (isLogin(lst)) {
					list(lst);
				}
				break;
			case WHAT_LIST_YQD:
				lst = JsonHelper.fromJson(content,
						new TypeToken<ListInfo<QuestionInfo>>() {
						});
				if (isLogin(lst)) {
					list(lst);
				}
				break;
			case WHAT_LIST_YWC:
				lst = JsonHelper.fromJson(content,
						new TypeToken<ListInfo<QuestionInfo>>() {
						});
				if (isLogin(lst)) {
					list(lst);
				}
				break;
			case WHAT_REIM:
				reim(content);
				break;
			// Viewing a completed order takes the same path as asking again: both open the chat
			// with the technician from the reply.
			case WHAT_VIEW_COMPLETE:
				reim(content);
				break;
			default:
				break;
		}
	}

	/**
	 * 重新咨询工作
	 * 
	 * @param content
	 */
	private void reim(String content) {
		// messageId and status were set by the row click before the request, so they describe the
		// tapped order.
		SimpleInfo<TechInfo> techInfo = JsonHelper.fromJson(content, new TypeToken<SimpleInfo<TechInfo>>() {
		});
		if (techInfo.getCode() == 1) {
			// The technician is cached before the chat starts, and is also passed to it as a JSON
			// extra.
			TechInfo.cacheTechInfo(techInfo.getDatas());
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("userId", techInfo.getDatas().getAccount());
			intent.putExtra("techInfo", JsonHelper.toJson(techInfo.getDatas()));
			intent.putExtra("messageId", messageId);
			intent.putExtra("message_status", status);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
			Utility.InAnim((Activity) context);
		} else {
			Utility.showToast(context, techInfo.getMessage());
		}
	}

	/**
	 * 列表
	 * 
	 * @param info
	 */
	private void list(ListInfo<QuestionInfo> info) {
		// A reply with any other code leaves the data, the adapter and the list view unchanged.
		if (info.getCode() == 1) {
			// 数据源是否为null
			if (mData == null) {
				mData = new ArrayList<QuestionInfo>();
			}
			// 是否属于第一页
			if (pageindex == 1) {
				// Page 1 is the reload page here: old rows are dropped, and the adapter is rebuilt
				// so that it is attached again.
				mData.clear();
				hasInit = false;
				adapter = null;
			}
			// 列表框是否为null
			if (lv == null) {
				// viewGroup comes only from the three-argument constructor.
				lv = (XListView) viewGroup.findViewById(R.id.lv);
			}
			if (lv != null) {
				// 是否有数据
				if (info.getDatas() != null) {
					for (QuestionInfo order : info.getDatas()) {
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
					// For example, 10 rows keep load-more on, while 3 rows mark the last page and
					// turn it off.
					lv.setPullLoadEnable(false);
				} else {
					lv.setPullLoadEnable(true);
				}
				// 适配器是否为null
				if (adapter == null) {
					adapter = new QuestionListAdapter(context, mData);
					// Options are compared by getValue(). Taken rows and completed rows each ask
					// for technician details, and the reply code chosen here picks the case in
					// handleMessage.
					if (QuestionStatusOption.YiQiangDan.getValue() == statusOption.getValue()) {
						adapter.SetOnClickListenerByListItem(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								// Each row must carry status, id and techId tags that hold numeric
								// text, since all three are parsed without a check.
								status = Integer.valueOf(v.getTag(R.id.status).toString());
								messageId = Long.valueOf(v.getTag(R.id.id).toString());
								Map<String, Object> map = TechApi.techDetail(Long.valueOf(v.getTag(R.id.techId).toString()));
								Utility.requestData(QuestionHandler.this, WHAT_REIM, map);
							}
						});
					} else if (QuestionStatusOption.YiWanCheng.getValue() == statusOption.getValue()) {
						adapter.SetOnClickListenerByListItem(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								status = Integer.valueOf(v.getTag(R.id.status).toString());
								messageId = Long.valueOf(v.getTag(R.id.id).toString());
								Map<String, Object> map = TechApi.techDetail(Long.valueOf(v.getTag(R.id.techId).toString()));
								Utility.requestData(QuestionHandler.this, WHAT_VIEW_COMPLETE, map);
							}
						});
					} else {
						adapter.SetOnClickListenerByListItem(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								// Untaken rows show their own title and technician text in an
								// alert, without a request.
								TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
								TextView tvTech = (TextView) v.findViewById(R.id.tvTech);
								DialogHelper.showAlertDialog(QuestionHandler.this.getContext(), tvTitle.getText().toString(), tvTech.getText().toString());
							}
						});
					}
				}
				// 状态为初始化
				if (!hasInit) {
					hasInit = true;
					// The first page after a reset attaches the adapter; later pages only notify
					// it and end load-more.
					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
					lv.stopLoadMore();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Skipped while isRunning is set, so a refresh during load-more does nothing.
		if (!isRunning) {
			isRunning = true;
			pageindex = 1;
			final String url = Utility.getAPIUrl("/api");
			final Map<String, Object> parms = QuestionApi.list(context, statusOption, pageindex);
			AsyncHttpRequestHelper.post(this, what, url, Utility.getAPIParms(parms));
		}
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}

	private void loadMore() {
		if (!isRunning) {
			isRunning = true;
			final String url = Utility.getAPIUrl("/api");
			// For example, after a refresh at page 1, one load-more asks for page 2.
			pageindex++;
			final Map<String, Object> parms = QuestionApi.list(context, statusOption, pageindex);
			AsyncHttpRequestHelper.post(this, what, url, Utility.getAPIParms(parms));
		}
	}

}
