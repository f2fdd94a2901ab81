package stubserver;

// Stand-in for the app's backend, which can't be had: tab 2 (connections) of the public path.
// 19 invite addresses, 6 resend an invitation, 9 cancel one, 10 refuse a request, 18 accept one,
// 13 delete a connection, 51 reload, 85 choose the books a connection is in.

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

class Connections {

    static void register(StubServer s) {
        s.pub.put(6, Connections::resend);
        s.pub.put(9, Connections::cancel);
        s.pub.put(10, Connections::refuse);
        s.pub.put(13, Connections::delete);
        s.pub.put(18, Connections::accept);
        s.pub.put(19, Connections::invite);
        s.pub.put(51, Connections::reload);
        s.pub.put(85, Connections::books);
    }

    static void putAll(StubServer.Call c) throws JSONException {
        c.put("connexions", c.tables.connexions(c.user));
        c.put("connexion_request_from", c.tables.requestFrom(c.user));
        c.put("connexion_request_to", c.tables.requestTo(c.user));
    }

    private static void mailInvitation(StubServer.Call c, String to) {
        Mail.send(to, "invitation", "from=" + c.user.email);
    }

    /**
     * 19: string_array = addresses, correspondant_msg = the message. An address whose user has
     * asked me already becomes a connection; any other gets my request (made or renewed) and an
     * invitation mail. 1000: requests only, 1001: connections only, 1002: both; 1: nothing done.
     */
    static void invite(StubServer.Call c) throws JSONException {
        JSONArray list = c.req.optJSONArray("string_array");
        String msg = c.str("correspondant_msg");
        Set<String> emails = new LinkedHashSet<>();
        for (int i = 0; list != null && i < list.length(); i++) emails.add(list.optString(i).trim());
        boolean requested = false, connected = false;
        for (String email : emails) {
            Store.User other = c.store.user(email);
            if (!AuthLang.validEmail(email) || email.equalsIgnoreCase(c.user.email)
                    || (other != null && c.store.connected(c.user.id, other.id))) {
                continue;
            }
            if (other != null && c.store.request(other.id, c.user.email) != null) {
                c.store.connect(c.user, other);
                connected = true;
                continue;
            }
            Store.Request r = c.store.request(c.user.id, email);
            if (r == null) {
                c.store.requests.add(new Store.Request(c.user.id, email, msg, Store.now()));
            } else {
                r.msg = msg;
                r.created = Store.now();
            }
            mailInvitation(c, email);
            requested = true;
        }
        c.code(requested && connected ? 1002 : connected ? 1001 : requested ? 1000 : 1);
        putAll(c);
    }

    /** 6: my request to correspondant_email gets the message correspondant_msg and is mailed again. */
    static void resend(StubServer.Call c) throws JSONException {
        Store.Request r = c.store.request(c.user.id, c.str("correspondant_email").trim());
        if (r == null) {
            c.code(1);
            return;
        }
        r.msg = c.str("correspondant_msg");
        r.created = Store.now();
        mailInvitation(c, r.toEmail);
    }

    /** 9: my request to correspondant_email goes. */
    static void cancel(StubServer.Call c) throws JSONException {
        Store.Request r = c.store.request(c.user.id, c.str("correspondant_email").trim());
        if (r == null) {
            c.code(1);
            return;
        }
        c.store.requests.remove(r);
    }

    /** 10: the request of user correspondant_id to me goes. */
    static void refuse(StubServer.Call c) throws JSONException {
        Store.Request r = c.store.request(c.req.optLong("correspondant_id"), c.user.email);
        if (r == null) {
            c.code(1);
            return;
        }
        c.store.requests.remove(r);
    }

    /** 18: the request of user correspondant_id to me becomes a connection. */
    static void accept(StubServer.Call c) throws JSONException {
        Store.User other = c.store.user(c.req.optLong("correspondant_id"));
        if (other == null || c.store.request(other.id, c.user.email) == null) {
            c.code(1);
            return;
        }
        c.store.connect(c.user, other);
    }

    /** 13: the connection with correspondant_id goes, on both sides, with the book memberships between us. */
    static void delete(StubServer.Call c) throws JSONException {
        long other = c.req.optLong("correspondant_id");
        if (!c.store.connected(c.user.id, other)) {
            c.code(1);
            return;
        }
        c.store.disconnect(c.user.id, other);
    }

    /** 51 */
    static void reload(StubServer.Call c) throws JSONException {
        putAll(c);
    }

    /** 85: connection correspondant_id leaves the books of long_array and joins those of long_array_2. */
    static void books(StubServer.Call c) throws JSONException {
        long other = c.req.optLong("correspondant_id");
        if (!c.store.connected(c.user.id, other)) {
            c.code(1);
            return;
        }
        for (long id : c.longs("long_array_2")) {
            Store.Group g = c.store.group(id);
            if (g != null && g.ownerId == c.user.id) c.store.addMember(id, other);
        }
        for (long id : c.longs("long_array")) {
            Store.Group g = c.store.group(id);
            if (g != null && g.ownerId == c.user.id) c.store.removeMember(id, other);
        }
        c.put("group_correspondant", c.tables.groupCorrespondant(c.user));
    }
}
