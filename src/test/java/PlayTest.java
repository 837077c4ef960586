/*
 * Plays level 1 boards on one MIDlet started for the class, with a fixed random seed for each
 * test, and lays pipes by keys along paths found on the live board. The tests cover finishing a
 * level, a game over kept as the best score, and the rules for placing, resuming and hurrying the
 * flow with '#'. The seed fixes each board and its pipe queue, so the paths and counts are the
 * same on every run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import app.framework.Toolkit;

/** Play, through the running MIDlet. */
public class PlayTest {

	@BeforeClass
	public static void start() {
		Phone.start("en");
	}

	/**
	 * Toolkit.random is seeded before the level is chosen so that the board and queue are fixed;
	 * state 10 is the state the tests treat as a board in play.
	 */
	private static void newGameAtLevelOne(long seed) {
		Toolkit.random.setSeed(seed);
		Phone.chooseFromMainMenu("menuNowa");
		Phone.choose("Level 1");
		Phone.until("the board", () -> Phone.current() == Phone.game() && Phone.gameInt("state") == 10);
	}

	/**
	 * Copies each column deeply, so later moves on the live grid leave the saved board unchanged.
	 */
	private static int[][] copy(int[][] cells) {
		int[][] copy = new int[cells.length][];
		for (int i = 0; i < cells.length; i++) {
			copy[i] = cells[i].clone();
		}
		return copy;
	}

	@Test
	public void levelPlayedToItsEnd() {
		newGameAtLevelOne(5);
		// movesLeft is the number of cells the flow must pass to finish the level, and with seed 5
		// it is 5.
		int required = Phone.gameInt("movesLeft");
		assertEquals(5, required);
		List<int[]> path = Phone.path(required);
		Phone.lay(path, required);
		// a stray pipe that the flow never reaches
		int strayCol = path.get(0)[0] < 5 ? 9 : 0;
		int strayRow = path.get(0)[1] < 3 ? 6 : 0;
		Phone.moveTo(strayCol, strayRow);
		Phone.key('5');
		assertTrue(Phone.grid()[strayCol][strayRow] != 0);

		// '#' hurries the flow to its end.
		Phone.key('#');
		Phone.until("the Level banner", () -> Phone.gameInt("banner") == 1);
		assertEquals(0, Phone.gameInt("movesLeft"));
		// Five cells at one point each, less 2 for the unreached pipe, gives 3.
		assertEquals("each cell scored, the stray pipe cost 2", required - 2, Phone.gameInt("score"));
		assertEquals(0, Phone.grid()[strayCol][strayRow]);
		int[][] marks = (int[][]) Phone.get(Phone.game(), "pipeMarks");
		for (int i = 0; i < required; i++) {
			assertTrue("cell " + i + " filled", marks[path.get(i)[0]][path.get(i)[1]] != 0);
		}

		// initBoard raises acceleration to level + 1 last, once the board and its queue are ready
		Phone.until("the next board", () -> Phone.gameInt("acceleration") == 3);
		assertEquals(2, Phone.gameInt("level"));
		assertEquals(0, Phone.grid()[path.get(0)[0]][path.get(0)[1]]);
		assertEquals(required - 2, Phone.gameInt("score"));

		// replacing an unfilled pipe costs a point, placing on an empty cell does not
		int[] cell = Phone.path(1).get(0);
		Phone.moveTo(cell[0], cell[1]);
		// The first press places a pipe on the empty cell for free, and the second replaces it for
		// one point, so 3 becomes 2.
		Phone.key('5');
		assertEquals(required - 2, Phone.gameInt("score"));
		Phone.key('5');
		assertEquals(required - 3, Phone.gameInt("score"));

		// a soft key keeps the best level reached
		Phone.key(Phone.LEFT_SOFT_KEY);
		// Byte 10 of the set record holds the best level, which is 2 once level 1 is finished.
		assertEquals(2, Toolkit.loadRecord("set")[10]);
		assertEquals(2, Phone.game().getBestLevel());
	}

	@Test
	public void gameOverKeepsTheScoreAsRecord() {
		newGameAtLevelOne(7);
		// Lays three pipes along a four-cell path, then cycles the fourth cell to a pipe that
		// gives the incoming flow no way out.
		List<int[]> path = Phone.path(3);
		Phone.lay(path, 3);
		int[] last = path.get(3);
		Phone.moveTo(last[0], last[1]);
		// An out of -1 matches only pipes 1 to 6 whose exit entry for this direction is 0, so '5'
		// is pressed until such a pipe lies here.
		while (!Phone.leads(Phone.grid()[last[0]][last[1]], last[2], -1)) {
			Phone.key('5');
		}
		Phone.key('#');
		Phone.until("the Game over banner", () -> Phone.gameInt("banner") == 2);
		Phone.untilMainMenu();
		assertEquals("three cells, less 2 for the pipe that closed the way", 1, Phone.gameInt("score"));
		assertEquals(0, Phone.grid()[last[0]][last[1]]);
		assertFalse(Phone.game().isPlaying());
		Phone.choose("Best scores");
		// The score of 1 now shows as the Novice record.
		assertEquals("Novice: 1\nExpert: 0\n", Phone.text(Phone.current()));
		Phone.command(Command.OK);
	}

	@Test
	public void rulesOfPlacingHurryingAndLeaving() {
		// Sound off, Vibration on
		Phone.chooseFromMainMenu("menuUstawienia");
		((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(0, false);
		Phone.command(Command.BACK);
		newGameAtLevelOne(11);

		int headCol = Phone.gameInt("headCol");
		int headRow = Phone.gameInt("headRow");
		// start holds the start tile's value, which pressing '5' on that tile must leave
		// unchanged.
		int start = Phone.grid()[headCol][headRow];
		Phone.moveTo(headCol, headRow);
		int printed = Phone.printed.length();
		Phone.key('5');
		assertEquals("the start tile stays", start, Phone.grid()[headCol][headRow]);
		// A refused placement prints a vibration report and, with Sound off, no sound report.
		String pulse = Phone.printed.substring(printed);
		assertTrue(pulse, pulse.contains("vibra 100 for 200 ms"));
		assertFalse(pulse, pulse.contains("Sound:"));

		List<int[]> path = Phone.path(1);
		Phone.lay(path, 1);
		// The board is copied before leaving for the menu so that it can be compared after
		// Continue.
		int[][] board = copy(Phone.grid());
		Phone.key(Phone.LEFT_SOFT_KEY);
		Phone.untilMainMenu();
		Phone.choose("Continue");
		Phone.until("the same game", () -> Phone.gameInt("state") == 10);
		assertArrayEquals("Continue resumes the same board", board, Phone.grid());

		int[] filled = path.get(0);
		int[][] marks = (int[][]) Phone.get(Phone.game(), "pipeMarks");
		// Waits for the flow to fill the first laid pipe, since a pipe can only be refused
		// replacement once it is filled.
		Phone.until("the flow in the first pipe", () -> marks[filled[0]][filled[1]] != 0);
		Phone.moveTo(filled[0], filled[1]);
		int pipe = Phone.grid()[filled[0]][filled[1]];
		Phone.key('5');
		assertEquals("a filled pipe stays", pipe, Phone.grid()[filled[0]][filled[1]]);

		// After '#' the flow hurries, and cursor keys are ignored until the game ends on the main
		// menu.
		Phone.key('#');
		int cursor = Phone.gameInt("cursorCol");
		Phone.key(cursor > 0 ? '4' : '6');
		assertEquals("keys change nothing while the flow hurries", cursor, Phone.gameInt("cursorCol"));
		Phone.untilMainMenu();
	}
}
