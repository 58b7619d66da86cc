/*
 * Carries what the WeChat pay SDK needs: the nested Weixin holds the pay request fields, all as
 * strings, read only through getters.
 */
package com.ralmelio.car.models;

/**
 * The answer to a WeChat pay request: the fields of the pay request under "weixin".
 */
public class WeixinPayOrderInfo extends BaseInfo {
    private Weixin weixin;

    public Weixin getWeixin() {
        return weixin;
    }

    public static class Weixin {
        private String partnerid;
        private String prepayid;
        /**
         * Named packageValue because package is a Java keyword; the JSON key must match this name
         * unless the reader maps it.
         */
        private String packageValue;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
