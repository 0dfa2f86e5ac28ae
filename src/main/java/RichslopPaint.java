/*
 * Turns bracket-tagged text into a flat Vector of RichslopWord tokens and draws those tokens with
 * word wrapping. parse walks the input one character at a time, keeping the current style, colour,
 * face, heading, underline and strike as local state. Each flush copies that state into a token
 * for the word collected so far. Line breaks become separate "\n" tokens, which draw uses to start
 * a new line. draw places tokens left to right and splits a token across lines when it is too
 * wide. plain reuses parse and joins the token texts, so tags disappear from the result.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Parses bracket-tagged rich text into styled words and draws them with MIDP graphics.
 */
class RichslopPaint {
  static Vector parse(String input) {
    // Null is treated as empty; even then the sentinel space in the loop below still emits a
    // single " " token.
    String s = input == null ? "" : input;
    Vector out = new Vector();
    // Starting state is plain light-grey body text in the system face; heading 0 means not a
    // heading.
    int style = Font.STYLE_PLAIN; int color = 0xE0E0E0; int font = Font.FACE_SYSTEM; int heading = 0;
    boolean underline = false; boolean strike = false;
    // atWordStart stays true until the first ordinary character or space of a line, so only a
    // leading '>' starts a quote; quoted lets closing tags restore the green quote colour instead
    // of grey.
    boolean atWordStart = true; boolean quoted = false;
    StringBuffer word = new StringBuffer();

    // The loop runs one step past the end and reads a space there, so the last word is always
    // flushed without a separate step after the loop.
    for (int i = 0; i <= s.length(); i++) {
      char c = i < s.length() ? s.charAt(i) : ' ';
      if (c == '[') {
        // When there is no ']' further on, close is -1 and the '[' falls through as ordinary text.
        int close = s.indexOf(']', i);
        if (close > i) {
          // Tags are lowercased, so "[B]" and "[b]" behave alike; a tag that is neither "img:" nor
          // known is left as literal text, '[' included.
          String tag = s.substring(i + 1, close).toLowerCase();
          if (tag.startsWith("img:")) {
            // Flushing first keeps the pending word in its own style before the image token is
            // added.
            flush(out, word, style, color, underline, strike, font, heading);
            // The URL is cut from the original string at i + 5, just past "[img:", so its case is
            // kept; a blank URL adds nothing.
            String url = s.substring(i + 5, close).trim();
            if (url.length() > 0)
              out.addElement(new RichslopWord("[IMG] " + url, Font.STYLE_PLAIN, 0x8AB4F8, true, false, Font.FACE_SYSTEM, 0));
            // Setting i to close lets the loop's i++ step past ']'.
            i = close; atWordStart = false; continue;
          }
          if (knownTag(tag)) {
            // Flushing before changing state means text before the tag keeps the old style and
            // text after it gets the new one.
            flush(out, word, style, color, underline, strike, font, heading);
            // Bold and italic are bit flags that are set or cleared on their own, so "[b][i]"
            // gives bold italic.
            if ("b".equals(tag)) style |= Font.STYLE_BOLD; else if ("/b".equals(tag)) style &= ~Font.STYLE_BOLD;
            else if ("i".equals(tag)) style |= Font.STYLE_ITALIC; else if ("/i".equals(tag)) style &= ~Font.STYLE_ITALIC;
            else if ("u".equals(tag)) underline = true; else if ("/u".equals(tag)) underline = false;
            else if ("s".equals(tag)) strike = true; else if ("/s".equals(tag)) strike = false;
            else if ("code".equals(tag)) { font = Font.FACE_MONOSPACE; color = 0x00FF00; }
            else if ("/code".equals(tag)) { font = Font.FACE_SYSTEM; color = quoted ? 0x55ff55 : 0xE0E0E0; }
            else if (tag.startsWith("font=")) {
              // The family name comes from the lowercased tag, so "MONO" matches too. Any other
              // family falls back to the system face.
              String family = tag.substring(5); font = "mono".equals(family) ? Font.FACE_MONOSPACE : "serif".equals(family) ? Font.FACE_PROPORTIONAL : Font.FACE_SYSTEM;
            } else if ("/font".equals(tag)) font = Font.FACE_SYSTEM;
            else if (tag.startsWith("color=")) color = colorOf(tag.substring(6), quoted ? 0x55ff55 : 0xE0E0E0);
            else if ("/color".equals(tag)) color = quoted ? 0x55ff55 : 0xE0E0E0;
            else if (tag.length() == 2 && tag.charAt(0) == 'h') {
              // knownTag only admits h1 to h3, so heading is always 1, 2 or 3 here.
              heading = tag.charAt(1) - '0'; style |= Font.STYLE_BOLD;
              // For example, h1 gives 0x00FF00, h2 gives 0xCCFFCC and h3 gives grey.
              color = heading == 1 ? 0x00FF00 : heading == 2 ? 0xCCFFCC : 0x888888;
            } else if (tag.startsWith("/h")) { heading = 0; style &= ~Font.STYLE_BOLD; color = quoted ? 0x55ff55 : 0xE0E0E0; }
            // Skipping to the next iteration keeps the tag text out of the word.
            i = close; continue;
          }
        }
      }

      // The '>' is not removed; it falls through and becomes part of the first word.
      boolean isQuoteMarker = atWordStart && c == '>';
      // The quote colour lasts until the next newline.
      if (isQuoteMarker) { quoted = true; color = 0x55ff55; }
      // A newline ends the word, emits its own token with the current style and clears quote
      // state. Colour is reset to grey even inside an open [color] or [code]. Bold, face, heading,
      // underline and strike carry over to the next line.
      if (c == '\n') {
        flush(out, word, style, color, underline, strike, font, heading);
        out.addElement(new RichslopWord("\n", style, color, underline, strike, font, heading));
        atWordStart = true; quoted = false; color = 0xE0E0E0;
      } else if (space(c)) {
        // The space is kept at the end of the word so that drawing leaves a gap; tab, CR and form
        // feed are all stored as ' '. Each extra space becomes its own " " token.
        word.append(' '); flush(out, word, style, color, underline, strike, font, heading); atWordStart = false;
      } else {
        word.append(c); atWordStart = false;
      }
    }
    return out;
  }

