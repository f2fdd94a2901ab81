package com.elrono.book.app;

/**
 * One connexion; dt is create_date (0 when null in the database) and nb_info the distinct info
 * count.
 */
public class P31a_Row {

    public long user_id;
    public String fname;
    public String lname;
    public String email ;
    public long dt;
    public int nb_info;

        public P31a_Row(long user_id, String fname, String lname, String email,long dt, int nb_info)
        {
            this.user_id = user_id;
            this.fname = fname;
            this.lname = lname;
            this.email = email;
            this.dt = dt;
            this.nb_info = nb_info;
        }
}
