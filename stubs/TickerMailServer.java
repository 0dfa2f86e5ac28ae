// Stand-in for the TickerMail server, which can't be had here. It speaks TickerMail's protocol (one URL, POSTed
// length-prefixed UTF-8 fields, see TMSavedStore.field) and keeps all mail in memory, loaded from DATA_DIR at start;
// it writes nothing there. Start: java stubs/TickerMailServer.java PORT DATA_DIR
// A refusal answers status 299 with the message as its one field: any status but 200 is a refusal, and
// MicroEmulator's HttpConnection can't read the body of a 4xx answer.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public class TickerMailServer {
    static final int REFUSED = 299;
    static final List<String> FIXED = List.of("INBOX", "Sent", "Drafts", "Templates");

    static class Msg {
        String id, fromName = "", from = "", to = "", subject = "", date = "", auth = "", body = "";
        boolean unread, starred;
    }

    static class Account {
        String email, password, name = "", signature = "", sort = "date";
        Map<String, List<Msg>> folders = new LinkedHashMap<>();
        Set<String> fetched = new HashSet<>();
        Path dir;
    }

    static class Refused extends Exception { Refused(String m) { super(m); } }

    static final Map<String, Account> accounts = new HashMap<>(), sessions = new HashMap<>();
    static int nextId = 1;

    public static void main(String[] args) throws Exception {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(args[1]))) {
            for (Path d : ds) if (Files.isRegularFile(d.resolve("password"))) load(d);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        http.createContext("/", TickerMailServer::handle);
        http.start();
        System.out.println("TickerMail stand-in on port " + args[0] + ", " + accounts.size() + " accounts");
    }

    static void load(Path d) throws IOException {
        Account a = new Account();
        a.dir = d; a.email = d.getFileName().toString();
        a.password = Files.readString(d.resolve("password")).trim();
        for (String f : FIXED) a.folders.put(f, new ArrayList<>());
        for (Path f : sorted(d)) {
            String name = f.getFileName().toString();
            if (!Files.isDirectory(f) || name.equals("kontos")) continue;
            List<Msg> box = a.folders.computeIfAbsent(name, k -> new ArrayList<>());
            for (Path m : sorted(f)) box.add(read(m, name.equals("INBOX")));
        }
        accounts.put(a.email.toLowerCase(), a);
    }

    static List<Path> sorted(Path dir) throws IOException {
        try (var s = Files.list(dir)) { return s.sorted().toList(); }
    }

    static Msg read(Path file, boolean unread) throws IOException {
        Msg m = msg(unread);
        String[] parts = Files.readString(file).replace("\r", "").split("\n\n", 2);
        for (String line : parts[0].split("\n")) {
            int c = line.indexOf(':');
            if (c < 0) continue;
            String k = line.substring(0, c).trim().toLowerCase(), v = line.substring(c + 1).trim();
            if (k.equals("from")) {
                int lt = v.indexOf('<');
                if (lt >= 0) { m.fromName = v.substring(0, lt).trim(); m.from = v.substring(lt + 1, v.indexOf('>', lt)).trim(); }
                else m.from = v;
            } else if (k.equals("to")) m.to = v;
            else if (k.equals("subject")) m.subject = v;
            else if (k.equals("date")) m.date = v;
            else if (k.equals("auth")) m.auth = v;
        }
        m.body = parts.length > 1 ? parts[1] : "";
        return m;
    }

    static Msg msg(boolean unread) { Msg m = new Msg(); m.id = "m" + nextId++; m.unread = unread; return m; }

    static void handle(HttpExchange ex) throws IOException {
        List<String> out = new ArrayList<>();
        int status = 200;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            List<String> f = new ArrayList<>();
            while (in.available() > 0) {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                f.add(new String(b, StandardCharsets.UTF_8));
            }
            if (f.size() < 2) throw new Refused("Bad request");
            op(f.get(0), f.get(1), f.subList(2, f.size()), out);
        } catch (Refused e) {
            status = REFUSED; out.clear(); out.add(e.getMessage());
        } catch (Exception e) {
            status = REFUSED; out.clear(); out.add("Bad request");
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bo);
        for (String s : out) { byte[] b = s.getBytes(StandardCharsets.UTF_8); d.writeInt(b.length); d.write(b); }
        ex.sendResponseHeaders(status, bo.size());
        ex.getResponseBody().write(bo.toByteArray());
        ex.close();
    }

    static void op(String op, String sid, List<String> arg, List<String> out) throws Exception {
        if (op.equals("login")) {
            Account a = accounts.get(arg.get(0).trim().toLowerCase());
            if (a == null || !a.password.equals(arg.get(1))) throw new Refused("Wrong e-mail or password");
            byte[] r = new byte[16];
            new SecureRandom().nextBytes(r);
            String id = HexFormat.of().formatHex(r);
            sessions.put(id, a);
            out.add(id);
            return;
        }
        Account a = sessions.get(sid);
        if (a == null) throw new Refused("Not signed in");
        switch (op) {
            case "logout" -> sessions.remove(sid);
            case "list" -> {
                List<Msg> box = new ArrayList<>();
                if (arg.get(0).equals("Starred")) { for (List<Msg> l : a.folders.values()) for (Msg m : l) if (m.starred) box.add(m); }
                else if (a.folders.containsKey(arg.get(0))) box.addAll(a.folders.get(arg.get(0)));
                else throw new Refused("No such folder");
                box.sort(order(a.sort));
                for (Msg m : box) {
                    boolean mine = m.from.equalsIgnoreCase(a.email);
                    row(out, m.id, m.subject, (mine ? "> " + m.to : m.fromName.isEmpty() ? m.from : m.fromName) + "  " + m.date, m.unread ? "u" : "");
                }
            }
            case "folders" -> a.folders.forEach((name, l) -> {
                long unread = l.stream().filter(m -> m.unread).count();
                row(out, name, name, l.size() + " / " + unread, unread > 0 ? "u" : "");
            });
            case "contacts" -> {
                TreeMap<String, String> seen = new TreeMap<>();
                for (List<Msg> l : a.folders.values()) for (Msg m : l) {
                    if (!m.from.isEmpty() && !m.from.equalsIgnoreCase(a.email)) seen.putIfAbsent(m.from.toLowerCase(), m.fromName);
                    else if (m.from.equalsIgnoreCase(a.email) && l == a.folders.get("Sent") && !m.to.isEmpty()) seen.putIfAbsent(m.to.toLowerCase(), "");
                }
                seen.forEach((addr, name) -> row(out, addr, name.isEmpty() ? addr : name, addr, ""));
            }
            case "msg" -> {
                Msg m = find(a, arg.get(0));
                m.unread = false;
                out.addAll(List.of(m.fromName, m.from, m.to, m.subject, m.date, m.auth, m.body, m.starred ? "s" : ""));
            }
            case "star" -> { Msg m = find(a, arg.get(0)); m.starred = !m.starred; out.add(m.starred ? "s" : ""); }
            case "send" -> {
                String to = arg.get(0).trim();
                if (to.isEmpty() || to.indexOf('@') < 0) throw new Refused("Enter the address to send to, with @");
                String body = arg.get(2) + (a.signature.isEmpty() ? "" : "\n\n-- \n" + a.signature);
                a.folders.get("Sent").add(mail(a, to, arg.get(1), body, "", false));
                Account r = accounts.get(to.toLowerCase());
                if (r != null) r.folders.get("INBOX").add(mail(a, to, arg.get(1), body, "verified", true));
                dropDraft(a, arg.get(3));
            }
            case "draft" -> {
                dropDraft(a, arg.get(3));
                a.folders.get("Drafts").add(mail(a, arg.get(0).trim(), arg.get(1), arg.get(2), "", false));
            }
            case "settings" -> {
                if (arg.size() >= 3) {
                    if (!List.of("date", "from", "subject").contains(arg.get(2).trim())) throw new Refused("Sort is date, from or subject");
                    a.name = arg.get(0); a.signature = arg.get(1); a.sort = arg.get(2).trim();
                }
                out.addAll(List.of(a.name, a.signature, a.sort));
            }
            case "kontos" -> {
                int n = 0;
                Path k = a.dir.resolve("kontos");
                if (Files.isDirectory(k)) for (Path konto : sorted(k)) for (Path f : sorted(konto)) {
                    if (a.fetched.add(k.relativize(f).toString())) { a.folders.get("INBOX").add(read(f, true)); n++; }
                }
                out.add("" + n);
            }
            default -> throw new Refused("Unknown operation");
        }
    }

    static void row(List<String> out, String id, String bold, String second, String mark) {
        out.addAll(List.of(id, bold, second, mark));
    }

    static Comparator<Msg> order(String sort) {
        if (sort.equals("from")) return Comparator.comparing((Msg m) -> (m.fromName.isEmpty() ? m.from : m.fromName).toLowerCase());
        if (sort.equals("subject")) return Comparator.comparing((Msg m) -> m.subject.toLowerCase());
        return Comparator.comparing((Msg m) -> m.date).thenComparingInt(m -> Integer.parseInt(m.id.substring(1))).reversed();
    }

    static Msg find(Account a, String id) throws Refused {
        for (List<Msg> l : a.folders.values()) for (Msg m : l) if (m.id.equals(id)) return m;
        throw new Refused("No such message");
    }

    static Msg mail(Account a, String to, String subject, String body, String auth, boolean unread) {
        Msg m = msg(unread);
        m.fromName = a.name; m.from = a.email; m.to = to; m.subject = subject; m.body = body; m.auth = auth;
        m.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        return m;
    }

    static void dropDraft(Account a, String id) {
        a.folders.get("Drafts").removeIf(m -> m.id.equals(id));
    }
}
