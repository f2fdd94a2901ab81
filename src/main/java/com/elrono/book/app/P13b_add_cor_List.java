/*
 * RecyclerView adapter that shows each P13b_add_cor_Row with an avatar built from the user id and
 * initials, the full name, the email and a switch. The switch, or a tap on the avatar, writes
 * isAdd into the row held in list. On save, P13b_add_cor_Data.add_cor_list scans that same list
 * for rows with isAdd 1.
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
import com.elrono.book.global.Outil;

import java.util.ArrayList;

public class P13b_add_cor_List extends RecyclerView.Adapter<P13b_add_cor_List.VHolder> {
    /**
     * Kept as passed in, so isAdd edits reach the fragment's ADAP.
     */
    public ArrayList<P13b_add_cor_Row> list;

    public P13b_add_cor_List(ArrayList<P13b_add_cor_Row> listedit) {
        this.list = listedit;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a13b_add_cor_row, parent, false);
        return new VHolder(v);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        // Initials from the first character of each name; for example, fname "Xa" and lname "Yb"
        // give "XY". An empty or missing name adds no letter.
        String name = Outil.firstLetter(list.get(position).fname) + Outil.firstLetter(list.get(position).lname);
        DisplayImage.setPhoto(holder.type_icon, list.get(position).user_id, name, 16, 50, 0);
        // Shows the first name first, even though the query sorts by last name.
        holder.name.setText(list.get(position).fname + " " + list.get(position).lname);
        holder.email.setText(list.get(position).email);
        // Bound from isAdd so a recycled row keeps its pick.
        holder.sw.setChecked(list.get(position).isAdd == 1);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class VHolder extends RecyclerView.ViewHolder {

        FrameLayout type_icon;
        TextView name;
        TextView email;
        Switch sw;

        public VHolder(View v) {
            super(v);
            type_icon = (FrameLayout) v.findViewById(R.id.a13b_add_cor_img);
            name = (TextView) v.findViewById(R.id.a13b_add_cor_name);
            email = (TextView) v.findViewById(R.id.a13b_add_cor_email);
            sw = (Switch) v.findViewById(R.id.a13b_add_cor_switch);
            // Attached once per holder; getAdapterPosition at event time finds the row now bound
            // to it.
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        list.get(getAdapterPosition()).isAdd = 1;
                    } else {
                        list.get(getAdapterPosition()).isAdd = 0;
                    }
                }
            });
            type_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setChecked already fires the listener above, which sets isAdd; the next line
                    // stores the same value.
                    sw.setChecked(!sw.isChecked());
                    list.get(getAdapterPosition()).isAdd = sw.isChecked() ? 1 : 0;
                }
            });
            setColor(v);
        }

        private void setColor(View v) {
            v.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[7]));
            name.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
            email.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
        }
    }
}
