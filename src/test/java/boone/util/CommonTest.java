/*
 * Checks Common's clamping and random draws, string cutting, file-extension appending and list
 * editing.
 */
package boone.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommonTest {

	@Test
	void limitsAndDrawsWithinRange() {
		assertEquals(1.0, Common.limitToRange(3.0, -1.0, 1.0));
		assertEquals(-1.0, Common.limitToRange(-3.0, -1.0, 1.0));
		assertEquals(0.5, Common.limitToRange(0.5, -1.0, 1.0));
		for (int i = 0; i < 100; i++) {
			// Draws lie in the half-open range [2, 5).
			double r = Common.getRandom(2.0, 5.0);
			assertTrue(r >= 2.0 && r < 5.0, "" + r);
		}
	}

	@Test
	void cutsStrings() {
		// The text is trimmed and the part after the last dot kept; with no dot the whole trimmed
		// text is kept.
		assertEquals("C", Common.cutHeadAtLast(" a.b.C ", '.'));
		assertEquals("abc", Common.cutHeadAtLast(" abc ", '.'));
		assertEquals("boone/Net", Common.cutTailAtLast("boone/Net.class", '.'));
		// Only one leading separator is removed.
		assertEquals("/x", Common.cutLeadChar("//x", '/'));
		assertEquals("x", Common.cutLeadChar("x", '/'));
		assertEquals("abc", Common.stripOff("a,b,,c,", ','));
		String sep = File.separator;
		assertEquals("net.xml", Common.appendExtension("net", "xml"));
		// A dot in a directory name is not taken as an extension, while an existing extension
		// stops the append.
		assertEquals("dir.v1" + sep + "net.xml", Common.appendExtension("dir.v1" + sep + "net", "xml"));
		assertEquals("net.cfg", Common.appendExtension("net.cfg", "xml"));
		assertEquals("net", Common.appendExtension("\"net\"", "xml"));
	}

	@Test
	void editsLists() {
		List<String> list = Common.asList(new String[] {"a", "b", "a"});
		list.add("c");
		// Only the first match is replaced, and a value not in the list leaves it unchanged.
		Common.replace(list, "a", "z");
		assertEquals(List.of("z", "b", "a", "c"), list);
		Common.replace(list, "q", "z");
		Common.swap(list, 0, 3);
		assertEquals(List.of("c", "b", "a", "z"), list);
	}
}
