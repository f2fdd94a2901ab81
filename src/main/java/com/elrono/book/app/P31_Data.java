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

// List connexion page 31 (contact)

public class P31_Data extends AppData
{


    String email_to_send = "";
    String msg_to_send = "";
    /**
     * Set by accept_request_from so accept_request_post, which takes no argument, knows which
     * request to move; a second accept before the post runs replaces it.
     */
    long accept_user_id;

    public P31_Data(P31 p)
    {
        this.p31 = p;
    }

    /**
     * Local connexions, each with the number of distinct info_id rows it owns in info_crpdt,
     * filtered by the search box and sorted by the page's current column and direction.
     */
    ArrayList<P31a_Row> getConnexionList()
    {

        // ------------- connexions ------------------

        String name_search = p31.name_search.getText().toString();
        int sort_index = p31.sort_index;
        boolean sort_acs = p31.sort_acs[sort_index];

        // The case expressions turn a null create_date or a missing info count into 0, so the Long
        // and long casts in the loop never meet null.
        String sql1 = "select C.user_id, C.fname,C.lname,C.email,case when C.create_date is null then 0 " +
                " else C.create_date end create_date,case when B.nb_info is null then 0" +
                " else  B.nb_info end nb_info from connexions C " +
                " left join (select owner_id,count(distinct info_id) nb_info from info_crpdt group by owner_id) " +
                "B on C.user_id = B.owner_id";

        // Three placeholders, matched one to one by the three-element argument array passed when a
        // search is given.
        if(!name_search.equals("")) {
            sql1 += " where C.fname like ?";
            sql1 += " or C.lname like ?";
            sql1 += " or C.email like ?";
        }

        String sort1 = "C.lname COLLATE NOCASE";
        String sort2 = "C.fname COLLATE NOCASE";
        String sort3 = "C.create_date";

        // Index 0 keeps the last-name-first default set above, 1 sorts by first name first and 2
        // by date first, then last and first name.
        switch(sort_index)
        {
            case 1:
                sort1 = "C.fname COLLATE NOCASE";
                sort2 = "C.lname COLLATE NOCASE";
                break;
            case 2:
                sort1 = "C.create_date";
                sort2 = "C.lname COLLATE NOCASE";
                sort3 = "C.fname COLLATE NOCASE";
                break;
        }

        String sort_txt = " asc";
        if(!sort_acs)
            sort_txt = " desc";

        // Example: descending on index 2 gives " order by C.create_date desc,C.lname COLLATE
        // NOCASE desc,C.fname COLLATE NOCASE desc".
        sql1 += " order by " + sort1 + sort_txt + "," + sort2 + sort_txt + "," + sort3 +sort_txt;

        ArrayList list1;

        if(name_search.equals(""))
        {
            list1 = DbTool.getTable(sql1, null);
        }else {
            // Wrapped in % so the text matches anywhere in first name, last name or email.
            name_search = "%" + name_search + "%";
            list1 = DbTool.getTable(sql1, new String[]{name_search, name_search, name_search});
        }

        ArrayList<P31a_Row> all_list = new ArrayList<P31a_Row>();
        // --------- connexions----------------
        for(int i = 0; i < list1.size(); i++)
        {
            // Indexes follow the select list: 0 user_id, 1 fname, 2 lname, 3 email, 4 create_date,
            // 5 nb_info. The count comes back as Long, hence the double cast.
            long user_id = (Long)(((Object[])list1.get(i))[0]);
            all_list.add(new P31a_Row(user_id,(String) (((Object[])list1.get(i))[1]), //fname
                    (String) (((Object[])list1.get(i))[2]), //lname
                    (String) (((Object[])list1.get(i))[3]), //email
                    (Long) (((Object[])list1.get(i))[4]), //create date
                    (int)(long)(((Object[])list1.get(i))[5]) //nb info
            ));
        }

        return all_list;
    }

