/*
 * Holds one member: user id, names, email, the number of infos they own, and dt, their latest info
 * date or 0 if none.
 */
package com.elrono.book.app;

public class P12_Row {
    public long user_id;
    public String fname;
    public String lname;
    public String email;
    public int nb_info;
    public long dt;

    public P12_Row(long user_id, String fname, String lname, String email,int nb_info, long dt) {
        this.user_id = user_id;
        this.fname = fname;
        this.lname = lname;
        this.email = email;
        this.nb_info = nb_info;
        this.dt = dt;
    }
}
