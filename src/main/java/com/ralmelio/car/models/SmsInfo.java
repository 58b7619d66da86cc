/*
 * Adds one overtime count to BaseInfo, starting at zero.
 */
package com.ralmelio.car.models;

public class SmsInfo extends BaseInfo {
    private int overtime = 0;

    public int getOvertime() {
        return overtime;
    }

    public void setOvertime(int overtime) {
        this.overtime = overtime;
    }
}
