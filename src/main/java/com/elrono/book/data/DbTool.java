/*
 * Static helpers that read and write the app's SQLite tables through the shared helper in
 * DbCarnet.myhelper, so a DbCarnet must have been constructed before any method here runs.
 * Key/value settings live in the parameter table: parameterRead returns the stored text and
 * parameterWrite inserts a key or, on request, overwrites it. The HTTP copy methods take fields
 * from a server JSON reply and store them through parameterWrite or AppData. Generic queries go
 * through getTable, which turns a cursor into a list of Object arrays, and the remaining methods
 * are single-table inserts, updates and deletes keyed by id, email or name.
 */
package com.elrono.book.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elrono.book.app.AppData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DbTool {

    /**
     * Returns the upper-cased ISO 639-1 code of the language whose lang_id matches the lang_id
     * parameter, cast from text to int; an empty string when no language matches.
     */
    public static String getIsoLang() {
        String mysql =
                "select upper(code_ISO_639_1) iso_lang from lang" +
                "  where lang_id in " +
                "  (select cast(p_value as int) from parameter where p_key= 'lang_id')";
        ArrayList<Object[]> myTable = getTable(mysql, null);
        String ret = "";
        // If several rows match, only the first one is used.
        if (myTable.size() > 0) {
            ret = (String) myTable.get(0)[0];
        }
        return ret;
    }

    /**
     * Same lookup as getIsoLang but returns the language's orig_name, or an empty string when
     * nothing matches.
     */
    public static String getLangName() {
        String mysql =
                "select orig_name from lang" +
                        "  where lang_id in " +
                        "  (select cast(p_value as int) from parameter where p_key= 'lang_id')";
        ArrayList<Object[]> myTable = getTable(mysql, null);
        String ret = "";
        if (myTable.size() > 0) {
            ret = (String) myTable.get(0)[0];
        }
        return ret;
    }

    /**
     * Stores local time minus the server's sys_date in AppData only, without saving it in the
     * database; a missing sys_date key leaves AppData untouched.
     */
    public static void set_date_delta(JSONObject json_object) {

        String sys_date = "0";
        long date_delta = 0;
        try {
            sys_date = json_object.getString("sys_date");
            date_delta = Long.valueOf(sys_date);
            // Worked example: local clock 1000500 ms and server value 1000000 ms give a delta of
            // 500, meaning the device runs 500 ms ahead.
            date_delta = System.currentTimeMillis() - date_delta;
            AppData.sys_date_delta = date_delta;
        } catch (JSONException e) {
        }

    }

    /**
     * Same delta as set_date_delta, but also persists it as the sys_date_delta parameter,
     * overwriting any earlier value. Long.valueOf throws NumberFormatException for non-numeric
     * text, and only JSONException is caught here.
     */
    public static void deltaDatetimeCopyFromHttp(JSONObject json_object) {

        String sys_date = "0";
        long serverDate = 0;
        long sys_date_delta = 0;
        try {
            sys_date = json_object.getString("sys_date");
            serverDate = Long.valueOf(sys_date);
            long current_date = System.currentTimeMillis();
            Log.i("ELRONO-", "miliSecFrom1970 = " + current_date);
            sys_date_delta = current_date - serverDate;
            sys_date = String.valueOf(sys_date_delta);
            // Persisting the delta lets it be read back from the parameter table later.
            DbTool.parameterWrite(true, "sys_date_delta", sys_date);
            AppData.sys_date_delta = sys_date_delta;
        } catch (JSONException e) {
        }

    }

    /**
     * Each field is copied in its own call, so a key missing from the reply is skipped without
     * stopping the others; copied values always overwrite stored ones.
     */
    public static void parametersCopyFromHttp(JSONObject json_object) {
        paraCopyFromHttp(json_object,"email", "email");
        paraCopyFromHttp(json_object,"first_name", "first_name");
        paraCopyFromHttp(json_object,"last_name", "last_name");
        paraCopyFromHttp(json_object,"lang_id", "lang_id");
        paraCopyFromHttp(json_object,"gps_set", "gps_set");
        paraCopyFromHttp(json_object,"gps_get", "gps_get");
        paraCopyFromHttp(json_object,"photo_date", "photo_date");
        paraCopyFromHttp(json_object,"numbers", "numbers");
    }

    /**
     * Reads name from the JSON as text and writes it under target; on JSONException nothing is
     * written.
     */
    private static void paraCopyFromHttp(JSONObject json_object, String name,  String target) {
        String value = "";
        try {
            value = json_object.getString(name);
            DbTool.parameterWrite(true, target, value);
        } catch (JSONException e) {
        }
    }

    /**
     * Reads the txt column of the param table, a different table from parameter, by numeric id;
     * returns an empty string when no row matches.
     */
    public static String getParam(int id) {
        SQLiteDatabase db = DbCarnet.myhelper.getReadableDatabase();
        String sql = "select txt from param where id=?";
        String[] args = {String.valueOf(id)};
        Cursor c = db.rawQuery(sql, args);
        String param_value = "";
        c.moveToFirst();
        if (!c.isAfterLast()) {
            param_value = c.getString(0);
        }
        c.close();
        return param_value;
    }

    /**
     * Returns the p_value stored for key, or an empty string when the key is absent.
     */
    public static String parameterRead(String key) {
        SQLiteDatabase db = DbCarnet.myhelper.getReadableDatabase();
        String sql = "select p_value from parameter where p_key=?";
        String[] args = {key};
        Cursor c = db.rawQuery(sql, args);
        String param_value = "";
        // On an empty cursor moveToFirst leaves it after the last row, so the isAfterLast check
        // covers the no-row case.
        c.moveToFirst();
        if (!c.isAfterLast()) {
            param_value = c.getString(0);
        }
        c.close();
        return param_value;
    }

    /**
     * When parameterRead finds no value for the key, a new row is inserted. Otherwise the value is
     * replaced only if overwrite is true, so calls with false act as defaults, as DbCarnet uses
     * them for islangInit, lang_id and sessionid.
     */
    public static void parameterWrite(Boolean overwrite,String p_key, String p_value) {

        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        String reponse = DbTool.parameterRead(p_key);

        if (reponse == "") {
            values.put("p_key", p_key);
            values.put("p_value", p_value);
            db.insert("parameter", null, values);
        } else if (overwrite){
            values.put("p_value", p_value);
            String where = "p_key" + "=?";
            String[] args = {p_key};
            db.update("parameter", values, where, args);
        }

    }

    /**
     * Collects the first column of every row as a String; the cast needs that column to be text or
     * SQL NULL.
     */
    public ArrayList<String> getOneStringColumn(String sql, String[] args) {
        ArrayList<String> myArray = new ArrayList<String>();
        ArrayList<Object[]> myTable = getTable(sql, args);
        for (int ind = 0; ind < myTable.size(); ind++) {
            myArray.add((String) myTable.get(ind)[0]);
        }
        return myArray;
    }

    /**
     * Runs a read query with optional bind args and returns every row, closing the cursor before
     * returning.
     */
    public static ArrayList<Object[]> getTable(String sql, String[] args) {
        ArrayList<Object[]> myArray;
        SQLiteDatabase db = DbCarnet.myhelper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        myArray = cursorToObjectTable(c);
        c.close();
        return myArray;
    }

    /**
     * Converts each cursor row into an Object array sized to the column count: BLOB gives byte[],
     * FLOAT gives Float, INTEGER gives Long and TEXT gives String; an empty cursor yields an empty
     * list.
     */
    private static ArrayList<Object[]> cursorToObjectTable(Cursor c) {
        ArrayList<Object[]> myArray = new ArrayList<Object[]>();
        c.moveToFirst();
        int nbElement = c.getColumnCount();
        while (!c.isAfterLast()) {
            Object[] data = new Object[nbElement];
            for (int ind = 0; ind < nbElement; ind++) {
                try {
                    // NULL cells, and any cell whose read throws an exception, are left as null in
                    // the array.
                    switch (c.getType(ind)) {
                        case Cursor.FIELD_TYPE_BLOB:
                            data[ind] = c.getBlob(ind);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            data[ind] = c.getFloat(ind);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            data[ind] = c.getLong(ind);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            data[ind] = c.getString(ind);
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                    }
                } catch (Exception err) {
                }
            }
            myArray.add(data);
            c.moveToNext();
        }
        return myArray;
    }

    /**
     * SQL errors are logged and swallowed, so callers get no signal of failure.
     */
    public static void execWriteSql(String sql) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        try {
            db.execSQL(sql);
        } catch (SQLException err) {
            Log.e("ELRONO-", " execWriteSql :" + err.getMessage());
        }
    }

    /**
     * Returns the first column of the first row as a long, for queries such as a count whose
     * result SQLite reports as INTEGER (held as Long by cursorToObjectTable).
     */
    public static long getRowNumber(String sql, String[] filter_args) {
        ArrayList<Object[]> row = getTable(sql, filter_args);
        return (long) row.get(0)[0];
    }

    /**
     * For every info_id present in info_crpdt_gps_45_tmp, copies that row's info_content and
     * create_date into info_crpdt and sets info_type to 45; rows absent from the temp table are
     * not touched.
     */
    public static void update_gps_45() {
        String sql = "UPDATE info_crpdt" +
                " SET info_content =";
        sql = sql + " (SELECT info_content FROM info_crpdt_gps_45_tmp" ;
        sql = sql + " WHERE info_crpdt.info_id = info_crpdt_gps_45_tmp.info_id)";
        sql = sql + " ,create_date =   (SELECT create_date FROM info_crpdt_gps_45_tmp";
        sql = sql + " WHERE info_crpdt.info_id = info_crpdt_gps_45_tmp.info_id)";
        sql = sql + " ,info_type=45";
        sql = sql + " WHERE info_id in (SELECT info_id FROM info_crpdt_gps_45_tmp)";
        execWriteSql(sql);
        execWriteSql(sql);
    }

    /**
     * Writes the same content and the current server date into every info row whose info_type is
     * 45.
     */
    public static void update_my_gps_45(String my_info) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("info_content", my_info);
        values.put("create_date", AppData.getServerDate());
        db.update("info", values, "info_type=?", new String[]{String.valueOf(45)});
    }

    /**
     * Renames the group with the given id; an unknown id changes no row.
     */
    public static void p11_grp_rename(long group_id, String group_name) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("group_name", group_name);
        db.update("groups", values, "group_id=?", new String[]{String.valueOf(group_id)});
    }

    public static void p11_grp_delete(long group_id) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        db.delete("groups", "group_id=?", new String[]{String.valueOf(group_id)});
    }

    /**
     * The caller supplies group_id, so ids come from outside this database; create_date comes from
     * the server-adjusted clock.
     */
    public static void p11_grp_new(long group_id, String group_name) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("group_id", group_id);
        values.put("group_name", group_name);
        values.put("create_date", AppData.getServerDate());
        db.insert("groups", null, values);
    }

    /**
     * Removes one user from one group in grp_co, matching both ids.
     */
    public static void p12_correp_delete(long group_id, long user_id) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        String where = "group_id=?" + "and user_id=?";
        String[] args = {String.valueOf(group_id), String.valueOf(user_id)};
        db.delete("grp_co", where, args);
    }

    /**
     * Links an info entry to a group in info_group, stamping the server date.
     */
    public static void add_info_group(long group_id, long info_id) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("group_id", group_id);
        values.put("info_id", info_id);
        values.put("create_date", AppData.getServerDate());
        db.insert("info_group", null, values);
    }

    public static void delete_info_group(long group_id, long info_id) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        String where = "group_id=?" + "and info_id=?";
        String[] args = {String.valueOf(group_id), String.valueOf(info_id)};
        db.delete("info_group", where, args);
    }

    /**
     * Deletes only the info row; rows in other tables that point to this info_id are not removed
     * here.
     */
    public static void p21_delete_info(long info_id) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        db.delete("info", "info_id=?", new String[]{String.valueOf(info_id)});
    }

    /**
     * Adds a subject text for one info entry in one language.
     */
    public static void addInfo_subject(long info_id, long lang_id, String subject) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("info_id", info_id);
        values.put("lang_id", lang_id);
        values.put("txt", subject);
        values.put("create_date", AppData.getServerDate());
        db.insert("info_subject", null, values);
    }

    /**
     * Overwrites title, content and type of one info entry by id.
     */
    public static void p22_info_update(long info_id, int type_id, String info_title, String info_content) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("info_title", info_title);
        values.put("info_content", info_content);
        values.put("info_type", type_id);
        db.update("info", values, "info_id=?", new String[]{String.valueOf(info_id)});
    }

    /**
     * Records an outgoing connection request to an email with its message and server date.
     */
    public static void p31_request_to_insert(String email, String msg) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("msg", msg);
        values.put("create_date", AppData.getServerDate());
        db.insert("cx_req_to", null, values);
    }

    public static void p31_request_to_delete(String email) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        db.delete("cx_req_to", "email=?", new String[]{email});
    }

    public static void p31_request_from_delete(long user_id) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        db.delete("cx_req_from", "user_id=?", new String[]{String.valueOf(user_id)});
    }

    public static void p31_connexion_delete(long user_id) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        db.delete("connexions", "user_id=?", new String[]{String.valueOf(user_id)});
    }

    /**
     * Replaces the message of the pending request to that email and refreshes its date.
     */
    public static void p31_req_to_update(String email, String msg) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        values.put("create_date", AppData.getServerDate());
        db.update("cx_req_to", values, "email=?", new String[]{email});
    }


    /**
     * Empties contact_tmp by dropping and recreating it; call before a batch of
     * p32_contact_tmp_insert calls and then p32_contact_fill.
     */
    public static void p32_contact_tmp_init() {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        TableDesc myTableDesc = new TableDesc();
        myTableDesc.dropAndCreateTable(db, "contact_tmp");
    }

    public static void p32_contact_tmp_insert(String email, String name) {
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("name", name);
        db.insert("contact_tmp", null, values);
    }

    /**
     * Adds to contact each email from contact_tmp that contact does not yet hold, one row per
     * email, keeping the greatest name. Example: temp rows (a, Ann) and (a, Bob) with a not in
     * contact insert (a, Bob).
     */
    public static void p32_contact_fill() {
        String sql =
                "insert into contact(email,name) " +
                        " select A.email,max(A.name)";
        sql += " from  contact_tmp A left join contact B";
        sql += " on A.email = B.email";
        sql += " where B.email is null group by A.email";
        execWriteSql(sql);
    }

    /**
     * Returns the image bytes stored under that name, or null when there is no row or the stored
     * value is NULL.
     */
    public static byte[] get_image(String entry_name) {
        SQLiteDatabase db = DbCarnet.myhelper.getReadableDatabase();
        String sql = "select image from image_blob where image_name=?";
        String[] args = {entry_name};
        Cursor c = db.rawQuery(sql, args);
        ArrayList<Object[]> row_table = cursorToObjectTable(c);
        c.close();
        if (row_table.size() > 0) {
            return (byte[]) row_table.get(0)[0];
        } else {
            return null;
        }
    }

    /**
     * Returns the photo bytes for a user, or null when none is stored.
     */
    public static byte[] get_photo(long user_id) {
        SQLiteDatabase db = DbCarnet.myhelper.getReadableDatabase();
        String sql = "select photo from user_photo where user_id=?";
        String[] args = {String.valueOf(user_id)};
        Cursor c = db.rawQuery(sql, args);
        ArrayList<Object[]> my_list = cursorToObjectTable(c);
        c.close();
        if (my_list.size() > 0) {
            return (byte[]) my_list.get(0)[0];
        } else {
            return null;
        }
    }

    /**
     * Update-or-insert keyed on user_id: the update runs first, and user_id is added to the values
     * only for the insert.
     */
    public static void photo_insert_update(long user_id,long create_date, byte[] photo_blob) {

        ContentValues values = new ContentValues();
        values.put("photo", photo_blob);
        values.put("create_date", create_date);
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        int result;
        // Essayons UPDATE
        result = db.update("user_photo", values, "user_id=?", new String[]{String.valueOf(user_id)});
        // Zero affected rows means the user had no photo row yet.
        if (result == 0) {
            // INSERT
            values.put("user_id", user_id);
            db.insert("user_photo", null, values);
        }
    }

    /**
     * The caller picks the operation: "U" updates the row with that name, and any other value,
     * null included, inserts a new row.
     */
    public static void image_blob_update(String image_name,  byte[] photo_blob,long create_date,String update_insert) {
        // update_insert = "U" sinon "I"
        ContentValues values = new ContentValues();
        values.put("image", photo_blob);
        values.put("create_date", create_date);
        SQLiteDatabase db = DbCarnet.myhelper.getWritableDatabase();
        if ("U".equals(update_insert)) {
            // UPDATE
            db.update("image_blob", values, "image_name=?", new String[]{String.valueOf(image_name)});
        } else {
            // INSERT
            values.put("image_name", image_name);
            db.insert("image_blob", null, values);
        }
    }




}
