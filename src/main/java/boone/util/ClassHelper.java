/*
 * Loads and instantiates classes by name through reflection, finds the fully qualified name of a
 * bare class name by searching class path directories and jar archives, and reads or writes object
 * properties through accessor methods or declared fields. getQualifiedName first asks Boone's name
 * map; on a miss it walks Boone.getClassPath() through getNameFromClassPath, which hands each
 * entry to getNameFromFileSystem, and that either recurses through directories with getNameFromDir
 * or scans jar entries with getNameFromJar, both matching with containsClassName. A found name is
 * stored back with Boone.setFullName. Instantiation failures are printed to standard error and
 * give null rather than an exception.
 */
package boone.util;

import boone.Boone;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Helper class for dealing with classes.
 */
public final class ClassHelper {

	// Public Static Constants

	public static final char PACKAGE_SEPARATOR_CHAR = '.';
	/**
	 * containsClassName accepts this character before the file name, so a nested class file such
	 * as Outer$Inner.class matches a search for Inner.class.
	 */
	public static final char INNER_CLASS_SEPARATOR_CHAR = '$';


	// Public Static Methods

	public static Object instantiateByClassName(String classname) {
		Class classObj;
		try {
			// Uses the no-argument constructor; every listed failure is printed and ends in the
			// null return, and a null classname lands in the NullPointerException branch.
			classObj = Class.forName(classname);
			return classObj.newInstance();

		} // try
		catch (ClassNotFoundException cnfe) {
			System.err.println(cnfe);

		} // catch
		catch (InstantiationException ie) {
			System.err.println(ie + ": could not instantiate " + classname);

		} // catch
		catch (IllegalAccessException iae) {
			System.err.println(iae + ": may not access " + classname);

		} // catch
		catch (NullPointerException npe) {
			System.err.println(npe);

		} // catch
		return null;
	} // instantiateByClassName()


	/**
	 * Each parameter type name is resolved through createClassByName, so primitive names such as
	 * "int" work beside qualified class names; parameters must match those types in order and
	 * count, and a null parameterTypes array falls back to the no-argument constructor.
	 */
	public static Object instantiateByClassName(String classname,
												String[] parameterTypes,
												Object[] parameters) {
		Class clazz;
		Class[] paramTypes;
		Constructor constructor;

		try {
			clazz = Class.forName(classname);
			if (parameterTypes == null)
				return clazz.newInstance();

			// Translate parameter type names into class types.
			paramTypes = new Class[parameterTypes.length];
			for (int i = 0; i < parameterTypes.length; i++)
				paramTypes[i] = createClassByName(parameterTypes[i]);

			// Instantiate.
			constructor = clazz.getConstructor(paramTypes);
			return constructor.newInstance(parameters);

		} // try
		catch (ClassNotFoundException cnfe) {
			System.err.println(cnfe);

		} // catch
		catch (NoSuchMethodException nsme) {
			System.err.println(nsme + ": could not find constructor for "
					+ classname);

		} // catch
		catch (InstantiationException ie) {
			System.err.println(ie + ": could not instantiate " + classname);

		} // catch
		catch (IllegalAccessException iae) {
			System.err.println(iae + ": may not access " + classname);

		} // catch
		catch (InvocationTargetException ite) {
			// This wraps an exception thrown from inside the constructor itself, not a lookup
			// failure.
			System.err.println("While instantiating " + classname + ": " + ite);
			System.err.println("With the message: " + ite.getMessage());

		} // catch
		return null;
	} // instantiateByClassName()


	/**
	 * Returns object/class name only without qualifying package name.
	 */
	public static String getBasicName(Class clazz) {
		// The name is cut after whichever separator comes last, e.g. "a.b.Outer$Inner" has '.' at
		// 3 and '$' at 9, so the result is "Inner"; a name with neither gives max(-1, -1) + 1 = 0
		// and is returned whole.
		String className = clazz.getName();
		int classSeparator = className.lastIndexOf(PACKAGE_SEPARATOR_CHAR);
		int innerClassSeparator = className.lastIndexOf(INNER_CLASS_SEPARATOR_CHAR);
		classSeparator = Math.max(classSeparator, innerClassSeparator);
		return className.substring(classSeparator + 1);
	} // getBasicName()


