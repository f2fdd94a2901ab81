package com.elrono.book.app;

/**
 * One connection outside the group. isAdd starts at 0 and follows the switch (1 = add).
 */
public class P13b_add_cor_Row {
    public long user_id;
    public String fname;
    public String lname;
    public String email;
    public int isAdd;

    public P13b_add_cor_Row(long user_id, String fname, String lname, String email) {
        this.user_id = user_id;
        this.fname = fname;
        this.lname = lname;
        this.email = email;
        this.isAdd = 0;
    }
}
