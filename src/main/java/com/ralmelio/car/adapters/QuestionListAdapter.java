/*
 * Adapter for a list of QuestionInfo entries. Each row shows a title built from the question's
 * creation date, a second line and a button whose role depends on status. For YiQiangDan the row
 * shows the technician and a consult button, and for WeiQiangDan it hides the button and shows the
 * question content instead. Any other status shows a view button. The row and the button both
 * carry id, technician id and status as tags, so one shared listener can decide what to open.
 */
package com.ralmelio.car.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralmelio.car.R;
import com.ralmelio.car.models.QuestionInfo;
import com.ralmelio.car.models.QuestionStatusOption;
import com.ralmelio.car.models.ViewHolderQuestionListItem;
import com.ralmelio.car.utlis.Utility;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

	public Context context;
	private LayoutInflater mInflater;
	public List<QuestionInfo> mData;

	View.OnClickListener ClickListenerListItem = null;

	public QuestionListAdapter(Context ctx, List<QuestionInfo> data) {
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

		ViewHolderQuestionListItem viewholder;

		if (convertView == null) {
			viewholder = new ViewHolderQuestionListItem();

			convertView = mInflater.inflate(R.layout.listitem_question, null);

			viewholder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewholder.tvTech = (TextView) convertView.findViewById(R.id.tvTech);
			viewholder.btnOp = (Button) convertView.findViewById(R.id.btnOp);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolderQuestionListItem) convertView.getTag();
		}

		QuestionInfo questionInfo = mData.get(index);

		if (viewholder.tvTitle != null) {
			// The title is the formatted creation time followed by a suffix marking the row as a
			// question.
			viewholder.tvTitle.setText(Utility.formatDate(questionInfo
					.getCreate_time()) + "的提问");
		}
		if (viewholder.tvTech != null) {
			// A null technician name clears the line, so a recycled row never shows the previous
			// technician.
			if (questionInfo.getTechnicianName() != null)
				viewholder.tvTech
						.setText("技师：" + questionInfo.getTechnicianName());
			else
				viewholder.tvTech.setText("");
		}

		if (viewholder.btnOp != null) {
			if (QuestionStatusOption.YiQiangDan.getValue() == questionInfo
					.getStatus()) {
				viewholder.btnOp.setText("咨询");
				viewholder.btnOp.setVisibility(View.VISIBLE);
				viewholder.tvTech.setVisibility(View.VISIBLE);
			} else if (QuestionStatusOption.WeiQiangDan.getValue() == questionInfo
					.getStatus()) {
				// For this status, the technician line set above is overwritten with the question
				// content and no button is shown.
				viewholder.btnOp.setVisibility(View.GONE);
				viewholder.tvTech.setText(questionInfo.getContent());

			} else {
				viewholder.btnOp.setText("查看");
				viewholder.btnOp.setVisibility(View.VISIBLE);
				viewholder.tvTech.setVisibility(View.VISIBLE);

			}
		}

		// One listener serves both the row and the button, and both views get the same tags below,
		// so the listener receives the same data either way.
		if (ClickListenerListItem != null) {
			convertView.setOnClickListener(ClickListenerListItem);
			viewholder.btnOp.setOnClickListener(ClickListenerListItem);
		}
		// Tags are rewritten on every bind. The status tag lets the listener choose an action
		// without reading the list.
		viewholder.btnOp.setTag(R.id.id, mData.get(index).getId());
		viewholder.btnOp.setTag(R.id.techId, mData.get(index)
				.getTechnician_id());
		viewholder.btnOp.setTag(R.id.status, mData.get(index).getStatus());
		convertView.setTag(R.id.id, mData.get(index).getId());
		convertView.setTag(R.id.techId, mData.get(index).getTechnician_id());
		convertView.setTag(R.id.status, mData.get(index).getStatus());
		return convertView;
	}

	public void SetOnClickListenerByListItem(View.OnClickListener clickListener) {
		ClickListenerListItem = clickListener;
	}

}
