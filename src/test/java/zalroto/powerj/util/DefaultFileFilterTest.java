/*
 * Checks that DefaultFileFilter accepts directories and files with any listed extension regardless
 * of case, and builds its description from the label plus the extension list, which can be
 * switched off.
 */
package zalroto.powerj.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultFileFilterTest {
	@Test
	void acceptsFoldersAndListedExtensions(@TempDir Path dir) {
		DefaultFileFilter filter = new DefaultFileFilter(new String[] {"gif", "JPG"}, "Images");
		assertTrue(filter.accept(dir.toFile()));
		assertTrue(filter.accept(new File("photo.jpg")));
		assertTrue(filter.accept(new File("ICON.GIF")));
		assertFalse(filter.accept(new File("notes.txt")));
		// A name that is only an extension, with nothing before the dot, must be rejected.
		assertFalse(filter.accept(new File(".gif")));
		assertTrue(filter.getDescription().startsWith("Images (*."));

		filter.setExtensionListInDescription(false);
		assertEquals("Images", filter.getDescription());
		// After "*" is added, a file with no extension at all is accepted.
		filter.addExtension("*");
		assertTrue(filter.accept(new File("README")));
	}
}
