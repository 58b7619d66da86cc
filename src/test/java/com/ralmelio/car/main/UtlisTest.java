/*
 * Checks Utility's rules for request parameters, dates and number parsing, and that SQLiteHelper's
 * generic query returns every stored TechInfo row.
 */
package com.ralmelio.car.main;

import static org.junit.Assert.*;

import com.ralmelio.android.sqlite.SQLiteHelper;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.models.TechInfo;
import com.ralmelio.car.utlis.SqliteUpdate;
import com.ralmelio.car.utlis.Utility;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Rules of the app's own helpers that the screens rest on. */
public class UtlisTest extends AppTestBase {

    @Test
    public void apiParmsFormatAndParse() {
        // getAPIParms turns each value into a string and drops null values: four entries go in,
        // three come out, with 31.5 giving "31.5" and 12L giving "12".
        Map<String, Object> parms = new HashMap<>();
        parms.put("func", "105009");
        parms.put("lat", 31.5);
        parms.put("messageId", 12L);
        parms.put("token", null);
        Map<String, String> fields = Utility.getAPIParms(parms);
        assertEquals(3, fields.size());
        assertEquals("31.5", fields.get("lat"));
        assertEquals("12", fields.get("messageId"));
        assertFalse(fields.containsKey("token"));

        Calendar c = Calendar.getInstance();
        // formatDate keeps only the day, so 23:59 on the 5th still formats as the 5th; null gives
        // an empty string.
        c.set(2024, Calendar.MARCH, 5, 23, 59);
        assertEquals("2024-03-05", Utility.formatDate(c.getTime()));
        assertEquals("", Utility.formatDate(null));

        // parseInteger returns its fallback for "1.5" and for null; parseDouble returns its
        // fallback for "" and for null.
        assertEquals(12, Utility.parseInteger("12", 0));
        assertEquals(7, Utility.parseInteger("1.5", 7));
        assertEquals(7, Utility.parseInteger(null, 7));
        assertEquals(1.5, Utility.parseDouble("1.5", 0), 0);
        assertEquals(2, Utility.parseDouble("", 2), 0);
        assertEquals(2, Utility.parseDouble(null, 2), 0);
    }

    /** SQLiteHelper's list reads every TechInfo row from the one cursor. */
    @Test
    public void everyStoredTechnicianIsListed() {
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication(), new SqliteUpdate());
        for (long id = 901; id <= 903; id++) {
            TechInfo row = new TechInfo();
            // Rows are filled through the values map; an account and an id are all an insert needs
            // here.
            row.values.put("account", "tech" + id);
            row.values.put("id", id);
            db.insert(row);
        }
        // Passing the table name with null for both the selection and its arguments lists every
        // row: 901 to 903 give 3.
        assertEquals(3, db.query("TechInfo", null, null, TechInfo.class).size());
    }
}
