/*
 * Adapter for the user info list. Each row shows an emoji icon for its type, a relative time, a
 * title and the content, coloured by pageMenu. A tap stores the position in row and then opens a
 * page for type 10 (message) or type 45 (map), or passes the content to OpenApp for any other
 * type. The fragment later reads row through getCurrenRow.
 */
package com.elrono.book.frag;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.app.AppData;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.OpenApp;
import com.elrono.book.global.PageList;

import java.util.ArrayList;

public class f1_user_info_List extends RecyclerView.Adapter<f1_user_info_List.VHolder> {

    /**
     * Position of the last tapped item; it stays 0 until a tap.
     */
    public int row=0;
    private int pageMenu = 0;
    public ArrayList<f1_user_info_Row> list;

    public f1_user_info_List(ArrayList<f1_user_info_Row> list, int pageMenu) {
        this.list = list;
        this.pageMenu = pageMenu;
    }


    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a13_row, parent, false);
        return new VHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        // The info type is first turned into an index into the emoji table.
        String emoji = Constant.TYPE_INFO_EMOJI[Constant.getIndexFromInfotype(list.get(position).info_type)];
        DisplayImage.replaceLogo(holder.type_icon, emoji, 30, pageMenu);
        // dt holds the row's create_date.
        holder.since.setText(AppData.SinceFromInt(list.get(position).dt));
        holder.title.setText(list.get(position).title);
        holder.cont.setText(list.get(position).content);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class VHolder extends RecyclerView.ViewHolder {
        TextView since; TextView title;TextView cont;FrameLayout type_icon;
        public VHolder(View itemView) {
            super(itemView);
            type_icon = (FrameLayout) itemView.findViewById(R.id.a13_bt_detail);
            since =  (TextView) itemView.findViewById(R.id.a13_since);
            title =  (TextView) itemView.findViewById(R.id.a13_title);
            cont =  (TextView) itemView.findViewById(R.id.a13_content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open_detail(getAdapterPosition());
                }
            });
            // Colours are set once, when the holder is created rather than on each bind, because
            // every row uses the same pageMenu.
            setColor(itemView);
        }

        private void setColor(View iV) {
            iV.setBackgroundColor(Color.parseColor(Constant.COLOR[pageMenu][4]));
            title.setTextColor(Color.parseColor(Constant.COLOR[pageMenu][2]));
            cont.setTextColor(Color.parseColor(Constant.COLOR[pageMenu][2]));
            since.setTextColor(Color.parseColor(Constant.COLOR[pageMenu][2]));
        }
    }

    /**
     * For example, a type 45 row with pageMenu 2 opens "p33_map", while a type 12 row passes its
     * content and type to OpenApp.
     */
    private void open_detail(int pos) {
        row = pos;
        int type = list.get(row).info_type;
        if (type == 10 || type == 45) {
            open_map_msg(list.get(row).content, type);
        } else {
            OpenApp.openIntentFromP21(list.get(row).content, type);
        }
    }


    /**
     * Only pageMenu 0 and 2 map to a page; with any other value a tap on a type 10 or 45 row opens
     * nothing.
     */
    private void open_map_msg(String content, int type) {
        // message page
        if (type== 10) {
            if (pageMenu== 0) {PageList.app_open_page(pageMenu,"p14_msg");}
            if (pageMenu== 2) {PageList.app_open_page(pageMenu,"p33_msg");}
        }
        // map page
        if (type== 45) {
            if (pageMenu== 0) {PageList.app_open_page(pageMenu,"p14_map");}
            if (pageMenu== 2) {PageList.app_open_page(pageMenu,"p33_map");}
        }
    }

}
