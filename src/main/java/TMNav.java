/*
 * Draws the main menu as a scrolling list of thirteen rows, each with a bold name from names() and
 * a grey hint from hint(), under the app header and a title bar. layout caches fonts and row
 * height per width, and paint keeps the selected row in view by moving top. Keys and taps only
 * change sel and pass the chosen index to host.navFire, so the index order in names() and hint()
 * is the contract with the host. A tap selects a row on press and opens it on release.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Navigation menu canvas. Keys: 1-9 quick-pick, UP/DOWN or 2/8 = select,
// FIRE or 5 = open, * and # = shortcuts, 0 = back. Taps work too.
class TMNav extends Canvas {
    private final TickerMail host;
    /**
     * sel is the highlighted row index; top is the first row drawn, and paint adjusts it.
     */
    private int sel, top;
    private int layoutW = -1, rowH;
    private boolean roomy;
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int pressed = -1; // tap feedback: row lit until finger lifts

    TMNav(TickerMail host) { this.host = host; }

    /**
     * Index order matters: the * and # keys fire 10 and 11, and paint labels rows by their index.
     */
    String[] names() {
        return new String[] {
        host.m(4), host.m(5), host.m(8), host.m(6), host.m(7), host.m(9),
        host.m(10), host.m(11), host.tr("Op telefoon bewaard", "Auf Handy gespeichert", "Saved on phone", "Zapisane w telefonie"), host.m(12), host.m(38),
        host.m(39), host.tr("Afsluiten", "Beenden", "Exit", "Wyjdź") };
    }

    /**
     * host.li selects one of four rows of thirteen hints, so it must be 0 to 3 and i must be 0 to
     * 12, in the same order as names().
     */
    String hint(int i) { return new String[][] {
        { "Ongelezen mail en gesprekken", "Mail schrijven", "Opgeslagen mail voortzetten", "Verzonden berichten", "Gemarkeerde berichten", "IMAP-mappen",
          "Adresboek", "Herbruikbare concepten", "Alleen expliciet opgeslagen berichten", "Afzender, handtekening en sortering",
          "Ingestelde Kontos ophalen", "Deze sessie verwijderen", "TickerMail sluiten" },
        { "Ungelesene Mail und Threads", "Mail schreiben", "Gespeicherte Mail fortsetzen", "Gesendete Nachrichten", "Markierte Nachrichten", "IMAP-Ordner",
          "Adressbuch", "Wiederverwendbare Entwürfe", "Nur ausdrücklich gespeicherte Nachrichten", "Absender, Signatur und Sortierung",
          "Eingerichtete Kontos abrufen", "Diese Sitzung entfernen", "TickerMail schließen" },
        { "Unread mail and threads", "Write mail", "Continue saved mail", "Sent messages", "Starred messages", "IMAP folders",
          "Address book", "Reusable drafts", "Only messages explicitly saved", "Sender, signature and sort",
          "Fetch configured Kontos", "Remove this session", "Close TickerMail" },
        { "Nieprzeczytana poczta i wątki", "Napisz wiadomość", "Kontynuuj zapisany szkic", "Wysłane wiadomości", "Oznaczone wiadomości", "Foldery IMAP",
          "Książka adresowa", "Szablony wielokrotnego użytku", "Tylko jawnie zapisane wiadomości", "Nadawca, podpis i sortowanie",
          "Pobierz ustawione Konta", "Usuń tę sesję", "Zamknij TickerMail" } }[host.li][i]; }

    void layout(int w) {
        if (w == layoutW) return;
        layoutW = w;
        roomy = w >= 300;
        int sz = roomy ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, sz);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, sz);
        // Row height fits one name and one hint plus padding, and is at least 44 px when roomy;
        // e.g. 12 px fonts give 30 px on a narrow screen.
        rowH = Math.max(roomy ? 44 : 0, boldFont.getHeight() + smallFont.getHeight() + (roomy ? 14 : 6));
    }

    int listTop() {
        // Matches the list start that paint computes on a narrow screen: the header band, a 1 px
        // gap, the title bar and a 2 px gap. The roomy paddings are not included.
        return boldFont.getHeight() + 5 + 1 + boldFont.getHeight() + 4 + 2;
    }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        layout(w);
        g.setColor(0); g.fillRect(0, 0, w, h);
        // hh is the header band height; the title bar starts 1 px below it.
        int hh = boldFont.getHeight() + (roomy ? 10 : 5);
        host.paintHeader(g, w, hh, boldFont, smallFont, "TickerMail", roomy);
        int bh = boldFont.getHeight() + (roomy ? 10 : 4), bty = hh + 1;
        g.setColor(0x002200); g.fillRect(0, bty, w, bh);
        g.setColor(0xCCFFCC); g.setFont(boldFont);
        g.drawString(host.m(13), w / 2, bty + (bh - boldFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        int y = bty + bh + 2;
        String[] n = names();
        // At least one row is shown, even when the free space is shorter than rowH.
        int vis = Math.max(1, (h - y) / rowH);
        // Moves the window just enough to show sel: with vis 5, top 0 and sel 7, top becomes 3 and
        // rows 3 to 7 are drawn.
        if (sel < top) top = sel;
        if (sel >= top + vis) top = sel - vis + 1;
        int pad = roomy ? 8 : 2;
        for (int i = top; i < n.length && i < top + vis; i++) {
            int ry = y + (i - top) * rowH; boolean active = i == sel;
            g.setColor(active ? 0x00330A : 0x080C08);
            g.fillRect(pad, ry, w - pad * 2, rowH - (roomy ? 4 : 1));
            g.setColor(active ? 0x00FF00 : 0x1A1A1A);
            g.drawRect(pad, ry, w - pad * 2 - 1, rowH - (roomy ? 5 : 2));
            g.setFont(boldFont); g.setColor(active ? 0xE0E0E0 : 0xCCFFCC);
            // Rows 0 to 8 show their digit key, rows 10 and 11 show * and #, and rows 9 and 12 get
            // no shortcut mark.
            String mark = i < 9 ? "[" + (i + 1) + "] " : (i == 10 ? "[*] " : (i == 11 ? "[#] " : ""));
            g.drawString(mark + TickerMail.asc(n[i]), pad * 2, ry + (roomy ? 6 : 2), Graphics.LEFT | Graphics.TOP);
            g.setFont(smallFont); g.setColor(active ? 0xCCFFCC : 0x888888);
            g.drawString(TickerMail.asc(hint(i)), pad * 2, ry + (roomy ? 10 : 3) + boldFont.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    protected void keyPressed(int key) {
        // getGameAction can throw IllegalArgumentException for a key code it does not accept; d
        // then stays 0 and only the character checks apply.
        int d = 0; try { d = getGameAction(key); } catch (Exception e) {}
        String[] n = names();
        // Branch order matters: 2, 8 and 5 are taken by move and open before the 1 to 9 quick
        // pick, so only 1, 3, 4, 6, 7 and 9 jump directly.
        if (d == Canvas.UP || key == '2') sel = Math.max(0, sel - 1);
        else if (d == Canvas.DOWN || key == '8') sel = Math.min(n.length - 1, sel + 1);
        else if (d == Canvas.FIRE || key == '5') host.navFire(sel);
        else if (key >= '1' && key <= '9') { sel = key - '1'; host.navFire(sel); }
        else if (key == '*') host.navFire(10);
        else if (key == '#') host.navFire(11);
        else if (key == '0' && host.menuReturn != null) host.display.setCurrent(host.menuReturn);
        repaint();
    }

    // Touch: tapping a row selects it; releasing opens it.
    protected void pointerPressed(int x, int y) {
        // Ensures rowH is set before it is used as a divisor, even when no paint has run yet.
        layout(getWidth());
        pressed = -1;
        // Recomputes the list start that paint uses, including the roomy paddings.
        int listY = boldFont.getHeight() + (roomy ? 10 : 5) + 1
                + (boldFont.getHeight() + (roomy ? 10 : 4)) + 2;
        if (y < listY) return;
        // The row index counts from top as left by the last paint.
        int row = top + (y - listY) / rowH;
        // Taps below the last drawn row leave pressed at -1, so the release does nothing.
        if (row < 0 || row >= names().length || (y - listY) / rowH >= Math.max(1, (getHeight() - listY) / rowH)) return;
        pressed = row;
        sel = row; // immediate lit-up feedback
        repaint();
    }

    protected void pointerReleased(int x, int y) {
        // pressed is -1 after a tap that hit no row.
        if (pressed < 0) return;
        int p = pressed;
        // pressed is cleared before firing, so a second release cannot fire again; if a key moved
        // sel between press and release, the row does not open.
        pressed = -1;
        // Open only if the pressed row is still the selected one.
        if (p == sel) host.navFire(sel);
    }
}
