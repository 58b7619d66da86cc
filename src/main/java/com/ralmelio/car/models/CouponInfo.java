/*
 * Read-only coupon row filled from JSON; status_string is the server's ready text for the status,
 * and shopname names the shop.
 */
package com.ralmelio.car.models;

import java.util.Date;

/**
 * A coupon. verify_code may hold the code and its secret together (10 characters); status is a
 * CouponStatusOption value.
 */
public class CouponInfo {
    private long id;
    private String name;
    private String verify_code;
    private String secret;
    private Date invalid_time;
    /**
     * A String, so compare it with String.valueOf(CouponStatusOption.Used.getValue()), that is
     * "4", not with the int.
     */
    private String status;
    private String status_string;
    private String shopname;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public String getSecret() {
        return secret;
    }

    public Date getInvalid_time() {
        return invalid_time;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_string() {
        return status_string;
    }

    public String getShopname() {
        return shopname;
    }
}
