/*
 * Holds one address-book contact shown in list one, with its tick kept in selected.
 */
package com.elrono.book.app;

public class P32_Row {
    public String name,email;
    public Boolean selected=false;

    public P32_Row(String name, String email, Boolean selected) {
        this.name=name;
        this.email=email;
        this.selected=selected;
    }

    public void set_selected(Boolean selected) {
        this.selected=selected;
    }
}
