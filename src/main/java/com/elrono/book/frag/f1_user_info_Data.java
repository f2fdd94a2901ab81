/*
 * Reads a user's info rows from the local table info_crpdt and turns them into row objects, and
 * asks for fresh data by posting an HTTP instruction with code 17.
 */
package com.elrono.book.frag;

import com.elrono.book.app.AppData;
import com.elrono.book.data.DbTool;
import com.elrono.book.http.HttpInstruction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class f1_user_info_Data extends AppData {

    private f1_user_info fuserinfo;
    public f1_user_info_Data(f1_user_info fuserinfo) {
        this.fuserinfo = fuserinfo;
    }

    ArrayList<f1_user_info_Row> getInfoList(long user_id) {
        // When info_title is null, the query puts in translated text 52 followed by the language
        // name; owner_id is bound as a parameter.
        String query = "select info_id,info_type" +
                ",case " +
                " when info_title is null then '" +
                AppData.getLangTraduction(52) + DbTool.getLangName() + "'" +
                " else info_title end info_title" +
                " ,info_content,create_date" +
                " from info_crpdt" +
                " where owner_id = ?";
        ArrayList<Object[]> data = DbTool.getTable(query, new String[] {String.valueOf(user_id)});
        ArrayList<f1_user_info_Row> list = new ArrayList<>();
        for (int i=0; i< data.size(); i++) {
            // The casts follow the order of the select columns and expect integer columns to come
            // back as Long; info_type is narrowed to int and create_date becomes dt.
            list.add(new f1_user_info_Row(
                    (long) data.get(i)[0]
                    ,(int) (long) data.get(i)[1]
                    ,(String) data.get(i)[2]
                    ,(String) data.get(i)[3]
                    , (long)data.get(i)[4]
            ));
        }
        return list;
    }

    public void refresh_info() {
        JSONObject jsonParam = getHttpPostParam();
        // If the code cannot be added to the JSON, nothing is sent.
        try {
            jsonParam.put("instruction_code", 17);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(jsonParam);
    }

}
