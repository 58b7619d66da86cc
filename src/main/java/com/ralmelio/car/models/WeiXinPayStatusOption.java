/*
 * Only success has a constant; any other errCode has no name here.
 */
package com.ralmelio.car.models;

/**
 * WeChat pay response errCode: 0 is success.
 */
public enum WeiXinPayStatusOption {
    Suc(0);

    private int value;

    WeiXinPayStatusOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
