/*
 * Shared static state means tests in one JVM see each other's changes, so signIn and open first
 * check who is signed in. await is the sync point: each helper that changes screens waits through
 * it for the expected type. Server readiness is awaited by connecting before the emulator starts,
 * and the JAD, written at run time, carries the chosen port.
 */
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the stand-in server on a data folder written here and TickerMail in MicroEmulator's Headless, once a JVM.
class Phone {
    static final String ANN = "ann@tm.test", BEN = "ben@tm.test";
    static TickerMail app;
    static Displayable first, second;
    static Process server;

    static TickerMail start() throws Exception {
        // Later calls reuse the running emulator and server, so state carries across the tests in
        // one JVM.
        if (app != null) return app;
        File data = Files.createTempDirectory("tm").toFile();
        put(data, ANN + "/password", "ann-pw");
        put(data, BEN + "/password", "ben-pw");
        // Mail files are header lines, a blank line, then the body; Auth supplies the verdict read
        // back as cur[5].
        put(data, ANN + "/INBOX/1", "From: Ben <ben@tm.test>\nSubject: Lunch\nDate: 2026-12-01 10:00\nAuth: verified\n\n[b]Noon[/b]?");
        put(data, ANN + "/INBOX/2", "From: Prize Desk <win@prize.test>\nSubject: Alert\nDate: 2026-12-02 10:00\nAuth: fail\n\nWin");
        put(data, ANN + "/Templates/1", "Subject: Notes\n\n[h2]Notes[/h2]\n[b]Agenda[/b]");
        put(data, ANN + "/Templates/2", "Subject: Thanks\n\nThank you");
        put(data, ANN + "/Work/1", "Subject: Plan\n\nPlan");
        // One mail waits under kontos, so the first Kontos fetch finds it.
        put(data, ANN + "/kontos/work/1", "From: Office <office@work.test>\nSubject: Rota\nDate: 2026-12-03 10:00\n\nRota");
        int port;
        // Binding port 0 lets the system choose a free port, which is released again before the
        // server takes it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        server = new ProcessBuilder("java", "stubs/TickerMailServer.java", "" + port, data.getPath())
            .redirectErrorStream(true).redirectOutput(new File(data, "server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        // Polls every 100 ms and rethrows after about 300 failed tries, roughly 30 s.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("localhost", port)) { break; } catch (Exception e) { if (i > 300) throw e; Thread.sleep(100); }
        }
        File jad = new File(data, "tm.jad");
        put(data, "tm.jad", "MIDlet-Name: TickerMail\nMIDlet-1: TickerMail, , TickerMail\nTickerMail-Server: http://localhost:" + port + "/\n");
        // With the system class loader, the emulator loads the same TickerMail class as the tests,
        // so the cast below succeeds.
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "TickerMail" });
        app = (TickerMail) MIDletBridge.getCurrentMIDlet();
        // Catches the first screen shown, the splash, polling up to 100 times; second then waits
        // for the sign-in form.
        for (int i = 0; first == null && i < 100; i++) { first = app.display.getCurrent(); Thread.sleep(20); }
        second = await(TMInput.class);
        return app;
    }

    static void put(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Returns the current screen once it is of the given type, checking up to 200 times, then
     * fails naming what is shown.
     */
    static <T> T await(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Screens change through MicroEmulator's event queue: let what is queued run first.
            for (int k = 0; k < 2; k++) {
                java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
                app.display.callSerially(done::countDown);
                done.await();
            }
            Displayable d = app.display.getCurrent();
            if (type.isInstance(d)) return type.cast(d);
            Thread.sleep(50);
        }
        fail("waited for " + type.getName() + ", shown: " + app.display.getCurrent());
        return null;
    }

    // The user reads the Alert and presses its Done command.
    static String dismiss() throws Exception {
        // Alert's Done goes through a private static listener, reached here by reflection; the
        // alert's text is returned for asserting.
        Alert a = await(Alert.class);
        Field f = Alert.class.getDeclaredField("defaultListener");
        f.setAccessible(true);
        ((CommandListener) f.get(null)).commandAction(Alert.DISMISS_COMMAND, a);
        return a.getString();
    }

    /**
     * Edits one field the way a user would: open the TextBox, set the text, press OK, wait for the
     * form.
     */
    static void type(TMInput form, int field, String text) throws Exception {
        app.editInput(form, field);
        await(javax.microedition.lcdui.TextBox.class).setString(text);
        app.commandAction(app.ok, app.box);
        await(TMInput.class);
    }

    static TMNav signIn(String email) throws Exception {
        start();
        // Another account is first signed out through menu entry 11; with the right one already
        // signed in, the menu is just shown again.
        if (app.session != null && !email.equals(app.email)) { app.navFire(11); await(TMInput.class); }
        if (app.session == null) {
            app.display.setCurrent(app.login);
            await(TMInput.class);
            type(app.login, 0, email);
            type(app.login, 1, email.equals(ANN) ? "ann-pw" : "ben-pw");
            app.commandAction(app.signIn, app.login);
        } else app.display.setCurrent(app.nav);
        return await(TMNav.class);
    }

    static int row(String bold) {
        for (int i = 0; i < app.rows.size(); i++) if (((String[]) app.rows.elementAt(i))[0].equals(bold)) return i;
        return -1;
    }

    static TMMsg read(int entry, String subject) throws Exception {
        TMList l = open(entry);
        l.sel = row(subject);
        l.keyPressed(l.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        return await(TMMsg.class);
    }

    static TMList open(int entry) throws Exception {
        // Keeps the current account, or ANN when no one has signed in.
        signIn(start().email == null ? ANN : app.email);
        app.navFire(entry);
        return await(TMList.class);
    }
}
