/*
 * Carries two strings on top of BaseInfo, an order-info payload and its signature, each with a
 * plain getter and setter and no checks on either.
 */
package com.ralmelio.car.models;

public class AliPayOrderInfo extends BaseInfo {
    private String taobaoOrderInfo;
    private String taobaoSign;

    public String getTaobaoOrderInfo() {
        return taobaoOrderInfo;
    }

    public void setTaobaoOrderInfo(String taobaoOrderInfo) {
        this.taobaoOrderInfo = taobaoOrderInfo;
    }

    public String getTaobaoSign() {
        return taobaoSign;
    }

    public void setTaobaoSign(String taobaoSign) {
        this.taobaoSign = taobaoSign;
    }
}
