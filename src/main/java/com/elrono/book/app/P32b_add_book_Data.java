/*
 * Loads and saves the group sharing that P32b_add_book shows. getBookList left-joins all groups
 * against the grp_co rows of the selected contact, so each group is listed with share 1 when a
 * link exists and 0 otherwise, ordered by creation date. update_book_list compares each row's
 * edited new_share with its loaded share, sorts the changed group ids into add and delete lists,
 * and sends them in one HTTP instruction. Nothing is sent when no row changed.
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

class P32b_add_book_Data extends AppData {
    private P32b_add_book p32b_add_book;

    public P32b_add_book_Data(P32b_add_book p) {
        p32b_add_book = p;
    }

    /**
     * The casts expect DbTool to return the integer columns as Long objects. The share flag is
     * then narrowed to an int 0 or 1.
     */
    ArrayList<P32b_add_book_Row> getBookList(){
        ArrayList<Object[]> data = DbTool.getTable(
                " select A.group_id, A.group_name ,case when B.group_id is null then 0 else 1 end share" +
                        " from groups A left join (select group_id from grp_co where user_id = ?) B on A.group_id = B.group_id " +
                        "order by A.create_date", new String[]{String.valueOf(PageList.p31.ADAPa.list.get(PageList.p31.ADAPa.row_selected).user_id)});

        ArrayList<P32b_add_book_Row> book_list = new ArrayList<>();
        for ( int i = 0; i < data.size(); i++){
            book_list.add( new P32b_add_book_Row(
                    (Long) data.get(i)[0], //book_id
                    (String) data.get(i)[1], //book name
                    ((Long) data.get(i)[2]).intValue()) // share
            );
        }
        return book_list;
    }

    public void update_book_list(){

        ArrayList<Long> add_list = new ArrayList();
        ArrayList<Long> delete_list = new ArrayList();

        // Example: a row loaded with share 0 and switched on (new_share 1) goes to add_list, a row
        // loaded with 1 and switched off goes to delete_list, and an untouched row goes to
        // neither.
        for ( int i = 0; i < p32b_add_book.ADAP.list.size(); i++){
            if(p32b_add_book.ADAP.list.get(i).new_share != p32b_add_book.ADAP.list.get(i).share) {
                if (p32b_add_book.ADAP.list.get(i).new_share == 1) {
                    add_list.add(p32b_add_book.ADAP.list.get(i).grp_id);
                } else {
                    delete_list.add(p32b_add_book.ADAP.list.get(i).grp_id);
                }
            }
        }
        // Skips the network request when the user only toggled switches back to their loaded
        // state.
        if( delete_list.size() == 0 && add_list.size() == 0) return;

        long user_id = PageList.p31.ADAPa.list.get(PageList.p31.ADAPa.row_selected).user_id;

        JSONArray delete_array = new JSONArray(delete_list);
        JSONArray add_array = new JSONArray(add_list);

        // The lists travel twice: at the top level as long_array (deletes) and long_array_2
        // (adds), and in the nested object under POST_HTTP_PARAM as group_id_delete and
        // group_id_add.
        JSONObject jsonFilterParam = getHttpPostParam();
        try {
            jsonFilterParam.put("instruction_code", 85);
            jsonFilterParam.put("correspondant_id", user_id);
            jsonFilterParam.put("long_array", delete_array);
            jsonFilterParam.put("long_array_2", add_array);

            JSONObject json = new JSONObject();
            json.put("correspondant_id", user_id);
            json.put("group_id_add", add_array);
            json.put("group_id_delete", delete_array);

            jsonFilterParam.put(Constant.POST_HTTP_PARAM, json);
        } catch (JSONException e) {
            // On a JSON error the method returns and sends nothing.
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(jsonFilterParam);
    }
}
