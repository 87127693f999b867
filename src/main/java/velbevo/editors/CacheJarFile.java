/*
 * Asks for a directory to cache compiled jar files in and hands the choice back to the caller. The
 * constructor builds the widgets through createContents, a caller may prefill the field with
 * setDir, and open(Display) then shows the window and runs the event loop until it is disposed.
 * The Save handler copies the field into dirPath and raises okFlag before closing, so open can
 * still return the path after the widgets are gone. Cancel or the window's close box leaves okFlag
 * false and yields null. The arrow button browses with a DirectoryDialog that starts at the
 * jarcPathPref preference.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import velbevo.Activator;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CacheJarFile extends Shell {
	private Text cacheDir;
	private String dirPath = null;
	/**
	 * Set only by Save; it tells a saved empty path apart from a cancel, because Save stores the
	 * field text even when it is empty.
	 */
	private boolean okFlag = false;
	String desc = "This dialog is used to cache the compiled jar file so that is does not need to compile the jar file unless it has changed.";

	public CacheJarFile(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Opens the dialog and blocks until it is closed.
	 * @return the chosen directory, or null if the dialog was cancelled
	 */
	public String open(Display display) {
		open();
		// Running the event loop here makes the call block until Save, Cancel or the close box
		// disposes the shell.
		while (!isDisposed()) {
			if (!display.readAndDispatch()){
				display.sleep();
			}
		}
		// Once the shell is disposed the Text widget can no longer be read, so the result comes
		// from the fields the Save handler copied.
		if(okFlag) return dirPath;
		return null;
	}

	protected void createContents() {
		setText("Cache Jar File");
		setSize(477, 144);
		setLayout(new FormLayout());

		final Label label = new Label(this, SWT.WRAP);
		label.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		final FormData fd_label = new FormData();
		fd_label.bottom = new FormAttachment(0, 45);
		fd_label.right = new FormAttachment(100, -5);
		fd_label.top = new FormAttachment(0, 5);
		fd_label.left = new FormAttachment(0, 5);
		label.setLayoutData(fd_label);
		label.setText(desc);

		final Label cacheDirectoryLabel = new Label(this, SWT.NONE);
		cacheDirectoryLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NONE));
		final FormData fd_cacheDirectoryLabel = new FormData();
		fd_cacheDirectoryLabel.top = new FormAttachment(label, 5, SWT.BOTTOM);
		fd_cacheDirectoryLabel.left = new FormAttachment(label, 0, SWT.LEFT);
		cacheDirectoryLabel.setLayoutData(fd_cacheDirectoryLabel);
		cacheDirectoryLabel.setText("Cache Directory:");

		cacheDir = new Text(this, SWT.BORDER);
		cacheDir.setToolTipText("Select a driectory to place cached files into.");
		final FormData fd_cacheDir = new FormData();
		fd_cacheDir.top = new FormAttachment(cacheDirectoryLabel, 0, SWT.TOP);
		fd_cacheDir.left = new FormAttachment(cacheDirectoryLabel, 5, SWT.RIGHT);
		cacheDir.setLayoutData(fd_cacheDir);

		final Button button = new Button(this, SWT.ARROW);
		button.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(final SelectionEvent e) {
		    // Starts browsing at the jarcPathPref in use.
		    Preferences prefs = Activator.getDefault().getPluginPreferences();
		    String tabbyPath = prefs.getString("jarcPathPref");
		    // Turns every backslash into a forward slash for the dialog's start folder, e.g.
		    // C:\Jarc becomes C:/Jarc; the regex needs four backslashes in source to match one.
		    tabbyPath = tabbyPath.replaceAll("\\\\", "/");
		    DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setFilterPath(tabbyPath);
			String dir = dialog.open();
			// A null result means the directory dialog was cancelled, so the field keeps its
			// previous text.
			if(dir != null)
				cacheDir.setText(dir);
			}
		});
		// The field stretches to 5 pixels short of the arrow button, whose horizontal position is
		// set only once the Cancel button exists.
		fd_cacheDir.right = new FormAttachment(button, -5, SWT.LEFT);
		final FormData fd_button = new FormData();
		// The arrow button's height is fixed at 19 pixels from the field's top edge.
		fd_button.bottom = new FormAttachment(cacheDir, 19, SWT.TOP);
		fd_button.top = new FormAttachment(cacheDir, 0, SWT.TOP);
		button.setLayoutData(fd_button);
		button.setText("button");

		final Button saveButton = new Button(this, SWT.NONE);
		saveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				// An empty field still counts as saved, so open returns an empty string rather
				// than null.
				dirPath = cacheDir.getText();
				okFlag = true;
				close();
			}
		});
		final FormData fd_saveButton = new FormData();
		fd_saveButton.right = new FormAttachment(0, 70);
		fd_saveButton.top = new FormAttachment(100, -28);
		fd_saveButton.bottom = new FormAttachment(100, -5);
		fd_saveButton.left = new FormAttachment(cacheDirectoryLabel, 0, SWT.LEFT);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("Save");

		final Button cancelButton = new Button(this, SWT.NONE);
		// Pins the arrow button to the right edge of Cancel, making it 17 pixels wide and aligned
		// with the dialog's right margin.
		fd_button.left = new FormAttachment(cancelButton, -17, SWT.RIGHT);
		fd_button.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		cancelButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				close();
			}
		});
		final FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(saveButton, -23, SWT.BOTTOM);
		fd_cancelButton.bottom = new FormAttachment(saveButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(100, -70);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");

	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Shell#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Prefills the directory field; it can only be called after construction, since createContents
	 * creates cacheDir, and before the shell is disposed.
	 */
	public void setDir(String dir) {
		cacheDir.setText(dir);
	}

}
