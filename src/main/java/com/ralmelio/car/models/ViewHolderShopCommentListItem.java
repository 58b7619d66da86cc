/*
 * Holds widget references for one shop-comment row: logo, phone, product, time, a rating bar and
 * the comment text.
 */
package com.ralmelio.car.models;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class ViewHolderShopCommentListItem {
    public ImageView imgLogo;
    public TextView tvPhone;
    public TextView tvProduct;
    public TextView tvTime;
    public RatingBar rbLevel;
    public TextView tvContent;
}
