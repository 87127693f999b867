/*
 * Drives the .jarc editor through its widgets. Each test writes ini text into a workspace file and
 * opens it with the workbench, then reaches the editor's VelbeVo panel by reflection. Dialogs
 * opened by buttons and table menus are scripted by whenOpen handlers, each registered before the
 * click that opens its window. Results are checked in the widgets and again in the IniFile read
 * back after doSave. open sets the shared file and editor fields that saved relies on, and after
 * each test all editors are closed without saving.
 */
package velbevo.editors;

import static org.junit.jupiter.api.Assertions.*;
import static velbevo.Ui.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class EditorTest {
	/**
	 * Looked up from the active workbench window when the test instance is built; open and close
	 * both use this page.
	 */
	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	IFile file;
	IEditorPart editor;

	/**
	 * The panel is a private field of VelbeVoEditor, so it is read by reflection; renaming that
	 * field makes every test here fail with NoSuchFieldException.
	 */
	VelbeVo open(String ini) throws Exception {
		file = file("x.jarc", ini);
		editor = IDE.openEditor(page, file);
		Field velbeVo = VelbeVoEditor.class.getDeclaredField("velbeVo");
		velbeVo.setAccessible(true);
		return (VelbeVo)velbeVo.get(editor);
	}

	@AfterEach
	public void close() {
		// Passing false closes without a save prompt, so an editor left dirty by a failed test
		// cannot hold up the next test with a dialog.
		page.closeAllEditors(false);
	}

	/**
	 * Joins each row's first-column text with a trailing comma, so three jars read as
	 * "a.jar,b.jar,c.jar," and an empty table reads as "".
	 */
	static String rows(Table t) {
		StringBuilder s = new StringBuilder();
		for(TableItem ti : t.getItems()) s.append(ti.getText()).append(',');
		return s.toString();
	}

	/**
	 * Saves without a progress monitor, then parses the file on disk again, so the checks see what
	 * was written rather than the editor's widgets.
	 */
	IniFile saved() {
		editor.doSave(null);
		return new IniFile(file.getLocation().toOSString());
	}

	@Test
	public void showsTheIniAndWritesEveryEditBackOnSave() throws Exception {
		// A real jar with two top-level classes, one inner class and a non-class entry; a.jar and
		// b.jar name paths under /x, so only this jar supplies classes to the Class dialog.
		File jar = File.createTempFile("classes", ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for(String e : new String[] {"q/A.class", "p/Main$1.class", "p/Main.class", "p/notes.txt"}) {
				out.putNextEntry(new ZipEntry(e));
			}
		}
		// Each table gets one entry. RES1 holds a resource whose text a~b is shown in the editor
		// as a line break, as the later edit dialog check "R1 a\nb" confirms.
		VelbeVo v = open("[JarFiles]\na.jar=/x/a.jar\nb.jar=/x/b.jar\nc.jar=" + jar + "\n[SOFiles]\nlibz.so=/x/libz.so\n"
				+ "[LinkPaths]\nPATH1=/x/lib\n[RES1]\nresid=R1\nrestype=RCDATA\nresource=a~b\ndiscardable=true\n"
				+ "[Settings]\nexeName=app\nclassName=p.Old\nbuildDir=/x/build\nconsoleBuild=true\n");
		Table jars = table(v, "Jar Files To Compile");
		Table resources = table(v, "Resources");
		assertEquals("a.jar,b.jar,c.jar,", rows(jars));
		assertEquals("libz.so,", rows(table(v, "SOs to Link")));
		assertEquals("/x/lib,", rows(table(v, "Link Paths")));
		// Columns 0, 1 and 2 of a resource row hold its id, type and text.
		assertEquals("R1 RCDATA a~b", resources.getItem(0).getText(0) + " " + resources.getItem(0).getText(1) + " " + resources.getItem(0).getText(2));
		assertNotNull(find(v, Text.class, "p.Old"));
		assertNotNull(find(v, Text.class, "/x/build"));
		Button console = find(v, Button.class, "Console type compile.");
		assertTrue(console.getSelection());
		// Loading the ini must not mark the editor dirty; the Class selection below is the first
		// change that does.
		assertFalse(editor.isDirty());

		// The Class button lists the jars' top level classes; the readable jar's alone.
		String[] listed = new String[1];
		// Expected "p.Main,q.A": Main$1 is inner and notes.txt is not a class, so both are
		// dropped, and p.Main comes first although q/A.class is stored first in the jar.
		whenOpen(SelectMainClass.class, w -> {
			List list = find(w, List.class, null);
			listed[0] = String.join(",", list.getItems());
			list.setSelection(0);
			click(w, "Select");
		});
		click(v, "Class");
		assertEquals("p.Main,q.A", listed[0]);
		assertNotNull(find(v, Text.class, "p.Main"));
		assertTrue(editor.isDirty());

		// Jar moves: the ini key order follows the table.
		jars.setSelection(0);
		// Down on row 0 turns a,b,c into b,a,c; up on row 2 then lifts c above a, giving b,c,a.
		click(v, "Move jar file down in compile list.");
		jars.setSelection(2);
		click(v, "Move jar file up in compile list.");
		assertEquals("b.jar,c.jar,a.jar,", rows(jars));
		// Top on the last row gives a,b,c, and Bottom on the first row returns to b,c,a, so these
		// two moves cancel out.
		menu(jars, 2, "Move to Top");
		menu(jars, 0, "Move to Bottom");
		assertEquals("b.jar,c.jar,a.jar,", rows(jars));
		// The edit replaces b.jar at row 0, and the table shows only the file name d.jar; the
		// saved key keeps that first position.
		whenOpen(EditJarFile.class, w -> {
			text(w, 0).setText("/y/d.jar");
			click(w, "Save");
		});
		menu(jars, 0, "Edit Selection");
		assertEquals("d.jar,c.jar,a.jar,", rows(jars));

		// Cancelling the cache dialog must leave no CachedJars section, as the check after saving
		// confirms.
		whenOpen(CacheJarFile.class, w -> click(w, "Cancel"));
		menu(jars, 0, "Cache Jar");
		// Saving an empty SO path leaves /x/libz.so stored, as the check after saving shows.
		whenOpen(EditSO.class, w -> {
			text(w, 0).setText("");
			click(w, "Save");
		});
		menu(table(v, "SOs to Link"), 0, "Edit Selection");
		// The link path keeps its PATH1 key while its value becomes /x/lib2.
		whenOpen(EditLinkPath.class, w -> {
			text(w, 0).setText("/x/lib2");
			click(w, "Save");
		});
		menu(table(v, "Link Paths"), 0, "Edit Selection");

		// Resources: one added, one edited, each in its own RES<n> section.
		whenOpen(ResourceWin.class, w -> {
			// The added resource is saved as RES2, with its line break stored as ~ and discardable
			// true.
			text(w, 0).setText("R2");
			find(w, Combo.class, null).setText("STRINGTABLE");
			text(w, 2).setText("x\ny");
			find(w, Button.class, "Discardable").setSelection(true);
			click(w, "Save");
		});
		// The search is limited to the Resources group, so this click hits that group's Add
		// button.
		click(find(v, org.eclipse.swt.widgets.Group.class, "Resources"), "Add");
		String[] shown = new String[1];
		// Editing row 0 shows R1 with a~b as a line break and discardable ticked. Renaming it to
		// R3 and unticking keeps the type and text, so RES1 saves as R3 RCDATA a~b with
		// discardable false.
		whenOpen(ResourceWin.class, w -> {
			Button discardable = find(w, Button.class, "Discardable");
			shown[0] = text(w, 0).getText() + " " + text(w, 2).getText() + " " + discardable.getSelection();
			text(w, 0).setText("R3");
			discardable.setSelection(false);
			click(w, "Save");
		});
		menu(resources, 0, "Edit Selection");
		assertEquals("R1 a\nb true", shown[0]);

		// The key filter lets a letter through and stops a space.
		Text exe = find(v, Text.class, "app");
		Event letter = key('z');
		exe.notifyListeners(SWT.KeyDown, letter);
		// Sending KeyDown does not change the text, so setText puts in the letter the filter let
		// through.
		exe.setText("appz");
		Event space = key(' ');
		exe.notifyListeners(SWT.KeyDown, space);
		assertTrue(letter.doit);
		assertFalse(space.doit);
		// setSelection sends no Selection event, so the event is sent by hand; the editor then
		// saves consoleBuild=false.
		console.setSelection(false);
		console.notifyListeners(SWT.Selection, new Event());

		IniFile ini = saved();
		assertFalse(editor.isDirty());
		// The saved file opens with a comment header before any section.
		assertTrue(Files.readString(file.getLocation().toFile().toPath()).startsWith("; Comments start with a semicolon."));
		// The key order follows the table, d,c,a, and the edited jar keeps its place under its new
		// name.
		assertEquals("[d.jar, c.jar, a.jar]", Arrays.toString(ini.getSectionKeys("JarFiles")));
		assertEquals("/y/d.jar", ini.getSectionValueAsString("JarFiles", "d.jar"));
		assertFalse(ini.sectionExists("CachedJars"));
		assertEquals("/x/libz.so", ini.getSectionValueAsString("SOFiles", "libz.so"));
		assertEquals("/x/lib2", ini.getSectionValueAsString("LinkPaths", "PATH1"));
		assertEquals("R3 RCDATA a~b", ini.getSectionValueAsString("RES1", "resid") + " " + ini.getSectionValueAsString("RES1", "restype") + " " + ini.getSectionValueAsString("RES1", "resource"));
		assertEquals("R2 STRINGTABLE x~y", ini.getSectionValueAsString("RES2", "resid") + " " + ini.getSectionValueAsString("RES2", "restype") + " " + ini.getSectionValueAsString("RES2", "resource"));
		assertTrue(ini.getSectionValueAsBoolean("RES2", "discardable"));
		assertFalse(ini.getSectionValueAsBoolean("RES1", "discardable"));
		assertEquals("appz", ini.getSectionValueAsString("Settings", "exeName"));
		assertEquals("p.Main", ini.getSectionValueAsString("Settings", "className"));
		assertEquals("false", ini.getSectionValueAsString("Settings", "consoleBuild"));
	}

	/**
	 * doit starts as true, so a listener that leaves it alone accepts the key and only a veto
	 * shows as false.
	 */
	static Event key(char c) {
		Event e = new Event();
		e.keyCode = c;
		e.character = c;
		e.doit = true;
		return e;
	}

	@Test
	public void helpIconOpensThePageAtItsAnchor() throws Exception {
		usingStubs();
		VelbeVo v = open("");
		String[] url = new String[1];
		// The help browser loads asynchronously, so closeOnLoad polls its URL instead of reading
		// it once.
		whenOpen(HelpPanel.class, w -> closeOnLoad(w, url, 100));
		click(find(v, CLabel.class, "Help for Jars To Compile."));
		// The anchor is the JarFiles section that this help icon belongs to.
		assertEquals("file://" + ROOT + "/help/UnixCompilerHelp.html#JarFiles", url[0]);
	}

	/**
	 * While the URL is empty or about:blank and tries remain, it checks again every 100 ms; 100
	 * tries wait about 10 seconds, then the window closes and url keeps the last value read.
	 */
	static void closeOnLoad(HelpPanel w, String[] url, int tries) {
		url[0] = find(w, Browser.class, null).getUrl();
		if((url[0].isEmpty() || url[0].equals("about:blank")) && tries > 0) w.getDisplay().timerExec(100, () -> closeOnLoad(w, url, tries - 1));
		else w.close();
	}
}
