/*
 * Checks ClassHelper's reflection helpers: building objects by class name with parameter types
 * given as strings, bare and qualified class names, the class path including jar manifest entries,
 * finding a class file in a jar or directory, and reading and writing fields.
 */
package boone.util;

import static org.junit.jupiter.api.Assertions.*;

import boone.map.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassHelperTest {

	@Test
	void instantiatesWithPrimitiveParameterTypes() {
		// Primitive type names such as "double" select a constructor with primitive parameters,
		// and the boxed arguments are passed to it; these two arguments are expected to give range
		// 0.5.
		Object about = ClassHelper.instantiateByClassName("boone.map.Function$AboutEqual",
				new String[] {"double", "double"}, new Object[] {2.0, -0.5});
		assertEquals(0.5, ((Function.AboutEqual) about).range);
		// Null types and arguments select the no-argument constructor.
		assertTrue(ClassHelper.instantiateByClassName("boone.map.Function$Sinus", null, null)
				instanceof Function.Sinus);
		// Sinus has no int constructor and the int is not widened, so the lookup gives null.
		assertNull(ClassHelper.instantiateByClassName("boone.map.Function$Sinus",
				new String[] {"int"}, new Object[] {1}));
		Object spline = ClassHelper.instantiateByClassName("boone.map.Function$CatmullRomSpline",
				new String[] {"double[]"}, new Object[] {new double[] {1, 2, 3, 4}});
		assertTrue(spline instanceof Function.CatmullRomSpline);
		assertNull(ClassHelper.instantiateByClassName("boone.NoSuchClass"));
		// Function itself cannot be built this way either and gives null.
		assertNull(ClassHelper.instantiateByClassName("boone.map.Function"));
	}

	@Test
	void namesClasses() {
		assertEquals("Sigmoid", ClassHelper.getBasicName(Function.Sigmoid.class));
		assertEquals("String", ClassHelper.getBasicName(String.class));
		// A bare name is searched on the class path and comes back in binary form; a name with a
		// dot is returned unchanged without a search.
		assertEquals("boone.map.Function$NaturalSpline", ClassHelper.getQualifiedName("NaturalSpline"));
		assertEquals("boone.util.Xml", ClassHelper.getQualifiedName("Xml"));
		assertEquals("no.Such", ClassHelper.getQualifiedName("no.Such"));
		assertNull(ClassHelper.getQualifiedName("NoSuchClassAnywhere"));
		// The name must follow a $ or / boundary: MyNet.class does not match Net.class, nor does a
		// path that is the name alone.
		assertTrue(ClassHelper.containsClassName("/boone/Outer$Net.class", "Net.class"));
		assertFalse(ClassHelper.containsClassName("/boone/MyNet.class", "Net.class"));
		assertFalse(ClassHelper.containsClassName("Net.class", "Net.class"));
	}

	@Test
	void readsClassPathWithJarManifests(@TempDir Path dir) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The manifest's Class-Path entries are expected on the class path after the two
		// java.class.path entries.
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "lib/a.jar extra/");
		File jar = dir.resolve("app.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			out.putNextEntry(new JarEntry("p/q/Widget.class"));
		}
		Files.createDirectories(dir.resolve("classes/r"));
		Files.createFile(dir.resolve("classes/r/Gadget.class"));
		String classes = dir.resolve("classes").toString();

		String old = System.getProperty("java.class.path");
		// java.class.path is process-wide, so it is restored in finally.
		System.setProperty("java.class.path", classes + File.pathSeparator + jar);
		try {
			List<String> classPath = ClassHelper.getClassPath();
			assertEquals(List.of(classes, jar.toString()), classPath.subList(0, 2));
			assertTrue(classPath.containsAll(List.of("lib/a.jar", "extra/")));
		} finally {
			System.setProperty("java.class.path", old);
		}
		// Counting entries of /proc/self/fd before and after the jar lookups checks that searching
		// a jar leaves no file open; this only works where /proc exists.
		int openFiles = new File("/proc/self/fd").list().length;
		// In a jar the entry name comes back without a leading slash; in a directory the path is
		// relative to it and starts with a slash.
		assertEquals("p/q/Widget.class", ClassHelper.getNameFromFileSystem(jar.toString(), "Widget.class"));
		assertNull(ClassHelper.getNameFromFileSystem(jar.toString(), "Gadget.class"));
		assertEquals(openFiles, new File("/proc/self/fd").list().length);
		assertEquals("/r/Gadget.class", ClassHelper.getNameFromFileSystem(classes, "Gadget.class"));
		assertNull(ClassHelper.getNameFromFileSystem(classes, "Widget.class"));
	}

	@Test
	void getsAndSetsFieldsThroughAccessorsOrDirectly() {
		Function.CatmullRomSpline spline = new Function.CatmullRomSpline();
		double[] data = {1, 2, 3, 4};
		assertTrue(ClassHelper.setField(spline, "data", data));
		// The same array comes back, so setField stores the reference it is given.
		assertSame(data, ClassHelper.getField(spline, "data"));
		Function.Sinus sinus = new Function.Sinus();
		assertTrue(ClassHelper.setField(sinus, "factor", 0.3));
		assertEquals(0.3, ClassHelper.getField(sinus, "factor"));
		// A value of the wrong type makes setField return false rather than throw; getField throws
		// for an unknown field unless a default is passed.
		assertFalse(ClassHelper.setField(sinus, "factor", "text"));
		assertThrows(RuntimeException.class, () -> ClassHelper.getField(sinus, "missing"));
		assertEquals("none", ClassHelper.getField(sinus, "missing", "none"));
	}
}
