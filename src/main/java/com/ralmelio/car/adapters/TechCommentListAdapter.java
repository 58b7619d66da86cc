/*
 * Binds TechCommentInfo records to listitem_tech_comment rows showing the content, the formatted
 * creation time and a star rating. getView reuses a recycled row through the view holder stored in
 * its tag. It reads only from the list passed to the constructor, which the adapter keeps by
 * reference. Unlike the shop adapters, it loads no images.
 */
package com.ralmelio.car.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralmelio.car.R;
import com.ralmelio.car.models.TechCommentInfo;
import com.ralmelio.car.models.ViewHolderTechCommentListItem;
import com.ralmelio.car.utlis.Utility;

import java.util.List;

/**
 * 维修工评论列表适配器
 */
public class TechCommentListAdapter extends BaseAdapter {
    public Context context;
    private LayoutInflater mInflater;
    /**
     * May be null: getCount then reports 0, but the other methods expect a non-null list.
     */
    public List<TechCommentInfo> mData;
    View.OnClickListener ClickListenerListItem = null;

    public TechCommentListAdapter(Context ctx, List<TechCommentInfo> data) {
        context = ctx;
        mInflater = LayoutInflater.from(ctx);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderTechCommentListItem viewholder;
        if (convertView == null) {
            viewholder = new ViewHolderTechCommentListItem();
            // Inflated with no parent, and the view holder is filled once so recycled rows skip
            // the lookups.
            convertView = mInflater.inflate(R.layout.listitem_tech_comment, null);
            viewholder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewholder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewholder.rbLevel = (RatingBar) convertView.findViewById(R.id.rbLevel);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolderTechCommentListItem) convertView.getTag();
        }
        TechCommentInfo commentInfo = mData.get(position);
        if (viewholder.tvContent != null) {
            viewholder.tvContent.setText(commentInfo.getContent());
        }
        if (viewholder.tvTime != null) {
            // The creation time goes through Utility.formatDate with a full date-and-time pattern.
            viewholder.tvTime.setText(Utility.formatDate(commentInfo.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
        }

        if (viewholder.rbLevel != null) {
            // A score of 0 shows 4 stars and anything above 5 is clamped to 5; for example, 7
            // shows 5 and 3 shows 3.
            float level = commentInfo.getScore();
            if (level == 0) {
                level = 4;
            }
            if (level > 5)
                level = 5;
            viewholder.rbLevel.setRating(level);
        }

        return convertView;
    }

    /**
     * 设置监听事件
     */
    public void SetOnClickListenerByListItem(View.OnClickListener clickListener) {
        this.ClickListenerListItem = clickListener;
    }
}
