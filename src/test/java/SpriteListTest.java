/*
 * Builds two-frame sprites from a 4 by 2 stripe, one masked and one plain, plus one built from the
 * plain sprite at 5, 5. It checks the static draw list's inserts by index, its removal and its
 * response to a bad index. Drawing at offset 3, 4 onto a new 10 by 10 image then shows which frame
 * is drawn, the mask's effect and the list order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.framework.SpriteList;

/** Sprites cut from a stripe, masked or not, kept in the draw list and drawn. */
public class SpriteListTest {

	private static final int RED = 0xFF0000, GREEN = 0x00FF00, WHITE = 0xFFFFFF;

	/**
	 * The left two columns get one colour and the right two the other, and each 2 by 2 half serves
	 * as one frame.
	 */
	private static Image stripe(int left, int right) {
		Image image = Image.createImage(4, 2);
		Graphics g = image.getGraphics();
		g.setColor(left);
		g.fillRect(0, 0, 2, 2);
		g.setColor(right);
		g.fillRect(2, 0, 2, 2);
		return image;
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so that comparisons use RGB only.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void spritesDrawnInListOrderAtTheOffset() {
		Phone.start("en");
		Image frames = stripe(RED, GREEN);
		// frame 0 all opaque; frame 1 opaque in its left column only
		Image mask = stripe(0, WHITE);
		// The line turns column 2 black, so frame 1's mask is black on the left and white on the
		// right, and black is where the sprite shows.
		mask.getGraphics().drawLine(2, 0, 2, 1);
		SpriteList masked = new SpriteList(frames, mask, 0, 0, 2);
		masked.setFrame(1);
		SpriteList plain = new SpriteList(frames, null, 0, 1, 2);
		SpriteList removed = new SpriteList(plain, 5, 5);

		SpriteList.clear();
		SpriteList.addFirst(masked);
		SpriteList.insertAt(1, removed);
		SpriteList.insertAt(2, plain);
		SpriteList.remove(removed);
		assertEquals(2, SpriteList.size());
		try {
			// Index 5 lies past the end of the two-node list, so the insert throws and the list
			// stays as it was.
			SpriteList.insertAt(5, removed);
			fail("inserted past the end");
		} catch (IndexOutOfBoundsException expected) {
			assertEquals(2, SpriteList.size());
		}

		Image screen = Image.createImage(10, 10);
		SpriteList.setGraphics(screen.getGraphics());
		SpriteList.drawAll(3, 4);
		// masked sits at 0, 0, so with the offset its frame 1 left column lands at x 3, row 4.
		assertEquals("masked sprite, frame 1", GREEN, pixel(screen, 3, 4));
		assertEquals("kept out by the mask", WHITE, pixel(screen, 4, 4));
		// plain at 0, 1 plus the offset covers x 3 to 4 and rows 5 to 6 in red, over masked's
		// second row.
		assertEquals("later node over the earlier", RED, pixel(screen, 3, 5));
		assertEquals(RED, pixel(screen, 4, 6));
		assertEquals("the removed sprite", WHITE, pixel(screen, 8, 9));
		// Column 2 lies left of every sprite, so it stays white.
		assertEquals(WHITE, pixel(screen, 2, 4));
	}
}
