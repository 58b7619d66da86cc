/*
 * Adapter that renders a list of CarTypeInfo rows, each showing only its name in tvName. Rows are
 * recycled through a ViewHolderCartypeListItem stored as the view tag. Each tvName carries its
 * item id under R.id.id, so the one shared click listener can tell which car type was tapped.
 */
package com.ralmelio.car.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmelio.car.R;
import com.ralmelio.car.models.CarTypeInfo;
import com.ralmelio.car.models.ViewHolderCartypeListItem;

import java.util.List;

public class CartypeSelectAdapter extends BaseAdapter {

	public Context context;
	private LayoutInflater mInflater;
	public List<CarTypeInfo> mData;

	View.OnClickListener ClickListenerListItem = null;

	public CartypeSelectAdapter(Context ctx, List<CarTypeInfo> data) {
		context = ctx;
		mInflater = LayoutInflater.from(ctx);
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getItemId have no such check and expect a
		// valid position.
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

		ViewHolderCartypeListItem viewholder;

		if (convertView == null) {
			viewholder = new ViewHolderCartypeListItem();

			convertView = mInflater.inflate(R.layout.listitem_cartype_select,
					null);

			viewholder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolderCartypeListItem) convertView.getTag();
		}

		CarTypeInfo carTypeInfo = mData.get(index);

		if (viewholder.tvName != null) {
			viewholder.tvName.setText(carTypeInfo.getName());
		}

		// The listener goes on tvName rather than the whole row, so taps elsewhere in the row are
		// not reported through it. It reaches only rows bound after it is set.
		if (ClickListenerListItem != null) {
			viewholder.tvName.setOnClickListener(ClickListenerListItem);
		}

		// Rewritten on every bind because a recycled view still carries the id of the item it
		// showed before.
		viewholder.tvName.setTag(R.id.id, mData.get(index).getId());
		return convertView;
	}

	public void SetOnClickListenerByListItem(View.OnClickListener clickListener) {
		ClickListenerListItem = clickListener;
	}

}
