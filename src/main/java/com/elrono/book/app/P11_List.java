/*
 * Adapter for a RecyclerView that shows one row per group from a list of P11_Row and routes row
 * actions to other pages and to P11_Data. Binding builds pluralised counts from
 * Constant.G_LANG_PAGE_11 and a relative date via AppData.SinceFromInt. It also adds a strip of
 * member photos queried per group and a book emoji chosen by position. Taps store the adapter
 * position in PageList.p11_row before opening p12 or p12_add_info, and those pages read the
 * selected group through that shared index. Rename and delete send requests through
 * PageList.p11.p_Data and leave list unchanged.
 */
package com.elrono.book.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

import java.util.ArrayList;

class P11_List extends RecyclerView.Adapter<P11_List.VHolder> {
    public ArrayList<P11_Row> list ;

    public P11_List(ArrayList<P11_Row> list){
        this.list = list;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.a11_row,viewGroup,false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        return new VHolder(v);
    }

    @Override
    public void onBindViewHolder(VHolder vHolder, int i) {
        // A count of 0 or 1 takes the singular word at index 2, and a larger count takes the
        // plural at index 3. For example, nb_info 0 gives "0 " plus G_LANG_PAGE_11[2].
        String s = String.valueOf(list.get(i).nb_info) + " ";

        s += list.get(i).nb_info <= 1 ?
                Constant.G_LANG_PAGE_11[2]:
                Constant.G_LANG_PAGE_11[3];
        vHolder.nb_info.setText(s);

        String grp_name = list.get(i).grp_name ;
        vHolder.grp_name.setText(grp_name);

        String grp_desc = String.valueOf(list.get(i).nb_user) + " ";
        // Users follow the same rule with indices 0 and 1.
        grp_desc += list.get(i).nb_user <= 1 ?
                Constant.G_LANG_PAGE_11[0]:
                Constant.G_LANG_PAGE_11[1];
        // The result reads like "3 <users word> | <since text>".
        grp_desc += " | " + AppData.SinceFromInt(list.get(i).dt);
        vHolder.grp_desc.setText(grp_desc);

        // A database query runs on every bind, on the thread that binds the row.
        addPhoto(vHolder.LL, list.get(i).group_id);

        // The emoji is picked by position modulo the array length. With 5 emoji, position 7 gets
        // index 2. bookIdToEmoji uses the same index for a found group.
        DisplayImage.replaceEmojiToFL(vHolder.FL, Constant.BOOK_EMOJI[i % Constant.BOOK_EMOJI.length], 30);
    }

