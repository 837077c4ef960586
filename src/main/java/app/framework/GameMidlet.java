/*
 * Base MIDlet that sets up the display helper and the translated strings, shows the splash canvas,
 * and runs a one-time startup thread. That thread loads the splash, lets the subclass build its
 * screens, waits out the rest of frameDelay and ends the splash. Menus are kept as a stack of List
 * screens pushed by showMenu. commandAction pops them on back, passes selections to handleMenuItem
 * and form confirms to applySettings, and returns from alerts either to the top menu or to the
 * screen behind the alert. Subclasses supply the canvas, the menu handling and the settings
 * handling.
 */
package app.framework;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet
		implements
			CommandListener,
			Runnable {

	public final static String FRAMEWORK_CREDIT = "\n\nFramework: Piotr Kowal";

	private long startTime;

	public final static int ACTION_START = 1;

	public final static int ACTION_PAUSE = 2;

	public final static int ACTION_RESUME = 3;

	public final static int ACTION_STOP = 4;

	public final static int ACTION_SAVE = 5;

	public final static int ACTION_LOAD = 6;

	public final static int ACTION_EXIT = 7;

	public final static int ACTION_SELECT = 2;

	/** Sleep time in ms */
	protected int frameDelay = 1000;

	protected SplashCanvas canvas;

	/**
	 * Screen that was showing when the first menu opened; it is restored when the user backs out
	 * of that menu.
	 */
	private Displayable rootScreen;

	private Command selectCommand = new Command("OK ", Command.EXIT, 1);

	private Command backCommand;

	private static final int MAX_DEPTH = 5;

	/** stos wyświetlonych menu */
	// One slot above MAX_DEPTH menus, because commands clear the slot above the top menu.
	private List[] menuStack = new List[MAX_DEPTH + 1];

	/**
	 * Title of each stacked menu, passed to handleMenuItem so subclasses can tell menus apart.
	 */
	private String[] menuTitles = new String[MAX_DEPTH];

	/**
	 * Number of menus on the stack; the top menu is menuStack[menuDepth - 1].
	 */
	private int menuDepth = 0;

	private Form currentForm;

	/**
	 * Set by requestBack when an info alert opens, so that its OK returns to the top menu rather
	 * than to previousScreen.
	 */
	private boolean backPending = false;

	public GameMidlet() {
		try {
			startTime = System.currentTimeMillis();
			Toolkit.init(this, Display.getDisplay(this));
			// locale.bin is looked up relative to the concrete subclass's package. It must be
			// loaded before any localize call, including the two commands built below.
			InputStream is = getClass().getResourceAsStream("locale.bin");
			if (is == null) {
				throw new IllegalStateException(
						"nie znaleziono pliku \"locale.bin\" w katalogu takim jak klasa "
								+ getClass().toString());
			}
			Toolkit.loadLocale(is);
			System.gc();
			backCommand = new Command(Toolkit
					.localize("framework.backCommand"), Command.BACK, 0);
			selectCommand = new Command(Toolkit
					.localize("framework.selectCommand"), Command.OK, 0);
			canvas = createCanvas();
			Toolkit.showScreen(canvas);
			canvas.repaint();
			// Startup continues on its own thread, so the constructor returns and the splash can
			// be painted in the meantime.
			new Thread(this).start();
		} catch (Exception e) {
			Toolkit.reportError(e, "MIDletGame.<init>");
		}
	}

	public final void run() {
		try {
			Toolkit.vibrate(10, 50l);
			canvas.loadSplash();
			onUpdate();
			// Subtracts the time already spent since construction. With 300 ms gone the thread
			// sleeps the remaining 700 ms, and past 1000 ms it does not sleep.
			frameDelay += startTime - System.currentTimeMillis();
			if (frameDelay > 0)
				Thread.sleep(frameDelay);
			canvas.finish();
			canvas.repaint();
		} catch (Exception e) {
			Toolkit.reportError(e, "MIDletGame.run");
		}
	}

	/**
	 * Wywoływana jednorazowo po wczytaniu ekranu powitalnego, przed
	 * odczekaniem pozostałej części czasu <b>frameDelay</b>.
	 */
	protected void onUpdate() {
	}

	public void startApp() {
	}

	public final void commandAction(final Command c, final Displayable d) {
		// A form is expected to be opened from a menu, since menuDepth - 1 must be a valid slot;
		// after its settings are applied the top menu is shown again without being popped.
		if (d == currentForm) { // obsłuż komendy formatki
			applySettings(currentForm);
			Toolkit.showScreen(menuStack[menuDepth - 1]);
			menuStack[menuDepth] = null;
		} else if (menuDepth > 0 && d == menuStack[menuDepth - 1]) {
			if (c == selectCommand) {
				menuStack[menuDepth] = null;
				handleMenuItem(menuTitles[menuDepth - 1],
						menuStack[menuDepth - 1].getSelectedIndex());
			} else if (menuDepth == 1) {
				menuStack[1] = null;
				Toolkit.showScreen(rootScreen);
				menuDepth = 0;
			} else {
				menuStack[menuDepth] = null;
				menuDepth--;
				Toolkit.showScreen(menuStack[menuDepth - 1]);
			}
		} else if (c == Toolkit.okCommand) {
			if (backPending) {
				menuStack[menuDepth] = null;
				Toolkit.showScreen(menuStack[menuDepth - 1]);
				backPending = false;
			} else {
				menuStack[menuDepth] = null;
				Toolkit.showScreen(Toolkit.previousScreen);
			}
		}
	}

	protected final void showMenu(String[] captions, Image[] icons,
			String title, int selection) {
		if (menuDepth >= MAX_DEPTH) {
			throw new IllegalStateException(
					"przekroczono maksymalną liczbę zagnieżdżeń menu, równą "
							+ MAX_DEPTH);
		}
		if (icons != null) {
			if (captions.length != icons.length) {
				throw new IllegalArgumentException(
						"captions.length musi byc rowne icons.length");
			}
			if (icons[0].isMutable()) {
				throw new IllegalArgumentException(
						"tablica obrazow icons musi zawierać obiekty Immutable");
			}
		}
		if (selection >= captions.length) {
			throw new ArrayIndexOutOfBoundsException(
					"selectedIndex > captions.length");
		}
		// Opening a menu from any screen other than a List, such as the canvas or a form, starts a
		// fresh stack, while opening one from a List nests it. A main menu over the canvas takes
		// slot 0 and depth 1, and a submenu opened from it takes slot 1 and depth 2.
		if ((!(Toolkit.getDisplay().getCurrent() instanceof List))) {
			menuDepth = 0;
		}

		menuStack[menuDepth] = new List(" " + title, List.IMPLICIT, captions,
				icons);
		menuTitles[menuDepth] = title;
		menuStack[menuDepth].setSelectedIndex(selection, true);
		menuStack[menuDepth].setCommandListener(this);
		menuStack[menuDepth].addCommand(selectCommand);
		menuStack[menuDepth].addCommand(backCommand);

		if (menuDepth == 0) {
			rootScreen = Toolkit.getDisplay().getCurrent();
		}
		Toolkit.showScreen(menuStack[menuDepth]);
		menuDepth++;
	}

	/**
	 * Forms are not stacked; only the latest one is tracked, so that commandAction can recognise
	 * its commands.
	 */
	protected final void showForm(Form form) {
		form.addCommand(backCommand);
		form.setCommandListener(this);
		currentForm = form;
		Toolkit.showScreen(currentForm);
	}

	protected abstract void handleMenuItem(String title, int selection);

	protected abstract void applySettings(Form form);

	public void pauseApp() {
		canvas.suspend();
	}

	public void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.onDestroy();
		}
	}

	protected abstract SplashCanvas createCanvas() throws Exception;

	/**
	 * Toolkit.showInfo calls this before it shows its alert.
	 */
	public final void requestBack() {
		backPending = true;
	}

}
