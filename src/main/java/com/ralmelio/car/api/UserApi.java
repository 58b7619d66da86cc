/*
 * Builds the parameter maps for the account, car type and question requests. Nothing here sends
 * them: each method returns a fresh HashMap that the caller hands to a request helper such as
 * Utility.requestData. Every map carries version 1.0.0 and a func code, plus the method's own
 * arguments under their own names. The func code is the only thing that tells apart requests with
 * identical arguments, such as askCancel and askRetry. The question methods share one id: the
 * messageId they take is the question id returned in the answer to ask.
 */
package com.ralmelio.car.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Account, profile, car type and ask-a-technician requests. The token is passed in by the caller.
 */
public class UserApi {

    /**
     * Sends a login SMS code to mobile.
     */
    public static Map<String, Object> sendLoginSms(String mobile) {
        // A new map per call, so a caller may add keys to it without touching other requests.
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "101001");
        parms.put("version", "1.0.0");
        parms.put("mobile", mobile);
        return parms;
    }

    /**
     * Logs in with mobile and the SMS code; answers the user.
     */
    public static Map<String, Object> login(String mobile, String code) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "101002");
        parms.put("version", "1.0.0");
        parms.put("mobile", mobile);
        parms.put("code", code);
        return parms;
    }

    /**
     * Logs the token out.
     */
    public static Map<String, Object> logout(String token) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "101003");
        parms.put("version", "1.0.0");
        parms.put("token", token);
        return parms;
    }

    /**
     * Checks that the token is logged in before the profile opens.
     */
    public static Map<String, Object> loadUserInfo(String token, String hxaccount) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "101004");
        parms.put("version", "1.0.0");
        parms.put("token", token);
        // hxaccount is put as given, null included, since HashMap takes null values.
        parms.put("hxaccount", hxaccount);
        return parms;
    }

    /**
     * Sets the profile field type (a UserInfoOption value) to value; answers the saved value.
     */
    public static Map<String, Object> setInfo(String token, int type, String value) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "101005");
        parms.put("version", "1.0.0");
        parms.put("token", token);
        // type is the int of a UserInfoOption, so UserInfoOption.Logo.getValue() puts 4; value is
        // a String whatever the field.
        parms.put("type", type);
        parms.put("value", value);
        return parms;
    }

    /**
     * Lists the car types under fid: brands for 0, else the series of brand fid.
     */
    public static Map<String, Object> getCartype(int fid) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "101007");
        parms.put("version", "1.0.0");
        // fid 0 asks for brands. A brand's CarTypeInfo id asks for its series, whose ids then go
        // to getCartype4Serid as sid.
        parms.put("fid", fid);
        return parms;
    }

    /**
     * Lists the car models of series sid.
     */
    public static Map<String, Object> getCartype4Serid(int sid) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "101008");
        parms.put("version", "1.0.0");
        parms.put("sid", sid);
        return parms;
    }

    /**
     * Asks the technicians near lat/lng the question content; answers the question id, the
     * technician count and the wait time.
     */
    public static Map<String, Object> ask(String token, String content, double lat, double lng) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "105009");
        parms.put("version", "1.0.0");
        parms.put("token", token);
        parms.put("content", content);
        // lat and lng are boxed as Double with no range check, so 0,0 goes in as is.
        parms.put("lat", lat);
        parms.put("lng", lng);
        return parms;
    }

    /**
     * Cancels the question messageId.
     */
    public static Map<String, Object> askCancel(String token, long messageId) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "105010");
        parms.put("version", "1.0.0");
        parms.put("token", token);
        // messageId is boxed as Long; it is the question id from the answer to ask.
        parms.put("messageId", messageId);
        return parms;
    }

    /**
     * Sends the question messageId to the technicians again.
     */
    public static Map<String, Object> askRetry(String token, long messageId) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "105011");
        parms.put("version", "1.0.0");
        parms.put("token", token);
        // Same keys and types as askCancel; only the func code tells the two requests apart.
        parms.put("messageId", messageId);
        return parms;
    }

    /**
     * Accepts the technician who took the question messageId.
     */
    public static Map<String, Object> askConfirm(String token, long messageId) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "105012");
        parms.put("version", "1.0.0");
        parms.put("token", token);
        // Both this and switchTech follow an AskResponse command, whose
        // AskResponseInfo.getMessageId gives the id to pass.
        parms.put("messageId", messageId);
        return parms;
    }

    /**
     * Refuses the technician who took the question messageId, so that another one may take it.
     */
    public static Map<String, Object> switchTech(String token, long messageId) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "105013");
        parms.put("version", "1.0.0");
        parms.put("token", token);
        parms.put("messageId", messageId);
        return parms;
    }

    /**
     * Completes the question messageId.
     */
    public static Map<String, Object> completeAsk(String token, long messageId) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "105014");
        parms.put("version", "1.0.0");
        parms.put("token", token);
        parms.put("messageId", messageId);
        return parms;
    }
}
