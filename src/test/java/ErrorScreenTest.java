import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import app.framework.Toolkit;

/** Job 14: a failure shows the error screen with the logged lines, and it stays. */
public class ErrorScreenTest {

	@Test
	public void errorScreenShowsTheLogAndStays() {
		Phone.start("pl-PL");
		Toolkit.logLine("first");
		Toolkit.logLine("second");
		Phone.onEventThread(() -> Toolkit.reportError(new IllegalStateException("broken"), "test"));
		Displayable error = Phone.current();
		assertEquals("Błąd", error.getTitle());
		String text = Phone.text(error);
		assertTrue(text, text.startsWith("Błąd <test>"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: broken"));
		assertTrue(text, text.endsWith("SYSTEM LOG:\n*first*second"));
		Phone.key(Phone.LEFT_SOFT_KEY);
		assertSame(error, Phone.current());
	}
}
