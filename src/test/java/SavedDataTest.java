/*
 * Builds a Novice record of 5 and an Expert record of 2, then starts again on the same in-memory
 * record store by putting a new PipeGame into the MIDlet and running it. The restart must bring
 * back the saved records, reached levels and options. Clear data with No keeps all of them; with
 * Yes the records and levels go back to their start values and the option flags change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import app.framework.GameMidlet;
import app.framework.Toolkit;

/** Progress, records and options survive a new start, until Clear data with Yes. */
public class SavedDataTest {

	private static void play(int cells) {
		Phone.chooseFromMainMenu("menuKontynuuj");
		Phone.until("the game", () -> Phone.gameInt("state") == 10);
		Phone.lay(Phone.path(cells), cells);
		Phone.key('#');
	}

	/**
	 * Sound and Lights stay on in every call, and only vibration and difficulty change.
	 */
	private static void settings(int difficulty, boolean vibration) {
		Phone.chooseFromMainMenu("menuUstawienia");
		((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedFlags(new boolean[] { true, true, vibration });
		((ChoiceGroup) ((Form) Phone.current()).get(1)).setSelectedIndex(difficulty, true);
		Phone.command(Command.BACK);
		Phone.untilMainMenu();
	}

	private static String bestScores() {
		return Phone.info("menuNaj", "Best scores");
	}

	/**
	 * Counts the levels offered under New game, which depends on the current difficulty.
	 */
	private static int levelsListed() {
		Phone.chooseFromMainMenu("menuNowa");
		int size = ((List) Phone.current()).size();
		Phone.command(Command.BACK);
		Phone.untilMainMenu();
		return size;
	}

	/**
	 * Item 2 of the Clear data form is the Yes/No choice, with 0 meaning Yes, and Back applies it.
	 */
	private static void clearData(boolean yes) {
		Phone.chooseFromMainMenu("menuCzysc");
		((ChoiceGroup) ((Form) Phone.current()).get(2)).setSelectedIndex(yes ? 0 : 1, true);
		Phone.command(Command.BACK);
		Phone.untilMainMenu();
	}

	@Test
	public void progressAndRecordsSurviveANewStartUntilCleared() throws Exception {
		Phone.start("en");
		// Seed 3 fixes the boards, so that paths of five cells and two cells exist on them.
		Toolkit.random.setSeed(3);
		// Novice: level 1 completed with five cells, then a game over on level 2
		play(5);
		// When acceleration reaches 3 the level 2 board is ready, and '#' at once ends that game.
		Phone.until("level 2", () -> Phone.gameInt("acceleration") == 3);
		Phone.key('#');
		Phone.untilMainMenu();
		// The 1000 ms countdown vibration is checked here, while Vibration is still on before the
		// Expert settings.
		assertTrue("countdown vibrates", Phone.printed.toString().contains("vibra 100 for 1000 ms"));
		// Expert, Vibration off: a game over after two cells
		settings(1, false);
		play(2);
		Phone.untilMainMenu();

		// a new start on the same record store: Toolkit's defaults, the canvas, then what follows
		// the splash (loadSplash, onUpdate, finish)
		Toolkit.setOptionFlags(Toolkit.FLAG_VIBRATE | Toolkit.FLAG_SOUND);
		// The canvas field is replaced through GameMidlet by reflection, and run() repeats the
		// steps that follow the splash.
		Phone.field(GameMidlet.class, "canvas").set(Phone.midlet(), new PipeGame(Phone.midlet()));
		Phone.midlet().run();
		int printed = Phone.printed.length();
		play(0);
		Phone.untilMainMenu();
		// No vibration report after the restart shows that the saved Vibration-off setting was
		// loaded.
		assertFalse(Phone.printed.substring(printed).contains("vibra 100"));
		assertEquals("Novice: 5\nExpert: 2\n", bestScores());
		// The difficulty came back as Expert, where only level 1 was reached; Novice had reached
		// level 2.
		assertEquals(1, levelsListed());
		settings(0, false);
		assertEquals(2, levelsListed());

		clearData(false);
		assertEquals("Novice: 5\nExpert: 2\n", bestScores());
		clearData(true);
		assertEquals("Novice: 0\nExpert: 0\n", bestScores());
		assertEquals(1, levelsListed());
		// After Yes, the first byte of the set record, which holds the option flags, reads 7.
		assertEquals(7, Toolkit.loadRecord("set")[0]);
	}
}
