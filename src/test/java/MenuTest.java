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

	/** Opens the item's info screen, returns its text and closes it with OK. */
	private static String info(String item, String title) {
		Phone.chooseFromMainMenu(item);
		assertEquals(title, Phone.current().getTitle());
		String text = Phone.text(Phone.current());
		Phone.command(Command.OK);
		Phone.untilMainMenu();
		return text;
	}

	@Test
	public void continueStartsAtTheBestLevel() {
		Phone.chooseFromMainMenu("menuKontynuuj");
		Phone.until("the game", () -> Phone.current() == Phone.game());
		assertTrue(Phone.game().isPlaying());
		assertEquals(Phone.game().getBestLevel(), Phone.get(Phone.game(), "level"));
	}

	@Test
	public void newGameListsTheLevelsReached() {
		Phone.chooseFromMainMenu("menuNowa");
		List levels = (List) Phone.current();
		assertEquals(" Choose level", levels.getTitle());
		assertEquals(1, levels.size());
		assertEquals("Level 1", levels.getString(0));
		Phone.command(Command.BACK);
		Phone.untilMainMenu();
	}

	@Test
	public void instructionsBestScoresAndAbout() {
		assertEquals(Toolkit.localize("pomoc"), info("menuInstrukcje", "Instructions"));
		assertEquals("Novice: 0\nExpert: 0\n", info("menuNaj", "Best scores"));
		String about = info("menuOgrze", "About");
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
		int printed = Phone.printed.length();
		Phone.command(Command.BACK);
		Phone.untilMainMenu();
		assertEquals(2, Phone.game().getOptions());
		assertEquals(1, Phone.game().getDifficulty());
		byte[] saved = Toolkit.loadRecord("set");
		assertEquals(14, saved.length);
		assertEquals(2, saved[0]);
		assertEquals(1, saved[1]);
		assertTrue(Phone.printed.substring(printed).contains("lights 0 at 0"));
	}

	@Test
	public void alertClosedWithOkLeavesTheMenusWorking() {
		Phone.chooseFromMainMenu("menuNowa");
		Phone.onEventThread(() -> Toolkit.showAlert("Note", "Alert"));
		assertEquals("Note", Phone.text(Phone.current()));
		Phone.command(Command.OK);
		assertEquals(" Choose level", Phone.current().getTitle());
		Phone.command(Command.BACK);
		Phone.untilMainMenu();
		info("menuInstrukcje", "Instructions");
		Phone.command(Command.BACK);
		Phone.until("the screen before the menu", () -> Phone.current() == Phone.game());
	}
}
