package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Window listing the classes of the jars in the JarFiles section; open(Display) blocks and returns
 * the chosen class name.
 */
public class SelectMainClass extends Shell {
	private List classList;
	private String mainClass = null;

	public SelectMainClass(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Opens the dialog and blocks until it is closed.
	 * @return the selected class, or null if none was selected
	 */
	public String open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Stays null after Cancel, the close box, or Select with nothing chosen.
		return mainClass;
	}

	protected void createContents() {
		setText("Select Main Class");
		setSize(400, 400);
		setLayout(new FormLayout());
		setImage(SWTResourceManager.getImage(SelectMainClass.class, "/velbevo/preferences/jarc_16.png"));

		classList = new List(this, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		classList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				select();
			}
		});

		final Button selectButton = new Button(this, SWT.NONE);
		selectButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				select();
			}
		});
		final FormData fd_selectButton = new FormData();
		fd_selectButton.right = new FormAttachment(0, 74);
		fd_selectButton.top = new FormAttachment(100, -28);
		fd_selectButton.bottom = new FormAttachment(100, -5);
		fd_selectButton.left = new FormAttachment(0, 5);
		selectButton.setLayoutData(fd_selectButton);
		selectButton.setText("Select");

		final Button cancelButton = new Button(this, SWT.NONE);
		cancelButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				close();
			}
		});
		final FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(selectButton, -23, SWT.BOTTOM);
		fd_cancelButton.bottom = new FormAttachment(selectButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(100, -74);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");

		final FormData fd_classList = new FormData();
		fd_classList.top = new FormAttachment(0, 5);
		fd_classList.left = new FormAttachment(0, 5);
		fd_classList.right = new FormAttachment(100, -5);
		fd_classList.bottom = new FormAttachment(selectButton, -5, SWT.TOP);
		classList.setLayoutData(fd_classList);
	}

	/**
	 * Keeps the selected class as the answer, if there is one, then closes.
	 */
	private void select() {
		if(classList.getSelectionCount() > 0) {
			mainClass = classList.getSelection()[0];
		}
		close();
	}

	/**
	 * Lists, sorted, the top level classes of every jar that the JarFiles section names. A jar
	 * that can't be read is skipped.
	 */
	public void initScreen(IniFile iniComp) {
		TreeSet<String> classes = new TreeSet<String>();
		Object[] keys = iniComp.getSectionKeys("JarFiles");
		if(keys != null) {
			for(int i = 0; i < keys.length; i++) {
				try {
					JarFile jar = new JarFile(iniComp.getSectionValueAsString("JarFiles", keys[i]));
					Enumeration<JarEntry> entries = jar.entries();
					while(entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						if(name.endsWith(".class") && name.indexOf('$') < 0) {
							classes.add(name.substring(0, name.length() - 6).replace('/', '.'));
						}
					}
					jar.close();
				} catch (IOException e) {
					// Not a readable jar: its classes are left out.
				}
			}
		}
		classList.setItems(classes.toArray(new String[classes.size()]));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Shell#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
