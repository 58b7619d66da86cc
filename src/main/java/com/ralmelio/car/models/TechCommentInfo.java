/*
 * Read-only comment on a technician; score is a float, so ratings may be fractional, and
 * create_time is a parsed Date.
 */
package com.ralmelio.car.models;

import java.util.Date;

/**
 * A comment on a technician.
 */
public class TechCommentInfo {
    private long id;
    private String content;
    private Date create_time;
    private float score;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public float getScore() {
        return score;
    }
}
