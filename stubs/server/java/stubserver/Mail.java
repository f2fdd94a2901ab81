package stubserver;

// Stand-in for the mail that the app's backend, which can't be had, would send: each mail is one
// line in a log file that the person running the app reads (system property stub.maillog, default
// target/mail.log). A line holds the time, the address, what the mail is about and its code, e.g.
//   2024-01-01T10:00:00Z to=ann@example.org kind=register code=123456
// This log is the only place where the server shows a code.

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class Mail {

    public static Path log() {
        return Paths.get(System.getProperty("stub.maillog", "target/mail.log"));
    }

    /** Writes one mail; extra is "code=…" or "from=…", or empty. */
    static synchronized void send(String to, String kind, String extra) {
        String line = Instant.now() + " to=" + to + " kind=" + kind + (extra.isEmpty() ? "" : " " + extra) + "\n";
        try {
            Path p = log();
            if (p.getParent() != null) Files.createDirectories(p.getParent());
            Files.write(p, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException("mail log " + log(), e);
        }
    }

    /** The lines of the mail log, as the person running the app reads them. */
    public static List<String> lines() {
        try {
            return Files.exists(log()) ? Files.readAllLines(log(), StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new IllegalStateException("mail log " + log(), e);
        }
    }

    /** The code of the last mail of that kind to that address, read from the log, or null. */
    public static String lastCode(String to, String kind) {
        String code = null;
        for (String l : lines()) {
            if (l.contains(" to=" + to + " kind=" + kind + " code=")) code = l.substring(l.lastIndexOf("code=") + 5).trim();
        }
        return code;
    }
}
