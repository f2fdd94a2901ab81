package com.elrono.book.app;

/**
 * One sent request, identified by email only; dt is its create_date.
 */
class P31c_Row {

    public String email ;
    public String msg ;
    public long dt;

        public P31c_Row(String email,String msg,long dt)
        {
            this.email = email;
            this.msg = msg;
            this.dt = dt;
        }
}
