/*
 * Binds ShopInfo records to listitem_shop rows showing logo, name, address, user count, distance
 * and star rating. On every bind it measures the distance from the current user's stored location
 * to the shop with DistanceUtil and formats it in metres or kilometres using the two DecimalFormat
 * fields. Recycled rows reuse the view holder kept in the row's tag. The click listener goes on
 * the rlShop container, and on each bind the shop's id is also stored on that container under
 * R.id.shopid, so a listener can read the tapped shop with getTag(R.id.shopid).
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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ralmelio.android.utils.AsyncImageLoader;
import com.ralmelio.car.R;
import com.ralmelio.car.handlers.ImageLoadHandler;
import com.ralmelio.car.models.ShopInfo;
import com.ralmelio.car.models.UserInfo;
import com.ralmelio.car.models.ViewHolderShopListItem;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 汽配店铺列表适配器
 */
public class ShopListAdapter extends BaseAdapter {
    public Context context;
    private LayoutInflater mInflater;
    public List<ShopInfo> mData;
    View.OnClickListener ClickListenerListItem = null;
    /**
     * Formats metres as a whole number, e.g. 734.6 becomes "735".
     */
    DecimalFormat df1 = new DecimalFormat("#");
    /**
     * Formats kilometres with two decimals, e.g. 1.5 becomes "1.50"; it is only used once the
     * distance has reached 1000 m.
     */
    DecimalFormat df2 = new DecimalFormat("#.00");
    ImageLoadHandler handler;


    public ShopListAdapter(Context ctx, List<ShopInfo> data) {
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
        ViewHolderShopListItem viewholder;
        if (convertView == null) {
            viewholder = new ViewHolderShopListItem();
            convertView = mInflater.inflate(R.layout.listitem_shop, null);
            viewholder.rlShop = (RelativeLayout) convertView.findViewById(R.id.rlShop);
            viewholder.imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
            viewholder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewholder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            viewholder.tvUserCount = (TextView) convertView.findViewById(R.id.tvUserCount);
            viewholder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
            viewholder.rbLevel = (RatingBar) convertView.findViewById(R.id.rbLevel);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolderShopListItem) convertView.getTag();
        }
        ShopInfo shopInfo = mData.get(position);
        if (viewholder.imgLogo != null) {
            // Resetting to nopic before loading keeps a recycled row from showing the previous
            // shop's logo while the new one is fetched.
            viewholder.imgLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.nopic));
            String imageUrl = shopInfo.getLogo();
            if (!TextUtils.isEmpty(imageUrl)) {
                Drawable logo = AsyncImageLoader.loadDrawable(context, viewholder.imgLogo, imageUrl, handler, ImageLoadHandler.WHAT_LOAD, R.drawable.nopic);
                if (logo != null) {
                    viewholder.imgLogo.setImageDrawable(logo);
                }
            }
        }

        if (viewholder.tvName != null) {
            viewholder.tvName.setText(shopInfo.getName());
        }
        if (viewholder.tvUserCount != null) {
            // For example, a user count of 12 reads "12人使用".
            viewholder.tvUserCount.setText(String.format("%1$s人使用", shopInfo.getUserCount()));
        }
        if (viewholder.tvDistance != null) {
            // The user's latitude and longitude are read again on every bind, so a location change
            // shows up as rows are redrawn.
            LatLng p1 = new LatLng(UserInfo.currentUser(context).getLatitude(), UserInfo.currentUser(context).getLongitude()); // 当前位置
            LatLng p2 = new LatLng(shopInfo.getLatitude(), shopInfo.getLongitude());
            double distance = DistanceUtil.getDistance(p1, p2);
            String distanceContent;
            // The branch is chosen on the raw value: 1234.5 m gives "1.23km", while 999.6 m stays
            // in metres and df1 rounds it to "1000m".
            if (distance >= 1000) {
                distanceContent = df2.format(distance / 1000) + "km";
            } else {
                distanceContent = df1.format(distance) + "m";
            }


            // For example, this yields "距离1.23km".
            viewholder.tvDistance.setText(String.format("距离%1$s", distanceContent));
        }
        if (viewholder.tvAddress != null) {
            viewholder.tvAddress.setText(shopInfo.getAddress());
        }

        if (viewholder.rbLevel != null) {
            // The same defaulting as the comment list: null, empty, zero or unparsable star levels
            // show 4, but a parse failure here is swallowed silently.
            float level = 4;
            if (shopInfo.getStarLevel() != null && !TextUtils.isEmpty(shopInfo.getStarLevel())) {
                try {
                    level = Float.valueOf(shopInfo.getStarLevel());
                    if (level == 0) {
                        level = 4;
                    }
                } catch (Exception ex) {
                }
            }
            viewholder.rbLevel.setRating(level);
        }


        if (ClickListenerListItem != null) {
            // Only added, never cleared, so once set the listener stays on every recycled
            // container.
            viewholder.rlShop.setOnClickListener(ClickListenerListItem);
        }
        // Retagged on every bind, so a recycled container always carries the id of the shop now at
        // this position.
        viewholder.rlShop.setTag(R.id.shopid, mData.get(position).getId());
        return convertView;
    }

    /**
     * 设置监听事件
     */
    public void SetOnClickListenerByListItem(View.OnClickListener clickListener) {
        this.ClickListenerListItem = clickListener;
    }
}
