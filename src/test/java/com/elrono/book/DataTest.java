/*
 * Checks the local database layer: what a fresh start stores and keeps, how initTable loads grp_co
 * from JSON record arrays, and the session-id length rule behind AppData.isAuthentification.
 */
package com.elrono.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrono.book.app.AppData;
import com.elrono.book.data.DbCarnet;
import com.elrono.book.data.DbTool;
import com.elrono.book.data.TableDesc;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class DataTest extends AppTest {

    @Test
    public void startCreatesTablesAndKeepsStoredParameters() {
        assertEquals("3", DbTool.parameterRead("lang_id"));
        assertFalse(AppData.isAuthentification());
        assertEquals(0, DbTool.getRowNumber("select count(*) from grp_co", null));

        DbTool.parameterWrite(true, "lang_id", "1");
        // A new DbCarnet must keep the value just written, and the single row read back below
        // shows that the write replaced the key rather than adding a second row.
        new DbCarnet(activity);
        assertEquals("1", DbTool.parameterRead("lang_id"));
        assertEquals(Arrays.asList("1"), new DbTool().getOneStringColumn("select p_value from parameter where p_key = ?", new String[]{"lang_id"}));
    }

    @Test
    public void initTableReadsPositionsAndSkipsIncompleteRecords() throws Exception {
        TableDesc tables = new TableDesc();
        // Three records, and the middle one ends in null, so only two rows load; position 0 fills
        // group_id and position 5 fills create_date.
        tables.initTable("grp_co", new JSONObject(
                "{\"group_correspondant\":[[7,8,0,0,0,99],[9,10,0,0,0,null],[11,12,0,0,0,100]]}"));
        assertEquals(2, DbTool.getRowNumber("select count(*) from grp_co", null));
        assertEquals(99L, DbTool.getTable("select create_date from grp_co where group_id=7", null).get(0)[0]);

        // An object without the group_correspondant key leaves the table empty.
        tables.initTable("grp_co", new JSONObject("{}"));
        assertEquals(0, DbTool.getRowNumber("select count(*) from grp_co", null));
    }

    @Test
    public void onlyA36CharacterSessionCounts() {
        DbTool.parameterWrite(true, "sessionid", "12345678-1234-1234-1234-1234567890ab");
        assertTrue(AppData.isAuthentification());
        // One character short of the 36-character value above, so it no longer counts as logged
        // in.
        DbTool.parameterWrite(true, "sessionid", "12345678-1234-1234-1234-1234567890a");
        assertFalse(AppData.isAuthentification());
    }
}
