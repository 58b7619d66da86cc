/*
 * Drives several library helpers under Robolectric against the app's real files and preferences. A
 * row type and a schema take SQLiteHelper through insert, update, query, delete and a version
 * upgrade. FileHelper and LogHelper write and read files, and PreferencesHelper and JsonHelper
 * round-trip values.
 */
package com.ralmelio.android.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.sqlite.BaseInfo;
import com.ralmelio.android.sqlite.ISqliteUpdate;
import com.ralmelio.android.sqlite.SQLiteHelper;
import com.ralmelio.utils.DatetimeHelper;
import com.ralmelio.utils.JsonHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SQLiteHelper, FileHelper, LogHelper, PreferencesHelper, JsonHelper, DatetimeHelper. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Maps table t with key column id; values holds what is written, while fromCursor reads back
     * only name.
     */
    public static class Row extends BaseInfo {
        String name;

        public Row() {
            super("t", "id");
        }

        Row(int id, String name) {
            this();
            // The primary key value lets the single-row query, update, delete and isExists find
            // this row; id also goes into values for insert.
            setPkValue(id);
            values.put("id", id);
            values.put("name", name);
        }

        @Override
        public Object fromCursor(Cursor c) {
            // A fresh Row is returned, so the probe passed to query is left unchanged.
            Row r = new Row();
            r.name = c.getString(c.getColumnIndexOrThrow("name"));
            return r;
        }
    }

    static class Schema implements ISqliteUpdate {
        String upgraded;

        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table t(id integer primary key, name text)");
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only records the versions and leaves the table as it is, so the test can see the
            // upgrade ran from 1 to 2.
            upgraded = oldVersion + ">" + newVersion;
        }

        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Test
    public void sqliteHelperStoresRowsThroughISqliteUpdate() {
        Schema schema = new Schema();
        SQLiteHelper db = new SQLiteHelper(ctx, "t.db3", 1, schema);
        Row row = new Row(1, "a");
        assertTrue(db.insert(row) > 0);
        db.insert(new Row(2, "b"));
        row.values.put("name", "c");
        // update finds the row by its key and returns the number of rows changed.
        assertEquals(1, db.update(row));
        assertEquals("c", db.query(new Row(1, null)).name);
        // The list query over t with no filter sees both rows.
        assertEquals(2, db.query("t", null, null, Row.class).size());
        assertEquals(1, db.delete(row));
        assertFalse(db.isExists(row));
        // After the delete, the single-row query gives null rather than throwing.
        assertNull(db.query(row));
        // A helper built with version 2 finds the file still at 1 when opened, and runs the
        // upgrade.
        new SQLiteHelper(ctx, "t.db3", 2, schema).getWritableDatabase().close();
        assertEquals("1>2", schema.upgraded);
        // a query that fails finds nothing
        db.getWritableDatabase().execSQL("drop table t");
        assertNull(db.query(new Row(2, null)));
    }

    @Test
    public void fileHelperAppendsAndExistsOnlyChecks() throws Exception {
        String dir = ctx.getFilesDir() + "/x";
        String path = dir + "/a.txt";
        // exists only checks and creates nothing, as the second assertion confirms.
        assertFalse(FileHelper.exists(path));
        assertFalse(new File(path).exists());
        FileHelper.writeLine(path, "一");
        FileHelper.write(path, "二");
        // writeLine ends its text with CRLF while write adds nothing. read is given a blank
        // charset name here and still returns the text.
        assertEquals("一\r\n二", FileHelper.read(path, " "));
        // Opening with true empties the existing file, as the read after it shows.
        FileHelper.openFile(path, true);
        assertEquals("", FileHelper.read(path, "utf-8"));
        // Deleting the directory removes the file inside it too.
        FileHelper.delete(dir);
        assertFalse(FileHelper.exists(path));
    }

    @Test
    public void logHelperWritesMessageAndTraceToLogFile() throws Exception {
        String path = ctx.getFilesDir() + "/log.txt";
        LogHelper.setLogFilePath(path);
        try {
            // The file gets the message, a CRLF, then the exception's toString, which is what the
            // startsWith check below expects.
            LogHelper.e("T", "出错", new IllegalStateException("bad"));
        } finally {
            // The log path is static, so it is cleared even if logging throws.
            LogHelper.setLogFilePath(null);
        }
        assertTrue(FileHelper.read(path, "utf-8").startsWith("出错\r\njava.lang.IllegalStateException: bad"));
    }

    @Test
    public void preferencesKeepSettingsFileApartFromDefaults() {
        assertTrue(PreferencesHelper.putString(ctx, "k", "v"));
        assertEquals("v", PreferencesHelper.getString(ctx, "k", null));
        // getDefault reads a separate store, so the k written by putString is not seen and "d"
        // comes back.
        assertEquals("d", PreferencesHelper.getDefault(ctx, "k", "d"));
        PreferencesHelper.putDefault(ctx, "n", 5);
        assertEquals(5, (int) PreferencesHelper.getDefault(ctx, "n", 0));
    }

    static class Stamp {
        Date at;
    }

    @Test
    public void jsonAndDatetimeUseTheirPatterns() {
        // A text that does not match the pattern gives null from parse, not an exception.
        Date d = DatetimeHelper.parse("2024-05-06 07:08:09", "yyyy-MM-dd HH:mm:ss");
        assertEquals("05/06 07:08", DatetimeHelper.format(d, "MM/dd HH:mm"));
        assertNull(DatetimeHelper.parse("x", "yyyy-MM-dd"));
        Stamp s = new Stamp();
        s.at = d;
        String json = JsonHelper.toJson(s);
        // Date fields are written in yyyy-MM-dd HH:mm:ss form and read back to an equal Date.
        assertEquals("{\"at\":\"2024-05-06 07:08:09\"}", json);
        assertEquals(d, JsonHelper.fromJson(json, Stamp.class).at);
        // Malformed JSON gives null instead of throwing, and text asked for as a String comes back
        // as is.
        assertNull(JsonHelper.fromJson("{bad", Stamp.class));
        assertEquals("raw", JsonHelper.fromJson("raw", String.class));
        int n = JsonHelper.fromJson("5", int.class);
        assertEquals(5, n);
        // The TypeToken overload keeps the generic element type, so the list holds Integers.
        List<Integer> list = JsonHelper.fromJson("[1,2]", new TypeToken<List<Integer>>() {});
        assertEquals(Arrays.asList(1, 2), list);
    }
}
