/*
 * Holds a message id, a count and a wait time on top of BaseInfo, with plain accessors for each.
 */
package com.ralmelio.car.models;

import com.ralmelio.car.utlis.Constant;

public class IMInfo extends BaseInfo {
    private long messageId;
    private int number;
    /**
     * Starts at Constant.App.QuestionWaitTime for every new instance until setWaitTime replaces
     * it.
     */
    private int waitTime = Constant.App.QuestionWaitTime;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
}
