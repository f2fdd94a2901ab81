/*
 * Checks and sends create and update requests for info entries entered in P22, and sends
 * per-language title changes. Input is checked in order: non-empty title, non-empty content, then
 * the type's content pattern. The title must also be unique in the local `info` table. Each
 * request starts from `getHttpPostParam`, adds an instruction code and fields, and runs through
 * `HttpInstruction`. `updateLangTitle` reads the fragment's `p23_title_List`, sends only the
 * titles that changed, and then clears that list.
 */
package com.elrono.book.app;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpInstruction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P22_Data extends AppData {
    private P22 fragment;

    public P22_Data(P22 p_SL){
        fragment = p_SL;
    }


    /**
     * `r` indexes P21's list, and the type comes from that stored row rather than from the screen.
     * For type 45 a failed `isInputValid` still shows its notification, but the update goes on.
     */
    public void updatde_info(int r, String tt, String cp) {
        int code = PageList.p21.ADAP.list.get(r).info_type;
        if(!isInputValid(tt,cp,code) && code != 45) return;
        // The new title is trimmed before being compared with the stored title, which is not
        // trimmed. For content both sides are trimmed. Type 45 content never counts as changed.
        boolean title_is_new =  !tt.trim().equals(PageList.p21.ADAP.list.get(r).info_title);
        boolean content_new_name = (!cp.trim().equals(PageList.p21.ADAP.list.get(r).info_content.trim()) && code != 45);
        if( !title_is_new && !content_new_name){
            PageList.notify(236);
            return;
        }
        long info_id = PageList.p21.ADAP.list.get(r).info_id;
        // The entry's own id is excluded, so keeping the current title is not reported as a
        // duplicate.
        if(isExisteUpdateTitle(tt,info_id)){
            PageList.notify(233);
            return;
        }

        // Code 31 means the title changed, 32 the content changed, 33 both changed. Code 0 cannot
        // be sent, because the no-change case returned earlier.
        int instruction_code = 0;
        if(title_is_new && !content_new_name ) instruction_code = 31;
        if(!title_is_new && content_new_name ) instruction_code = 32;
        if(title_is_new && content_new_name ) instruction_code = 33;

        JSONObject sendjson = getHttpPostParam();

        try {
            sendjson.put("instruction_code", instruction_code);
            sendjson.put("info_id", info_id );
            sendjson.put("content_type", code);
            sendjson.put("info_subject",tt);
            sendjson.put("content_txt", cp );
            // The id, type, title and content are repeated inside a nested object under
            // `POST_HTTP_PARAM`.
            JSONObject jsonparam = new JSONObject();
            jsonparam.put("info_id", info_id);
            jsonparam.put("info_type", PageList.p21.ADAP.list.get(r).info_type);
            jsonparam.put("title", tt);
            jsonparam.put("content", cp);
            sendjson.put(Constant.POST_HTTP_PARAM, jsonparam);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(sendjson);
    }

    public void add_info(int code, String tt,String cp) {
        if(!isInputValid(tt,cp,code)) return;
        if(isExisteTitle(tt)){
            PageList.notify(233);
            return;
        }

        // POST
        JSONObject sendjson = getHttpPostParam();

        try {
            // Instruction 30 creates an entry. Only the title goes into the nested parameter
            // object.
            sendjson.put("instruction_code",30);
            sendjson.put("info_subject",tt);
            sendjson.put("content_type", code);
            sendjson.put("content_txt", cp);
            JSONObject jsonparam = new JSONObject();
            jsonparam.put("title",tt);
            sendjson.put(Constant.POST_HTTP_PARAM, jsonparam);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(sendjson);
    }


    private Boolean isInputValid(String tt, String cp, int code){

        // The empty checks are exact, so whitespace-only input passes them and is left to the
        // pattern check.
        if(tt.equals("")){
            PageList.notify(232);
            return false;
        }
        if(cp.equals("")){
            PageList.notify(237);
            return false;
        }
        if(!isContentValid(cp, code)){
            // Routed through the fragment so the message carries the type's placeholder as a
            // prefix.
            fragment.notify(291,code);
            return false;
        }
        return true;
    }

    private Boolean isContentValid(String cp, int code){
        String valid_filter = Constant.TYPE_INFO_VALID[Constant.getIndexFromInfotype(code)];
        // A filter of "N" accepts any content. Otherwise the type's pattern goes to
        // `Outil.isRegexValid`.
        if( valid_filter.equals("N")) return true;
        return Outil.isRegexValid(cp,valid_filter);
    }



    private boolean isExisteTitle(String tt){
        String sql = "select count(1) cpt";
        sql += " from info ";
        sql += " where info_title = ?";
        Object[] res = DbTool.getTable(sql,new String[]{tt}).get(0);
        // The first column of the first row holds the `count(1)` result, which is cast to `long`.
        // Any count above zero means the title is taken.
        if((long)res[0] == 0)    return false;
        return true;
    }
    private boolean isExisteUpdateTitle(String tt,long updateid) {
        String sql = "select count(1) cpt";
        sql += " from info ";
        sql += " where info_title = ?";
        sql += " and info_id != ?";
        // The id is bound as a string parameter, next to the title.
        Object[] res = DbTool.getTable(sql,new String[]{tt,String.valueOf(updateid)}).get(0);
        if((long)res[0] == 0)    return false;
        return true;
    }


    public void updateLangTitle(long info_id) {

        // With no title list loaded there is nothing to send.
        if (fragment.p23_title_List == null) {
            return;
        }

        ArrayList<String> title_replace = new ArrayList<String>();
        ArrayList<Integer> lang_id = new ArrayList<Integer>();
        boolean check_update = false;


        for (int i = 0; i < fragment.p23_title_List.list.size(); i++) {
            String old_title = fragment.p23_title_List.list.get(i).title;
            String title = fragment.p23_title_List.list.get(i).new_title;
            String iso = fragment.p23_title_List.list.get(i).iso_lang;

            // Only entries whose `new_title` differs from `title` are collected, keeping the title
            // and the language id at the same index.
            if (!old_title.equals(title)) {
                title_replace.add(title);
                lang_id.add(fragment.p23_title_List.list.get(i).lang_id);
                check_update = true;
            }
        }
        if (!check_update) {
            return;
        }

        JSONArray title_a = new JSONArray(title_replace);
        JSONArray lng_a = new JSONArray(lang_id);

        // The list is cleared before sending, so a repeated call returns early until a new list is
        // set.
        fragment.p23_title_List = null;

        //** POST **//
        JSONObject sendjson = getHttpPostParam();


        try {
            // Instruction 41 sends language ids in `int_array` and the matching titles in
            // `string_array`.
            sendjson.put("instruction_code", 41);
            sendjson.put("int_array", lng_a);
            sendjson.put("string_array", title_a);
            sendjson.put("info_id", info_id);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        new HttpInstruction().execute(sendjson);
    }

}