    private void addPhoto(LinearLayout vLL,long group_id) {
        // Rows are recycled, so photos from a previous group must be cleared before adding this
        // group's members in join order.
        vLL.removeAllViews();

        //*** Display the photos of user of a group in a linearView ***
        String sql = "select A.user_id, B.fname,B.lname,B.photo_date from grp_co A";
        sql += " inner join connexions B on A.user_id=B.user_id";
        sql += " where A.group_id = ? order by A.create_date asc";

        ArrayList<Object[]> list = DbTool.getTable(sql, new String[]{String.valueOf(group_id)});

        int ps = Outil.dpToPx(25); // photo_size

        Display display = PageList.mainActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // W is the full display width, not the width of the photo container.
        int W = size.x;
        Log.i("ELRONO-","W = " + W);

        // For a 1080 px wide display, ms2 is 36.
        int ms2 = W / 30; // margin_size
        int x = 0; // x position ;

        for(int i = 0; i< list.size();i++){
            long id = (Long)list.get(i)[0];

            // A photo is added only while there is room for it and one more slot. With ps 75 and
            // ms2 36, each slot is 111 px. Then x runs 0, 111, ... 777 and the loop breaks at x
            // 888 because 888 + 222 >= 1080, so at most eight photos show.
            if (x + 2 * (ps + ms2) >= W)  break;

            // Initials come from the first letters of the first and last names. An empty name
            // adds no letter.
            String nickename = Outil.firstLetter((String) list.get(i)[1])
                             + Outil.firstLetter((String) list.get(i)[2]);

            DisplayImage.addPhoto(vLL, id, nickename, 16, 25, 0, ms2);

            x += ps + ms2;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void addItem(P11_Row er) {
        list.add(er);
        // Only the new position is notified, so the other rows are not rebound.
        notifyItemInserted(list.size() - 1);
    }

    public void rowDelete(int pos) {
        // Only a group with no infos and no users is sent for deletion. Otherwise message 207 is
        // shown. In both cases the row stays in list here.
        if (list.get(pos).nb_info <= 0 && list.get(pos).nb_user <= 0 ) {
            long group_id = list.get(pos).group_id;
            PageList.p11.p_Data.delete_grp(group_id);
        }else{
            PageList.notify(207);
        }
    }

    /**
     * Caches the row views and wires three click targets. Each target stores getAdapterPosition in
     * PageList.p11_row before opening a page, so the next page reads the group at that index.
     * During adapter updates that position can be RecyclerView.NO_POSITION (-1).
     */
    class VHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nb_info;
        TextView grp_name;
        TextView grp_desc;
        ImageView img_info;
        LinearLayout LL;
        FrameLayout FL;

        public VHolder(View i_v) {
            super(i_v);

            nb_info = (TextView) i_v.findViewById(R.id.a11_nb_info);
            grp_name = (TextView) i_v.findViewById(R.id.a11_grp_name);
            grp_desc = (TextView) i_v.findViewById(R.id.a11_grp_desc);
            img_info = (ImageView) i_v.findViewById(R.id.a11_bt_share);
            LL = (LinearLayout) i_v.findViewById(R.id.a11_photos);
            FL = (FrameLayout) i_v.findViewById(R.id.a11_book_img);

            View divider = i_v.findViewById(R.id.a1_divider);
            divider.setBackgroundColor(Color.parseColor(Constant.COLOR[0][2]));

            itemView.setOnClickListener(this);
            ConstraintLayout CO = (ConstraintLayout) i_v.findViewById(R.id.a11_v_info);
            CO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The info area and the share icon both open p12_add_info, while the group
                    // area opens p12.
                    PageList.p11_row=getAdapterPosition() ;
                    PageList.app_open_page(0, "p12_add_info");
                }
            });

            LinearLayout LL = (LinearLayout) i_v.findViewById(R.id.a11_LL_group);
            LL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageList.p11_row=getAdapterPosition() ;
                    PageList.app_open_page(0, "p12");
                }
            });

            img_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageList.p11_row=getAdapterPosition() ;
                    PageList.app_open_page(0, "p12_add_info");
                }
            });

            setColor(i_v);
        }

        private void setColor(View i_v) {
            // All colours come from the first theme row of Constant.COLOR.
            i_v.setBackgroundColor(Color.parseColor(Constant.COLOR[0][4]));
            grp_name.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
            grp_desc.setTextColor(Color.parseColor(Constant.COLOR[0][3]));
            nb_info.setTextColor(Color.parseColor(Constant.COLOR[0][3]));
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * The current name prefills the field. The group id and old name are captured as finals when
     * the dialog is built, so the button callback uses them regardless of later list changes.
     */
    public void renameGrp(int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PageList.mainActivity);
        LayoutInflater inflater = PageList.mainActivity.getLayoutInflater();

        View view = inflater.inflate(R.layout.a11_dialog1, null);

        builder.setView(view);

        final EditText edt = (EditText) view.findViewById(R.id.a11_new_grp_name);
        edt.setText(list.get(pos).grp_name);

        builder.setTitle(AppData.getLangTraduction(26));
        builder.setMessage(AppData.getLangTraduction(24));
        final long f_grp_id = list.get(pos).group_id;
        final String f_old_name = list.get(pos).grp_name;

        builder.setPositiveButton(AppData.getLangTraduction(1), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String n_v = edt.getText().toString();

                // An unchanged name sends nothing. An empty entry differs from a non-empty old
                // name and is sent as is.
                if (n_v == null || n_v.equals(f_old_name) ){ return ;};

                dialog.dismiss();
                PageList.p11.p_Data.change_name(f_grp_id, n_v);
            }
        });

        // The negative button adds nothing to the dialog's default close.
        builder.setNegativeButton(AppData.getLangTraduction(2), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Finds the list index of the group with that id and maps it to the emoji onBindViewHolder
     * shows at that position. An unknown id falls back to index 0, the first emoji.
     */
    public String bookIdToEmoji(long book_id) {
        int i = 0 ;
        for (int j = 0; j < list.size(); j++){
            if (book_id == list.get(j).group_id) { i = j; break; }
        }

        i = i % Constant.BOOK_EMOJI.length;
        return Constant.BOOK_EMOJI[i];
    }
}
