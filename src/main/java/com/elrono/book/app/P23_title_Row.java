/*
 * Holds one language row of a book's translated titles: language id, ISO code, native name and the
 * stored title.
 */
package com.elrono.book.app;

/**
 *    Ligne de la liste des titres par langue
 */
 class P23_title_Row {

    public int    lang_id;
    public String iso_lang;
    public String orig_name;

    public String title;
    public String new_title;


    public P23_title_Row(int lang_id, String iso_lang, String orig_name, String title) {
        this.lang_id   = lang_id ;

        this.iso_lang   = iso_lang ;
        this.orig_name   = orig_name ;

        this.title   = title;
        // new_title starts as title; the list's text watcher then overwrites it as the user types.
        this.new_title  = title;


    }
}
