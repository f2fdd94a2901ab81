/*
 * Holds one group read from view v11: its id, name, info and member counts, and creation date dt
 * shown via AppData.SinceFromInt.
 */
package com.elrono.book.app;

class P11_Row {
    public long group_id;
    public String grp_name;
    public int nb_info;
    public int nb_user;
    public long dt;

    public P11_Row(long group_id, String grp_name, int nb_info, int nb_user, long dt) {
        this.group_id = group_id;
        this.grp_name = grp_name;
        this.nb_info = nb_info;
        this.nb_user = nb_user;
        this.dt = dt;
    }
}
