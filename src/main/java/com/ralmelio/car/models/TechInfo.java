/*
 * Maps a technician row to and from a local SQLite table keyed by account, and keeps a
 * process-wide cache of loaded instances. Lookups go through getTechInfo, which checks the static
 * map first and only on a miss builds a SQLiteHelper, queries with a prototype whose primary key
 * is the account, and caches a non-null result. fromCursor turns each result row into a fresh
 * instance, and setAccount keeps the account field and the primary key value in step.
 */
package com.ralmelio.car.models;

import android.content.Context;
import android.database.Cursor;

import com.ralmelio.android.sqlite.SQLiteHelper;
import com.ralmelio.car.utlis.SqliteUpdate;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TechInfo extends com.ralmelio.android.sqlite.BaseInfo implements Serializable {

    /**
     * Column names read by fromCursor; each must be present in the queried row, since
     * getColumnIndex returns -1 for a missing column.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_ABILITYID = "ability_id";
    public static final String KEY_ABILITYID_STRING = "ability_id_string";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_SERVICECOUNT = "service_count";
    public static final String KEY_PICURL = "pic_url";
    public static final String KEY_REALNAME = "realname";
    public static final String KEY_MESSAGEID = "messageId";

    /**
     * Static, unsynchronized cache keyed by account and shared by all callers; entries are never
     * removed here, so they live as long as the class.
     */
    private static Map<String, TechInfo> mapTech = new HashMap<String, TechInfo>();

    private int code;
    private String message;
    private long id;
    private String realname;
    private String logo;
    private double level;
    private int service_count;
    private double lat;
    private double lng;
    private String pic_url;
    private int ability_id;
    private String ability_id_string;
    private String account;
    private long messageId;

    public  TechInfo() {
        // Passes the table name and the primary-key column to the superclass; "account" is the
        // same column as KEY_ACCOUNT.
        super("TechInfo", "account");
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Overwrites any earlier entry for the same account; a null account becomes the HashMap null
     * key.
     */
    public static void cacheTechInfo(TechInfo info) {
        mapTech.put(info.getAccount(), info);
    }

    /**
     * Memory-only lookup that returns null on a miss without touching the database.
     */
    public static TechInfo getTechInfo(String account) {
        return mapTech.get(account);
    }

    /**
     * Cache first, database second: on a miss the prototype's key is set to account and replaced
     * by the query result, so an absent row yields null, which is returned but not cached, and the
     * next call queries again.
     */
    public static TechInfo getTechInfo(Context context, String account) {
        TechInfo info = mapTech.get(account);
        if (info == null) {
            SQLiteHelper sqliteHelper = new SQLiteHelper(context, new SqliteUpdate());
            info = new TechInfo();
            info.setPkValue(account);

            info = sqliteHelper.query(info);
            if (info != null) {
                mapTech.put(account, info);
            }
        } else {
            // On a cache hit the cached object's key is reset to the requested account.
            info.setPkValue(account);
        }
        return info;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getLogo() {
        return pic_url;
    }

    public double getLevel() {
        return level;
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public int getService_count() {
        return service_count;
    }

    public void setService_count(int service_count) {
        this.service_count = service_count;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public int getAbility_id() {
        return ability_id;
    }

    public void setAbility_id(int ability_id) {
        this.ability_id = ability_id;
    }

    public String getAbility_id_string() {
        return ability_id_string;
    }

    public void setAbility_id_string(String ability_id_string) {
        this.ability_id_string = ability_id_string;
    }

    public String getAccount() {
        return account;
    }

    /**
     * The primary key is set before the field so both always carry the same account, including
     * when fromCursor fills a row.
     */
    public void setAccount(String account) {
        setPkValue(account);
        this.account = account;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        TechInfo info = new TechInfo();

        info.setAbility_id(cursor.getInt(cursor.getColumnIndex(KEY_ABILITYID)));
        info.setAbility_id_string(cursor.getString(cursor.getColumnIndex(KEY_ABILITYID_STRING)));
        info.setAccount(cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT)));
        info.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
        info.setLat(cursor.getDouble(cursor.getColumnIndex(KEY_LAT)));
        info.setLevel(cursor.getDouble(cursor.getColumnIndex(KEY_LEVEL)));
        info.setLng(cursor.getDouble(cursor.getColumnIndex(KEY_LNG)));
        info.setMessageId(cursor.getLong(cursor.getColumnIndex(KEY_MESSAGEID)));
        info.setPic_url(cursor.getString(cursor.getColumnIndex(KEY_PICURL)));
        info.setRealname(cursor.getString(cursor.getColumnIndex(KEY_REALNAME)));
        info.setService_count(cursor.getInt(cursor.getColumnIndex(KEY_SERVICECOUNT)));

        return info;
    }
}
