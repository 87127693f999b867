/*
 * Lets the user type or browse to a jar file path and returns it to the caller. createContents
 * builds the field, Save, Cancel and a file-browse arrow; setJAR can prefill the field before
 * open(Display) shows the window and loops on events until it is disposed. Save and the Enter key
 * both copy a non-empty field into jar before closing, so a cancelled or empty entry leaves jar
 * null and open returns null.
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

public class EditJarFile extends Shell {
	private Text jarText;
	/**
	 * Stays null unless Save or Enter ran with non-empty text; it is the only result open reports.
	 */
	private String jar = null;
	
	public EditJarFile(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Opens the dialog and blocks until it is closed.
	 * @return the entered jar file, or null if none was saved
	 */
	public String open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Read after disposal, which is why the handlers store the text in jar instead of open
		// reading the widget.
		return jar;
	}

	protected void createContents() {
		setText("Jar Editor");
		setSize(319, 120);
		setLayout(new FormLayout());
		setImage(SWTResourceManager.getImage(EditJarFile.class, "/velbevo/preferences/jarc_16.png"));

		final Label jarFileLabel = new Label(this, SWT.NONE);
		final FormData fd_jarFileLabel = new FormData();
		fd_jarFileLabel.top = new FormAttachment(0, 5);
		fd_jarFileLabel.left = new FormAttachment(0, 5);
		jarFileLabel.setLayoutData(fd_jarFileLabel);
		jarFileLabel.setText("Jar File:");

		jarText = new Text(this, SWT.BORDER);
		jarText.addKeyListener(new KeyAdapter() {
		   public void keyPressed(KeyEvent e){
		      // Enter acts like Save.
		      if(e.keyCode == SWT.CR) {
		    	  // An empty field is ignored rather than saved, so Enter on a blank field behaves
		    	  // like Cancel.
		    	  if(jarText.getText().length() > 0) {
		    		  jar = jarText.getText();
		    	  }
		    	  close();
		      }
		    }
		 });

		final FormData fd_jarText = new FormData();
		fd_jarText.top = new FormAttachment(jarFileLabel, 5, SWT.BOTTOM);
		fd_jarText.left = new FormAttachment(jarFileLabel, 0, SWT.LEFT);
		jarText.setLayoutData(fd_jarText);

		final Button saveButton = new Button(this, SWT.NONE);
		saveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
	    	  // Same rule as the Enter key: blank text closes without a result.
	    	  if(jarText.getText().length() > 0) {
	    		  jar = jarText.getText();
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
		button.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		        dialog.setFilterNames(new String[] {"Jar Files", "All Files (*.*)"});
		        dialog.setFilterExtensions(new String[] {"*.jar", "*.*"});
		        String v = jarText.getText();
		        // With text present the dialog starts in that file's folder; a relative entry such
		        // as lib/a.jar is first resolved against the working directory, giving <working
		        // dir>/lib.
		        if(v != null && v.length() > 0) {
		        	File f = new File(v);
		        	// Start the dialog in the folder of the current file, if it has one
		        	File parent = f.getAbsoluteFile().getParentFile();
		        	if(parent != null) {
		        		dialog.setFilterPath(parent.getAbsolutePath());
		        	}
		        }
		        else {
		        	// With an empty field, browsing starts at a fixed drive root.
		        	dialog.setFilterPath("c:\\");
		        }
		        String file = dialog.open();
		        // Null means the file dialog was cancelled; otherwise the absolute path replaces
		        // the field text, but it is not returned until Save or Enter.
		        if(file != null) {
		        	File f = new File(file);
		        	jarText.setText(f.getAbsolutePath());
		        }
			}
		});
		// Set after the arrow button exists so the field can end 5 pixels left of it; the button
		// is 17 pixels wide at the right margin.
		fd_jarText.right = new FormAttachment(button, -5, SWT.LEFT);
		final FormData fd_button = new FormData();
		fd_button.left = new FormAttachment(100, -22);
		fd_button.right = new FormAttachment(100, -5);
		fd_button.top = new FormAttachment(jarText, 0, SWT.TOP);
		button.setLayoutData(fd_button);
		button.setText("button");

	}
	
	/**
	 * Prefills the field; the text becomes the result only if the user then saves it.
	 */
	public void setJAR(String path) {
		jarText.setText(path);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Shell#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
