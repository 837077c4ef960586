/*
 * Full-screen canvas base that paints a centred splash image on white while in the splash state,
 * and tracks a simple run, paused and done state that subclasses build on. Visibility changes
 * pause and resume only a running canvas, and the screen size is copied into static fields when
 * the canvas is built.
 */
package app.framework;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas {

	public static int screenWidth;
	public static int screenHeight;

	protected static final int STATE_RUN = 10;

	protected static final int STATE_PAUSED = 20;

	protected static final int STATE_DONE = 30;

	protected static final int STATE_SPLASH = 40;

        public static final int LEFT_SOFT_KEY = -6;
		
        public static final int RIGHT_SOFT_KEY = -7;
        
        public static final int LEFT_SOFT_KEY_CODE = -6;
        
	/**
	 * Written by the startup thread and read while painting, hence volatile.
	 */
	protected volatile int state;

	protected GameMidlet owner;

	private static Image splashImage;

	public SplashCanvas(GameMidlet midlet) {
		super();
		screenHeight = getHeight();
		screenWidth = getWidth();
		state = STATE_SPLASH;
		owner = midlet;
	}

	public void loadSplash() throws Exception {
		// Load failures are swallowed, which leaves a plain white splash.
		try {
			splashImage = Image.createImage("/splash.png");
			if (splashImage == null) {
				state = STATE_DONE;
			} else {
				repaint();
			}
		} catch (Exception e) {
		}
	}

	public void onDestroy() {
	}

	public void paint(Graphics g) {
		switch (state) {
		case STATE_SPLASH:
			int x = getWidth();
			int y = getHeight();
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, x, y);
			if (splashImage != null) {
				g.drawImage(splashImage, x / 2, y / 2, Graphics.HCENTER
						| Graphics.VCENTER);
			}
			break;
		}
	}

	public void suspend() {
		// Only a running canvas pauses, so hiding it during the splash leaves the splash state
		// alone.
		if (state == STATE_RUN) {
			state = STATE_PAUSED;
		}
	}

	public void resume() {
		if (state == STATE_PAUSED) {
			state = STATE_RUN;
		}
	}

	protected void hideNotify() {
		suspend();
	}

	protected void showNotify() {
		resume();
	}

	public void start() {
		state = STATE_RUN;
	}

	public void finish() {
		state = STATE_DONE;
		// Releases the static image once the splash is over.
		splashImage = null;
	}

}
