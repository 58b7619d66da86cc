/*
 * Loads pages of coupon comment items into an XListView and lets the user submit a comment on one
 * of them. A WHAT_LIST reply appends the page to mData; the first page builds the adapter, whose
 * item click opens a comment dialog, and binds it, while later pages refresh the list and end the
 * load-more state. Submitting records the item index in commentLocation and posts a WHAT_COMMENT
 * request, and a reply with code 1 removes that item. Replies are ignored after an exception, once
 * isDestroy is set, or when the body is empty.
 */
package com.ralmelio.car.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.adapters.CouponCommentListAdapter;
import com.ralmelio.car.api.CouponApi;
import com.ralmelio.car.api.ShopApi;
import com.ralmelio.car.models.BaseInfo;
import com.ralmelio.car.models.CouponCommentInfo;
import com.ralmelio.car.models.ListInfo;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.utlis.DialogHelper;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponCommentHandler extends BaseHandler implements XListView.IXListViewListener{
	/**
	 * This is looked up in viewGroup on the first list reply and reused after that.
	 */
	XListView lv;
	
	public static final int WHAT_LIST = 1;
	CouponCommentListAdapter adapter;
	private List<CouponCommentInfo> mData;
	
	/**
	 * The index of the item whose comment was submitted last, or -1 when there is none.
	 */
	int commentLocation = -1;
	
	public static final int WHAT_COMMENT = 2;
	/**
	 * loadMore increments this before sending, so the first page it requests is page 1.
	 */
	public int pageindex = 0;
	private boolean hasInit = false;
	private ViewGroup viewGroup = null;
	
	AlertDialog infoDialog;
	EditText etContent;
	RatingBar rbLevel;
	
	public CouponCommentHandler(Context context) {
		super(context);
	}
	
	public CouponCommentHandler(Context context,ViewGroup viewGroup) {
		super(context);
		this.viewGroup = viewGroup;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The non-short-circuit | gives the same result as || here, because both operands are
		// plain booleans.
		if (isException | isDestroy) {
			return;
		}
		String content;
		if (msg.obj == null) {
			content = "";
		} else {
			content = msg.obj.toString();
		}
		if (TextUtils.isEmpty(content)) {
			System.out.println("content为空！");
			return;
		}
		switch (msg.what) {
		case WHAT_LIST:
			ListInfo<CouponCommentInfo> lstComment = JsonHelper.fromJson(
					content, new TypeToken<ListInfo<CouponCommentInfo>>() {
					});
			if (isLogin(lstComment)) {
				listComment(lstComment);
			}
			break;
		case WHAT_COMMENT:
			// The item whose comment was submitted is removed once the server has taken it.
			BaseInfo answer = JsonHelper.fromJson(content, BaseInfo.class);
			if (isLogin(answer) && answer.getCode() == 1 && commentLocation >= 0) {
				mData.remove(commentLocation);
				adapter.notifyDataSetChanged();
			}
			// The index is reset whatever the reply was, so a stale position can never remove an
			// item after a later submit.
			commentLocation = -1;
			break;
		}
	}
	
	private void listComment(ListInfo<CouponCommentInfo> info) {
		if (info.getCode() == 1) {
			if (mData == null)
				mData = new ArrayList<CouponCommentInfo>();
			if (lv == null)
				lv = (XListView) viewGroup.findViewById(R.id.lv);
			if (lv != null) {
				if (info.getDatas() != null) {
					for (CouponCommentInfo item : info.getDatas()) {
						mData.add(item);
					}
					if (info.getDatas().size() == 0) {
						lv.setPullLoadEnable(false);
					}
				} else {
					lv.setPullLoadEnable(false);
				}
				// Pages hold up to 10 items. A page of 7 turns load-more off, and a full page of
				// 10 turns it on, which overrides the size-zero check above.
				if (info.getDatas() == null || info.getDatas().size() < 10) {
					lv.setPullLoadEnable(false);
				} else {
					lv.setPullLoadEnable(true);
				}
				// The adapter is created once over the shared mData list, so later appends become
				// visible through notifyDataSetChanged.
				if (adapter == null) {
					adapter = new CouponCommentListAdapter(context, mData);
					adapter.SetOnClickListenerByListItem(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The position tag set by the adapter selects both the item and the
							// index that the reply to its submit removes.
							final int position = Integer.valueOf(v.getTag(R.id.position).toString());
							CouponCommentInfo info = (CouponCommentInfo) adapter.getItem(position);
							// 单击事件监听器
							View.OnClickListener cancel = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (infoDialog != null) {
										infoDialog.dismiss();
									}
								}
							};
							View.OnClickListener submit = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// These fields point at the views of the most recently opened
									// dialog, because every item click reassigns them.
									if (infoDialog != null && etContent != null && rbLevel != null) {
										String content = etContent.getText().toString();
										if (TextUtils.isEmpty(content)) {
											Utility.showToast(context, "请输入评论内容！");
										} else {
											Map<String, Object> parms = ShopApi.addComment(info.getShop_id(), 
													UserInfo.currentUser(context).getToken(),
													content, rbLevel.getRating(), info.getId());
											// The index is stored before the request is sent, so
											// the WHAT_COMMENT reply knows which entry to drop.
											commentLocation = position;
											Utility.requestData(CouponCommentHandler.this, WHAT_COMMENT, parms);
											infoDialog.dismiss();
										}
									}
								}
							};
							View viewComment = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_comment, null);
							rbLevel = (RatingBar) viewComment.findViewById(R.id.rbLevel);
							etContent = (EditText) viewComment.findViewById(R.id.etContent);
							infoDialog = DialogHelper.showAlertDialog(
									context, null, null, true,
									context.getResources().getString(R.string.submit),
									submit,
									context.getResources().getString(R.string.cancel),
									cancel,
									viewComment);
							// 让对话框中的输入框可以获得焦点并弹出软键盘
							infoDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
							infoDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						}
					});
				}
				// The first successful page binds the adapter. Later pages only refresh the list
				// and close the load-more footer.
				if (!hasInit) {
					hasInit = true;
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
		//下拉刷新
	}

	@Override
	public void onLoadMore() {
		//上拉加载
		loadMore();
	}
	
	private void loadMore() {
		// The guard prevents overlapping page requests; BaseHandler.handleMessage clears isRunning
		// when any reply arrives.
		if (!isRunning) {
			isRunning = true;
			String url = Utility.getAPIUrl("/api");
			pageindex++;
			Map<String, Object> parms = CouponApi.listComment(context);
			// The page number is added after the API builds its parameters, so each request
			// carries the new pageindex.
			parms.put("page", pageindex);
				AsyncHttpRequestHelper.post(this, WHAT_LIST, url,
						Utility.getAPIParms(parms));
		}
	}

}
