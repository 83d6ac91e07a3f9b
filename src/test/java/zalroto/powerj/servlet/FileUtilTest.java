/*
 * Tests FileUtil's static helpers, which read a file into text or copy it to a stream or writer,
 * on a thousand-line file in a temporary directory. It also checks missing files: the plain
 * variant throws, and the NoThrow variants return empty text or false.
 */
package zalroto.powerj.servlet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {
	@Test
	void readsAndCopiesFiles(@TempDir Path dir) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 1000; i++)
			text.append("line ").append(i).append('\n');
		Path file = Files.writeString(dir.resolve("page.html"), text);
		String name = file.toString();

		assertEquals(text.toString(), FileUtil.readFile(name).toString());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileUtil.copyFileToStream(name, bytes);
		assertArrayEquals(Files.readAllBytes(file), bytes.toByteArray());
		StringWriter writer = new StringWriter();
		FileUtil.copyFileToWriter(name, writer);
		assertEquals(text.toString(), writer.toString());
	}

	@Test
	void missingFileThrowsOrReportsFalse(@TempDir Path dir) {
		String missing = dir.resolve("none.txt").toString();
		assertThrows(java.io.FileNotFoundException.class, () -> FileUtil.readFile(missing));
		// The NoThrow read gives an empty result for a missing file, and toString of that result
		// is "".
		assertEquals("", FileUtil.readFileNoThrow(missing).toString());
		assertFalse(FileUtil.copyFileToStreamNoThrow(missing, new ByteArrayOutputStream()));
		assertFalse(FileUtil.copyFileToWriterNoThrow(missing, new StringWriter()));
	}
}
