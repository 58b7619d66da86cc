/*
 * Read-only order row filled from JSON; status is an int compared with OrderStatusOption values,
 * and sell_time a parsed Date.
 */
package com.ralmelio.car.models;

import java.util.Date;

/**
 * An order of a service card. status 8 is unpaid; code is the order number.
 */
public class OrderInfo {
    private long id;
    private String code;
    private String name;
    /**
     * Kept as the server's text, not as a number.
     */
    private String real_price;
    private Date sell_time;
    private int status;
    private String status_string;

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getReal_price() {
        return real_price;
    }

    public Date getSell_time() {
        return sell_time;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_string() {
        return status_string;
    }
}
