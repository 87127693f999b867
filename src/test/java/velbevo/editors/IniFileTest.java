/*
 * Checks IniFile against temporary .jarc files written from literal text. The tests cover parse
 * order and comment skipping, the key-moving operations, setting and removing entries, and a
 * write-then-read round trip. read is the shared entry point, and keys turns a section's keys into
 * a comma list so orders compare as short strings.
 */
package velbevo.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class IniFileTest {
	static IniFile read(String text) throws Exception {
		File f = File.createTempFile("ini", ".jarc");
		Files.writeString(f.toPath(), text);
		return new IniFile(f.getPath());
	}

	static String keys(IniFile ini, String section) {
		// Used only on sections that exist, since getSectionKeys gives null for a missing one, as
		// the first test shows.
		return String.join(",", java.util.Arrays.asList(ini.getSectionKeys(section)).toArray(new String[0]));
	}

	@Test
	public void readsSectionsAndKeysInOrderSkippingComments() throws Exception {
		// Comments and blank lines are skipped, and only the first = splits key from value, so
		// a=x=y stores x=y. A value other than true, here 1, reads as false.
		IniFile ini = read("; a comment\n[B]\nz=1\n\n; more\na=x=y\n[A]\nflag=true\n");
		assertArrayEquals(new Object[] {"B", "A"}, ini.getSectionNames());
		assertEquals("z,a", keys(ini, "B"));
		assertEquals("x=y", ini.getSectionValueAsString("B", "a"));
		assertTrue(ini.getSectionValueAsBoolean("A", "flag"));
		assertFalse(ini.getSectionValueAsBoolean("B", "z"));
		assertNull(ini.getSectionKeys("C"));
		assertNull(ini.getSectionValueAsString("C", "a"));
		assertFalse(ini.keyExists("C", "a"));
		// An unreadable path gives an empty IniFile, not an exception.
		assertEquals(0, new IniFile("/nonexistent/x.jarc").getSectionNames().length);
	}

	@Test
	public void movesStopAtBothEnds() throws Exception {
		// Moving the first key up or the last key down changes nothing. Then a,b,c goes to b,a,c,
		// to b,c,a, to a,b,c by top, and back to b,c,a by bottom.
		IniFile ini = read("[J]\na=1\nb=2\nc=3\n");
		ini.moveUpValuePair("J", "a");
		ini.moveDownValuePair("J", "c");
		assertEquals("a,b,c", keys(ini, "J"));
		ini.moveDownValuePair("J", "a");
		assertEquals("b,a,c", keys(ini, "J"));
		ini.moveUpValuePair("J", "c");
		assertEquals("b,c,a", keys(ini, "J"));
		ini.moveToTopValuePair("J", "a");
		assertEquals("a,b,c", keys(ini, "J"));
		ini.moveToTopValuePair("J", "a");
		ini.moveToBottomValuePair("J", "c");
		assertEquals("a,b,c", keys(ini, "J"));
		ini.moveToBottomValuePair("J", "a");
		assertEquals("b,c,a", keys(ini, "J"));
		// Values move with their keys.
		assertEquals("1", ini.getSectionValueAsString("J", "a"));
	}

	@Test
	public void setKeepsPlaceAndRemovalsOfWhatIsMissingDoNothing() throws Exception {
		IniFile ini = read("[J]\na=1\nb=2\n");
		// Setting an existing key replaces its value in place; addSection on an existing section
		// appends c at its end.
		ini.addValuePair("J", "a", "3");
		ini.addSection("J", "c", "4");
		assertEquals("a,b,c", keys(ini, "J"));
		assertEquals("3", ini.getSectionValueAsString("J", "a"));
		// Removing a missing key or section neither throws nor changes anything.
		ini.removeValuePair("J", "x");
		ini.removeValuePair("X", "a");
		ini.removeSection("X");
		ini.removeValuePair("J", "b");
		assertEquals("a,c", keys(ini, "J"));
	}

	@Test
	public void writtenFileReadsBackTheSame() throws Exception {
		IniFile ini = read("[B]\nz=1\na=x=y\n[A]\nk=v\n");
		File out = File.createTempFile("out", ".jarc");
		// Writes go to the new name while the source file stays as it was. The header comes first,
		// and a second write gives identical text.
		ini.setFileName(out.getPath());
		ini.writeFile("; header");
		String text = Files.readString(out.toPath());
		assertTrue(text.startsWith("; header\n"));
		IniFile back = new IniFile(out.getPath());
		assertArrayEquals(ini.getSectionNames(), back.getSectionNames());
		assertEquals("z,a", keys(back, "B"));
		assertEquals("x=y", back.getSectionValueAsString("B", "a"));
		ini.writeFile("; header");
		assertEquals(text, Files.readString(out.toPath()));
	}
}
