/*
 * Shows three switchable contact lists: connections, requests received and requests sent. Each
 * list sits in its own RecyclerView and is fed by one shared P31_Data object. onCreateView builds
 * the tab menu, search bar, recyclers, swipe handlers, toolbar and pull-to-refresh, in that order.
 * After that, list_type (0, 1 or 2) decides which container is visible and which list refresh_list
 * rebuilds. Menu taps, typing and sort taps all end in a rebuild that gives the recycler a fresh
 * adapter over P31_Data's current list and updates that tab's count. Left swipes pass the row's
 * user id or email to P31_Data, in some cases after a confirmation dialog.
 */
package com.elrono.book.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

public class P31 extends Fragment {
    private LinearLayout ll_menu;
    private LinearLayout ll_search;
    private RecyclerView connexionRecycler;
    private RecyclerView requestFromRecycler;
    private RecyclerView requestToRecycler;
    /**
     * FLb and FLc wrap the received and sent request lists. refresh_list makes exactly one of
     * them, or the pull-to-refresh container, visible for the current list_type.
     */
    FrameLayout FLb;
    FrameLayout FLc;
    /**
     * Each rebuild replaces these adapters with new ones. Swipe callbacks and getCurrenRow read
     * the field when they run, so they always index the adapter installed last.
     */
    public P31a_List ADAPa;
    public P31b_List ADAPb;
    public P31c_List ADAPc;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    // data
    public P31_Data p_Data = new P31_Data(this);
    // menu
    private int list_type = 0; // 0 = connexion, 1 = request_from, 2 = request_to
    /**
     * add_menu fills menu_tv[i] and items[i] in the same order as the list_type values: 0 is
     * connections, 1 is received requests and 2 is sent requests.
     */
    TextView[] menu_tv; // for number
    LinearLayout[] items;
    // search
    EditText name_search;
    TextView sort_1;
    TextView sort_2;
    TextView sort_3;
    /**
     * sort_index picks one of the three sort labels, and sort_acs keeps a separate direction flag
     * for each label. The click handlers in searchEvent are the only code in this class that
     * changes them.
     */
    String[] sort = {"\uD83D\uDD20", "\uD83D\uDD21", "\uD83D\uDD22"}; // sort = [A, a, 1]
    int sort_index = 0; // [0, 1, 2]
    boolean[] sort_acs = {true, true, true};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.a31, container, false);
        // menu
        ll_menu = (LinearLayout) v.findViewById(R.id.a31_menu);
        // add_menu must run before displayNb, because displayNb writes counts into the menu_tv
        // labels that add_menu creates.
        add_menu();
        displayNb();
        // search
        ll_search = (LinearLayout) v.findViewById(R.id.a31_search);
        name_search = (EditText) v.findViewById(R.id.a31_name_search);
        sort_1 = (TextView) v.findViewById(R.id.a31_sort_1);
        sort_2 = (TextView) v.findViewById(R.id.a31_sort_2);
        sort_3 = (TextView) v.findViewById(R.id.a31_sort_3);
        searchEvent();
        // recycler
        connexionRecycler = (RecyclerView) v.findViewById(R.id.v31_lista);
        connexionRecycler.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL, false));
        requestFromRecycler = (RecyclerView) v.findViewById(R.id.v31_listb);
        requestFromRecycler.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL, false));
        requestToRecycler = (RecyclerView) v.findViewById(R.id.v31_listc);
        requestToRecycler.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL, false));
        FLb = (FrameLayout) v.findViewById(R.id.v31_FLb);
        FLc = (FrameLayout) v.findViewById(R.id.v31_FLc);
        // The swipe helpers are attached only after the three recyclers are looked up, because
        // each setSwipeController method dereferences its recycler field.
        setSwipeController_a();
        setSwipeController_b();
        setSwipeController_c();
        // toolbar
        setToolBar();
        // swipe
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_31);
        // The initial background is COLOR[2][4]. A menu tap later switches it to COLOR[2][0].
        mSwipeRefreshLayout.setBackgroundColor(Color.parseColor(Constant.COLOR[2][4]));
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
                android.R.color.holo_blue_dark, android.R.color.holo_orange_dark, android.R.color.holo_purple);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner that the pull started is stopped at once.
                if(!Outil.isOnline()) {mSwipeRefreshLayout.setRefreshing(false); PageList.notify(284); return;}
                // The spinner is left running while the contacts are fetched. refresh_list_pull is
                // what rebuilds the list and turns it off again.
                mSwipeRefreshLayout.setRefreshing(true);
                p_Data.refresh_contact_http();
            }
        });
        // list_type is still 0 at this point, so refresh_list(true) shows the connections
        // container and only asks P31_Data for list 0 photos. It does not build an adapter. The
        // download_photo(2) call below then covers the sent-requests list.
        refresh_list(true);
        set_menu_brillant();
        init_recycleView();
        p_Data.download_photo(2);
        return v;
    }

    public void init_recycleView() {
        connexionRecycler.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[5]));
        requestFromRecycler.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[5]));
        requestToRecycler.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[5]));
    }

    /**
     * Rebuilds the visible list from memory without downloading, then stops the pull-to-refresh
     * spinner that onRefresh left running.
     */
    public void refresh_list_pull() {
        refresh_list(false);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * all_refresh reaches lists 0 and 1 only, where true means download photos instead of
     * rebuilding. List 2 is always rebuilt. A list_type outside 0 to 2 matches no case and changes
     * nothing.
     */
    public void refresh_list(boolean all_refresh) {
        switch (list_type) {
            case 0:
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                FLb.setVisibility(View.GONE);
                FLc.setVisibility(View.GONE);
                refresh_list_a(all_refresh);
                break;
            case 1:
                mSwipeRefreshLayout.setVisibility(View.GONE);
                FLb.setVisibility(View.VISIBLE);
                FLc.setVisibility(View.GONE);
                refresh_list_b(all_refresh);
                break;
            case 2:
                mSwipeRefreshLayout.setVisibility(View.GONE);
                FLb.setVisibility(View.GONE);
                FLc.setVisibility(View.VISIBLE);
                refresh_list_c();
                break;
        }
    }

    /**
     * The three sort labels are set once here. Each tap then rebuilds the connections list through
     * refresh_list_a(false).
     */
    private void searchEvent() {
        name_search.addTextChangedListener(textWatcherName);
        // init search
        sort_1.setText(sort[0]);
        sort_2.setText(sort[1]);
        sort_3.setText(sort[2]);
        // event
        sort_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Outil.hideKeyboard();
                // Tapping the active sort again flips its direction. Tapping another sort selects
                // it and keeps that sort's earlier direction. Example: sort_index is 0 and
                // ascending; tapping sort_1 makes sort_acs[0] false; tapping sort_3 then sets
                // sort_index to 2 and leaves sort_acs[2] unchanged.
                if(sort_index == 0) sort_acs[0] = !sort_acs[0];
                else sort_index = 0;
                refresh_list_a(false);
            }
        });
        sort_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sort_index == 1) sort_acs[1] = !sort_acs[1];
                else sort_index = 1;
                refresh_list_a(false);
            }
        });
        sort_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Outil.hideKeyboard();
                if(sort_index == 2) sort_acs[2] = !sort_acs[2];
                else sort_index = 2;
                refresh_list_a(false);
            }
        });
    }
    private TextWatcher textWatcherName = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        // Every keystroke rebuilds whichever list is showing. Passing false means only the
        // in-memory list is used, with no photo download.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refresh_list(false);
        }
    };

    // menu *******************************************************************************************
    private void add_menu() {
        // The three translated labels fix how many tabs are built. CONTACT_EMOJI and the menu
        // arrays are indexed with the same i.
        String[] s = {AppData.getLangTraduction(16), AppData.getLangTraduction(17), AppData.getLangTraduction(18)};
        menu_tv = new TextView[s.length];
        items = new LinearLayout[s.length];
        // row
        LinearLayout.LayoutParams layoutRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutRow.weight = 1;
        layoutRow.gravity = Gravity.CENTER;
        // col
        LinearLayout.LayoutParams layoutCol = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutCol.weight = 1;
        layoutCol.gravity = Gravity.CENTER;
        layoutCol.bottomMargin = Outil.dpToPx(8);
        for(int i = 0; i < s.length; i++){
            LinearLayout row = new LinearLayout(PageList.mainActivity);
            row.setLayoutParams(layoutRow);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(0, Outil.dpToPx(8), 0, Outil.dpToPx(8));
            LinearLayout col = new LinearLayout(PageList.mainActivity);
            col.setLayoutParams(layoutCol);
            col.setOrientation(LinearLayout.HORIZONTAL);
            DisplayImage.addEmojiToLL(col, Constant.CONTACT_EMOJI[i], 20);
            TextView tv = new TextView(PageList.mainActivity);
            tv.setTextSize(12);
            tv.setSingleLine(true);
            tv.setPadding(Outil.dpToPx(5), 0,0,0);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
            col.addView(tv);
            row.addView(col);
            menu_tv[i] = tv;
            // label
            DisplayImage.addLabelSmall(row, s[i]);
            // click
            final int menu_index = i;
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Outil.hideKeyboard();
                    list_type = menu_index;
                    set_menu_brillant();
                    mSwipeRefreshLayout.setBackgroundColor(Color.parseColor(Constant.COLOR[2][0]));
                    refresh_list(false);
                    // The search bar is shown only for list 0, the list that the sort buttons
                    // rebuild.
                    if(list_type == 0) ll_search.setVisibility(View.VISIBLE);
                    else ll_search.setVisibility(View.GONE);
                }
            });
            items[i] = row;
            ll_menu.addView(row);
            ll_menu.setBackgroundColor(Color.parseColor(Constant.COLOR[2][4]));
        }
    }
    /**
     * The selected tab takes the same colour as the menu bar background, COLOR[2][4]. The others
     * take COLOR_MSG[9], so the current tab looks merged with the bar.
     */
    private void set_menu_brillant(){
        for(int i = 0; i < items.length; i++){
            if(i == list_type)
                items[i].setBackgroundColor(Color.parseColor(Constant.COLOR[2][4]));
            else
                items[i].setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[9]));
        }
    }

    // request *********************************************************************************************

    @Override
    public void onStart() {
        // Nothing is done here beyond the superclass call. All setup happens in onCreateView.
        super.onStart();
    }

    /**
     * With true, only a photo download for the current list_type is started. With false, a new
     * adapter is built over getConnexionList and the static connection count is written into tab
     * 0.
     */
    public void refresh_list_a(boolean all_refresh){
        if(all_refresh) p_Data.download_photo(list_type);
        else {
            ADAPa = new P31a_List(p_Data.getConnexionList());
            connexionRecycler.setAdapter(ADAPa);
            ADAPa.notifyDataSetChanged();
            menu_tv[0].setText(String.valueOf(P31_Data.getNumberConnexion()));
        }
    }

    /**
     * Same pattern as refresh_list_a, but for received requests, which use the FLb container and
     * tab 1.
     */
    void refresh_list_b(boolean all_refresh){
        if(all_refresh) p_Data.download_photo(list_type);
        else {
            ADAPb = new P31b_List(p_Data.getFromRequestList());
            requestFromRecycler.setAdapter(ADAPb);
            ADAPb.notifyDataSetChanged();
            menu_tv[1].setText(String.valueOf(P31_Data.getNumberRequestFrom()));
        }
    }

    /**
     * Unlike lists 0 and 1, there is no download branch here. The sent-requests adapter and tab 2
     * count are always rebuilt from P31_Data.
     */
    void refresh_list_c(){
        ADAPc = new P31c_List(p_Data.getToRequestList());
        requestToRecycler.setAdapter(ADAPc);
        ADAPc.notifyDataSetChanged();
        menu_tv[2].setText(String.valueOf(P31_Data.getNumberRequestTo()));
    }

    /**
     * Reads the three static counts straight into the tab labels, without building any adapter.
     * This is why the counts show before any list is loaded.
     */
    private void displayNb(){
        menu_tv[2].setText(String.valueOf(P31_Data.getNumberRequestTo()));
        menu_tv[1].setText(String.valueOf(P31_Data.getNumberRequestFrom()));
        menu_tv[0].setText(String.valueOf(P31_Data.getNumberConnexion()));
    }

    // swipe

    private void setSwipeController_a() {
        // The ItemTouchHelper drives the swipe gesture. The decoration's onDraw lets the
        // controller paint its button, labelled with translation 19, each time the list is
        // redrawn.
        SwipeLeft swipeController = getSwipeController_a();
        new ItemTouchHelper(swipeController).attachToRecyclerView(connexionRecycler);
        connexionRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c, P31_Data.getLangTraduction(19));
            }
        });
    }
    private void setSwipeController_b() {
        SwipeLeft swipeController = getSwipeController_b();
        new ItemTouchHelper(swipeController).attachToRecyclerView(requestFromRecycler);
        requestFromRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c, P31_Data.getLangTraduction(19));
            }
        });
    }
    private void setSwipeController_c() {
        SwipeLeft swipeController = getSwipeController_c();
        new ItemTouchHelper(swipeController).attachToRecyclerView(requestToRecycler);
        requestToRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c, P31_Data.getLangTraduction(19));
            }
        });
    }

    private SwipeLeft getSwipeController_a() {
        return new SwipeLeft(R.drawable.ic_delete_white_24dp, new SwipeLeftButton() {
            @Override
            public void onLeftClicked(int position) {
                // position indexes ADAPa.list at the moment of the click. Offline, notice 284 is
                // shown and nothing else happens. A connection found in a group only gets notice
                // 274 and is never offered for deletion.
                if(!Outil.isOnline()) {PageList.notify(284); return;}
                if(p_Data.isConnexionGrpExist(ADAPa.list.get(position).user_id))
                    PageList.notify(274); // connexion, but already in a group
                else
                    showDeleteConnexion(ADAPa.list.get(position).user_id, (ADAPa.list.get(position).fname + " " + ADAPa.list.get(position).lname));
            }
        });
    }
    private SwipeLeft getSwipeController_b() {
        return new SwipeLeft(R.drawable.ic_delete_white_24dp, new SwipeLeftButton() {
            @Override
            public void onLeftClicked(int position) {
                if(!Outil.isOnline()) {PageList.notify(284); return;}
                // A received request is refused only after the confirmation dialog, which names
                // the sender as first name plus last name.
                showRefuseRequestFrom(ADAPb.list.get(position).user_id, (ADAPb.list.get(position).fname + " " + ADAPb.list.get(position).lname));
            }
        });
    }
    private SwipeLeft getSwipeController_c() {
        return new SwipeLeft(R.drawable.ic_delete_white_24dp, new SwipeLeftButton() {
            @Override
            public void onLeftClicked(int position) {
                if(!Outil.isOnline()) {PageList.notify(284); return;}
                // A sent request is deleted at once by its email, with no dialog. The call goes
                // through the fragment stored in PageList.p31 rather than through this one.
                PageList.p31.p_Data.delete_request_to(ADAPc.list.get(position).email);
            }
        });
    }

    // Dialog
    private void showRefuseRequestFrom(final long user_id, String user_name) {
        // The negative listener is empty, so that button only closes the dialog. The positive
        // button refuses the request with the user_id captured at swipe time.
        AlertDialog.Builder imageDialog = new AlertDialog.Builder(PageList.mainActivity);
        imageDialog.setTitle(AppData.getLangTraduction(3));
        imageDialog.setMessage(AppData.getLangTraduction(5) + " " + user_name + "?");
        imageDialog.setNegativeButton(AppData.getLangTraduction(7), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
        imageDialog.setPositiveButton(AppData.getLangTraduction(3), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PageList.p31.p_Data.refuse_request_confirme(user_id);
                    }
                });
        imageDialog.show();
    }

    /**
     * Same dialog layout as showRefuseRequestFrom, with translations 69 for the title, 1 to
     * confirm and 2 to cancel. Confirming deletes the connection through PageList.p31.
     */
    private void showDeleteConnexion(final long user_id, String user_name) {
        AlertDialog.Builder imageDialog = new AlertDialog.Builder(PageList.mainActivity);
        imageDialog.setTitle(AppData.getLangTraduction(69));
        imageDialog.setMessage(AppData.getLangTraduction(6) + " " + user_name + " ?");
        imageDialog.setNegativeButton(AppData.getLangTraduction(2), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
        imageDialog.setPositiveButton(AppData.getLangTraduction(1), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PageList.p31.p_Data.delete_connexion(user_id);
                    }
                });
        imageDialog.show();
    }

    //action bar

    private void setToolBar(){
        // setStatusBarColor exists only from Lollipop (API 21) onward, so older devices keep their
        // existing status bar colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[2][3]));
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[2][0]));
        PageList.toolbar.setTitle(AppData.getLangTraduction(10));
        // toolbar button
        PageList.toolbar.getMenu().clear();
        PageList.toolbar.inflateMenu(R.menu.tb_m_one);
        PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_group_add_white_24dp);
        PageList.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only tb_m_one_0 opens page "p32". The method returns true for every item, which
                // marks each click as handled.
                if (menuItem.getItemId() == R.id.tb_m_one_0)
                    PageList.app_open_page(2, "p32");
                return true;
            }
        });
    }


    /**
     * Needs ADAPa to have been set by refresh_list_a(false). row_selected must also be a valid
     * index into that adapter's list, or get throws.
     */
    public P31a_Row getCurrenRow(){
        return ADAPa.list.get(ADAPa.row_selected);
    }

}
