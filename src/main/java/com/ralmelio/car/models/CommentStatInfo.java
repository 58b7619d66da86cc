/*
 * One row of a shop's rating breakdown: the level as a string and its count.
 */
package com.ralmelio.car.models;

/**
 * How many comments of a shop gave one rating level.
 */
public class CommentStatInfo {
    private String level;
    private int number;

    public String getLevel() {
        return level;
    }

    public int getNumber() {
        return number;
    }
}
