package stubserver;

// Stand-in for the app's backend, which can't be had: builds the table arrays of a reply from the
// state, each with the user's whole set (the app drops and refills its table from it), each record
// a positional array in the layout the app's TableDesc maps (GetHttpTableMap/GetHttpColumnMap).

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Tables {

    private final Store store;
    private final RefData ref;

    Tables(Store store, RefData ref) {
        this.store = store;
        this.ref = ref;
    }

    private static JSONArray rec(Object... values) {
        JSONArray a = new JSONArray();
        for (Object v : values) a.put(v == null ? JSONObject.NULL : v);
        return a;
    }

    private static Object photoDate(Store.User u) {
        return u.photo == null ? null : u.photoDate;
    }

    /** groups: [group_id, group_name, create_date] */
    JSONArray groups(Store.User u) {
        JSONArray a = new JSONArray();
        for (Store.Group g : store.groupsOf(u.id)) a.put(rec(g.id, g.name, g.created));
        return a;
    }

    /** group_correspondant: [group_id, user_id, email, fname, lname, create_date] (the app reads 0, 1, 5) */
    JSONArray groupCorrespondant(Store.User u) {
        JSONArray a = new JSONArray();
        for (Store.Member m : store.members) {
            Store.Group g = store.group(m.groupId);
            Store.User x = store.user(m.userId);
            if (g == null || g.ownerId != u.id || x == null) continue;
            a.put(rec(m.groupId, m.userId, x.email, x.fname, x.lname, m.created));
        }
        return a;
    }

    /** connexions: [user_id, email, fname, lname, create_date, photo_date] */
    JSONArray connexions(Store.User u) {
        JSONArray a = new JSONArray();
        for (Store.Connection c : store.connections) {
            if (c.a != u.id && c.b != u.id) continue;
            Store.User x = store.user(c.other(u.id));
            if (x != null) a.put(rec(x.id, x.email, x.fname, x.lname, c.created, photoDate(x)));
        }
        return a;
    }

    /** connexion_request_from: [user_id, fname, lname, email, msg, create_date, photo_date] */
    JSONArray requestFrom(Store.User u) {
        JSONArray a = new JSONArray();
        for (Store.Request r : store.requestsTo(u.email)) {
            Store.User x = store.user(r.fromId);
            a.put(rec(x.id, x.fname, x.lname, x.email, r.msg, r.created, photoDate(x)));
        }
        return a;
    }

    /** connexion_request_to: [email, msg, create_date] */
    JSONArray requestTo(Store.User u) {
        JSONArray a = new JSONArray();
        for (Store.Request r : store.requestsFrom(u.id)) a.put(rec(r.toEmail, r.msg, r.created));
        return a;
    }

    /** connexion_two: [user_id, email, fname, lname, photo_date, nb_link]: connections of my connections. */
    JSONArray connexionTwo(Store.User u) {
        List<Long> mine = store.connectionsOf(u.id);
        List<Long> seen = new ArrayList<>();
        JSONArray a = new JSONArray();
        for (long c : mine) {
            for (long d : store.connectionsOf(c)) {
                if (d == u.id || mine.contains(d) || seen.contains(d)) continue;
                seen.add(d);
                int links = 0;
                for (long c2 : mine) if (store.connected(c2, d)) links++;
                Store.User x = store.user(d);
                if (x != null) a.put(rec(x.id, x.email, x.fname, x.lname, photoDate(x), links));
            }
        }
        return a;
    }

    /** info_txt_email_phone: [info_id, info_title (null without a title in this language), info_content, info_type, create_date] */
    JSONArray myInfos(Store.User u, int langId) {
        JSONArray a = new JSONArray();
        for (Store.Info i : store.infosOf(u.id)) {
            a.put(rec(i.id, store.title(i.id, langId), i.content, i.type, i.created));
        }
        return a;
    }

    /** info_group: [info_id, group_id, create_date] of my infos */
    JSONArray infoGroup(Store.User u) {
        JSONArray a = new JSONArray();
        for (Store.Share s : store.shares) {
            Store.Info i = store.info(s.infoId);
            if (i != null && i.ownerId == u.id) a.put(rec(s.infoId, s.groupId, s.created));
        }
        return a;
    }

    /**
     * info_crpdt: [owner_id, info_id, info_title, info_type, info_content, create_date] of the
     * infos others share with me. The title column is NOT NULL in the app: without a title in this
     * language, the title in another language, else lang_trad 52 + the language's name.
     */
    JSONArray infoCrpdt(Store.User u, int langId) throws JSONException {
        JSONArray a = new JSONArray();
        for (Store.Info i : store.visibleInfos(u.id)) {
            String title = store.title(i.id, langId);
            if (title == null) {
                for (Store.Subject s : store.subjects) {
                    if (s.infoId == i.id) { title = s.txt; break; }
                }
            }
            if (title == null) title = ref.trad(langId, 52) + ref.langName(langId);
            a.put(rec(i.ownerId, i.id, title, i.type, i.content, i.created));
        }
        return a;
    }

    /** realtime_gps: [owner_id, info_id, info_content, create_date] of the live infos (type 45) I see. */
    JSONArray realtimeGps(Store.User u) {
        JSONArray a = new JSONArray();
        for (Store.Info i : store.visibleInfos(u.id)) {
            if (i.type == 45) a.put(rec(i.ownerId, i.id, i.content, i.created));
        }
        return a;
    }

    /** info_subject: [info_id, lang_id, txt, create_date] of my infos and of those I see, all languages. */
    JSONArray infoSubject(Store.User u) {
        List<Long> ids = new ArrayList<>();
        for (Store.Info i : store.infosOf(u.id)) ids.add(i.id);
        for (Store.Info i : store.visibleInfos(u.id)) ids.add(i.id);
        JSONArray a = new JSONArray();
        for (Store.Subject s : store.subjects) {
            if (ids.contains(s.infoId)) a.put(rec(s.infoId, s.langId, s.txt, s.created));
        }
        return a;
    }

    /**
     * The partners' send rate: the smallest non-zero rate among the owners of the live infos I
     * see whose sharing has not ended, else 0.
     */
    int gpsGet(Store.User u) {
        int min = 0;
        long now = Store.now();
        for (Store.Info i : store.visibleInfos(u.id)) {
            if (i.type != 45) continue;
            Store.User o = store.user(i.ownerId);
            if (o == null || o.gpsSet <= 0 || o.gpsUntil < now) continue;
            if (min == 0 || o.gpsSet < min) min = o.gpsSet;
        }
        return min;
    }

    /** message_cli of the public path: [msg_code, severity, txt] */
    JSONArray messages(int langId) throws JSONException {
        return ref.texts(langId).getJSONArray("message");
    }

    JSONArray langTrad(int langId) throws JSONException {
        return ref.texts(langId).getJSONArray("lang_trad");
    }
}
