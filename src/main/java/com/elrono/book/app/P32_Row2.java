/*
 * Holds one second-degree connection for list two: the user id used for the photo, the names, the
 * email, a link count and the tick that the adapter toggles.
 */
package com.elrono.book.app;

public class P32_Row2 {
    public String fname, lname,email;
    public int nbLink;
    public Boolean selected=false;
    public long user_id;

    public P32_Row2(long user_id,String fname, String lname, String email,int nbLink, Boolean selected) {
        this.user_id=user_id;
        this.fname=fname;
        this.lname=lname;
        this.email=email;
        this.nbLink=nbLink;
        this.selected=selected;
    }

    public void set_selected(Boolean selected) {
        this.selected=selected;
    }
}
