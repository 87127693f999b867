/*
 * Helpers for UI tests on the display thread: they create workspace files, point preferences at
 * stub tools, pump the event loop, and find and trigger widgets by type and text. whenOpen is
 * scheduled before a blocking open(Display) call, so its step runs inside that dialog's own event
 * loop.
 */
package velbevo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/** Test helpers: workspace files, and finding and driving widgets on the UI thread. */
public class Ui {
	public static final String ROOT = System.getProperty("velbevo.root");

	public static IFile file(String name, String content) throws Exception {
		// The nanoTime suffix gives each call its own fresh project, so files from earlier tests
		// don't clash.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("p" + System.nanoTime());
		project.create(null);
		project.open(null);
		IFile file = project.getFile(name);
		file.create(new ByteArrayInputStream(content.getBytes()), true, null);
		return file;
	}

	public static void setPref(String key, String value) {
		Activator.getDefault().getPreferenceStore().setValue(key, value);
	}

	public static void usingStubs() {
		// The stub paths lie under the velbevo.root system property.
		setPref("jarcPathPref", ROOT + "/stubs/jarc");
		setPref("gccPathPref", ROOT + "/stubs/jarc/MingW/bin");
		setPref("jarcHelpDir", ROOT + "/help");
	}

	/** Runs the event loop until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 60 seconds; when no event is pending it sleeps 10 ms instead of spinning.
		// Display.getCurrent is non-null only on the UI thread.
		long end = System.currentTimeMillis() + 60000;
		while(!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > end) throw new AssertionError("timed out");
			if(!Display.getCurrent().readAndDispatch()) Thread.sleep(10);
		}
	}

	/** Runs the step on the window of that type once it is open. */
	public static <T extends Shell> void whenOpen(Class<T> type, Consumer<T> step) {
		Display display = Display.getCurrent();
		// Checks every 50 ms and reschedules itself until a visible shell of the type appears,
		// then runs the step once.
		display.timerExec(50, () -> {
			for(Shell s : display.getShells()) {
				if(type.isInstance(s) && s.isVisible()) {
					step.accept(type.cast(s));
					return;
				}
			}
			whenOpen(type, step);
		});
	}

	/** The first control of the type under c whose text or tool tip is the given one (null: any). */
	public static <T extends Control> T find(Composite c, Class<T> type, String text) {
		for(Control child : c.getChildren()) {
			// Searches depth first, so a match inside an earlier child's subtree wins over a later
			// sibling.
			if(type.isInstance(child) && (text == null || text.equals(label(child)) || text.equals(child.getToolTipText()))) return type.cast(child);
			if(child instanceof Composite) {
				T found = find((Composite)child, type, text);
				if(found != null) return found;
			}
		}
		return null;
	}

	private static String label(Control c) {
		if(c instanceof Button) return ((Button)c).getText();
		if(c instanceof Group) return ((Group)c).getText();
		if(c instanceof Text) return ((Text)c).getText();
		return null;
	}

	public static Table table(Composite c, String group) {
		return find(find(c, Group.class, group), Table.class, null);
	}

	public static void click(Control c) {
		Event e = new Event();
		e.button = 1;
		c.notifyListeners(SWT.MouseDown, e);
		// A MouseDown handler may close the window, so MouseUp is sent only while the control
		// still exists.
		if(!c.isDisposed()) c.notifyListeners(SWT.MouseUp, e);
	}

	public static void click(Composite c, String button) {
		click(find(c, Button.class, button));
	}

	public static void menu(Table table, int row, String item) {
		// The row is selected first so that handlers reading the table's selection see it; the
		// menu itself is never shown.
		table.setSelection(row);
		for(MenuItem m : table.getMenu().getItems()) {
			// Fires Selection on every item with that text, not only the first.
			if(item.equals(m.getText())) m.notifyListeners(SWT.Selection, new Event());
		}
	}

	/** The index-th text field among c's own children. */
	public static Text text(Composite c, int index) {
		for(Control child : c.getChildren()) {
			// The index counts only Text children of c itself, so 0 is the first text field at
			// that level.
			if(child instanceof Text && index-- == 0) return (Text)child;
		}
		return null;
	}

	public static File tempDir() throws Exception {
		File dir = File.createTempFile("velbevo", "");
		// The temp file only reserves a unique name; it is deleted and recreated as a directory.
		dir.delete();
		dir.mkdirs();
		return dir;
	}
}
