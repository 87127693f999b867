/*
 * Stand-in for com.swtdesigner.SWTResourceManager, the outside SWT helper that the windows of this
 * plug-in call and that no registry serves. Only the members they call: each font, image and
 * cursor is made once, on the current display, and kept.
 */
package com.swtdesigner;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
	private static Map<String, Font> fonts = new HashMap<String, Font>();
	private static Map<String, Image> images = new HashMap<String, Image>();
	private static Map<Integer, Cursor> cursors = new HashMap<Integer, Cursor>();

	public static Font getFont(String name, int size, int style) {
		String key = name + '|' + size + '|' + style;
		if(!fonts.containsKey(key)) {
			fonts.put(key, new Font(Display.getCurrent(), name, size, style));
		}
		return fonts.get(key);
	}

	/**
	 * The image read from the class's resource at that path, or null when there is none.
	 */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		if(!images.containsKey(key)) {
			try (InputStream in = clazz.getResourceAsStream(path)) {
				images.put(key, in == null ? null : new Image(Display.getCurrent(), in));
			} catch (IOException e) {
				return null;
			}
		}
		return images.get(key);
	}

	public static Cursor getCursor(int id) {
		if(!cursors.containsKey(id)) {
			cursors.put(id, new Cursor(Display.getCurrent(), id));
		}
		return cursors.get(id);
	}
}
