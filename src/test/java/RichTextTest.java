/*
 * Tests RichslopPaint.parse and plain, and TMSavedStore's encode, decode, same and field,
 * directly, with no emulator or server. Word texts keep their trailing spaces, so lookups use
 * exact strings such as "c ".
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

// RichslopPaint's markup rules, and TMSavedStore's record encoding and owner matching.
public class RichTextTest {
    /**
     * Puts a '|' before each word's text, so the words "a " and "b" give "|a |b".
     */
    static String texts(Vector v) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < v.size(); i++) b.append('|').append(((RichslopWord) v.elementAt(i)).text);
        return b.toString();
    }

    /**
     * Returns the first word with exactly this text, trailing space included; otherwise fails,
     * listing all the words.
     */
    static RichslopWord word(Vector v, String text) {
        for (int i = 0; i < v.size(); i++) if (((RichslopWord) v.elementAt(i)).text.equals(text)) return (RichslopWord) v.elementAt(i);
        fail("no word " + text + " in " + texts(v));
        return null;
    }

    @Test public void tagsSetAndClearStyles() {
        Vector v = RichslopPaint.parse("[b]bo[i]th[/b] it[/i] [u]un[/u] [s]st[/s] [code]x[/code] [font=MONO]m[/font] [font=serif]f[/font] [font=comic]c");
        // Style bits add up: bold 1, italic 2, both 3. code switches to a green monospace face,
        // font names match in any case, and an unknown face gives 0.
        assertEquals(1, word(v, "bo").style);
        assertEquals(3, word(v, "th").style);
        assertEquals(2, word(v, "it").style);
        assertTrue(word(v, "un").underline);
        assertTrue(word(v, "st").strike);
        assertEquals(Font.FACE_MONOSPACE, word(v, "x").face);
        assertEquals(0x00FF00, word(v, "x").color);
        assertEquals(Font.FACE_MONOSPACE, word(v, "m").face);
        assertEquals(Font.FACE_PROPORTIONAL, word(v, "f").face);
        assertEquals(0, word(v, "c ").face);
    }

    @Test public void quotesOnlyAtLineStartAndEndAtBreak() {
        Vector v = RichslopPaint.parse("> quoted [color=red]r[/color] q\na > b\n[b]c");
        // A "> " at the start of a line colours that line until the break, even past an inner
        // colour close. A ">" in mid-line stays plain, and an unclosed [b] runs to the end.
        assertEquals(0x55ff55, word(v, "> ").color);
        assertEquals(0xFF5555, word(v, "r").color);
        assertEquals(0x55ff55, word(v, "q").color);
        assertEquals("|> |quoted |r| |q|\n|a |> |b|\n|c ", texts(v));
        assertEquals(0xE0E0E0, ((RichslopWord) v.elementAt(7)).color);
        assertEquals(1, word(v, "c ").style);
    }

    @Test public void linksMentionsHeadingsAndImages() {
        Vector v = RichslopPaint.parse("http://a.b mailto:x@y @ann [b][h1]Big[/h1] after[/b] [h3]s[/h3] [img:HTTP://X/A.png]>no [img: ]");
        // Links are coloured and underlined, and mentions are bold. A heading is bold and green,
        // and text after [/h1] is not bold even inside [b]. [img:] keeps the URL's case, and an
        // empty one vanishes.
        assertEquals(0x8AB4F8, word(v, "http://a.b ").color);
        assertTrue(word(v, "mailto:x@y ").underline);
        assertEquals(0x55AAFF, word(v, "@ann ").color);
        assertEquals(1, word(v, "@ann ").style);
        RichslopWord big = word(v, "Big");
        assertEquals(1, big.heading); assertEquals(1, big.style); assertEquals(0x00FF00, big.color);
        assertEquals(0, word(v, "after").style);
        assertEquals(0x888888, word(v, "s").color);
        assertTrue(word(v, "[IMG] HTTP://X/A.png").underline);
        assertEquals(0xE0E0E0, word(v, ">no ").color);
        assertFalse(texts(v).contains("[IMG]  "));
    }

    @Test public void unknownTagsStayTextAndColoursFallBack() {
        Vector v = RichslopPaint.parse("[x]y [b [color=#f80]o[/color] [color=#zzz]z [color=teal]t [color=#0000ff]u");
        // Unknown or unclosed tags stay as text. With three hex digits each one is doubled, so
        // #f80 gives 0xFF8800; bad hex or an unknown name falls back to 0xE0E0E0.
        assertTrue(texts(v).startsWith("|[x]y |[b |"));
        assertEquals(0xFF8800, word(v, "o").color);
        assertEquals(0xE0E0E0, word(v, "z ").color);
        assertEquals(0xE0E0E0, word(v, "t ").color);
        assertEquals(0x0000FF, word(v, "u ").color);
    }

    @Test public void plainDropsTagsKeepsImagesAndBreaks() {
        // plain keeps text, line breaks and image markers but drops the tags.
        assertEquals("Hi there\n[IMG] u> x ", RichslopPaint.plain("[b]Hi[/b] [i]there[/i]\n[img:u]> x"));
    }

    @Test public void savedRecordsEncodeAndMatchOwners() throws Exception {
        TMSavedStore s = new TMSavedStore();
        // A round trip keeps non-ASCII text and turns a null body into "". same ignores case and
        // does not match two nulls.
        byte[] rec = s.encode("Ann@TM.test", "m1", "Zoë", "z@t", "Łódź", "d", null);
        TMSaved m = s.decode(7, rec);
        assertEquals(7, m.recordId);
        assertEquals("Łódź", m.subject);
        assertEquals("", m.body);
        assertTrue(s.same(m.owner, "ann@tm.test"));
        assertFalse(s.same(null, null));
        StringBuffer big = new StringBuffer();
        while (big.length() < 30001) big.append("0123456789");
        // The loop builds 30010 characters; a body that long comes back shortened and marked.
        assertTrue(s.decode(1, s.encode("a", "k", "", "", "", "", big.toString())).body.endsWith("\n[Saved copy shortened for this phone]"));
        // A different first byte makes decode refuse the record with null; a field whose length
        // prefix is refused throws IOException.
        rec[0] = 2;
        assertNull(s.decode(1, rec));
        try { s.field(new DataInputStream(new ByteArrayInputStream(new byte[] { (byte) 0xFF, 0, 0, 0 }))); fail(); }
        catch (IOException e) { assertEquals("Bad saved mail", e.getMessage()); }
    }
}
