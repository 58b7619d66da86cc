/*
 * Read from the "json" attribute of an AskResponse command; messageId is the question id that
 * askConfirm and switchTech then take.
 */
package com.ralmelio.car.models;

import com.google.gson.JsonObject;

/**
 * The "json" attribute of an AskResponse command message: the question a technician took, the
 * technician's IM account and the technician as a JSON object (read again as TechInfo).
 */
public class AskResponseInfo {
    private long messageId;
    private String messageContent;
    private String technicianAccount;
    /**
     * Left as a Gson JsonObject; getTechnician returns it unconverted.
     */
    private JsonObject technician;

    public long getMessageId() {
        return messageId;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getTechnicianAccount() {
        return technicianAccount;
    }

    public JsonObject getTechnician() {
        return technician;
    }
}
