package app.framework;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Static helpers shared by the framework: display, alerts and error reports, images, sound,
 * vibration, lights, RMS records and localized strings.
 */
public class Toolkit {
	public static final Command okCommand = new Command("OK ", Command.OK, 0);

	private static Display display;

	private static GameMidlet owner;

	private static boolean errorShown = false;

	private static StringBuffer log;

	public static final int FLAG_VIBRATE = 1;

	public static final int FLAG_SOUND = 2;

	private static int optionFlags = FLAG_VIBRATE | FLAG_SOUND;

	public static Displayable previousScreen;

	// globalny generator liczb losowych
	public final static Random random = new Random(System.currentTimeMillis());

	// pusta tablica bajtów
	private final static byte[] EMPTY_BYTES = new byte[0];

	// tablica z obiektami RecordStore przeznaczonymi dla danej aplikacji
	private static Hashtable recordStores = new Hashtable();

	private static final String storageFullMessage = "Pamięć dla danych programu jest pełna. Musisz zwolnić miejsce i ponownie uruchomić aplikację. ";

	// tablica przetłumaczonych napisów
	private static Hashtable strings;

	/**
	 * Once an error alert is up, screen changes are ignored so the alert stays visible.
	 */
	public static void showScreen(Displayable screen) {
		if (!errorShown)
			display.setCurrent(screen);
	}

	public final static Display getDisplay() {
		return display;
	}

	/** event wywolywany przy przejsciu do alertu */
	public static void showInfo(String info, String title) {
		// Marks that the OK on this info screen should return to the menu.
		owner.requestBack();
		showAlert(info, title);
	}

	public static void showAlert(String info, String title) {
		// Stored so OK can return here.
		previousScreen = display.getCurrent();
		Form form = new Form(title);
		form.append(info);
		form.addCommand(okCommand);
		form.setCommandListener(owner);
		showScreen(form);
	}

	public static void logLine(String info) {
		if (log == null) {
			log = new StringBuffer(100);
			log.append("\n\nSYSTEM LOG:\n");
		}
		// The log is appended to every later error report.
		log.append("*" + info);
	}

	public static void reportException(Exception error) {
		reportError(error, "brak opisu");
	}

	public static void reportError(Exception error, String where) {
		// Before a locale is loaded, the report is shown in English.
		String info = (strings == null ? "Error" : Toolkit.localize("framework.blad")) + " <" + where + ">"
				+ "\nIn thread :" + Thread.currentThread().toString() + "\n"
				+ error.toString() + (log == null ? "" : log.toString());

		System.err
				.println("<<<<-------------------WYJĄTEK-------------------->>>>>\n"
						+ info);
		System.err.println("-------------------------------------------------------");
		error.printStackTrace();
		System.err
				.println("-------------------------------------------------------");
		showAlert(info, strings == null ? "Error" : Toolkit.localize("framework.tytulBledu"));
		// Set after showAlert so the error alert itself still gets shown.
		errorShown = true;
	}

	public final static void init(GameMidlet theOwner, Display theDisplay) {
		display = theDisplay;
		owner = theOwner;
	}

	public final static Image[] loadImages(String fileName, int count,
			boolean stripe) {
		Image image = null;
		try {
			image = Image.createImage(fileName);
		} catch (Exception ex) {
			reportError(ex, "loadImageTable " + fileName);
		}
		// An image that could not be read gives no frames.
		return image == null ? null : splitImage(image, count, stripe);
	}

	/**
	 * With stripe, frames lie side by side, otherwise stacked. The size is integer-divided, so a
	 * 160-pixel stripe of 8 frames gives 20-pixel frames, and leftover pixels are dropped. The
	 * results are mutable.
	 */
	public final static Image[] splitImage(Image image, int count,
			boolean stripe) {
		Image[] table = new Image[count];
		int dx = 0;
		int dy = 0;
		int width = 0;
		int height = 0;
		if (stripe) {
			height = image.getHeight();
			width = image.getWidth() / count;
		} else {
			height = image.getHeight() / count;
			width = image.getWidth();
		}

		for (int i = 0; i < table.length; i++) {
			table[i] = Image.createImage(width, height);
			if (stripe) {
				// A negative offset shifts frame i to the origin of its own image.
				dx = -i * width;
				dy = 0;
			} else {
				dx = 0;
				dy = -i * height;
			}
			table[i].getGraphics().drawImage(image, dx, dy,
					Graphics.LEFT | Graphics.TOP);
		}
		return table;
	}

	public static void setOptionFlags(int flags) {
		optionFlags = flags;
	}

	/**
	 * Plays only while FLAG_SOUND is set.
	 */
	public final static void playSound(int freq, long dur) {
		if ((optionFlags & FLAG_SOUND) != 0) {
			new Sound(freq, dur).play(1);
		}
	}

	public final static void vibrate(int intensity, long duration) {
		if ((optionFlags & FLAG_VIBRATE) != 0) {
			// IllegalStateException is ignored silently. Other failures are reported.
			try {
				DeviceControl.startVibra(intensity, duration);
			} catch (IllegalStateException ex) {
			} catch (Exception ex) {
				Toolkit.reportException(ex);
			}
		}
	}

	/**
	 * Sets light 0 to full or off.
	 */
	public final static void setFlashLights(boolean on) {
		DeviceControl.setLights(0, (on ? 100 : 0));
	}

