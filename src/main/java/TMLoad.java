/*
 * Paints a loading screen driven by a frame counter that tick advances from outside. The screen
 * shows the title, a ring of eight dots with a bright pair that moves round, the host's message 26
 * followed by 0 to 3 dots, and a segment sweeping along a bar. Any error while painting is
 * swallowed, so the screen just stays blank or partial.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TMLoad extends Canvas {
  private final TickerMail host;
  private int frame = 0;
  /**
   * The offsets place the eight dots on a ring of radius 20; the diagonal points use 14.
   */
  private static final int[] DX = {0, 14, 20, 14, 0, -14, -20, -14};
  private static final int[] DY = {-20, -14, 0, 14, 20, 14, 0, -14};

  TMLoad(TickerMail host) { this.host = host; }

  void tick() { frame++; }

  public void paint(Graphics g) {
    try {
      int w = getWidth(), h = getHeight();
      // 128 px is used when the canvas does not yet report a size.
      if (w <= 0) w = 128; if (h <= 0) h = 128;
      int cx = w / 2, cy = h / 2;
      g.setColor(0x000000); g.fillRect(0, 0, w, h);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
      g.setColor(0x00FF00); g.drawString("TickerMail", cx, cy - 52, Graphics.HCENTER | Graphics.TOP);
      for (int i = 0; i < 8; i++) {
        // p is how far dot i is behind the current frame. Dots with p 0 and 1 are brightest and
        // larger. At frame 0 these are dots 0 and 1, and at frame 1 dots 1 and 2, so the head
        // moves one step per tick.
        int p = (i - frame % 8 + 8) % 8;
        g.setColor(p < 2 ? 0x00FF00 : p < 4 ? 0x00BB00 : p < 6 ? 0x007700 : 0x003300);
        int r = p < 2 ? 5 : 4;
        g.fillRoundRect(cx + DX[i] - r, cy + DY[i] - r, r * 2, r * 2, r, r);
      }
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      g.setColor(0x00FF00);
      StringBuffer loading = new StringBuffer(host.m(26));
      for (int i = 0; i < frame % 4; i++) loading.append('.');
      g.drawString(loading.toString(), cx, cy + 30, Graphics.HCENTER | Graphics.TOP);
      // The bar is 48 px narrower than the screen, at least 12 px, and the runner is a sixth of
      // it. For example, at width 240 the bar is 192 px and the runner 32 px.
      int bw = w - 48; if (bw < 12) bw = 12; int bx = (w - bw) / 2, by = h - 22, runW = bw / 6;
      // The runner moves 3 px per frame, and the position wraps at span, so it always stays inside
      // the bar.
      if (runW < 2) runW = 2; int span = bw - runW; if (span < 1) span = 1; int px = bx + (frame * 3) % span;
      g.setColor(0x003300); g.fillRect(bx, by, bw, 5);
      g.setColor(0x00FF00); g.fillRect(px, by, runW, 5);
    } catch (Throwable ignored) {}
  }
}
