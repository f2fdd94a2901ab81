package com.elrono.book.app;

/**
 * One incoming request; dt is its create_date, which must be non-null when read.
 */
class P31b_Row {

    public long user_id;
    public String fname;
    public String lname;
    public String email ;
    public String msg ;
    public long dt;

        public P31b_Row(long user_id, String fname, String lname, String email,String msg,long dt)
        {
            this.user_id = user_id;
            this.fname = fname;
            this.lname = lname;
            this.email = email;
            this.msg = msg;
            this.dt = dt;
        }
}
