/*
 * Finds the connexions outside the selected group and sends the ones the user picked to be added.
 * getUserLeftList feeds P13b_add_cor's adapter. add_cor_list walks that adapter's rows and posts
 * instruction 5 with the group id and the picked user ids through HttpInstruction.
 */
package com.elrono.book.app;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpInstruction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class P13b_add_cor_Data extends AppData {
    private P13b_add_cor p13b_add_cor;

    public P13b_add_cor_Data(P13b_add_cor p13badd_cor) {
        super();
        p13b_add_cor = p13badd_cor;
    }

    ArrayList<P13b_add_cor_Row> getUserLeftList() {
        // The subquery leaves out users already in grp_co for this group; rows are ordered by last
        // name, then first name.
        String sql = "select user_id,fname,lname,email from connexions where user_id not in (select user_id  from grp_co  where group_id = ?) order by lname, fname ";
        String[] params = new String[]{String.valueOf(PageList.p11.ADAP.list.get(PageList.p11_row).group_id)};
        ArrayList<Object[]> list = DbTool.getTable(sql, params);
        ArrayList<P13b_add_cor_Row> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Columns are passed in select order: user_id, fname, lname, email.
            rows.add(new P13b_add_cor_Row((long) list.get(i)[0], (String) list.get(i)[1], (String) list.get(i)[2], (String) list.get(i)[3]));
        }
        return rows;
    }

    public void add_cor_list() {
        long id_grp = PageList.p11.ADAP.list.get(PageList.p11_row).group_id;
        ArrayList<Long> users_id_add = new ArrayList<>();
        for (int i = 0; i < p13b_add_cor.ADAP.list.size(); i++) {
            if (p13b_add_cor.ADAP.list.get(i).isAdd == 1) {
                users_id_add.add(p13b_add_cor.ADAP.list.get(i).user_id);
            }
        }
        // If nothing was picked, no request is sent.
        if (users_id_add.size() == 0) {
            return;
        }
        JSONArray array_add = new JSONArray(users_id_add);
        JSONObject httpParams = getHttpPostParam();
        try {
            httpParams.put("instruction_code", 5);
            httpParams.put("group_id", PageList.p11.ADAP.list.get(PageList.p11_row).group_id);
            httpParams.put("long_array", array_add);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(httpParams);
    }

}
