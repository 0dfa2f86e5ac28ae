import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Exit, in a JVM of its own, as it ends the MIDlet.
public class ExitTest {
    @Test public void exitEndsMidlet() throws Exception {
        Phone.signIn(Phone.ANN).keyPressed('0');
        Phone.app.navFire(12);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == Phone.app; i++) Thread.sleep(50);
        assertNotSame(Phone.app, MIDletBridge.getCurrentMIDlet());
    }
}
