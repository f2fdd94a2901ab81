/*
 * Holds one group row for the book: its id, its name and the stored share flag (0 or 1).
 */
package com.elrono.book.app;

/**
 *    Ligne de la liste des groupes
 */
public class P22_add_book_Row {

    public long grp_id     ;
    public String grp_name ;
    public int share    ;

    public int new_share;

    public P22_add_book_Row(long grp_id, String grp_name,int share) {
        this.grp_id     = grp_id   ;
        this.grp_name   = grp_name ;
        this.share   = share;
        // new_share starts equal to share, so only rows the user toggles differ when changes are
        // saved.
        this.new_share  = share;
    }
}
