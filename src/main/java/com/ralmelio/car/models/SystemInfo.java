/*
 * Both fields sit at the top level of the answer, beside code and message, not under datas.
 */
package com.ralmelio.car.models;

/**
 * Service hours and contact phone.
 */
public class SystemInfo extends BaseInfo {
    private String worktime;
    private String phone;

    public String getWorktime() {
        return worktime;
    }

    public String getPhone() {
        return phone;
    }
}
