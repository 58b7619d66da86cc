// Stand-in for the Easemob helper library's HXSDKModel: the base of the app's chat model
// (CarHXSDKModel), keeping the chat account's user name and password in SharedPreferences.
package com.easemob.applib.model;

import android.content.Context;
import android.content.SharedPreferences;

public class HXSDKModel {
    private static final String PREF_USERNAME = "hx_username";
    private static final String PREF_PASSWORD = "hx_password";

    protected Context context;

    public HXSDKModel(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("hxsdk", Context.MODE_PRIVATE);
    }

    public boolean saveHXId(String hxId) {
        return preferences().edit().putString(PREF_USERNAME, hxId).commit();
    }

    public String getHXId() {
        return preferences().getString(PREF_USERNAME, null);
    }

    public boolean savePassword(String password) {
        return preferences().edit().putString(PREF_PASSWORD, password).commit();
    }

    public String getPassword() {
        return preferences().getString(PREF_PASSWORD, null);
    }
}
