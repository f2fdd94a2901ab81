package com.elrono.book.app;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.PageList;

/**
 *  l'écran ou l'on choisit la visibilité des listes pour un livre - 22
 */

public class P22_add_book extends Fragment {

    /**
     * The data helper keeps a reference back to this fragment so it can read the rows of ADAP when
     * saving and counting.
     */
    public  P22_add_book_Data p_Data = new P22_add_book_Data(this);

    // Adaptateur de liste principal
    public P22_add_book_List ADAP;

    // Initialisation des objets de la vue
    private RecyclerView RVIEW;

    private LinearLayout LL_help ;
    private FrameLayout  LF_icon ;
    TextView help ;

    /**
     * création de la vue
      */

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.a22_add_book, container, false);

        help    = (TextView) view.findViewById(R.id.a22_add_book_help);
        LF_icon = (FrameLayout) view.findViewById(R.id.a22_add_book_help_icon);

        LL_help = (LinearLayout) view.findViewById(R.id.a22_add_book_help_LL);
        // setHelp only needs the help views and the book selected on screen 21, so it can run
        // before the list exists.
        setHelp();

        RVIEW = (RecyclerView) view.findViewById(R.id.v22_add_book_list);
        RVIEW.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL, false));

        // The layout manager must be set before the adapter is attached. refresh_list also assigns
        // ADAP, which the save action later reads.
        refresh_list();

        setToolBar();

        return view;
    }


    /**
     * Each call builds a new adapter from the database, so switch changes not yet saved are
     * dropped.
     */
    public void refresh_list() {
        // obtient la liste des groupes
        ADAP = new P22_add_book_List(p_Data.getBookList());
        RVIEW.setAdapter(ADAP);

        // rafraichir la liste
         ADAP.notifyDataSetChanged();
    }


    /**
     * The message is translation 114 followed by the title of the book at PageList.p21.ADAP.row.
     */
    public void setHelp() {

        // le message d'information
        help.setText(P22_add_book_Data.getLangTraduction(114) + " " + PageList.p21.ADAP.list.get(PageList.p21.ADAP.row).info_title);
        help.setTextColor(Color.parseColor(Constant.COLOR[1][2]));

        // la couleur du fond
        LL_help.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[8]));

        // l'icon KO Contact group
        DisplayImage.replaceEmojiToFL  (LF_icon, Constant.CONTACT_EMOJI[8],30);
    }

    /**
     * définir la barre de menu
     */

    private void  setToolBar() {

        // placer le titre
        PageList.toolbar.setTitle(PageList.p21.ADAP.list.get(PageList.p21.ADAP.row).info_title);

        // couleur de la barre de statut
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor exists only from Lollipop, which is why it sits behind the
            // version check.
            PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[1][3]));
        }
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[1][0]));

        // la croix pour fermer la fenêtre
        PageList.toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        // The toolbar is shared between screens, so this screen sets its own navigation and menu
        // listeners each time it is built.
        PageList.toolbar.setNavigationOnClickListener(                                    new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageList.app_BackPressed();
            }
        });


        // nettoyer l'ancien menu
        PageList.toolbar.getMenu().clear();

        // le menu
        PageList.toolbar.inflateMenu(R.menu.tb_m_save);

        // l'image bouton SAVE
        PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_done_white_24dp);

        // mettre un listener
        PageList.toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Saving happens before leaving the screen because update_book_list reads the
                    // switch states from ADAP.list.
                    p_Data.update_book_list();
                    PageList.app_BackPressed();
                    return true;
                }
        });
    }

}
