/*
 * One group row: share is the loaded 0/1 state and new_share the edited one, equal until the
 * switch changes.
 */
package com.elrono.book.app;

public class P32b_add_book_Row {

    public long grp_id;
    public String grp_name;
    public int share; // 0/1
    public int new_share; // 0/1

    public P32b_add_book_Row(long grp_id, String grp_name, int share) {
        this.grp_id = grp_id;
        this.grp_name = grp_name;
        this.share = share;
        this.new_share = share;
    }
}
