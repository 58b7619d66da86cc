/*
 * Builds parameter maps for loading goods and starting payments. payAli and payWeixin send a
 * quantity with the fixed code "X1A", while payAliOrder and payWeixinOrder send an existing order
 * id instead. All four take the token as an argument, since this class has no Context and never
 * reads UserInfo.
 */
package com.ralmelio.car.api;

import java.util.HashMap;
import java.util.Map;

public class GoodsApi {
    public static Map<String, Object> loadGoods() {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "100010");
        parms.put("version", "1.0.0");
        // The same code literal also appears in payAli and payWeixin, so the three should be kept
        // in step.
        parms.put("code", "X1A");
        return parms;
    }

    public static Map<String, Object> payAli(int num, String token) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "100011");
        parms.put("version", "1.0.0");
        parms.put("code", "X1A");
        parms.put("num", num);
        parms.put("token", token);
        return parms;
    }

    public static Map<String, Object> payAliOrder(int orderId, String token) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "100012");
        parms.put("version", "1.0.0");
        parms.put("id", orderId);
        parms.put("token", token);
        return parms;
    }

    public static Map<String, Object> payWeixin(int num, String token) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "100016");
        parms.put("version", "1.0.0");
        parms.put("code", "X1A");
        parms.put("num", num);
        parms.put("token", token);
        return parms;
    }

    public static Map<String, Object> payWeixinOrder(int orderId, String token) {
        Map<String, Object> parms = new HashMap<>();
        // The pay-by-quantity and pay-by-order variants are told apart only by their func code and
        // by sending num with code rather than id.
        parms.put("func", "100014");
        parms.put("version", "1.0.0");
        parms.put("id", orderId);
        parms.put("token", token);
        return parms;
    }
}
