/*
 * Checks that AdapterLog writes through the standard-output log system and to the file that a
 * settings file names, including the line layout and filtering by level. The log system is static
 * shared state, so after each test it is reset to a new StandOutLogSystem. That stops a file
 * target set in one test from carrying into the next.
 */
package com.cydetia.adapter.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdapterLogTest {
	@AfterEach
	void standardOutput() {
		AdapterLog.setLogSystem(new StandOutLogSystem());
	}

	@Test
	void logsToStandardOutput() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Auto-flush makes each line reach the buffer before System.out is restored.
		System.setOut(new PrintStream(out, true));
		try {
			AdapterLog.setLogSystem(new StandOutLogSystem());
			// A message with a newline comes out as two lines, and each line gets its own time,
			// level and logger name.
			new AdapterLog("orders").warn("two lines\nof text");
		} finally {
			System.setOut(console);
		}
		String[] lines = out.toString().split(System.lineSeparator());
		assertEquals(2, lines.length, out.toString());
		// The default time looks like eight digits, a dash and hh:mm:ss. The level is padded to
		// five characters, so WARN and INFO are followed by two spaces and ERROR by one.
		assertTrue(lines[0].matches("\\d{8}-\\d\\d:\\d\\d:\\d\\d WARN  orders:two lines"), lines[0]);
		assertTrue(lines[1].endsWith(" WARN  orders:of text"), lines[1]);
	}

	@Test
	void logsToTheFileItsSettingsName(@TempDir File dir) throws Exception {
		File log = new File(dir, "adapter.log");
		File settings = new File(dir, "log.properties");
		// Backslashes become slashes because a properties file treats backslash as an escape.
		// DateFormat=yyyy makes each line start with four digits, and Level=INFO drops the debug
		// call.
		Files.write(settings.toPath(), ("Level=INFO\nDateFormat=yyyy\nLogFileName="
				+ log.getPath().replace("\\", "/") + "\n").getBytes("ISO-8859-1"));
		AdapterLog.init(StandOutLogSystem.class.getName(), settings.getPath());
		AdapterLog log1 = new AdapterLog(AdapterLogTest.class);
		log1.debug("not shown");
		log1.error("disk full");
		log1.info(new IllegalStateException("bad state"));
		String text = new String(Files.readAllBytes(log.toPath()), "ISO-8859-1");
		String name = AdapterLogTest.class.getName();
		assertFalse(text.contains("not shown"));
		// (?s) lets .* run across lines, and \R matches the line break between the ERROR entry and
		// the INFO entry.
		assertTrue(text.matches("(?s)\\d{4} ERROR " + name.replace(".", "\\.") + ":disk full\\R\\d{4} INFO  .*"), text);
		assertTrue(text.contains(" INFO  " + name + ":java.lang.IllegalStateException: bad state"), text);
	}
}
