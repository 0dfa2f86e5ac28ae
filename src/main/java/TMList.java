/*
 * Shows a scrolling list of two-line rows under a header and a centred section title. Each row is
 * a String array: element 0 is the bold first line, element 1 is optional detail, and an element 2
 * equal to "u" marks it unread in orange. FIRE, or a tap released on the pressed row, calls
 * host.listFire with sel. setRows swaps the data and returns to the top. As in the input form, a
 * width of 300 px or more switches to medium fonts and padded rows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TMList extends Canvas {
  private final TickerMail host;
  private String title;
  private Vector rows = new Vector();
  int sel = 0;
  private int top = 0;
  private Font fB = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  private Font fS = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private int layoutW = -1;
  private int pressed = -1;
  private boolean roomy = false;

  TMList(TickerMail host, String title) { this.host = host; this.title = title; }

  public void setTitle(String s) { title = s; }

  /**
   * Null becomes an empty list. Resetting sel and top stops an old index from pointing past the
   * new rows.
   */
  void setRows(Vector d) { rows = d != null ? d : new Vector(); sel = 0; top = 0; }

  private void layout(int w) {
    if (w == layoutW) return;
    layoutW = w;
    roomy = w >= 300;
    int f = roomy ? Font.SIZE_MEDIUM : Font.SIZE_SMALL;
    fB = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, f);
    fS = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, f);
  }

  private int hdrH() { return fB.getHeight() + (roomy ? 10 : 4); }
  private int secH() { return fB.getHeight() + (roomy ? 8 : 3); }
  /**
   * A row fits one bold line and one plain line plus padding, with a minimum of 44 px in the wide
   * layout.
   */
  private int rowH() { return Math.max(roomy ? 44 : 0, fB.getHeight() + fS.getHeight() + (roomy ? 14 : 5)); }

  public void paint(Graphics g) {
    int w = getWidth(), h = getHeight(); layout(w);
    g.setColor(0x000000); g.fillRect(0, 0, w, h);
    host.paintHeader(g, w, hdrH(), fB, fS, "TickerMail", roomy);
    int y0 = hdrH() + 1;
    g.setColor(0x002200); g.fillRect(0, y0, w, secH());
    g.setColor(0x00FF00); g.drawString(TickerMail.asc(title), w / 2, y0 + (secH() - fB.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
    int listY = y0 + secH() + 1, rH = rowH(), visible = (h - listY) / rH;
    // Scrolls just enough to keep sel on screen.
    if (sel < top) top = sel; if (sel >= top + visible) top = sel - visible + 1; if (top < 0) top = 0;
    // With no rows, the host's message 25 is shown instead of the list.
    if (rows.size() == 0) { g.setFont(fS); g.setColor(0x888888); g.drawString(host.m(25), w / 2, listY + 4, Graphics.HCENTER | Graphics.TOP); return; }
    for (int i = top; i < rows.size() && i < top + visible; i++) {
      int y = listY + (i - top) * rH, pad = roomy ? 8 : 0; String[] r = (String[]) rows.elementAt(i);
      // The selected row gets a dark green fill and a green frame, inset by the padding in the
      // wide layout.
      if (i == sel) { g.setColor(0x00330A); g.fillRect(pad, y, w - pad * 2, rH - (roomy ? 4 : 0)); g.setColor(0x00FF00); g.drawRect(pad, y, w - pad * 2 - 1, rH - (roomy ? 5 : 1)); }
      boolean unread = r.length > 2 && "u".equals(r[2]);
      g.setFont(fB); g.setColor(unread ? 0xFFAA00 : 0xCCFFCC);
      g.drawString(TickerMail.asc(clip(r[0], w - (roomy ? 32 : 6), fB)), roomy ? 16 : 3, y + (roomy ? 6 : 2), Graphics.LEFT | Graphics.TOP);
      g.setFont(fS); g.setColor(0x888888);
      String line2 = TickerMail.asc(clip(r.length > 1 ? r[1] : "", w - (roomy ? 32 : 6), fS));
      g.drawString(line2, roomy ? 16 : 3, y + (roomy ? 10 : 2) + fB.getHeight(), Graphics.LEFT | Graphics.TOP);
      g.setColor(0x1A1A1A); g.drawLine(0, y + rH - 1, w, y + rH - 1);
    }
  }

  /**
   * Returns text that fits in pix. Too-wide text loses characters from the end until it fits with
   * ".." appended, keeping at least one character.
   */
  private String clip(String s, int pix, Font f) {
    if (s == null) return "";
    s = TickerMail.asc(s);
    if (f.stringWidth(s) <= pix) return s;
    while (s.length() > 1 && f.stringWidth(s + "..") > pix) s = s.substring(0, s.length() - 1);
    return s + "..";
  }

  protected void keyPressed(int keyCode) {
    int a = getGameAction(keyCode);
    // Unlike the input form, the selection stops at the first and last rows instead of wrapping.
    if (a == Canvas.UP) { if (sel > 0) { sel--; repaint(); } }
    else if (a == Canvas.DOWN) { if (sel < rows.size() - 1) { sel++; repaint(); } }
    else if (a == Canvas.FIRE) host.listFire(sel);
  }

  protected void pointerPressed(int x, int y) {
    layout(getWidth()); pressed = -1;
    int listY = hdrH() + 1 + secH() + 1;
    if (y < listY) return;
    int row = top + (y - listY) / rowH();
    // Taps below the last whole visible row are ignored, matching paint's row count.
    if (row >= 0 && row < rows.size() && (y - listY) / rowH() < (getHeight() - listY) / rowH()) { pressed = row; sel = row; repaint(); }
  }

  protected void pointerReleased(int x, int y) {
    if (pressed < 0) return;
    int row = pressed; pressed = -1;
    // A release fires only if nothing moved the selection since the press.
    if (row == sel) host.listFire(sel);
  }
}
