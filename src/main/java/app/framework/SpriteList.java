/*
 * Sprites whose animation frames are held as raw 16-bit pixel arrays and drawn straight to a Nokia
 * DirectGraphics surface. All sprites to be drawn share one static linked list. drawAll walks that
 * list from the head, so earlier nodes are painted first and later ones over them. A Graphics must
 * be passed to setGraphics before drawAll, and each sprite's frame number must stay below its
 * frame count.
 */
package app.framework;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteList {
	private int posX;
	private int posY;
	/**
	 * Index into images set by setFrame; it is not range-checked before drawing.
	 */
	private int imageIndex;
	/**
	 * Each node has a single link, so a sprite can sit in the list only once.
	 */
	private SpriteList next;
	private short[][] images;
	private int imageWidth;
	private int imageHeight;
	private boolean hasAlpha = true;
	private static SpriteList root; //lista połączonych obrazów
	private static int size = 0;
	private static boolean debug = false;
	private static Graphics graphics;

	public SpriteList(Image img, Image mask, int x, int y, int imageCount) throws IllegalArgumentException {
		posX = x;
		posY = y;
		images = new short[imageCount][];
		loadImages(img, mask, images, imageCount);
	}

	/**
	 * Cuts a horizontal strip into imageCount equal frames and reads each frame as 4-4-4 RGB
	 * shorts. With a mask, the low nibble of each mask pixel (its blue part) is inverted into the
	 * top nibble as alpha: a black mask pixel gives 0xF, which is opaque, and a white one gives 0,
	 * which is transparent.
	 */
	private void loadImages(Image img, Image mask, short[][] destination, int imageCount) {
		Image[] frames = Toolkit.splitImage(img, imageCount, true);
		Image[] alpha = (mask == null) ? null : Toolkit.splitImage(mask, imageCount, true);
		imageWidth = frames[0].getWidth();
		imageHeight = frames[0].getHeight();
		// One mask buffer is reused for every frame.
		short[] aBuffer = new short[imageWidth * imageHeight];
		for (int i = 0; i < frames.length; i++) {
				destination[i] = new short[imageWidth * imageHeight];
				DirectUtils.getDirectGraphics(
						frames[i].getGraphics()).getPixels(destination[i], 0, imageWidth, 0, 0, imageWidth, imageHeight, DirectGraphics.TYPE_USHORT_444_RGB);
				if (mask != null) {
					DirectUtils.getDirectGraphics(
							alpha[i].getGraphics()).getPixels(aBuffer, 0, imageWidth, 0, 0, imageWidth, imageHeight, DirectGraphics.TYPE_USHORT_444_RGB);
					// odwrócona maska staje się 4-bitowym kanałem alfa
					for (int b = 0; b < destination[i].length; b++) {
						destination[i][b] |= ((~aBuffer[b] & 0x000f) << 12);
					}
				} else {
					hasAlpha = false;
				}
		}
	}

	/**
	 * Shares another sprite's frame arrays, so a copy costs no extra pixel memory; its frame index
	 * and list link start fresh.
	 */
	public SpriteList(SpriteList spriteList, int x, int y) {
		posX = x;
		posY = y;
		images = spriteList.images;
		imageHeight = spriteList.imageHeight;
		imageWidth = spriteList.imageWidth;
		hasAlpha = spriteList.hasAlpha;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public void setFrame(int frameNumber) {
		imageIndex = frameNumber;
	}

	public static final void addFirst(SpriteList spriteList) {
		spriteList.next = root;
		root = spriteList;
		size++;
	}

	public static final int size() {
		return size;
	}

	/**
	 * Walks the list counting pos down and links the sprite after the node where pos reaches zero.
	 * For pos 2 on A, B, C the result is A, B, new, C. A pos past the end, or any pos above 0 on
	 * an empty list, hits a null node and is reported as an IndexOutOfBoundsException.
	 */
	public static final void insertAt(int pos, SpriteList spriteList) throws IndexOutOfBoundsException {
		try {
            if (pos == 0) {
               addFirst(spriteList);
            } else {
               SpriteList curr = root;
               SpriteList next = root.next;
               while (curr != null) {
                  pos--;
                  if (pos == 0) {
                     spriteList.next = next;
                     curr.next = spriteList;
                     size++;
                     break;
                  } else {
                     curr = next;
                     next = next.next;
                  }
               }
            }
     				} catch (NullPointerException ex) {
				throw new IndexOutOfBoundsException("index=" + pos + " size=" + size);
			}
	}

	/**
	 * A sprite that is not in the list leaves both the list and size unchanged.
	 */
	public static final void remove(SpriteList spriteList) {
		if (spriteList == root) {
			root = spriteList.next;
			size--;
		} else {
			SpriteList curr = root;
			SpriteList prev = root;
			while (curr != null) {
				if (curr == spriteList) {
					prev.next = spriteList.next;
					size--;
					break;
				} else {
					prev = curr;
				}
				curr = curr.next;
			}
		}
	}

	public static final void clear() {
		root = null;
		size = 0;
	}

	public static void enableDebug() {
		debug = true;
	}

   public static final Graphics setGraphics(Graphics g) {
      return graphics = g;
   }

   public static final void endFrame() {
   }

public static final void drawAll(int offsetX, int offsetY) {
         DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
	 // The offset shifts every sprite for this pass and is undone afterwards, so the shared
	 // Graphics is left as it was found.
	 graphics.translate(offsetX, offsetY);
	 SpriteList curr = root;
	 while (curr != null) {
	   // Without a mask the frame is drawn as opaque 4-4-4 RGB; with one it is drawn as 4-4-4-4
	   // ARGB.
	   dg.drawPixels(
                     curr.images[curr.imageIndex],
                     curr.hasAlpha,
                     0,
                     curr.imageWidth,
                     curr.posX, curr.posY,
                     curr.imageWidth,
                     curr.imageHeight,
                     0,
                     (curr.hasAlpha ? DirectGraphics.TYPE_USHORT_4444_ARGB : DirectGraphics.TYPE_USHORT_444_RGB));
	   curr = curr.next;
	 }
	 graphics.translate(-offsetX, -offsetY);
   }

}
