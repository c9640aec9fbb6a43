/*
 * Converts comma-separated text to and from double arrays and lists, parses strings to numbers and
 * booleans with fallback defaults, escapes backslashes and line breaks so text fits on one line
 * and restores them, prints bytes as hexadecimal, and copies between double arrays and lists.
 * constructDoubleList writes ", " between values and the parsers read that back, since
 * Double.parseDouble ignores surrounding whitespace.
 */
package boone.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for performing type conversions.
 *
 */
public class Conversion {

	/**
	 * Blank input gives an empty array and a malformed entry throws NumberFormatException. E.g.
	 * "1, 2.5": the first comma is at 1, so "1" is parsed; then no comma remains and " 2.5" is
	 * parsed and the loop stops.
	 */
	public static double[] parseDoubleList(String list) {
		int start = -1;
		int end;
		int nDigits = 0;
		double[] result = new double[20];
		double[] temp;

		if (list.trim().equals(""))
			return new double[0];

		do {
			// Find delimitting comma.
			end = list.indexOf(',', start + 1);

			// Get digit string.
			if (end < 0)     // Was last entry.
				result[nDigits++] = Double.parseDouble(list.substring(
						start + 1));
			else
				result[nDigits++] = Double.parseDouble(list.substring(
						start + 1, end));
			// Start moves onto the comma just used; end of -1 both marks the last entry and stops
			// the loop.
			start = end;

			// Check bounds.
			if (nDigits >= result.length) {
				// The buffer grows by half once full (20, 30, 45, ...), so the next entry always
				// has room; the copy at the end trims it to nDigits.
				temp = new double[result.length + (result.length / 2)];
				System.arraycopy(result, 0, temp, 0, nDigits);
				result = temp;

			} // if

		} // do
		while (end >= 0);

		// Truncate excess.
		temp = new double[nDigits];
		System.arraycopy(result, 0, temp, 0, nDigits);
		return temp;
	} // parseDoubleList()


	/**
	 * Null gives null and empty text gives an empty list. E.g. "1,2": the comma at 1 yields 1, no
	 * further comma ends the loop, and the tail "2" is added. A single unparsable value silently
	 * gives an empty list, while a bad entry among several throws.
	 */
	public static List<Double> parseDouble(String list) {
		if (list == null)
			return null;

		int start = -1;
		int end = list.indexOf(',', start + 1);

		List<Double> result = new ArrayList<>();
		while (end > 0) {
			result.add(Double.parseDouble(list.substring(start + 1,
					  end)));
			start = end;
			end = list.indexOf(',', start + 1);

		} // while

		// Check for special 1 value.
		if (start == -1) {
			try {
				result.add(Double.parseDouble(list));

			} // try
			catch (NumberFormatException e) {
			} // catch

		} // if
		else
			result.add(Double.parseDouble(list.substring(start + 1,
					  list.length())));
		return result;
	} // parseDouble()


	public static String constructDoubleList(double[] list) {
		StringBuffer buffer = new StringBuffer();
		// E.g. {1.0, 2.5} becomes "1.0, 2.5".
		for (int i = 0; i < list.length; i++)
			buffer.append((i > 0 ? ", " : "") +
					Double.toString(list[i]));
		return buffer.toString();
	} // constructDoubleList()


