/*
 * Drives the main menu of one MIDlet, started once for the whole class, through Continue, New
 * game, Instructions, Best scores, About and Settings, and checks an alert shown over a list. Each
 * test ends back on the main menu or the game, because the next test starts from whatever screen
 * is current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import app.framework.Toolkit;

/** The main menu's items and the framework's alerts, through the running MIDlet. */
public class MenuTest {

	@BeforeClass
	public static void start() {
		Phone.start("en");
	}

	@Test
	public void continueStartsAtTheBestLevel() {
		Phone.chooseFromMainMenu("menuKontynuuj");
		Phone.until("the game", () -> Phone.current() == Phone.game());
		assertTrue(Phone.game().isPlaying());
		// Continue starts at the best level reached, which is read from the game's private level
		// field.
		assertEquals(Phone.game().getBestLevel(), Phone.get(Phone.game(), "level"));
	}

	@Test
	public void newGameListsTheLevelsReached() {
		Phone.chooseFromMainMenu("menuNowa");
		List levels = (List) Phone.current();
		assertEquals(" Choose level", levels.getTitle());
		// Only level 1 is expected to be reached at this point, so the list holds one entry.
		assertEquals(1, levels.size());
		assertEquals("Level 1", levels.getString(0));
		Phone.command(Command.BACK);
		Phone.untilMainMenu();
	}

	@Test
	public void instructionsBestScoresAndAbout() {
		assertEquals(Toolkit.localize("pomoc"), Phone.info("menuInstrukcje", "Instructions"));
		assertEquals("Novice: 0\nExpert: 0\n", Phone.info("menuNaj", "Best scores"));
		String about = Phone.info("menuOgrze", "About");
		assertTrue(about, about.startsWith(Toolkit.localize("o grze1") + "Pixelworks"));
		assertTrue(about, about.endsWith("Jan 'nick' Nowak\n\nFramework: Piotr Kowal"));
	}

	@Test
	public void settingsAppliedAndSaved() {
		Phone.chooseFromMainMenu("menuUstawienia");
		Form form = (Form) Phone.current();
		ChoiceGroup options = (ChoiceGroup) form.get(0);
		options.setSelectedIndex(1, false); // Lights
		options.setSelectedIndex(2, false); // Vibration
		((ChoiceGroup) form.get(1)).setSelectedIndex(1, true); // Expert
		// Marks how much output came before, so that only the reports made while applying the
		// settings are searched.
		int printed = Phone.printed.length();
		Phone.command(Command.BACK);
		Phone.untilMainMenu();
		// With Lights and Vibration cleared, the options read 2 and the difficulty 1, and the
		// saved set record starts with these same two bytes.
		assertEquals(2, Phone.game().getOptions());
		assertEquals(1, Phone.game().getDifficulty());
		byte[] saved = Toolkit.loadRecord("set");
		assertEquals(14, saved.length);
		assertEquals(2, saved[0]);
		assertEquals(1, saved[1]);
		// Clearing Lights prints a lights report for light 0 at level 0.
		assertTrue(Phone.printed.substring(printed).contains("lights 0 at 0"));
	}

	@Test
	public void alertClosedWithOkLeavesTheMenusWorking() {
		Phone.chooseFromMainMenu("menuNowa");
		// Runs showAlert on the event thread, as a handler would, and the alert's text is then
		// read as a Form.
		Phone.onEventThread(() -> Toolkit.showAlert("Note", "Alert"));
		assertEquals("Note", Phone.text(Phone.current()));
		Phone.command(Command.OK);
		// OK on the alert returns to the level list that was current before it.
		assertEquals(" Choose level", Phone.current().getTitle());
		Phone.command(Command.BACK);
		Phone.untilMainMenu();
		Phone.info("menuInstrukcje", "Instructions");
		Phone.command(Command.BACK);
		// Back on the main menu returns to the game canvas, which was the screen before the menu
		// opened.
		Phone.until("the screen before the menu", () -> Phone.current() == Phone.game());
	}
}
