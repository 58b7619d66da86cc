/*
 * Builds request maps for technician lookups, technician lists and technician comments. techDetail
 * and loadTech are each overloaded: techDetail takes an id or an account, loadTech takes a map
 * position or a type, and every overload sends its own func code. Only techDetail(String) reads
 * the current user, and it does so through CarApplication.applicationContext rather than a Context
 * passed in.
 */
package com.ralmelio.car.api;

import com.ralmelio.car.CarApplication;
import com.ralmelio.car.models.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class TechApi {

    public static Map<String,Object> techDetail(long technician_id) {
        Map<String,Object> parms=new HashMap<>();
        parms.put("func","105006");
        parms.put("version","1.0.0");
        parms.put("technician_id",technician_id);
        return parms;
    }

    public static Map<String,Object> techDetail(String account) {
        Map<String,Object> parms=new HashMap<>();
        parms.put("func","105015");
        parms.put("version","1.0.0");
        parms.put("timestamp",System.currentTimeMillis());
        // This overload takes no Context, so CarApplication.applicationContext must already be set
        // before it is called.
        parms.put("token", UserInfo.currentUser(CarApplication.applicationContext).getToken());
        parms.put("account",account);
        return parms;
    }

    public static Map<String,Object> loadTech(Double latitude, Double longitude, float zoom, int pageindex) {
        Map<String,Object> parms=new HashMap<>();
        parms.put("func","105003");
        parms.put("version","1.0.0");
        // Unlike ShopApi.loadShop, the position goes out as "lat"/"lng" and paging as
        // "page"/"rows" with 10 rows.
        parms.put("lat",latitude);
        parms.put("lng",longitude);
        parms.put("zoom",zoom);
        parms.put("page",pageindex);
        parms.put("rows",10);
        return parms;
    }

    public static Map<String,Object> techCommentList(long technician_id, int pageindex) {
        Map<String,Object> parms=new HashMap<>();
        parms.put("func","105007");
        parms.put("version","1.0.0");
        parms.put("technician_id",technician_id);
        parms.put("page",pageindex);
        parms.put("rows",10);
        return parms;
    }

    /**
     * customer_id and message_id come from the caller, and no token is sent with this comment.
     */
    public static Map<String,Object> techComment(long technician_id, long customer_id, String content, float score,long messageId) {
        Map<String,Object> parms=new HashMap<>();
        parms.put("func","105004");
        parms.put("version","1.0.0");
        parms.put("technician_id",technician_id);
        parms.put("content",content);
        parms.put("customer_id",customer_id);
        parms.put("score",score);
        parms.put("message_id",messageId);
        return parms;
    }

    /**
     * Chosen over the position overload by its (int, int) signature; it sends a type in place of
     * position and zoom.
     */
    public static Map<String,Object> loadTech(int type, int pageindex) {
        Map<String,Object> parms=new HashMap<>();
        parms.put("func","105002");
        parms.put("version","1.0.0");
        parms.put("type",type);
        parms.put("page",pageindex);
        parms.put("rows",10);
        return parms;
    }


}
