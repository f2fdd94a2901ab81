package com.elrono.book.app;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpInstruction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  Gestion des données de la fenêtre - 22
 */

class P22_add_book_Data extends AppData {

    /**
     * Back reference to the screen, used to read the current adapter rows.
     */
    private P22_add_book p22_add_book;

    public P22_add_book_Data(P22_add_book p22_add_book) {
        this.p22_add_book = p22_add_book;
    }


    /*
     *  Obtenir la listes des Groups
      */

    ArrayList<P22_add_book_Row> getBookList() {

        String    querySelect = "";
        ArrayList<Object[]>  tab ;


        // Requette
        querySelect  = " select A.group_id, A.group_name";
        // share is 1 when info_group already links the group to this book, otherwise 0. The left
        // join keeps every group, linked or not.
        querySelect += " ,case when B.info_id is null then 0 else 1 end share";
        querySelect += " from groups A";
        querySelect += " left join (select group_id, info_id";
        querySelect += " from info_group ";
        // The placeholder is bound to the info_id of the book selected on screen 21.
        querySelect += " where info_id = ?) B" ;
        querySelect += " on A.group_id = B.group_id";



        // lancement de la requette
        tab = DbTool.getTable(querySelect, new String[]{String.valueOf(PageList.p21.ADAP.list.get(PageList.p21.ADAP.row).info_id)});

        // Création des lignes de groupes
        ArrayList<P22_add_book_Row> list = new ArrayList<P22_add_book_Row>();

        // Integer columns come back as Long. The share flag is narrowed to int, so it is 0 or 1.
        for (int i = 0; i < tab.size(); i++) {
            list.add(new P22_add_book_Row (((Long)     tab.get(i)[0]).longValue()
                                          ,(String)    tab.get(i)[1]
                                          ,((Long)     tab.get(i)[2]).intValue()
                    ));
        }

        return list;
    }

    /*
    *   Enregistrer dans la bd le choix du share
     */
    public void update_book_list() {

        // créer la liste des update
        ArrayList<Long>    add_array = new ArrayList<Long>();
        // Only rows whose switch differs from the loaded state are sent. A group switched on and
        // then off again produces no change.
        ArrayList<Long> delete_array = new ArrayList<Long>();

        // parcourir les groupes modifiés
        for (int i=0;i<p22_add_book.ADAP.list.size();i++) {

            if   (p22_add_book.ADAP.list.get(i).new_share != p22_add_book.ADAP.list.get(i).share) {
                if (p22_add_book.ADAP.list.get(i).new_share == 1)
                    add_array   .add(p22_add_book.ADAP.list.get(i).grp_id);
                else
                delete_array.add(p22_add_book.ADAP.list.get(i).grp_id);
            }
        }

        // si les arrays sont vide, il n'y a pas de changement à faire
        if (delete_array.size() ==0 && add_array.size() ==0)
            return;

        // book id
        long info_id = PageList.p21.ADAP.list.get(PageList.p21.ADAP.row).info_id;

        // créer la liste des Group
        JSONArray jArrayDelete = new JSONArray(delete_array);
        // Each id list is sent twice: as long_array (delete) and long_array_2 (add), and again
        // inside the POST param object under explicit names.
        JSONArray jArrayAdd    = new JSONArray(add_array);

        // instruction
        JSONObject jsonObject = getHttpPostParam();
        // On a JSON error nothing is sent and the count on screen 21 stays unchanged.
        try {
            // instruction
            jsonObject.put("instruction_code"   ,  40);

            // une valeur entier
            jsonObject.put("info_id", info_id);

            // une valeur jsonArray
            jsonObject.put("long_array", jArrayDelete);
            jsonObject.put("long_array_2", jArrayAdd);

            JSONObject obj = new JSONObject();
            obj.put("info_id", info_id);
            obj.put("group_id_add", jArrayAdd);
            obj.put("group_id_delete", jArrayDelete);

            jsonObject.put(Constant.POST_HTTP_PARAM, obj);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Envoyer la requête au serveur
        HttpInstruction http_task = new HttpInstruction();
        // The request runs asynchronously. The count below is updated without waiting for the
        // server reply.
        http_task.execute(jsonObject);

        // changer le nombre de book selectionnée
        PageList.p21.ADAP.list.get(PageList.p21.ADAP.row).nb_grp= nb_select();

        // Notifier du changement de donées
        PageList.p21.ADAP.notifyDataSetChanged();

    }

    /*
     *   Obtenir le nombre de groupe selectionne
      */

    private int nb_select() {

        // Counts every switch that is on, not only the changed ones. For example, 2 groups already
        // on plus 1 added gives nb_grp = 3.
        int nb=0;
        for (int i=0;i<p22_add_book.ADAP.list.size();i++) {
             if (p22_add_book.ADAP.list.get(i).new_share == 1)
                 nb++;
        }

        return nb;
    }


}
