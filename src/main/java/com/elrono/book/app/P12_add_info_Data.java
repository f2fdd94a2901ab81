/*
 * Reads the info entries, with their share state for the selected group, from the local database,
 * and on save sends only the entries whose switch changed. getInfoList feeds P12_add_info's
 * adapter. update_info_list later walks that adapter's rows, splits the changes into additions and
 * removals, posts them through HttpInstruction and refreshes the group's nb_info in PageList.p11's
 * adapter.
 */
package com.elrono.book.app;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpInstruction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class P12_add_info_Data extends AppData {
    private P12_add_info p12_add_info;

    public P12_add_info_Data(P12_add_info p12_addinfo) {
        super();
        p12_add_info = p12_addinfo;
    }

    ArrayList<P12_add_info_Row> getInfoList() {
        // The left join against the group's distinct info ids gives share 1 for linked entries and
        // 0 otherwise, and distinct keeps each entry to one row. A null title becomes translated
        // text 52 plus DbTool.getLangName(). Its single quotes are doubled so the inlined literal
        // stays valid SQL, e.g. l'x becomes 'l''x'.
        String sql = "select A.info_id,A.info_type,A.info_content," +
                "case " +
                " when A.info_title is null then '" + (getLangTraduction(52) + DbTool.getLangName()).replace("'", "''") + "' " +
                "else A.info_title " +
                "end info_title," +
                "case " +
                "when B.info_id is null then 0 " +
                "else 1 " +
                "end share " +
                "from info A " +
                "left join (select distinct info_id from info_group where group_id = ?) B " +
                " on A.info_id = B.info_id " +
                "order by A.info_type asc, A.create_date desc";
        String[] params = new String[]{String.valueOf(PageList.p11.ADAP.list.get(PageList.p11_row).group_id)};
        ArrayList<Object[]> list = DbTool.getTable(sql, params);
        ArrayList<P12_add_info_Row> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Columns arrive as info_id, info_type, info_content, info_title, share, which matches
            // the constructor's order. Integer columns come back as Long and are narrowed with
            // intValue.
            rows.add(new P12_add_info_Row((long) list.get(i)[0], ((Long) list.get(i)[1]).intValue(),
                    (String) list.get(i)[2], (String) list.get(i)[3], ((Long) list.get(i)[4]).intValue()));
        }
        return rows;
    }

    public void update_info_list() {
        long id_grp = PageList.p11.ADAP.list.get(PageList.p11_row).group_id;
        ArrayList<Long> info_id_add = new ArrayList<>();
        ArrayList<Long> info_id_delete = new ArrayList<>();
        // A row counts only when new_share differs from share. A change from 0 to 1 goes to the
        // add list and one from 1 to 0 to the delete list; share 1 with new_share 1 is skipped.
        for (int i = 0; i < p12_add_info.ADAP.list.size(); i++) {
            if (p12_add_info.ADAP.list.get(i).new_share != p12_add_info.ADAP.list.get(i).share) {
                if (p12_add_info.ADAP.list.get(i).new_share == 1) {
                    info_id_add.add(p12_add_info.ADAP.list.get(i).info_id);
                } else {
                    info_id_delete.add(p12_add_info.ADAP.list.get(i).info_id);
                }
            }

        }
        // With no change nothing is sent and nb_info keeps its value.
        if (info_id_delete.size() == 0 && info_id_add.size() == 0) {
            return;
        }
        JSONArray array_delete = new JSONArray(info_id_delete);
        JSONArray array_add = new JSONArray(info_id_add);
        // Removals and additions go both as long_array and long_array_2 and again inside an object
        // stored under Constant.POST_HTTP_PARAM.
        JSONObject httpParams = getHttpPostParam();
        try {
            httpParams.put("instruction_code", 44);
            httpParams.put("group_id", id_grp);
            httpParams.put("long_array", array_delete);
            httpParams.put("long_array_2", array_add);
            JSONObject instruction = new JSONObject();
            instruction.put("grp_id", id_grp);
            instruction.put("info_id_add", array_add);
            instruction.put("info_id_delete", array_delete);
            httpParams.put(Constant.POST_HTTP_PARAM, instruction);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(httpParams);
        // The count comes from the switches, not from any server reply; e.g. 2 of 5 rows switched
        // on gives 2.
        PageList.p11.ADAP.list.get(PageList.p11_row).nb_info = nb_select();
        PageList.p11.ADAP.notifyDataSetChanged();
    }

    /**
     * Counts every row with new_share 1, whether it changed or not.
     */
    private int nb_select() {
        int nb = 0;
        for (int i = 0; i < p12_add_info.ADAP.list.size(); i++) {
            if (p12_add_info.ADAP.list.get(i).new_share == 1) {
                nb++;
            }
        }
        return nb;
    }

}
