/*
 * Fragment that lists the members of the group selected through PageList.p11_row. onCreateView
 * wires the list, swipe-to-delete and toolbar. The list is filled through refresh_photo, which has
 * P12_Data fetch newer photos and then call refresh_list to re-query and replace the adapter.
 * PageList.p11_row must index a group in PageList.p11.ADAP before creation, because the title and
 * both queries read it. ADAP is set only by refresh_list. Its row field, set by taps in P12_List,
 * picks the member that getCurrenRow returns.
 */
package com.elrono.book.app;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

public class P12 extends Fragment {
    public P12_List ADAP;
    public P12_Data p_Data = new P12_Data(this);
    private RecyclerView RVIEW;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.a12, container, false);
        RVIEW = (RecyclerView) v.findViewById(R.id.v12_list);
        RVIEW.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL, false));
        RVIEW.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[5]));

        // The touch helper is attached to the RecyclerView rather than the adapter, so it keeps
        // working when refresh_list swaps adapters.
        setSwipeController();

        refresh_photo();

        setToolBar();

        return v;
    }

    public void refresh_list_pull() {
        refresh_list();
    }

    public void refresh_list() {
        // Each refresh builds a new adapter, so any previous row selection is reset to 0.
        ADAP = new P12_List(p_Data.getCorrespList());
        RVIEW.setAdapter(ADAP);

        ADAP.notifyDataSetChanged();
    }

    public void refresh_photo() {
        // refresh_list runs either at once when no photo is newer or after the download task ends.
        p_Data.download_photo(); // will call refresh_list
    }

    private void setSwipeController() {

        final SwipeLeft SCT = getSwipeController();

        ItemTouchHelper ITT = new ItemTouchHelper(SCT);
        ITT.attachToRecyclerView(RVIEW);

        RVIEW.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // onDraw runs on every redraw of the list, letting SwipeLeft paint using the text
                // of translation 19.
                SCT.onDraw(c, AppData.getLangTraduction(19));
            }
        });
    }

    private SwipeLeft getSwipeController() {

        return new SwipeLeft(R.drawable.ic_delete_white_24dp, new SwipeLeftButton() {

            @Override
            public void onLeftClicked(int position) {
                // Deletion is requested only when online. Otherwise message 284 is shown and
                // nothing is sent.
                if (Outil.isOnline()) {
                    ADAP.delete_correspondant(position);
                }else{
                    PageList.notify(284);
                }
            }
        });
    }

    private void setToolBar() {

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            PageList.mainActivity.getWindow().setStatusBarColor((Color.parseColor(Constant.COLOR[0][3])));
        }

        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[0][0]));
        PageList.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        PageList.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageList.app_BackPressed();
            }
        });

        // The title is the name of the selected group, read through the shared index.
        PageList.toolbar.setTitle(PageList.p11.ADAP.list.get(PageList.p11_row).grp_name);

        PageList.toolbar.getMenu().clear();
        PageList.toolbar.inflateMenu(R.menu.tb_m_one);
        PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_group_add_white_24dp);

        PageList.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only item tb_m_one_0 opens p13b_add_cor. Every click returns true, so the
                // toolbar treats it as handled.
                if (item.getItemId() == R.id.tb_m_one_0){
                   PageList.app_open_page(0,"p13b_add_cor");
                }
                return true;
            }
        });
    }

    /**
     * Returns the member last tapped. Before any tap row is 0, so it gives the first member, and
     * it throws IndexOutOfBoundsException on an empty list.
     */
    public P12_Row getCurrenRow() {
        return ADAP.list.get(ADAP.row);
    }
}
