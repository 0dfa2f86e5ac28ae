/*
 * Draws a form of labelled single-line fields, one row per label, and shows a length counter for
 * the selected field. Editing is passed to host.editInput with the selected index. labels, vals
 * and maxlens are read in parallel by index, so vals and maxlens must be at least as long as
 * labels. Width picks the layout: at 300 px or more the fonts are medium and the padding larger.
 * Keys and taps move sel, and paint scrolls top so that sel stays visible.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TMInput extends Canvas {
  private final TickerMail host;
  private String title;
  final String[] labels, vals;
  final int[] maxlens;
  private int sel = 0, top = 0;
  private Font fB = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  private Font fS = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private int layoutW = -1;
  private int pressed = -1;
  private boolean roomy = false;

  TMInput(TickerMail host, String title, String[] labels, String[] vals, int[] maxlens) {
    this.host = host; this.title = title; this.labels = labels; this.vals = vals; this.maxlens = maxlens;
  }

  public void setTitle(String title) { this.title = title; repaint(); }

  int getSelectedIndex() { return sel; }

  /**
   * Fonts are rebuilt only when the width changes.
   */
  private void layout(int w) {
    if (w == layoutW) return;
    layoutW = w;
    roomy = w >= 300;
    int f = roomy ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
    fB = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, f);
    fS = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, f);
  }

  private int hdrH() { return fB.getHeight() + (roomy ? 10 : 4); }
  /**
   * Each row holds a label line and a box line plus padding, with a minimum of 52 px in the wide
   * layout.
   */
  private int rowH() { return Math.max(roomy ? 52 : 0, fS.getHeight() * 2 + (roomy ? 17 : 9)); }

  public void paint(Graphics g) {
    int w = getWidth(), h = getHeight(); layout(w);
    g.setColor(0x000000); g.fillRect(0, 0, w, h);
    host.paintHeader(g, w, hdrH(), fB, fS, TickerMail.asc(title), roomy);
    // The row count leaves room at the bottom for the hint line and is never less than one.
    int rH = rowH(), top0 = hdrH() + 3, rows = (h - top0 - fS.getHeight() - 2) / rH;
    if (rows < 1) rows = 1;
    // Scrolls just enough to bring sel into the visible window.
    if (sel < top) top = sel; if (sel >= top + rows) top = sel - rows + 1; if (top < 0) top = 0;
    int y = top0;
    for (int i = top; i < labels.length && i < top + rows; i++) {
      boolean on = (i == sel);
      g.setFont(fS); g.setColor(on ? 0x00FF00 : 0x888888);
      int pad = roomy ? 12 : 6;
      g.drawString(TickerMail.asc(labels[i]), pad, y + (roomy ? 4 : 0), Graphics.LEFT | Graphics.TOP);
      if (on) {
        int n = (vals[i] == null) ? 0 : vals[i].length(), m = maxlens[i];
        // The counter is red at or over the limit and orange from 90% (n*10 >= m*9; with m = 100
        // that starts at n = 90). It is grey otherwise. Integer maths avoids any division.
        g.setColor(n >= m ? 0xFF5555 : (n * 10 >= m * 9 ? 0xFFAA00 : 0x888888));
        g.drawString(n + "/" + m, w - pad, y + (roomy ? 4 : 0), Graphics.RIGHT | Graphics.TOP);
      }
      int boxY = y + fS.getHeight() + (roomy ? 8 : 1), boxH = fS.getHeight() + (roomy ? 10 : 4);
      g.setColor(on ? 0x002200 : 0x0A0A0A); g.fillRect(pad, boxY, w - pad * 2, boxH);
      g.setColor(on ? 0x00FF00 : 0x1A1A1A); g.drawRect(pad, boxY, w - pad * 2 - 1, boxH - 1);
      g.setColor(0xE0E0E0);
      String txt = vals[i] == null ? "" : vals[i];
      int maxTxt = w - pad * 2 - 10;
      txt = TickerMail.asc(txt);
      while (txt.length() > 1 && fS.stringWidth(txt) > maxTxt) txt = txt.substring(0, txt.length() - 1);
      // An empty value is drawn as a single space.
      g.drawString(txt.length() > 0 ? txt : " ", pad + 4, boxY + (boxH - fS.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
      y += rH;
    }
    g.setFont(fS); g.setColor(0xCCFFCC); g.drawString(host.tr("FIRE = bewerken", "FIRE = bearbeiten", "FIRE = edit", "FIRE = edytuj"), 6, h - fS.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
  }

  protected void keyPressed(int keyCode) {
    int a = getGameAction(keyCode), n = labels.length;
    if (a == Canvas.FIRE) { host.editInput(this, sel); return; }
    // Up and down wrap around at both ends.
    if (a == Canvas.UP) { sel = (sel + n - 1) % n; repaint(); }
    else if (a == Canvas.DOWN) { sel = (sel + 1) % n; repaint(); }
  }

  protected void pointerPressed(int x, int y) {
    // Layout is refreshed so the hit test uses the same row heights as the current width, even if
    // no paint has run yet.
    layout(getWidth()); pressed = -1;
    int top0 = hdrH() + 3;
    if (y < top0) return;
    int row = top + (y - top0) / rowH();
    // Taps below the last visible row are ignored, using the same row count as paint, including
    // its minimum of one.
    if (row >= 0 && row < labels.length && (y - top0) / rowH() < Math.max(1, (getHeight() - top0 - fS.getHeight() - 2) / rowH())) { pressed = row; sel = row; repaint(); }
  }

  protected void pointerReleased(int x, int y) {
    if (pressed < 0) return;
    int row = pressed; pressed = -1;
    // Opens the editor only if the selection is still the row that was pressed.
    if (row == sel) host.editInput(this, sel);
  }
}
