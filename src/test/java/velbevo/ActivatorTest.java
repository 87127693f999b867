/*
 * Checks that starting the plug-in sets the preference defaults, and that a jarcinstall.dat marker
 * in the user's home sets the install directories and is then deleted. A second start without the
 * marker must keep those values.
 */
package velbevo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.Test;

public class ActivatorTest {
	@Test
	public void startSetsDefaultsAndAnInstallMarkerSetsTheInstallDirs() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertEquals("gcj45", store.getDefaultString("gcjNamePref"));
		assertEquals("/usr/local/Jarc", store.getDefaultString("jarcPathPref"));

		String home = System.getProperty("user.home");
		File dir = Ui.tempDir();
		File marker = new File(dir, "jarcinstall.dat");
		Files.writeString(marker.toPath(), "[Install]\ndir=/opt/jarc\n");
		// Cleared so the assertions below show what this start sets, not what the first start
		// left.
		DefaultScope.INSTANCE.getNode(Activator.PLUGIN_ID).clear();
		// Points the home directory at the temp dir so start finds the marker there; the finally
		// restores it even if start fails.
		System.setProperty("user.home", dir.getPath());
		try {
			new Activator().start(Activator.getDefault().getBundle().getBundleContext());
		} finally {
			System.setProperty("user.home", home);
		}
		store = Activator.getDefault().getPreferenceStore();
		assertFalse(marker.exists());
		assertEquals("gcj45", store.getDefaultString("gcjNamePref"));
		assertEquals("gmake", store.getDefaultString("gmakePref"));
		assertEquals("upx", store.getDefaultString("upcNamePref"));

		// The next start, with new defaults and no marker, keeps the install dirs.
		DefaultScope.INSTANCE.getNode(Activator.PLUGIN_ID).clear();
		new Activator().start(Activator.getDefault().getBundle().getBundleContext());
		store = Activator.getDefault().getPreferenceStore();
		try {
			// Follows from the marker's dir=/opt/jarc: the path itself, MingW/bin under it, and
			// help under it.
			assertEquals("/opt/jarc", store.getString("jarcPathPref"));
			assertEquals("/opt/jarc/MingW/bin", store.getString("gccPathPref"));
			assertEquals("/opt/jarc/help", store.getString("jarcHelpDir"));
		} finally {
			// Reset so the install dirs don't leak into other tests.
			for(String key : new String[] {"jarcPathPref", "gccPathPref", "jarcHelpDir"}) store.setToDefault(key);
		}
	}
}
