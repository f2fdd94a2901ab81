/*
 * Coordinates location updates through static state. It creates one shared LocationHelper and
 * loads GPS timing parameters from the database into Variable. It then chooses between device
 * location alone and device location plus a LocationSetTimer. Its refresh methods forward new
 * positions only to the map page active in its tab: p14_map on tab 0, p22_map on tab 1 and p33_map
 * on tab 2. init_gps_location must run before refresh_user_location and auto_gps_get_and_send,
 * since both use locationHelper.
 */
package com.elrono.book.map;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.LocationHelper;
import com.elrono.book.global.LocationSetTimer;
import com.elrono.book.global.MyLocation;
import com.elrono.book.global.PageList;
import com.elrono.book.global.Variable;

public class gps {

    public static LocationHelper locationHelper;
    /**
     * Ensures repeated init calls reuse the first helper instead of creating another.
     */
    private static boolean islocationHelperOpened=false;

    public static LocationSetTimer locationSetTimer;

    public static void init_gps_location() {

        if (!islocationHelperOpened ) {
            locationHelper = new LocationHelper();
            islocationHelperOpened =true;
        }

        // The parameters are re-read and the mode re-chosen on every init call, even when the
        // helper already exists.
        init_gps_get_and_send ();
    }
    public static void refresh_user_location() {

        // AppActivePage is indexed by the active tab, so the page name and the tab number must
        // both match before a page is refreshed.
        if (PageList.AppActivePage[PageList.ActiveTab].equals("p14_map") && PageList.ActiveTab==0) {

            MyLocation myLocation = locationHelper.GetBestLocation();
            // With no location available yet, nothing is moved and any later page check is
            // skipped.
            if (myLocation == null) return;

            PageList.p14_map.refresh_user_location(myLocation);
        }

        if (PageList.AppActivePage[PageList.ActiveTab].equals("p33_map") && PageList.ActiveTab==2) {

            MyLocation myLocation = locationHelper.GetBestLocation();
            if (myLocation == null) return;

            PageList.p33_map.refresh_user_location(myLocation);
        }
    }

    /**
     * No location is read here; each page reloads its own stored position.
     */
    public static void refresh_corres_location_via_HTTP_and_Sqlite() {

        if (PageList.AppActivePage[PageList.ActiveTab].equals("p14_map") && PageList.ActiveTab==0) {
            
            PageList.p14_map.refresh_correspondant_location();
        }

        if (PageList.AppActivePage[PageList.ActiveTab].equals("p33_map") && PageList.ActiveTab==2) {

            PageList.p33_map.refresh_correspondant_location();
        }
    }

    public static void refresh_my_location_45_on_http(String gps_coodination) {

        // p22_map is refreshed only while it is the active page of tab 1.
        if (PageList.AppActivePage[PageList.ActiveTab].equals("p22_map") && PageList.ActiveTab==1) {

            PageList.p22_map.refresh_GPS_45(gps_coodination);
        }
    }

    private static void init_gps_get_and_send  (){

        // An empty parameter keeps the current Variable value. For example, gps_set holding "30"
        // sets GPS_FREQUENCY_SET to 30, while non-numeric text throws NumberFormatException.
        String time_to_stop = DbTool.parameterRead("gps_time_to_Stop");
        String frequence_set = DbTool.parameterRead("gps_set");
        String frequence_get = DbTool.parameterRead("gps_get");

        if (!time_to_stop.equals("")) Variable.GPS_TIME_TO_STOP = Long.valueOf (time_to_stop);
        if (!frequence_set.equals("")) Variable.GPS_FREQUENCY_SET = Integer.valueOf (frequence_set);
        if (!frequence_get.equals("")) Variable.GPS_FREQUENCY_GET = Integer.valueOf (frequence_get);

        auto_gps_get_and_send ();

    }

    /** 2 cas
     * cas 1 : GPS_TIME_TO_STOP expire, ou les deux frequences a 0 : on laisse seul le GPS utilisateur
     *
     * cas 2 : GPS_TIME_TO_STOP non expire :
     *        mettre un timer pour le prochain envoi de GPS
     *
     * cas 3 : GPS_TIME_TO_STOP non expire, mais GPS_FREQUENCY_SET=0, garder GPS_FREQUENCY_GET de Variable
     */

    public static void auto_gps_get_and_send (){

        // Case 1 applies when the time has expired or both frequencies are 0. The helper is
        // unregistered and registered again with the default period, and any timer is dropped.
        if (Variable.isTimeExpire() || (Variable.GPS_FREQUENCY_SET==0 && Variable.GPS_FREQUENCY_GET==0)) { //cas 1

            PageList.add_debug_msg  ("auto_gps_get_and_send cas : 1");

            locationHelper.unregister();
            locationHelper.register (Constant.gps_time_second_defaut);  // utiliser le GPS utilisateur

            remove_http_gps_timer();

        } else {                                                        // cas 2 et 3

            // A set frequency of 0 (case 3) leaves the helper's current registration unchanged.
            if (Variable.GPS_FREQUENCY_SET > 0) {
                locationHelper.register(Variable.GPS_FREQUENCY_SET);
            }

            // The timer period is whatever Variable.getMinNoZero returns for the current
            // frequencies.
            active_http_gps_timer(Variable.getMinNoZero());
        }
    }

    private static void active_http_gps_timer(int gps_time_get) {

        // The timer is created once and reused. remove_http_gps_timer nulls it, so the next
        // activation builds a new one.
        if (locationSetTimer == null) locationSetTimer = new LocationSetTimer();
        locationSetTimer.register(gps_time_get);


    }

    private static void remove_http_gps_timer() {

        if (locationSetTimer != null) {
            locationSetTimer.unregister();
            locationSetTimer = null;
        }

    }

}
