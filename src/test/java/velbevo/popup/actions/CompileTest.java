/*
 * Runs the Unix jar compile end to end. The JDK's javac and jar build small jars in a temp dir,
 * and a .jarc file points at them. The compile starts as the context menu starts it, then the
 * tests check the console text, the generated makefile and the built executable. Each test begins
 * with fixed gmake and compression preferences and may change them. compile and early wait for the
 * console to settle before reading it.
 */
package velbevo.popup.actions;

import static org.junit.jupiter.api.Assertions.*;
import static velbevo.Ui.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IOConsole;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class CompileTest {
	File dir;

	@BeforeEach
	public void toolchain() throws Exception {
		usingStubs();
		setPref("gmakePref", "gmake");
		setPref("compressJarcPref", "false");
		dir = tempDir();
	}

	/** Compiles the source into a jar of the temp dir. */
	File jar(String name, String className, String source) throws Exception {
		// Each jar's source goes under a directory named after the jar, so lib and app build into
		// separate class trees.
		File src = new File(dir, name + "/" + className.replace('.', '/') + ".java");
		src.getParentFile().mkdirs();
		Files.writeString(src.toPath(), source);
		String bin = System.getProperty("java.home") + "/bin/";
		// The classpath is lib.jar, so app compiles only once lib is built, which is the order
		// settings uses.
		run(bin + "javac", "--release", "17", "-cp", dir + "/lib.jar", "-d", dir + "/" + name, src.getPath());
		File jar = new File(dir, name + ".jar");
		jar.delete();
		// -C packs just the one class under its package path, so p.Main becomes p/Main.class at
		// the jar root.
		run(bin + "jar", "cf", jar.getPath(), "-C", dir + "/" + name, className.replace('.', '/') + ".class");
		return jar;
	}

	static String run(String... command) throws Exception {
		// stderr is merged into stdout so a non-zero exit shows all output in the assert message.
		// Reading to the end before waitFor keeps a full pipe from stalling the process.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	File lib(String greeting) throws Exception {
		return jar("lib", "q.Lib", "package q; public class Lib { public static String hi() { return \"" + greeting + "\"; } }");
	}

	/**
	 * lib.jar is listed before app.jar, so it compiles first.
	 */
	String settings(String greeting) throws Exception {
		lib(greeting);
		jar("app", "p.Main", "package p; public class Main { public static void main(String[] a) { System.out.println(q.Lib.hi() + \" \" + a[0]); } }");
		return "[JarFiles]\nlib.jar=" + dir + "/lib.jar\napp.jar=" + dir + "/app.jar\n"
				+ "[Settings]\nbuildDir=" + dir + "/build\nexeName=hello\nclassName=p.Main\n";
	}

	/** Runs the compile action on the file, as its context menu does; gives the console text. */
	static String compile(IFile file) throws Exception {
		CompileAction action = new CompileAction();
		// The action gets the Project Explorer as its part and the file as its selection, as the
		// menu would, before run.
		action.setActivePart(null, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER));
		action.selectionChanged(null, new StructuredSelection(file));
		action.run(null);
		IConsole[] consoles = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
		// The newest console is the one this run opened.
		IOConsole console = (IOConsole)consoles[consoles.length - 1];
		assertEquals("Jar Compiler console", console.getName());
		// Waits until the last line is the done message, a failure or an error line, so no
		// half-written output is returned.
		waitUntil(() -> console.getDocument().get().matches("(?s).*(Compile: Done|[Ff]ailed.*|Error.*)\n"));
		return console.getDocument().get();
	}

	@Test
	public void compilesJarsSosAndArchivesIntoARunningExecutable() throws Exception {
		File so = new File(dir, "libz.so"), archive = new File(dir, "libw.a");
		Files.writeString(so.toPath(), "so");
		Files.writeString(archive.toPath(), "a");
		// A .so and a .a with dummy contents are linked from the directory given as PATH1.
		IFile file = file("x.jarc", settings("hello from lib") + "[SOFiles]\nlibz.so=" + so + "\nlibw.a=" + archive + "\n[LinkPaths]\nPATH1=" + dir + "\n");
		String out = compile(file);
		assertTrue(out.contains("Compiling: lib.jar\nCompiling: app.jar\nLinking: hello\n"), out);
		assertTrue(out.endsWith("Unix Jar Compile: Done\n"), out);
		String mk = Files.readString(new File(dir, "build/jarc.mk").toPath());
		// The makefile quotes the link path after -L and lists the SO entries by name in key
		// order.
		assertTrue(mk.contains("-L\"" + dir + "\" libz.so libw.a\n"), mk);
		// The executable prints lib's greeting followed by its first argument.
		assertEquals("hello from lib world\n", run(dir + "/build/hello", "world"));
	}

	@Test
	public void cachedJarIsReusedUntilTheRealJarChanges() throws Exception {
		File lib = new File(dir, "lib.jar"), cache = new File(dir, "cache");
		// CachedJars maps lib.jar to a cache directory; the first compile fills it and keeps a
		// copy of the real jar as lib.jar.t.
		IFile file = file("x.jarc", settings("old") + "[CachedJars]\nlib.jar=" + cache + "\n");
		String out = compile(file);
		assertTrue(out.contains("Compiling: lib.jar"), out);
		assertArrayEquals(Files.readAllBytes(lib.toPath()), Files.readAllBytes(new File(cache, "lib.jar.t").toPath()));

		// Reused: the cached jar and .t are copied, even with the real jar gone, so only app.jar is
		// compiled. Compressed, it still runs.
		File moved = new File(dir, "lib.moved");
		assertTrue(lib.renameTo(moved));
		setPref("compressJarcPref", "true");
		out = compile(file);
		assertTrue(moved.renameTo(lib));
		assertFalse(out.contains("Compiling: lib.jar"), out);
		assertTrue(out.contains("Compressing: hello"), out);
		assertEquals("old x\n", run(dir + "/build/hello", "x"));

		// The new lib's modification time is 5 s ahead, so the real jar is newer than the cache;
		// lib.jar compiles again and the cache's lib.jar matches the new jar.
		lib("new").setLastModified(System.currentTimeMillis() + 5000);
		out = compile(file);
		assertTrue(out.contains("Compiling: lib.jar"), out);
		assertEquals("new x\n", run(dir + "/build/hello", "x"));
		assertArrayEquals(Files.readAllBytes(lib.toPath()), Files.readAllBytes(new File(cache, "lib.jar").toPath()));
	}

	/** Runs the console itself on the settings; gives its exit code and text. */
	String early(String ini) throws Exception {
		// The console runs directly, without the action, so its exit code can be read.
		VelbeVoConsole console = new VelbeVoConsole("Jar Compiler console", null);
		console.setFile(file("x.jarc", ini));
		console.run(new NullProgressMonitor());
		console.cleanup();
		// Waits for a complete last line that is more than the dashed separator.
		waitUntil(() -> console.getDocument().get().endsWith("\n") && !console.getDocument().get().endsWith("----------\n"));
		return console.exitValue() + " " + console.getDocument().get();
	}

	@Test
	public void endsEarlyWithItsMessage() throws Exception {
		String ok = settings("x");
		// Each case has its own exit code: 2 with only a className, 9 without className, 7 for a
		// missing jar, 8 for a jar with no classes.
		assertTrue(early("[Settings]\nclassName=p.Main\n").startsWith("2 "));
		assertTrue(early(ok.replace("className=p.Main", "")).matches("(?s)9 .*Error: Missing Main-Class.\n"));
		assertTrue(early(ok.replace(dir + "/app.jar", dir + "/gone.jar")).startsWith("7 "));
		Files.writeString(new File(dir, "bad.jar").toPath(), "no classes");
		assertTrue(early(ok.replace(dir + "/app.jar", dir + "/bad.jar")).startsWith("8 "));
		// These preference changes stay set, so each later case keeps the earlier ones: nomake
		// gives 5, a gcc path lacking gcj45 gives 4, and a missing compiler path gives 1.
		setPref("gmakePref", "nomake");
		assertTrue(early(ok).matches("(?s)5 .*Error: Can not find '.*/nomake'\n"));
		setPref("gccPathPref", dir.getPath());
		assertTrue(early(ok).matches("(?s)4 .*Error: Can not find '.*/gcj45'\n"));
		setPref("jarcPathPref", dir + "/none");
		assertTrue(early(ok).matches("(?s)1 .*Error: Unix Jar Compiler not found at .*/none\n"));
	}
}
