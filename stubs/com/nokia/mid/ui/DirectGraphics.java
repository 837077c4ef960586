/*
 * Stand-in for the phone's Nokia UI API (no registry serves it): 16-bit pixel access to the
 * emulator's screen and images, 4 bits a channel.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

public class DirectGraphics {

	public static final int TYPE_USHORT_4444_ARGB = 4444;

	public static final int TYPE_USHORT_444_RGB = 444;

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	/**
	 * Reads the pixels of the image that the Graphics draws on, at x, y after its translation.
	 */
	public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width,
			int height, int format) {
		int[] argb = new int[width * height];
		Image image = ((DisplayGraphics) graphics).getImage();
		image.getRGB(argb, 0, width, x + graphics.getTranslateX(),
				y + graphics.getTranslateY(), width, height);
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = argb[row * width + col];
				int packed = ((p >> 12) & 0xf00) | ((p >> 8) & 0xf0) | ((p >> 4) & 0xf);
				if (format == TYPE_USHORT_4444_ARGB) {
					packed |= (p >>> 16) & 0xf000;
				}
				pixels[offset + row * scanlength + col] = (short) packed;
			}
		}
	}

	/**
	 * Draws the pixels at x, y. The emulator's drawRGB neither translates nor blends, so they go
	 * through an RGB image drawn like any other. The 4-bit alpha counts only with transparency.
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format) {
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = pixels[offset + row * scanlength + col];
				int a = (transparency && format == TYPE_USHORT_4444_ARGB) ? (p >> 12) & 0xf : 0xf;
				argb[row * width + col] = (a * 0x11 << 24) | ((p & 0xf00) * 0x1100)
						| ((p & 0xf0) * 0x110) | ((p & 0xf) * 0x11);
			}
		}
		graphics.drawImage(Image.createRGBImage(argb, width, height, true), x, y,
				Graphics.LEFT | Graphics.TOP);
	}
}
