package stubserver;

// Stand-in for the app's HTTPS JSON backend, which can't be had: a small working replacement,
// written from what the app sends and reads. It listens on localhost only, on a free port, with
// the PKCS12 key store named by the system property stub.keystore (password stub.storepass,
// default "changeit"). Paths under /service/: POST public, auth and lang (JSON), GET gimage and
// gphoto, multipart POST lphoto2. A JSON request always gets HTTP 200 and a JSON object with an
// integer message_code and sys_date (ms); the handlers per area (AuthLang, Books, Infos,
// Connections, Account) fill in the rest from the in-memory Store.
//
//   StubServer server = StubServer.start();
//   Constant.URL_ROOT_SRVS = server.url();      // https://localhost:PORT/service/
//   ... server.store() ...                       // what the server then holds
//   server.stop();

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    /** message_code for a request whose session is unknown or whose body is not a JSON object. */
    static final int NO_SESSION = 9;
    static final int BAD_REQUEST = 99;

    interface Handler {
        void handle(Call c) throws JSONException;
    }

    /** One JSON request: who sent it, what it holds, the reply being built. */
    static class Call {
        final Store store;
        final RefData ref;
        final Tables tables;
        /** The session's user (public path), else null. */
        final Store.User user;
        final JSONObject req;
        final JSONObject reply = new JSONObject();
        /** The request's language, a known one. */
        final int lang;

        Call(Store store, RefData ref, Tables tables, Store.User user, JSONObject req) throws JSONException {
            this.store = store;
            this.ref = ref;
            this.tables = tables;
            this.user = user;
            this.req = req;
            this.lang = ref.lang(req.optInt("lang_id", ref.defaultLang));
            reply.put("message_code", 0);
            reply.put("sys_date", Store.now());
        }

        void code(int code) throws JSONException {
            reply.put("message_code", code);
        }

        void put(String key, Object value) throws JSONException {
            reply.put(key, value);
        }

        String str(String key) {
            return req.optString(key, "");
        }

        long[] longs(String key) {
            JSONArray a = req.optJSONArray(key);
            long[] l = new long[a == null ? 0 : a.length()];
            for (int i = 0; i < l.length; i++) l[i] = a.optLong(i);
            return l;
        }
    }

    private final Store store = new Store();
    private final RefData ref;
    private final Tables tables;
    final Map<Integer, Handler> auth = new HashMap<>();
    final Map<Integer, Handler> lang = new HashMap<>();
    final Map<Integer, Handler> pub = new HashMap<>();
    private HttpsServer server;
    private ExecutorService executor;

    private StubServer(RefData ref) throws JSONException {
        this.ref = ref;
        store.numbers = ref.data.getString("numbers");
        this.tables = new Tables(store, ref);
        AuthLang.register(this);
        Books.register(this);
        Infos.register(this);
        Connections.register(this);
        Account.register(this);
    }

    /** Starts a server with an empty store on a free port of localhost. */
    public static StubServer start() throws Exception {
        StubServer s = new StubServer(RefData.load());
        s.listen();
        return s;
    }

    /** The base URL the app sets as Constant.URL_ROOT_SRVS. */
    public String url() {
        return "https://localhost:" + server.getAddress().getPort() + "/service/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void listen() throws Exception {
        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore")))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // The first TLS provider, as for the app: under Robolectric that is Conscrypt, and the
        // JDK's own TLS then fails to start.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/service/", this::exchange);
        server.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/service/".length());
            byte[] body = readAll(ex.getRequestBody());
            synchronized (store) {
                switch (path) {
                    case "public": json(ex, body, pub, true); break;
                    case "auth": json(ex, body, auth, false); break;
                    case "lang": json(ex, body, lang, false); break;
                    case "gimage": gimage(ex); break;
                    case "gphoto": gphoto(ex); break;
                    case "lphoto2": lphoto(ex, body); break;
                    default: send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException | RuntimeException e) {
            // A slip of the server itself: shown in the run's output, answered with 500.
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void json(HttpExchange ex, byte[] body, Map<Integer, Handler> handlers, boolean needsSession)
            throws IOException, JSONException {
        JSONObject req;
        try {
            req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            sendJson(ex, new JSONObject().put("message_code", BAD_REQUEST).put("sys_date", Store.now()));
            return;
        }
        int code = req.optInt("instruction_code", -1);
        Store.User user = needsSession ? store.sessionUser(req.optString("sessionId", "")) : null;
        Call c = new Call(store, ref, tables, user, req);
        Handler h = handlers.get(code);
        if (h == null) {
            c.code(BAD_REQUEST);
        } else if (needsSession && user == null && code != 0) {
            c.code(NO_SESSION);
        } else {
            h.handle(c);
        }
        sendJson(ex, c.reply);
    }

    /** GET gimage?image=NAME&format=png: a placeholder image of the data file. */
    private void gimage(HttpExchange ex) throws IOException {
        byte[] png = ref.images.get(query(ex).get("image"));
        if (png == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "image/png", png);
    }

    /** GET gphoto?sujet=SESSION&cid=ID: a user's photo; cid 0 is the session user's own. */
    private void gphoto(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        Store.User me = store.sessionUser(q.get("sujet"));
        long cid;
        try {
            cid = Long.parseLong(q.getOrDefault("cid", ""));
        } catch (NumberFormatException e) {
            cid = -1;
        }
        Store.User who = cid == 0 ? me : store.user(cid);
        if (me == null || who == null || who.photo == null || !store.knows(me.id, who.id)) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "image/jpeg", who.photo);
        }
    }

    /** Multipart POST lphoto2: field sujet = session, file part photo = my new photo. */
    private void lphoto(HttpExchange ex, byte[] body) throws IOException, JSONException {
        Map<String, byte[]> parts = multipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] sujet = parts.get("sujet");
        Store.User me = sujet == null ? null : store.sessionUser(new String(sujet, StandardCharsets.UTF_8).trim());
        byte[] photo = parts.get("photo");
        if (me == null || photo == null || photo.length == 0) {
            send(ex, 400, "application/json; charset=utf-8",
                    new JSONObject().put("message_code", me == null ? NO_SESSION : BAD_REQUEST)
                            .put("sys_date", Store.now()).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        me.photo = photo;
        me.photoDate = Store.now();
        sendJson(ex, new JSONObject().put("message_code", 0).put("sys_date", me.photoDate));
    }

    // ---------------------------------------------------------------- transport helpers

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return parts;
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int headEnd = indexOf(body, blank, start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            int end = next;
            if (end - 2 >= headEnd + 4 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            Matcher n = name.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (n.find()) {
                byte[] data = new byte[end - headEnd - 4];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                parts.put(n.group(1), data);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
