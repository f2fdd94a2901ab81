/*
 * Shows every info entry with a switch telling whether it is shared with the group selected at
 * PageList.p11_row in PageList.p11's adapter, and saves the switches that changed. onCreateView
 * finds the views, fills the help banner, builds the list from p_Data.getInfoList() into a
 * P12_add_info_List adapter and then reconfigures the app-wide PageList.toolbar. The close icon
 * just goes back. The done item first calls p_Data.update_info_list(), which reads the rows in
 * this fragment's ADAP, and then goes back.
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

public class P12_add_info extends Fragment {
    TextView help;
    /**
     * Created with a reference to this fragment because its save step reads the switch states from
     * ADAP.
     */
    public P12_add_info_Data p_Data = new P12_add_info_Data(this);
    /**
     * Public so P12_add_info_Data can read the rows that the switches edit.
     */
    public P12_add_info_List ADAP;
    private RecyclerView RVIEW;
    private FrameLayout LF_icon;
    private LinearLayout LL_help;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vue = inflater.inflate(R.layout.a12_add_info, container, false);
        help = (TextView) vue.findViewById(R.id.a12_info_help);
        LF_icon = (FrameLayout) vue.findViewById(R.id.a12_add_info_help_icon);
        LL_help = (LinearLayout) vue.findViewById(R.id.a12_add_info_help_LL);
        // Runs before the list is built and needs help, LF_icon and LL_help to be found first.
        setHelp();
        RVIEW = (RecyclerView) vue.findViewById(R.id.v12_info_list);
        RVIEW.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL, false));
        // Needs RVIEW assigned and its layout manager set.
        refresh_list();
        setToolBar();
        return vue;
    }

    /**
     * Builds a new adapter over rows reloaded from the database, where new_share starts equal to
     * share, so switch changes not yet saved are dropped.
     */
    public void refresh_list() {
        ADAP = new P12_add_info_List(p_Data.getInfoList());
        RVIEW.setAdapter(ADAP);
        ADAP.notifyDataSetChanged();
    }

    public void setHelp(){
        // Translated text 113 followed by the selected group's name.
        help.setText(p_Data.getLangTraduction(113) + " " + PageList.p11.ADAP.list.get(PageList.p11_row).grp_name);
        help.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
        LL_help.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[8]));
        DisplayImage.replaceEmojiToFL(LF_icon, Constant.CONTACT_EMOJI[8], 30);
    }

    private void setToolBar() {
        PageList.toolbar.setTitle(PageList.p11.ADAP.list.get(PageList.p11_row).grp_name);
        // setStatusBarColor exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[0][3]));
        }
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[0][0]));
        PageList.toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        PageList.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageList.app_BackPressed();
            }
        });
        // The toolbar is shared with other screens, so its menu is cleared before this one is
        // inflated, which keeps their items from staying.
        PageList.toolbar.getMenu().clear();
        PageList.toolbar.inflateMenu(R.menu.tb_m_save);
        // Expects tb_m_save to have at least one item.
        PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_done_white_24dp);
        PageList.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The save must run before going back, since it reads the rows edited through the
                // switches.
                p_Data.update_info_list();
                PageList.app_BackPressed();
                return true;
            }
        });
    }

}
