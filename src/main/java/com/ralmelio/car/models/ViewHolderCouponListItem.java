/*
 * Holds widget references for one coupon row: three text lines plus time and status text.
 */
package com.ralmelio.car.models;

import android.widget.TextView;

public class ViewHolderCouponListItem {
    public TextView tvTitle1;
    public TextView tvTitle2;
    public TextView tvTitle3;
    public TextView tvTime;
    public TextView tvStatus;
}
