/*
 * Drives the TickerMail app through the Phone helper and checks results on screen and in app
 * state: sending mail, refusing a bad recipient, saving and continuing drafts, filling the write
 * form from templates and the address book, and the settings form with its sort check.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Write and send, drafts, templates, address book, settings.
public class WriteTest {
    /**
     * Fills the write form's three fields in order (recipient, subject, text) and returns it
     * without sending, so each test picks the command, send or save.
     */
    static TMInput compose(String to, String subject, String text) throws Exception {
        Phone.signIn(Phone.ANN);
        Phone.app.navFire(1);
        TMInput w = Phone.await(TMInput.class);
        Phone.type(w, 0, to); Phone.type(w, 1, subject); Phone.type(w, 2, text);
        return w;
    }

    /**
     * Field order is name, signature, sort; the form is saved at once, so the caller must dismiss
     * the alert that follows, "Saved" or a refusal.
     */
    static void settings(String name, String signature, String sort) throws Exception {
        Phone.signIn(Phone.ANN);
        Phone.app.navFire(9);
        TMInput s = Phone.await(TMInput.class);
        // Checks that nav entry 9 opened the app's own settings form, not just any TMInput.
        assertSame(Phone.app.settings, s);
        Phone.type(s, 0, name); Phone.type(s, 1, signature); Phone.type(s, 2, sort);
        Phone.app.commandAction(Phone.app.save, s);
    }

    @Test public void sentMailArrivesWithNameSignatureAndVerdict() throws Exception {
        TickerMail app = Phone.start();
        settings("Ann Adler", "Ann, Leiden", "date");
        assertEquals("Saved", Phone.dismiss());
        // The settings are saved before composing, so this mail should carry Ann's name and
        // signature.
        app.commandAction(app.send, compose(Phone.BEN, "Hi Ben", "Hello"));
        assertEquals("Message sent", Phone.dismiss());
        Phone.open(3);
        // A sent row's second column starts with "> " and the recipient; only its start is
        // compared, so whatever follows the address is left out.
        assertEquals("> " + Phone.BEN, ((String[]) app.rows.elementAt(Phone.row("Hi Ben")))[1].substring(0, 13));
        Phone.signIn(Phone.BEN);
        Phone.read(0, "Hi Ben");
        assertEquals("Ann Adler", app.cur[0]);
        assertEquals("verified", app.cur[5]);
        // The saved signature is appended to the text after a "\n\n-- \n" separator.
        assertEquals("Hello\n\n-- \nAnn, Leiden", app.cur[6]);
        Phone.signIn(Phone.ANN);
    }

    @Test public void sendWithoutAtIsRefusedAndFormKept() throws Exception {
        TickerMail app = Phone.start();
        TMInput w = compose("ben", "Kept", "Text");
        app.commandAction(app.send, w);
        assertEquals("Enter the address to send to, with @", Phone.dismiss());
        // After a refusal the same form object is shown again, with its fields unchanged.
        assertSame(w, Phone.await(TMInput.class));
        assertEquals("Kept", w.vals[1]);
    }

    @Test public void draftSavedContinuedReplacedAndSent() throws Exception {
        TickerMail app = Phone.start();
        app.commandAction(app.save, compose(Phone.BEN, "Draft 1", "Half"));
        assertEquals("Saved", Phone.dismiss());
        Phone.open(2).keyPressed(app.list.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        TMInput w = Phone.await(TMInput.class);
        assertArrayEquals(new String[] { Phone.BEN, "Draft 1", "Half" }, w.vals);
        Phone.type(w, 1, "Draft 2");
        app.commandAction(app.save, w);
        Phone.dismiss();
        Phone.open(2);
        // Saving a continued draft again replaces it rather than adding a second row.
        assertEquals(1, app.rows.size());
        app.listFire(Phone.row("Draft 2"));
        app.commandAction(app.send, Phone.await(TMInput.class));
        assertEquals("Message sent", Phone.dismiss());
        Phone.open(2);
        // Sending a continued draft removes it from the drafts list.
        assertEquals(0, app.rows.size());
    }

    @Test public void templateFillsWriteForm() throws Exception {
        TickerMail app = Phone.start();
        Phone.open(7);
        assertEquals(2, app.rows.size());
        app.listFire(Phone.row("Notes"));
        TMInput w = Phone.await(TMInput.class);
        // A template leaves the recipient empty and turns its markup into plain text.
        assertArrayEquals(new String[] { "", "Notes", RichslopPaint.plain("[h2]Notes[/h2]\n[b]Agenda[/b]") }, w.vals);
        assertSame(app.write, w);
    }

    @Test public void addressBookListsCorrespondentsAndWrites() throws Exception {
        TickerMail app = Phone.start();
        Phone.open(6);
        // The address book also lists addresses that only appear in received mail.
        assertTrue(app.ids.contains("win@prize.test"));
        app.listFire(app.ids.indexOf(Phone.BEN));
        TMInput w = Phone.await(TMInput.class);
        assertEquals(Phone.BEN, w.vals[0]);
    }

    @Test public void sortSettingOrdersListsAndRejectsUnknown() throws Exception {
        TickerMail app = Phone.start();
        settings("", "", "from");
        Phone.dismiss();
        Phone.open(0);
        assertTrue(Phone.row("Lunch") < Phone.row("Alert"));
        settings("", "", "size");
        assertEquals("Sort is date, from or subject", Phone.dismiss());
        // Leaves the settings form and reopens it to show that the refused save kept the earlier
        // sort, "from".
        Phone.app.commandAction(Phone.app.back, Phone.await(TMInput.class));
        app.navFire(9);
        assertEquals("from", Phone.await(TMInput.class).vals[2]);
        // Puts the sort back to "date".
        Phone.type(app.settings, 2, "date");
        app.commandAction(app.save, app.settings);
        Phone.dismiss();
    }
}
