/*
 * Builds a resource editor on its own Shell and, in open(Display), runs a nested event loop until
 * the shell is disposed. The type combo decides which input counts: showType enables either the
 * file field with its browse arrow or the multi-line text, and the Save handler reads the matching
 * one into a new ResourceData. Callers fill the fields through the setters before calling
 * open(Display), since that call blocks and the widgets are disposed once it returns.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Window asking for one resource: its ID, its type, and a file (ICON, BITMAP, CURSOR, FONT,
 * MESSAGETABLE) or a text (every other type); open(Display) blocks and returns it.
 */
public class ResourceWin extends Shell {
	/** The types whose resource is a file, as VelbeVo tells them apart. */
	private static final List<String> FILE_TYPES = Arrays.asList("ICON", "BITMAP", "CURSOR", "FONT", "MESSAGETABLE");
	private Text idText;
	private Combo typeCombo;
	private Text fileText;
	private Button fileButton;
	private Text resourceText;
	private Button discardableButton;
	/**
	 * Null until Save is pressed with a non-empty ID; open(Display) returns whatever it holds once
	 * the window is gone.
	 */
	private ResourceData data = null;

	public ResourceWin(Display display, int style) {
		super(display, style);
		// The widgets are built here, so the setters can be used as soon as the constructor
		// returns.
		createContents();
	}

	/**
	 * Opens the dialog and blocks until it is closed.
	 * @return the resource, or null if none was saved
	 */
	public ResourceData open(Display display) {
		open();
		// close() disposes the shell, which ends this loop; meanwhile events for this window and
		// the rest of the display keep being dispatched.
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Stays null after Cancel, the close box, or Save with an empty ID.
		return data;
	}

