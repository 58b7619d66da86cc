/*
 * Builds the paged question-list request: the status value, the page from the caller, a fixed 10
 * rows, the current user's token, and an epoch-millisecond timestamp taken when the map is built.
 */
package com.ralmelio.car.api;

import android.content.Context;

import com.ralmelio.car.models.QuestionStatusOption;
import com.ralmelio.car.models.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class QuestionApi {

    public static Map<String, Object> list(Context context, QuestionStatusOption option, int pageindex) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "105008");
        parms.put("version", "1.0.0");
        parms.put("timestamp", System.currentTimeMillis());
        parms.put("token", UserInfo.currentUser(context).getToken());
        parms.put("status", option.getValue());
        parms.put("page", pageindex);
        parms.put("rows", 10);
        return parms;
    }
}
