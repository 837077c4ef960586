import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import app.framework.Toolkit;

/**
 * Runs the Pipe MIDlet in MicroEmulator inside the test JVM and drives it as a user does: keys
 * to the canvas, commands (soft keys) on lists and forms, the screens read from the display.
 */
final class Phone {

	static final int LEFT_SOFT_KEY = -6;

	static final int RIGHT_SOFT_KEY = -7;

	/** What the program printed, the stand-ins' device reports among it. */
	static final StringBuffer printed = new StringBuffer();

	private Phone() {
	}

	static void start(String locale) {
		System.setProperty("microedition.locale", locale);
		// The emulator finds a thread's MIDlet, and so its images, through a per-thread context or
		// else the MIDlet last given startApp. GameMidlet starts loading on its own thread in its
		// constructor, before startApp, so that thread could find no images. Here threads take
		// the context of the thread that makes them, as a phone serves each MIDlet its own jar.
		try {
			field(MIDletBridge.class, "threadMIDletContexts").set(null, new InheritableThreadLocal<Object>());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				printed.append((char) b);
				console.write(b);
			}
		}, true));
		launch("Pipe");
		until("the title screen", () -> game() != null && gameInt("state") == 30);
	}

	/** Starts this MIDlet class in the emulator, headless, with its record stores in memory. */
	static void launch(String midlet) {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midlet});
	}

	static Pipe midlet() {
		Object midlet = MIDletBridge.getCurrentMIDlet();
		return midlet instanceof Pipe ? (Pipe) midlet : null;
	}

	static PipeGame game() {
		return midlet() == null ? null : (PipeGame) get(midlet(), "canvas");
	}

	static Displayable current() {
		return Toolkit.getDisplay() == null ? null : Toolkit.getDisplay().getCurrent();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Waits until the event thread has handled everything sent before, and the screen changes
	 * (show, then hide notices) that those events queued in turn; or until the MIDlet has ended.
	 */
	static void settle() {
		for (int round = 0; round < 3; round++) {
			final CountDownLatch done = new CountDownLatch(1);
			Toolkit.getDisplay().callSerially(done::countDown);
			until("the event thread", () -> midlet() == null || await(done));
		}
	}

	private static boolean await(CountDownLatch latch) {
		try {
			return latch.await(50, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void key(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		settle();
	}

	/** Presses the soft key of the current screen's command of this type (OK or BACK). */
	static void command(int type) {
		final Displayable screen = current();
		Command found = null;
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getCommandType() == type) {
				found = c;
			}
		}
		assertTrue("no such command on " + screen.getTitle(), found != null);
		final Command c = found;
		onEventThread(() -> display().commandAction(c, screen));
	}

	/** Runs this on the MIDlet's event thread, as the emulator runs key and command handlers. */
	static void onEventThread(Runnable action) {
		Toolkit.getDisplay().callSerially(action);
		settle();
	}

	/** Selects the list item with this caption and presses Select. */
	static void choose(String caption) {
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(caption)) {
				list.setSelectedIndex(i, true);
				command(Command.OK);
				return;
			}
		}
		fail("no item " + caption + " in " + list.getTitle());
	}

	static void chooseFromMainMenu(String key) {
		if (current() == game()) {
			key(LEFT_SOFT_KEY);
		}
		untilMainMenu();
		choose(Toolkit.localize(key));
	}

	/**
	 * Waits until the main menu shows and GameMidlet has counted it open: the game thread shows it
	 * at a game over and counts it only after the display has taken it.
	 */
	static void untilMainMenu() {
		until("the main menu", () -> (" " + Toolkit.localize("tytulMenu")).equals(current().getTitle())
				&& (Integer) get(midlet(), "menuDepth") > 0);
	}

	/**
	 * Opens the main menu's item, checks its info screen's title, returns its text and closes it
	 * with OK.
	 */
	static String info(String item, String title) {
		chooseFromMainMenu(item);
		assertEquals(title, current().getTitle());
		String text = text(current());
		command(Command.OK);
		untilMainMenu();
		return text;
	}

	static String text(Displayable screen) {
		StringBuilder text = new StringBuilder();
		Form form = (Form) screen;
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) {
				text.append(((StringItem) form.get(i)).getText());
			}
		}
		return text.toString();
	}

	static Object get(Object o, String name) {
		try {
			return field(o instanceof Class ? (Class<?>) o : o.getClass(), name).get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}

	static int[][] grid() {
		return (int[][]) get(game(), "grid");
	}

	static int gameInt(String name) {
		return (Integer) get(game(), name);
	}

	/** Moves the cursor to the cell with 2, 4, 6 and 8. */
	static void moveTo(int col, int row) {
		while (gameInt("cursorCol") != col) {
			key(gameInt("cursorCol") < col ? '6' : '4');
		}
		while (gameInt("cursorRow") != row) {
			key(gameInt("cursorRow") < row ? '8' : '2');
		}
	}

	/**
	 * A path of empty cells from the start tile's outlet, cells + 1 long; each entry is column,
	 * row and the direction the flow travels into it (0 left, 1 up, 2 right, 3 down).
	 */
	static List<int[]> path(int cells) {
		int col = gameInt("headCol");
		int row = gameInt("headRow");
		List<int[]> path = new ArrayList<>();
		int exit = gameInt("flowExit");
		if (!extend(path, col, row, exit, cells + 1)) {
			fail("no path on this board");
		}
		return path;
	}

	private static boolean extend(List<int[]> path, int col, int row, int dir, int length) {
		int c = col + (dir == 2 ? 1 : dir == 0 ? -1 : 0);
		int r = row + (dir == 3 ? 1 : dir == 1 ? -1 : 0);
		if (c < 0 || c > 9 || r < 0 || r > 6 || grid()[c][r] != 0) {
			return false;
		}
		for (int[] cell : path) {
			if (cell[0] == c && cell[1] == r) {
				return false;
			}
		}
		path.add(new int[] {c, r, dir});
		if (path.size() == length) {
			return true;
		}
		for (int next = 0; next < 4; next++) {
			if (next != (dir + 2) % 4 && extend(path, c, r, next, length)) {
				return true;
			}
		}
		path.remove(path.size() - 1);
		return false;
	}

	/** Does flow travelling in direction in leave this pipe in direction out (-1: not at all)? */
	static boolean leads(int pipe, int in, int out) {
		int[][] exits = (int[][]) get(PipeGame.class, "pipeExits");
		return pipe == 7 ? in == out : pipe >= 1 && pipe <= 6 && exits[pipe - 1][in] == out + 1;
	}

	/** Lays pipes from the queue on the first cells of the path, each leading to the next. */
	static void lay(List<int[]> path, int cells) {
		for (int i = 0; i < cells; i++) {
			int[] cell = path.get(i);
			int out = path.get(i + 1)[2];
			moveTo(cell[0], cell[1]);
			while (!leads(grid()[cell[0]][cell[1]], cell[2], out)) {
				key('5');
			}
		}
	}
}
