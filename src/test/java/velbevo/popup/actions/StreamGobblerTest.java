/*
 * Feeds three lines through StreamGobbler and captures its three output streams. A plain line goes
 * to the first stream and a line with ERROR to the second. The Warning line reaches the third
 * stream only in debug mode.
 */
package velbevo.popup.actions;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class StreamGobblerTest {
	static String[] gobble(boolean debugMode) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream(), bug = new ByteArrayOutputStream();
		String text = "Compiling: a.jar\nlink ERROR: x\nWarning: old\n";
		// run is called directly, so the whole input is read on this thread before the outputs are
		// checked.
		new StreamGobbler(new ByteArrayInputStream(text.getBytes()), new PrintStream(out), new PrintStream(err), new PrintStream(bug), debugMode).run();
		return new String[] {out.toString(), err.toString(), bug.toString()};
	}

	@Test
	public void sortsLinesByErrorAndWarning() {
		assertArrayEquals(new String[] {"Compiling: a.jar\n", "link ERROR: x\n", ""}, gobble(false));
		assertArrayEquals(new String[] {"Compiling: a.jar\n", "link ERROR: x\n", "Warning: old\n"}, gobble(true));
	}
}
