/*
 * Holds one info row: id, type code, title, content and create_date as dt, all set in the column
 * order of the query.
 */
package com.elrono.book.frag;

public class f1_user_info_Row {

    public long dt;
    public int info_type;
    public long info_id;
    public String title;
    public String content;

    public f1_user_info_Row(long info_id, int info_type, String title, String content, long dt) {
        this.info_id= info_id;
        this.info_type = info_type;
        this.title = title; this.content = content;
        this.dt = dt;
    }
}
