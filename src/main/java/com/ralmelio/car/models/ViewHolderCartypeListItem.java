/*
 * Holds the name TextView of one car-type list row, with no behavior.
 */
package com.ralmelio.car.models;

import android.widget.TextView;

public class ViewHolderCartypeListItem {
    public TextView tvName;
}
