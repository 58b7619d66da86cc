/*
 * getValue gives the number QuestionInfo.status holds, so status 1 maps to YiQiangDan; any other
 * number matches no constant.
 */
package com.ralmelio.car.models;

/**
 * Question status, both the list filter and the status of a question: waiting for a technician,
 * taken by one, completed.
 */
public enum QuestionStatusOption {
    WeiQiangDan(0),
    YiQiangDan(1),
    YiWanCheng(2);

    private int value;

    QuestionStatusOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
