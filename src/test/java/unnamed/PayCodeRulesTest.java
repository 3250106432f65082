/*
 * Checks how PayCodeUtil turns a /dcn.bin configuration into an SMS order. Each case writes its
 * own file into a temporary folder, and a new class loader puts that folder ahead of the compiled
 * classes. PayCodeUtil is then called by reflection, and its result's seven public fields are
 * flattened into one string. Where the clock picks between two codes, orders are repeated until
 * both have appeared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PayCodeUtil's choices between codes, lists, the X destination with its free channel and the
 * short code. Each configuration is a /dcn.bin of its own, seen by PayCodeUtil loaded in a class
 * loader of its own; values are written in the shifted form the file format uses.
 */
public class PayCodeRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Loads PayCodeUtil over this configuration and returns the order's fields, joined by spaces. */
	private String order(URLClassLoader loader, String price) throws Exception {
		// Reflection is needed because the child loader's PayCodeUtil is a separate class from the
		// test's own. An IllegalArgumentException thrown inside arrives wrapped in
		// InvocationTargetException, so it is unwrapped below for the rejection case to catch
		// directly.
		try {
			Object info = loader.loadClass("unnamed.PayCodeUtil").getMethod("createOrderInfo", String.class, String.class,
					String.class, String.class, String.class).invoke(null, "001", "001", "01", "000", price);
			StringBuffer fields = new StringBuffer();
			// This field order fixes the shape of every expected string. For example, "12345678
			// PAY0010010100000 1 4 one null null" reads as album, genre, durationSeconds,
			// trackNumber, comment, title and artist, and unset fields print as null.
			String[] names = {"album", "genre", "durationSeconds", "trackNumber", "comment", "title", "artist"};
			for (int i = 0; i < names.length; i++) {
				fields.append(i == 0 ? "" : " ").append(info.getClass().getField(names[i]).get(info));
			}
			return fields.toString();
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}

	private URLClassLoader configured(String config) throws Exception {
		File dir = folder.newFolder();
		FileOutputStream out = new FileOutputStream(new File(dir, "dcn.bin"));
		out.write(config.getBytes("UTF-8"));
		out.close();
		URL classes = PayCodeUtil.class.getProtectionDomain().getCodeSource().getLocation();
		// With a null parent, the loader does not delegate to the application class path.
		// PayCodeUtil and its statics are therefore loaded anew from these URLs, and dir is
		// searched first for /dcn.bin.
		return new URLClassLoader(new URL[] {dir.toURI().toURL(), classes}, null);
	}

	/** Orders until two different ones have come up, as the clock picks between them. */
	private Hashtable both(String config, String price) throws Exception {
		URLClassLoader loader = configured(config);
		Hashtable seen = new Hashtable();
		// The key is the first 8 characters, the destination. Up to 500 tries, 1 ms apart, give
		// the clock-based choice room to land on both; if only one ever comes up, the assert below
		// fails.
		for (int i = 0; i < 500 && seen.size() < 2; i++) {
			String order = order(loader, price);
			seen.put(order.substring(0, 8), order);
			Thread.sleep(1);
		}
		assertEquals(2, seen.size());
		return seen;
	}

	@Test
	public void theSecondCodeSendsTwoMessagesAndTheFirstOne() throws Exception {
		// With price "4", the first code gives 1 message with trackNumber 4, and the second gives
		// 2 messages with trackNumber 2.
		Hashtable seen = both("DJSMSCode1:SDB|330\nDJSMSDest1:456789010\nDJSMSDesc1:one\n"
				+ "DJSMSCode2:EXB|440\nDJSMSDest2:555555550\nDJSMSDesc2:two\n", "4");
		assertEquals("12345678 PAY0010010100000 1 4 one null null", seen.get("12345678"));
		assertEquals("22222222 BUY0010010100011 2 2 two null null", seen.get("22222222"));
	}

	@Test
	public void listsPairTheirEntriesByIndex() throws Exception {
		// A single key can hold a semicolon-separated list, and entry i of the codes, destinations
		// and descriptions together form one order.
		Hashtable seen = both("DJSMSCode1:SDB|33;EXB|440\nDJSMSDest1:45678901;555555550\nDJSMSDesc1:one;two\n", "2");
		assertEquals("12345678 PAY0010010100000 1 2 one null null", seen.get("12345678"));
		assertEquals("22222222 BUY0010010100011 1 2 two null null", seen.get("22222222"));
	}

	@Test
	public void anXDestinationKeepsTheCodePrefixAndAddsTheFreeChannel() throws Exception {
		// Here the genre keeps only the prefix PAY. The free code and free destination then fill
		// the title and artist fields, which stay null in the other cases.
		assertEquals("12345678 PAY 1 2 free 87654321 FREE001001010009-2", order(configured("DJSMSCode1:SDB|330\n"
				+ "DJSMSDest1:A456789010\nDJSMSDesc1:free\nDJFreeCode:IUHH|20\nDJFreeDest:109876540\n"), "2"));
	}

	@Test
	public void theShortCodeEncodesTheIdsInBase62() throws Exception {
		// Setting DJSMSShortCode1 replaces the 13 digits after PAY with the ids packed in base 62,
		// giving "00Q2W" here.
		assertEquals("12345678 PAY00Q2W 1 2 short null null", order(configured("DJSMSCode1:SDB|330\n"
				+ "DJSMSDest1:456789010\nDJSMSDesc1:short\nDJSMSShortCode1:1\n"), "2"));
	}

	@Test
	public void aConfigurationWithoutCodesIsRejected() throws Exception {
		try {
			// This configuration has only a destination and no DJSMSCode key. The
			// assertTrue(false) line is reached only if createOrderInfo returns instead of
			// throwing.
			order(configured("DJSMSDest1:456789010\n"), "2");
			assertTrue("accepted", false);
		} catch (IllegalArgumentException e) {
			assertEquals("\u5fc5\u987b\u63d0\u4f9b\u81f3\u5c11\u4e00\u4e2a\u6536\u8d39\u4ee3\u7801\uff01", e.getMessage());
		}
	}
}
