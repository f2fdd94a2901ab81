package stubserver;

// Stand-in for the app's backend, which can't be had: tab 1 (my infos) of the public path.
// 21 my name, 30 new info, 31/32/33 change title/content/both, 35 delete, 40 share one info into
// books, 41 titles in other languages.

import org.json.JSONArray;
import org.json.JSONException;

class Infos {

    static void register(StubServer s) {
        s.pub.put(21, Infos::rename);
        s.pub.put(30, Infos::create);
        s.pub.put(31, Infos::update);
        s.pub.put(32, Infos::update);
        s.pub.put(33, Infos::update);
        s.pub.put(35, Infos::delete);
        s.pub.put(40, Infos::shareInBooks);
        s.pub.put(41, Infos::titles);
    }

    /** The request's info if it is the user's, else null. */
    static Store.Info myInfo(StubServer.Call c) {
        Store.Info i = c.store.info(c.req.optLong("info_id"));
        return i != null && i.ownerId == c.user.id ? i : null;
    }

    /** 21: given_name, family_name. */
    static void rename(StubServer.Call c) throws JSONException {
        String fname = c.str("given_name").trim();
        String lname = c.str("family_name").trim();
        if (fname.isEmpty() || lname.isEmpty()) {
            c.code(1);
            return;
        }
        c.user.fname = fname;
        c.user.lname = lname;
    }

    /** 30: type content_type, content content_txt, title info_subject in the request's language. */
    static void create(StubServer.Call c) throws JSONException {
        int type = c.req.optInt("content_type");
        JSONArray row = c.ref.infoType(type);
        String content = c.str("content_txt");
        if (row == null || row.getInt(2) != 1 || content.trim().isEmpty()) {
            c.code(1);
            return;
        }
        Store.Info i = c.store.addInfo(c.user.id, type, content);
        c.store.setTitle(i.id, c.lang, c.str("info_subject"));
        c.put("info_id", i.id);
        c.put("info_txt_email_phone", c.tables.myInfos(c.user, c.lang));
    }

    /** 31 title, 32 content, 33 both. */
    static void update(StubServer.Call c) throws JSONException {
        Store.Info i = myInfo(c);
        int code = c.req.optInt("instruction_code");
        if (i == null) {
            c.code(1);
            return;
        }
        if (code != 31 && i.type != 45) {
            String content = c.str("content_txt");
            if (content.trim().isEmpty()) {
                c.code(1);
                return;
            }
            i.content = content;
            i.created = Store.now();
        }
        if (code != 32) c.store.setTitle(i.id, c.lang, c.str("info_subject"));
    }

    /** 35: the info goes with its titles and links; the live position info stays. */
    static void delete(StubServer.Call c) throws JSONException {
        Store.Info i = myInfo(c);
        if (i == null || i.type == 45) {
            c.code(1);
            return;
        }
        c.store.deleteInfo(i);
    }

    /** 40: info info_id, long_array = my books to take it out of, long_array_2 = my books to share it in. */
    static void shareInBooks(StubServer.Call c) throws JSONException {
        Store.Info i = myInfo(c);
        if (i == null) {
            c.code(1);
            return;
        }
        for (long id : c.longs("long_array_2")) {
            Store.Group g = c.store.group(id);
            if (g != null && g.ownerId == c.user.id) c.store.share(i.id, id);
        }
        for (long id : c.longs("long_array")) c.store.unshare(i.id, id);
    }

    /** 41: int_array = language ids, string_array = titles (an empty one removes it). */
    static void titles(StubServer.Call c) throws JSONException {
        Store.Info i = myInfo(c);
        JSONArray langs = c.req.optJSONArray("int_array");
        JSONArray texts = c.req.optJSONArray("string_array");
        if (i == null || langs == null || texts == null || langs.length() != texts.length()) {
            c.code(1);
            return;
        }
        for (int k = 0; k < langs.length(); k++) {
            if (c.ref.hasLang(langs.optInt(k))) c.store.setTitle(i.id, langs.optInt(k), texts.optString(k));
        }
        c.put("info_subject", c.tables.infoSubject(c.user));
        c.put("info_txt_email_phone", c.tables.myInfos(c.user, c.lang));
    }
}
