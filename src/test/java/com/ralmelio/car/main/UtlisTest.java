package com.ralmelio.car.main;

import static org.junit.Assert.*;

import com.google.gson.reflect.TypeToken;
import com.ralmelio.android.sqlite.SQLiteHelper;
import com.ralmelio.car.AppTestBase;
import com.ralmelio.car.models.CarTypeInfo;
import com.ralmelio.car.models.TechInfo;
import com.ralmelio.car.utlis.SqliteUpdate;
import com.ralmelio.car.utlis.Utility;
import com.ralmelio.car.widgets.sortlistview.SortAdapter;
import com.ralmelio.utils.JsonHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rules of the app's own helpers that the jobs rest on (issue 4). */
public class UtlisTest extends AppTestBase {

    @Test
    public void apiParmsFormatAndParse() {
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
        c.set(2024, Calendar.MARCH, 5, 23, 59);
        assertEquals("2024-03-05", Utility.formatDate(c.getTime()));
        assertEquals("", Utility.formatDate(null));

        assertEquals(12, Utility.parseInteger("12", 0));
        assertEquals(7, Utility.parseInteger("1.5", 7));
        assertEquals(7, Utility.parseInteger(null, 7));
        assertEquals(1.5, Utility.parseDouble("1.5", 0), 0);
        assertEquals(2, Utility.parseDouble("", 2), 0);
        assertEquals(2, Utility.parseDouble(null, 2), 0);
    }

    @Test
    public void sortAdapterFindsTheFirstRowOfEachLetter() {
        List<CarTypeInfo> brands = JsonHelper.fromJson("[{id:1,name:'BMW',letter:'B'},{id:2,name:'Audi',letter:'a'},"
                + "{id:3,name:'Dongfeng',letter:'1'},{id:4,name:'Buick',letter:'B'},{id:5,name:'Alfa',letter:'A'}]",
                new TypeToken<List<CarTypeInfo>>() {});
        SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), brands, SortAdapter.SortOption.Letter);
        assertEquals(0, adapter.getPositionForSection('A'));
        assertEquals(2, adapter.getPositionForSection('B'));
        assertEquals(4, adapter.getPositionForSection('#'));
        assertEquals(-1, adapter.getPositionForSection('C'));
        assertEquals(4, adapter.getItemId(3)); // server order kept within a letter
    }

    @Test
    public void techInfoIsInsertedUpdatedAndQueriedByAccount() {
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication(), new SqliteUpdate());
        TechInfo row = new TechInfo();
        row.setAccount("tech901");
        row.values.put("account", "tech901");
        row.values.put("id", 901L);
        row.values.put("ability_id", 3);
        row.values.put("realname", "Li");
        row.values.put("messageId", 5L);
        assertFalse(db.isExists(row));
        db.insert(row);
        assertTrue(db.isExists(row));
        row.values.put("messageId", 6L);
        assertEquals(1, db.update(row));

        TechInfo key = new TechInfo();
        key.setAccount("tech901");
        TechInfo found = db.query(key);
        assertEquals(901, found.getId());
        assertEquals(3, found.getAbility_id());
        assertEquals("Li", found.getRealname());
        assertEquals(6, found.getMessageId());
        key.setAccount("tech902");
        assertNull(db.query(key));
    }
}
