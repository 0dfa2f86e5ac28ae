/*
 * Paints a static splash screen scaled to the canvas: scanlines, an envelope logo, the title with
 * a drop shadow, a credit and version line, and a loading bar. Only the bar changes: setTick
 * stores a step count, and paint fills bar * tick / 9 pixels, so tick 9 fills it. setTick does not
 * repaint by itself.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// TickerMail splash: an envelope logo, title, version and a loading bar.
class TMSplash extends Canvas {
    private final TickerMail host;
    private int tick = 0;

    TMSplash(TickerMail host) { this.host = host; }

    void setTick(int t) { tick = t; }

    public void paint(Graphics g) {
        int w = getWidth(), h = getHeight(), cx = w / 2;
        // Black background with faint scanlines.
        g.setColor(0x000000); g.fillRect(0, 0, w, h);
        // A dark green line every 4 px.
        for (int y = 0; y < h; y += 4) { g.setColor(0x001100); g.drawLine(0, y, w, y); }

        // ── envelope logo (rim + body + flap + seal) ─────────────────────
        int bw = w >= 300 ? 108 : 72, bh = w >= 300 ? 75 : 50;
        // The logo is 108x75 on screens 300 px or wider and 72x50 otherwise, centred horizontally
        // with its top at one fifth of the height.
        int bx = cx - bw / 2, by = h / 5;
        // outer rim around the body
        g.setColor(0x00CC00); g.drawRect(bx - 1, by - 1, bw + 2, bh + 2);
        g.setColor(0x002A00); g.fillRect(bx, by, bw, bh);
        g.setColor(0x00FF00); g.drawRect(bx, by, bw, bh);
        // V flap (open)
        g.drawLine(bx, by, cx, by + bh / 2); g.drawLine(bx + bw, by, cx, by + bh / 2);
        // lower fold lines
        g.setColor(0x006600);
        g.drawLine(bx, by + bh, cx, by + bh / 2); g.drawLine(bx + bw, by + bh, cx, by + bh / 2);
        // seal
        Font sf = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(sf); g.setColor(0x00AA00);
        // The seal is centred vertically on the point where the flap lines meet.
        g.drawString("@", cx, by + bh / 2 - sf.getHeight() / 2 - 1, Graphics.TOP | Graphics.HCENTER);

        // ── title ────────────────────────────────────────────────────────
        int ty = by + bh + 12;
        Font big = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(big);
        // The shadow is drawn first, offset 1 px down and right.
        g.setColor(0x004400); g.drawString("TickerMail", cx + 1, ty + 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x00FF00); g.drawString("TickerMail", cx, ty, Graphics.TOP | Graphics.HCENTER);
        Font sm = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(sm); g.setColor(0xCCFFCC);
        g.drawString(host.tr("door Sample Studio", "von Sample Studio", "by Sample Studio", "od Sample Studio"), cx, ty + big.getHeight() + 3, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x00AA00);
        g.drawString(host.tr("Versie ", "Version ", "Version ", "Wersja ") + "4.33", cx, ty + big.getHeight() + 3 + sm.getHeight(), Graphics.TOP | Graphics.HCENTER);

        // ── loading bar ──────────────────────────────────────────────────
        int bar = w - 40, barX = 20, barY = h - 18;
        // E.g. a width of 240 gives a 200 px bar, and tick 3 fills 200 * 3 / 9 = 66 px with
        // integer division.
        int max = 9, fill = bar * tick / max;
        g.setColor(0x003300); g.fillRect(barX, barY, bar, 6);
        g.setColor(0x00FF00); g.fillRect(barX, barY, fill, 6);
        g.setColor(0x006600); g.drawRect(barX, barY, bar, 6);
    }
}
