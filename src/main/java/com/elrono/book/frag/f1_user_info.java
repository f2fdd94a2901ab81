/*
 * Shows one user's header (initials photo and full name) above a list of that user's info rows,
 * read from the local database for user_id, and colours the header, toolbar and list by the
 * palette row pageMenu. onCreateView reads user_id, fname, lname and pageMenu, so they must be set
 * before the view is created. A pull to refresh, when online, hands off to p_Data.refresh_info;
 * refresh_list_pull rebuilds the list and stops the spinner. getCurrenRow and getRealTimeGPSRow
 * read the adapter's current list and its last tapped position.
 */
package com.elrono.book.frag;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

public class f1_user_info extends Fragment {

    private RecyclerView RVIEW;
    /**
     * Index into the first dimension of Constant.COLOR and passed to the adapter, where it also
     * picks which page a tap opens; it is read only when the header, toolbar and adapter are
     * built.
     */
    public int pageMenu = 0;
    public f1_user_info_List ADAP;
    LinearLayout LL_user;FrameLayout LF_photo; TextView name;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    public long user_id;
    /**
     * Defaults to one space until the real names are set.
     */
    public String fname = " ";
    public String lname = " ";
    /**
     * Built with a reference back to this fragment.
     */
    public f1_user_info_Data p_Data = new f1_user_info_Data(this);

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.a13, container, false);

        RVIEW = (RecyclerView) rootView.findViewById(R.id.v13_list);
        RVIEW.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[5]));

        LL_user = (LinearLayout) rootView.findViewById(R.id.v13_LL_user);
        LF_photo = (FrameLayout) rootView.findViewById(R.id.v13_photo);
        name = (TextView) rootView.findViewById(R.id.a13_name);
        setHead();

        // The layout manager is set before refresh_list attaches the first adapter.
        RVIEW.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL, false));
        refresh_list();
        setToolBar();

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container_13);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark, android.R.color.holo_purple);
        // The pull itself starts the spinner, so when offline it is stopped here.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if (Outil.isOnline()) {
                    // The spinner stays on until refresh_list_pull, the method in this file that
                    // turns it off.
                    mSwipeRefreshLayout.setRefreshing(true);p_Data.refresh_info();
                } else {mSwipeRefreshLayout.setRefreshing(false);PageList.notify(284);}
            }
        });

        return rootView;
    }

    /**
     * Uses mSwipeRefreshLayout, so it needs onCreateView to have run first.
     */
    public void refresh_list_pull() {
        refresh_list();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void refresh_list_ADAP() {
        // Each call makes a new adapter from a fresh database query, so the adapter's tapped row
        // starts again at 0.
        ADAP = new f1_user_info_List(p_Data.getInfoList(user_id), pageMenu);
    }

    /**
     * The new adapter replaces the old one outright rather than updating the old list in place.
     */
    public void refresh_list() {
        refresh_list_ADAP();
        RVIEW.setAdapter(ADAP);
        ADAP.notifyDataSetChanged();
    }

    public void setHead() {
        LL_user.setBackgroundColor(Color.parseColor(Constant.COLOR[pageMenu][1]));
        // For example, "Ann" and "Lee" give "AL"; an empty name adds no letter.
        String txt_init = Outil.firstLetter(fname) + Outil.firstLetter(lname);
        DisplayImage.setPhoto(LF_photo, user_id, txt_init, 16, 50, pageMenu);
        // With the default single-space names, the name shows as three spaces.
        name.setText(fname + " " + lname);
        name.setTextColor(Color.parseColor(Constant.COLOR[pageMenu][2]));
    }

    private void setToolBar() {
        // The title is left empty because the header already shows the name.
        PageList.toolbar.setTitle("");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { //>=api21
            Window window = PageList.mainActivity.getWindow();
            window.setStatusBarColor(Color.parseColor(Constant.COLOR[pageMenu][3]));
        }
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[pageMenu][0]));
        PageList.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        PageList.toolbar.setNavigationOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {PageList.app_BackPressed();}});
        PageList.toolbar.getMenu().clear();
    }

    /**
     * Returns the row of the last tapped item, or the first row if nothing has been tapped yet;
     * throws IndexOutOfBoundsException if the list is empty.
     */
    public f1_user_info_Row getCurrenRow() {
        return ADAP.list.get(ADAP.row);
    }

    /**
     * Scans the list for the first row of type 45, the type the adapter opens as a map page, and
     * returns -1 if there is none; for types [10, 45, 45] it returns 1.
     */
    public int getRealTimeGPSRow() {
        for (int i= 0; i< ADAP.list.size(); i++) {
            if (ADAP.list.get(i).info_type== 45) {
                return i;
            }
        }
        return -1;
    }

}
