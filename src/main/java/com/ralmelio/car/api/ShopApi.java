/*
 * Builds request maps for shop lookups and shop comments. No method here reads the current user,
 * so addComment needs the token passed in. Paging uses "pageindex" with "pagesize" or
 * "recordCount", not the "page"/"rows" keys of OrderApi and QuestionApi, so each call's key names
 * must match.
 */
package com.ralmelio.car.api;

import java.util.HashMap;
import java.util.Map;

public class ShopApi {

    /**
     * Latitude and longitude are boxed Doubles, so a null position goes into the map as a null
     * value rather than failing here.
     */
    public static Map<String, Object> loadShop(Double latitude, Double longitude, float zoom, int pageindex) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "103004");
        parms.put("version", "1.0.0");
        parms.put("latitude", latitude);
        parms.put("longitude", longitude);
        parms.put("zoom", zoom);
        parms.put("pageindex", pageindex);
        parms.put("pagesize", 10);
        return parms;
    }

    public static Map<String, Object> loadShopDetail(String id) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "103005");
        parms.put("version", "1.0.0");
        // The id is sent under "shopid" here but under "shopId" in the comment calls, so the key's
        // casing differs between calls.
        parms.put("shopid", id);
        return parms;
    }

    public static Map<String, Object> commentStat(int shopId) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "103012");
        parms.put("version", "1.0.0");
        parms.put("shopId", shopId);
        return parms;
    }

    public static Map<String, Object> addComment(int shopId, String token, String content, float level, long verifycodeid) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "103011");
        parms.put("version", "1.0.0");
        parms.put("shopId", shopId);
        parms.put("token", token);
        parms.put("content", content);
        parms.put("level", level);
        // ShopCommentFragment passes 0 here when it posts from its comment dialog.
        parms.put("verifycodeid", verifycodeid);
        return parms;
    }

    public static Map<String, Object> commentList(int shopId, int pageindex, int recordCount) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "103013");
        parms.put("version", "1.0.0");
        parms.put("shopId", shopId);
        parms.put("pageindex", pageindex);
        parms.put("recordCount", recordCount);
        return parms;
    }
}
