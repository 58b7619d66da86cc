/*
 * Holds widget references for one technician row: its container layout, logo, name, rating bar and
 * user count.
 */
package com.ralmelio.car.models;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolderTechListItem {
    public RelativeLayout rlTech;
    public ImageView imgLogo;
    public TextView tvName;
    public RatingBar rbLevel;
    public TextView tvUserCount;
}
