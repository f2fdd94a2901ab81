/*
 * RecyclerView adapter for the group sharing list, with one row per P32b_add_book_Row showing an
 * emoji icon, the group name and a switch. Both the switch and a tap on the icon write the row's
 * new_share and leave share as it was loaded, so the Data class can later tell which rows were
 * edited. onBindViewHolder sets the switch from new_share, not share, so recycled rows keep the
 * user's unsaved choices.
 */
package com.elrono.book.app;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.PageList;

import java.util.ArrayList;

public class P32b_add_book_List extends RecyclerView.Adapter<P32b_add_book_List.VHolder> {

    /**
     * The Data class reads new_share from these same row objects when it saves.
     */
    public ArrayList<P32b_add_book_Row> list;

    class VHolder extends RecyclerView.ViewHolder {
        FrameLayout type_icon;
        TextView grp_name;
        Switch sw;

        public VHolder(View itemView) {
            super(itemView);
            type_icon = (FrameLayout) itemView.findViewById(R.id.a32b_add_book_img);
            grp_name = (TextView) itemView.findViewById(R.id.a32b_add_book_name);
            sw = (Switch) itemView.findViewById(R.id.a32b_add_book_switch);

            // Keeps the row's new_share in step with the switch, whether the user or code toggled
            // it.
            sw.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                    if( ischeck )
                        list.get(getAdapterPosition()).new_share = 1;
                    else
                        list.get(getAdapterPosition()).new_share = 0;
                }
            });

            type_icon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // setChecked also fires the checked-change listener above, so the assignment
                    // that follows repeats what that listener already wrote.
                    sw.setChecked(!sw.isChecked());
                    if( sw.isChecked() )
                        list.get(getAdapterPosition()).new_share = 1;
                    else
                        list.get(getAdapterPosition()).new_share = 0;
                }
            });
            setColor(itemView);
        }

        private void setColor(View itemView){
            itemView.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[7]));
            grp_name.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
        }
    }

    public P32b_add_book_List(ArrayList<P32b_add_book_Row> list){
        this.list = list;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemVG = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a32b_add_book_row, viewGroup, false);
        return new VHolder(itemVG);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        // The emoji comes from the adapter of page p11, looked up by group id, so that adapter
        // must exist when rows are bound.
        final String emoji = PageList.p11.ADAP.bookIdToEmoji(list.get(position).grp_id);
        DisplayImage.replaceEmojiToFL(holder.type_icon, emoji , 40);

        holder.grp_name.setText(list.get(position).grp_name);
        // Binding from new_share restores the user's pending choice when a row view is reused.
        holder.sw.setChecked(list.get(position).new_share==1);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
