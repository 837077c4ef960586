/*
 * Stand-in for the phone's Nokia UI API (no registry serves it): hands out the DirectGraphics of
 * a Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
