package velbevo;

import velbevo.editors.IniFile;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "velbevo";

	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Must run before getDefault() below, which returns this field and would be null until
		// now.
		plugin = this;

		// See if we're being installed first time.
		String userHome = System.getProperty("user.home");
		File idat = new File(userHome + File.separator + "jarcinstall.dat");
		IPreferenceStore store = getDefault().getPreferenceStore();
		
		// The marker file exists only after an install; it is deleted below, so this branch runs
		// once per install.
		if (idat.exists()) {
			// We are being installed for the first time.
			IniFile ini = new IniFile(idat.getAbsolutePath());
			// Example: dir "C:\Jarc" gives gccPathPref "C:\Jarc\MingW\bin" and jarcHelpDir
			// "C:\Jarc\help" on Windows.
			String insPath = ini.getSectionValueAsString("Install", "dir");
			// Values, not defaults: values are saved when the plug-in stops, and the marker is
			// deleted below.
			store.setValue("jarcPathPref", insPath);
			store.setValue("gccPathPref", insPath + File.separator + "MingW" +  File.separator + "bin");
			store.setValue("jarcHelpDir", insPath + File.separator + "help");
			idat.delete();
		}
		{
			// Normal startup, and after an install. Make sure all preferences are set.
			if ("".equals(store.getDefaultString("jarcPathPref"))) {
				store.setDefault("jarcPathPref", "/usr/local/Jarc");
			}
			if ("".equals(store.getDefaultString("gccPathPref"))) {
				store.setDefault("gccPathPref", "/usr/local/bin");
			}
			if ("".equals(store.getDefaultString("jarcHelpDir"))) {	
				store.setDefault("jarcHelpDir", "/usr/local/Jarc/help");
			}
			if ("".equals(store.getDefaultString("gcjNamePref"))) {	
				store.setDefault("gcjNamePref", "gcj45");
			}
			if ("".equals(store.getDefaultString("gmakePref"))) {	
				store.setDefault("gmakePref", "gmake");
			}
			if ("".equals(store.getDefaultString("upcNamePref"))) {	
				store.setDefault("upcNamePref", "upx");
			}
			if ("".equals(store.getDefaultString("upxPathPref"))) {	
				store.setDefault("upxPathPref", "/usr/local/bin");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault() returns null from here on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
