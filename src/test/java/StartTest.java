/*
 * Covers the first screens, sign-in with a wrong and then a right password, menu keys and taps,
 * and sign-out, sending key and pointer events into the real screens. Each test first brings the
 * shared app to a known state.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

// Start, sign in, the menu, sign out.
public class StartTest {
    @Test public void startShowsSplashThenSignInAndAnimatesLoader() throws Exception {
        TickerMail app = Phone.start();
        assertTrue(Phone.first instanceof TMSplash);
        assertSame(app.login, Phone.second);
        Field frame = TMLoad.class.getDeclaredField("frame");
        frame.setAccessible(true);
        // frame is private and read by reflection; after 600 ms on the loader it must have
        // advanced more than two steps.
        int before = frame.getInt(app.load);
        app.display.setCurrent(app.load);
        Thread.sleep(600);
        assertTrue(frame.getInt(app.load) > before + 2);
        app.display.setCurrent(app.session == null ? app.login : app.nav);
    }

    @Test public void wrongPasswordShowsServerMessageAndKeepsForm() throws Exception {
        TickerMail app = Phone.start();
        // Starts signed out, whatever an earlier test left behind.
        if (app.session != null) { app.navFire(11); Phone.await(TMInput.class); }
        TMInput f = Phone.await(TMInput.class);
        f.keyPressed(f.getKeyCode(Canvas.FIRE));
        Phone.await(TextBox.class).setString(Phone.ANN);
        app.commandAction(app.ok, app.box);
        Phone.await(TMInput.class);
        // DOWN then FIRE opens the second field, whose box must carry the PASSWORD flag.
        f.keyPressed(f.getKeyCode(Canvas.DOWN));
        f.keyPressed(f.getKeyCode(Canvas.FIRE));
        TextBox pw = Phone.await(TextBox.class);
        assertEquals(TextField.PASSWORD, pw.getConstraints() & TextField.PASSWORD);
        pw.setString("nope");
        app.commandAction(app.ok, app.box);
        Phone.await(TMInput.class);
        assertEquals(Phone.ANN, f.vals[0]);
        app.commandAction(app.signIn, f);
        // The server's refusal text is shown, and the same form returns with the typed address
        // kept.
        assertEquals("Wrong e-mail or password", Phone.dismiss());
        assertSame(f, Phone.await(TMInput.class));
        assertNull(app.session);
        Phone.type(f, 1, "ann-pw");
        app.commandAction(app.signIn, f);
        Phone.await(TMNav.class);
        assertNotNull(app.session);
    }

    @Test public void menuKeysBackAndZero() throws Exception {
        TMNav nav = Phone.signIn(Phone.ANN);
        TickerMail app = Phone.app;
        nav.keyPressed('1');
        TMList inbox = Phone.await(TMList.class);
        app.commandAction(app.back, inbox);
        Phone.await(TMNav.class);
        // Back remembers the list, and key '0' on the menu goes back to it.
        assertSame(inbox, app.menuReturn);
        nav.keyPressed('0');
        assertSame(inbox, Phone.await(TMList.class));
        nav.keyPressed(nav.getKeyCode(Canvas.DOWN));
        // After moving down, key '5' opens the write form with its three fields.
        nav.keyPressed('5');
        TMInput write = Phone.await(TMInput.class);
        assertEquals(3, write.labels.length);
        app.commandAction(app.back, write);
        Phone.await(TMNav.class);
        // A tap on the strip below the last whole row opens nothing.
        Field rowH = TMNav.class.getDeclaredField("rowH");
        rowH.setAccessible(true);
        // y is the first pixel past the last whole row: a top of 30, a height of 200 and rows 24
        // high give 7 rows and y 198.
        int top = nav.listTop(), r = rowH.getInt(nav), y = top + (nav.getHeight() - top) / r * r;
        assertTrue(y < nav.getHeight());
        nav.pointerPressed(5, y);
        nav.pointerReleased(5, y);
        assertSame(nav, Phone.await(Displayable.class));
    }

    @Test public void signOutForgetsSession() throws Exception {
        TMNav nav = Phone.signIn(Phone.ANN);
        TickerMail app = Phone.app;
        String old = app.session;
        // Key '#' signs out; a request with the old session is then refused by the server.
        nav.keyPressed('#');
        assertSame(app.login, Phone.await(TMInput.class));
        assertNull(app.session);
        try { app.post(new String[] { "list", old, "INBOX" }); fail(); }
        catch (Exception e) { assertEquals("Not signed in", e.getMessage()); }
    }
}
