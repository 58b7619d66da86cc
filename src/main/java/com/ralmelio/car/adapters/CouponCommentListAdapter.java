/*
 * Adapter for a list of CouponCommentInfo entries, each showing the coupon name, its verify code
 * split into number and password, the verify date and the shop name. Views are recycled through a
 * ViewHolderCouponCommentListItem kept as the row tag. If a click listener is set, it is attached
 * to both the row and its btnOp. Both carry the item id under R.id.id and the list position under
 * R.id.position, so the listener can find the entry whichever view was tapped.
 */
package com.ralmelio.car.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralmelio.car.R;
import com.ralmelio.car.models.CouponCommentInfo;
import com.ralmelio.car.models.ViewHolderCouponCommentListItem;
import com.ralmelio.car.utlis.Utility;

import java.util.List;

public class CouponCommentListAdapter extends BaseAdapter {

	public Context context;
	private LayoutInflater mInflater;
	public List<CouponCommentInfo> mData;

	View.OnClickListener ClickListenerListItem = null;

	public CouponCommentListAdapter(Context ctx, List<CouponCommentInfo> data) {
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

		ViewHolderCouponCommentListItem viewholder;

		if (convertView == null) {
			viewholder = new ViewHolderCouponCommentListItem();

			convertView = mInflater.inflate(R.layout.listitem_coupon_comment,
					null);

			viewholder.tvTitle1 = (TextView) convertView
					.findViewById(R.id.tvTitle1);
			viewholder.tvTitle2 = (TextView) convertView
					.findViewById(R.id.tvTitle2);
			viewholder.tvTitle3 = (TextView) convertView
					.findViewById(R.id.tvTitle3);
			viewholder.tvShopName = (TextView) convertView
					.findViewById(R.id.tvShopName);
			viewholder.btnOp = (Button) convertView.findViewById(R.id.btnOp);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolderCouponCommentListItem) convertView.getTag();
		}

		CouponCommentInfo couponInfo = mData.get(index);

		if (viewholder.tvTitle1 != null) {
			viewholder.tvTitle1.setText(couponInfo.getName());
		}
		if (viewholder.tvTitle2 != null) {
			// Codes longer than six characters are split, with the first six shown as the coupon
			// number and the rest as the password. Codes of six characters or fewer are shown
			// whole with no highlight.
			if (couponInfo.getVerify_code().length() > 6) {
				viewholder.tvTitle2.setText("券号："
						+ couponInfo.getVerify_code().substring(0, 6) + " 密码："
						+ couponInfo.getVerify_code().substring(6));

				// 高亮券号和密码部分
				SpannableStringBuilder builder = new SpannableStringBuilder(
						viewholder.tvTitle2.getText().toString());
				ForegroundColorSpan codeSpan = new ForegroundColorSpan(context
						.getResources().getColor(R.color.yellow));
				ForegroundColorSpan passwordSpan = new ForegroundColorSpan(context
						.getResources().getColor(R.color.yellow));
				// The offsets depend on the fixed labels. "券号：" is 3 characters, so a 6-character
				// number spans 3 to 9, and " 密码：" fills 9 to 13, so the password runs from 13 to
				// the end. For code "ABC123XY" the text is 15 characters long and the spans cover
				// 3–9 and 13–15.
				builder.setSpan(codeSpan, 3, 9,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(passwordSpan, 13, viewholder.tvTitle2.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewholder.tvTitle2.setText(builder);
			} else {
				viewholder.tvTitle2.setText("券号：" + couponInfo.getVerify_code());
			}
		}
		if (viewholder.tvTitle3 != null) {
			// Only the date part of the verify time is shown, in yyyy-MM-dd form.
			viewholder.tvTitle3.setText("使用时间："
					+ Utility.formatDate(couponInfo.getVerify_time(),
							"yyyy-MM-dd"));
		}
		if (viewholder.tvShopName != null) {
			viewholder.tvShopName.setText(couponInfo.getShop_name());
		}

		if (ClickListenerListItem != null) {
			convertView.setOnClickListener(ClickListenerListItem);
			viewholder.btnOp.setOnClickListener(ClickListenerListItem);
		}
		// These tags are set on every bind so a recycled row never reports the id or position of
		// an earlier item.
		viewholder.btnOp.setTag(R.id.id, mData.get(index).getId());
		convertView.setTag(R.id.id, mData.get(index).getId());
		viewholder.btnOp.setTag(R.id.position, index);
		convertView.setTag(R.id.position, index);
		return convertView;
	}

	public void SetOnClickListenerByListItem(View.OnClickListener clickListener) {
		ClickListenerListItem = clickListener;
	}

}
