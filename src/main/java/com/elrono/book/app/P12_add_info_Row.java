/*
 * One info entry for the share screen: share is the state loaded from the database, new_share the
 * switch state, and the two are compared on save.
 */
package com.elrono.book.app;

public class P12_add_info_Row {
    public long info_id;
    public int info_type;
    public String title;
    public String content;
    public int share;
    public int new_share;

    public P12_add_info_Row(long info_id, int info_type, String content, String title, int share) {
        this.info_id = info_id;
        this.info_type = info_type;
        this.content = content;
        this.title = title;
        this.share = share;
        this.new_share = share;
    }
}
