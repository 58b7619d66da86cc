/*
 * Thin wrappers over SharedPreferences for two stores. One is a private file named settings, used
 * by getEditor, putString and getString when no name is given. The other is the app's default
 * preferences, used by every putDefault and getDefault overload. Each put opens an editor, sets
 * one key and commits at once; each get returns the stored value or the supplied default.
 */
package com.ralmelio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferencesHelper {
    static final private String defaultsetting = "settings";

    /**
     * The returned editor is not committed here, so the caller must call commit or apply for
     * changes to persist.
     */
    public static SharedPreferences.Editor getEditor(Context ctx) {
        return getEditor(ctx, defaultsetting);
    }

    public static SharedPreferences.Editor getEditor(Context ctx, String configName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences settings = ctx.getSharedPreferences(configName, Context.MODE_PRIVATE);
        return settings.edit();
    }

    public static SharedPreferences.Editor getEditorDefault(Context ctx) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.edit();
    }

    public static Boolean putString(Context ctx, String key, String value) {
        return putString(ctx, defaultsetting, key, value);
    }

    public static Boolean putString(Context ctx, String configName, String key, String value) {
        // commit writes synchronously and returns true only if the write succeeded, so this blocks
        // the calling thread on disk I/O.
        return getEditor(ctx, configName).putString(key, value).commit();
    }

    public static String getString(Context ctx, String key, String defValue) {
        return getString(ctx, defaultsetting, key, defValue);
    }

    public static String getString(Context ctx, String configName, String key, String defValue) {
        SharedPreferences settings = ctx.getSharedPreferences(configName, Context.MODE_PRIVATE);

        return settings.getString(key, defValue);
    }

    /**
     * Boxed arguments are unboxed for the editor, so a null value throws NullPointerException. The
     * same holds for the Boolean, Float and Long overloads.
     */
    public static Boolean putDefault(Context ctx, String key, Integer value) {
        return getEditorDefault(ctx).putInt(key, value).commit();
    }

    /**
     * A null defValue is unboxed and throws. A key stored under another type makes getInt throw
     * ClassCastException.
     */
    public static Integer getDefault(Context ctx, String key, Integer defValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getInt(key, defValue);
    }

    public static Boolean putDefault(Context ctx, String key, Boolean value) {
        return getEditorDefault(ctx).putBoolean(key, value).commit();
    }

    public static Boolean getDefault(Context ctx, String key, Boolean defValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getBoolean(key, defValue);
    }

    public static Boolean putDefault(Context ctx, String key, Float value) {
        return getEditorDefault(ctx).putFloat(key, value).commit();
    }

    public static Float getDefault(Context ctx, String key, Float defValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getFloat(key, defValue);
    }

    public static Boolean putDefault(Context ctx, String key, Long value) {
        return getEditorDefault(ctx).putLong(key, value).commit();
    }

    public static Long getDefault(Context ctx, String key, Long defValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getLong(key, defValue);
    }

    public static Boolean putDefault(Context ctx, String key, Set<String> value) {
        return getEditorDefault(ctx).putStringSet(key, value).commit();
    }

    public static Set<String> getDefault(Context ctx, String key, Set<String> defValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getStringSet(key, defValue);
    }

    /**
     * This writes to the default store, not the settings file that putString uses, so getString
     * won't see the value.
     */
    public static Boolean putDefault(Context ctx, String key, String value) {
        return getEditorDefault(ctx).putString(key, value).commit();
    }

    public static String getDefault(Context ctx, String key, String defValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getString(key, defValue);
    }
}
