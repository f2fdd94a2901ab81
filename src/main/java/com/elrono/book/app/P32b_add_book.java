/*
 * Shows the groups of the contact selected in the p31 adapter as a list of switches, so the user
 * can choose which groups that contact shares, and saves the choices from the toolbar.
 * onCreateView inflates the layout, fills the help banner, attaches a vertical RecyclerView and
 * loads rows through refresh_list, which gets them from p_Data's database query. The shared
 * toolbar is set up for this page. Its title is the selected contact's first and last name, the
 * close icon goes back without saving, and the single menu item calls p_Data.update_book_list
 * before going back. p_Data reads ADAP when saving, so refresh_list must have run before that item
 * is pressed.
 */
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

public class P32b_add_book extends Fragment{
    private RecyclerView RVIEW;
    /**
     * Public so P32b_add_book_Data can read the rows and their edited new_share values when
     * saving.
     */
    public P32b_add_book_List ADAP;
    /**
     * Built with a back reference to this fragment when the fragment is constructed, before any
     * view exists.
     */
    public P32b_add_book_Data p_Data = new P32b_add_book_Data(this);

    TextView help;
    private LinearLayout LL_help;
    private FrameLayout LF_icon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.a32b_add_book, container, false);
        help = (TextView) v.findViewById(R.id.a32b_add_book_help);
        LF_icon = (FrameLayout) v.findViewById(R.id.a32b_add_book_help_icon);
        LL_help = (LinearLayout) v.findViewById(R.id.a32b_add_book_help_LL);
        setHelp();

        RVIEW = (RecyclerView) v.findViewById(R.id.v32b_add_book_list);
        RVIEW.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL, false));

        // RVIEW must already be assigned here, because refresh_list sets its adapter.
        refresh_list();

        // The toolbar is shared through PageList, so this call replaces the title, icon, menu and
        // listeners that the previous page left.
        setToolBar();
        return v;
    }

    /**
     * Swaps in a new adapter built from a fresh database query, which discards any switch changes
     * that were not saved.
     */
    public void refresh_list(){
        ADAP = new P32b_add_book_List(p_Data.getBookList());
        RVIEW.setAdapter(ADAP);
        ADAP.notifyDataSetChanged();
    }

    public void setHelp(){
        help.setText(p_Data.getLangTraduction(115));
        help.setTextColor(Color.parseColor(Constant.COLOR[1][2]));
        LL_help.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[8]));
        DisplayImage.replaceEmojiToFL(LF_icon, Constant.CONTACT_EMOJI[8] , 30);
    }

    private void setToolBar(){
        // Reads the same selected p31 row that getBookList uses for the user id, so the title and
        // the list refer to the same contact.
        String title = PageList.p31.ADAPa.list.get(PageList.p31.ADAPa.row_selected).fname + " " + PageList.p31.ADAPa.list.get(PageList.p31.ADAPa.row_selected).lname;
        PageList.toolbar.setTitle(title);

        // Window.setStatusBarColor exists only from API 21, so older devices keep their status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[1][3]));
        }
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[1][0]));

        PageList.toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        PageList.toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                PageList.app_BackPressed();
            }
        });

        // Clearing the menu first leaves no item from a previous page, so the save item inflated
        // next is item 0.
        PageList.toolbar.getMenu().clear();
        PageList.toolbar.inflateMenu(R.menu.tb_m_save);
        PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_done_white_24dp);
        PageList.toolbar.setOnMenuItemClickListener((new Toolbar.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Saving runs before going back, and update_book_list sends nothing when no switch
                // changed.
                p_Data.update_book_list();
                PageList.app_BackPressed();
                return true;
            }
        }));
    }
}
