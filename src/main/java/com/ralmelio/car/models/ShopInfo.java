/*
 * Serializable so a whole shop can go in an Intent or Bundle extra; every field must stay
 * serializable, as the strings and primitives here are.
 */
package com.ralmelio.car.models;

import java.io.Serializable;

/**
 * A repair shop, as listed, shown on the map (kept in a marker's extras) and in its detail screen.
 */
public class ShopInfo implements Serializable {
    private long id;
    private String name;
    private String logo;
    private String shop_image;
    private String address;
    private String mobile;
    private String worktime;
    /**
     * These match the double latitude and longitude extras that ShopMapActivity reads.
     */
    private double latitude;
    private double longitude;
    /**
     * A string, not a number, like CommentInfo.level.
     */
    private String starLevel;
    private int userCount;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getShop_image() {
        return shop_image;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWorktime() {
        return worktime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStarLevel() {
        return starLevel;
    }

    public int getUserCount() {
        return userCount;
    }
}
