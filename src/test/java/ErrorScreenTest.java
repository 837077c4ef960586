import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import app.framework.Toolkit;

/** A failure shows the error screen with the logged lines, and it stays. */
public class ErrorScreenTest {

	@Test
	public void errorScreenShowsTheLogAndStays() {
		Phone.start("pl-PL");
		Toolkit.logLine("first");
		Toolkit.logLine("second");
		// An image that cannot be read is reported, and its caller gets no frames.
		assertNull(Toolkit.loadImages("/missing.png", 2, true));
		Phone.settle();
		Displayable error = Phone.current();
		assertEquals("Błąd", error.getTitle());
		String text = Phone.text(error);
		assertTrue(text, text.startsWith("Błąd <loadImageTable /missing.png>"));
		assertTrue(text, text.contains("java.io.IOException"));
		assertTrue(text, text.endsWith("SYSTEM LOG:\n*first*second"));
		// OK on it, with no menu open, leaves it up.
		Phone.command(Command.OK);
		assertSame(error, Phone.current());
	}
}
