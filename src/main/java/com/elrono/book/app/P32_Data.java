/*
 * Handles the database and network side of P32. It builds the two candidate lists by SQL through
 * DbTool, counts ticked rows, and turns the ticks into one recipient list posted through
 * HttpInstruction. It keeps the owning fragment but no list state; the selections live in the
 * adapters that P32 passes in.
 */
package com.elrono.book.app;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpInstruction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class P32_Data extends AppData {
    private P32 p32;

    public P32_Data(P32 activity32) {
        p32=activity32;
    }

    /**
     * The left join with B.email is null keeps only contacts whose email is in neither connexions
     * nor cx_req_to. A keyword is matched as a substring of email or name through two bound LIKE
     * parameters, so "ann" becomes "%ann%". A null or empty keyword returns every row, ordered by
     * name.
     */
    ArrayList<P32_Row> getInfoList_search(String search_keyword,Boolean selected) {
        String
                sql="select A.email,A.name from contact A";
        sql+=" left join (select email from connexions union select email from cx_req_to) B";
        sql+=" on A.email = B.email";
        sql+=" where B.email is null";
        ArrayList<Object[]> table;
        if(search_keyword==null||search_keyword.equals("")){
            sql+=" order by A.name";
            table=DbTool.getTable(sql,null);
        }else{
            sql+=" and (A.email like ?";
            sql+=" or A.name like ?)";
            sql+=" order by A.name";
            table=DbTool.getTable(sql,new String[]{"%"+search_keyword+"%","%"+search_keyword+"%"});
        }

        ArrayList<P32_Row> liste=new ArrayList<P32_Row>();
        for (int i = 0; i < table.size(); i++) {
            String email=(String)table.get(i)[0];
            // Rows that fail Outil.isValidEmail are dropped, so the list can be shorter than the
            // query result.
            if(Outil.isValidEmail(email)){
                liste.add(new P32_Row((String)table.get(i)[1],email,selected));
            }
        }
        return liste;
    }
    /**
     * Keeps second-degree rows whose email is in neither cx_req_from nor cx_req_to, searches
     * email, first and last name, and orders by last name, then first name.
     */
    ArrayList<P32_Row2> getInfoList_search2(String search_keyword,Boolean selected) {
        String
                sql="select A.user_id, A.fname,A.lname,A.email,A.nb_link from connexion_two A";
        sql+=" left join cx_req_from B on A.email = B.email";
        sql+=" left join cx_req_to C on A.email = C.email where B.email is null and C.email is null";
        ArrayList<Object[]> table;
        if(search_keyword==null||search_keyword.equals("")){
            sql+=" order by A.lname,A.fname";
            table=DbTool.getTable(sql,null);
        }else{
            sql+=" and (A.email like ?";
            sql+=" or A.fname like ?";
            sql+=" or A.lname like ?)";
            sql+=" order by A.lname,A.fname";
            table=DbTool.getTable(sql,new String[]{"%"+search_keyword+"%","%"+search_keyword+"%","%"+search_keyword+"%"});
        }
        ArrayList<P32_Row2> liste=new ArrayList<P32_Row2>();
        for (int i = 0; i < table.size(); i++) {
            // Columns 0 and 4 must come back as non-null Long values, since they are unboxed to
            // long and int.
            liste.add(new P32_Row2((long)table.get(i)[0],(String)table.get(i)[1],(String)table.get(i)[2],(String)table.get(i)[3],((Long)table.get(i)[4]).intValue(),selected));
        }
        return liste;
    }






    /**
     * Collects ticked emails from list one, then list two, without duplicates. The typed email is
     * added unless it is already in connexions; if it is, and nothing is ticked, notice 216 is
     * shown. Example: a@x ticked in both lists, b@y ticked in list two and an unconnected c@z
     * typed give [a@x, b@y, c@z]. Nothing is posted if the list ends empty.
     */
    public void send_email(String msg, P32_List ADAP, P32_List2 ADAP2, String my_email) {
        ArrayList<String> liste=new ArrayList<String>();
        for (int i = 0; i < ADAP.list.size(); i++) {
            if(ADAP.list.get(i).selected){
                addInListIfNotExist(liste,ADAP.list.get(i).email);
            }
        }
        for (int i = 0; i < ADAP2.list.size(); i++) {
            if(ADAP2.list.get(i).selected){
                addInListIfNotExist(liste,ADAP2.list.get(i).email);
            }
        }
        if(!my_email.equals("")) {
            if(!isEmailConnected(my_email)){
                addInListIfNotExist(liste, my_email);
            }else if(liste.size()==0){
                PageList.notify(216);
            }
        }

        if(liste.size()>0){
            send_invitation_multiple(liste,msg);
        }
    }
    /**
     * A linear, case-sensitive scan that keeps the order in which emails were first added.
     */
    private void addInListIfNotExist(ArrayList<String> liste,String email) {;
        for (int k = 0; k < liste.size(); k++) {
            if(email.equals(liste.get(k))){
                return;
            }
        }
        liste.add(email);
    }

    public boolean isEmailConnected(String email) {
        return  DbTool.getRowNumber("select count(1) cpt from  connexions where email=?", new String[]{String.valueOf(email)})>0;
    }

    /**
     * Checks for null because list one has no adapter while contact permission is pending. An
     * email ticked in both lists counts twice here, although send_email sends it once.
     */
    public int getNbSelected(P32_List ADAP, P32_List2 ADAP2) {
        int nb=0;
        if(ADAP!=null && ADAP.list!=null){
            for (int i = 0; i < ADAP.list.size(); i++) {
                if(ADAP.list.get(i).selected){
                    nb++;
                }
            }
        }
        if(ADAP2!=null && ADAP2.list!=null){
            for (int i = 0; i < ADAP2.list.size(); i++) {
                if(ADAP2.list.get(i).selected){
                    nb++;
                }
            }
        }
        return nb;
    }
    /**
     * Adds instruction 19, the email array and the message to the base parameters from
     * getHttpPostParam. If building the JSON fails, the stack trace is printed and nothing is
     * sent.
     */
    public void send_invitation_multiple(ArrayList<String> liste,String msg){
        JSONArray jA = new JSONArray(liste);
        JSONObject params=getHttpPostParam();
        try {
            params.put("instruction_code",19);
            params.put("string_array",jA);
            params.put("correspondant_msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(params);
    }

}
