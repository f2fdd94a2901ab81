package com.elrono.book.app;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

import java.util.ArrayList;

/**
 * Sent requests. Each row has an editable message and a resend button.
 */
class P31c_List extends RecyclerView.Adapter<P31c_List.VHolder> {

    ArrayList<P31c_Row> list;

    public P31c_List(ArrayList<P31c_Row> lst)
    {
        list = lst;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a31c_row, parent, false);

        return new VHolder(v);
    }

    // fills the row with the sent request data
    @Override
    public void onBindViewHolder(VHolder h, int pos) {

        // Resend visibility is set in both branches on every bind, since recycled holders would
        // otherwise keep the last row's state. 86400 s is 24 h, and the strict test hides the
        // button at exactly one day.
        h.since.setText(AppData.SinceFromInt(list.get(pos).dt));

        h.email.setText(list.get(pos).email);
        h.msg.setText(list.get(pos).msg);

        // resend button only after one day
        if (AppData.SinceFromIntInSecond(list.get(pos).dt) > 86400L)
        h.resend.setVisibility(View.VISIBLE);
        else
            h.resend.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class VHolder extends RecyclerView.ViewHolder {
        TextView since;
        TextView email;
        EditText msg;
        TextView resend;

        public VHolder(View v) {
            super(v);

            since = (TextView) v.findViewById(R.id.a31c_since);
            email = (TextView) v.findViewById(R.id.a31c_email);
            msg = (EditText) v.findViewById(R.id.a31c_msg);
            resend = (TextView) v.findViewById(R.id.a31c_bt_resend);

            resend.setText(PageList.p31.p_Data.getLangTraduction(122));

            resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View w) {

                    // When offline, notice 284 is shown and nothing is sent.
                    if (!Outil.isOnline()) {
                        PageList.notify(284);
                        return;
                    }

                    int position = getAdapterPosition();// gets item position
                    // No position while the list is being rebuilt or the row removed.
                    if (position == RecyclerView.NO_POSITION) return;
                    String email = list.get(position).email;
                    // Trimmed, so a message of only spaces counts as empty and resend_invitation
                    // rejects it.
                    String msg = VHolder.this.msg.getText().toString().trim();

                    PageList.p31.p_Data.resend_invitation(email,msg);
                }
            });

            setColor(v);
        }

        private void setColor(View v)
        {
            v.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[7]));

            email.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
            since.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
            msg.setTextColor(Color.parseColor(Constant.COLOR[2][2]));

            resend.setTextColor(Color.parseColor(Constant.COLOR[2][4]));
        }

    }
}
