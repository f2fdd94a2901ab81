package com.elrono.book.app;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elrono.book.R;

import java.util.ArrayList;

/**
 *    Cette classe gère la liste des titres par langue
 */
class P23_title_List extends RecyclerView.Adapter<P23_title_List.VHolder> {

    /**
     * This list is kept on PageList.p22 beyond the fragment's life, so new_title holds edits until
     * they are saved.
     */
    ArrayList<P23_title_Row> list;

    public P23_title_List(ArrayList<P23_title_Row> list) {
        this.list = list;
    }

    // Créer un nouveau viewHolder qui contiendra les éléments
    // de l'interface graphique
    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.a23_title_row, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {



            }
        });
        return new VHolder(v);
    }


    // on associe un viewHolder à une position dans la liste
    // c'est ici que l'on indique au viewHolder ce qu'il doit afficher
    @Override
    public void onBindViewHolder(VHolder holder, int position) {

        // For example, iso "fr" and name "Français" give the label "fr Français".
        String langs =  list.get(position).iso_lang + " "+ list.get(position).orig_name;

        // The floating hint always names the language, whether or not a title exists. A recycled
        // row is emptied first, so it keeps no other language's title.
        holder.title_layout.setHint(langs);
        if (list.get(position).new_title.isEmpty()) {
            holder.title.setText("");
            holder.title.setHint(langs);
        } else
            holder.title.setText(list.get(position).new_title);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    // Le holder pour construire les vues de la liste
    class VHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        TextInputLayout  title_layout ;
        EditText         title ;

        // holder Construct
        public VHolder(View itemView)
        {
            super(itemView);

            // Récupère les id des vues
            title_layout = (TextInputLayout)     itemView.findViewById(R.id.a23_title_layout);
            title        = (EditText) itemView.findViewById(R.id.a23_title);

            itemView.setOnClickListener(this);
            // Each text change is written back into the row at the holder's current adapter
            // position.
            title.addTextChangedListener(          new TextWatcher() {
                @Override public void afterTextChanged(Editable s) {
                    // metre à jour la valeur de l'obj
                    list.get(getAdapterPosition()).new_title = s.toString();
                };
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { } });
        }

        // Evènement sur une ligne
        @Override
        public void onClick(View v) {
        }
    }
}
