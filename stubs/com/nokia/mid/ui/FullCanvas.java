/*
 * Stand-in for the phone's Nokia UI API (no registry serves it): a Canvas that takes the whole
 * screen, so that the soft keys (-6, -7) reach keyPressed as raw key codes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
