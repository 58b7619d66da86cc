/*
 * Adapter for a list of CouponInfo entries, showing each coupon's name, status text and expiry
 * date. Rows are recycled through a ViewHolderCouponListItem kept as the view tag. The whole row
 * is the click target, carrying the coupon id under R.id.couponid and its name under
 * R.id.coupon_name. The shared listener can therefore act on the tapped coupon without looking it
 * up in the list.
 */
package com.ralmelio.car.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmelio.car.R;
import com.ralmelio.car.models.CouponInfo;
import com.ralmelio.car.models.ViewHolderCouponListItem;
import com.ralmelio.car.utlis.Utility;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {

	public Context context;
	private LayoutInflater mInflater;
	public List<CouponInfo> mData;

	View.OnClickListener ClickListenerListItem = null;

	public CouponListAdapter(Context ctx, List<CouponInfo> data) {
		context = ctx;
		mInflater = LayoutInflater.from(ctx);
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getItemId assume a valid position.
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

		ViewHolderCouponListItem viewholder;

		if (convertView == null) {
			viewholder = new ViewHolderCouponListItem();

			convertView = mInflater.inflate(R.layout.listitem_coupon, null);

			viewholder.tvTitle1 = (TextView) convertView
					.findViewById(R.id.tvTitle1);
			viewholder.tvTitle2 = (TextView) convertView
					.findViewById(R.id.tvTitle2);
			viewholder.tvTitle3 = (TextView) convertView
					.findViewById(R.id.tvTitle3);
			viewholder.tvStatus = (TextView) convertView
					.findViewById(R.id.tvStatus);
			viewholder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolderCouponListItem) convertView.getTag();
		}

		CouponInfo couponInfo = mData.get(index);

		if (viewholder.tvTitle1 != null) {
			viewholder.tvTitle1.setText(couponInfo.getName());
		}
		if (viewholder.tvStatus != null) {
			viewholder.tvStatus.setText(couponInfo.getStatus_string());
		}
		if (viewholder.tvTime != null) {
			// The label reads "valid until", followed by the invalid time formatted with the
			// one-argument Utility.formatDate.
			viewholder.tvTime.setText("有效期至"
					+ Utility.formatDate(couponInfo.getInvalid_time()));
		}

		// The listener is attached during each bind, so it reaches only rows bound after
		// SetOnClickListenerByListItem has been called.
		if (ClickListenerListItem != null) {
			convertView.setOnClickListener(ClickListenerListItem);
		}
		// Both tags are rewritten on every bind, because a recycled row would otherwise keep the
		// previous coupon's id and name.
		convertView.setTag(R.id.couponid, mData.get(index).getId());
		convertView.setTag(R.id.coupon_name, mData.get(index).getName());
		return convertView;
	}

	public void SetOnClickListenerByListItem(View.OnClickListener clickListener) {
		ClickListenerListItem = clickListener;
	}

}
