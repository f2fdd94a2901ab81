/*
 * Reads localized auth UI text and messages from the local database, and builds the default JSON
 * request body that the auth screens' data classes copy and then fill in. getAuthLangUi and
 * getAuthMessage each run one parameterised query and fall back to an empty string.
 * getHttpPostParam seeds every request field, so subclasses only overwrite the ones an instruction
 * needs.
 */
package com.elrono.book.auth;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AuData {



    public static String getAuthLangUi(String ui_code)
    {
        ArrayList<Object[]> lst;
        String sql;
        sql = "select txt";
        sql = sql + " from auth_lang_ui " ;
        sql = sql + " where ui_code = ?" ;
        lst = DbTool.getTable(sql, new String[] {ui_code});
        // Only the first row is used, so duplicate codes resolve to whichever row the query
        // returns first. No row gives "" rather than null.
        if (lst.size()>0) return (String)lst.get(0)[0];
        return "";
    }

    public static String getAuthMessage(int msg_code)
    {
        ArrayList<Object[]> lst;
        String sql;
        sql = "select msg";
        sql = sql + " from auth_message " ;
        sql = sql + " where msg_code = ?" ;
        lst = DbTool.getTable(sql, new String[] {String.valueOf(msg_code)});
        if (lst.size()>0) return (String)lst.get(0)[0];
        return "";
    }

    private int getLangId() {

        // The stored lang_id parameter is parsed as an integer, so a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(DbTool.parameterRead("lang_id"));
    }

    protected JSONObject getHttpPostParam()
    {
        JSONObject params = new JSONObject();
        try {
            params.put("SRV", Constant.URL_AUTH);
            params.put("instruction_code",0);
            params.put("email","");
            params.put("fname","");
            params.put("lname","");
            params.put("lang_id",getLangId());
            params.put("pwd","");
            params.put("session","");
            params.put("ip_address","");
            params.put("reCaptchaResponse","MON_CODE_IOS_ANDROID");
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }
}
