/*
 * Shows a small window where a user types a directory or picks one with the arrow button, which
 * opens a directory browser. open(Display) shows the shell and runs the display's event loop until
 * the shell is disposed, then returns linkPath. Only save(), reached by the Save button or Enter,
 * sets linkPath, and only from a non-empty field. Cancel closes without setting it. setLinkPath
 * can fill the field before open is called.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Window asking for one link path directory; open(Display) blocks and returns it.
 */
public class EditLinkPath extends Shell {
	private Text linkPathText;
	/**
	 * Stays null after Cancel, the close box, or Save with an empty field, so callers must treat
	 * null as no answer.
	 */
	private String linkPath = null;

	public EditLinkPath(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Opens the dialog and blocks until it is closed.
	 * @return the entered directory, or null if none was saved
	 */
	public String open(Display display) {
		open();
		// Events for every window of the display run here, and the loop ends only when close()
		// disposes this shell.
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return linkPath;
	}

	protected void createContents() {
		setText("Link Path Editor");
		setSize(319, 120);
		setLayout(new FormLayout());
		setImage(SWTResourceManager.getImage(EditLinkPath.class, "/velbevo/preferences/jarc_16.png"));

		final Label linkPathLabel = new Label(this, SWT.NONE);
		final FormData fd_linkPathLabel = new FormData();
		fd_linkPathLabel.top = new FormAttachment(0, 5);
		fd_linkPathLabel.left = new FormAttachment(0, 5);
		linkPathLabel.setLayoutData(fd_linkPathLabel);
		linkPathLabel.setText("Link Path:");

		linkPathText = new Text(this, SWT.BORDER);
		linkPathText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter saves like the Save button.
				if(e.keyCode == SWT.CR) {
					save();
				}
			}
		});
		final FormData fd_linkPathText = new FormData();
		fd_linkPathText.top = new FormAttachment(linkPathLabel, 5, SWT.BOTTOM);
		fd_linkPathText.left = new FormAttachment(linkPathLabel, 0, SWT.LEFT);
		linkPathText.setLayoutData(fd_linkPathText);

		final Button saveButton = new Button(this, SWT.NONE);
		saveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				save();
			}
		});
		final FormData fd_saveButton = new FormData();
		// Save sits at the bottom left: 69 pixels wide (from 5 to 74) and 23 tall, ending 5 pixels
		// above the bottom edge.
		fd_saveButton.right = new FormAttachment(0, 74);
		fd_saveButton.top = new FormAttachment(100, -28);
		fd_saveButton.bottom = new FormAttachment(100, -5);
		fd_saveButton.left = new FormAttachment(0, 5);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("Save");

		final Button cancelButton = new Button(this, SWT.NONE);
		cancelButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				close();
			}
		});
		final FormData fd_cancelButton = new FormData();
		// Cancel takes its top and bottom from Save's bottom, so both share one 23-pixel row; its
		// left and right place it 69 pixels wide at the right edge.
		fd_cancelButton.top = new FormAttachment(saveButton, -23, SWT.BOTTOM);
		fd_cancelButton.bottom = new FormAttachment(saveButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(100, -74);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");

		final Button button = new Button(this, SWT.ARROW);
		// The field's right edge can only be attached once the arrow button exists, so it is set
		// here; the field then stretches to 5 pixels short of the arrow.
		fd_linkPathText.right = new FormAttachment(button, -5, SWT.LEFT);
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Starts browsing at the directory already in the field.
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setFilterPath(linkPathText.getText());
				String dir = dialog.open();
				if(dir != null) {
					linkPathText.setText(dir);
				}
			}
		});
		final FormData fd_button = new FormData();
		// The arrow is 17 pixels wide, lines up with Cancel's right edge, and its top lines up
		// with the text field.
		fd_button.left = new FormAttachment(cancelButton, -17, SWT.RIGHT);
		fd_button.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		fd_button.top = new FormAttachment(linkPathText, 0, SWT.TOP);
		button.setLayoutData(fd_button);
		button.setText("button");
	}

	/**
	 * Keeps a non-empty field as the answer, then closes.
	 */
	private void save() {
		if(linkPathText.getText().length() > 0) {
			linkPath = linkPathText.getText();
		}
		close();
	}

	/**
	 * Only fills the field; linkPath changes only when the user saves.
	 */
	public void setLinkPath(String path) {
		linkPathText.setText(path);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Shell#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
