/*
 * CouponApi.list takes a constant as the filter; getValue gives the number, which
 * CouponInfo.status holds as text.
 */
package com.ralmelio.car.models;

/**
 * Coupon status, both the list filter and a coupon's status; a used coupon (4) names its shop.
 */
public enum CouponStatusOption {
    NoUse(3),
    Used(4),
    Invalidate(5);

    private int value;

    CouponStatusOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
