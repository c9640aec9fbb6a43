/*
 * Checks Conversion's parsing and writing of number lists, lenient parsing with defaults, newline
 * escaping and the hex dump on standard output.
 */
package boone.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConversionTest {

	@Test
	void parsesAndWritesDoubleLists() {
		// Multiples of 0.25 are exact in binary, so the round trip can be compared exactly.
		double[] many = new double[45];
		for (int i = 0; i < many.length; i++)
			many[i] = i / 4.0;
		assertArrayEquals(many, Conversion.parseDoubleList(Conversion.constructDoubleList(many)));
		assertArrayEquals(new double[0], Conversion.parseDoubleList("  "));
		assertThrows(NumberFormatException.class, () -> Conversion.parseDoubleList("1, x"));

		assertNull(Conversion.parseDouble(null));
		assertEquals(List.of(1.0, 2.5, 3.0), Conversion.parseDouble("1, 2.5,3"));
		assertEquals(List.of(4.0), Conversion.parseDouble("4"));
		// A lone token that is not a number gives an empty list, but a bad token within a list
		// throws.
		assertEquals(List.of(), Conversion.parseDouble("x"));
		assertThrows(NumberFormatException.class, () -> Conversion.parseDouble("1,x"));
		assertEquals("1.0, 2.5", Conversion.constructDoubleList(List.of(1.0, 2.5)));
		assertNull(Conversion.constructDoubleList((List<Double>) null));

		List<Double> list = new ArrayList<>(List.of(9.0));
		// copyTo appends after the existing 9.0.
		Conversion.copyTo(new double[] {1, 2}, list);
		assertArrayEquals(new double[] {9, 1, 2}, Conversion.toArray(list));
		assertEquals(List.of(1.0, 2.0), Conversion.asList(new double[] {1, 2}));
	}

	@Test
	void parsesNumbersAndBooleansWithDefaults() {
		// Case and surrounding spaces are ignored; an unrecognised word gives the default.
		assertTrue(Conversion.toBoolean(" Yes ", false));
		assertFalse(Conversion.toBoolean("off", true));
		assertTrue(Conversion.toBoolean("maybe", true));
		assertFalse(Conversion.toBoolean(null, false));
		assertEquals(2.5, Conversion.toDouble("2.5", 0));
		assertEquals(-1.0, Conversion.toDouble("x", -1.0));
		assertEquals(1.5f, Conversion.toFloat("x", 1.5f));
		assertEquals(-1.0, Conversion.toDouble(null, -1.0));
		assertEquals(1.5f, Conversion.toFloat(null, 1.5f));
		// A value past the int range gives the default, while toLong accepts it.
		assertEquals(7, Conversion.toInt("3000000000", 7));
		assertEquals(7, Conversion.toInt(null, 7));
		assertEquals(3000000000L, Conversion.toLong("3000000000", 7));
	}

	@Test
	void escapesNewlinesAndBackslashes() {
		String text = "a\nb\r\\n\\";
		String escaped = Conversion.escapeNewlines(text);
		// Backslashes are doubled, so the literal backslash-n in the input stays apart from a real
		// newline on the way back.
		assertEquals("a\\nb\\r\\\\n\\\\", escaped);
		assertEquals(text, Conversion.unescapeNewlines(escaped));
		// An unknown escape and a lone trailing backslash are kept as they are.
		assertEquals("\\q end\\", Conversion.unescapeNewlines("\\q end\\"));
	}

	@Test
	void dumpsBytesAsHex() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// Only bytes 0 and 1 are printed, as two-digit upper-case hex separated by ", ".
			Conversion.dump(new byte[] {-1, 10, 0}, 0, 2);
			Conversion.dump(new byte[22]);
			Conversion.dump(null);
		} finally {
			System.setOut(old);
		}
		String zeros = "00, ".repeat(20) + "00";
		// Twenty-two bytes print as 21 on the first line, which ends with a comma, and 1 on the
		// next; carriage returns are dropped so the check holds for any line separator.
		assertEquals("FF, 0A\n" + zeros + ",\n00\n(null)\n", out.toString().replace("\r", ""));
	}
}
