/*
 * Shows address-book contact rows with a name, an email and a checkbox. The adapter keeps the list
 * object it was given, and each checkbox writes its state back into that row's selected flag,
 * which P32_Data later reads to count and collect recipients. After every tick change it asks P32,
 * through PageList.p32, to recompute the send icon.
 */
package com.elrono.book.app;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

import java.util.ArrayList;

public class P32_List extends RecyclerView.Adapter<P32_List.VHolder> {
    public ArrayList<P32_Row> list = new ArrayList<P32_Row>();

    public P32_List(ArrayList<P32_Row> list) {
        this.list = list;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a32_row, parent, false);

        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        holder.name.setText(list.get(position).name);
        holder.email.setText(list.get(position).email);
        // Restores the row's stored tick, because holders are recycled and would otherwise show
        // another row's state.
        holder.select_checkBox.setChecked(list.get(position).selected);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class VHolder extends RecyclerView.ViewHolder  {
        TextView  name,email;
        CheckBox select_checkBox;

        public VHolder(View view) {
            super(view);

            name =view.findViewById(R.id.a32_name);
            email =view.findViewById(R.id.a32_email);
            select_checkBox =view.findViewById(R.id.a32_checkBox);

            select_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uses the holder's current adapter position, so the tick goes to the row now
                    // shown, and then refreshes the send icon.
                    int itemSelected=getAdapterPosition();
                    list.get(itemSelected).set_selected(isChecked);
                    PageList.p32.setSendBtnEnable();
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Outil.hideKeyboard(view);
                }
            });
            // Colours are applied once per holder, not on each bind.
            setColor(view);
        }

        private void setColor(View view) {
            view.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[5]));
            name.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
            email.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
        }
    }
}
