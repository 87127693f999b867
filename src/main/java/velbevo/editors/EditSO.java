/*
 * Lets the user type or browse to an .so file path and hands it back. The constructor builds the
 * widgets, setSO may prefill the field, and open(Display) shows the window and processes events
 * until the shell is disposed, then returns so. The Save button and the Enter key are the only
 * places that set so, and only when the field is non-empty; Cancel, the close box or a blank field
 * all produce null.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditSO extends Shell {
	private Text soText;
	/**
	 * Holds the result after the widgets are gone; open reads it once the shell is disposed.
	 */
	private String so = null;
	
	public EditSO(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Opens the dialog and blocks until it is closed.
	 * @return the entered SO file, or null if none was saved
	 */
	public String open(Display display) {
		open();
		// Blocks the caller inside the event loop until one of the handlers or the window's close
		// box disposes the shell.
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return so;
	}

	protected void createContents() {
		setText("SO Editor");
		setSize(319, 120);
		setLayout(new FormLayout());
		setImage(SWTResourceManager.getImage(EditSO.class, "/velbevo/preferences/jarc_16.png"));

		final Label soFileLabel = new Label(this, SWT.NONE);
		final FormData fd_soFileLabel = new FormData();
		fd_soFileLabel.top = new FormAttachment(0, 5);
		fd_soFileLabel.left = new FormAttachment(0, 5);
		soFileLabel.setLayoutData(fd_soFileLabel);
		soFileLabel.setText("SO File:");

		soText = new Text(this, SWT.BORDER);
		soText.addKeyListener(new KeyAdapter() {
		   public void keyPressed(KeyEvent e){
		      // Enter acts like Save.
		      if(e.keyCode == SWT.CR) {
		    	  // Blank text is not stored, so pressing Enter on an empty field returns null
		    	  // like Cancel.
		    	  if(soText.getText().length() > 0) {
		    		  so = soText.getText(); 
		    	  }
		    	  close();
		      }
		    }
		 });

		final FormData fd_soText = new FormData();
		fd_soText.top = new FormAttachment(soFileLabel, 5, SWT.BOTTOM);
		fd_soText.left = new FormAttachment(soFileLabel, 0, SWT.LEFT);
		soText.setLayoutData(fd_soText);

		final Button saveButton = new Button(this, SWT.NONE);
		saveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
		    	  // Mirrors the Enter handler, so both ways of confirming give the same result.
		    	  if(soText.getText().length() > 0) {
		    		  so = soText.getText(); 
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
		fd_cancelButton.top = new FormAttachment(saveButton, -23, SWT.BOTTOM);
		fd_cancelButton.bottom = new FormAttachment(saveButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(100, -74);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");

		final Button button = new Button(this, SWT.ARROW);
		// The field's right edge follows the arrow button, 5 pixels to its left.
		fd_soText.right = new FormAttachment(button, -5, SWT.LEFT);
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		        dialog.setFilterNames(new String[] {"SO Files", "All Files (*.*)"});
		        dialog.setFilterExtensions(new String[] {"*.so", "*.*"});
		        String v = soText.getText();
		        // A typed path picks the starting folder from its absolute parent, e.g.
		        // /opt/lib/x.so starts in /opt/lib; a path with no parent leaves the dialog's
		        // default folder.
		        if(v != null && v.length() > 0) {
		        	File f = new File(v);
		        	// Start the dialog in the folder of the current file, if it has one
		        	File parent = f.getAbsoluteFile().getParentFile();
		        	if(parent != null) {
		        		dialog.setFilterPath(parent.getAbsolutePath());
		        	}
		        }
		        else {
		        	// An empty field starts browsing at a fixed drive root.
		        	dialog.setFilterPath("c:\\");
		        }
		        String file = dialog.open();
		        // A chosen file only fills the field as an absolute path; Save or Enter is still
		        // needed to return it.
		        if(file != null) {
		        	File f = new File(file);
		        	soText.setText(f.getAbsolutePath());
		        }
			}
		});
		final FormData fd_button = new FormData();
		// Aligns the 17-pixel arrow button with Cancel's right edge, so both sit at the same right
		// margin.
		fd_button.left = new FormAttachment(cancelButton, -17, SWT.RIGHT);
		fd_button.right = new FormAttachment(cancelButton, 0, SWT.RIGHT);
		fd_button.top = new FormAttachment(soText, 0, SWT.TOP);
		button.setLayoutData(fd_button);
		button.setText("button");

	}
	
	/**
	 * Prefills the field before open is called; the text becomes the result only if the user saves
	 * it.
	 */
	public void setSO(String path) {
		soText.setText(path);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Shell#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
