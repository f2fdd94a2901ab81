/*
 * Adapter for the info list on P21. Each row shows the title, the content, the count of attached
 * groups, the age from dt and an emoji for the info type. A tap on any part of a row stores its
 * adapter position in the public row field before PageList opens another page. The selected
 * position therefore travels in this shared field, not as a page argument.
 */
package com.elrono.book.app;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.OpenApp;
import com.elrono.book.global.PageList;

import java.util.ArrayList;

public class P21_List extends RecyclerView.Adapter<P21_List.VHolder> {
    public ArrayList<P21_Row> list ;
    /**
     * Position of the last tapped row. P21's add action sets it to -1.
     */
    public int row = 0 ;

    public P21_List(ArrayList<P21_Row> mlist ){this.list = mlist; }

    class VHolder extends RecyclerView.ViewHolder{
        TextView  title , content , nb_grp , since ;
        FrameLayout img_info ;
        ImageView img_share;

        public VHolder(View itemV) {
            super(itemV);
            img_info = (FrameLayout) itemV.findViewById(R.id.a21_image);
            title = (TextView) itemV.findViewById(R.id.a21_title);
            content = (TextView) itemV.findViewById(R.id.a21_content);
            img_share = (ImageView) itemV.findViewById(R.id.a21_bt_share);
            nb_grp = (TextView) itemV.findViewById(R.id.a21_nb_grp);
            since = (TextView) itemV.findViewById(R.id.a21_since);

            // The share icon opens p22_add_book, while a title or content tap opens p22.
            img_share.setOnClickListener(new View.OnClickListener() {     public void onClick(View view) {
                row = getAdapterPosition();
                PageList.app_open_page(1,"p22_add_book");
            }});

            title.setOnClickListener(new View.OnClickListener() {     public void onClick(View view) {
                row = getAdapterPosition();
                PageList.app_open_page(1,"p22");
            }});

            content.setOnClickListener(new View.OnClickListener() {     public void onClick(View view) {
                row = getAdapterPosition();
                PageList.app_open_page(1,"p22");

            }});

            // A tap on the type image goes through open_detail, which picks the page or intent
            // from the info type.
            img_info.setOnClickListener(new View.OnClickListener() {     public void onClick(View view) {
                row = getAdapterPosition();
                open_detail(row);
            }});
            // Colours are applied once per holder rather than on each bind, since they do not
            // depend on the row.
            setColor(itemV);
        }

        private void setColor(View itemV) {
            itemV.setBackgroundColor(Color.parseColor(Constant.COLOR[1][4]));
            nb_grp.setTextColor(Color.parseColor(Constant.COLOR_MSG[7]));
            title.setTextColor(Color.parseColor(Constant.COLOR[1][2]));
            content.setTextColor(Color.parseColor(Constant.COLOR[1][2]));
            since.setTextColor(Color.parseColor(Constant.COLOR[1][2]));
        }
    }

    private void open_detail(int row) {
        this.row = row;
        int info_type = list.get(this.row).info_type;
        // Type 10 opens p22_msg and type 45 opens p22_map. Other types are checked against their
        // category flag below.
        if (info_type == 10 ||info_type == 45){
            open_map_msg(info_type) ;
        }
        else if(Constant.getCategorieFromInfotype(info_type,3).equals("Y")) {
            OpenApp.openIntentFromP21(list.get(this.row).info_content,info_type);
        }else {PageList.app_open_page(1, "p22");}
    }

    private void open_map_msg(int info_type) {
        if (info_type==10) PageList.app_open_page(1,"p22_msg");
        if (info_type==45) PageList.app_open_page(1,"p22_map");
    }

    @Override
    public P21_List.VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemV = LayoutInflater.from(parent.getContext()).inflate(R.layout.a21_row, parent, false);
        return  new P21_List.VHolder(itemV);
    }

    @Override
    public void onBindViewHolder(P21_List.VHolder holder, int position) {
        holder.title.setText(list.get(position).info_title);
        holder.content.setText(list.get(position).info_content);
        holder.nb_grp.setText(String.valueOf(list.get(position).nb_grp));
        holder.since.setText(AppData.SinceFromInt(list.get(position).dt));
        int mytype = list.get(position).info_type ;
        // The info type is mapped to an index into TYPE_INFO_EMOJI to pick the row's emoji.
        int index_type = Constant.getIndexFromInfotype(mytype) ;
        String emoji = Constant.TYPE_INFO_EMOJI[index_type] ;
        DisplayImage.replaceLogo(holder.img_info,emoji,30,1);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public void remove_info(int position) {
        int type = list.get(position).info_type ;
        // Type 45 infos cannot be deleted from here; notify(294) is shown instead.
        if (type == 45){
            PageList.notify(294) ;
        } else {
            long info_id = list.get(position).info_id;
            // Only sends the delete request. Nothing here removes the row from list or notifies
            // the adapter.
            PageList.p21.p_Data.delete_info(info_id, type);
        }
    }

}
