/*
 * Small static helpers shared across the package: clamping values, drawing random doubles from one
 * shared generator, trimming strings at delimiters, editing lists and adding default file
 * extensions. ClassHelper uses cutTailAtLast and cutLeadChar to turn class file paths into class
 * names, and asList to get a list it can extend.
 */
package boone.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Common utility routines used by many classes.
 */
public class Common {

	// Public Static Variables
	public static Random random = new Random();


	// Public Static Methods

	/**
	 * Helper method to limit value to range.
	 */
	public static double limitToRange(double value, double min, double max) {
		if (value < min)
			return min;
		if (value > max)
			return max;
		return value;
	} // limitToRange()


	public static Random getRandom() {
		return random;
	} // getRandom()


	public static double getRandom(double min, double max) {
		double rand = random.nextDouble();
		// Maps nextDouble's range [0, 1) onto [min, max); e.g. min 2, max 5 and a draw of 0.5 give
		// 3 * 0.5 + 2 = 3.5.
		rand = (max - min) * rand + min;
		return rand;
	} // getRandom()

	/**
	 * Returns the string composing the rightmost portion of the input string
	 * <code>s</code> after the rightmost occurrence of the delimiter
	 * <code>delim</code>.
	 */
	public static String cutHeadAtLast(String s, char delim) {
		// Trimming comes first, so " a.b.C " cut at '.' gives "C", and a string without the
		// delimiter is returned trimmed but whole.
		s = s.trim();
		int chopStart = s.lastIndexOf(delim);
		if (chopStart == -1)
			return s;
		else
			return s.substring(chopStart + 1, s.length());
	} // cutHeadAtLast()


	/**
	 * Returns the string composing the leftmost portion of the input string
	 * <code>s</code> up to the rightmost occurrence of the delimiter
	 * <code>delim</code>.
	 */
	public static String cutTailAtLast(String s, char delim) {
		s = s.trim();
		int chopStart = s.lastIndexOf(delim);
		// E.g. "boone/Net.class" cut at '.' gives "boone/Net".
		if (chopStart != -1)
			s = s.substring(0, chopStart);
		return s;
	} // cutTailAtLast()


	/**
	 * Returns portion of input string <code>s</code> following leading
	 * character <code>ch</code>.
	 */
	public static String cutLeadChar(String s, char ch) {
		// Only one leading occurrence is removed; an empty string throws on charAt(0).
		if (s.charAt(0) == ch)
			return s.substring(1);
		return s;
	} // cutLeadChar()


	/**
	 * Returns input string stripped of all instances of character
	 * <code>ch</code>.
	 */
	public static String stripOff(String s, char ch) {
		char[] chars = new char[s.length()];
		char thisChar;
		int count = 0;
		for (int i = 0; i < chars.length; i++) {
			thisChar = s.charAt(i);
			// Kept characters are packed to the front and the array is then shortened to count.
			if (thisChar != ch)
				chars[count++] = thisChar;
		} // for i
		chars = Arrays.copyOf(chars, count);
		s = new String(chars);
		return s;
	} // stripOff()


	public static <E> List<E> asList(E[] elements) {
		// Unlike Arrays.asList, this list can grow.
		List<E> list = new ArrayList<>();
		Collections.addAll(list, elements);
		return list;
	} // asList()


	public static <E> void replace(List<E> list, E orig, E replacement) {
		// Only the first element equal to orig is replaced; no match leaves the list unchanged.
		int i = list.indexOf(orig);
		if (i != -1)
			list.set(i, replacement);
	} // replace()


	public static <E> void swap(List<E> list, int i, int j) {
		E tempObject = list.get(i);
		list.set(i, list.get(j));
		list.set(j, tempObject);
	} // swap()


	/**
	 * A quoted name loses its quotes and gets no extension. Otherwise the extension is added only
	 * when the last path component has no dot: "net" with "xml" gives "net.xml", "dir.v1/net" on
	 * Unix gives "dir.v1/net.xml", and "net.cfg" is unchanged. An empty name throws at charAt(0).
	 */
	public static String appendExtension(String fileName, String extension) {
		int termIdx = fileName.length();

		// Strip enclosing quotes.
		if ((fileName.charAt(0) == '"') && (fileName.charAt(termIdx - 1) == '"'))
			return fileName.substring(1, termIdx - 1);

		// Skip dot searching for any leading subdirectory path component.
		int dotAfterSep = fileName.indexOf('.', fileName.lastIndexOf(File.separatorChar) + 1);
		if (dotAfterSep >= 0)
			return fileName;
		return fileName + '.' + extension;
	} // appendExtension()

} // class Common
