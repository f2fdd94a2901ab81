package stubserver;

// Stand-in for the app's backend, which can't be had: tab 3 (account) and live positions on the
// public path. 20 app language, 22 ask for an e-mail change (two mailed codes), 23 confirm it,
// 80 send my position and get the partners', 81 send mine only, 82 get the partners' only,
// 83 GPS sharing settings.

import org.json.JSONException;

class Account {

    static void register(StubServer s) {
        s.pub.put(20, Account::language);
        s.pub.put(22, Account::askEmailChange);
        s.pub.put(23, Account::confirmEmailChange);
        s.pub.put(80, Account::sendAndGetPositions);
        s.pub.put(81, Account::sendPosition);
        s.pub.put(82, Account::getPositions);
        s.pub.put(83, Account::gpsSettings);
    }

    /** 20: lang_id is the new language; the texts and titles come back in it. */
    static void language(StubServer.Call c) throws JSONException {
        int langId = c.req.optInt("lang_id");
        if (!c.ref.hasLang(langId)) {
            c.code(1);
            return;
        }
        c.user.langId = langId;
        c.put("message_cli", c.tables.messages(langId));
        c.put("lang_trad", c.tables.langTrad(langId));
        c.put("info_txt_email_phone", c.tables.myInfos(c.user, langId));
        c.put("info_crpdt", c.tables.infoCrpdt(c.user, langId));
    }

    /** 22: email = the new address; one 4-digit code is mailed to the current address, one to the new. */
    static void askEmailChange(StubServer.Call c) throws JSONException {
        String email = c.str("email").trim();
        Store.User other = c.store.user(email);
        if (!AuthLang.validEmail(email) || other != null) {
            c.code(1);
            return;
        }
        Store.EmailChange change = new Store.EmailChange(email, c.store.newCode(4), c.store.newCode(4));
        c.store.emailChanges.put(c.user.id, change);
        Mail.send(c.user.email, "email-change-old", "code=" + change.oldCode);
        Mail.send(email, "email-change-new", "code=" + change.newCode);
    }

    /** 23: clientSecret = code of the current address + code of the new one, email = the new address. */
    static void confirmEmailChange(StubServer.Call c) throws JSONException {
        Store.EmailChange change = c.store.emailChanges.get(c.user.id);
        if (change == null || !change.newEmail.equalsIgnoreCase(c.str("email").trim())
                || !(change.oldCode + change.newCode).equals(c.str("clientSecret").trim())
                || c.store.user(change.newEmail) != null) {
            c.code(1);
            return;
        }
        c.store.emailChanges.remove(c.user.id);
        c.user.email = change.newEmail;
    }

    /** The position a timer request carries ("lat,lon"), or null. */
    static String position(StubServer.Call c) {
        String p = c.str("content_txt").trim();
        String[] parts = p.split(",");
        if (parts.length != 2) return null;
        try {
            Double.parseDouble(parts[0].trim());
            Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return p;
    }

    /** Stores the request's position as my live position info; false if there is none. */
    static boolean storePosition(StubServer.Call c) throws JSONException {
        String p = position(c);
        Store.Info live = c.store.liveInfo(c.user.id);
        if (p == null || live == null) {
            c.code(1);
            return false;
        }
        live.content = p;
        live.created = Store.now();
        return true;
    }

    /** 80 */
    static void sendAndGetPositions(StubServer.Call c) throws JSONException {
        if (storePosition(c)) getPositions(c);
    }

    /** 81 */
    static void sendPosition(StubServer.Call c) throws JSONException {
        storePosition(c);
    }

    /** 82: the live positions of the partners who share theirs with me. */
    static void getPositions(StubServer.Call c) throws JSONException {
        c.put("realtime_gps", c.tables.realtimeGps(c.user));
    }

    /** 83 (P42_GPS): gps_timer_minute = how long I share my position, gps_set = how often (seconds). */
    static void gpsSettings(StubServer.Call c) throws JSONException {
        c.user.gpsSet = c.req.optInt("gps_set");
        c.user.gpsUntil = Store.now() + c.req.optInt("gps_timer_minute") * 60000L;
    }
}
