package stubserver;

// Stand-in for the app's backend, which can't be had: the server replacement's state, all in
// memory. Users, passwords, sessions, books (groups) and their members, infos with their titles
// per language, info-to-book links, connections, requests both ways, photos and live positions.
// Handlers change it while holding the Store's lock; tests read it through the public fields and
// methods ("what the server then holds"). Pending mail codes stay private: only the mail log shows
// them.

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {

    public static class User {
        public final long id;
        public String email;
        public String fname;
        public String lname;
        public int langId;
        public final long created;
        /** Set by a successful set-password (71); until then the account cannot log in. */
        public boolean active;
        public byte[] photo;
        /** ms of the last photo upload, null without a photo. */
        public Long photoDate;
        /** GPS settings of instruction 83: my send rate in seconds and when sharing ends (ms). */
        public int gpsSet;
        public long gpsUntil;
        String pwdHash;

        User(long id, String email, String fname, String lname, int langId, long created) {
            this.id = id; this.email = email; this.fname = fname; this.lname = lname;
            this.langId = langId; this.created = created;
        }
    }

    public static class Group {
        public final long id;
        public final long ownerId;
        public String name;
        public final long created;

        Group(long id, long ownerId, String name, long created) {
            this.id = id; this.ownerId = ownerId; this.name = name; this.created = created;
        }
    }

    /** A member of a book: one of the owner's connections. */
    public static class Member {
        public final long groupId;
        public final long userId;
        public final long created;

        Member(long groupId, long userId, long created) {
            this.groupId = groupId; this.userId = userId; this.created = created;
        }
    }

    public static class Info {
        public final long id;
        public final long ownerId;
        public int type;
        public String content;
        public long created;

        Info(long id, long ownerId, int type, String content, long created) {
            this.id = id; this.ownerId = ownerId; this.type = type; this.content = content; this.created = created;
        }
    }

    /** The title of an info in one language. */
    public static class Subject {
        public final long infoId;
        public final int langId;
        public String txt;
        public long created;

        Subject(long infoId, int langId, String txt, long created) {
            this.infoId = infoId; this.langId = langId; this.txt = txt; this.created = created;
        }
    }

    /** An info shared into a book. */
    public static class Share {
        public final long infoId;
        public final long groupId;
        public final long created;

        Share(long infoId, long groupId, long created) {
            this.infoId = infoId; this.groupId = groupId; this.created = created;
        }
    }

    /** Two users connected to each other (one entry per pair). */
    public static class Connection {
        public final long a;
        public final long b;
        public final long created;

        Connection(long a, long b, long created) {
            this.a = a; this.b = b; this.created = created;
        }

        public boolean links(long x, long y) {
            return (a == x && b == y) || (a == y && b == x);
        }

        public long other(long x) {
            return a == x ? b : a;
        }
    }

    /** A connection request from a user to an address (which may have no account yet). */
    public static class Request {
        public final long fromId;
        public final String toEmail;
        public String msg;
        public long created;

        Request(long fromId, String toEmail, String msg, long created) {
            this.fromId = fromId; this.toEmail = toEmail; this.msg = msg; this.created = created;
        }
    }

    /** An e-mail change waiting for its two codes (instruction 22, then 23). */
    static class EmailChange {
        final String newEmail;
        final String oldCode;
        final String newCode;

        EmailChange(String newEmail, String oldCode, String newCode) {
            this.newEmail = newEmail; this.oldCode = oldCode; this.newCode = newCode;
        }
    }

    public final List<User> users = new CopyOnWriteArrayList<>();
    public final List<Group> groups = new CopyOnWriteArrayList<>();
    public final List<Member> members = new CopyOnWriteArrayList<>();
    public final List<Info> infos = new CopyOnWriteArrayList<>();
    public final List<Subject> subjects = new CopyOnWriteArrayList<>();
    public final List<Share> shares = new CopyOnWriteArrayList<>();
    public final List<Connection> connections = new CopyOnWriteArrayList<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** The limits sent to the app as "numbers": "maxBooks,maxInfos" (from the data file; a test may lower them). */
    public volatile String numbers = "";
    /** session id → user id */
    public final Map<String, Long> sessions = new ConcurrentHashMap<>();

    /** Codes mailed by register (61) and forgot (70), by lower-case address. */
    final Map<String, String> passwordCodes = new ConcurrentHashMap<>();
    /** Pending e-mail changes by user id. */
    final Map<Long, EmailChange> emailChanges = new ConcurrentHashMap<>();

    private long nextUserId = 1;
    private long nextGroupId = 1;
    private long nextInfoId = 1;
    private final SecureRandom random = new SecureRandom();

    public static long now() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- reads

    public User user(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User user(String email) {
        if (email == null) return null;
        for (User u : users) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    public User sessionUser(String sessionId) {
        Long id = sessionId == null ? null : sessions.get(sessionId);
        return id == null ? null : user(id);
    }

    public Group group(long id) {
        for (Group g : groups) if (g.id == id) return g;
        return null;
    }

    public List<Group> groupsOf(long userId) {
        List<Group> l = new ArrayList<>();
        for (Group g : groups) if (g.ownerId == userId) l.add(g);
        return l;
    }

    public List<Long> membersOf(long groupId) {
        List<Long> l = new ArrayList<>();
        for (Member m : members) if (m.groupId == groupId) l.add(m.userId);
        return l;
    }

    public Info info(long id) {
        for (Info i : infos) if (i.id == id) return i;
        return null;
    }

    public List<Info> infosOf(long userId) {
        List<Info> l = new ArrayList<>();
        for (Info i : infos) if (i.ownerId == userId) l.add(i);
        return l;
    }

    /** The user's live position info (type 45), made with the account. */
    public Info liveInfo(long userId) {
        for (Info i : infos) if (i.ownerId == userId && i.type == 45) return i;
        return null;
    }

    public Subject subject(long infoId, int langId) {
        for (Subject s : subjects) if (s.infoId == infoId && s.langId == langId) return s;
        return null;
    }

    /** The info's title in that language, or null. */
    public String title(long infoId, int langId) {
        Subject s = subject(infoId, langId);
        return s == null ? null : s.txt;
    }

    public List<Long> groupsOfInfo(long infoId) {
        List<Long> l = new ArrayList<>();
        for (Share s : shares) if (s.infoId == infoId) l.add(s.groupId);
        return l;
    }

    public boolean shared(long infoId, long groupId) {
        for (Share s : shares) if (s.infoId == infoId && s.groupId == groupId) return true;
        return false;
    }

    public boolean isMember(long groupId, long userId) {
        for (Member m : members) if (m.groupId == groupId && m.userId == userId) return true;
        return false;
    }

    public Connection connection(long a, long b) {
        for (Connection c : connections) if (c.links(a, b)) return c;
        return null;
    }

    public boolean connected(long a, long b) {
        return connection(a, b) != null;
    }

    public List<Long> connectionsOf(long userId) {
        List<Long> l = new ArrayList<>();
        for (Connection c : connections) if (c.a == userId || c.b == userId) l.add(c.other(userId));
        return l;
    }

    /** The request from a user to an address, or null. */
    public Request request(long fromId, String toEmail) {
        for (Request r : requests) if (r.fromId == fromId && r.toEmail.equalsIgnoreCase(toEmail)) return r;
        return null;
    }

    public List<Request> requestsFrom(long userId) {
        List<Request> l = new ArrayList<>();
        for (Request r : requests) if (r.fromId == userId) l.add(r);
        return l;
    }

    /** Requests addressed to this address whose sender still has an account. */
    public List<Request> requestsTo(String email) {
        List<Request> l = new ArrayList<>();
        for (Request r : requests) if (r.toEmail.equalsIgnoreCase(email) && user(r.fromId) != null) l.add(r);
        return l;
    }

    /** Infos of others that this user sees: shared into a book of their owner where the user is a member. */
    public List<Info> visibleInfos(long userId) {
        List<Info> l = new ArrayList<>();
        for (Member m : members) {
            if (m.userId != userId) continue;
            Group g = group(m.groupId);
            if (g == null) continue;
            for (Share s : shares) {
                if (s.groupId != g.id) continue;
                Info i = info(s.infoId);
                if (i != null && i.ownerId == g.ownerId && !l.contains(i)) l.add(i);
            }
        }
        l.sort((x, y) -> Long.compare(x.id, y.id));
        return l;
    }

    /** Whether a may fetch b's photo: itself, connected, a request between them, or a common connection. */
    public boolean knows(long a, long b) {
        if (a == b || connected(a, b)) return true;
        User ua = user(a), ub = user(b);
        if (ua == null || ub == null) return false;
        if (request(a, ub.email) != null || request(b, ua.email) != null) return true;
        for (long c : connectionsOf(a)) if (connected(c, b)) return true;
        return false;
    }

    // ---------------------------------------------------------------- changes (handlers hold the lock)

    User addUser(String email, String fname, String lname, int langId) {
        User u = new User(nextUserId++, email.trim(), fname.trim(), lname.trim(), langId, now());
        users.add(u);
        return u;
    }

    Group addGroup(long ownerId, String name) {
        Group g = new Group(nextGroupId++, ownerId, name, now());
        groups.add(g);
        return g;
    }

    void deleteGroup(Group g) {
        groups.remove(g);
        members.removeIf(m -> m.groupId == g.id);
        shares.removeIf(s -> s.groupId == g.id);
    }

    void addMember(long groupId, long userId) {
        if (!isMember(groupId, userId)) members.add(new Member(groupId, userId, now()));
    }

    void removeMember(long groupId, long userId) {
        members.removeIf(m -> m.groupId == groupId && m.userId == userId);
    }

    Info addInfo(long ownerId, int type, String content) {
        Info i = new Info(nextInfoId++, ownerId, type, content, now());
        infos.add(i);
        return i;
    }

    void deleteInfo(Info i) {
        infos.remove(i);
        subjects.removeIf(s -> s.infoId == i.id);
        shares.removeIf(s -> s.infoId == i.id);
    }

    /** Sets the title in one language; an empty title removes it. */
    void setTitle(long infoId, int langId, String txt) {
        Subject s = subject(infoId, langId);
        if (txt == null || txt.trim().isEmpty()) {
            if (s != null) subjects.remove(s);
        } else if (s == null) {
            subjects.add(new Subject(infoId, langId, txt.trim(), now()));
        } else {
            s.txt = txt.trim();
            s.created = now();
        }
    }

    void share(long infoId, long groupId) {
        if (!shared(infoId, groupId)) shares.add(new Share(infoId, groupId, now()));
    }

    void unshare(long infoId, long groupId) {
        shares.removeIf(s -> s.infoId == infoId && s.groupId == groupId);
    }

    /** Connects two users and drops the requests between them. */
    void connect(User a, User b) {
        if (!connected(a.id, b.id)) connections.add(new Connection(a.id, b.id, now()));
        requests.removeIf(r -> (r.fromId == a.id && r.toEmail.equalsIgnoreCase(b.email))
                || (r.fromId == b.id && r.toEmail.equalsIgnoreCase(a.email)));
    }

    /** Removes a connection and each one's membership in the other's books. */
    void disconnect(long a, long b) {
        connections.removeIf(c -> c.links(a, b));
        members.removeIf(m -> {
            Group g = group(m.groupId);
            return g != null && ((g.ownerId == a && m.userId == b) || (g.ownerId == b && m.userId == a));
        });
    }

    String newSession(long userId) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, userId);
        return id;
    }

    String newCode(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    void setPassword(User u, String pwd) {
        u.pwdHash = hash(u.id, pwd);
    }

    boolean checkPassword(User u, String pwd) {
        return u.pwdHash != null && u.pwdHash.equals(hash(u.id, pwd));
    }

    private static String hash(long salt, String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
