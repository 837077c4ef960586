/*
 * Starts the MIDlet on a separate thread so the splash can be seen while it runs, then checks the
 * splash, the title screen and the main menu. The left soft key opens the menu over the title and
 * Back returns to the title. The right soft key starts a game behind the menu, and Back then shows
 * the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;

import app.framework.Toolkit;

/** The start, and the main menu from the title screen. */
public class StartTest {

	@Test
	public void splashThenTitleThenMenuOnSoftKeys() {
		long started = System.currentTimeMillis();
		// Phone.start blocks until the title screen appears, so it runs on its own thread to let
		// the test catch splash state 40.
		new Thread(() -> Phone.start("en")).start();
		Phone.until("the splash", () -> Phone.game() != null && Phone.current() == Phone.game());
		assertEquals("splash state", 40, Phone.get(Phone.game(), "state"));
		Phone.until("the title screen", () -> Phone.gameInt("state") == 30);
		// started was taken before launch, so the elapsed time covers the whole splash.
		assertTrue("splash shown for at least a second", System.currentTimeMillis() - started >= 1000);
		assertTrue("short vibration", Phone.printed.toString().contains("vibra 10 for 50 ms"));

		Phone.key(Phone.LEFT_SOFT_KEY);
		Phone.until("the main menu", () -> Phone.current() instanceof List);
		List menu = (List) Phone.current();
		assertEquals(" Pipe", menu.getTitle());
		assertEquals(8, menu.size());
		assertEquals("Continue", menu.getString(0));
		assertEquals("Exit", menu.getString(7));
		Phone.command(Command.BACK);
		Phone.until("the title screen back", () -> Phone.current() == Phone.game());
		assertEquals("title state", 30, Phone.get(Phone.game(), "state"));

		// the right soft key starts a game behind the menu
		Phone.key(Phone.RIGHT_SOFT_KEY);
		Phone.until("the main menu", () -> Phone.current() instanceof List);
		assertTrue(Phone.game().isPlaying());
		Phone.command(Command.BACK);
		Phone.until("the game", () -> Phone.gameInt("state") == 10);
		assertSame(Phone.game(), Toolkit.getDisplay().getCurrent());
	}
}
