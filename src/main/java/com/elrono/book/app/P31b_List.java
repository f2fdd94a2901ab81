package com.elrono.book.app;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

import java.util.ArrayList;

/**
 * Incoming requests, each with an accept button that sends the accept instruction for its row.
 */
class P31b_List extends RecyclerView.Adapter<P31b_List.VHolder> {

    ArrayList<P31b_Row> list;

    public P31b_List(ArrayList<P31b_Row> lst)
    {
        list = lst;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a31b_row, parent, false);

        return new VHolder(v);
    }

    // fills the row with the request data
    @Override
    public void onBindViewHolder(VHolder h, int pos) {
        // An empty or missing fname or lname adds no letter.
        String letter = Outil.firstLetter(list.get(pos).fname) + Outil.firstLetter(list.get(pos).lname);

        long user_id = list.get(pos).user_id;
        int photo_status = 16;

        DisplayImage.setPhoto(h.LF_photo, user_id, letter,photo_status,50,0);

        h.since.setText(AppData.SinceFromInt(list.get(pos).dt));
        h.name.setText(list.get(pos).fname + " " + list.get(pos).lname);
        h.email.setText(list.get(pos).email);

        h.msg.setText(list.get(pos).msg);
        h.msg.setMovementMethod(new ScrollingMovementMethod()); // scrollable message
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class VHolder extends RecyclerView.ViewHolder {
        TextView since;
        TextView name;
        TextView email;
        TextView msg;
        TextView accept;
        FrameLayout LF_photo;

        public VHolder(View v) {
            super(v);

            LF_photo = (FrameLayout) v.findViewById(R.id.a31b_fl_photo);
            since = (TextView) v.findViewById(R.id.a31b_since);
            name = (TextView) v.findViewById(R.id.a31b_name);
            email = (TextView) v.findViewById(R.id.a31b_email);
            msg = (TextView) v.findViewById(R.id.a31b_msg);

            accept = (TextView) v.findViewById(R.id.a31b_bt_accept);
            accept.setText(PageList.p31.p_Data.getLangTraduction(21));
            accept.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View w) {

                    // When offline, notice 284 is shown and nothing is sent or queued.
                    if (!Outil.isOnline()) {
                        PageList.notify(284);
                        return;
                    }

                    // The position is read when the tap happens, so it follows rows that have
                    // moved since binding.
                    int position = getAdapterPosition();// gets item position
                    // No position while the list is being rebuilt or the row removed.
                    if (position == RecyclerView.NO_POSITION) return;
                    long user_id = list.get(position).user_id;
                    String email = list.get(position).email;

                    // Only the server call happens here; the request moves into connexions later,
                    // in accept_request_post.
                    PageList.p31.p_Data.accept_request_from(user_id, email);
                }
            });
            setColor(v);
        }

        private void setColor(View v)
        {
            v.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[7]));

            accept.setTextColor(Color.parseColor(Constant.COLOR[2][4]));
            name.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
            email.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
            since.setTextColor(Color.parseColor(Constant.COLOR[2][2]));

            msg.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
        }

    }
}
