/*
 * Binds TechInfo records to listitem_tech rows showing logo, real name, service count and a star
 * rating. getView reuses recycled rows through the view holder in their tag. It resets the logo to
 * tech_logo before loading the record's image through AsyncImageLoader, using a handler shared by
 * the adapter. The click listener goes on the rlTech container, and on each bind the record's id
 * is stored on that container under R.id.id so the listener can read which row was tapped.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmelio.android.utils.AsyncImageLoader;
import com.ralmelio.car.R;
import com.ralmelio.car.handlers.ImageLoadHandler;
import com.ralmelio.car.models.TechInfo;
import com.ralmelio.car.models.ViewHolderTechListItem;

import java.util.List;

/**
 * 维修工列表适配器
 */
public class TechListAdapter extends BaseAdapter {
    public Context context;
    private LayoutInflater mInflater;
    /**
     * May be null: getCount then reports 0, but getItem, getItemId and getView expect a non-null
     * list and an in-range position.
     */
    public List<TechInfo> mData;
    View.OnClickListener ClickListenerListItem = null;
    /**
     * One handler per adapter is passed, with WHAT_LOAD, to every logo load.
     */
    ImageLoadHandler handler;

    public TechListAdapter(Context ctx, List<TechInfo> data) {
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
        return mData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderTechListItem viewholder;
        if (convertView == null) {
            viewholder = new ViewHolderTechListItem();
            // Inflated with no parent; the holder lookups run only for new rows.
            convertView = mInflater.inflate(R.layout.listitem_tech, null);
            viewholder.rlTech = (RelativeLayout) convertView.findViewById(R.id.rlTech);
            viewholder.imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
            viewholder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewholder.tvUserCount = (TextView) convertView.findViewById(R.id.tvUserCount);
            viewholder.rbLevel = (RatingBar) convertView.findViewById(R.id.rbLevel);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolderTechListItem) convertView.getTag();
        }
        TechInfo techInfo = mData.get(position);
        if (viewholder.imgLogo != null) {
            // Resetting to tech_logo first keeps a recycled row from showing the previous record's
            // photo while the new one loads.
            viewholder.imgLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.tech_logo));
            String imageUrl = techInfo.getLogo();
            if (!TextUtils.isEmpty(imageUrl)) {
                // tech_logo is also the loader's fallback; a non-null return is shown at once.
                Drawable logo = AsyncImageLoader.loadDrawable(context, viewholder.imgLogo, imageUrl, handler, ImageLoadHandler.WHAT_LOAD, R.drawable.tech_logo);
                if (logo != null) {
                    viewholder.imgLogo.setImageDrawable(logo);
                }
            }
        }

        if (viewholder.tvName != null) {
            viewholder.tvName.setText(techInfo.getRealname());
        }
        if (viewholder.tvUserCount != null) {
            // For example, a service count of 8 reads "已帮助8人".
            viewholder.tvUserCount.setText(String.format("已帮助%1$s人", techInfo.getService_count()));
        }
        if (viewholder.rbLevel != null) {
            // The level is cast to float, then 0 becomes 4 and anything above 5 becomes 5; for
            // example, 6.2 shows 5 and 3 shows 3.
            float level = 4;

            try {
                level = (float) techInfo.getLevel();
                if (level == 0) {
                    level = 4;
                }
                if (level > 5)
                    level = 5;
            } catch (Exception ex) {
            }
            viewholder.rbLevel.setRating(level);
        }


        if (ClickListenerListItem != null) {
            // Only added, never cleared, so once set the listener stays on every recycled
            // container.
            viewholder.rlTech.setOnClickListener(ClickListenerListItem);
        }
        // Retagged on every bind, so a recycled container always holds the id of the record now at
        // this position.
        viewholder.rlTech.setTag(R.id.id, mData.get(position).getId());
        return convertView;
    }

    /**
     * 设置监听事件
     */
    public void SetOnClickListenerByListItem(View.OnClickListener clickListener) {
        // Takes effect only for rows bound after this call.
        this.ClickListenerListItem = clickListener;
    }
}
