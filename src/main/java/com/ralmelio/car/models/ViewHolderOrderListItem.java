/*
 * Holds widget references for one order row: a logo image, three text lines and two action
 * buttons.
 */
package com.ralmelio.car.models;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderOrderListItem {
    public ImageView imgLogo;
    public TextView tvTitle1;
    public TextView tvTitle2;
    public TextView tvTitle3;
    public Button btnOp;
    public Button btnOp2;
}
