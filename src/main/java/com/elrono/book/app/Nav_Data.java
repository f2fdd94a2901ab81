/*
 * Does the drawer's data work for one Nav fragment. It sends the startup and logout requests,
 * loads a server reply into local tables or reuses stored data when there is no connection, and
 * then fills the drawer header and menu titles. After a load it compares the server's photo date
 * with the local photo and fetches a newer image in the background. The request body, queries and
 * translations come from AppData, and other pages are reached through PageList.
 */
package com.elrono.book.app;

import android.view.MenuItem;

import com.elrono.book.data.DbTool;
import com.elrono.book.data.TableDesc;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpInstruction;
import com.elrono.book.http.HttpPostAsynchPhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Nav_Data extends AppData {

    /**
     * The fragment whose views this object fills; fixed at construction.
     */
    private Nav nav;

    public Nav_Data(Nav nav) {
        this.nav = nav;
    }

    void get_http_data() {
        //Send data
        JSONObject jsonParam = getHttpPostParam ();
        try {
            // Instruction 1 is the request sent from Nav.onCreateView; every other field keeps
            // AppData's defaults.
            jsonParam.put("instruction_code",  1);
            new HttpInstruction().execute(jsonParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void logout() {
        // The body is built before the session id is erased, so the logout request still carries
        // the old session id.
        JSONObject jsonParam = getHttpPostParam ();
        DbTool.parameterWrite(true, "sessionid", "");
        // Local cleanup and the switch to the login page happen before the request and whether or
        // not it is sent.
        new TableDesc().cleanData();
        PageList.removeAllApp();
        PageList.open_auth();
        try {
            // getHttpPostParam already sets 0 here, so this put leaves the body unchanged.
            jsonParam.put("instruction_code", 0);    // nav - logout
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        new HttpInstruction().execute(jsonParam);
    }

    // ****************************************************************
    //      jsonObject : HTTP rest - copy data server to local db
    // ****************************************************************
    public void dbCopy(JSONObject jsonObject,TableDesc td) {

        // Tables load in a fixed order: server parameters and images, then languages and texts,
        // groups and connections, and info tables last. image_blob and contact are not loaded from
        // the reply.
        td.initTable("parameter_server", jsonObject);
        td.initTable("image", jsonObject);

        td.createTableOnlyNoExist("image_blob");

        td.initTable("lang", jsonObject);
        td.initTable("message", jsonObject);
        td.initTable("lang_trad", jsonObject);

        td.initTable("groups", jsonObject);
        td.initTable("connexions", jsonObject);
        td.initTable("cx_req_from", jsonObject);
        td.initTable("cx_req_to", jsonObject);
        td.initTable("connexion_two", jsonObject);
        td.initTable("grp_co", jsonObject);

        td.initTable("info", jsonObject);
        td.initTable("info_group", jsonObject);
        td.initTable("info_crpdt", jsonObject);
        td.initTable("info_subject", jsonObject);

        td.createTableOnlyNoExist("contact");     // local

        // Runs after every table has been set up, so any view it defines can use them.
        td.create_view();

        // Parameters and the clock offset are copied before setUILangNav and get_photo_0, which
        // both read stored parameters.
        DbTool.parametersCopyFromHttp(jsonObject);
        DbTool.deltaDatetimeCopyFromHttp(jsonObject);

        setUILangNav();

        get_photo_0();  // my photo

    }

// **************************************************
//      no http - data from dbase
// **************************************************
    public void using_local_data() {
        // Shows notice 284, the same one P11 gives when it is offline.
        PageList.notify(284);

        Nav_Data nav_Data = PageList.nav.nav_Data;

        // Long.valueOf throws NumberFormatException if the stored value is not a decimal number.
        sys_date_delta = Long.valueOf(DbTool.parameterRead("sys_date_delta"));   // delta date

        nav.setMyPhoto();
        Constant.copy_Param();

        PageList.app_open_page(0,"p11");    // groups P11

        setUILangNav();

    }

    /**
     * Compares the server's photo_date parameter with the create_date of the local user 0 photo;
     * each is 0 when missing. Example: server 500 and local 300 starts a download. Equal dates
     * redraw the local photo. Both 0 draws nothing.
     */
    public void get_photo_0() {
            long photo_date = 0;
            String query;
            ArrayList<Object[]> table;

            query = "select CAST(p_value as integer) from parameter where p_key = 'photo_date'";
            table = DbTool.getTable(query, null);
            if (table.size() > 0) {
                photo_date = (long) table.get(0)[0];
            }

            long create_date = 0;
            query = "select create_date from user_photo where user_id=0";
            table = DbTool.getTable(query, null);
            if (table.size() > 0) {
                create_date = (long) table.get(0)[0];
            }

            if (photo_date > create_date) {
                get_photo_http_0(photo_date);
            } else { // local photo is the newest
                if (create_date > 0) {    // the local photo exists
                    nav.setMyPhoto();
                }
            }

    }

    public void get_photo_http_0(long photo_date) {
        // One pair is sent: code 0 for the user's own photo, with the server's date. The session
        // id goes on the task before execute.
        List<Long[]> high_code_date_list = new ArrayList<Long[]>();
        Long photo_code = 0L;
        high_code_date_list.add(new Long[]{photo_code, photo_date});
        HttpPhoto_0 http = new HttpPhoto_0();
        http.SN_S = getSessionId();
        http.execute(high_code_date_list);
    }

    private class HttpPhoto_0 extends HttpPostAsynchPhoto {

        /**
         * Only a true result redraws the header, and it does so through PageList.nav rather than
         * this object's nav.
         */
        @Override
        protected void onPostExecute(Boolean resultat) {

            if (resultat) {

                PageList.nav.setMyPhoto();
            }
        }

    }

    /**
     * Title is translation, " : ", count; with code 8, the books label, and 3 groups it reads
     * "<label> : 3".
     */
    public void setNumber(MenuItem item, long number, int cd) {
        item.setTitle(getLangTraduction(cd) + " : " + number);
    }

    public void setUILangNav() {
        // Needs onCreateView to have filled the nav fields. Codes 8 to 10 label the counted items
        // and codes 11, 12, 14 and 15 give plain titles.
        nav.header1.setText(getFname());

        setNumber(nav.menuItem0, getNumberBook(), 8);
        setNumber(nav.menuItem1, getNumberInfo(), 9);
        setNumber(nav.menuItem2, getNumberConnexion(), 10);
        nav.menuItem3.setTitle(getLangTraduction(11));
        nav.menuItem4.setTitle(getLangTraduction(12));
        nav.menuItem6.setTitle(getLangTraduction(14));      //  -> exit
        nav.menuItem7.setTitle(getLangTraduction(15));   // logout
     }
}
