package nolocale;

import javax.microedition.lcdui.Form;

import app.framework.GameMidlet;
import app.framework.SplashCanvas;

/**
 * A MIDlet of the framework whose package holds no locale.bin, so its constructor fails before any
 * string is localized.
 */
public class NoLocaleMidlet extends GameMidlet {

	protected void handleMenuItem(String title, int selection) {
	}

	protected void applySettings(Form form) {
	}

	protected SplashCanvas createCanvas() {
		return null;
	}
}
