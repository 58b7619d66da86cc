/*
 * Holds widget references for one shop row: its container layout, logo, name, rating bar, user
 * count, address and distance.
 */
package com.ralmelio.car.models;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolderShopListItem {
    public RelativeLayout rlShop;
    public ImageView imgLogo;
    public TextView tvName;
    public RatingBar rbLevel;
    public TextView tvUserCount;
    public TextView tvAddress;
    public TextView tvDistance;
}
