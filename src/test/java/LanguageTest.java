/*
 * Reloads locale.bin under several microedition.locale values and checks localized keys for Polish
 * and English, and for a German locale that falls back to English. The last load feeds the file
 * through a stream that hands over at most 64 bytes per read.
 */
import static org.junit.Assert.assertEquals;

import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

import app.framework.Toolkit;

/** locale.bin gives the phone's language, English for any it does not hold. */
public class LanguageTest {

	/**
	 * The property is set before loading because loadLocale picks the language from it.
	 */
	private static void load(String locale) throws Exception {
		System.setProperty("microedition.locale", locale);
		Toolkit.loadLocale(Pipe.class.getResourceAsStream("locale.bin"));
	}

	@Test
	public void polishEnglishAndFallback() throws Exception {
		Phone.start("en");
		load("pl-PL");
		assertEquals("Poziom", Toolkit.localize("poziom"));
		assertEquals("Kontynuuj", Toolkit.localize("menuKontynuuj"));
		load("en");
		assertEquals("Level", Toolkit.localize("poziom"));
		assertEquals("Continue", Toolkit.localize("menuKontynuuj"));
		load("de-DE");
		assertEquals("Level", Toolkit.localize("poziom"));
		assertEquals("Yes", Toolkit.localize("tak"));
		// A stream may hand locale.bin over in pieces.
		System.setProperty("microedition.locale", "pl");
		// With each read capped at 64 bytes, loadLocale must keep reading until it has the whole
		// file.
		Toolkit.loadLocale(new FilterInputStream(Pipe.class.getResourceAsStream("locale.bin")) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 64));
			}
		});
		assertEquals("Poziom", Toolkit.localize("poziom"));
	}
}
