/*
 * Starts the MIDlet, picks Exit from the main menu and waits until the emulator no longer runs a
 * Pipe MIDlet.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet. */
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() {
		Phone.start("en");
		Pipe pipe = Phone.midlet();
		Phone.chooseFromMainMenu("menuWyjdz");
		Phone.until("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != pipe);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Pipe);
	}
}
