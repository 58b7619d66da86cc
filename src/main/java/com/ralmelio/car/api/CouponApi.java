/*
 * Builds the request maps for a coupon's detail, the coupon list filtered by status, and the
 * coupon comment list. Each map is a fresh HashMap with a func code, version "1.0.0" and the
 * current user's token read from UserInfo. The methods are independent, and callers hand the
 * result to a request helper such as Utility.requestData.
 */
package com.ralmelio.car.api;

import android.content.Context;

import com.ralmelio.car.models.CouponStatusOption;
import com.ralmelio.car.models.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class CouponApi {

    public static Map<String, Object> detail(Context context,String id) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "103018");
        parms.put("version", "1.0.0");
        parms.put("token", UserInfo.currentUser(context).getToken());
        parms.put("id", id);
        return parms;
    }

    public static Map<String, Object> list(Context context, CouponStatusOption couponStatus) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "103019");
        parms.put("version", "1.0.0");
        parms.put("token", UserInfo.currentUser(context).getToken());
        // The value from the enum's getValue() is what goes out, so the server sees only that
        // value and never the enum constant itself.
        parms.put("status", couponStatus.getValue());
        return parms;
    }

    /**
     * The first page: no page or rows keys are sent, only func, version and token.
     * CouponCommentHandler adds the page for the pages after it.
     */
    public static Map<String, Object> listComment(Context context) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "103022");
        parms.put("version", "1.0.0");
        parms.put("token", UserInfo.currentUser(context).getToken());
        return parms;
    }
}
