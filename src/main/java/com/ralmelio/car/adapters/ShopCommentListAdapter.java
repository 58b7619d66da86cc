/*
 * Binds a list of CommentInfo records to rows inflated from listitem_comment, showing each
 * comment's avatar, phone, time, content and star rating. The constructor keeps a reference to the
 * caller's list, so later changes to that list show up on the next getCount and getView calls.
 * getView reuses a recycled row through the view holder stored in its tag, then refills every
 * field from the record at that position. A listener passed to SetOnClickListenerByListItem is put
 * on the root of each row bound after the call.
 */
package com.ralmelio.car.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralmelio.android.utils.AsyncImageLoader;
import com.ralmelio.car.R;
import com.ralmelio.car.handlers.ImageLoadHandler;
import com.ralmelio.car.models.CommentInfo;
import com.ralmelio.car.models.ViewHolderShopCommentListItem;

import java.util.List;

/**
 * 汽配店铺评论列表适配器
 */
public class ShopCommentListAdapter extends BaseAdapter {
    public Context context;
    private LayoutInflater mInflater;
    /**
     * May be null: getCount then reports 0, but getItem, getItemId and getView expect a non-null
     * list and an in-range position.
     */
    public List<CommentInfo> mData;
    View.OnClickListener ClickListenerListItem = null;
    /**
     * One handler per adapter is passed, with WHAT_LOAD, to every image load this adapter starts.
     */
    ImageLoadHandler handler;

    public ShopCommentListAdapter(Context ctx, List<CommentInfo> data) {
        context = ctx;
        mInflater = LayoutInflater.from(ctx);
        mData = data;
        handler = new ImageLoadHandler();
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
        // The row id is the record's own getId value, not its position.
        return mData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderShopCommentListItem viewholder;
        if (convertView == null) {
            viewholder = new ViewHolderShopCommentListItem();
            // Inflated with no parent, and the view holder is filled once here so that recycled
            // rows skip the findViewById lookups.
            convertView = mInflater.inflate(R.layout.listitem_comment, null);
            viewholder.imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
            viewholder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
            viewholder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewholder.tvProduct = (TextView) convertView.findViewById(R.id.tvProduct);
            viewholder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewholder.rbLevel = (RatingBar) convertView.findViewById(R.id.rbLevel);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolderShopCommentListItem) convertView.getTag();
        }
        CommentInfo commentInfo = mData.get(position);
        // A comment without a logo URL shows the layout's default avatar, so a recycled row never
        // keeps the drawable it last showed.
        if (viewholder.imgLogo != null) {
            String imageUrl = commentInfo.getLogo();
            if (!TextUtils.isEmpty(imageUrl)) {
                // The loader gets nopic as its fallback; a non-null return is shown at once.
                Drawable logo = AsyncImageLoader.loadDrawable(context, viewholder.imgLogo, imageUrl, handler, ImageLoadHandler.WHAT_LOAD, R.drawable.nopic);
                if (logo != null) {
                    viewholder.imgLogo.setImageDrawable(logo);
                }
            } else {
                viewholder.imgLogo.setImageResource(R.drawable.user_center_default_avatar);
            }
        }
        if (viewholder.tvPhone != null) {
            viewholder.tvPhone.setText(commentInfo.getMobile());
        }
        if (viewholder.tvTime != null) {
            viewholder.tvTime.setText(commentInfo.getCreateTime());
        }
        if (viewholder.tvContent != null) {
            viewholder.tvContent.setText(commentInfo.getContent());
        }
        if (viewholder.tvProduct != null) {
            // Always blanked, so a recycled row never shows text left from an earlier comment.
            viewholder.tvProduct.setText("");
        }

        if (viewholder.rbLevel != null) {
            // The rating defaults to 4 when the level is null, empty, unparsable or zero; for
            // example "3.5" shows 3.5, "0" shows 4, and "abc" prints a stack trace and keeps 4.
            // Non-zero values are passed on without a cap.
            float level = 4;
            if (commentInfo.getLevel() != null && !TextUtils.isEmpty(commentInfo.getLevel())) {
                try {
                    level = Float.valueOf(commentInfo.getLevel());
                    if (level == 0) {
                        level = 4;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            viewholder.rbLevel.setRating(level);
        }


        // The listener is only ever added and never removed, so once set it stays on every
        // recycled row.
        if (ClickListenerListItem != null) {
            convertView.setOnClickListener(ClickListenerListItem);
        }
        return convertView;
    }

    /**
     * 设置监听事件
     */
    public void SetOnClickListenerByListItem(View.OnClickListener clickListener) {
        // Takes effect only for rows that getView binds after this call.
        this.ClickListenerListItem = clickListener;
    }
}