	/**
	 * Zwraca losową nieujemną liczbę całkowitą z przedziału 0 do
	 * {@link Integer#MAX_VALUE}.
	 */
	public final static int nextPositiveRandom() {
		int i = random.nextInt();
		if (i < 0) {
			// -(i + 1), because -Integer.MIN_VALUE is still negative.
			i = -(i + 1);
		}
		return i;
	}

	/**
	 * Wczytuje pierwszy rekord o podanej nazwie z pamieci RMS. W razie
	 * braku rekordu metoda zwraca pustą tablicę bajtów.
	 * 
	 * @param name
	 *            nazwa magazynu RMS
	 */
	public final static byte[] loadRecord(String name) {
		// Each store is opened once and cached. An empty array is returned when record 1 is absent
		// or reading fails.
		byte[] bytes = EMPTY_BYTES;
		try {
			Object o = recordStores.get(name);
			if (o == null) {

				o = RecordStore.openRecordStore(name, true);
				recordStores.put(name, o);
			}
			RecordStore recordStore = (RecordStore) o;
			bytes = recordStore.getRecord(1);
		} catch (RecordStoreFullException ex) {
			reportError(ex, storageFullMessage);
		} catch (InvalidRecordIDException e) { // rekord nie istnieje
		} catch (Exception ex) {
			reportError(ex, "loadBytesFromRMS name=" + name);
		}
		return bytes;
	}

	/**
	 * Zapisuje tablice bajtów jako pierwszy rekord o podanej nazwie w pamieci
	 * RMS, ewentualnie nadpisując w razie potrzeby istniejący rekord.
	 * 
	 * @param name
	 *            nazwa magazynu RMS
	 * @param data
	 *            nowa zawartosc
	 */
	public final static void saveRecord(String name, byte[] data) {
		try {
			Object o = recordStores.get(name);
			if (o == null) {
				o = RecordStore.openRecordStore(name, true);
				recordStores.put(name, o);
			}
			RecordStore recordStore = (RecordStore) o;
			try {
				// Record 1 is overwritten, or added if absent. The first record of a store
				// receives ID 1.
				recordStore.setRecord(1, data, 0, data.length);
			} catch (InvalidRecordIDException e) { // rekord nie istnieje
				recordStore.addRecord(data, 0, data.length);
			}
		} catch (RecordStoreFullException ex) {
			reportError(ex, storageFullMessage);
		} catch (Exception ex) {
			reportError(ex, "writeBytesToRMS name=" + name);
		}
	}

	/**
	 * Wczytuje pakiet z przetłumaczonymi napisami.
	 * 
	 * @param is
	 *            strumień wejściowy z plikiem "locale.bin".
	 * @throws Exception
	 *             w razie wystąpienia błędu.
	 */
	public final static void loadLocale(InputStream is) throws Exception {
		// Format: an int byte count and that many bytes. Inside: a short key count, the keys as
		// UTF strings, an unsigned byte locale count, the locale names, then one block of values
		// per locale in the same order.
		DataInputStream dis = new DataInputStream(is);
		byte[] bytes = new byte[dis.readInt()];
		dis.readFully(bytes);
		dis.close();
		dis = new DataInputStream(new ByteArrayInputStream(bytes));
		short keyCount = dis.readShort();
		String[] keys = new String[keyCount];
		readStrings(dis, keys);

		// Only the language part is matched, so "pl-PL" becomes "pl".
		String locale = System.getProperty("microedition.locale");
		int i = locale == null ? -1 : locale.indexOf('-');
		if (i >= 0) {
			locale = locale.substring(0, i);
		}
		// An unmatched or unset locale falls back to index 0, the first block.
		int localeCount = (dis.readUnsignedByte());
		int localeIndex = 0;
		for (int j = 0; j < localeCount; j++) {
			String localeName = dis.readUTF();
			if (localeName.equals(locale)) {
				localeIndex = j;
			}
		}

		String[] values = new String[keyCount];
		// Earlier blocks are read and overwritten until the chosen locale's block is left in
		// values.
		for (int j = 0; j <= localeIndex; j++) {
			readStrings(dis, values);
		}

		strings = new Hashtable();
		for (i = 0; i < values.length; i++) {
			strings.put(keys[i], values[i]);
		}
	}

	private final static void readStrings(DataInputStream is, String[] values)
			throws Exception {
		for (int i = 0; i < values.length; i++) {
			values[i] = is.readUTF();
		}
	}

	/**
	 * Zwraca przetłumaczony napis podlegający danemu identyfikatorowi.
	 * 
	 * @param id
	 *            identyfikator.
	 * @throws IllegalStateException
	 *             jeżeli wcześniej nie przeprowadzono inicjalizacji.
	 * @throws IllegalArgumentException
	 *             jeżeli nie istnieje taki identyfikator.
	 */
	public final static String localize(String id) {
		// Throws until loadLocale has succeeded, and throws for a key that is absent.
		if (strings == null) {
			throw new IllegalStateException(
					"zawołano metodę localize bez uprzedniego zainicjalizowania metodą initLocales");
		}
		Object oString = strings.get(id);
		if (oString == null) {
			throw new IllegalArgumentException(
					"Nie istnieje taki klucz do przetłumaczenia: \"" + id
							+ "\"");
		}
		return (String) oString;
	}
}
