/*
 * Holds app-wide settings as mutable static arrays with built-in defaults, and replaces them at
 * run time from stored params, translations and the info_type table. reset_version_param reloads
 * the param and info_type tables from a JSON object, then copy_Param refreshes every group in
 * turn. set_separator_regexp must run first, because every later split reads CONST_SEPARATOR. The
 * TYPE_INFO_* arrays are parallel, and the lookup helpers turn an info type code into a row
 * position in them. A great-circle distance check decides whether a GPS position has moved enough
 * to count.
 */
package com.elrono.book.global;

import android.support.v4.widget.DrawerLayout;

import com.elrono.book.app.AppData;
import com.elrono.book.data.DbTool;
import com.elrono.book.data.TableDesc;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Constant {
    public static final int VERSION_APP = 2;

    public static DrawerLayout drawer;
    public static final int PERMISSION_LOCATION_CODE = 1;
    public static final int PERMISSION_STORAGE_CODE = 2;
    public static final int PERMISSION_CONTACT_CODE = 3;
    public static final int PERMISSION_PHONE_CALL = 4;
    /**
     * Threshold in metres used by isPositionChange, so a move of 2 m or less counts as no change.
     */
    public static long GPS_APROXIMITE_METER = 2;
    public static final int gps_time_second_defaut = 5;

    public static String URL_ROOT_SRVS = "https://app-server.example/service/";
    public static String URL_AUTH = "auth";
    public static String URL_SRV_REST = "public";
    public static String URL_LPHOTO = "lphoto2";
    public static String URL_EMOJI = "gimage?image=";
    public static String URL_GPHOTO = "gphoto?";
    /**
     * set_separator_regexp rebuilds this from the number separator, so it reads "0,0" only while
     * that separator is ",".
     */
    public static String GPS_INIT_NULL = "0,0";

    /**
     * Row indexes into COLOR, one for each of its four palettes.
     */
    public static final int P1 = 0;
    public static final int P2 = 1;
    public static final int P3 = 2;
    public static final int P4 = 3;
    /**
     * Column indexes. Values up to 4 address a COLOR row, which has five entries, while 6 to 10
     * only fit the ten-entry COLOR_MSG. Several names share a value, e.g. COLOR_TEXT and
     * COLOR_YELLOW both pick column 2.
     */
    public static final int COLOR_TEXT = 2;
    public static final int COLOR_ORANGE = 3;
    public static final int COLOR_DARK = 3;
    public static final int COLOR_YELLOW = 2;
    public static final int COLOR_LIGHT = 1;
    public static final int COLOR_GREEN = 1;
    public static final int COLOR_BKGRD = 4;
    public static final int COLOR_BLUE = COLOR_BKGRD;
    public static final int COLOR_RED = 0;
    public static final int COLOR_PRIMARY = 0;
    public static final int COLOR_BLACK = 6;
    public static final int COLOR_TRANSPARENT = 10;
    public static final int COLOR_WHITE = 7;
    public static final int COLOR_GREY = 5;
    public static final int COLOR_GREY_HELP = 8;
    public static final int COLOR_GREY_DARK = 9;

    /**
     * Indexes into CONST_SEPARATOR, so each kind of split can use its own delimiter.
     */
    public static final int SEPARATOR_PARAM = 0;
    public static final int SEPARATOR_LANG = 1;
    public static final int SEPARATOR_NUMBER = 2;
    public static final int SEPARATOR_INFO = 3;
    public static final int SEPARATOR_URL = 4;
    public static final int SEPARATOR_REGEX = 5;

    /**
     * Each row is a palette with columns COLOR_PRIMARY (0), COLOR_LIGHT (1), COLOR_TEXT (2),
     * COLOR_DARK (3) and COLOR_BKGRD (4); set_color replaces rows whole.
     */
    public static String[][] COLOR = {{"#01579b", "#4f83cc", "#000000", "#002f6c", "#FFFFFF"},
            {"#827717", "#b4a647", "#000000", "#524c00", "#FFFFFF"},
            {"#fedf00", "#009b3a", "#000000", "#002776", "#FFFFFF"},
            {"#9e9e9e", "#cfcfcf", "#000000", "#707070", "#FFFFFF"}};
    public static String[] COLOR_MSG = {"#D32F2F", "#ECEFF1", "#FFEB3B", "#FF9800", "#2441e2", "#c4c4c4", "#000000", "#FFFFFF", "#eeeeee", "#4b636e"};
    public static String[] BOOK_EMOJI = {"\uD83D\uDCD5", "\uD83D\uDCD7", "\uD83D\uDCD8", "\uD83D\uDCD9", "\uD83D\uDCD4", "\uD83D\uDCD2", "\uD83D\uDCD3", "\uD83D\uDCD6", "\uD83D\uDCDD"};
    public static int NEW_VERSION_DB = 2;
    /**
     * The TYPE_INFO_* arrays are parallel: position i in each describes the same info type.
     * set_info_type rebuilds them all to the info_type row count, so these defaults, which have
     * different lengths (3 for TYPE_INFO_LENGTH, 13 for TYPE_INFO_VALID), hold only until then.
     */
    public static int[] TYPE_INFO_INDEX = {10, 20, 30, 40, 45, 50, 51};
    public static String[] TYPE_INFO_EMOJI = {"\uD83D\uDCAC", "\uD83D\uDCE7", "\uD83D\uDCDE", "\uD83D\uDCCD", "\u26F3\uFE0F", "Facebook", "whatsapp"};
    public static int[] TYPE_INFO_LENGTH = {0, 265, 50};
    public static String[] TYPE_INFO_CATEGORIE = {"S", "S"};
    public static String[] TYPE_INFO_URL = {"fb-messenger://user-thread/;;https://m.me/;"};
    public static String[] TYPE_INFO_VALID = {"N", "N", "N", "N", "N", "N", "N", "N", "N", "N", "N", "N", "N"};
    public static String[] TYPE_INFO_HELP_IMAGE = {"\uD83D\uDCAC", "\uD83D\uDCE7", "\uD83D\uDCDE", "\uD83D\uDCCD", "\u26F3\uFE0F", "Facebook", "whatsapp"};
    public static String[] TYPE_INFO_DESC = {"Message text", "Email address", "Phone", "GPS", "Realtime\uFE0F", "Facebook msg", "Whatsapp"};
    public static String[] CONTACT_EMOJI = {"\uD83D\uDDC3", "\uD83D\uDCED", "\uD83D\uDCEE", "\u270D", "\uD83D\uDD3D", "\u231A", "\uD83D\uDCE5", "\uD83D\uDC40", "\u2139\uFE0F"};
    public static String[] CONST_SEPARATOR = {";", "|", ",", ";", ";", ";"};
    /**
     * Indexed by REGEXP_EMAIL and REGEXP_PWD. The first matches an address shape, and the second
     * needs at least six characters through its lookahead.
     */
    public static String[] CONST_REGEXP = {"[A-Z0-9a-z._-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}", "^.*(?=.{6,}).*$"};
    public static final int REGEXP_EMAIL = 0;
    public static final int REGEXP_PWD = 1;
    public static final int REGEXP_CODE_6 = 2;
    public static final int REGEXP_CODE_4 = 3;
    /**
     * Choice lists in minutes and seconds. They are replaced only by copy_param_gps, which
     * copy_Param does not call.
     */
    public static int[] GPS_TIMER_MINUTE = {0, 5, 10, 20, 30, 45, 60, 90, 120, 180, 240}; // Time
    public static int[] GPS_FREQUENCY_SECOND = {0, 6, 10, 30, 60, 300, 1200, 3600, 7500};

    public static String POST_HTTP_PARAM = "PostExecuteParam";
    /**
     * Stays null until set_info_type runs, and getCreateIndexFromInfotype dereferences it.
     */
    public static ArrayList<Integer> CREATE_TYPE_INFO;

    public static String[] G_LANG_PAGE_11 = {"memb", "membs", "info", "infos"};
    public static String[] SINCE_UNIT = {"sec", "sec", "min", "min", "hour", "hours", "day", "days", "month", "months", "year", "years"};

    /**
     * The tables must be loaded before copy_Param, which reads them through DbTool.
     */
    public static void reset_version_param(JSONObject jsonObject, TableDesc table) {
        table.initTable("param", jsonObject);
        table.initTable("info_type", jsonObject);
        copy_Param();
    }

    /**
     * set_separator_regexp comes first because the emoji, colour and language splits read the
     * separators it sets.
     */
    public static void copy_Param() {
        set_separator_regexp();
        set_emoji();
        set_color();
        set_info_type();
        copy_lang();
    }

    private static void set_separator_regexp() {
        String param = DbTool.getParam(0);
        // An empty param leaves the built-in default in place.
        if (!(param.equals(""))) {
            CONST_SEPARATOR = param.split("-");
        }
        // With the separators "; | , ; ; ;" the number separator is ",", giving "0,0"; a param
        // that sets it to "/" would give "0/0".
        GPS_INIT_NULL = "0" + CONST_SEPARATOR[SEPARATOR_NUMBER] + "0";

        param = DbTool.getParam(7);
        if (!(param.equals(""))) {
            // String.split treats this separator as a regular expression without Pattern.quote, so
            // it must be a character with no regex meaning. The same holds for the PARAM splits
            // below.
            CONST_REGEXP = param.split(CONST_SEPARATOR[SEPARATOR_REGEX]);
        }
    }

    private static void set_emoji() {
        String param = DbTool.getParam(1);
        if (!(param.equals(""))) {
            BOOK_EMOJI = param.split(CONST_SEPARATOR[SEPARATOR_PARAM]);
        }

        param = DbTool.getParam(5);
        if (!(param.equals(""))) {
            CONTACT_EMOJI = param.split(CONST_SEPARATOR[SEPARATOR_PARAM]);
        }
    }

    private static void set_color() {
        String param = DbTool.getParam(11);
        if (!(param.equals(""))) {
            // A replacement row needs at least five entries, because callers index up to
            // COLOR_BKGRD (4).
            COLOR[0] = param.split(CONST_SEPARATOR[SEPARATOR_PARAM]);
        }
        param = DbTool.getParam(12);
        if (!(param.equals(""))) {
            COLOR[1] = param.split(CONST_SEPARATOR[SEPARATOR_PARAM]);
        }
        param = DbTool.getParam(13);
        if (!(param.equals(""))) {
            COLOR[2] = param.split(CONST_SEPARATOR[SEPARATOR_PARAM]);
        }
        param = DbTool.getParam(14);
        if (!(param.equals(""))) {
            COLOR[3] = param.split(CONST_SEPARATOR[SEPARATOR_PARAM]);
        }
        param = DbTool.getParam(15);
        if (!(param.equals(""))) {
            // Callers index COLOR_MSG with COLOR_* values up to COLOR_TRANSPARENT (10), so it
            // needs eleven entries to cover them all.
            COLOR_MSG = param.split(CONST_SEPARATOR[SEPARATOR_PARAM]);
        }
    }

    /**
     * Converts each param with Outil.getIntArray, using the PARAM separator; an empty param keeps
     * the default list.
     */
    public static void copy_param_gps() {
        String param = DbTool.getParam(20);
        if (!(param.equals(""))) {
            Constant.GPS_TIMER_MINUTE = Outil.getIntArray(param, Constant.CONST_SEPARATOR[Constant.SEPARATOR_PARAM]);
        }

        param = DbTool.getParam(21);
        if (!(param.equals(""))) {
            Constant.GPS_FREQUENCY_SECOND = Outil.getIntArray(param, Constant.CONST_SEPARATOR[Constant.SEPARATOR_PARAM]);
        }
    }

    public static void set_info_type() {
        // The fixed column order sets the array slots read below (0 info_type, 1
        // type_index_create, 2 image, through 9 content_type_desc). Ordering by type_index makes
        // array position follow type_index.
        ArrayList<Object[]> objs = DbTool.getTable("select info_type,type_index_create,image,len_max,categorie,url,val,type_index,help_image,content_type_desc from info_type order by type_index", null);
        TYPE_INFO_INDEX = new int[objs.size()];
        int[] create_type = new int[objs.size()];
        TYPE_INFO_EMOJI = new String[objs.size()];
        TYPE_INFO_LENGTH = new int[objs.size()];
        TYPE_INFO_CATEGORIE = new String[objs.size()];
        TYPE_INFO_URL = new String[objs.size()];
        TYPE_INFO_VALID = new String[objs.size()];
        TYPE_INFO_HELP_IMAGE = new String[objs.size()];
        TYPE_INFO_DESC = new String[objs.size()];
        // Recreated on each call, so a reload does not append duplicates.
        CREATE_TYPE_INFO = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            // Numeric columns are cast to Long, so a value of any other boxed type would throw
            // ClassCastException.
            TYPE_INFO_INDEX[i] = ((Long) objs.get(i)[0]).intValue();
            TYPE_INFO_EMOJI[i] = (String) objs.get(i)[2];
            TYPE_INFO_LENGTH[i] = ((Long) objs.get(i)[3]).intValue();
            TYPE_INFO_CATEGORIE[i] = (String) objs.get(i)[4];
            TYPE_INFO_URL[i] = (String) objs.get(i)[5];
            TYPE_INFO_VALID[i] = (String) objs.get(i)[6];

            // CREATE_TYPE_INFO collects type_index values, not info_type codes, for rows flagged 1
            // in type_index_create.
            if (((Long) objs.get(i)[1]).longValue() == 1) {
                CREATE_TYPE_INFO.add(((Long) objs.get(i)[7]).intValue());
            }
            TYPE_INFO_HELP_IMAGE[i] = (String) objs.get(i)[8];
            TYPE_INFO_DESC[i] = (String) objs.get(i)[9];
        }

    }

    /**
     * Turns the info_type code into its array position, then returns where that position sits in
     * CREATE_TYPE_INFO. For example, with CREATE_TYPE_INFO [0, 2] and position 2 it returns 1.
     * When nothing matches it returns 0, the same as a match at the start.
     */
    public static int getCreateIndexFromInfotype(int index) {
        //fonction to get the index of create_type from Infotype
        int index_info = getIndexFromInfotype(index);
        int index_create = 0;
        for (int i = 0; i < CREATE_TYPE_INFO.size(); i++) {
            if (index_info == CREATE_TYPE_INFO.get(i)) {
                index_create = i;
                break;
            }
        }
        return index_create;
    }

    /**
     * Linear search for the code's position. With the defaults, 30 gives 2, but an unknown code
     * such as 99 gives 0, which cannot be told apart from the first entry.
     */
    public static int getIndexFromInfotype(int index) {
        int c = 0;
        for (int i = 0; i < Constant.TYPE_INFO_INDEX.length; i++) {
            if (index == TYPE_INFO_INDEX[i]) {
                c = i;
                break;
            }
        }
        return c;
    }

    public static String getDescFromInfotype(int index) {
        return TYPE_INFO_DESC[getIndexFromInfotype(index)];
    }

    /**
     * String.split drops trailing empty strings, so "a;;b;" split on ";" gives a, an empty string
     * and b.
     */
    public static String[] getUriFromInfotype(int index) {
        int i = getIndexFromInfotype(index);
        return TYPE_INFO_URL[i].split(Pattern.quote(Constant.CONST_SEPARATOR[Constant.SEPARATOR_URL]));
    }

    public static String getCategorieFromInfotype(int index, int c) {
        int i_type = getIndexFromInfotype(index);
        // Returns the single character at position c of the category string; c must be less than
        // its length.
        return TYPE_INFO_CATEGORIE[i_type].substring(c, c + 1);
    }

    /**
     * Page words split on the LANG separator and time units on the NUMBER separator. Pattern.quote
     * keeps a separator like "|" from acting as regex alternation.
     */
    private static void copy_lang() {
        String param = AppData.getLangTraduction(95);
        if (param != "") {
            G_LANG_PAGE_11 = param.split(Pattern.quote(Constant.CONST_SEPARATOR[Constant.SEPARATOR_LANG]));
        }
        param = AppData.getLangTraduction(83);
        if (param != "") {
            SINCE_UNIT = param.split(Pattern.quote(Constant.CONST_SEPARATOR[Constant.SEPARATOR_NUMBER]));
        }
    }

    public static String[] getLangTraductionArray(int index) {
        // 23 empty strings are returned when there is no translation, so callers can index up to
        // 22 without going out of bounds.
        String[] default_value = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String param = AppData.getLangTraduction(index);
        if (param != "") {
            return param.split(Pattern.quote(Constant.CONST_SEPARATOR[Constant.SEPARATOR_LANG]));
        }
        return default_value;
    }

    public static int[] getParamArray(int index) {
        // Falls back to 30 zeros when the param is empty.
        int[] default_value = new int[30];
        String param = DbTool.getParam(index);
        if (param != "") {
            return Outil.getIntArray(param, Constant.CONST_SEPARATOR[Constant.SEPARATOR_PARAM]);
        }
        return default_value;
    }

    /**
     * Positions are parsed as "lat,lon" on a literal comma, whatever CONST_SEPARATOR holds;
     * GPS_INIT_NULL "0,0" gives 0.0, 0.0.
     */
    public static boolean isPositionChange(String lastPosition, String gpsPosition) {
        String[] last = lastPosition.split(",");
        double lat1 = Double.parseDouble(last[0]);
        double lon1 = Double.parseDouble(last[1]);
        String[] new_pos = gpsPosition.split(",");
        double lat2 = Double.parseDouble(new_pos[0]);
        double lon2 = Double.parseDouble(new_pos[1]);
        return isPositionChange(lat1, lon1, lat2, lon2);
    }

    /**
     * distance returns kilometres for "K", so it is multiplied by 1000 before comparison with the
     * metre threshold.
     */
    public static boolean isPositionChange(double lat_p, double lng_p, double lat_l, double lng_l) {
        double distance = Constant.distance(lat_p, lng_p, lat_l, lng_l, "K");
        if (distance * 1000 > GPS_APROXIMITE_METER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Spherical law of cosines: the central angle in degrees, times 60 nautical miles, times
     * 1.1515, gives statute miles. "K" converts to km and "N" to nautical miles; any other unit
     * stays in miles. One degree of latitude gives 69.09 mi, about 111.19 km.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit == "K") {
            dist = dist * 1.609344;
        } else if (unit == "N") {
            dist = dist * 0.8684;
        }
        // Each computed distance goes to the debug log.
        PageList.add_debug_msg("Constant distance from last : " + dist);
        return (dist);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
