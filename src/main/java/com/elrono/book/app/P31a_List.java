package com.elrono.book.app;

import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

import java.util.ArrayList;

/**
 * Connexion rows. Tapping photo, count or date opens user info. Tapping the books strip opens the
 * add-book page. Each tap first records the row in row_selected.
 */
class P31a_List  extends RecyclerView.Adapter<P31a_List.VHolder> {

    ArrayList<P31a_Row> list;
    /**
     * Used both for the photo and for the width estimate in add_book.
     */
    private static int PHOTO_SIZE = 50; // size in dp / pixel
    /**
     * Set by the click listeners to the tapped adapter position before another page opens.
     */
    int row_selected = 0;

    public P31a_List(ArrayList<P31a_Row> lst)
    {
        list = lst;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a31a_row, parent, false);

        return new VHolder(v);
    }

    // fills the row with the connexion data
    @Override
    public void onBindViewHolder(VHolder h, int pos) {
        // Initials: an empty or missing fname or lname adds no letter.
        String letter = Outil.firstLetter(list.get(pos).fname) + Outil.firstLetter(list.get(pos).lname);
        long user_id = list.get(pos).user_id;

        int photo_status = 16;

        DisplayImage.setPhoto(h.LF_photo, user_id, letter,photo_status,PHOTO_SIZE,2);

        h.nb_info.setText(String.valueOf(list.get(pos).nb_info));

        h.since.setText(AppData.SinceFromInt(list.get(pos).dt));
        h.name.setText(list.get(pos).fname + " " + list.get(pos).lname);
        h.email.setText(list.get(pos).email);

        add_book(h.LL_books,user_id);
    }

    private void add_book(LinearLayout books_linear, long user_id)
    {
        // Holders are recycled, so the previous row's emojis must be cleared before new ones are
        // added.
        books_linear.removeAllViews();

        ArrayList books_table;

        String sql = "select distinct group_id from grp_co   where user_id = ? order by group_id asc";
        books_table = DbTool.getTable(sql, new String[]{String.valueOf(user_id)});

        int emoji_size = 25;
        int v_length = Outil.dpToPx(emoji_size);

        //------ Padding. -----------

        Display display = PageList.mainActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screen_width = size.x;
        // Example: a 1080 px wide screen gives a padding of 36 px.
        int padding = screen_width/30;

        //------ Add mobile symbol. -------
        int linear_width = 0;
        DisplayImage.addEmojiToLL(books_linear, Constant.CONTACT_EMOJI[7],emoji_size); // 7 mobile

        // Space taken before the first book. Example at dpToPx(25) = 50, dpToPx(PHOTO_SIZE) = 100
        // and padding 36: 100+15+10+20+50+36 = 231.
        int mobile_width = Outil.dpToPx(PHOTO_SIZE) + 15 + 10 + 20 + v_length + padding;
        linear_width = mobile_width;

        int max_space = screen_width - 5;

        // -------- affiche les livre duquel cette personnes appairtient -------

        long last_book_id = -1;
        if(books_table.size() >0)
            last_book_id = (Long) ((Object[]) books_table.get(books_table.size() - 1))[0];
        for(int k = 0; k < books_table.size(); k++) {
            long book_id = (Long) ((Object[]) books_table.get(k))[0];
            // Each book takes v_length + padding. With the numbers above (step 86, limit 1075) the
            // loop stops at k = 8, so at most 8 books show.
            linear_width += v_length + padding;
            if(linear_width + v_length + padding >=  max_space)
                break;

            // The book id is turned into its emoji by the p11 page's adapter.
            String emoji_number = PageList.p11.ADAP.bookIdToEmoji(book_id);

            DisplayImage.addEmojiToLL(books_linear, emoji_number,emoji_size);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class VHolder extends RecyclerView.ViewHolder {
        TextView since;
        TextView name;
        TextView email;
        TextView nb_info;
        FrameLayout LF_photo;
        LinearLayout LL_books;

        public VHolder(View v) {
            super(v);

            LF_photo = (FrameLayout) v.findViewById(R.id.a31a_fl_photo);
            since = (TextView) v.findViewById(R.id.a31a_since);

            nb_info = (TextView) v.findViewById(R.id.a31_nb_info);

            since = (TextView) v.findViewById(R.id.a31a_since);
            name = (TextView) v.findViewById(R.id.a31a_name);
            email = (TextView) v.findViewById(R.id.a31a_email);

            v.findViewById(R.id.a31a_divider).setBackgroundColor(Color.parseColor(Constant.COLOR[2][2]));

            LL_books = (LinearLayout) v.findViewById(R.id.a31a_ll_books);

            LF_photo.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Log.i("ELRONO-", "LF_photo - " + getAdapterPosition());
                    row_selected = getAdapterPosition();

                    PageList.app_open_page(2,"p32_user_info");
                }
            });
            nb_info.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Log.i("ELRONO-", "LF_photo - " + getAdapterPosition());
                    row_selected = getAdapterPosition();

                    PageList.app_open_page(2,"p32_user_info");
                }
            });
            since.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Log.i("ELRONO-", "LF_photo - " + getAdapterPosition());
                    row_selected = getAdapterPosition();

                    PageList.app_open_page(2,"p32_user_info");
                }
            });

            LL_books.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Log.i("ELRONO-", "LL_books - " + getAdapterPosition());
                    row_selected = getAdapterPosition();

                    PageList.app_open_page(2,"p32b_add_book");
                }
            });

            setColor(v);

        }


        private void setColor(View v)
        {
            v.setBackgroundColor(Color.parseColor(Constant.COLOR[2][4]));

            nb_info.setTextColor(Color.parseColor(Constant.COLOR_MSG[7]));

            name.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
            email.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
            since.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
        }

    }
}
