/*
 * Checks ConfigurableClassLoader against a classpath built at run time: a classes folder with a
 * compiled demo.Greeter and a text resource, and a jar with demo.Packed and a second resource,
 * joined by the platform path separator. The tests load classes and resources from both kinds of
 * entry, then check caching, the system-package rules and the two search orders. Both tests need
 * the system Java compiler.
 */
package zalroto.powerj.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurableClassLoaderTest {
	/** Compiles demo.Greeter (in a folder) and demo.Packed (moved into a jar with a resource). */
	static String makeClasspath(Path tmp) throws Exception {
		Path src = Files.createDirectories(tmp.resolve("src/demo"));
		Path classes = Files.createDirectories(tmp.resolve("classes"));
		Files.writeString(src.resolve("Greeter.java"), "package demo; public class Greeter { public String toString() { return \"hello\"; } }");
		Files.writeString(src.resolve("Packed.java"), "package demo; public class Packed { }");
		// The compiler returns 0 on success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
				src.resolve("Greeter.java").toString(), src.resolve("Packed.java").toString()));
		Files.writeString(classes.resolve("demo/greeting.txt"), "from the folder");

		Path jar = tmp.resolve("lib.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new JarEntry("demo/Packed.class"));
			out.write(Files.readAllBytes(classes.resolve("demo/Packed.class")));
			out.putNextEntry(new JarEntry("demo/packed.txt"));
			out.write("from the jar".getBytes());
		}
		Files.delete(classes.resolve("demo/Packed.class"));
		// On a Unix-like system this reads like ".../classes:.../lib.jar".
		return classes + File.pathSeparator + jar;
	}

	static String read(InputStream in) throws Exception {
		try (in) { return new String(in.readAllBytes()); }
	}

	@Test
	void loadsClassesAndResourcesFromFoldersAndJars(@TempDir Path tmp) throws Exception {
		ConfigurableClassLoader loader = new ConfigurableClassLoader(makeClasspath(tmp));
		Class greeter = loader.loadClass("demo.Greeter");
		Class packed = loader.loadClass("demo.Packed");
		// Both classes must be defined by this loader, not passed up to its parent.
		assertSame(loader, greeter.getClassLoader());
		assertSame(loader, packed.getClassLoader());
		assertEquals("hello", greeter.getDeclaredConstructor().newInstance().toString());
		assertEquals("from the folder", read(loader.getResourceAsStream("demo/greeting.txt")));
		assertEquals("from the jar", read(loader.getResource("demo/packed.txt").openStream()));
		assertNull(loader.getResource("demo/none.txt"));
		// Platform resources are still found through the system classes.
		assertNotNull(loader.getResource("java/lang/Object.class"));

		loader.flushCache();
		// After flushCache the same Class object comes back.
		assertSame(greeter, loader.loadClass("demo.Greeter"));
		loader.setCacheEnabled(false);
		// Class.forName with this loader must return the class already loaded, with the cache on
		// or off.
		assertSame(packed, Class.forName("demo.Packed", true, loader));
		assertSame(packed, loader.loadClass("demo.Packed"));
		assertThrows(ClassNotFoundException.class, () -> loader.loadClass("demo.Missing"));
	}

	@Test
	void systemPackagesAndSearchOrder(@TempDir Path tmp) throws Exception {
		ConfigurableClassLoader loader = new ConfigurableClassLoader(makeClasspath(tmp));
		// The default prefixes are "java." and "sun.", joined by the path separator.
		assertEquals("java." + File.pathSeparator + "sun.", loader.getSystemPackages());
		assertTrue(loader.isSystemPackage("java.lang.String"));
		assertFalse(loader.isSystemPackage("demo.Greeter"));
		loader.addSystemPackage("demo");
		assertTrue(loader.isSystemPackage("demo.Greeter"));
		// A system package missing from the system classes is still found on the user path.
		assertSame(loader, loader.loadClass("demo.Greeter").getClassLoader());
		// The package was added as "demo" and is removed as "demo.", and the test expects both
		// forms to name the same package.
		loader.removeSystemPackage("demo.");
		assertFalse(loader.isSystemPackage("demo.Greeter"));
		assertSame(String.class, loader.loadClass("java.lang.String"));

		// A separate subfolder keeps this classpath apart from the first loader's.
		ConfigurableClassLoader systemFirst = new ConfigurableClassLoader(makeClasspath(tmp.resolve("b")));
		systemFirst.setSystemSearchedFirst(true);
		// The JUnit class on the system classpath comes back as the very same object; Packed,
		// which the system classes lack, is still defined by this loader.
		assertSame(Test.class, systemFirst.loadClass(Test.class.getName()));
		assertSame(systemFirst, systemFirst.loadClass("demo.Packed").getClassLoader());
	}
}
