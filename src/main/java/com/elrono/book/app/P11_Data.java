/*
 * Reads the group list from the local view v11 and sends group changes (add, rename, delete,
 * refresh) as HTTP instructions. getGrpList maps each five-column row into a P11_Row. Each sending
 * method starts from getHttpPostParam and adds an instruction_code. Changes also carry a nested
 * data object under Constant.POST_HTTP_PARAM. The object then goes to a fresh HttpInstruction.
 * None of the sending methods edits the local database or any list itself.
 */
package com.elrono.book.app;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.http.HttpInstruction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class P11_Data extends AppData {

    /**
     * Columns are read by position, so the select order must match the constructor: id, name, info
     * count, user count, creation date. The casts expect integer columns as Long, and a null count
     * or date would throw when unboxed. An empty view gives an empty list.
     */
    ArrayList<P11_Row> getGrpList(){
        String sql ="select group_id,group_name,nb_info,nb_user,create_date";
        sql +=" from v11";
        ArrayList<Object[]> list;
        list = DbTool.getTable(sql, null);

        ArrayList<P11_Row> grp_list;
        grp_list  = new ArrayList<>();
        for(int i = 0; i < list.size();i++){
            P11_Row grp = new P11_Row(
                    (Long)list.get(i)[0],
                    (String)list.get(i)[1],
                    ((Long)list.get(i)[2]).intValue(),
                    ((Long)list.get(i)[3]).intValue(),
                    ((Long)list.get(i)[4]).longValue());
            grp_list.add(grp);
        }
        return grp_list;
    }

    void change_name(long group_id, String new_name){
        JSONObject param = getHttpPostParam();

        try {
            // The codes used in this class are 2 add, 3 rename, 4 delete and 15 refresh. The id
            // and name are written both at top level and inside the data object.
            param.put("instruction_code",3);
            param.put("group_id",group_id);
            param.put("group_name",new_name);

            JSONObject data = new JSONObject();
            data.put("group_id",group_id);
            data.put("group_name",new_name);

            param.put(Constant.POST_HTTP_PARAM,data);

        } catch (JSONException e) {
            // On a JSON failure the stack trace is printed and no instruction is sent.
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(param);
    }

    public void delete_grp(long group_id) {
        JSONObject param = getHttpPostParam();

        try {
            param.put("instruction_code",4);
            param.put("group_id",group_id);

            JSONObject data = new JSONObject();
            data.put("group_id",group_id);
            param.put(Constant.POST_HTTP_PARAM,data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(param);
    }

    public void add_grp(String new_name) {
        JSONObject param = getHttpPostParam();

        try {
            param.put("instruction_code",2);
            param.put("group_name",new_name);

            JSONObject data = new JSONObject();
            data.put("group_name",new_name);
            param.put(Constant.POST_HTTP_PARAM,data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(param);
    }

    public void refresh_grp() {
        JSONObject param = getHttpPostParam();
        try {
            // Refresh sends only the code, with no data object.
            param.put("instruction_code",15);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(param);
    }
}