	public static String getQualifiedName(String className) {
		// Any name containing a dot is taken as already qualified and is not checked.
		if (className.contains("."))
			return className;

		// Look up in system map.
		String qualified = Boone.getFullName(className);
		if (qualified != null)
			return qualified;

		// Locate class file.
		String fileName = className + ".class";
		// Location is relative to the class path root, e.g. "/boone/Net.class" on a Unix directory
		// root: cutting at the last '.' gives "/boone/Net", dropping the leading separator gives
		// "boone/Net", and replacing separators gives "boone.Net". When nothing is found,
		// qualified stays null and nothing is cached.
		String location = getNameFromClassPath(fileName);
		if (location != null) {
			qualified = Common.cutTailAtLast(location, '.');
			qualified = Common.cutLeadChar(qualified, File.separatorChar);
			qualified = qualified.replace(File.separatorChar, PACKAGE_SEPARATOR_CHAR)
					.replace('/', PACKAGE_SEPARATOR_CHAR);
			// Caching means later lookups for the same bare name skip the file system search.
			Boone.setFullName(className, qualified);
		} // if
		return qualified;
	} // getQualifiedName()


	public static List<String> getClassPath() {
		String classPathString = System.getProperty("java.class.path");
		// Common.asList returns a growable list, which the later Collections.addAll needs.
		List<String> classPath = Common.asList(
				classPathString.split(System.getProperty("path.separator")));

		// Jars may have further nested classpaths.
		classPathString = "";
		JarFile jar;
		Manifest mf;
		for (String path : classPath) {
			if (path.endsWith(".jar")) {
				try {
					jar = new JarFile(path);
					mf = jar.getManifest();
					jar.close();
					// The manifest Class-Path attribute is a space-separated list, so values from
					// all jars are joined with spaces and split once after the loop; the added
					// entries are not themselves scanned for further manifests.
					if ((mf != null) && (mf.getMainAttributes().getValue(
							Attributes.Name.CLASS_PATH) != null))
						classPathString += mf.getMainAttributes().getValue(
								Attributes.Name.CLASS_PATH) + " ";

				} // try
				catch (Exception e) {
					e.printStackTrace();
				} // catch
			} // if
		} // for
		if (classPathString.length() > 0)
			Collections.addAll(classPath, classPathString.split(" "));
		return classPath;
	} // getClassPath()


	public static String getNameFromClassPath(String fileName) {
		// Iterate through class path.
		String location;
		// Entries are tried in class path order and the first hit wins, so that order decides
		// between classes with the same simple name.
		for (String dir : Boone.getClassPath()) {
			if (Boone.isExcluded(dir))
				continue;

			location = getNameFromFileSystem(dir, fileName);
			if (location != null)
				return location;
		} // for dir
		return null;
	} // getNameFromClassPath()


	/**
	 * Only directories and paths ending in ".jar" are searched; any other entry yields null.
	 */
	public static String getNameFromFileSystem(String rootPath, String fileName) {
		File dir = new File(rootPath);
		String location = null;

		// Check filesystem dir.
		if (dir.isDirectory()) {
			location = getNameFromDir(dir, fileName);
			// Paths from getNameFromDir are built from this root, so stripping its length leaves
			// the part below the root that getQualifiedName turns into a package name.
			if (location != null)
				location = location.substring(rootPath.length());

		} // if

		// Check jar archive.
		else if (rootPath.endsWith(".jar"))
			location = getNameFromJar(dir, fileName);
		return location;
	} // getNameFromFileSystem()


