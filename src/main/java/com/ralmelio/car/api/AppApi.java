/*
 * Builds request parameter maps for app-level calls: version check, error report, feedback, system
 * info and a heartbeat that carries the user's position. Each static method returns a new HashMap
 * holding a "func" code, a fixed "version" of "1.0.0" and that call's own fields. No state is
 * shared between calls, and the caller is left to send the map.
 */
package com.ralmelio.car.api;

import android.content.Context;

import com.ralmelio.car.models.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class AppApi {

    public static Map<String, Object> verupdate(String ver, String code) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "200001");
        parms.put("version", "1.0.0");
        parms.put("ver", ver);
        parms.put("code", code);
        // The timestamp is epoch milliseconds taken when the map is built, so a map kept and sent
        // later carries the older time.
        parms.put("timestamp", System.currentTimeMillis());
        return parms;
    }

    public static Map<String, Object> exceptionTrace(String code) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "200004");
        parms.put("version", "1.0.0");
        parms.put("code", code);
        return parms;
    }

    public static Map<String, Object> feedback(String feedback) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "101011");
        parms.put("version", "1.0.0");
        parms.put("feedback", feedback);
        return parms;
    }

    public static Map<String, Object> initSystemInfo() {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "101006");
        parms.put("version", "1.0.0");
        return parms;
    }

    public static Map<String, Object> heartBeat(Context context) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "105016");
        parms.put("version", "1.0.0");
        parms.put("timestamp", System.currentTimeMillis());
        // Token, lat and lng each come from a separate UserInfo.currentUser(context) call, so all
        // three depend on a current user being available for this context.
        parms.put("token", UserInfo.currentUser(context).getToken());
        parms.put("lat", UserInfo.currentUser(context).getLatitude());
        parms.put("lng", UserInfo.currentUser(context).getLongitude());
        return parms;
    }
}
