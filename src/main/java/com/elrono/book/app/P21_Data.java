/*
 * Reads and changes the data behind P21. getInfoList builds the list rows from the local info
 * table. delete_info and change_name send instructions to the server through HttpInstruction, each
 * on top of the base parameters from getHttpPostParam. Neither sends anything when its check
 * fails: a delete is refused while groups are attached, and a rename is skipped when nothing
 * changed.
 */
package com.elrono.book.app;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpInstruction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class P21_Data extends AppData{
    private P21 p21 ;
    public P21_Data(P21 mnp21){p21 = mnp21;}
    ArrayList<P21_Row> getInfoList(){
        String sql =  "select A.info_id,A.info_type" ;
               // A null title is replaced by translation 52 followed by DbTool.getLangName(), both
               // inside one quoted SQL literal.
               sql += ",case  when A.info_title is null then '" + AppData.getLangTraduction(52);
               sql += DbTool.getLangName() ;
               sql +="' else A.info_title end info_title";
               sql += ",A.info_content" ;
               sql += ",case when B.nb_grp is null then 0 else B.nb_grp end nbgrp" ;
               sql += ",A.create_date";
               sql += " from info A" ;
               // The left join counts distinct groups per info. Infos with no info_group rows get
               // null, which the case expression above turns into 0.
               sql += " left join (select info_id,count(distinct group_id) nb_grp from info_group group by info_id) B";
               sql += " on A.info_id = B.info_id";
        ArrayList<Object[]> lista = DbTool.getTable(sql,null);
        ArrayList<P21_Row> rows = new ArrayList<P21_Row> ();
        // Integer columns are read as long, so the type and the group count are narrowed to int.
        // For example, {7L, 10L, "t", "c", 2L, d} becomes P21_Row(7, 10, "t", "c", 2, d).
        for (int i = 0;i<lista.size();i++) rows.add(new P21_Row (
                (long)lista.get(i)[0],(int)(long)lista.get(i)[1],(String)lista.get(i)[2],(String)lista.get(i)[3],(int)(long)lista.get(i)[4],(long)lista.get(i)[5] ) );
        return rows;
    }

    private long getNbGrpAttached(long info_id){
        // Counts info_group rows rather than distinct groups. It is zero exactly when the list
        // shows 0 groups.
        String sql =  "select count(1) from info_group where info_id=?";
        return DbTool.getRowNumber(sql,new String []{String.valueOf(info_id)});
    }

    public void delete_info(long info_id,int info_type) {
        // An info still attached to any group is not deleted; notify(242) is shown instead.
        if (getNbGrpAttached(info_id) > 0) { PageList.notify(242) ; return ;   }
        JSONObject params = getHttpPostParam() ;
        try {
                // Instruction 35 carries the type and id, with info_id repeated in the nested
                // POST_HTTP_PARAM object. A JSON error drops the request silently.
                params.put("instruction_code", 35);
                params.put("content_type",info_type);
                params.put("info_id",info_id);
                JSONObject subparams = new JSONObject() ;
                subparams.put("info_id",info_id);
                params.put (Constant.POST_HTTP_PARAM, subparams) ;

        } catch (JSONException e) {
            return;
        }
        new HttpInstruction().execute(params) ;
    }

    void change_name(String firstname, String lastname) {
        String old_name = DbTool.parameterRead("first_name") ;
        String old_lname = DbTool.parameterRead("last_name");
        // Both names must match to skip. A new last name with the same first name still sends the
        // request.
        if (old_name.equals(firstname)){
            if (old_lname.equals(lastname)){
                return;
            }
        }
        // The navigation header is updated before the request is sent, whatever the server's
        // answer.
        PageList.nav.header1.setText(firstname + " " + lastname);
        JSONObject params = getHttpPostParam() ;
        try {
            params.put("instruction_code", 21);
            params.put("given_name", firstname);
            params.put("family_name", lastname);
            JSONObject sub_param = new JSONObject() ;
            sub_param.put("new_fname",firstname);
            sub_param.put("new_lname",lastname);
            params.put (Constant.POST_HTTP_PARAM, sub_param) ;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(params) ;
    }
}
