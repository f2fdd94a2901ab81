package com.elrono.book.app;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elrono.book.R;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

// liste des titres traduits d'un livre - 23

public class P23_title extends Fragment {


    // Données de la fenêtre
    public P23_title_Data  p_Data          = new  P23_title_Data(this);

    // Initialisation des objets de la vue
    public String orgine_title;
    private RecyclerView RVIEW;



    // création de la vue
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.a23_title, container, false);
        RVIEW = (RecyclerView) view.findViewById(R.id.v23_title_list);
        RVIEW.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL, false));


        // obtient si vide la liste des TITLES ... ( null )  si pas reinitilaiser
        // la liste de traduction
        if ( PageList.p22.p23_title_List == null) {
            // The adapter lives on PageList.p22, so titles typed here survive leaving and
            // rebuilding this fragment. It is rebuilt only after p22 resets it to null.
            PageList.p22.p23_title_List = new P23_title_List(p_Data.getLangTitleList());
        }
        RVIEW.setAdapter( PageList.p22.p23_title_List);

        // rafraichir la liste
        PageList.p22.p23_title_List.notifyDataSetChanged();

        // gérer la barre de menu
        setToolBar();

        return view;
    }


    /**
     * définir la barre de menu
     */

    public void setToolBar() {

        // placer le titre
        PageList.toolbar.setTitle(orgine_title);

        // bouton back
        PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_arrow_back_white_24dp);

        // The navigation icon leaves through the app's common back handling.
        PageList.toolbar.setNavigationOnClickListener( new View.OnClickListener() { public void onClick(View v) { PageList.app_BackPressed();    }} );

        // nettoyer l'ancien menu
        PageList.toolbar.getMenu().clear();


        // current_position -1 means a new book. In that case no save button is shown.
        if ( PageList.p22.current_position!=-1) {
            // le menu
            PageList.toolbar.inflateMenu(R.menu.tb_m_one);

            // l'image bouton SAVE
            PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_done_white_24dp);

            // mettre un listener
            PageList.toolbar.setOnMenuItemClickListener(
                    new Toolbar.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // selon l'item
                            switch (item.getItemId()) {

                                case R.id.tb_m_one_0:

                                    // si l'appareil n'est pas connecté
                                    if (Outil.isOnline()==false) {
                                        // When offline, the save is refused with message 284 and
                                        // the screen stays open.
                                        PageList.notify(284);
                                        return false;
                                    }

                                    // The book is taken from screen 21's list at p22's
                                    // current_position, not at p21's selected row.
                                    PageList.p22.p_Data.updateLangTitle(PageList.p21.ADAP.list.get(PageList.p22.current_position).info_id);
                                    PageList.app_BackPressed();
                                    break;
                            }
                            return true;
                        }
                    });
        }
    }

}
