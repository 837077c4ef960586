import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** A failure before locale.bin is read still shows the error screen, with its cause. */
public class ErrorBeforeLocaleTest {

	@Test
	public void errorBeforeTheLocaleShowsTheErrorScreen() {
		Phone.launch("nolocale.NoLocaleMidlet");
		Phone.until("the error screen", () -> Phone.current() instanceof Form);
		assertEquals("Error", Phone.current().getTitle());
		String text = Phone.text(Phone.current());
		assertTrue(text, text.startsWith("Error <MIDletGame.<init>>"));
		assertTrue(text, text.contains("nie znaleziono pliku \"locale.bin\""));
	}
}
