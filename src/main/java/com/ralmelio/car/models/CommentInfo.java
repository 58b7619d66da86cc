/*
 * Read-only shop comment filled from JSON; createTime and level are kept as strings, not as a date
 * and a number.
 */
package com.ralmelio.car.models;

/**
 * A comment on a shop.
 */
public class CommentInfo {
    private long id;
    private String logo;
    private String mobile;
    private String createTime;
    private String content;
    private String level;

    public long getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getLevel() {
        return level;
    }
}