	public static String constructDoubleList(List<Double> list) {
		if (list == null)
			return null;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++)
			buffer.append((i > 0 ? ", " : "") +
					Double.toString(list.get(i)));
		return buffer.toString();
	} // constructDoubleList()


	public static boolean toBoolean(String s, boolean defaultValue) {
		if (s == null)
			return defaultValue;
		// Matching is case-insensitive after trimming; any other word, like null, gives
		// defaultValue.
		s = s.trim().toLowerCase();
		if (s.equals("true") || s.equals("1") || s.equals("on")
				|| s.equals("yes"))
			return true;
		if (s.equals("false") || s.equals("0") || s.equals("off")
				|| s.equals("no"))
			return false;
		return defaultValue;
	} // toBoolean()


	public static double toDouble(String s, double defaultValue) {
		try {
			return Double.parseDouble(s);

		} // try
		catch (NumberFormatException | NullPointerException e) {
		} // catch
		return defaultValue;
	} // toDouble()


	public static float toFloat(String s, float defaultValue) {
		try {
			return Float.parseFloat(s);

		} // try
		catch (NumberFormatException | NullPointerException e) {
		} // catch
		return defaultValue;
	} // toFloat()


	/**
	 * Integer.parseInt reports both null and out-of-range text as NumberFormatException, so
	 * "3000000000" gives defaultValue; toLong behaves the same for long.
	 */
	public static int toInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);

		} // try
		catch (NumberFormatException nfe) {
		} // catch
		return defaultValue;
	} // toInt()


	public static long toLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s);

		} // try
		catch (NumberFormatException nfe) {
		} // catch
		return defaultValue;
	} // toLong()


	/**
	 * Backslashes are doubled as well as newlines escaped, so a real newline (becoming
	 * backslash-n) stays distinct from text that already held a backslash followed by 'n'
	 * (becoming two backslashes then 'n').
	 */
	public static String escapeNewlines(String s) {
		int length = s.length();
		StringBuffer buf = new StringBuffer(length + 10);
		for (int i = 0; i < length; i++) {
			char ch = s.charAt(i);
			if (ch == '\\')
				buf.append("\\\\");
			else if (ch == '\n')
				buf.append("\\n");
			else if (ch == '\r')
				buf.append("\\r");
			else
				buf.append(ch);
		} // for i
		return buf.toString();
	} // escapeNewlines()


	/**
	 * Inverse of escapeNewlines: each backslash and the character after it are consumed together,
	 * an unknown pair keeps both characters, and a lone trailing backslash is kept as is.
	 */
	public static String unescapeNewlines(String s) {
		StringBuffer buf = new StringBuffer(s.length());
		int startIdx = 0;
		int slashIdx = s.indexOf('\\');
		while (slashIdx != -1) {
			buf.append(s.substring(startIdx, slashIdx));
			if (slashIdx == (s.length() - 1)) {
				buf.append('\\');
				startIdx = s.length();
				break;

			} // if
			char controlChar = s.charAt(slashIdx + 1);
			switch (controlChar) {
				case 'n':
					buf.append('\n');
					break;

				case 'r':
					buf.append('\r');
					break;

				case '\\':
					buf.append('\\');
					break;

				default:
					buf.append('\\');
					buf.append(controlChar);
					break;
			} // switch
			// Skipping both characters keeps the second half of an escaped backslash from starting
			// a new escape.
			startIdx = slashIdx + 2;
			slashIdx = s.indexOf('\\', startIdx);
		} // while
		buf.append(s.substring(startIdx));
		return buf.toString();
	} // unescapeNewlines()


	public static void dump(byte[] data) {
		// Null data reaches the null branch of the range overload, which prints "(null)".
		Conversion.dump(data, 0, data == null ? 0 : data.length);
	} // dump()


	/**
	 * Prints bytes from startIdx up to but not including stopIdx as two uppercase hex digits each,
	 * comma-separated. Because i starts at -1 and resets to 0 at each break, every line holds 21
	 * bytes.
	 */
	public static void dump(byte[] data, int startIdx, int stopIdx) {
		if (data == null) {
			System.out.println("(null)");
			return;
		} // if
		boolean first = true;
		int i = -1;
		int b;
		char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		for (int index = startIdx; index < stopIdx; index++) {
			// The mask turns the signed byte into 0..255, e.g. -1 becomes 255 and prints "FF".
			b = data[index] & 0x000000ff;
			String label = (i >= 20) ? ",\n" : (first ? "" : ", ");
			System.out.print(label + hexDigits[b >> 4] +
					hexDigits[b & 0x0f]);
			i = (i >= 20) ? 0 : i + 1;
			first = false;
		} // for index
		// An empty range prints nothing, not even a newline.
		if (!first)
			System.out.println();
	} // dump()


	public static void copyTo(double[] array, List<Double> list) {
		for (double x : array)
			list.add(x);
	} // copyTo()


	public static List<Double> asList(double[] array) {
		List<Double> list = new ArrayList<>(array.length);
		copyTo(array, list);
		return list;
	} // asList()


	public static double[] toArray(List<Double> list) {
		double[] array = new double[list.size()];
		for (int i = 0; i < list.size(); i++)
			array[i] = list.get(i);
		return array;
	} // toArray()

} // class Conversion
