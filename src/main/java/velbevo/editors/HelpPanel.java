/*
 * Shows a page from the help directory in an embedded browser. open(Display, page, anchor) reads
 * the jarcHelpDir preference, points the browser at that page and then blocks in the event loop
 * until the Close button or the close box disposes the shell.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import velbevo.Activator;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class HelpPanel extends Shell {
	private Browser browser;

	public HelpPanel(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Needs the plug-in to be started, since the help directory comes from Activator's shared
	 * instance; a null anchor gives the bare page.
	 */
	public void open(Display display, String htmlPage, String anchor) {
		Preferences prefs = Activator.getDefault().getPluginPreferences();
		String tabbyHelp = prefs.getString("jarcHelpDir");
		// e.g. "/usr/local/Jarc/help", "index.html", "setup" give
		// "/usr/local/Jarc/help/index.html#setup".
		if (anchor != null)
			browser.setUrl(tabbyHelp + "/" + htmlPage + "#" + anchor);
		else
			browser.setUrl(tabbyHelp + "/" + htmlPage);

		open();
		// Blocks the caller until the help window is disposed.
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	protected void createContents() {
	    setText("Help");
	    setSize(700, 500);
	    setLayout(new FormLayout());
	    setImage(SWTResourceManager.getImage(HelpPanel.class, "/tabby.png"));

	    final Button closeButton = new Button(this, SWT.NONE);
	    closeButton.addMouseListener(new MouseAdapter() {
	      // Closes on mouse press rather than on release.
	      public void mouseDown(MouseEvent e) {
	        close();
	      }
	    });
	    final FormData formData_1 = new FormData();
	    formData_1.top = new FormAttachment(100, -28);
	    formData_1.bottom = new FormAttachment(100, -5);
	    formData_1.left = new FormAttachment(100, -70);
	    formData_1.right = new FormAttachment(100, -5);
	    closeButton.setLayoutData(formData_1);
	    closeButton.setText("Close");

	    browser = new Browser(this, SWT.NONE);
	    final FormData formData = new FormData();
	    // The browser fills the window down to 5 pixels above the Close button, which stays 65 by
	    // 23 pixels in the bottom-right corner.
	    formData.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
	    formData.right = new FormAttachment(100, -5);
	    formData.top = new FormAttachment(0, 5);
	    formData.left = new FormAttachment(0, 5);
	    browser.setLayoutData(formData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Shell#checkSubclass()
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