	protected void createContents() {
		setText("Resource Editor");
		setSize(400, 300);
		setLayout(new FormLayout());
		setImage(SWTResourceManager.getImage(ResourceWin.class, "/velbevo/preferences/jarc_16.png"));

		final Label idLabel = new Label(this, SWT.NONE);
		final FormData fd_idLabel = new FormData();
		fd_idLabel.top = new FormAttachment(0, 8);
		fd_idLabel.left = new FormAttachment(0, 5);
		idLabel.setLayoutData(fd_idLabel);
		idLabel.setText("ID:");

		idText = new Text(this, SWT.BORDER);
		final FormData fd_idText = new FormData();
		fd_idText.top = new FormAttachment(0, 5);
		// The ID field starts 60 pixels in and ends at half the client width; the Type label and
		// combo share the rest of that row.
		fd_idText.left = new FormAttachment(0, 60);
		fd_idText.right = new FormAttachment(50, 0);
		idText.setLayoutData(fd_idText);

		final Label typeLabel = new Label(this, SWT.NONE);
		final FormData fd_typeLabel = new FormData();
		fd_typeLabel.top = new FormAttachment(idLabel, 0, SWT.TOP);
		fd_typeLabel.left = new FormAttachment(idText, 10, SWT.RIGHT);
		typeLabel.setLayoutData(fd_typeLabel);
		typeLabel.setText("Type:");

		// DROP_DOWN without READ_ONLY lets the user type a type that isn't listed; such a name, or
		// a listed one in other letter case, counts as a text type because isFileType compares
		// exactly.
		typeCombo = new Combo(this, SWT.DROP_DOWN);
		typeCombo.setItems(new String[] {"ICON", "BITMAP", "CURSOR", "FONT", "MESSAGETABLE", "RCDATA", "STRINGTABLE"});
		// Preselects ICON; the listener is added after this, so the first enabling comes from the
		// showType call at the end of createContents.
		typeCombo.select(0);
		typeCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Runs on every edit of the combo text, so typing "BITMAP" letter by letter
				// enables the file field only at the last letter.
				showType();
			}
		});
		final FormData fd_typeCombo = new FormData();
		fd_typeCombo.top = new FormAttachment(idText, 0, SWT.TOP);
		fd_typeCombo.left = new FormAttachment(typeLabel, 5, SWT.RIGHT);
		fd_typeCombo.right = new FormAttachment(100, -5);
		typeCombo.setLayoutData(fd_typeCombo);

		final Label fileLabel = new Label(this, SWT.NONE);
		final FormData fd_fileLabel = new FormData();
		fd_fileLabel.top = new FormAttachment(idText, 10, SWT.BOTTOM);
		fd_fileLabel.left = new FormAttachment(idLabel, 0, SWT.LEFT);
		fileLabel.setLayoutData(fd_fileLabel);
		fileLabel.setText("File:");

		fileText = new Text(this, SWT.BORDER);
		final FormData fd_fileText = new FormData();
		fd_fileText.top = new FormAttachment(fileLabel, 0, SWT.TOP);
		fd_fileText.left = new FormAttachment(idText, 0, SWT.LEFT);
		// Stops 27 pixels from the right edge to leave room for the browse arrow, which spans from
		// 22 to 5 pixels from that edge.
		fd_fileText.right = new FormAttachment(100, -27);
		fileText.setLayoutData(fd_fileText);

		fileButton = new Button(this, SWT.ARROW);
		fileButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Starts at the name already in the field; a cancelled dialog returns null and the
				// field is left as it was.
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFileName(fileText.getText());
				String file = dialog.open();
				if(file != null) {
					fileText.setText(file);
				}
			}
		});
		final FormData fd_fileButton = new FormData();
		fd_fileButton.top = new FormAttachment(fileText, 0, SWT.TOP);
		fd_fileButton.left = new FormAttachment(100, -22);
		fd_fileButton.right = new FormAttachment(100, -5);
		fileButton.setLayoutData(fd_fileButton);
		fileButton.setText("button");

		final Label textLabel = new Label(this, SWT.NONE);
		final FormData fd_textLabel = new FormData();
		fd_textLabel.top = new FormAttachment(fileText, 10, SWT.BOTTOM);
		fd_textLabel.left = new FormAttachment(idLabel, 0, SWT.LEFT);
		textLabel.setLayoutData(fd_textLabel);
		textLabel.setText("Text:");

		resourceText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);

		discardableButton = new Button(this, SWT.CHECK);
		discardableButton.setText("Discardable");

		final Button saveButton = new Button(this, SWT.NONE);
		saveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				// An empty ID saves nothing, so open(Display) returns null just as after Cancel.
				if(idText.getText().length() > 0) {
					// Read before close() disposes the widgets.
					data = new ResourceData();
					data.resId = idText.getText();
					data.resType = typeCombo.getText();
					// Only the field matching the type at save time is kept; with type RCDATA, for
					// example, the file field is ignored even if it holds a path.
					data.resource = isFileType() ? fileText.getText() : resourceText.getText();
					data.discardable = discardableButton.getSelection();
				}
				close();
			}
		});
		final FormData fd_saveButton = new FormData();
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
		// Both edges hang on Save's bottom edge, giving Cancel the same 23-pixel height as Save,
		// which runs from 28 to 5 pixels above the bottom.
		fd_cancelButton.top = new FormAttachment(saveButton, -23, SWT.BOTTOM);
		fd_cancelButton.bottom = new FormAttachment(saveButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(100, -74);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");

		// The check box sits above Save, and the text fills the space between.
		final FormData fd_discardableButton = new FormData();
		// These layouts are set here, after Save exists, because they refer to it; the resource
		// text in turn refers to the check box.
		fd_discardableButton.bottom = new FormAttachment(saveButton, -5, SWT.TOP);
		fd_discardableButton.left = new FormAttachment(idLabel, 0, SWT.LEFT);
		discardableButton.setLayoutData(fd_discardableButton);

		final FormData fd_resourceText = new FormData();
		fd_resourceText.top = new FormAttachment(textLabel, 0, SWT.TOP);
		fd_resourceText.left = new FormAttachment(idText, 0, SWT.LEFT);
		fd_resourceText.right = new FormAttachment(100, -5);
		fd_resourceText.bottom = new FormAttachment(discardableButton, -5, SWT.TOP);
		resourceText.setLayoutData(fd_resourceText);

		// Sets the enabled state for the preselected ICON type.
		showType();
	}

	private boolean isFileType() {
		return FILE_TYPES.contains(typeCombo.getText());
	}

	/**
	 * Enables the file field for a file type and the text field for any other type.
	 */
	private void showType() {
		// Disabled widgets keep their contents, so switching the type back and forth loses nothing
		// typed in either field.
		fileText.setEnabled(isFileType());
		fileButton.setEnabled(isFileType());
		resourceText.setEnabled(!isFileType());
	}

	/**
	 * These fill the fields before open(); Text.setText rejects null.
	 */
	public void setResourceId(String id) {
		idText.setText(id);
	}

	public void setResourceType(String type) {
		typeCombo.setText(type);
	}

	public void setResourceFile(String file) {
		fileText.setText(file);
	}

	public void setResourceText(String text) {
		resourceText.setText(text);
	}

	/**
	 * Its state goes into ResourceData.discardable when Save is pressed.
	 */
	public void setDiscardable(boolean discardable) {
		discardableButton.setSelection(discardable);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Shell#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
