/*
 * Runs a mail client on a MIDP phone against one HTTP server named by the TickerMail-Server app
 * property. startApp picks a language, builds the commands and shared screens, and moves from the
 * splash to sign-in. Menu picks reach navFire, row picks reach listFire and soft keys reach
 * commandAction. Many of these end in call, which shows the loader and runs post on a new thread,
 * then hands the reply to done, whose then code decides how the fields fill shared state and which
 * screen follows. done and showSaved write ids, rows, kind, curRow, cur and curId, and later
 * commands read them, so an action on a message uses the one opened last.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

// TickerMail MIDlet: starts the screens and joins them to the TickerMail server.
public class TickerMail extends MIDlet implements CommandListener {
    /**
     * Null until the first startApp, whose guard keys on it, so a later startApp rebuilds nothing.
     */
    Display display;
    Displayable menuReturn;
    int li = 2;
    /**
     * session is null while signed out and is sent with each request after sign-in. draftId goes
     * with send and draft requests: it is empty for new mail and holds the opened draft's id
     * otherwise.
     */
    String server, session, email, curId, draftId = "";
    /**
     * The last message reply, by index: 0 sender name, 1 address, 3 subject, 4 date, 5 verdict, 6
     * marked-up body, 7 star flag.
     */
    String[] cur;
    /**
     * kind holds a K_ value that decides what listFire does with a row; curRow is the row of the
     * open message.
     */
    int kind, curRow;
    /**
     * The two vectors run in parallel: ids[i] is the server or record id behind rows[i]. Each row
     * is a String[3] of bold line, second line and flag, where the tests see "u" for unread.
     */
    Vector ids = new Vector(), rows = new Vector();
    TMSplash splash; TMLoad load; TMNav nav; TMList list; TMMsg msg;
    TMInput login, write, settings, editForm;
    TMSaved saved;
    TextBox box;
    int editIdx;
    final TMSavedStore store = new TMSavedStore();
    Command back, ok, signIn, exit, send, save, star, keep, delete;

    static final int K_MSG = 0, K_FOLDERS = 1, K_CONTACTS = 2, K_DRAFT = 3, K_TEMPLATE = 4, K_SAVED = 5;
    static final int LOGIN = 0, LIST = 1, MSG = 2, STAR = 3, SENT = 4, DRAFT = 5, SETTINGS = 6, SAVESET = 7, KONTOS = 8, LOGOUT = 9;

    public void startApp() {
        // MIDP may call startApp again after pauseApp; returning here keeps the running screens
        // and skips a second splash.
        if (display != null) return;
        display = Display.getDisplay(this);
        String loc = System.getProperty("microedition.locale");
        // A null locale becomes empty and matches no prefix, so English is chosen; "de-DE"
        // lowercases to "de-de" and gives 1.
        loc = loc == null ? "" : loc.toLowerCase();
        li = loc.startsWith("nl") ? 0 : loc.startsWith("de") ? 1 : loc.startsWith("pl") ? 3 : 2;
        server = getAppProperty("TickerMail-Server");
        back = new Command(tr("Terug", "Zurück", "Back", "Wstecz"), Command.BACK, 1);
        ok = new Command("OK", Command.OK, 1);
        signIn = new Command(tr("Aanmelden", "Anmelden", "Sign in", "Zaloguj"), Command.OK, 1);
        exit = new Command(tr("Afsluiten", "Beenden", "Exit", "Wyjdź"), Command.EXIT, 2);
        send = new Command(tr("Versturen", "Senden", "Send", "Wyślij"), Command.OK, 1);
        save = new Command(tr("Opslaan", "Speichern", "Save", "Zapisz"), Command.SCREEN, 2);
        star = new Command(tr("Ster", "Markieren", "Star", "Oznacz"), Command.SCREEN, 1);
        keep = new Command(tr("Op telefoon bewaren", "Auf Handy speichern", "Save on phone", "Zapisz w telefonie"), Command.SCREEN, 2);
        delete = new Command(tr("Verwijderen", "Löschen", "Delete", "Usuń"), Command.SCREEN, 1);
        splash = new TMSplash(this); load = new TMLoad(this); nav = new TMNav(this);
        list = new TMList(this, ""); list.addCommand(back); list.setCommandListener(this);
        login = form("TickerMail", new String[] { "E-mail", tr("Wachtwoord", "Passwort", "Password", "Hasło") },
            new String[2], new int[] { 100, 64 }, signIn, exit, null);
        display.setCurrent(splash);
        // Beside the animator, a second thread steps the splash through ticks 0 to 9 at 150 ms
        // each, about 1.5 s, then shows sign-in.
        new Thread(new TMAnimator(this)).start();
        new Thread() { public void run() {
            for (int t = 0; t <= 9; t++) { splash.setTick(t); splash.repaint(); try { Thread.sleep(150); } catch (Exception e) {} }
            display.setCurrent(login);
        } }.start();
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    String tr(String nl, String de, String en, String pl) { return li == 0 ? nl : li == 1 ? de : li == 3 ? pl : en; }

    String m(int i) {
        switch (i) {
            case 4: return tr("Postvak IN", "Posteingang", "Inbox", "Odebrane");
            case 5: return tr("Schrijven", "Schreiben", "Write", "Napisz");
            case 6: return tr("Verzonden", "Gesendet", "Sent", "Wysłane");
            case 7: return tr("Met ster", "Markiert", "Starred", "Oznaczone");
            case 8: return tr("Concepten", "Entwürfe", "Drafts", "Szkice");
            case 9: return tr("Mappen", "Ordner", "Folders", "Foldery");
            case 10: return tr("Adresboek", "Adressbuch", "Address book", "Książka adresowa");
            case 11: return tr("Sjablonen", "Vorlagen", "Templates", "Szablony");
            case 12: return tr("Instellingen", "Einstellungen", "Settings", "Ustawienia");
            case 13: return tr("Menu", "Menü", "Menu", "Menu");
            case 25: return tr("Niets hier", "Nichts vorhanden", "Nothing here", "Nic tu nie ma");
            case 26: return tr("Laden", "Laden", "Loading", "Ładowanie");
            case 32: return tr("Van", "Von", "From", "Od");
            case 38: return tr("Kontos", "Kontos", "Kontos", "Konta");
            case 39: return tr("Afmelden", "Abmelden", "Sign out", "Wyloguj");
        }
        return "";
    }

    static final String ACC = "àáâãäåąçćčèéêëęěìíîïłńñòóôõöøśšùúûüůýÿźżžÀÁÂÃÄÅĄÇĆČÈÉÊËĘĚÌÍÎÏŁŃÑÒÓÔÕÖØŚŠÙÚÛÜŮÝŸŹŻŽ";
    static final String BASE = "aaaaaaaccceeeeeeiiiilnnoooooossuuuuuyyzzzAAAAAAACCCEEEEEEIIIILNNOOOOOOSSUUUUUYYZZZ";

    /**
     * Turns text into printable ASCII for headers: null gives "", ß gives "ss", and letters found
     * in ACC become the letter at the same index in BASE. Any other code above 126 becomes '?', so
     * "Łódź" becomes "Lodz".
     */
    static String asc(String s) {
        if (s == null) return "";
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i); int k = ACC.indexOf(c);
            if (c == 'ß') b.append("ss"); else if (k >= 0) b.append(BASE.charAt(k)); else b.append(c > 126 ? '?' : c);
        }
        return b.toString();
    }

    /**
     * Cuts at every c and keeps empty pieces: "a,,b" gives three parts with an empty middle one,
     * and "" gives one empty part.
     */
    String[] split(String s, char c) {
        Vector v = new Vector(); int from = 0, at;
        while ((at = s.indexOf(c, from)) >= 0) { v.addElement(s.substring(from, at)); from = at + 1; }
        v.addElement(s.substring(from));
        String[] out = new String[v.size()]; v.copyInto(out); return out;
    }

    void paintHeader(Graphics g, int w, int h, Font bold, Font small, String title, boolean roomy) {
        int pad = roomy ? 8 : 3;
        g.setColor(0x003300); g.fillRect(0, 0, w, h);
        g.setColor(0x00FF00); g.drawLine(0, h - 1, w, h - 1);
        String t = asc(title), who = asc(email);
        g.setFont(bold); g.drawString(t, pad, (h - bold.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        // The address shows only while there is a session, and only if both strings and three
        // paddings fit. At w 176 and pad 3, widths of 80 and 90 need 179, so the address is left
        // out.
        if (session != null && bold.stringWidth(t) + small.stringWidth(who) + pad * 3 < w) {
            g.setFont(small); g.setColor(0xCCFFCC); g.drawString(who, w - pad, (h - small.getHeight()) / 2, Graphics.RIGHT | Graphics.TOP);
        }
    }

    void tickLoaderIfCurrent() {
        if (display != null && display.getCurrent() == load) { load.tick(); load.repaint(); }
    }

    /**
     * Edits field i in a full-screen TextBox. The value is first cut to the field limit, because
     * TextBox throws IllegalArgumentException on longer initial text; only login field 1 hides
     * what is typed.
     */
    void editInput(TMInput form, int i) {
        editForm = form; editIdx = i;
        String v = form.vals[i] == null ? "" : form.vals[i];
        if (v.length() > form.maxlens[i]) v = v.substring(0, form.maxlens[i]);
        box = new TextBox(form.labels[i], v, form.maxlens[i], form == login && i == 1 ? TextField.PASSWORD : TextField.ANY);
        box.addCommand(ok); box.addCommand(back); box.setCommandListener(this);
        display.setCurrent(box);
    }

    /**
     * Entries that load a list pass the server folder name, the localized title and the kind the
     * list will get. Entries 1 and 8 open local screens with no server call, and 12 ends the
     * MIDlet.
     */
    void navFire(int i) {
        switch (i) {
            case 0: call(LIST, new String[] { "list", session, "INBOX" }, m(4), K_MSG); break;
            case 1: compose("", "", "", ""); break;
            case 2: call(LIST, new String[] { "list", session, "Drafts" }, m(8), K_DRAFT); break;
            case 3: call(LIST, new String[] { "list", session, "Sent" }, m(6), K_MSG); break;
            case 4: call(LIST, new String[] { "list", session, "Starred" }, m(7), K_MSG); break;
            case 5: call(LIST, new String[] { "folders", session }, m(9), K_FOLDERS); break;
            case 6: call(LIST, new String[] { "contacts", session }, m(10), K_CONTACTS); break;
            case 7: call(LIST, new String[] { "list", session, "Templates" }, m(11), K_TEMPLATE); break;
            case 8: showSaved(); break;
            case 9: call(SETTINGS, new String[] { "settings", session }, null, 0); break;
            case 10: call(KONTOS, new String[] { "kontos", session }, null, 0); break;
            case 11: call(LOGOUT, new String[] { "logout", session }, null, 0); break;
            case 12: destroyApp(true); notifyDestroyed(); break;
        }
    }

    void listFire(int i) {
        if (i < 0 || i >= ids.size()) return;
        // By kind: a folder opens as a message list, a contact starts mail to it, and a saved
        // record opens from the phone. Any other row fetches the message and notes its row in
        // curRow.
        String id = (String) ids.elementAt(i);
        if (kind == K_FOLDERS) call(LIST, new String[] { "list", session, id }, id, K_MSG);
        else if (kind == K_CONTACTS) compose(id, "", "", "");
        else if (kind == K_SAVED) {
            // Saved ids are record ids kept as text; if get returns null, the saved list is
            // rebuilt instead.
            saved = store.get(Integer.parseInt(id), email);
            if (saved == null) { showSaved(); return; }
            TMMsg v = new TMMsg(this, saved.subject, saved.fromName, saved.from, saved.date, saved.body);
            v.addCommand(back); v.addCommand(delete); v.setCommandListener(this);
            display.setCurrent(v);
        } else { curRow = i; call(MSG, new String[] { "msg", session, id }, null, kind); }
    }

    /**
     * Order matters here: box carries its own OK and Back, so it is tested first. Since && binds
     * before ||, the send line means send, or save on the write form; save anywhere else reaches
     * the settings branch. On success, Keep's alert shows the menu's saved-on-phone label.
     */
    public void commandAction(Command c, Displayable d) {
        // OK copies the text into the field; Back leaves the field unchanged.
        if (d == box) { if (c == ok) editForm.vals[editIdx] = box.getString(); display.setCurrent(editForm); }
        else if (c == exit) navFire(12);
        else if (c == back) { if (d instanceof TMMsg) display.setCurrent(list); else { menuReturn = d; display.setCurrent(nav); } }
        else if (c == signIn) call(LOGIN, new String[] { "login", "", login.vals[0], login.vals[1] }, null, 0);
        else if (c == send || c == save && d == write)
            call(c == send ? SENT : DRAFT, new String[] { c == send ? "send" : "draft", session, write.vals[0], write.vals[1], write.vals[2], draftId }, null, 0);
        else if (c == save) call(SAVESET, new String[] { "settings", session, settings.vals[0], settings.vals[1], settings.vals[2] }, null, 0);
        else if (c == star) call(STAR, new String[] { "star", session, curId }, null, 0);
        else if (c == keep) note(store.save(email, curId, cur[0], cur[1], cur[3], cur[4], cur[6]) ? nav.names()[8]
            : tr("Niet bewaard", "Nicht gespeichert", "Not saved", "Nie zapisano"), d);
        else if (c == delete) { store.remove(saved.recordId); showSaved(); }
    }

    TMInput form(String title, String[] labels, String[] vals, int[] maxlens, Command c1, Command c2, Command c3) {
        TMInput f = new TMInput(this, title, labels, vals, maxlens);
        f.addCommand(c1); f.addCommand(c2); if (c3 != null) f.addCommand(c3);
        f.setCommandListener(this);
        return f;
    }

    /**
     * Builds a fresh form each time. draftId is set first, since send and save read it from the
     * field.
     */
    void compose(String to, String subject, String text, String draft) {
        draftId = draft;
        write = form(m(5), new String[] { tr("Aan", "An", "To", "Do"), tr("Onderwerp", "Betreff", "Subject", "Temat"), tr("Tekst", "Text", "Text", "Treść") },
            new String[] { to, subject, text }, new int[] { 200, 120, 4000 }, send, save, back);
        display.setCurrent(write);
    }

    /**
     * Fills the shared list from the phone store, in the server's three-column shape with an empty
     * flag; K_SAVED makes listFire open records locally.
     */
    void showSaved() {
        Vector v = store.list(email);
        ids = new Vector(); rows = new Vector();
        for (int i = 0; i < v.size(); i++) {
            TMSaved s = (TMSaved) v.elementAt(i);
            ids.addElement("" + s.recordId);
            rows.addElement(new String[] { s.subject, (s.fromName.length() > 0 ? s.fromName : s.from) + "  " + s.date, "" });
        }
        kind = K_SAVED;
        list.setTitle(nav.names()[8]);
        list.setRows(rows);
        display.setCurrent(list);
        list.repaint();
    }

    void note(String text, Displayable next) {
        display.setCurrent(new Alert("TickerMail", text, null, AlertType.INFO), next);
    }

    // Runs one server call off the UI thread while TMLoad is shown; a refusal goes back to the screen it came from.
    void call(final int then, final String[] req, final String title, final int k) {
        // Read before the loader is shown; otherwise it would be the loader itself.
        final Displayable from = display.getCurrent();
        display.setCurrent(load);
        // Started once the loader is shown, so it can't cover a quick answer's Alert.
        display.callSerially(new Runnable() { public void run() { new Thread() { public void run() {
            // Runs on its own thread, so the UI thread can keep painting the loader; done also
            // runs here, not on the UI thread.
            String[] a;
            try { a = post(req); }
            catch (Exception e) {
                // A network error or a refusal text thrown by post becomes this alert, and done is
                // skipped.
                display.setCurrent(new Alert(tr("Fout", "Fehler", "Error", "Błąd"), e.getMessage(), null, AlertType.ERROR), from);
                return;
            }
            done(then, a, title, k);
        } }.start(); } });
    }

    /**
     * Posts req as fields written by store.field and splits the whole reply back into fields. A
     * status other than 200 throws with the first field as message, or "HTTP " and the code when
     * the body is empty; a 404 with no body gives "HTTP 404".
     */
    String[] post(String[] req) throws Exception {
        HttpConnection c = (HttpConnection) Connector.open(server);
        try {
            c.setRequestMethod(HttpConnection.POST);
            DataOutputStream out = c.openDataOutputStream();
            for (int i = 0; i < req.length; i++) store.field(out, req[i]);
            out.close();
            int status = c.getResponseCode();
            InputStream in = c.openInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            in.close();
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(bo.toByteArray()));
            Vector v = new Vector();
            while (d.available() > 0) v.addElement(store.field(d));
            if (status != HttpConnection.HTTP_OK) throw new Exception(v.size() > 0 ? (String) v.elementAt(0) : "HTTP " + status);
            String[] a = new String[v.size()]; v.copyInto(a); return a;
        } finally { c.close(); }
    }

    void done(int then, String[] a, String title, int k) {
        switch (then) {
            // The first field is the session token, email is taken as typed, and menuReturn is
            // cleared.
            case LOGIN: session = a[0]; email = login.vals[0]; menuReturn = null; display.setCurrent(nav); break;
            case LIST:
                ids = new Vector(); rows = new Vector();
                // Four fields per row: id, bold line, second line, flag. 9 fields give 2 rows and
                // the last field is dropped.
                for (int j = 0; j + 3 < a.length; j += 4) { ids.addElement(a[j]); rows.addElement(new String[] { a[j + 1], a[j + 2], a[j + 3] }); }
                kind = k; list.setTitle(title); list.setRows(rows); display.setCurrent(list); list.repaint(); break;
            case MSG:
                // A draft reopens for editing with field 2 as recipient, 3 as subject, 6 as body
                // and its id as draftId; a template keeps only the subject and a plain body.
                if (k == K_DRAFT) { compose(a[2], a[3], a[6], (String) ids.elementAt(curRow)); break; }
                if (k == K_TEMPLATE) { compose("", a[3], RichslopPaint.plain(a[6]), ""); break; }
                ((String[]) rows.elementAt(curRow))[2] = "";
                // The row's flag was just emptied so the list shows the mail as read; cur and
                // curId serve Star and Keep.
                cur = a; curId = (String) ids.elementAt(curRow);
                msg = new TMMsg(this, a[3], a[0], a[1], a[4], a[6], a[5]);
                msg.resultColor = "s".equals(a[7]) ? 0xFFCC00 : 0;
                msg.addCommand(back); msg.addCommand(star); msg.addCommand(keep); msg.setCommandListener(this);
                display.setCurrent(msg); break;
            case STAR: msg.resultColor = "s".equals(a[0]) ? 0xFFCC00 : 0; display.setCurrent(msg); msg.repaint(); break;
            case SENT: note(tr("Bericht verzonden", "Nachricht gesendet", "Message sent", "Wiadomość wysłana"), nav); break;
            case DRAFT: case SAVESET: note(tr("Opgeslagen", "Gespeichert", "Saved", "Zapisano"), nav); break;
            case SETTINGS:
                settings = form(m(12), new String[] { tr("Naam", "Name", "Name", "Nazwa"), tr("Handtekening", "Signatur", "Signature", "Podpis"),
                    tr("Sortering (date, from, subject)", "Sortierung (date, from, subject)", "Sort (date, from, subject)", "Sortowanie (date, from, subject)") },
                    new String[] { a[0], a[1], a[2] }, new int[] { 60, 200, 10 }, save, back, null);
                display.setCurrent(settings); break;
            case KONTOS: note(a[0] + tr(" nieuwe berichten", " neue Nachrichten", " new messages", " nowych wiadomości"), nav); break;
            // The password is dropped but the address stays, so signing in again needs only the
            // password.
            case LOGOUT: session = null; email = null; login.vals[1] = null; display.setCurrent(login); break;
        }
    }
}
