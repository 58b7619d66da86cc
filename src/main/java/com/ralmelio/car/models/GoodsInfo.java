/*
 * sell_price is kept as the server's string, not as a number.
 */
package com.ralmelio.car.models;

/**
 * The service card on sale.
 */
public class GoodsInfo {
    private String name;
    private String sell_price;

    public String getName() {
        return name;
    }

    public String getSell_price() {
        return sell_price;
    }
}
