package stubserver;

// Stand-in for the app's backend, which can't be had: the app shell and tab 0 (books) of the
// public path. 0 logout, 1 full sync, 2 new book, 3 rename, 4 delete, 5 add members, 11 remove a
// member, 15/16/17 reloads, 44 choose the infos a book shares.

import org.json.JSONException;

class Books {

    static void register(StubServer s) {
        s.pub.put(0, Books::logout);
        s.pub.put(1, Books::sync);
        s.pub.put(2, Books::create);
        s.pub.put(3, Books::rename);
        s.pub.put(4, Books::delete);
        s.pub.put(5, Books::addMembers);
        s.pub.put(11, Books::removeMember);
        s.pub.put(15, Books::reloadBooks);
        s.pub.put(16, Books::reloadMembers);
        s.pub.put(17, Books::reloadInfos);
        s.pub.put(44, Books::shareInfos);
    }

    /** The request's book if it is the user's, else null. */
    static Store.Group myGroup(StubServer.Call c) {
        Store.Group g = c.store.group(c.req.optLong("group_id"));
        return g != null && g.ownerId == c.user.id ? g : null;
    }

    /** 0: ends the session. */
    static void logout(StubServer.Call c) {
        c.store.sessions.remove(c.str("sessionId"));
    }

    /** 1: every table and the profile, in the request's language, which becomes the user's. */
    static void sync(StubServer.Call c) throws JSONException {
        Store.User u = c.user;
        Tables t = c.tables;
        u.langId = c.lang;
        c.put("parameter_server", c.ref.table("parameter_server"));
        c.put("image", c.ref.table("image"));
        c.put("lang", c.ref.table("lang"));
        c.put("message_cli", t.messages(c.lang));
        c.put("lang_trad", t.langTrad(c.lang));
        c.put("param", c.ref.table("param"));
        c.put("info_type", c.ref.table("info_type"));
        c.put("groups", t.groups(u));
        c.put("connexions", t.connexions(u));
        c.put("connexion_request_from", t.requestFrom(u));
        c.put("connexion_request_to", t.requestTo(u));
        c.put("connexion_two", t.connexionTwo(u));
        c.put("group_correspondant", t.groupCorrespondant(u));
        c.put("info_txt_email_phone", t.myInfos(u, c.lang));
        c.put("info_group", t.infoGroup(u));
        c.put("info_crpdt", t.infoCrpdt(u, c.lang));
        c.put("info_subject", t.infoSubject(u));
        c.put("email", u.email);
        c.put("first_name", u.fname);
        c.put("last_name", u.lname);
        c.put("lang_id", String.valueOf(c.lang));
        c.put("gps_set", String.valueOf(u.gpsSet));
        c.put("gps_get", String.valueOf(t.gpsGet(u)));
        c.put("photo_date", String.valueOf(u.photo == null ? 0 : u.photoDate));
        c.put("numbers", c.store.numbers);
    }

    /** 2: a new book; its id in grp_id. */
    static void create(StubServer.Call c) throws JSONException {
        String name = c.str("group_name").trim();
        if (name.isEmpty()) {
            c.code(1);
            return;
        }
        c.put("grp_id", c.store.addGroup(c.user.id, name).id);
    }

    /** 3 */
    static void rename(StubServer.Call c) throws JSONException {
        Store.Group g = myGroup(c);
        String name = c.str("group_name").trim();
        if (g == null || name.isEmpty()) {
            c.code(1);
            return;
        }
        g.name = name;
    }

    /** 4: the book goes with its members and shared infos. */
    static void delete(StubServer.Call c) throws JSONException {
        Store.Group g = myGroup(c);
        if (g == null) {
            c.code(1);
            return;
        }
        c.store.deleteGroup(g);
    }

    /** 5: long_array = connections to add; replies all members of all my books. */
    static void addMembers(StubServer.Call c) throws JSONException {
        Store.Group g = myGroup(c);
        if (g == null) {
            c.code(1);
            return;
        }
        for (long id : c.longs("long_array")) {
            if (c.store.connected(c.user.id, id)) c.store.addMember(g.id, id);
        }
        c.put("group_correspondant", c.tables.groupCorrespondant(c.user));
    }

    /** 11: correspondant_id leaves the book group_id. */
    static void removeMember(StubServer.Call c) throws JSONException {
        Store.Group g = myGroup(c);
        if (g == null || !c.store.isMember(g.id, c.req.optLong("correspondant_id"))) {
            c.code(1);
            return;
        }
        c.store.removeMember(g.id, c.req.optLong("correspondant_id"));
    }

    static void reloadBooks(StubServer.Call c) throws JSONException {
        c.put("groups", c.tables.groups(c.user));
        reloadMembers(c);
    }

    static void reloadMembers(StubServer.Call c) throws JSONException {
        c.put("group_correspondant", c.tables.groupCorrespondant(c.user));
        reloadInfos(c);
    }

    /** 17 (and the tail of 15, 16): the infos others share with me, their titles, their live positions. */
    static void reloadInfos(StubServer.Call c) throws JSONException {
        c.put("info_subject", c.tables.infoSubject(c.user));
        c.put("info_crpdt", c.tables.infoCrpdt(c.user, c.lang));
        c.put("realtime_gps", c.tables.realtimeGps(c.user));
    }

    /** 44: in book group_id, long_array = my infos to take out, long_array_2 = my infos to share. */
    static void shareInfos(StubServer.Call c) throws JSONException {
        Store.Group g = myGroup(c);
        if (g == null) {
            c.code(1);
            return;
        }
        for (long id : c.longs("long_array_2")) {
            Store.Info i = c.store.info(id);
            if (i != null && i.ownerId == c.user.id) c.store.share(id, g.id);
        }
        for (long id : c.longs("long_array")) c.store.unshare(id, g.id);
    }
}
