/*
 * Only getters, so a JSON reader fills code and message by field name; an answer without code
 * leaves it 0, which is not success.
 */
package com.ralmelio.car.models;

/**
 * Common part of every API answer: code 1 is success, -98 or -2 means not logged in, and message
 * is the server's text for the user.
 */
public class BaseInfo {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
