/*
 * Does the login screen's non-visual work. login checks the email and password locally, then posts
 * instruction 62 on the default auth request body. initLang and changeLang post language
 * instructions 80 and 81 with a body of their own. getLangList loads three parallel lists from the
 * lang table for the picker, and removeLangList_1 drops them after a choice. download_BookEmjoi
 * finds images whose stored blob is missing or older and hands them to an asynchronous downloader.
 */
package com.elrono.book.auth;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Outil;
import com.elrono.book.http.HttpInstructionAuth;
import com.elrono.book.http.HttpPostAsynchBookEmoji;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuLoginData extends AuData {

    private AuLogin auLogin;
    public  ArrayList<Integer> lang_id_lst;
    public  ArrayList<String> lang_iso_lst;
    public  ArrayList<String> lang_orig_name_lst;

    public AuLoginData(AuLogin auLogin) {
        this.auLogin = auLogin;
    }

    void login(String email, String pwd) {
        if (!Outil.isValidEmail(email)) {
            auLogin.putMsg(1, getAuthMessage(10));
            return;
        }
        // A null password and one shorter than six characters both give message 13. Null is tested
        // first so length() is never called on it; for example "abc12", with 5 characters, stops
        // at the next check.
        if (pwd == null) {
            auLogin.putMsg(1, getAuthMessage(13));
            return;
        }
        if (pwd.length() < 6) {
            auLogin.putMsg(1, getAuthMessage(13));
            return;
        }

        JSONObject params = getHttpPostParam();

        try {
            params.put("instruction_code", 62);
            params.put("email", email);
            params.put("pwd", pwd);
            // fname is set to "a" instead of the default empty string for this instruction.
            params.put("fname", "a");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // The progress message is shown before the asynchronous post starts.
        auLogin.putMsg(0, getAuthMessage(11));
        new HttpInstructionAuth().execute(params);

    }

    public void initLang()
    {
        int langId = Integer.valueOf(DbTool.parameterRead("lang_id"));
        HttpLang(80, langId);
    }

    void changeLang(int langId)
    {

        // The new id is written locally before the request, so getHttpPostParam and later initLang
        // calls already use it.
        DbTool.parameterWrite(true, "lang_id", String.valueOf(langId));
        HttpLang(81, langId);
    }

    private void HttpLang(int instructionCode, int langId) {
        // Built from scratch rather than from getHttpPostParam, so the body holds only SRV "lang",
        // the instruction code and lang_id.
        JSONObject params = new JSONObject();
        try {
            params.put("SRV", "lang");
            params.put("instruction_code", instructionCode);
            params.put("lang_id", langId);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstructionAuth().execute(params);
    }

    private void copyLangList_1()
    {
        ArrayList<Object[]> table;
        String sql;
        // Ordering by ISO code fixes one row order, which the three lists and the dialog entries
        // all share index for index.
        sql = "select lang_id,upper(code_ISO_639_1) iso_lang, orig_name from lang order by code_ISO_639_1";
        table = DbTool.getTable(sql, null);
        lang_id_lst = new ArrayList<Integer>();
        lang_iso_lst = new ArrayList<String>();
        lang_orig_name_lst = new ArrayList<String>();
        for (int i = 0; i < table.size(); i++) {
            lang_id_lst.add(Outil.LongObjectToInt(table.get(i)[0]));
            lang_iso_lst.add((String) table.get(i)[1]);
            lang_orig_name_lst.add((String) table.get(i)[2]);
        }
    }

    public String[] getLangList()
    {
        copyLangList_1();
        String[] lst = new String[lang_id_lst.size()];
        for (int i=0; i < lang_id_lst.size();i++)
        {
            // A row with code fr and name Français gives "FR - Français"; the upper-casing is done
            // in the query.
            lst[i] = lang_iso_lst.get(i)+" - "+lang_orig_name_lst.get(i);
        }
        return lst;
    }
    public void removeLangList_1()
    {
        // Called after a selection, so the next getLangList rebuilds the lists from the table.
        lang_id_lst = null;
        lang_iso_lst = null;
        lang_orig_name_lst = null;
    }

    public void download_BookEmjoi()
    {
        ArrayList<Object[]> table;
        List<String[]> lst;
        String sql;
        sql = "select A.image_name,A.create_date";
        // Rows with no matching blob get 'I', and rows whose image is newer than its blob get 'U'.
        // The OR keeps the unmatched rows, which the > comparison alone would drop because a
        // comparison with null is never true.
        sql = sql + " ,case when B.image_name is null then 'I' else 'U' end updateType";
        sql = sql + " from image A";
        sql = sql + " left join image_blob B";
        sql = sql + " on A.image_name = B.image_name";
        sql = sql + " where A.create_date > B.create_date";
        sql = sql + " or B.create_date is null";
        table = DbTool.getTable(sql, null);
        if (table.size()>0) {
            lst = new ArrayList<String[]>();
            for (int i = 0; i < table.size(); i++)
                lst.add(new String[]{(String) table.get(i)[0], String.valueOf((Long) table.get(i)[1]), (String) table.get(i)[2]});

            // No request is made when nothing needs updating.
            new HttpBookEmoji().execute(lst);
        }
    }

    class HttpBookEmoji extends HttpPostAsynchBookEmoji {

        @Override
        protected void onPostExecute(Boolean result) {
        }

    }

}
