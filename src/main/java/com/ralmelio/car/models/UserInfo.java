/*
 * Keeps the signed-in user as one static instance, rebuilt on demand from a JSON string stored in
 * default preferences, with the position stored separately as latitude and longitude strings.
 * login and save replace the instance, logout empties its token, and currentUser reloads from
 * preferences whenever mobile or token is empty. SavePos writes position to both memory and
 * preferences, which currentUser and save parse back with Double.valueOf.
 */
package com.ralmelio.car.models;

import android.content.Context;
import android.text.TextUtils;

import com.ralmelio.android.utils.PreferencesHelper;
import com.ralmelio.utils.JsonHelper;

public class UserInfo extends BaseInfo {
    private long id;
    private String token;
    private String mobile;
    private double latitude;
    private double longitude;
    private String nickname;
    private String cartype;
    private String logo;
    private String hxaccount;
    private String hxpwd;
    private String drive_distance;

    private String localLogo;

    /**
     * Starts as an empty instance so the static methods never dereference null.
     */
    private static UserInfo userInfo = new UserInfo();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Makes this object the shared current user, then overwrites its coordinates from stored
     * strings defaulting to "0", so a user with no saved position gets 0.0, 0.0; nothing is
     * written to preferences here.
     */
    public void save(Context context) {
        userInfo = this;
        userInfo.latitude = Double.valueOf(PreferencesHelper.getDefault(context, "latitude", "0"));
        userInfo.longitude = Double.valueOf(PreferencesHelper.getDefault(context, "longitude", "0"));
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getHxaccount() {
        return hxaccount;
    }

    public void setHxaccount(String hxaccount) {
        this.hxaccount = hxaccount;
    }

    public String getHxpwd() {
        return hxpwd;
    }

    public void setHxpwd(String hxpwd) {
        this.hxpwd = hxpwd;
    }

    public String getDrive_distance() {
        return drive_distance;
    }

    public void setDrive_distance(String drive_distance) {
        this.drive_distance = drive_distance;
    }

    public String getLocalLogo() {
        return localLogo;
    }

    public void setLocalLogo(String localLogo) {
        this.localLogo = localLogo;
    }

    public boolean isLogin() {
        // Login state depends only on a non-empty token; mobile is not checked.
        return !TextUtils.isEmpty(token);
    }

    public static void login(UserInfo ui) {
        userInfo = ui;
    }

    public static void logout() {
        // An empty token makes isLogin false and makes the next currentUser call re-read the
        // stored JSON.
        userInfo.token = "";
    }

    public static UserInfo currentUser(Context context) {
        // Reloads when either field is empty; a missing string or a null parse result keeps the
        // current instance, but the coordinates are refreshed on every reload.
        if (TextUtils.isEmpty(userInfo.mobile) || TextUtils.isEmpty(userInfo.token)) {
            String json = PreferencesHelper.getDefault(context, "userinfo", "");
            if (!TextUtils.isEmpty(json)) {
                UserInfo item = JsonHelper.fromJson(json, UserInfo.class);
                if (item != null) {
                    userInfo = item;
                }
            }

            userInfo.latitude = Double.valueOf(PreferencesHelper.getDefault(context, "latitude", "0"));
            userInfo.longitude = Double.valueOf(PreferencesHelper.getDefault(context, "longitude", "0"));
        }
        return userInfo;
    }

    /**
     * Stores coordinates as decimal strings under the same keys currentUser reads, so 31.2 is
     * saved as "31.2" and parsed back to 31.2.
     */
    public static void SavePos(Context context, double lat, double lon) {
        userInfo.latitude = lat;
        userInfo.longitude = lon;

        PreferencesHelper.putDefault(context, "latitude", String.valueOf(lat));
        PreferencesHelper.putDefault(context, "longitude", String.valueOf(lon));
    }
}