  /**
   * Only these exact names count; "h4" or "/h4" are not accepted, so they stay as text.
   */
  static boolean knownTag(String t) {
    return "b".equals(t) || "/b".equals(t) || "i".equals(t) || "/i".equals(t)
        || "u".equals(t) || "/u".equals(t) || "s".equals(t) || "/s".equals(t)
        || "code".equals(t) || "/code".equals(t) || "/font".equals(t) || t.startsWith("font=")
        || "/color".equals(t) || t.startsWith("color=") || "h1".equals(t) || "/h1".equals(t)
        || "h2".equals(t) || "/h2".equals(t) || "h3".equals(t) || "/h3".equals(t);
  }

  /**
   * Takes a lowercased value. A "#" value is read as hex and three digits are doubled, e.g. "#f80"
   * becomes "ff8800" and then 0xFF8800. A bad hex value such as "#zz" or a bare "#" makes parseInt
   * throw, and the fallback is returned. Names not in the list also return the fallback.
   */
  static int colorOf(String c, int fallback) {
    if (c.startsWith("#")) {
      try {
        c = c.substring(1);
        if (c.length() == 3) c = "" + c.charAt(0) + c.charAt(0) + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2);
        return Integer.parseInt(c, 16);
      } catch (Exception e) { return fallback; }
    }
    if ("red".equals(c)) return 0xFF5555;
    if ("green".equals(c)) return 0x00FF00;
    if ("blue".equals(c)) return 0x8AB4F8;
    if ("cyan".equals(c)) return 0x00CCFF;
    if ("yellow".equals(c)) return 0xFFCC00;
    if ("orange".equals(c)) return 0xFFAA00;
    if ("grey".equals(c) || "gray".equals(c)) return 0x888888;
    if ("white".equals(c)) return 0xE0E0E0;
    if ("purple".equals(c)) return 0xCC66FF;
    return fallback;
  }

  /**
   * Newline is left out on purpose because parse handles it first.
   */
  static boolean space(char c) { return c == ' ' || c == '\t' || c == '\r' || c == '\f'; }

  /**
   * Does nothing when the buffer is empty, so back-to-back tags do not create empty tokens.
   */
  static void flush(Vector out, StringBuffer word, int style, int color, boolean underline, boolean strike, int font, int heading) {
    if (word.length() <= 0) return;
    String text = word.toString(); int outColor = color; boolean outUnderline = underline; int outStyle = style;
    // Detection uses the text prefix, which includes the trailing space; links turn blue and
    // underlined, and "@" words turn bold blue, whatever colour was active.
    if (text.startsWith("http://") || text.startsWith("https://") || text.startsWith("mailto:")) {
      outColor = 0x8AB4F8; outUnderline = true;
    } else if (text.startsWith("@")) {
      outColor = 0x55AAFF; outStyle |= Font.STYLE_BOLD;
    }
    out.addElement(new RichslopWord(text, outStyle, outColor, outUnderline, strike, font, heading));
    // Clearing the caller's buffer here is what lets parse reuse one StringBuffer for all words.
    word.setLength(0);
  }

  /**
   * Returns the y just below the drawn text.
   */
  static int draw(Graphics g, Vector words, int x, int y, int width, int baseSize) {
    // left keeps the margin so x can go back to it on each wrap. The starting line height is the
    // base font height plus 3 for medium size and plus 1 otherwise.
    int left = x; Font base = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, baseSize); int line = base.getHeight() + (baseSize == Font.SIZE_MEDIUM ? 3 : 1);
    for (int i = 0; i < words.size(); i++) {
      RichslopWord w = (RichslopWord) words.elementAt(i);
      // An explicit break resets the line height, so a tall heading line does not enlarge the next
      // one.
      if ("\n".equals(w.text)) { x = left; y += line; line = base.getHeight() + (baseSize == Font.SIZE_MEDIUM ? 3 : 1); continue; }
      int size = baseSize;
      // h1 goes one size up from medium to large; from any other base it uses medium. h2 goes up
      // only from small. h3 keeps the base size.
      if (w.heading == 1) size = baseSize == Font.SIZE_MEDIUM ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
      else if (w.heading == 2 && baseSize == Font.SIZE_SMALL) size = Font.SIZE_MEDIUM;
      Font f = Font.getFont(w.face, w.style, size); String text = w.text;
      while (text.length() > 0) {
        int avail = left + width - x;
        // With less than 2 px left, the line wraps before any measuring.
        if (avail < 2) { x = left; y += line; avail = width; }
        int fit = text.length();
        while (fit > 1 && f.stringWidth(text.substring(0, fit)) > avail) fit--;
        // A single character that still does not fit wraps to a fresh line. At the left margin it
        // is drawn anyway and overflows, so the loop always makes progress.
        if (fit == 1 && f.charWidth(text.charAt(0)) > avail && x > left) { x = left; y += line; continue; }
        String part = text.substring(0, fit);
        g.setFont(f); g.setColor(w.color); g.drawString(part, x, y, Graphics.LEFT | Graphics.TOP);
        int partW = f.stringWidth(part);
        // The underline sits on the font's bottom pixel row and the strike line at half its
        // height.
        if (w.underline) g.drawLine(x, y + f.getHeight() - 1, x + partW, y + f.getHeight() - 1);
        if (w.strike) g.drawLine(x, y + f.getHeight() / 2, x + partW, y + f.getHeight() / 2);
        // The line height grows to the tallest font used on the line plus 2.
        x += partW; line = Math.max(line, f.getHeight() + 2); text = text.substring(fit);
        // The rest of a split word continues at the margin of the next line.
        if (text.length() > 0) { x = left; y += line; line = base.getHeight() + 2; }
      }
    }
    // Returns the top of the last line plus its height and a 3 px gap.
    return y + line + 3;
  }

  /**
   * Image tokens appear as "[IMG] url" and line breaks are kept. Each word keeps its trailing
   * space, so "[b]hi[/b]" gives "hi ".
   */
  static String plain(String source) {
    Vector words = parse(source); StringBuffer out = new StringBuffer();
    for (int i = 0; i < words.size(); i++) out.append(((RichslopWord) words.elementAt(i)).text);
    return out.toString();
  }
}
