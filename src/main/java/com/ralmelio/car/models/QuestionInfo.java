/*
 * Read-only question row. id is the messageId the UserApi question calls take, and status compares
 * with QuestionStatusOption.getValue(), for example 2 for YiWanCheng.
 */
package com.ralmelio.car.models;

import java.util.Date;

/**
 * A question asked to technicians; status holds a QuestionStatusOption value.
 */
public class QuestionInfo {
    private long id;
    private long technician_id;
    private String technicianName;
    private String content;
    private int status;
    private Date create_time;

    public long getId() {
        return id;
    }

    public long getTechnician_id() {
        return technician_id;
    }

    public String getTechnicianName() {
        return technicianName;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public Date getCreate_time() {
        return create_time;
    }
}
