/*
 * Holds the title, technician text and action button of one question row.
 */
package com.ralmelio.car.models;

import android.widget.Button;
import android.widget.TextView;

public class ViewHolderQuestionListItem {
    public TextView tvTitle;
    public TextView tvTech;
    public Button btnOp;
}
