/*
 * Gives page data classes read helpers over local tables, plus clock arithmetic against the
 * server. Counts, translations, messages, info contents and photos each come from one query
 * through DbTool; text lookups give "" when no row matches. The static sys_date_delta is shared by
 * every time helper: elapsed time is device now minus a server timestamp minus the delta, then
 * formatted into a relative label. getHttpPostParam builds the default request body, which
 * subclasses change before sending.
 */
package com.elrono.book.app;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppData {

    /**
     * Subtracted from System.currentTimeMillis() to get server time, so it works as device time
     * minus server time in milliseconds; Nav_Data.using_local_data reloads it from a stored
     * parameter.
     */
    public static long sys_date_delta = 0;    // serveur - android system

    /**
     * Joins the stored first and last names with one space for the drawer header.
     */
    public String getFname() {
        return DbTool.parameterRead("first_name") +
                " " + DbTool.parameterRead("last_name");
    }

    /**
     * Counts distinct ids, not rows, so duplicate rows for one group count once; Nav_Data puts the
     * number in a drawer menu title.
     */
    public static long getNumberBook() {
        String query = "select count(distinct group_id) cpt from " +
                " groups";
        return DbTool.getRowNumber(query, null);
    }

    public static long getNumberInfo() {
        String query = "select count(distinct info_id) cpt from " +
                " info";
        return DbTool.getRowNumber(query, null);
    }

    public static long getNumberConnexion() {
        String query = "select count(distinct user_id) cpt from " +
                " connexions";
        return DbTool.getRowNumber(query, null);
    }

    public static long getNumberRequestFrom() {
        String query = "select count(distinct user_id) cpt from " +
                " cx_req_from";
        return DbTool.getRowNumber(query, null);
    }

    /**
     * Outgoing requests are counted by distinct email rather than by user id.
     */
    public static long getNumberRequestTo() {
        String query = "select count(distinct email) cpt from " +
                " cx_req_to";
        return DbTool.getRowNumber(query, null);
    }

// ***************************************************
// read user_photo where user_id = 0 (mine)
// ***************************************************
    byte[] get_photo_0_from_sqlit() {
        // Stays null when user 0 has no photo row; otherwise the first column of the first row is
        // cast to byte[].
        byte[] idImage = null;

        String query = "select photo from user_photo where user_id=0 ";

        ArrayList<Object[]> table = DbTool.getTable(query, null);

        if (table.size() > 0) {  // empty if unknown
            idImage = (byte[]) table.get(0)[0];    // read img tab
        }

        return idImage;
    }

    byte[] imageNameToByte(String image_name) {

        String query = "select image" +
                " from image_blob " +
                " where image_name = ?";

        // Reads the first row with no size check, so a row with this image_name must exist.
        ArrayList<Object[]> table = DbTool.getTable(query, new String[]{image_name});
//             return the first byte[] image
        return (byte[]) table.get(0)[0];    // read img tab

    }

    /**
     * Binds the numeric code as a string parameter; an unknown code gives "", so callers show an
     * empty title instead of failing.
     */
    public static String getLangTraduction(int cd) {
        String query = "select txt from " +
                "lang_trad" +
                " where cd=?";

        ArrayList<Object[]> data = DbTool.getTable(query, new String[]{String.valueOf(cd)});
        if (data.size() > 0) {
            return (String) data.get(0)[0];
        } else {
            return "";
        }
    }

    // info_content
    public static String getInfoContent(long id) {
        String query = "select " +
                "info_content" +
                " from " +
                "info_crpdt" +
                " where " +
                "info_id" + "=?";

        // The id is bound as a string; "" comes back when info_crpdt has no row for it.
        ArrayList<Object[]> data = DbTool.getTable(query, new String[]{String.valueOf(id)});
        if (data.size() > 0) {
            return (String) data.get(0)[0];
        } else {
            return "";
        }
    }


    public static String getMessage(int code) {
        String query = "select txt from " +
                "message" +
                " where " + "msg_code" + " = ?";

        // Same lookup pattern as the translations, keyed on msg_code; "" when absent.
        ArrayList<Object[]> data = DbTool.getTable(query, new String[]{String.valueOf(code)});
        if (data.size() > 0) {
            return (String) data.get(0)[0];
        } else {
            return "";
        }
    }

    public static int getLangId() {
        // Integer.valueOf throws NumberFormatException when the stored lang_id is not a decimal
        // integer string.
        return Integer.valueOf(DbTool.parameterRead("lang_id"));
    }

    public static boolean isAuthentification() {
        // A session counts only when its id has exactly 36 characters; getSessionId already turns
        // any other length into "".
        return getSessionId().length() == 36;
    }

    public static String getSessionId() {
        String sessionId = DbTool.parameterRead("sessionid");
        if (sessionId.length() != 36) {
            sessionId = "";
        }
        return sessionId;
    }

    // ----------------------------------------------------
    //      server date - System.currentTimeMillis() >> delta
    // ----------------------------------------------------
    public static String SinceFromInt(long sys_date) {
        // A zero timestamp means no date and gives "". Example: now 1,000,000 ms, sys_date
        // 880,000, delta 0 gives 120 s, shown as 2 with SINCE_UNIT[3].
        if (sys_date == 0) return "";
        long second_diff = (System.currentTimeMillis() - sys_date - sys_date_delta) / 1000;
        return getSinceFromSecondDiff(second_diff);
    }

    public static long SinceFromIntInSecond(long sys_date) {
        // Returns raw seconds; 0 stands for no date as well as for a zero difference.
        if (sys_date == 0) return 0;
        long second_diff = (System.currentTimeMillis() - sys_date - sys_date_delta) / 1000;
        return second_diff;
    }

    // ----------------------------------------------------
    //      server date - System.currentTimeMillis() >> delta
    // ----------------------------------------------------
    public static long getServerDate() {
        // Device time shifted by the stored offset, giving the current time on the server's clock.
        return (System.currentTimeMillis() - sys_date_delta);
    }


    /**
     * Picks the largest unit the difference reaches and truncates by integer division. Months are
     * 30-day blocks and years 365 days, so 360 days gives 12 months and 400 days (34,560,000 s)
     * gives 1 with SINCE_UNIT[10]. Singular labels apply only to an exact 1. Seconds and minutes
     * use one label each. A negative difference lands in the seconds branch.
     */
    public static String getSinceFromSecondDiff(long second_diff) {
        String tmp;
        if (second_diff < 60) {
            tmp = String.valueOf(second_diff) + " " + Constant.SINCE_UNIT[1];
        } else if (second_diff < 3600) {
            tmp = String.valueOf(second_diff / 60) + " " + Constant.SINCE_UNIT[3];
        } else if (second_diff < 3600 * 24) {
            long hour = second_diff / 3600;
            if (hour == 1) {
                tmp = hour + " " + Constant.SINCE_UNIT[4];
            } else {
                tmp = hour + " " + Constant.SINCE_UNIT[5];
            }
        } else if (second_diff < 3600 * 24 * 30) {
            long day = second_diff / (3600 * 24);
            if (day == 1) {
                tmp = day + " " + Constant.SINCE_UNIT[6];
            } else {
                tmp = day + " " + Constant.SINCE_UNIT[7];
            }
        } else if (second_diff < 3600 * 24 * 365) { // 1 an
            long month = second_diff / (3600 * 24 * 30);
            if (month == 1) {
                tmp = month + " " + Constant.SINCE_UNIT[8];
            } else {
                tmp = month + " " + Constant.SINCE_UNIT[9];
            }
        } else {
            long year = second_diff / (3600 * 24 * 365);
            if (year == 1) {
                tmp = year + " " + Constant.SINCE_UNIT[10];
            } else {
                tmp = year + " " + Constant.SINCE_UNIT[11];
            }
        }
        return tmp;
    }

    /**
     * Compact variant for list rows. The Object must be a boxed Long for the cast, and null or 0
     * gives "". Example: 90 s gives 1' and 2 days gives 2d.
     */
    public String getSinceFromDateTime(Object obj) {
        if (obj == null) {
            return "";
        }
        long DbDatetime = (long) obj;
        if (DbDatetime == 0) return "";
        long dt = Calendar.getInstance().getTime().getTime();
        long second_diff = (dt - DbDatetime - sys_date_delta) / 1000;

        String tmp;

        if (second_diff < 60) {
            tmp = second_diff + "\"";
        } else if (second_diff < 3600) {
            tmp = (second_diff / 60) + "'";
        } else if (second_diff < 3600 * 24) {
            tmp = (second_diff / 3600) + " h";
        } else if (second_diff < 3600 * 24 * 30) {
            tmp = (second_diff / (3600 * 24)) + "d";
        } else if (second_diff < 3600 * 24 * 365) {
            tmp = (second_diff / (3600 * 24 * 30)) + "M";
        } else {
            tmp = (second_diff / (3600 * 24 * 365)) + "Y";
        }
        return tmp;
    }

    /**
     * Starts from fixed defaults plus the server address, language id and session id read from
     * local data. Nav_Data sets instruction_code before executing. Returns null if a put throws
     * JSONException.
     */
    protected JSONObject getHttpPostParam (){
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("SRV", Constant.URL_SRV_REST);
            jsonParam.put("instruction_code", 0);
            jsonParam.put("ip_address", "");
            jsonParam.put("group_id", 0);
            jsonParam.put("group_name", "");
            jsonParam.put("correspondant_id", 0);
            jsonParam.put("info_id", 0);
            jsonParam.put("lang_id", getLangId());
            jsonParam.put("correspondant_email", "");
            jsonParam.put("correspondant_msg", "");
            jsonParam.put("content_type", 1);
            jsonParam.put("info_subject", "");
            jsonParam.put("content_txt", "");
            jsonParam.put("authServerUrl", "");
            jsonParam.put("authenticated", "");
            jsonParam.put("clientId", "");
            jsonParam.put("clientSecret", "");
            jsonParam.put("sessionId", getSessionId());
            jsonParam.put("subject", "");
            jsonParam.put("realm", "");
            jsonParam.put("refreshToken", "");
            jsonParam.put("token", "");
            jsonParam.put("idToken",  "");
            jsonParam.put("email", "");
            jsonParam.put("family_name", "");
            jsonParam.put("given_name", "");
            jsonParam.put("preferred_username", "" );
            jsonParam.put("client_session", "");
            jsonParam.put("auth_time", "");
            jsonParam.put("exp", "");
            jsonParam.put("iat", "a" );
            jsonParam.put("iss", "");
            jsonParam.put("jti", "");
            jsonParam.put("session_state", "");
            jsonParam.put("typ",  "");
            jsonParam.put("allowed_origins",  "" );
            ArrayList<Long> list = new ArrayList<Long>();
            list.add(1L);
            list.add(2L);
            jsonParam.put("long_array",  new JSONArray(list));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonParam;
    }

}
