/*
 * Popup action delegate that compiles the selected file: the workbench reports the active part and
 * the selection, and run hands the file to a fresh VelbeVoConsole shown in the console view. The
 * console runs as the task of a progress dialog, is cleaned up, and the project is refreshed
 * afterwards.
 */
package velbevo.popup.actions;

import velbevo.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;

/**
 * The compile action on a .jarc file: runs VelbeVoConsole on it, with its output in a console.
 */
public class CompileAction implements IObjectActionDelegate {
    private Shell shell;
    private IFile file;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // Kept as the parent of the progress dialog in run.
        shell = targetPart.getSite().getShell();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // Reset first, so a selection that isn't a file leaves null rather than an earlier file.
        file = null;
        if(selection instanceof IStructuredSelection) {
            Object o = ((IStructuredSelection)selection).getFirstElement();
            if(o instanceof IFile) {
                file = (IFile)o;
            }
        }
    }

    public void run(IAction action) {
        VelbeVoConsole console = new VelbeVoConsole("Jar Compiler console", Activator.getImageDescriptor("velbevo/preferences/jarc_16.png"));
        IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
        // Each run registers a new console instead of reusing an earlier one.
        manager.addConsoles(new IConsole[] { console });
        manager.showConsoleView(console);
        console.setFile(file);
        try {
            // Forked and cancelable; this call returns only after the console's task ends, so
            // cleanup and the refresh follow the compile.
            new ProgressMonitorDialog(shell).run(true, true, console);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        console.cleanup();
        try {
            // The build directory may lie in the project, so its new files show there.
            file.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }
}
