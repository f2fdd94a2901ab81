package stubserver;

// Stand-in for the app's backend, which can't be had: the paths used before login.
// lang 80/81: the language pack of the sign-in pages. auth 61 register, 62 login, 70 forgot
// password, 71 set the password with the mailed code.

import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class AuthLang {

    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /** The live position info starts at the app's "no position" value (Constant.GPS_INIT_NULL). */
    static final String NO_POSITION = "0,0";

    static void register(StubServer s) {
        s.lang.put(80, AuthLang::langPack);
        s.lang.put(81, AuthLang::langPack);
        s.auth.put(61, AuthLang::signUp);
        s.auth.put(62, AuthLang::login);
        s.auth.put(70, AuthLang::forgot);
        s.auth.put(71, AuthLang::setPassword);
    }

    static boolean validEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    /** lang 80 and 81: the languages, the sign-in page texts and messages, and the image rows. */
    static void langPack(StubServer.Call c) throws JSONException {
        JSONObject t = c.ref.texts(c.lang);
        c.put("lang", c.ref.table("lang"));
        c.put("lang_ui", t.getJSONArray("lang_ui"));
        c.put("message_cli", t.getJSONArray("auth_message"));
        c.put("image", c.ref.table("image"));
    }

    /** 61: a new account without password, its live position info, and a mailed 6-digit code. */
    static void signUp(StubServer.Call c) throws JSONException {
        String email = c.str("email").trim();
        String fname = c.str("fname").trim();
        String lname = c.str("lname").trim();
        if (!validEmail(email) || fname.isEmpty() || lname.isEmpty()) {
            c.code(1);
            return;
        }
        if (c.store.user(email) != null) {
            c.code(279);
            return;
        }
        Store.User u = c.store.addUser(email, fname, lname, c.lang);
        Store.Info live = c.store.addInfo(u.id, 45, NO_POSITION);
        for (int langId : c.ref.langIds()) {
            c.store.setTitle(live.id, langId, c.ref.texts(langId).getString("live_info_title"));
        }
        mailCode(c, u.email, "register");
    }

    /** 62: 1 unknown address, 2 wrong password (or none set yet), else a 36-character session. */
    static void login(StubServer.Call c) throws JSONException {
        Store.User u = c.store.user(c.str("email"));
        if (u == null) {
            c.code(1);
        } else if (!u.active || !c.store.checkPassword(u, c.str("pwd"))) {
            c.code(2);
        } else {
            c.put("sessionid", c.store.newSession(u.id));
        }
    }

    /** 70: a new mailed code for a known address. */
    static void forgot(StubServer.Call c) throws JSONException {
        Store.User u = c.store.user(c.str("email"));
        if (u == null) {
            c.code(1);
            return;
        }
        mailCode(c, u.email, "forgot");
    }

    /** 71: the mailed code (field session) sets the password and opens the account. */
    static void setPassword(StubServer.Call c) throws JSONException {
        Store.User u = c.store.user(c.str("email"));
        String pwd = c.str("pwd");
        String code = u == null ? null : c.store.passwordCodes.get(key(u.email));
        if (code == null || !code.equals(c.str("session").trim()) || pwd.length() < 6) {
            c.code(1);
            return;
        }
        c.store.passwordCodes.remove(key(u.email));
        c.store.setPassword(u, pwd);
        u.active = true;
    }

    private static void mailCode(StubServer.Call c, String email, String kind) {
        String code = c.store.newCode(6);
        c.store.passwordCodes.put(key(email), code);
        Mail.send(email, kind, "code=" + code);
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
