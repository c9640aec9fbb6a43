/*
 * Library-wide state: the map from bare class names to qualified names that
 * ClassHelper.getQualifiedName reads and fills, the class path it searches, worked out once, and
 * creation of objects by bare or qualified class name.
 */
package boone;

import boone.util.ClassHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Boone {

	// Private Static Variables

	private static final Map<String, String> fullNames = new HashMap<>();
	private static List<String> classPath;


	// Public Static Methods

	public static String getFullName(String name) {
		return fullNames.get(name);
	} // getFullName()


	public static void setFullName(String name, String fullName) {
		fullNames.put(name, fullName);
	} // setFullName()


	public static List<String> getClassPath() {
		if (classPath == null)
			classPath = ClassHelper.getClassPath();
		return classPath;
	} // getClassPath()


	/**
	 * Entries inside the Java runtime's own home hold no classes of this library.
	 */
	public static boolean isExcluded(String entry) {
		String javaHome = new File(System.getProperty("java.home")).getAbsolutePath();
		return new File(entry).getAbsolutePath().startsWith(javaHome);
	} // isExcluded()


	/**
	 * Gives null when no class of that name is found.
	 */
	public static Object newInstance(String className) {
		return ClassHelper.instantiateByClassName(ClassHelper.getQualifiedName(className));
	} // newInstance()

} // class Boone