	/**
	 * Entries are scanned in archive order and the first match is returned as its internal path;
	 * an archive that cannot be opened is reported and yields null.
	 */
	public static String getNameFromJar(File archive, String fileName) {
		try (JarFile jar = new JarFile(archive)) {
			for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
				String internalPath = ((JarEntry) (e.nextElement())).getName();
				if (containsClassName(internalPath, fileName))
					return internalPath;
			} // for e

		} // try
		catch (IOException ioe) {
			ioe.printStackTrace();
			return null;

		} // catch
		return null;
	} // getNameFromJar()


	public static String getNameFromDir(File dir, String fileName) {
		// Search is depth-first: a subdirectory is searched completely before its later siblings,
		// and the first matching file path is returned.
		for (File target : dir.listFiles()) {
			if (target.isDirectory()) {
				String location = getNameFromDir(target, fileName);
				if (location != null)
					return location;
			} // if
			else {
				String path = target.toString();
				if (containsClassName(path, fileName))
					return path;
			} // else
		} // for target
		return null;
	} // getNameFromDir()


	/**
	 * Requires the character just before the last occurrence of fileName to be a path separator or
	 * '$': "/boone/Net.class" matches "Net.class", "/boone/MyNet.class" does not ('y' precedes),
	 * and a bare "Net.class" does not because nothing precedes index 0.
	 */
	public static boolean containsClassName(String path, String fileName) {
		// Check for simple file name.
		if (path.contains(fileName) == false)
			return false;

		// Handle more complicated path names:
		boolean matches = false;
		int extIdx = path.lastIndexOf(fileName);
		if (extIdx > 0) {
			char c = path.charAt(extIdx - 1);
			if ((c == File.separatorChar) || (c == '/') || (c == INNER_CLASS_SEPARATOR_CHAR))
				matches = true;
		} // if
		return matches;
	} // containsClassName()


	/**
	 * Maps the five primitive names and their array forms, such as "double[]", to their class
	 * objects; every other name goes to Class.forName, which needs the qualified form such as
	 * "java.lang.String" and throws ClassNotFoundException otherwise.
	 */
	public static Class createClassByName(String className)
			throws ClassNotFoundException {
		switch (className.replace("[]", "")) {
			case "int":
				if (className.contains("[]"))
					return int[].class;
				else
					return int.class;
			case "long":
				if (className.contains("[]"))
					return long[].class;
				else
					return long.class;
			case "float":
				if (className.contains("[]"))
					return float[].class;
				else
					return float.class;
			case "double":
				if (className.contains("[]"))
					return double[].class;
				else
					return double.class;
			case "boolean":
				if (className.contains("[]"))
					return boolean[].class;
				else
					return boolean.class;
			default:
				return Class.forName(className);
		} // switch
	} // createClassByName()


	/**
	 * Tries getX(), then isX(), then a field declared on the runtime class itself; e.g. "size"
	 * becomes "getSize" and "isSize". An exception from a getter, including one the getter throws,
	 * is swallowed and the next way is tried. An empty fieldName fails at charAt(0) before any
	 * attempt.
	 */
	public static Object getField(Object object, String fieldName) {
		// Capitalize field name.
		String methodName = Character.toUpperCase(fieldName.charAt(0))
				+ fieldName.substring(1);
		Method method;

		// Try getter-method.
		try {
			method = object.getClass().getMethod("get" + methodName);
			return method.invoke(object);

		} // try
		catch (Exception e) {
		} // catch

		// Try boolean getter-method.
		try {
			method = object.getClass().getMethod("is" + methodName);
			return method.invoke(object);

		} // try
		catch (Exception e) {
		} // catch

		// Try direct field, raise exception on failure.
		try {
			Field field = object.getClass().getDeclaredField(fieldName);
			return field.get(object);

		} // try
		catch (Exception e) {
			// Only the last attempt reports failure, wrapping its cause.
			throw new RuntimeException("Couldn't get value of field " + fieldName, e);
		} // catch
	} // getField()


	/**
	 * The replacement is returned only when lookup fails; a getter that returns null still yields
	 * null.
	 */
	public static Object getField(Object object, String fieldName,
								  Object nullReplacement) {
		try {
			return getField(object, fieldName);

		} // try
		catch (RuntimeException e) {
		} // catch
		return nullReplacement;
	} // getField()


	/**
	 * Every public method named setX is tried in getMethods order until one accepts the value, so
	 * an overload that rejects the argument type is skipped; failing that, the declared field is
	 * set directly, and false reports that neither way worked.
	 */
	public static boolean setField(Object object, String fieldName, Object value) {
		// Append set-method.
		String methodName = "set" + Character.toUpperCase(fieldName.charAt(0))
				+ fieldName.substring(1);
		Method[] methods = object.getClass().getMethods();

		// Try standard set-method interface.
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodName)) {
				try {
					methods[i].invoke(object, value);
					return true;

				} // try
				catch (Exception e) {
				} // catch
			} // if
		} // for i

		// Try direct field.
		try {
			Field field = object.getClass().getDeclaredField(fieldName);
			field.set(object, value);
			return true;

		} // try
		catch (Exception e) {
		} // catch
		return false;
	} // setField()

} // class ClassHelper