    /**
     * Incoming connexion requests. There is no order by, so rows come in whatever order the
     * database returns them.
     */
    ArrayList<P31b_Row> getFromRequestList()
    {
        // ------------ from request --------------------

        String sql = "select C.user_id, C.fname,C.lname,C.email";
        sql += ",C.msg,C.create_date";
        sql += " from cx_req_from C ";
        sql += " left join user_photo P";
        sql += " on C.user_id = P.user_id";

        ArrayList list = DbTool.getTable(sql, null);
        ArrayList<P31b_Row> all_list = new ArrayList<P31b_Row>();

        for(int i = 0; i < list.size(); i++)
        {
            // create_date at index 5 must be non-null, since it is unboxed into the row's long dt.
            long user_id = (Long)(((Object[])list.get(i))[0]);
            all_list.add(new P31b_Row(user_id,(String) (((Object[])list.get(i))[1]), //fname
                    (String) (((Object[])list.get(i))[2]), //lname
                    (String) (((Object[])list.get(i))[3]), //email
                    (String) (((Object[])list.get(i))[4]), //msg
                    (Long) (((Object[])list.get(i))[5]) //dt
            ));
        }

        return all_list;
    }

    /**
     * Requests this user sent. They are keyed by email only; no user_id is read.
     */
    ArrayList<P31c_Row> getToRequestList()
    {
        String sql = "select email,msg,create_date";
        sql += " from cx_req_to  ";

        ArrayList list = DbTool.getTable(sql, null);
        ArrayList<P31c_Row> all_list = new ArrayList<P31c_Row>();

        for(int i = 0; i < list.size(); i++)
        {
            all_list.add(new P31c_Row((String) (((Object[])list.get(i))[0]), //email
                    (String) (((Object[])list.get(i))[1]), //msg
                    (Long) (((Object[])list.get(i))[2]) //dt
            ));
        }

        return all_list;

    }

    /**
     * tab_selected must be 0, 1 or 2, the only values mapped to a table name.
     */
    void download_photo(int tab_selected)
    {
        String tab = "";

        switch(tab_selected)
        {
            case 0:
                tab = "connexions";
                break;
            case 1:
                tab = "cx_req_from";
                break;
            case 2:
                tab = "connexion_two";
                break;
        }

        String sql = "select C.user_id";
        sql += ",C.photo_date,P.create_date local_photo_date";
        sql += ",C.fname || C.lname || C.email name";
        sql += " from " + tab + " C";
        sql += " left join user_photo P";
        sql += " on C.user_id = P.user_id";

        ArrayList list = DbTool.getTable(sql, null);
        List<Long[]> dl_list = new ArrayList<>();

        for (int i = 0; i < list.size(); i++)
        {
            Long user_id = (Long) ((Object[]) list.get(i))[0];
            Long photo_date = (Long) ((Object[]) list.get(i))[1];
            Long local_date = (Long) ((Object[]) list.get(i))[2];

            // ------ SI la date est plus vielle ou n'est pas present alors, we download.
            if(photo_date != null) {
                // Example: server date 200 and local 150 downloads; no local photo downloads; a
                // null server date is never fetched.
                if (local_date == null || photo_date > local_date)
                    dl_list.add(new Long[]{user_id, photo_date});
            }
        }

        // Both paths end in refresh_list(false), here directly or in HttpPhoto once downloads
        // finish, so the list is redrawn whether or not anything was fetched.
        if(dl_list.size() >0) {
            HttpPhoto task = new HttpPhoto();
            task.SN_S = getSessionId();
            task.execute(dl_list);
        }else
        {
            p31.refresh_list(false);
        }
    }

    /**
     * Redraws the list once the photo task ends, whatever its result.
     */
    class HttpPhoto extends HttpPostAsynchPhoto
    {
        @Override
        protected void onPostExecute(Boolean result)
        {
            result.booleanValue();
            p31.refresh_list(false);
        }
    }

