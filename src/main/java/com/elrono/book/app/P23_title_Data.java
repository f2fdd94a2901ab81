package com.elrono.book.app;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.PageList;

import java.util.ArrayList;

/**
 *
 *  Gestion des données de la fenêtre - 23
 */

class P23_title_Data extends AppData {

    private P23_title p23_title;

    public P23_title_Data(P23_title p23_title) {
        this.p23_title = p23_title;
    }


    /**
     * obtenir la listes des titre du livre de PL.P22 - info_id
     * càd .... liste de traduction
     */

    ArrayList<P23_title_Row> getLangTitleList() {

        // curseur de la liste
        ArrayList<Object[]>  tab;

        // si on crée uné nouveau livre
        if ( PageList.p22.current_position==-1){

            // Requette select
            String querySelect = "";
            // For a new book every language gets an empty title. The language whose id is stored
            // in parameter under 'lang_id' is left out.
            querySelect  = "select lang_id,code_ISO_639_1,orig_name";
            querySelect += " ,'' title";
            querySelect += " from lang ";
            querySelect += " where lang_id not in (select cast(p_value as int) from parameter where p_key = 'lang_id')";
            querySelect += " order by code_ISO_639_1";

            // lancement de la requette
            tab = DbTool.getTable(querySelect, null);
        }
        else
        {
            // Obtenir le current objet
            long  info_id = PageList.p21.ADAP.list.get(PageList.p22.current_position).info_id;

            // Order By
            String sortBy ="title";

            // Requette select
            String querySelect = "";
            querySelect  = "select A.lang_id,A.code_ISO_639_1,A.orig_name";
            // Languages with no translation get '' instead of null, so title is never null.
            querySelect += ",case when B.title is null then '' else B.title end title";

            querySelect += " from lang A";
            querySelect += " left join (select lang_id,txt title from info_subject where info_id = ?) B";

            querySelect += " on A.lang_id = B.lang_id";

            querySelect += " where A.lang_id not in (select cast(p_value as int) from parameter where p_key = 'lang_id')";
            // Sorting on the joined B.title descending puts languages with a title first.
            // Untranslated ones, null in B, follow in ISO code order.
            querySelect += " order by B."+sortBy+" " +" desc, code_ISO_639_1";

            // lancement de la requette
            tab = DbTool.getTable(querySelect, new String[]{String.valueOf(info_id)});
        }

        // créer les titres par langue
        ArrayList<P23_title_Row> list = new ArrayList<P23_title_Row>();

        for (int i = 0; i < tab.size(); i++) {
            // lang_id arrives as Long and is narrowed to int.
            list.add(new P23_title_Row ( ((Long)    tab.get(i)[0]).intValue()
                                        ,((String)  tab.get(i)[1])
                                        ,((String)  tab.get(i)[2])
                                        ,((String)  tab.get(i)[3])
            ));
        }
        return list;
    }


}
