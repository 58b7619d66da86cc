/*
 * Compare a command message's action with getValue(); the value equals the constant's name, so
 * name() gives the same string.
 */
package com.ralmelio.car.models;

/**
 * Actions of IM command messages. AskResponse: a technician took the question; the "json"
 * attribute carries an AskResponseInfo.
 */
public enum IMActionOption {
    AskResponse("AskResponse");

    private String value;

    IMActionOption(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
