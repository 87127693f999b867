/*
 * Eclipse editor part that embeds the VelbeVo composite and reports its dirty state to the
 * workbench. The .jarc file is loaded into an IniFile and handed to VelbeVo with the project's
 * directory; VelbeVo reports edits back through fireChange. Save and Save As delegate the writing
 * to VelbeVo, then refresh the workspace and fire the dirty property again.
 */
package velbevo.editors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The editor for .jarc files: hosts VelbeVo, and is told of every edit it makes.
 */
public class VelbeVoEditor extends EditorPart implements Changes {
	private VelbeVo velbeVo;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	public void createPartControl(Composite parent) {
		velbeVo = new VelbeVo(parent, SWT.NONE);
		velbeVo.setChange(this);
		IFile file = getFile();
		// The editor input has to adapt to an IFile with a local location; both the file and its
		// project are passed on as file-system paths.
		velbeVo.initScreen(new IniFile(file.getLocation().toOSString()), file.getProject().getLocation().toOSString());
	}

	public void fireChange(ChangeEvent event) {
		// Makes the workbench ask isDirty again, which defers to VelbeVo's own change record.
		firePropertyChange(PROP_DIRTY);
	}

	public boolean isDirty() {
		return velbeVo.hasChanged();
	}

	public void doSave(IProgressMonitor monitor) {
		velbeVo.saveInfo(monitor);
		saved(getFile());
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	public void doSaveAs() {
		SaveAsDialog dialog = new SaveAsDialog(getSite().getShell());
		dialog.setOriginalFile(getFile());
		if(dialog.open() != Window.OK) return;
		IPath path = dialog.getResult();
		// getResult can still be null after OK, and then nothing is written.
		if(path == null) return;
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		velbeVo.saveAsInfo(null, file.getLocation().toOSString());
		// From here on, later saves and getFile use the new file.
		setInput(new FileEditorInput(file));
		setPartName(file.getName());
		saved(file);
	}

	/**
	 * Lets the workspace see the written file, and clears the dirty mark.
	 */
	private void saved(IFile file) {
		try {
			// Refreshing the parent folder one level deep is enough to pick up a newly created
			// file.
			file.getParent().refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		firePropertyChange(PROP_DIRTY);
	}

	public void setFocus() {
		velbeVo.setFocus();
	}

	private IFile getFile() {
		return getEditorInput().getAdapter(IFile.class);
	}
}
