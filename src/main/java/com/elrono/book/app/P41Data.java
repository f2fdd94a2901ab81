/*
 * Supplies data and server requests for the P41 preferences page. setUILang and init_value write
 * labels and current values into P41's public views, reading the email and the language name from
 * local storage. The language choices live in three parallel lists that copyLangList_1 fills from
 * the lang table in ISO code order. getLangList rebuilds them and formats each entry, and
 * removeLangList_1 frees them after use. changeLang and change_email each take the common POST
 * parameters, add an instruction code and a value, and pass them to a new HttpInstruction.
 */
package com.elrono.book.app;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;
import com.elrono.book.global.Variable;
import com.elrono.book.http.HttpInstruction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class P41Data extends AppData {
    private P41 p41;
    private double new_S;
    private double new_G;
    /**
     * Parallel lists: index i in each describes the same language and matches dialog item i. They
     * are null until getLangList runs and again after removeLangList_1.
     */
    public ArrayList<Integer> lang_id_lst;
    public ArrayList<String> lang_iso_lst;
    public ArrayList<String> lang_orig_name_lst;

    public P41Data(P41 p41) {
        this.p41 = p41;
    }

    void changeLang(int newLang) {
        JSONObject jsonFilterParam = getHttpPostParam();
        try {
            // The language id is sent twice, at the top level and inside the nested object stored
            // under POST_HTTP_PARAM.
            jsonFilterParam.put("instruction_code", 20);
            jsonFilterParam.put("lang_id", newLang);

            JSONObject json = new JSONObject();
            json.put("lang_id", newLang);

            jsonFilterParam.put(Constant.POST_HTTP_PARAM, json);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(jsonFilterParam);
    }

    void change_email() {

        JSONObject jsonFilterParam = getHttpPostParam();
        try {
            jsonFilterParam.put("instruction_code", 22);
            // The address comes from PageList.new_email, which P41's email dialog sets just before
            // this call.
            jsonFilterParam.put("email", PageList.new_email);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(jsonFilterParam);
    }

    void init_value() {
        p41.bt_email.setText(DbTool.parameterRead("email") + " \ufe0e" + Constant.CONTACT_EMOJI[3]);
        p41.bt_gps.setText(Variable.TimeToStop() + " \ufe0e" + Constant.CONTACT_EMOJI[5]);
    }

    public void setUILang() {
        p41.bt_lang.setText(DbTool.getLangName() + " \ufe0e" + Constant.CONTACT_EMOJI[4]);

        p41.tv_email.setText(AppData.getLangTraduction(47));
        p41.tv_lang.setText(AppData.getLangTraduction(84));
        p41.tv_gps.setText(Constant.TYPE_INFO_EMOJI[Constant.getIndexFromInfotype(45)] + " " + AppData.getLangTraduction(51));
    }

    public String[] getLangList() {

        // Reloads the lists on every call, because removeLangList_1 clears them after each choice.
        copyLangList_1();
        String[] LangListTemp = new String[lang_id_lst.size()];

        for (int i = 0; i < (lang_id_lst.size()); i++) {
            // Example: a row with code fr and native name Français becomes "FR - Français",
            // because the query upper-cases the code.
            LangListTemp[i] = lang_iso_lst.get(i) + " - " + lang_orig_name_lst.get(i);
        }
        return LangListTemp;
    }

    private void copyLangList_1() {
        ArrayList<Object[]> data = DbTool.getTable("select lang_id,upper(code_ISO_639_1) iso_lang, orig_name" +
                " from lang order by code_ISO_639_1", null);

        lang_id_lst = new ArrayList<Integer>();
        lang_iso_lst = new ArrayList<String>();
        lang_orig_name_lst = new ArrayList<String>();

        for (int i = 0; i < data.size(); i++) {
            // Outil.LongObjectToInt turns the id column from a database object into an int.
            lang_id_lst.add(Outil.LongObjectToInt(data.get(i)[0]));
            lang_iso_lst.add((String) data.get(i)[1]);
            lang_orig_name_lst.add((String) data.get(i)[2]);
        }
    }

    public void removeLangList_1() {
        lang_id_lst = null;
        lang_iso_lst = null;
        lang_orig_name_lst = null;
    }
}
