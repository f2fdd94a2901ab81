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

/**
 *    Cette classe gère la liste des Books
  */
public class P22_add_book_List extends RecyclerView.Adapter<P22_add_book_List.VHolder> {

    /**
     * These rows are the same objects P22_add_book_Data reads new_share from when saving.
     */
    public ArrayList<P22_add_book_Row>  list;

    public P22_add_book_List(ArrayList<P22_add_book_Row> list) {
        this.list = list;
    }

    // Créer un nouveau viewHolder qui contiendra les éléments
    // de l'interface graphique
    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a22_add_book_row, parent, false);

        return new VHolder(v);
    }


    // on associe un viewHolder à une position dans la liste
    // c'est ici que l'on indique au viewHolder ce qu'il doit afficher
    @Override
    public void onBindViewHolder(VHolder holder, int position) {

        // The group id is passed to screen 11's bookIdToEmoji to choose the icon.
        long grp_id = list.get(position).grp_id;

        // Afficher l'emoji du groupe
        String emoji = PageList.p11.ADAP.bookIdToEmoji(grp_id);
        DisplayImage.replaceEmojiToFL  (holder.type_icon, emoji, 40);

        holder.grp_name      .setText(list.get(position).grp_name);
        // The switch shows new_share rather than share, so edits survive rows scrolling out of
        // view and back.
        holder.sw.setChecked( list.get(position).new_share==1);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    // Le holder pour construire les vues de la liste
    class VHolder extends RecyclerView.ViewHolder {

        FrameLayout  type_icon  ;
        TextView grp_name ;
        Switch sw ;

        // holder Construct
        public VHolder(View itemView)
        {
            super(itemView);

            // Récupère les id des vues
            type_icon      = (FrameLayout)   itemView.findViewById(R.id.a22_add_book_img);
            grp_name       = (TextView) itemView.findViewById(R.id.a22_add_book_name);
            sw              = (Switch)itemView.findViewById(R.id.a22_add_book_switch);

            // The listener is set once per holder. It finds its row by adapter position at change
            // time, so a recycled holder updates the row it currently shows.
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        list.get(getAdapterPosition()).new_share = 1;
                    else
                        list.get(getAdapterPosition()).new_share = 0;
                }
            });

            type_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // changer la valeur du switch
                        sw.setChecked(!sw.isChecked());
                        // setChecked above already triggers the switch listener, which sets the
                        // same value.
                        list.get(getAdapterPosition()).new_share = (sw.isChecked())?1:0;
                }
            });


            // colorier le fond
            setColor(itemView);
        }


        /**
         *  les couleurs de la listes
          */
        private void setColor(View v) {
            v.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[7]));
            grp_name     .setTextColor(Color.parseColor(Constant.COLOR[0][2]));
        }
    }
}
