/*
 * Holds widget references for one coupon-comment row: a shop name, three text lines and an action
 * button.
 */
package com.ralmelio.car.models;

import android.widget.Button;
import android.widget.TextView;

public class ViewHolderCouponCommentListItem {
    public TextView tvShopName;
    public TextView tvTitle1;
    public TextView tvTitle2;
    public TextView tvTitle3;
    public Button btnOp;
}
