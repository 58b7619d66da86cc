/*
 * Drives coupon screens. It pages coupon lists into an XListView and fills a coupon detail layout.
 * A WHAT_LIST reply appends items to mData, creating and binding the adapter on the first page; an
 * item click opens CouponDetailActivity with the coupon's id and name. A WHAT_DETAIL reply writes
 * the code, secret, expiry, status and, for status "4", the shop into LeftRightView rows of the
 * context Activity. Both kinds of reply are skipped after an exception, once isDestroy is set, or
 * when the body is empty, and isLogin may redirect to login first.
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

import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.web.AsyncHttpRequestHelper;
import com.ralmelio.android.widget.pulltorefresh.XListView;
import com.ralmelio.car.R;
import com.ralmelio.car.activity.CouponDetailActivity;
import com.ralmelio.car.adapters.CouponListAdapter;
import com.ralmelio.car.api.CouponApi;
import com.ralmelio.car.models.CouponInfo;
import com.ralmelio.car.models.CouponStatusOption;
import com.ralmelio.car.models.ListInfo;
import com.ralmelio.car.models.SimpleInfo;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.LeftRightView;
import com.ralmelio.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponHandler extends BaseHandler implements XListView.IXListViewListener {

	public static final int WHAT_LIST = 1;
	public static final int WHAT_DETAIL = 2;
	CouponListAdapter adapter;
	XListView lv;
	private List<CouponInfo> mData;
	/**
	 * loadMore increments this before each request, so the first page it fetches is page 1.
	 */
	public int pageindex = 0;
	private boolean hasInit = false;;
	private ViewGroup viewGroup = null;
	/**
	 * This is passed to CouponApi.list on every page request.
	 */
	CouponStatusOption couponStatus;
	
	public CouponHandler(Context context) {
		super(context);
	}
	public CouponHandler(Context context,ViewGroup viewGroup,CouponStatusOption couponStatus) {
		super(context);
		this.viewGroup = viewGroup;
		this.couponStatus = couponStatus;
	}
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Both flags are plain booleans, so | behaves like || here.
		if (isException | isDestroy) {
			return;
		}
		String content;
		if (msg.obj==null) {
			content = "";
		}else{
			content = msg.obj.toString();
		}
		if (TextUtils.isEmpty(content)) {
			System.out.println("content为空！");
			return;
		}
		switch (msg.what) {
		case WHAT_LIST:
			ListInfo<CouponInfo> lst = JsonHelper.fromJson(content,
					new TypeToken<ListInfo<CouponInfo>>() {
					});
			if(isLogin(lst)){
				list(lst);
			}
			break;
		case WHAT_DETAIL:
			SimpleInfo<CouponInfo> info = JsonHelper.fromJson(content, new TypeToken<SimpleInfo<CouponInfo>>() {});
			if(isLogin(info)){
				detail(info);
			}
			break;			
		}
	}

	/**
	 * The context must be an Activity whose layout holds these rows. Filling happens only when
	 * myType is found and the reply carries data.
	 */
	private void detail(SimpleInfo<CouponInfo> info) {
		Activity activity = (Activity)context;
		LeftRightView myType = (LeftRightView)activity.findViewById(R.id.myType);
		LeftRightView myCode = (LeftRightView)activity.findViewById(R.id.myCode);
		LeftRightView mySecret = (LeftRightView)activity.findViewById(R.id.mySecret);
		LeftRightView myInvalidate = (LeftRightView)activity.findViewById(R.id.myInvalidate);
		LeftRightView myStatus = (LeftRightView)activity.findViewById(R.id.myStatus);
		LeftRightView myShop = (LeftRightView)activity.findViewById(R.id.myShop);
		TextView shopLine = (TextView)activity.findViewById(R.id.shopLine);
		
		if(myType != null && info != null && info.getDatas()!= null){
			
			// A 10-character code is split into 6 + 4. For example, "ABCDEF1234" shows "ABCDEF" as
			// the code and "1234" as the secret. Any other length shows the whole code and the
			// separate secret field.
			if(info.getDatas().getVerify_code().length() == 10){
                String code = info.getDatas().getVerify_code().substring(0, 6);
                String secret = info.getDatas().getVerify_code().substring(6);
				myCode.getTvRight().setText(code);
	        	myCode.getTvRight().setTextColor(context.getResources().getColor(R.color.yellow));
				mySecret.getTvRight().setText(secret);
	        	mySecret.getTvRight().setTextColor(context.getResources().getColor(R.color.yellow));
			}else{
				myCode.getTvRight().setText(info.getDatas().getVerify_code());
	        	myCode.getTvRight().setTextColor(context.getResources().getColor(R.color.yellow));
				mySecret.getTvRight().setText(info.getDatas().getSecret());
	        	mySecret.getTvRight().setTextColor(context.getResources().getColor(R.color.yellow));
			}
			
			myInvalidate.getTvRight().setText(Utility.formatDate(info.getDatas().getInvalid_time(), "yyyy-MM-dd HH:mm:ss"));
			myStatus.getTvRight().setText(info.getDatas().getStatus_string());
			// Only status "4" reveals the shop row and its divider. Nothing here hides them again,
			// so rows shown stay shown.
			if(info.getDatas().getStatus().equals("4")){
				myShop.setVisibility(View.VISIBLE);
				myShop.getTvRight().setText(info.getDatas().getShopname());
				shopLine.setVisibility(View.VISIBLE);
			}
			
		}else{
			System.out.println("null return");
		}
	}
	
	private void list(ListInfo<CouponInfo> info) {
		if (info.getCode() == 1) {
			if (mData == null)
				mData = new ArrayList<CouponInfo>();
			if (lv == null)
				lv = (XListView) viewGroup.findViewById(R.id.lv);
			if (lv != null) {
				if (info.getDatas() != null) {
					for (CouponInfo item : info.getDatas()) {
						mData.add(item);
					}
					if (info.getDatas().size() == 0) {
						lv.setPullLoadEnable(false);
					}
				} else {
					lv.setPullLoadEnable(false);
				}
				// Pages hold up to 10 items. Fewer than 10 turns load-more off, and exactly 10
				// turns it on, overriding the earlier size-zero check.
				if (info.getDatas() == null || info.getDatas().size() < 10) {
					lv.setPullLoadEnable(false);
				} else {
					lv.setPullLoadEnable(true);
				}
				if (adapter == null) {
					adapter = new CouponListAdapter(context, mData);
					adapter.SetOnClickListenerByListItem(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									CouponDetailActivity.class);
							// The id and name come from tags the adapter set on the clicked view
							// and are passed as strings.
							intent.putExtra("id",
									v.getTag(R.id.couponid).toString());
							intent.putExtra("name",
									v.getTag(R.id.coupon_name).toString());
							// SINGLE_TOP avoids starting a second detail screen when one is
							// already on top.
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							context.startActivity(intent);
							Utility.InAnim((Activity) context);
						}
					});
				}
				// The first successful page binds the adapter. Later pages refresh the list and
				// end the load-more state.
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
		// The guard blocks overlapping requests until BaseHandler.handleMessage clears isRunning
		// on the next reply.
		if (!isRunning) {
			isRunning = true;
			String url = Utility.getAPIUrl("/api");
			pageindex++;
			Map<String, Object> parms = CouponApi.list(context,couponStatus);
			parms.put("page", pageindex);
			AsyncHttpRequestHelper.post(this, WHAT_LIST, url,
						Utility.getAPIParms(parms));
		}
	}
}
