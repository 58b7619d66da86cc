/*
 * Builds request maps for an order's detail, a paged order list filtered by status, and an order
 * cancellation, each carrying the current user's token from UserInfo. OrderListFragment rebuilds
 * the list map with its handler's pageindex when a result comes back.
 */
package com.ralmelio.car.api;

import android.content.Context;

import com.ralmelio.car.models.OrderStatusOption;
import com.ralmelio.car.models.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class OrderApi {

    public static Map<String, Object> detail(Context context, String id) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "103021");
        parms.put("version", "1.0.0");
        parms.put("token", UserInfo.currentUser(context).getToken());
        parms.put("id", id);
        return parms;
    }

    public static Map<String, Object> list(Context context, OrderStatusOption orderStatus, int pageindex) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "103020");
        parms.put("version", "1.0.0");
        parms.put("token", UserInfo.currentUser(context).getToken());
        parms.put("status", orderStatus.getValue());
        // The page number is passed through exactly as the caller gives it, and the page size is
        // fixed at 10 rows.
        parms.put("page", pageindex);
        parms.put("rows", 10);
        return parms;
    }

    public static Map<String, Object> cancel(Context context, long orderId) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "100013");
        parms.put("version", "1.0.0");
        parms.put("token", UserInfo.currentUser(context).getToken());
        // The id is a long here, unlike the String id in detail, so it goes into the map as a
        // boxed Long.
        parms.put("id", orderId);
        return parms;
    }
}