    /**
     * Instruction 9 sends the email both at top level and inside POST_HTTP_PARAM. On a
     * JSONException nothing is sent. Local tables are left as they are here.
     */
    public void delete_request_to(String email)
    {

        JSONObject httpPostParam = getHttpPostParam();

        try {
            httpPostParam.put("instruction_code", 9);
            httpPostParam.put("correspondant_email",email);
            JSONObject json_instruction = new JSONObject();
            json_instruction.put("email",email);
            httpPostParam.put(Constant.POST_HTTP_PARAM,json_instruction);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        HttpInstruction task = new HttpInstruction();
        task.execute(new JSONObject[]{httpPostParam});
    }

    /**
     * Instruction 10, same shape as the others, keyed by user id.
     */
    public void refuse_request_confirme(long user_id)
    {
        JSONObject httpPostParam = getHttpPostParam();

        try {
            httpPostParam.put("instruction_code", 10);
            httpPostParam.put("correspondant_id",user_id);
            JSONObject json_instruction = new JSONObject();
            json_instruction.put("user_id",user_id);
            httpPostParam.put(Constant.POST_HTTP_PARAM,json_instruction);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        HttpInstruction task = new HttpInstruction();
        task.execute(new JSONObject[]{httpPostParam});
    }

    /**
     * Instruction 18 sends only top-level fields. Local tables change later, in
     * accept_request_post, which reads the id stored here.
     */
    public void accept_request_from(long accept_id, String accept_email)
    {
        accept_user_id = accept_id;
        JSONObject httpPostParam = getHttpPostParam();

        try {
            httpPostParam.put("instruction_code", 18);
            httpPostParam.put("correspondant_id",accept_id);
            httpPostParam.put("correspondant_email",accept_email);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        HttpInstruction task = new HttpInstruction();
        task.execute(new JSONObject[]{httpPostParam});
    }

    /**
     * Moves the accepted request into connexions before the list refresh so the new row shows,
     * then updates the menu count from the database.
     */
    public void accept_request_post()
    {
        insert_connexion_delete_from(accept_user_id);

        p31.refresh_list(false);
        PageList.notify(224);

        PageList.nav.nav_Data.setNumber(PageList.nav.menuItem2 ,AppData.getNumberConnexion(),10);
    }

    /**
     * The insert must run before the delete: it copies the row out of cx_req_from, and deleting
     * first would leave nothing to copy.
     */
    private void insert_connexion_delete_from(long user_id)
    {
        String sql = "insert into connexions (user_id,email,fname,lname,create_date,photo_date)";
        sql += " select user_id,email,fname,lname,create_date,photo_date from cx_req_from where user_id = ";
        sql += String.valueOf(user_id);

        DbTool.execWriteSql(sql);

        DbTool.p31_request_from_delete(user_id);
    }

    /**
     * True when the user belongs to at least one group in grp_co.
     */
    public boolean isConnexionGrpExist(long user_id) {
        String sql = "select count(1) cpt from  grp_co";
        sql += " where  user_id=?";
        long count = DbTool.getRowNumber(sql, new String[]{String.valueOf(user_id)});
        return  count> 0;
    }

    /**
     * The local row is deleted and the list redrawn right after the request starts, without
     * waiting for the server's reply.
     */
    public void delete_connexion(long user_id)
    {
        JSONObject httpPostParam = getHttpPostParam();

        try {
            httpPostParam.put("instruction_code", 13);
            httpPostParam.put("correspondant_id",user_id);
            JSONObject json_instruction = new JSONObject();
            json_instruction.put("user_id",user_id);
            httpPostParam.put(Constant.POST_HTTP_PARAM,json_instruction);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        HttpInstruction task = new HttpInstruction();
        task.execute(new JSONObject[]{httpPostParam});

        DbTool.p31_connexion_delete(user_id);
        p31.refresh_list(false);
        PageList.notify(225);
    }

    public void refresh_contact_http()
    {
        JSONObject httpPostParam = getHttpPostParam();

        try {
            httpPostParam.put("instruction_code", 51);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        HttpInstruction task = new HttpInstruction();
        task.execute(new JSONObject[]{httpPostParam});

    }

    /**
     * An empty message shows notice 222 and sends nothing. msg must be non-null, since equals is
     * called on it.
     */
    public void resend_invitation(String email,String msg)
    {

        if (msg.equals(""))
        {
            PageList.notify(222);
            return;
        }

        JSONObject httpPostParam = getHttpPostParam();

        try {
            httpPostParam.put("instruction_code", 6);
            httpPostParam.put("correspondant_email",email);
            httpPostParam.put("correspondant_msg",msg);

            JSONObject json_instruction = new JSONObject();
            json_instruction.put("email",email);
            json_instruction.put("msg",msg);
            httpPostParam.put(Constant.POST_HTTP_PARAM,json_instruction);
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        HttpInstruction task = new HttpInstruction();
        task.execute(new JSONObject[]{httpPostParam});
    }

    private P31 p31;

}
