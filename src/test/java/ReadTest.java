/*
 * Drives the app through Phone against the server's seeded mail, checking list rows,
 * opened-message fields, star state, folders, the phone store and server refusals. The tests share
 * one signed-in app, so several reopen lists or restore state, such as the session, before ending.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Reading mail, star, folders, saved on phone, Kontos, and refusals.
public class ReadTest {
    /**
     * The rows entry whose bold line is the subject; throws if there is none.
     */
    static String[] row(String subject) { return (String[]) Phone.app.rows.elementAt(Phone.row(subject)); }

    @Test public void inboxListsNewestFirstWithUnreadMarked() throws Exception {
        Phone.open(0);
        // The newer date sorts first; the second line is sender name, two spaces, then the date.
        assertTrue(Phone.row("Alert") >= 0 && Phone.row("Alert") < Phone.row("Lunch"));
        assertEquals("u", row("Alert")[2]);
        assertEquals("Prize Desk  2026-12-02 10:00", row("Alert")[1]);
    }

    @Test public void readingShowsVerdictAndBodyAndMarksRead() throws Exception {
        // The reply keeps the body's markup as sent, and the unread flag stays cleared after a
        // fresh reload from the server.
        TMMsg m = Phone.read(0, "Lunch");
        assertEquals("verified", Phone.app.cur[5]);
        assertEquals("[b]Noon[/b]?", Phone.app.cur[6]);
        assertEquals("", row("Lunch")[2]);
        Phone.app.commandAction(Phone.app.back, m);
        Phone.app.commandAction(Phone.app.back, Phone.await(TMList.class));
        Phone.open(0);
        assertEquals("", row("Lunch")[2]);
    }

    @Test public void starTogglesColourAndStarredList() throws Exception {
        TMMsg m = Phone.read(0, "Lunch");
        Phone.app.commandAction(Phone.app.star, m);
        // Star runs through call on another thread, so the colour is polled; unstarring then drops
        // the mail from the Starred list, entry 4.
        for (int i = 0; i < 100 && m.resultColor != 0xFFCC00; i++) Thread.sleep(50);
        assertEquals(0xFFCC00, m.resultColor);
        m = Phone.read(4, "Lunch");
        assertEquals(0xFFCC00, m.resultColor);
        Phone.app.commandAction(Phone.app.star, m);
        for (int i = 0; i < 100 && m.resultColor != 0; i++) Thread.sleep(50);
        Phone.open(4);
        assertEquals(-1, Phone.row("Lunch"));
    }

    @Test public void foldersListThenOneFolder() throws Exception {
        // Folders lists its ids with INBOX first; listFire on Templates reuses the same TMList
        // object.
        TMList l = Phone.open(5);
        assertEquals("INBOX", Phone.app.ids.elementAt(0));
        assertTrue(Phone.app.ids.contains("Sent") && Phone.app.ids.contains("Drafts"));
        // The fifth folder is below the last whole row: a tap on that strip opens nothing.
        l.pointerPressed(5, l.getHeight() - 1);
        l.pointerReleased(5, l.getHeight() - 1);
        Phone.await(TMList.class);
        assertTrue(Phone.app.ids.contains("Work"));
        Phone.app.listFire(Phone.app.ids.indexOf("Templates"));
        for (int i = 0; i < 100 && Phone.row("Notes") < 0; i++) Thread.sleep(50);
        assertTrue(Phone.row("Thanks") >= 0);
        assertSame(l, Phone.await(TMList.class));
    }

    @Test public void savedOnPhoneListsOpensAndDeletes() throws Exception {
        TickerMail app = Phone.start();
        TMMsg m = Phone.read(0, "Lunch");
        // Keeping the same mail twice still leaves one record, and owners match without regard to
        // case, so an upper-case address finds it.
        app.commandAction(app.keep, m);
        assertEquals("Saved on phone", Phone.dismiss());
        app.commandAction(app.keep, Phone.await(TMMsg.class));
        Phone.dismiss();
        assertEquals(1, app.store.list("ANN@tm.test").size());
        assertEquals(0, app.store.list(Phone.BEN).size());
        Phone.open(8);
        assertEquals(1, app.rows.size());
        app.listFire(0);
        TMMsg saved = Phone.await(TMMsg.class);
        assertNotSame(m, saved);
        assertEquals("[b]Noon[/b]?", app.saved.body);
        app.commandAction(app.delete, saved);
        // Delete rebuilds the saved list, which is polled until it empties.
        for (int i = 0; i < 100 && app.rows.size() > 0; i++) Thread.sleep(50);
        assertEquals(0, app.store.list(Phone.ANN).size());
    }

    @Test public void kontosFetchOnce() throws Exception {
        Phone.signIn(Phone.ANN);
        Phone.app.navFire(10);
        // The first fetch brings the kontos mail in as unread; a second fetch finds nothing new.
        assertEquals("1 new messages", Phone.dismiss());
        Phone.open(0);
        assertEquals("u", row("Rota")[2]);
        Phone.app.navFire(10);
        assertEquals("0 new messages", Phone.dismiss());
    }

    @Test public void refusalsShowMessageAndAppStaysUsable() throws Exception {
        TickerMail app = Phone.start();
        TMList l = Phone.open(0);
        // An unknown id makes the server refuse the message.
        app.ids.setElementAt("m999", 0);
        // The UI thread is still busy when the refusal comes back: its Alert must not be covered by the loader.
        app.display.callSerially(() -> { app.listFire(0); try { Thread.sleep(500); } catch (InterruptedException e) {} });
        assertEquals("No such message", Phone.dismiss());
        assertSame(l, Phone.await(TMList.class));
        String good = app.session;
        // A wrong session is refused and the menu stays usable; restoring the session lets lists
        // open again.
        app.session = "bogus";
        Phone.signIn(Phone.ANN);
        app.navFire(0);
        assertEquals("Not signed in", Phone.dismiss());
        Phone.await(TMNav.class);
        app.session = good;
        Phone.open(3);
    }
}
