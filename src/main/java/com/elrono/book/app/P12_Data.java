/*
 * Builds member rows for the selected group from local tables, fetches newer member photos, and
 * sends member removal and refresh instructions. Every query and request takes the group at
 * PageList.p11_row in PageList.p11.ADAP.list. download_photo compares each member's server
 * photo_date with the local copy's create_date and downloads only newer ones through HttpPhoto.
 * Both of its branches end in p12.refresh_list, so the list is drawn once downloads finish.
 */
package com.elrono.book.app;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpInstruction;
import com.elrono.book.http.HttpPostAsynchPhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class P12_Data extends AppData {

    /**
     * The owning fragment, refreshed once photo checking is done.
     */
    private P12 p12;
    long[] user_id_left;

    public P12_Data(P12 p) { p12 = p; }

    ArrayList<P12_Row> getCorrespList() {

        //** Columns names **//
        String sql = "select C.user_id, C.fname,C.lname,C.email";
        sql += ",J.nb_info";
        // Thanks to the left join inside J, a member with no info_crpdt rows still appears: count
        // gives 0 and max gives null, which the case turns into 0. Such a member gets nb_info 0
        // and create_date 0.
        sql += ",case when J.create_date is null then 0  else J.create_date end create_date";

        //** From subquery **//
        sql += " from connexions C";
        sql += " inner join (";
        sql += " select A.user_id,count(B.info_id) nb_info,max(B.create_date) create_date";
        sql += " from grp_co A";
        sql += " left join info_crpdt B";
        sql += " on A.user_id = B.owner_id";
        sql += " where A.group_id = ?";
        sql += " group by A.user_id) J";
        // The inner join drops group members that have no row in connexions.
        sql += " on C.user_id = J.user_id";

        //** Left join on the local photos **//
        sql += " left join user_photo P";
        sql += " on C.user_id = P.user_id";

        ArrayList<Object[]> list;
        String group_id = String.valueOf(PageList.p11.ADAP.list.get(PageList.p11_row).group_id);
        list = DbTool.getTable(sql, new String[]{group_id});

        ArrayList<P12_Row> er_list;
        er_list = new ArrayList<P12_Row>();
        for (int i = 0; i < list.size(); i++) {
            Long eId = (Long) list.get(i)[0];
            String fname = (String) list.get(i)[1];
            String lname = (String) list.get(i)[2];
            String email = (String) list.get(i)[3];
            // The casts expect Long values, and the case expression keeps the date from being
            // null.
            int nb_info = ((Long)list.get(i)[4]).intValue();
            long dt = ((Long)list.get(i)[5]).longValue();

            P12_Row er = new P12_Row(eId, fname,lname,email, nb_info, dt);
            er_list.add(er);
        }
        return er_list;
    }

    //** Download the photos newer than the local ones **//
    void download_photo() {

        String sql = "select C.user_id";
        sql += ",C.photo_date,P.create_date local_photo_date";
        sql += ",C.fname || C.lname || C.email name";
        sql += " from connexions C ";

        sql += " left join user_photo P";
        sql += " on C.user_id = P.user_id";

        // The candidates are the distinct members of the group in grp_co.
        sql += " where C.user_id in ";
        sql +=" ( select distinct user_id from grp_co";
        sql += " where group_id = ?) ";

        ArrayList<Object[]> list;
        String group_id = String.valueOf(PageList.p11.ADAP.list.get(PageList.p11_row).group_id);
        list = DbTool.getTable(sql, new String[]{group_id});

        List<Long[]> user_list = new ArrayList<Long[]>();
        for (int i = 0; i < list.size(); i++) {

            Long user_id = (Long) list.get(i)[0];
            Long photo_date = (Long) list.get(i)[1];
            Long local_photo_date = (Long) list.get(i)[2];

            // Members without a server photo date have nothing to fetch.
            if (photo_date == null) {continue;}

            // A server date of 200 against a local 150 downloads, against a local 200 skips, and
            // with no local copy downloads.
            if (local_photo_date == null || photo_date > local_photo_date) {

                // Each entry pairs a user id with the server photo date for the download task.
                user_list.add(new Long[]{user_id, photo_date});
            }
        }

        if (user_list.size() > 0) {

            HttpPhoto t = new HttpPhoto();
            // The session id must be set before execute starts the task.
            t.SN_S = getSessionId();
            t.execute(user_list);

        } else p12.refresh_list();
    }

    void delete_correspondant(long owner_id) {

        JSONObject param = getHttpPostParam();

        try {

            // Code 11 carries the group and member ids at top level and inside data, where the
            // member id is named owner_id.
            param.put("instruction_code", 11);
            param.put("group_id", PageList.p11.ADAP.list.get(PageList.p11_row).group_id);
            param.put("correspondant_id", owner_id);

            JSONObject data = new JSONObject();
            data.put("owner_id", owner_id);
            data.put("group_id", PageList.p11.ADAP.list.get(PageList.p11_row).group_id);

            param.put(Constant.POST_HTTP_PARAM, data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(param);
    }


    void refresh_correspondant() {
        JSONObject param = getHttpPostParam();

        try {
            // Code 16 sends only the code, with no data object.
            param.put("instruction_code",16);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(param);
    }

    /**
     * onPostExecute refreshes the list whether or not the download succeeded.
     */
    class HttpPhoto extends HttpPostAsynchPhoto {

        @Override
        protected void onPostExecute(Boolean ok) {
            p12.refresh_list();
        }
    }

}
