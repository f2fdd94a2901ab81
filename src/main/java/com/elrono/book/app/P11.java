/*
 * Shows the groups (books) as a vertical RecyclerView page. On view creation it builds the list
 * from P11_Data, attaches swipe actions for rename and delete, and restyles the shared toolbar
 * with this page's colours, title and an add-group button. Each refresh builds a new adapter from
 * fresh data and reapplies the toolbar. Rename, delete and add each need a connection and
 * otherwise show notice 284. Adding is also capped by the first value of the stored numbers
 * parameter.
 */
package com.elrono.book.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;

import com.elrono.book.R;
import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

public class P11 extends Fragment {

    public P11() {
    }

    /**
     * Also reached through PageList.p11 when the add dialog saves a group.
     */
    public P11_Data p_Data = new P11_Data();

    private RecyclerView RVIEW;

    /**
     * Replaced on every refresh_list; swipe callbacks and the toolbar button read the current one
     * through P11.this.ADAP.
     */
    public P11_List ADAP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.a11, container, false);  //a11
        RVIEW = (RecyclerView) view.findViewById(R.id.v11_list);
        RVIEW.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[5]));
        RVIEW.setLayoutManager(new LinearLayoutManager(PageList.mainActivity,LinearLayoutManager.VERTICAL,false));
        // The swipe helper is attached to RVIEW, not to an adapter, so it keeps working across
        // adapter swaps.
        setSwipeController();
        refresh_list();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Does exactly what refresh_list does.
     */
    public void refresh_list_pull() {
        refresh_list();
    }

    public void refresh_list()  {

        // A new adapter each time means swipe positions always refer to the latest list.
        ADAP = new P11_List(p_Data.getGrpList());

        RVIEW.setAdapter(ADAP);
        ADAP.notifyDataSetChanged();
        // The toolbar is reapplied because every page shares it through PageList.
        setToolBar();
    }

    // ----------------------------------------------------
    //              set swipe - rename and delete
    // ----------------------------------------------------
    private void setSwipeController() {
        // One Swipe instance is both the touch callback and the painter called from the item
        // decoration, so gesture and drawn buttons match.
        final Swipe SCT = getSwipeController();

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(SCT);

        itemTouchhelper.attachToRecyclerView(RVIEW);

        RVIEW.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Labels are translated on every draw: code 19 for delete, 20 for rename.
                SCT.onDraw(c,
                        p_Data.getLangTraduction(19),     // delete
                        p_Data.getLangTraduction(20));  // rename
            }
        });
    }

    private Swipe getSwipeController () {
        return new Swipe(R.drawable.ic_delete_white_24dp,
                R.drawable.ic_mode_edit_white_24dp,
                new SwipeButton() {

                    // A right swipe renames and a left swipe deletes; both are refused with notice
                    // 284 when offline.
                    @Override
                    public void onRightClicked(int position) {
                        if (Outil.isOnline()) {
                            P11.this.ADAP.renameGrp(position);
                        } else {
                            PageList.notify(284);
                        }
                    }

                    @Override
                    public void onLeftClicked(int position) {
                        if (Outil.isOnline()) {
                            P11.this.ADAP.rowDelete(position);
                        } else {
                            PageList.notify(284);
                        }
                    }
                }
        );
    }

    public void setToolBar() {
        // Window.setStatusBarColor exists only from Lollipop (API 21), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[0][3]));
        }
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[0][0]));
        PageList.toolbar.setTitle(p_Data.getLangTraduction(8));  // books
        // Clearing first stops repeated calls from adding the item again.
        PageList.toolbar.getMenu().clear();
        PageList.toolbar.inflateMenu(R.menu.tb_m_one);    // + grp
        PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_create_new_folder_white_24dp);    // 1.new grp
        PageList.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.tb_m_one_0) {
                    // numbers is comma-separated and its first value caps the group count.
                    // Example: with "3,10", 2 groups opens the dialog and 3 shows notice 287.
                    // parseInt throws if that value is not an integer.
                    String[] number = DbTool.parameterRead("numbers").split(",");
                    int book_number = Integer.parseInt(number[0]);
                    if (P11.this.ADAP.list.size() < book_number) {
                        showAddGrpDialog();
                    } else {
                        PageList.notify(287); // number limited ...
                    }
                }
                // Every toolbar click is reported as handled.
                return true;
            }
        });

    }
    // ----------------------------------------------------
    //          add groups dialog
    // ----------------------------------------------------
    private void showAddGrpDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(PageList.mainActivity);

        View view = PageList.mainActivity.getLayoutInflater().inflate(R.layout.a11_dialog1, null);

        builder.setView(view);

        final EditText edt = (EditText) view.findViewById(R.id.a11_new_grp_name);

        builder.setTitle(p_Data.getLangTraduction(23));     // add...
        builder.setMessage(p_Data.getLangTraduction(24));  // group name

        // Back and outside touches cannot close the dialog; only its buttons can.
        builder.setCancelable(false);

        builder.setPositiveButton(p_Data.getLangTraduction(3),//positif
                new DialogInterface.OnClickListener() {
                    // Left empty: the real action is set on the button after show(), which keeps
                    // the dialog open while the name is empty.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        builder.setNegativeButton(p_Data.getLangTraduction(7),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
// Canceled.
                    }
                });

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
        // AlertDialog.getButton returns the button only after show(), hence this order.
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // Connectivity is checked once as the dialog opens. When offline, the add button is
        // disabled and only cancel remains.
        if (Outil.isOnline()) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String grp_name = edt.getText().toString();
                    // Empty input keeps the dialog open with nothing saved; a valid name closes
                    // the dialog before the group is added.
                    if (grp_name != null && !grp_name.equals("")) {
                        alertDialog.dismiss();
                        PageList.p11.p_Data.add_grp(grp_name);
                    }
                }
            });
        } else {
            b.setEnabled(false);
            PageList.notify(284);
        }

    }


}
