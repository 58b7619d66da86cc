/*
 * Read-only fields filled from JSON. shop_id and shop_name name the shop to comment on, and
 * verify_time arrives as a Date, so the reader must parse the server's date format.
 */
package com.ralmelio.car.models;

import java.util.Date;

/**
 * A used coupon that waits for a comment on the shop where it was used.
 */
public class CouponCommentInfo {
    private long id;
    private String name;
    private String verify_code;
    private Date verify_time;
    private int shop_id;
    private String shop_name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public Date getVerify_time() {
        return verify_time;
    }

    public int getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }
}
