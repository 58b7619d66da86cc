/*
 * Adapter for a list of OrderInfo entries, each showing the name, the real price with a yuan sign
 * and up to two buttons. The order status decides the buttons. An order in WaitPay shows a pay
 * button and a visible cancel button, while any other status shows a view button and hides the
 * cancel one. Two listeners set from outside are shared by all rows, one for the main button btnOp
 * and one for the cancel button btnOp2. The tags written on each bind tell them which order was
 * tapped.
 */
package com.ralmelio.car.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmelio.car.R;
import com.ralmelio.car.models.OrderInfo;
import com.ralmelio.car.models.OrderStatusOption;
import com.ralmelio.car.models.ViewHolderOrderListItem;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	public Context context;
	private LayoutInflater mInflater;
	public List<OrderInfo> mData;

	/**
	 * Listener for btnOp, which is labelled pay or view depending on status.
	 */
	View.OnClickListener ClickListenerListItem = null;
	/**
	 * Listener for btnOp2, which is only visible for orders in WaitPay.
	 */
	View.OnClickListener cancelListener = null;

	public OrderListAdapter(Context ctx, List<OrderInfo> data) {
		context = ctx;
		mInflater = LayoutInflater.from(ctx);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int pos) {
		return mData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return mData.get(pos).getId();

	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		ViewHolderOrderListItem viewholder;

		if (convertView == null) {
			viewholder = new ViewHolderOrderListItem();

			convertView = mInflater.inflate(R.layout.listitem_order, null);

			viewholder.tvTitle1 = (TextView) convertView
					.findViewById(R.id.tvTitle1);
			viewholder.tvTitle2 = (TextView) convertView
					.findViewById(R.id.tvTitle2);
			viewholder.tvTitle3 = (TextView) convertView
					.findViewById(R.id.tvTitle3);
			viewholder.imgLogo = (ImageView) convertView
					.findViewById(R.id.imgLogo);
			viewholder.btnOp = (Button) convertView.findViewById(R.id.btnOp);
			viewholder.btnOp2 = (Button) convertView.findViewById(R.id.btnOp2);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolderOrderListItem) convertView.getTag();
		}

		OrderInfo orderInfo = mData.get(index);

		if (viewholder.tvTitle1 != null) {
			viewholder.tvTitle1.setText(orderInfo.getName());
		}
		if (viewholder.tvTitle2 != null) {
			viewholder.tvTitle2.setText("￥" + orderInfo.getReal_price());
		}

		// 状态 8：未支付
		if (viewholder.btnOp != null) {
			// Both branches set the text, so a recycled row never keeps the previous order's
			// label.
			if (mData.get(index).getStatus() == OrderStatusOption.WaitPay.getValue()) {
				viewholder.btnOp.setText("支付");
			} else {
				viewholder.btnOp.setText("查看");
			}
		}
		if (viewholder.btnOp2 != null) {
			if (mData.get(index).getStatus() == OrderStatusOption.WaitPay.getValue()) {
				viewholder.btnOp2.setText("取消");
				viewholder.btnOp2.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE, so the hidden button takes up no space in the row.
				viewholder.btnOp2.setVisibility(View.GONE);
			}
		}

		if (ClickListenerListItem != null) {
			viewholder.btnOp.setOnClickListener(ClickListenerListItem);
		}
		if (cancelListener != null) {
			viewholder.btnOp2.setOnClickListener(cancelListener);
			// The order id tag lets the shared cancel listener know which order the tapped button
			// belongs to.
			viewholder.btnOp2.setTag(R.id.id, mData.get(index).getId());
		}
		// btnOp and the row both carry the id and name under R.id.id and R.id.name, rewritten on
		// every bind so recycled views match their current order.
		viewholder.btnOp.setTag(R.id.id, mData.get(index).getId());
		viewholder.btnOp.setTag(R.id.name, mData.get(index).getName());
		convertView.setTag(R.id.id, mData.get(index).getId());
		convertView.setTag(R.id.name, mData.get(index).getName());
		return convertView;
	}

	public void SetOnClickListenerByListItem(View.OnClickListener clickListener) {
		ClickListenerListItem = clickListener;
	}

	public void SetCancelListener(View.OnClickListener clickListener) {
		cancelListener = clickListener;
	}

}
