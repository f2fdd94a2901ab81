/*
 * Adapter that shows one P12_Row per member: a photo or initials, the info count, a relative date,
 * the full name and the email. A tap stores the position in row, which P12.getCurrenRow reads, and
 * opens p13_user_info. Swipe deletion in P12 calls delete_correspondant, which sends the request
 * through PageList.p12.p_Data and leaves list unchanged.
 */
package com.elrono.book.app;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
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

class P12_List extends RecyclerView.Adapter<P12_List.VHolder> {
    /**
     * Index of the last tapped member. It is 0 until a tap and starts again at 0 whenever P12
     * builds a new adapter.
     */
    public int row = 0;
    public ArrayList<P12_Row> list ;
    public P12_List(ArrayList<P12_Row> list){
        this.list = list;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a12_row,viewGroup,false);
        return new VHolder(v);
    }

    @Override
    public void onBindViewHolder(VHolder vHolder, int i) {

        // Initials from the first letters of the names. An empty fname or lname adds no letter.
        String nickname = Outil.firstLetter(list.get(i).fname)
                        + Outil.firstLetter(list.get(i).lname);

        long user_id = list.get(i).user_id;
        DisplayImage.setPhoto(vHolder.LF_photo,user_id , nickname,16,50,0);

        // Only the number is shown, without the singular or plural word used in the group list.
        String s = String.valueOf(list.get(i).nb_info);
        vHolder.nb_info.setText(s);

        // dt is 0 for a member with no infos in the group.
        s = AppData.SinceFromInt(list.get(i).dt);
        vHolder.since.setText(s);

        // A null fname or lname appears as the text "null", by Java string concatenation.
        s = list.get(i).fname + " " + list.get(i).lname ;
        vHolder.name.setText(s);

        s = list.get(i).email;
        vHolder.email.setText(s);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void delete_correspondant(int position) {

        // The member is found by position in list, and only its user id is passed on.
        long user_id = list.get(position).user_id;
        PageList.p12.p_Data.delete_correspondant(user_id);
    }

    class VHolder extends RecyclerView.ViewHolder{
        FrameLayout LF_photo;
        TextView nb_info;
        TextView since;
        TextView name;
        TextView email;

        public VHolder(View i_v) {
            super(i_v);
            LF_photo = (FrameLayout) i_v.findViewById(R.id.a12_vw_photo);

            nb_info = (TextView) i_v.findViewById(R.id.a12_nb_info);
            since = (TextView) i_v.findViewById(R.id.a12_since);

            name = (TextView) i_v.findViewById(R.id.a12_name);
            email = (TextView) i_v.findViewById(R.id.a12_email);

            //** Click to view contents of a correspondant ***//
            i_v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // During adapter updates this can be RecyclerView.NO_POSITION (-1), which
                    // getCurrenRow would then use as an index.
                    row = getAdapterPosition();
                    PageList.app_open_page(0,"p13_user_info");
            }});

            setColor( i_v);
        }

        private void setColor(View i_v) {
            // The background, name, email and date colours come from the first theme row of
            // Constant.COLOR.
            i_v.setBackgroundColor(Color.parseColor(Constant.COLOR[0][4]));
            name.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
            email.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
            since.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
        }
    }
}
