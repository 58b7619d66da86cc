/*
 * Holds the time, rating bar and comment text of one technician-comment row.
 */
package com.ralmelio.car.models;

import android.widget.RatingBar;
import android.widget.TextView;

public class ViewHolderTechCommentListItem {
    public TextView tvTime;
    public RatingBar rbLevel;
    public TextView tvContent;
}
