/*
 * setInfo takes the int from getValue, for example 3 for Cartype; its value argument is always a
 * String.
 */
package com.ralmelio.car.models;

/**
 * Profile field that UserApi.setInfo sets, sent as "type".
 */
public enum UserInfoOption {
    Nickname(1),
    DriveDistance(2),
    Cartype(3),
    Logo(4);

    private int value;

    UserInfoOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
