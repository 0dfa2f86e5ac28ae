/*
 * Shows one email on a full-screen canvas: a header band, the subject, an optional
 * sender-verification band, grey header lines and a rich-text body that scrolls by keys or by
 * dragging. The constructor builds the header lines once, wrapping the address with wrap, and
 * parses the body with RichslopPaint.parse. paint then lays everything out from the current width.
 * paint also stores contentHeight, which keyPressed and pointerDragged use to clamp scroll, so the
 * scroll limits depend on a paint having run first.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Viewer for one email: headers, wrapped body, drag-to-scroll.
class TMMsg extends Canvas {
    private final TickerMail host;
    private final String subject, auth;
    private Vector head, richWords;
    /**
     * Subject color; 0 means unset and paint falls back to green, so pure black cannot be chosen
     * here.
     */
    int resultColor = 0;
    /**
     * scroll is the pixel offset subtracted from everything below the header band; pressY and
     * pressScroll keep the touch-down point for dragging.
     */
    private int scroll = 0, pressY, pressScroll, contentHeight;
    /**
     * -1 matches no real width, so the first layout call always picks fonts.
     */
    private int layoutW = -1;
    private boolean roomy;
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    TMMsg(TickerMail host, String subject, String fromName, String fromAddr, String date, String body) {
        this(host, subject, fromName, fromAddr, date, body, "");
    }

    TMMsg(TickerMail host, String subject, String fromName, String fromAddr, String date, String body, String auth) {
        // auth is normalised to the empty string so paint can call equals on it without a null
        // check; that value shows no verification band.
        this.host = host; this.subject = subject; this.auth = auth == null ? "" : auth;
        head = new Vector();
        if (fromName != null && fromName.length() > 0) head.addElement(host.m(32) + ": " + fromName);
        if (fromAddr != null && fromAddr.length() > 0) {
            // The address is wrapped here with the small font set at field initialisation, so its
            // line breaks are fixed at construction and are not redone when layout later switches
            // to medium fonts.
            Vector addr = wrap("<" + fromAddr + ">", smallFont);
            for (int i = 0; i < addr.size(); i++) head.addElement(addr.elementAt(i));
        }
        if (date != null && date.length() > 0) head.addElement(date);
        // The body is kept as source and rendered live via RichslopPaint.
        this.rawBody = body;
        this.richWords = RichslopPaint.parse(body);
    }

    private String rawBody;

    private void layout(int w) {
        // Fonts are rebuilt only when the width changes; a width of 300 or more selects medium
        // fonts, e.g. 240 px stays small and 320 px goes medium.
        if (w == layoutW) return;
        layoutW = w;
        roomy = w >= 300;
        int sz = roomy ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, sz);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, sz);
    }

    // height of the green header band
    private int hdrH() { return boldFont.getHeight() + (roomy ? 10 : 4); }

    private Vector wrap(String s, Font f) {
        Vector out = new Vector();
        // Usable width leaves a 6 px margin; a canvas reporting 0 width falls back to 128, giving
        // 122.
        int w = getWidth() > 0 ? getWidth() : 128; w -= 6;
        String[] paras = host.split(TickerMail.asc(s), '\n');
        for (int p = 0; p < paras.length; p++) {
            String para = paras[p];
            // Empty paragraphs become blank lines, so consecutive newlines survive wrapping.
            if (para.length() == 0) { out.addElement(""); continue; }
            StringBuffer line = new StringBuffer();
            String[] words = host.split(para, ' ');
            for (int i = 0; i < words.length; i++) {
                String word = words[i];
                String trial = line.length() == 0 ? word : line.toString() + " " + word;
                // If adding the word overflows a non-empty line, that line is flushed and i--
                // retries the same word on a fresh line.
                if (f.stringWidth(trial) > w && line.length() > 0) {
                    out.addElement(line.toString());
                    line = new StringBuffer(); i--;
                } else {
                    // A too-wide word is only possible here with an empty line, because a fitting
                    // trial means the word alone fits too.
                    if (f.stringWidth(word) > w) {
                        // Word wider than the screen: cut it into screen-wide pieces.
                        String rest = word;
                        // The length > 1 guard ends the loop on a single leftover character even
                        // if it is still wider than w.
                        while (f.stringWidth(rest) > w && rest.length() > 1) {
                            // cut shrinks one character at a time from the full length until the
                            // prefix fits, never below 1, so each pass removes at least one
                            // character.
                            int cut = rest.length();
                            while (cut > 1 && f.stringWidth(rest.substring(0, cut)) > w) cut--;
                            out.addElement(rest.substring(0, cut));
                            rest = rest.substring(cut);
                        }
                        // The last, fitting piece starts the next line so that following words can
                        // join it.
                        line = new StringBuffer(rest);
                    } else line = new StringBuffer(trial);
                }
            }
            // Flushes the paragraph's last partial line.
            out.addElement(line.toString());
        }
        return out;
    }

    public void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        layout(w);
        g.setColor(0); g.fillRect(0, 0, w, h);
        host.paintHeader(g, w, hdrH(), boldFont, smallFont, "TickerMail", roomy);
        int pad = roomy ? 8 : 3;
        // Content starts just below the header band and moves up by scroll pixels.
        int y = hdrH() + (roomy ? 8 : 3) - scroll;
        g.setFont(boldFont);
        g.setColor(resultColor != 0 ? resultColor : 0x00FF00); g.drawString(TickerMail.asc(subject), pad, y, Graphics.LEFT | Graphics.TOP);
        y += boldFont.getHeight() + (roomy ? 4 : 1);
        // Verdict band: a rounded pill carrying an icon, color-coded
        // green (verified, checkmark) / red (fail, !).
        if (auth.equals("verified") || auth.equals("fail")) {
            boolean ok = auth.equals("verified");
            int ink = ok ? 0x00FF00 : 0xFF5555, paper = ok ? 0x002A00 : 0x2A0000;
            // Band height is the small font height plus 3, e.g. 16 px for a 13 px font.
            int bh = smallFont.getHeight() + 3;
            g.setColor(paper); g.fillRoundRect(3, y, w - 6, bh, 5, 5);
            g.setColor(ink);   g.drawRoundRect(3, y, w - 6, bh, 5, 5);
            if (ok) { // hand-drawn check mark
                // The check is two strokes, from (8, middle) down to (11, bottom - 4) and then up
                // to (17, top + 4); the third line thickens the first stroke one pixel lower.
                g.drawLine(8, y + bh / 2, 11, y + bh - 4);
                g.drawLine(11, y + bh - 4, 17, y + 4);
                g.drawLine(8, y + bh / 2 + 1, 11, y + bh - 3);
            } else { // warning mark
                g.setFont(boldFont); g.drawString("!", 9, y + 1, Graphics.LEFT | Graphics.TOP);
            }
            g.setFont(smallFont); g.setColor(ink);
            // host.tr picks one of the four labels; the text starts at x 22 to clear the icon.
            g.drawString(ok
                ? host.tr("Geverifieerde afzender", "Verifizierter Absender", "Verified sender", "Zweryfikowany nadawca")
                : host.tr("Niet geverifieerd", "Nicht verifiziert", "Not verified", "Niezweryfikowany"),
                22, y + 1, Graphics.LEFT | Graphics.TOP);
            y += bh + 2;
        }
        g.setFont(smallFont); g.setColor(0x888888);
        for (int i = 0; i < head.size(); i++) {
            g.drawString(TickerMail.asc((String)head.elementAt(i)), pad, y, Graphics.LEFT | Graphics.TOP);
            y += smallFont.getHeight() + (roomy ? 2 : 0);
        }
        // The separator sits 1 px below the last header line, and y then skips 4 px to reach the
        // body.
        g.setColor(0x1A1A1A); g.drawLine(0, y + 1, w, y + 1);
        y += 4;
        // Rich-text body via RichslopPaint, clipped below the header band.
        g.setClip(0, hdrH(), w, h - hdrH());
        // contentHeight is at least the screen height; otherwise it is the value draw returns plus
        // scroll and a 4 px margin, with scroll added back because the starting y had scroll
        // subtracted.
        contentHeight = Math.max(h, RichslopPaint.draw(g, richWords, pad, y, w - pad * 2,
            roomy ? Font.SIZE_MEDIUM : Font.SIZE_SMALL) + scroll + 4);
        // The clip is restored to the full canvas so later drawing on this Graphics is not cut
        // off.
        g.setClip(0, 0, w, h);
    }

    protected void keyPressed(int key) {
        // One key step scrolls three small-font lines, e.g. 42 px with a 14 px font.
        int d = getGameAction(key), line = smallFont.getHeight() * 3;
        // Maximum scroll is contentHeight minus the screen height plus the header height, never
        // below 0.
        if (d == Canvas.DOWN) { scroll = Math.min(Math.max(0, contentHeight - getHeight() + hdrH()), scroll + line); repaint(); }
        else if (d == Canvas.UP) { scroll -= line; if (scroll < 0) scroll = 0; repaint(); }
    }

    // Touch: drag the body to scroll (pointer down records, move applies delta).
    protected void pointerPressed(int x, int y) { pressY = y; pressScroll = scroll; }
    protected void pointerDragged(int x, int y) {
        // Dragging up scrolls down: a press at y 200 with scroll 50, dragged to y 150, gives
        // scroll 100, which is then clamped to the same range keyPressed uses.
        scroll = pressScroll + (pressY - y);
        if (scroll < 0) scroll = 0;
        int max = Math.max(0, contentHeight - getHeight() + hdrH());
        if (scroll > max) scroll = max;
        repaint();
    }
}
