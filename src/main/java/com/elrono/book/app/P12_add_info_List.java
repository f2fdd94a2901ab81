/*
 * RecyclerView adapter that shows each P12_add_info_Row with a type icon, title, content and a
 * switch. The switch, or a tap on the icon, writes new_share straight into the row held in list.
 * P12_add_info_Data.update_info_list later compares that value against share.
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

import java.util.ArrayList;

public class P12_add_info_List extends RecyclerView.Adapter<P12_add_info_List.VHolder> {
    /**
     * Holds the caller's list as is, so edits made here are seen through the fragment's ADAP.
     */
    public ArrayList<P12_add_info_Row> list;

    public P12_add_info_List(ArrayList<P12_add_info_Row> listedit) {
        this.list = listedit;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a12_add_info_row, parent, false);
        return new VHolder(v);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        // The emoji is looked up at the index that Constant.getIndexFromInfotype gives for
        // info_type.
        String emo = Constant.TYPE_INFO_EMOJI[Constant.getIndexFromInfotype(list.get(position).info_type)];
        DisplayImage.replaceLogo(holder.type_icon, emo, 30, 0);
        holder.title.setText(list.get(position).title);
        holder.content.setText(list.get(position).content);
        // Uses new_share, not share, so a recycled row shows the pending choice.
        holder.sw.setChecked(list.get(position).new_share == 1);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class VHolder extends RecyclerView.ViewHolder {

        FrameLayout type_icon;
        TextView title;
        TextView content;
        Switch sw;

        public VHolder(View v) {
            super(v);
            type_icon = (FrameLayout) v.findViewById(R.id.a12_add_info_img);
            title = (TextView) v.findViewById(R.id.a12_add_info_title);
            content = (TextView) v.findViewById(R.id.a12_add_info_content);
            sw = (Switch) v.findViewById(R.id.a12_add_info_switch);
            // Set once per holder; getAdapterPosition at event time picks the row currently bound
            // to it.
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        list.get(getAdapterPosition()).new_share = 1;
                    } else {
                        list.get(getAdapterPosition()).new_share = 0;
                    }
                }
            });
            type_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setChecked fires the listener above, which already writes new_share; the
                    // next line writes the same value.
                    sw.setChecked(!sw.isChecked());
                    list.get(getAdapterPosition()).new_share = sw.isChecked() ? 1 : 0;
                }
            });
            setColor(v);
        }

        private void setColor(View v) {
            v.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[7]));
            title.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
            content.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
        }
    }
}
