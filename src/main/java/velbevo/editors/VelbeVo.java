/*
 * Builds an SWT form panel that edits one compile-settings IniFile. The panel has four tables (jar
 * files, SO/archive files, link paths and resources), plus fields for exe name, main class and
 * build directory and a console checkbox. The edit handlers write each change straight into the
 * shared iniComp, set isModified and fire a ChangeEvent through the Changes object. initScreen
 * fills every widget from the IniFile, and saveInfo or saveAsInfo write it back and clear the
 * modified flag. Callers must call setChange and initScreen before the user can interact, because
 * the handlers dereference both change and iniComp.
 */
package velbevo.editors;

import com.swtdesigner.SWTResourceManager;

import velbevo.Activator;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class VelbeVo extends Composite {
	/**
	 * Clicking a row in a table enables that table's Remove button (and Up/Down for jars) and
	 * disables the others, so at most one Remove acts at a time.
	 */
	private Button rcRemoveButton;
	private Group resourcesGroup;
	/**
	 * The resource columns are kept as fields because the resources group's resize listener reads
	 * the ID and Type widths to size the Resource column.
	 */
	private TableColumn idColumn;
	private TableColumn typeColumn;
	private TableColumn resourceColumn;
	private Table resourceTable;
	private Button downButton;
	private Button upButton;
	private Text mainClassName;
	private Button linkRemoveButton;
	private Button soRemoveButton;
	private Button jarRemoveButton;
	private Text buildDir;
	private Group linkPathsGroup;
	private Group soToLinkGroup;
	private Group jarFilesToGroup;
	private Table linkPathTable;
	private Button consoleButton;
	private Text exeName;
	private Table soFilesTable;
	private Table jarFilesTable;
	
	/**
	 * The model every handler edits in place. It stays null until initScreen receives a non-null
	 * IniFile, and any handler fired before that throws NullPointerException.
	 */
	private IniFile iniComp = null;
	/**
	 * Set by every accepted edit and read by hasChanged. Only saveInfo and saveAsInfo clear it.
	 */
	private boolean isModified = false;
	/**
	 * Set by an accepted key press and consumed by the next ModifyEvent, so only typed edits reach
	 * the IniFile. setText calls from initScreen fire ModifyEvents too, but they leave the IniFile
	 * alone while these flags are false.
	 */
	private boolean exeNameChanged = false;
	private boolean mainClassNameChanged = false;
	private boolean buildDirChanged = false;
	/**
	 * Null until setChange is called, and every edit handler calls fireChange on it.
	 */
	private Changes change = null;
	/**
	 * A block of semicolon comment lines, passed as the argument to writeFile on every save.
	 */
	private String topCompSection = "; Comments start with a semicolon." + "\n" +
	        "; Sections can be repeated but not a good idea." + "\n" +
	        "; Section name and key name make a unique key, so Section [foo] key1=value1 is" +
	        "\n" + ";   different from Section [bar] key1=value2" + 
	        "\n" + "; Rules Section and start with capital letter and no spaces." + 
	        "\n" + "; Optionally each word in a section name is capitalized.  (ex: [WindowParts])" +
	        "\n" + "; Value names in a section start with a lower case letter and no spaces." +
	        "\n" + "; Optionally each word in a value name is capitalized. (ex: langScreen=value)";

	public VelbeVo(Composite parent, int style) {
		super(parent, style);
		// Every child is positioned with FormData attachments. Some attachments refer to widgets
		// created later, so they are filled in after those widgets exist.
		setLayout(new FormLayout());
		
		Label compileSettingsLabel = new Label(this, SWT.CENTER);
		compileSettingsLabel.setFont(SWTResourceManager.getFont("", 11, SWT.BOLD));
		FormData fd_compileSettingsLabel = new FormData();
		fd_compileSettingsLabel.right = new FormAttachment(100, -5);
		fd_compileSettingsLabel.top = new FormAttachment(0, 5);
		fd_compileSettingsLabel.left = new FormAttachment(0, 5);
		compileSettingsLabel.setLayoutData(fd_compileSettingsLabel);
		compileSettingsLabel.setText("Compile Settings");
		
		jarFilesToGroup = new Group(this, SWT.NONE);
		jarFilesToGroup.setText("Jar Files To Compile");
		FormData fd_jarFilesToGroup = new FormData();
		// The jar group's right edge sits at 33% of the panel width. The SO group ends at 66% and
		// the link group takes the rest.
		fd_jarFilesToGroup.right = new FormAttachment(33, 0);
		fd_jarFilesToGroup.top = new FormAttachment(compileSettingsLabel, 5, SWT.BOTTOM);
		fd_jarFilesToGroup.left = new FormAttachment(compileSettingsLabel, 0, SWT.LEFT);
		jarFilesToGroup.setLayoutData(fd_jarFilesToGroup);
		jarFilesToGroup.setLayout(new FormLayout());
		
		jarFilesTable = new Table(jarFilesToGroup, SWT.BORDER | SWT.FULL_SELECTION);
		jarFilesTable.setToolTipText("Right click for menu.");
		// The handler refers to buttons assigned further down the constructor. This works because
		// mouse events only arrive after construction has finished.
		jarFilesTable.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// The table has no SWT.MULTI, so at most one row can be selected. Selecting a jar
				// row enables jar Remove, Up and Down and disables every other Remove.
				if(jarFilesTable.getSelectionCount() > 0) {
					jarRemoveButton.setEnabled(true);
					upButton.setEnabled(true);
					downButton.setEnabled(true);
					
					soRemoveButton.setEnabled(false);
					linkRemoveButton.setEnabled(false);
					rcRemoveButton.setEnabled(false);
				}
			}
		});
		FormData fd_jarFilesTable = new FormData();
		fd_jarFilesTable.right = new FormAttachment(100, -5);
		fd_jarFilesTable.top = new FormAttachment(0, 5);
		fd_jarFilesTable.left = new FormAttachment(0, 5);
		jarFilesTable.setLayoutData(fd_jarFilesTable);
		jarFilesTable.setLinesVisible(true);
		
		TableColumn jarFilesColumn = new TableColumn(jarFilesTable, SWT.NONE);
		// This starting width is replaced by the group's resize listener on the first layout.
		jarFilesColumn.setWidth(208);
		jarFilesColumn.setText("New column");
		
		soToLinkGroup = new Group(this, SWT.NONE);
		soToLinkGroup.setText("SOs to Link");
		FormData fd_soToLinkGroup = new FormData();
		fd_soToLinkGroup.right = new FormAttachment(66, 0);
		fd_soToLinkGroup.top = new FormAttachment(jarFilesToGroup, 0, SWT.TOP);
		fd_soToLinkGroup.left = new FormAttachment(jarFilesToGroup, 5, SWT.RIGHT);
		soToLinkGroup.setLayoutData(fd_soToLinkGroup);
		soToLinkGroup.setLayout(new FormLayout());
		
		soFilesTable = new Table(soToLinkGroup, SWT.BORDER | SWT.FULL_SELECTION);
		soFilesTable.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(soFilesTable.getSelectionCount() > 0) {
					jarRemoveButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
					
					soRemoveButton.setEnabled(true);
					linkRemoveButton.setEnabled(false);
					rcRemoveButton.setEnabled(false);
				}
			}
		});
		FormData fd_soFilesTable = new FormData();
		// The bottom offset of 36 px leaves a strip for the Add and Remove buttons, which are laid
		// out from 28 to 5 px above the group's bottom.
		fd_soFilesTable.bottom = new FormAttachment(100, -36);
		fd_soFilesTable.right = new FormAttachment(100, -5);
		fd_soFilesTable.top = new FormAttachment(0, 5);
		fd_soFilesTable.left = new FormAttachment(0, 5);
		soFilesTable.setLayoutData(fd_soFilesTable);
		soFilesTable.setLinesVisible(true);
		
		TableColumn soFilesColumn = new TableColumn(soFilesTable, SWT.NONE);
		soFilesColumn.setWidth(209);
		soFilesColumn.setText("New column");
		
		// The right-click menu acts on the selected row.
		Menu soFilesMenu = new Menu(soFilesTable);
		soFilesTable.setMenu(soFilesMenu);
		
		MenuItem editSoItem = new MenuItem(soFilesMenu, SWT.NONE);
		editSoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(soFilesTable.getSelectionCount() > 0) {
					TableItem ti = soFilesTable.getSelection()[0];
					// toString reads the path whether it is stored as a String (after add or load)
					// or as a File (after an earlier edit).
					String oldValue = ti.getData("path").toString();
					EditSO pe = new EditSO(getDisplay(), SWT.SHELL_TRIM);
					pe.setSO(oldValue);
					String newValue = pe.open(getDisplay());
					// A null result means the dialog was cancelled. An unchanged path also skips
					// the update.
					if(newValue != null && !oldValue.equals(newValue)) {
						File of = new File(oldValue);
						File f = new File(newValue);
						ti.setText(f.getName());
						// The row stores the absolute File, while the IniFile value stores
						// newValue exactly as EditSO returned it.
						ti.setData("path", f.getAbsoluteFile());
						// The IniFile key is the bare file name, so a rename removes the old key
						// and adds a new one rather than updating in place.
						iniComp.removeValuePair("SOFiles", of.getName());
						iniComp.addValuePair("SOFiles", f.getName(), newValue);
						// The new key goes last; moved back up to the row's place.
						for(int i = soFilesTable.getItemCount() - 1; i > soFilesTable.getSelectionIndex(); i--) iniComp.moveUpValuePair("SOFiles", f.getName());
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
					}
				}
			}
		});
		editSoItem.setText("Edit Selection");
		
		Button soAddButton = new Button(soToLinkGroup, SWT.NONE);
		soAddButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// SWT.MULTI lets several files come back from one dialog.
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
		        dialog.setFilterNames(new String[] {"Arc Files", "SO Files", "All Files (*.*)"});
		        dialog.setFilterExtensions(new String[] {"*.a", "*.so", "*.*"});
		        // open returns null on cancel. Otherwise the chosen names come from getFileNames
		        // and all share getFilterPath as their directory.
		        String file = dialog.open();
		        if (file != null) {
		          String[] files = dialog.getFileNames();
		          for (int i = 0; i < files.length;i++) {
		            String path = dialog.getFilterPath();
		            // A separator is appended unless the directory already ends with one. Example:
		            // "/usr/lib" plus "libx.so" gives "/usr/lib/libx.so".
		            if (path.charAt(path.length()-1)!= File.separatorChar) path += File.separatorChar;
		            path += files[i];
		            File f = new File(path);
		            TableItem ti = new TableItem(soFilesTable, SWT.NONE);
		            ti.setText(f.getName());
		            ti.setData("path", path);
		            // The section is created on the first add so that addValuePair has a section
		            // to write into.
		            if(!iniComp.sectionExists("SOFiles")) iniComp.addSection("SOFiles");
		            // Keyed by the bare file name, the same text the row shows. Remove and the
		            // edit menu look up the key through the row text.
		            iniComp.addValuePair("SOFiles", f.getName(), path);
		          }
		          // Clearing the selection keeps the table state in line with the Remove buttons,
		          // which still reflect the earlier click.
		          soFilesTable.deselectAll();
		          isModified = true;
		          change.fireChange(new ChangeEvent(1));					
		        }
			}
		});
		FormData fd_soAddButton = new FormData();
		fd_soAddButton.top = new FormAttachment(100, -28);
		fd_soAddButton.bottom = new FormAttachment(100, -5);
		fd_soAddButton.right = new FormAttachment(soFilesTable, 65, SWT.LEFT);
		fd_soAddButton.left = new FormAttachment(soFilesTable, 0, SWT.LEFT);
		soAddButton.setLayoutData(fd_soAddButton);
		soAddButton.setText("Add");
		
		soRemoveButton = new Button(soToLinkGroup, SWT.NONE);
		soRemoveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(soFilesTable.getSelectionCount() > 0) {
					TableItem ti = soFilesTable.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
					mb.setMessage("Delete selected SO file.\n" + ti.getText() + " ?");
					int res = mb.open();
					if (res == SWT.YES) {
						// The row text is the IniFile key, so the text and the key must stay
						// equal.
						iniComp.removeValuePair("SOFiles", ti.getText());
						// After the row is removed nothing is selected, so all Remove buttons are
						// disabled.
						soFilesTable.remove(soFilesTable.getSelectionIndex());
						jarRemoveButton.setEnabled(false);
						soRemoveButton.setEnabled(false);
						linkRemoveButton.setEnabled(false);
						rcRemoveButton.setEnabled(false);
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
					}
				}
			}
		});
		FormData fd_soRemoveButton = new FormData();
		fd_soRemoveButton.top = new FormAttachment(100, -28);
		fd_soRemoveButton.bottom = new FormAttachment(100, -5);
		fd_soRemoveButton.left = new FormAttachment(100, -70);
		fd_soRemoveButton.right = new FormAttachment(100, -5);
		soRemoveButton.setLayoutData(fd_soRemoveButton);
		soRemoveButton.setText("Remove");
		// Starts disabled and is enabled only by a mouse-up on a selected SO row.
		soRemoveButton.setEnabled(false);
		
		// Created here but laid out later, once the jar group's attachments are set.
		Label exeNameLabel = new Label(this, SWT.NONE);
		
		Button jarAddButton = new Button(jarFilesToGroup, SWT.NONE);
		jarAddButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
		        dialog.setFilterNames(new String[] {"Jar Files", "All Files (*.*)"});
		        dialog.setFilterExtensions(new String[] {"*.jar", "*.*"});
		        String file = dialog.open();
		        if (file != null) {
		          String[] files = dialog.getFileNames();
		          for (int i = 0; i < files.length;i++) {
		            String path = dialog.getFilterPath();
		            if (path.charAt(path.length()-1)!= File.separatorChar) path += File.separatorChar;
		            path += files[i];
		            File f = new File(path);
		            TableItem ti = new TableItem(jarFilesTable, SWT.NONE);
		            ti.setText(f.getName());
		            ti.setData("path", path);
		            if(!iniComp.sectionExists("JarFiles")) iniComp.addSection("JarFiles");
		            // Jar order in this section is the compile order, and the Up, Down, Top and
		            // Bottom actions keep it in step with the table rows.
		            iniComp.addValuePair("JarFiles", f.getName(), path);
		          }
		          jarFilesTable.deselectAll();
		          isModified = true;
		          change.fireChange(new ChangeEvent(1));					
		        }
			}
		});
		FormData fd_jarAddButton = new FormData();
		fd_jarAddButton.right = new FormAttachment(0, 70);
		fd_jarAddButton.top = new FormAttachment(100, -28);
		fd_jarAddButton.bottom = new FormAttachment(100, -5);
		fd_jarAddButton.left = new FormAttachment(jarFilesTable, 0, SWT.LEFT);
		jarAddButton.setLayoutData(fd_jarAddButton);
		jarAddButton.setText("Add");
		
		jarRemoveButton = new Button(jarFilesToGroup, SWT.NONE);
		jarRemoveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
					mb.setMessage("Delete selected jar file.\n" + ti.getText() + " ?");
					int res = mb.open();
					if (res == SWT.YES) {
						iniComp.removeValuePair("JarFiles", ti.getText());
						// The jar's CachedJars entry, keyed by the same name, is dropped as well.
						iniComp.removeValuePair("CachedJars", ti.getText());
						jarFilesTable.remove(jarFilesTable.getSelectionIndex());
						jarRemoveButton.setEnabled(false);
						soRemoveButton.setEnabled(false);
						linkRemoveButton.setEnabled(false);
						rcRemoveButton.setEnabled(false);
						isModified = true;
						change.fireChange(new ChangeEvent(1));
					}
				}
			}
		});
		// The jar table ends 5 px above the Remove button, which can only be referenced once it
		// exists.
		fd_jarFilesTable.bottom = new FormAttachment(jarRemoveButton, -5, SWT.TOP);
		
		Menu jarFilesMenu = new Menu(jarFilesTable);
		jarFilesTable.setMenu(jarFilesMenu);
		
		MenuItem editJarItem = new MenuItem(jarFilesMenu, SWT.NONE);
		editJarItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					String oldValue = ti.getData("path").toString();
					EditJarFile pe = new EditJarFile(getDisplay(), SWT.SHELL_TRIM);
					pe.setJAR(oldValue);
					String newValue = pe.open(getDisplay());
					if(newValue != null && !oldValue.equals(newValue)) {
						File of = new File(oldValue);
						File f = new File(newValue);
						ti.setText(f.getName());
						ti.setData("path", f.getAbsoluteFile());
						iniComp.removeValuePair("JarFiles", of.getName());
						iniComp.addValuePair("JarFiles", f.getName(), newValue);
						// The new key goes last; moved back up to the row's place.
						for(int i = jarFilesTable.getItemCount() - 1; i > jarFilesTable.getSelectionIndex(); i--) iniComp.moveUpValuePair("JarFiles", f.getName());
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
					}
				}
			}
		});
		editJarItem.setText("Edit Selection");
		
		MenuItem cacheJarItem = new MenuItem(jarFilesMenu, SWT.NONE);
		cacheJarItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					// The start folder for the cache dialog comes from the plugin preferences.
					Preferences prefs = Activator.getDefault().getPluginPreferences();
					// The jarcPathPref in use, the user's value or else the default.
					String jarcPath = prefs.getString("jarcPathPref");
					
					CacheJarFile cjf = new CacheJarFile(getDisplay(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
					cjf.setDir(jarcPath);
					// dp is null when the dialog is cancelled. Otherwise it is stored as the cache
					// location for the selected jar.
					String dp = cjf.open(getDisplay());
					if(dp != null) {
						if(!iniComp.sectionExists("CachedJars")) iniComp.addSection("CachedJars");
						// The key is the jar's displayed name, matching the key Remove uses to
						// clear the cache entry.
						iniComp.addValuePair("CachedJars", jarFilesTable.getSelection()[0].getText(), dp);
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
						MessageBox mb = new MessageBox(getShell(), SWT.OK);
						mb.setText("User Info");
						mb.setMessage("Once you have a successfull compile of this jar file" + "\n" +
								"you can edit it's source location to point the to location" + "\n" +
								"you gave when you enabled caching for this jar file." + "\n" +
								"\n" + dp);
						mb.open();
					}
				}
			}
		});
		cacheJarItem.setText("Cache Jar");
		
		MenuItem stopCacheItem = new MenuItem(jarFilesMenu, SWT.NONE);
		stopCacheItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					MessageBox mb = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					mb.setMessage("Remove this jar file from the list of cached jar files?");
					if(mb.open() == SWT.YES) {
						// Without a CachedJars section there is nothing to remove, so the handler
						// returns without marking the editor modified.
						if(!iniComp.sectionExists("CachedJars")) return;
						iniComp.removeValuePair("CachedJars", jarFilesTable.getSelection()[0].getText());
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
						mb = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
						mb.setMessage("The cached jar file will continue to be used" + "\n" +
								"until you delete the .t version of the jar file.");
						mb.open();												
					}
				}
			}
		});
		stopCacheItem.setText("Stop Cache");
		
		// A separator divides the cache actions from the reordering actions.
		new MenuItem(jarFilesMenu, SWT.SEPARATOR);
		
		MenuItem moveToTopItem = new MenuItem(jarFilesMenu, SWT.NONE);
		moveToTopItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					// Index 0 is already the top, so nothing happens.
					if(jarFilesTable.getSelectionIndex() > 0) {
						// SWT cannot move a TableItem, so a copy with the same text and path is
						// inserted at the target index and the original is disposed.
						TableItem nti = new TableItem(jarFilesTable, SWT.NONE, 0);
						nti.setText(ti.getText());
						nti.setData("path", ti.getData("path"));
						jarFilesTable.setSelection(nti);
						ti.dispose();
						// The IniFile entry moves the same way, so the JarFiles section order
						// matches the table.
						iniComp.moveToTopValuePair("JarFiles", nti.getText());
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
					}
				}
			}
		});
		moveToTopItem.setText("Move to Top");
		
		MenuItem moveToBottomItem = new MenuItem(jarFilesMenu, SWT.NONE);
		moveToBottomItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					// The last row is already at the bottom, so nothing happens.
					if(jarFilesTable.getSelectionIndex() < jarFilesTable.getItemCount() - 1) {
						// Inserting without an index appends the copy as the new last row.
						TableItem nti = new TableItem(jarFilesTable, SWT.NONE);
						nti.setText(ti.getText());
						nti.setData("path", ti.getData("path"));
						jarFilesTable.setSelection(nti);
						ti.dispose();
						iniComp.moveToBottomValuePair("JarFiles", nti.getText());
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
					}
				}
			}
		});
		moveToBottomItem.setText("Move to Bottom");
		FormData fd_jarRemoveButton = new FormData();
		fd_jarRemoveButton.top = new FormAttachment(100, -28);
		fd_jarRemoveButton.bottom = new FormAttachment(100, -5);
		// The Remove button is 65 px wide and its right edge is aligned with the table's right
		// edge.
		fd_jarRemoveButton.left = new FormAttachment(jarFilesTable, -65, SWT.RIGHT);
		fd_jarRemoveButton.right = new FormAttachment(jarFilesTable, 0, SWT.RIGHT);
		jarRemoveButton.setLayoutData(fd_jarRemoveButton);
		jarRemoveButton.setText("Remove");
		jarRemoveButton.setEnabled(false);
		FormData fd_exeNameLabel = new FormData();
		fd_exeNameLabel.left = new FormAttachment(jarFilesToGroup, 0, SWT.LEFT);
		exeNameLabel.setLayoutData(fd_exeNameLabel);
		exeNameLabel.setText("Exe Name:");
		
		exeName = new Text(this, SWT.BORDER);
		exeName.addFocusListener(new FocusAdapter() {
			// Focusing a settings field disables the table action buttons, since the table
			// selection is no longer the user's focus.
			public void focusGained(FocusEvent e) {
				jarRemoveButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);

				soRemoveButton.setEnabled(false);
				linkRemoveButton.setEnabled(false);	
			}
		});
		exeName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The write happens only when a key press set the flag, so programmatic setText
				// calls leave the IniFile alone while the flag is clear.
				if(exeNameChanged) {
					if(!iniComp.sectionExists("Settings")) iniComp.addSection("Settings");
					iniComp.addValuePair("Settings", "exeName", exeName.getText());
					exeNameChanged = false;
				}
			}
		});
		// Only letters, digits, '.', '_', backspace and left/right arrows are accepted
		exeName.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Example: 'a' passes the letter test and is kept. A space fails the whitespace
				// test. Shift with '1' fails the digit-with-modifier test. '.' first fails the
				// letter test and is then re-allowed through e.character.
				e.doit = true;
				if(Character.isWhitespace(e.keyCode)) e.doit = false;
				else if(Character.isDigit(e.keyCode) && e.stateMask > 0) e.doit = false;
				else if(!Character.isLetterOrDigit(e.keyCode)) e.doit = false;
				// This second chain can only re-allow keys. Its checks run after the first chain,
				// so '.', '_', backspace and the arrows pass whatever the first chain decided.
				if((e.character == '.') || (e.character == '_')) e.doit = true;
				else if(e.keyCode == SWT.BS) e.doit = true;
				else if(e.keyCode == SWT.ARROW_LEFT) e.doit = true;
				else if(e.keyCode == SWT.ARROW_RIGHT) e.doit = true;
				// An accepted key marks the editor modified at press time, before the text
				// changes. The following ModifyEvent then performs the IniFile write.
				if(e.doit) {
					exeNameChanged = true;
					isModified = true;
					change.fireChange(new ChangeEvent(1));
				}
			}
		});
		
		// The jar group stretches down to 5 px above the exe name field.
		fd_jarFilesToGroup.bottom = new FormAttachment(exeName, -5, SWT.TOP);
		fd_exeNameLabel.top = new FormAttachment(exeName, 0, SWT.TOP);
		FormData fd_exeName = new FormData();
		// The exe name field starts 5 px right of its label and ends 178 px right of it, giving it
		// a width of 173 px.
		fd_exeName.right = new FormAttachment(exeNameLabel, 178, SWT.RIGHT);
		fd_exeName.left = new FormAttachment(exeNameLabel, 5, SWT.RIGHT);
		exeName.setLayoutData(fd_exeName);
		
		consoleButton = new Button(this, SWT.CHECK);
		consoleButton.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jarRemoveButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);

				soRemoveButton.setEnabled(false);
				linkRemoveButton.setEnabled(false);	
			}
		});
		consoleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(!iniComp.sectionExists("Settings")) iniComp.addSection("Settings");
				// The checkbox state is stored as the text "true" or "false" under
				// Settings/consoleBuild.
				if(consoleButton.getSelection()) iniComp.addValuePair("Settings", "consoleBuild", "true");
				else iniComp.addValuePair("Settings", "consoleBuild", "false");
				isModified = true;
				change.fireChange(new ChangeEvent(1));					
			}
		});
		consoleButton.setToolTipText("If a console then debug messages to standard output can be seen.");
		FormData fd_consoleButton = new FormData();
		// The attachments are filled in later, once selectButton exists to anchor to.
		consoleButton.setLayoutData(fd_consoleButton);
		consoleButton.setText("Console type compile.");
		
		linkPathsGroup = new Group(this, SWT.NONE);
		linkPathsGroup.setText("Link Paths");
		FormData fd_linkPathsGroup = new FormData();
		fd_linkPathsGroup.right = new FormAttachment(100, -4);
		fd_linkPathsGroup.top = new FormAttachment(soToLinkGroup, 0, SWT.TOP);
		// The link group runs from 5 px right of the SO group to 4 px from the panel's right edge.
		fd_linkPathsGroup.left = new FormAttachment(soToLinkGroup, 5, SWT.RIGHT);
		linkPathsGroup.setLayoutData(fd_linkPathsGroup);
		linkPathsGroup.setLayout(new FormLayout());
		
		linkPathTable = new Table(linkPathsGroup, SWT.BORDER | SWT.FULL_SELECTION);
		linkPathTable.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(linkPathTable.getSelectionCount() > 0) {
					jarRemoveButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
					
					soRemoveButton.setEnabled(false);
					linkRemoveButton.setEnabled(true);
					rcRemoveButton.setEnabled(false);
				}
			}
		});
		FormData fd_linkPathTable = new FormData();
		fd_linkPathTable.bottom = new FormAttachment(100, -36);
		fd_linkPathTable.right = new FormAttachment(100, -5);
		fd_linkPathTable.top = new FormAttachment(0, 5);
		fd_linkPathTable.left = new FormAttachment(0, 5);
		linkPathTable.setLayoutData(fd_linkPathTable);
		linkPathTable.setLinesVisible(true);
		
		TableColumn linkPathColumn = new TableColumn(linkPathTable, SWT.NONE);
		linkPathColumn.setWidth(208);
		linkPathColumn.setText("New column");
		
		Menu linkPathMenu = new Menu(linkPathTable);
		linkPathTable.setMenu(linkPathMenu);
		
		MenuItem editLinkPathItem = new MenuItem(linkPathMenu, SWT.NONE);
		editLinkPathItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(linkPathTable.getSelectionCount() > 0) {
					// In this table the row text is the directory, while the row data "path" holds
					// the PATH<n> key.
					String oldValue = linkPathTable.getSelection()[0].getText();
					EditLinkPath pe = new EditLinkPath(getDisplay(), SWT.SHELL_TRIM);
					pe.setLinkPath(oldValue);
					String newValue = pe.open(getDisplay());
					if(newValue != null && !oldValue.equals(newValue)) {
						TableItem ti = linkPathTable.getItem(linkPathTable.getSelectionIndex());
						ti.setText(newValue);
						String p = ti.getData("path").toString();
						// The new directory is written under the row's existing PATH key, so the
						// key number stays the same.
						iniComp.addSection("LinkPaths", p, newValue);
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
					}
				}
			}
		});
		editLinkPathItem.setText("Edit Selection");
		
		Button linkAddButton = new Button(linkPathsGroup, SWT.NONE);
		linkAddButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
	  			// The fixed start folder is only the dialog's initial location.
	  			dialog.setFilterPath("c:\\");
				String dir = dialog.open();
				if(dir != null) {
					TableItem ti = new TableItem(linkPathTable, SWT.NONE);
					// Backslashes become forward slashes. Example: "dir\sub" is stored as
					// "dir/sub".
					String s = dir.replaceAll("\\\\", "/");
					ti.setText(s);
					linkPathTable.deselectAll();
					// Keys are PATH<n>; the new one gets the highest number plus one
					String p = "PATH";
					int count = 0;
					if(iniComp.sectionExists("LinkPaths")) {
						Object[] keys = iniComp.getSectionKeys("LinkPaths");
						for(int i = 0; i < keys.length; i++) {
							// substring(4) skips the "PATH" prefix. Example: keys PATH1 and PATH3
							// give a count of 3, so the new key is PATH4. Any key in this section
							// that is not of this form would make parseInt throw
							// NumberFormatException.
							int x = Integer.parseInt(((String)keys[i]).substring(4));
							if(x > count) count = x;
						}
					}
					// An empty or absent section leaves count at 0, so the first key is PATH1.
					count++;
					p += count;
					if(!iniComp.sectionExists("LinkPaths")) iniComp.addSection("LinkPaths");
					iniComp.addValuePair("LinkPaths", p, s);
					ti.setData("path", p);
					isModified = true;
					change.fireChange(new ChangeEvent(1));					
				}
			}
		});
		FormData fd_linkAddButton = new FormData();
		fd_linkAddButton.top = new FormAttachment(100, -28);
		fd_linkAddButton.bottom = new FormAttachment(100, -5);
		fd_linkAddButton.right = new FormAttachment(0, 70);
		fd_linkAddButton.left = new FormAttachment(0, 5);
		linkAddButton.setLayoutData(fd_linkAddButton);
		linkAddButton.setText("Add");
		
		linkRemoveButton = new Button(linkPathsGroup, SWT.NONE);
		linkRemoveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(linkPathTable.getSelectionCount() > 0) {
					TableItem ti = linkPathTable.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
					mb.setMessage("Delete selected path.\n" + ti.getText() + " ?");
					int res = mb.open();
					if (res == SWT.YES) {
						// Removal goes by the PATH key stored in the row data, not by the
						// displayed directory.
						iniComp.removeValuePair("LinkPaths", ti.getData("path").toString());
						linkPathTable.remove(linkPathTable.getSelectionIndex());
						jarRemoveButton.setEnabled(false);
						soRemoveButton.setEnabled(false);
						linkRemoveButton.setEnabled(false);
						rcRemoveButton.setEnabled(false);
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
					}
				}
			}
		});
		FormData fd_linkRemoveButton = new FormData();
		fd_linkRemoveButton.top = new FormAttachment(100, -28);
		fd_linkRemoveButton.bottom = new FormAttachment(100, -5);
		fd_linkRemoveButton.left = new FormAttachment(linkPathTable, -65, SWT.RIGHT);
		fd_linkRemoveButton.right = new FormAttachment(linkPathTable, 0, SWT.RIGHT);
		linkRemoveButton.setLayoutData(fd_linkRemoveButton);
		linkRemoveButton.setText("Remove");
		linkRemoveButton.setEnabled(false);
		// Stretch the single column to fill the group's client area
		jarFilesToGroup.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
		      // The same sizing routine runs for each group: one column fills the client area
		      // minus the table trim and a 5 px margin.
		      Rectangle area = jarFilesToGroup.getClientArea();
		      Point size = jarFilesTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		      ScrollBar vBar = jarFilesTable.getVerticalBar();
		      // Example: a client width of 300 and a trim width of 4 give 291. If the rows
		      // overflow and the scrollbar is 17 px wide, the column gets 274.
		      int width = area.width - 
		        jarFilesTable.computeTrim(0,0,0,0).width - 5;
		      // The scrollbar width is subtracted only when the natural height exceeds the visible
		      // area plus the header.
		      if (size.y > area.height + jarFilesTable.getHeaderHeight()) {
		        Point vBarSize = vBar.getSize();
		        width -= vBarSize.x;
		      }
		      Point oldSize = jarFilesTable.getSize();
		      // When shrinking, the column narrows before the table does. When growing, the table
		      // widens first. This way the column never gets wider than the table during the
		      // change.
		      if (oldSize.x > area.width) {
		        jarFilesColumn.setWidth(width);
		        jarFilesTable.setSize(area.width, area.height);
		      }
		      else {
		        jarFilesTable.setSize(area.width, area.height);
		        jarFilesColumn.setWidth(width);
		      }
			}
		});

		CLabel jarFilesHelpLabel = new CLabel(jarFilesToGroup, SWT.NONE);
		jarFilesHelpLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		jarFilesHelpLabel.setToolTipText("Help for Jars To Compile.");
		jarFilesHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				// Every help label opens the same page. Each group passes its own third argument,
				// and the page-wide label passes null.
				hp.open(getDisplay(), "UnixCompilerHelp.html", "JarFiles");
			}
		});
		jarFilesHelpLabel.setImage(SWTResourceManager.getImage(VelbeVo.class, "help_contents.gif"));
		FormData fd_jarFilesHelpLabel = new FormData();
		fd_jarFilesHelpLabel.top = new FormAttachment(jarAddButton, 0, SWT.TOP);
		fd_jarFilesHelpLabel.left = new FormAttachment(jarAddButton, 5, SWT.RIGHT);
		jarFilesHelpLabel.setLayoutData(fd_jarFilesHelpLabel);
		
		upButton = new Button(jarFilesToGroup, SWT.ARROW);
		upButton.setToolTipText("Move jar file up in compile list.");
		upButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					if(jarFilesTable.getSelectionIndex() > 0) {
						// Example: with row 3 selected, the copy is inserted at 2 and the original
						// moves to 4. After the original is disposed, the copy sits at 2.
						TableItem nti = new TableItem(jarFilesTable, SWT.NONE, jarFilesTable.getSelectionIndex() - 1);
						nti.setText(ti.getText());
						nti.setData("path", ti.getData("path"));
						jarFilesTable.setSelection(nti);
						ti.dispose();
						iniComp.moveUpValuePair("JarFiles", nti.getText());
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
					}
				}
			}
		});
		FormData fd_upButton = new FormData();
		fd_upButton.bottom = new FormAttachment(jarFilesHelpLabel, 23, SWT.TOP);
		// The up arrow sits immediately right of the help label at the same top edge, 23 px tall.
		fd_upButton.top = new FormAttachment(jarFilesHelpLabel, 0, SWT.TOP);
		fd_upButton.left = new FormAttachment(jarFilesHelpLabel, 0, SWT.RIGHT);
		upButton.setLayoutData(fd_upButton);
		upButton.setText("Up");
		upButton.setEnabled(false);
		
		downButton = new Button(jarFilesToGroup, SWT.ARROW | SWT.DOWN);
		downButton.setToolTipText("Move jar file down in compile list.");
		downButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if(jarFilesTable.getSelectionCount() > 0) {
					TableItem ti = jarFilesTable.getSelection()[0];
					if(jarFilesTable.getSelectionIndex() < jarFilesTable.getItemCount() - 1) {
						// The copy must land after the row below, hence +2. Example: with 4 rows
						// and row 1 selected, the copy is inserted at 3. Disposing the original at
						// 1 moves the copy to 2.
						TableItem nti = new TableItem(jarFilesTable, SWT.NONE, jarFilesTable.getSelectionIndex() + 2);
						nti.setText(ti.getText());
						nti.setData("path", ti.getData("path"));
						jarFilesTable.setSelection(nti);
						ti.dispose();
						// The IniFile entry moves down one place to match.
						iniComp.moveDownValuePair("JarFiles", nti.getText());
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
					}
				}
			}
		});
		FormData fd_downButton = new FormData();
		fd_downButton.bottom = new FormAttachment(upButton, 23, SWT.TOP);
		fd_downButton.top = new FormAttachment(upButton, 0, SWT.TOP);
		fd_downButton.left = new FormAttachment(upButton, 5, SWT.RIGHT);
		downButton.setLayoutData(fd_downButton);
		downButton.setText("Down");
		downButton.setEnabled(false);
		
		// Same sizing routine as for the jar table, applied to the SO table.
		soToLinkGroup.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
		      Rectangle area = soToLinkGroup.getClientArea();
		      Point size = soFilesTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		      ScrollBar vBar = soFilesTable.getVerticalBar();
		      int width = area.width - 
	            soFilesTable.computeTrim(0,0,0,0).width - 5;
		      if (size.y > area.height + soFilesTable.getHeaderHeight()) {
		        Point vBarSize = vBar.getSize();
		        width -= vBarSize.x;
		      }
		      Point oldSize = soFilesTable.getSize();
		      if (oldSize.x > area.width) {
		        soFilesColumn.setWidth(width);
		        soFilesTable.setSize(area.width, area.height);
		      }
		      else {
		        soFilesTable.setSize(area.width, area.height);
		        soFilesColumn.setWidth(width);
		      }
			}
		});

		CLabel soFilesHelpLabel = new CLabel(soToLinkGroup, SWT.NONE);
		soFilesHelpLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		soFilesHelpLabel.setToolTipText("Help for Sos to Link.");
		soFilesHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				hp.open(getDisplay(), "UnixCompilerHelp.html", "soFiles");
			}
		});
		soFilesHelpLabel.setImage(SWTResourceManager.getImage(VelbeVo.class, "help_contents.gif"));
		FormData fd_soFilesHelpLabel = new FormData();
		// The help label is 22 px wide and sits 5 px right of the Add button.
		fd_soFilesHelpLabel.bottom = new FormAttachment(soAddButton, 22, SWT.TOP);
		fd_soFilesHelpLabel.top = new FormAttachment(soAddButton, 0, SWT.TOP);
		fd_soFilesHelpLabel.right = new FormAttachment(soAddButton, 27, SWT.RIGHT);
		fd_soFilesHelpLabel.left = new FormAttachment(soAddButton, 5, SWT.RIGHT);
		soFilesHelpLabel.setLayoutData(fd_soFilesHelpLabel);

		// Same sizing routine, applied to the link path table.
		linkPathsGroup.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
		      Rectangle area = linkPathsGroup.getClientArea();
		      Point size = linkPathTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		      ScrollBar vBar = linkPathTable.getVerticalBar();
		      int width = area.width - 
		        linkPathTable.computeTrim(0,0,0,0).width - 5;
		      if (size.y > area.height + linkPathTable.getHeaderHeight()) {
		        Point vBarSize = vBar.getSize();
		        width -= vBarSize.x;
		      }
		      Point oldSize = linkPathTable.getSize();
		      if (oldSize.x > area.width) {
		        linkPathColumn.setWidth(width);
		        linkPathTable.setSize(area.width, area.height);
		      }
		      else {
		        linkPathTable.setSize(area.width, area.height);
		        linkPathColumn.setWidth(width);
		      }
			}
		});
		
		CLabel linkPathsHelpLabel = new CLabel(linkPathsGroup, SWT.NONE);
		linkPathsHelpLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		linkPathsHelpLabel.setToolTipText("Help for Link Paths.");
		linkPathsHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				hp.open(getDisplay(), "UnixCompilerHelp.html", "linkPaths");
			}
		});
		linkPathsHelpLabel.setImage(SWTResourceManager.getImage(VelbeVo.class, "help_contents.gif"));
		FormData fd_linkPathsHelpLabel = new FormData();
		fd_linkPathsHelpLabel.bottom = new FormAttachment(linkAddButton, 22, SWT.TOP);
		fd_linkPathsHelpLabel.top = new FormAttachment(linkAddButton, 0, SWT.TOP);
		fd_linkPathsHelpLabel.right = new FormAttachment(linkAddButton, 27, SWT.RIGHT);
		fd_linkPathsHelpLabel.left = new FormAttachment(linkAddButton, 5, SWT.RIGHT);
		linkPathsHelpLabel.setLayoutData(fd_linkPathsHelpLabel);
		
		Label buildDirectoryLabel = new Label(this, SWT.NONE);
		FormData fd_buildDirectoryLabel = new FormData();
		fd_buildDirectoryLabel.left = new FormAttachment(exeNameLabel, 0, SWT.LEFT);
		buildDirectoryLabel.setLayoutData(fd_buildDirectoryLabel);
		buildDirectoryLabel.setText("Build Directory:");
		
		buildDir = new Text(this, SWT.BORDER);
		buildDir.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jarRemoveButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);

				soRemoveButton.setEnabled(false);
				linkRemoveButton.setEnabled(false);	
			}
		});
		buildDir.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Same flag-gated write as the exe name field, stored under Settings/buildDir.
				if(buildDirChanged) {
					if(!iniComp.sectionExists("Settings")) iniComp.addSection("Settings");
					iniComp.addValuePair("Settings", "buildDir", buildDir.getText());
					buildDirChanged = false;
				}
			}
		});
		// No key filter here: every key press, including navigation keys, marks the editor
		// modified and arms the write.
		buildDir.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				buildDirChanged = true;
				isModified = true;
				change.fireChange(new ChangeEvent(1));
			}
		});
		// The exe name row sits directly above the build directory field, from 24 to 5 px above
		// its top.
		fd_exeName.top = new FormAttachment(buildDir, -24, SWT.TOP);
		fd_exeName.bottom = new FormAttachment(buildDir, -5, SWT.TOP);
		fd_buildDirectoryLabel.top = new FormAttachment(buildDir, 0, SWT.TOP);
		FormData fd_buildDir = new FormData();
		// The build directory field is pinned 5 px above the panel's bottom edge, and the other
		// bottom controls are stacked from it.
		fd_buildDir.top = new FormAttachment(100, -24);
		fd_buildDir.bottom = new FormAttachment(100, -5);
		// The field is 394 px wide, starting 5 px right of its label.
		fd_buildDir.right = new FormAttachment(buildDirectoryLabel, 399, SWT.RIGHT);
		fd_buildDir.left = new FormAttachment(buildDirectoryLabel, 5, SWT.RIGHT);
		buildDir.setLayoutData(fd_buildDir);
		
		Button browseButton = new Button(this, SWT.NONE);
		browseButton.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jarRemoveButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);

				soRemoveButton.setEnabled(false);
				linkRemoveButton.setEnabled(false);	
			}
		});
		browseButton.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
	  			DirectoryDialog dialog = new DirectoryDialog(getShell());
	  			dialog.setFilterPath("c:\\");
				String dir = dialog.open();
				if(dir != null) {
					// Backslashes are turned into forward slashes, as for link paths.
					String s = dir.replaceAll("\\\\", "/");
					buildDir.setText(s);
					// The directory is written through addSection right away, so it does not
					// depend on buildDirChanged.
					iniComp.addSection("Settings", "buildDir", s);
					isModified = true;
					change.fireChange(new ChangeEvent(1));					
				}
			}
		});
		FormData fd_browseButton = new FormData();
		fd_browseButton.bottom = new FormAttachment(buildDir, 21, SWT.TOP);
		fd_browseButton.top = new FormAttachment(buildDir, 0, SWT.TOP);
		fd_browseButton.left = new FormAttachment(buildDir, 5, SWT.RIGHT);
		browseButton.setLayoutData(fd_browseButton);
		browseButton.setText("Browse");
		
		CLabel compileHelpLabel = new CLabel(this, SWT.NONE);
		compileHelpLabel.setToolTipText("Help for Compile page.");
		compileHelpLabel.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
		compileHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				hp.open(getDisplay(), "UnixCompilerHelp.html", null);
			}
		});
		compileHelpLabel.setImage(SWTResourceManager.getImage(VelbeVo.class, "help_contents.gif"));
		FormData fd_compileHelpLabel = new FormData();
		fd_compileHelpLabel.top = new FormAttachment(100, -27);
		fd_compileHelpLabel.bottom = new FormAttachment(100, -5);
		// The page-wide help icon is 22 px wide, aligned with the link group's right edge in the
		// bottom strip.
		fd_compileHelpLabel.left = new FormAttachment(linkPathsGroup, -22, SWT.RIGHT);
		fd_compileHelpLabel.right = new FormAttachment(linkPathsGroup, 0, SWT.RIGHT);
		compileHelpLabel.setLayoutData(fd_compileHelpLabel);
		
		Label mainClassLabel = new Label(this, SWT.NONE);
		FormData fd_mainClassLabel = new FormData();
		// The Main Class label shares the exe name row, 5 px right of that field.
		fd_mainClassLabel.top = new FormAttachment(exeName, 0, SWT.TOP);
		fd_mainClassLabel.left = new FormAttachment(exeName, 5, SWT.RIGHT);
		mainClassLabel.setLayoutData(fd_mainClassLabel);
		mainClassLabel.setText("Main Class:");
		
		mainClassName = new Text(this, SWT.BORDER);
		mainClassName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				jarRemoveButton.setEnabled(false);
				upButton.setEnabled(false);
				downButton.setEnabled(false);

				soRemoveButton.setEnabled(false);
				linkRemoveButton.setEnabled(false);	
			}
		});
		mainClassName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Stored under Settings/className, using the same flag rule as exe name.
				if(mainClassNameChanged) {
					if(!iniComp.sectionExists("Settings")) iniComp.addSection("Settings");
					iniComp.addValuePair("Settings", "className", mainClassName.getText());
					mainClassNameChanged = false;
				}
			}
		});
		// The same key filter as exe name: letters, digits, '.', '_', backspace and left/right
		// arrows.
		mainClassName.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				e.doit = true;
				if(Character.isWhitespace(e.keyCode)) e.doit = false;
				else if(Character.isDigit(e.keyCode) && e.stateMask > 0) e.doit = false;
				else if(!Character.isLetterOrDigit(e.keyCode)) e.doit = false;
				if((e.character == '.') || (e.character == '_')) e.doit = true;
				else if(e.keyCode == SWT.BS) e.doit = true;
				else if(e.keyCode == SWT.ARROW_LEFT) e.doit = true;
				else if(e.keyCode == SWT.ARROW_RIGHT) e.doit = true;
				if(e.doit) {
					mainClassNameChanged = true;
					isModified = true;
					change.fireChange(new ChangeEvent(1));
				}
			}
		});
		mainClassName.setToolTipText("Main Class to execute on startup.");
		FormData fd_mainClassName = new FormData();
		// The right edge is aligned with the build directory field, so both fields end at the same
		// x.
		fd_mainClassName.right = new FormAttachment(buildDir, 0, SWT.RIGHT);
		fd_mainClassName.top = new FormAttachment(mainClassLabel, 0, SWT.TOP);
		fd_mainClassName.left = new FormAttachment(mainClassLabel, 5, SWT.RIGHT);
		mainClassName.setLayoutData(fd_mainClassName);
		
		resourcesGroup = new Group(this, SWT.NONE);
		// The SO and link groups end 5 px above the resources group.
		fd_linkPathsGroup.bottom = new FormAttachment(resourcesGroup, -5, SWT.TOP);
		fd_soToLinkGroup.bottom = new FormAttachment(resourcesGroup, -5, SWT.TOP);
		
		resourcesGroup.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
		      Rectangle area = resourcesGroup.getClientArea();
		      Point size = resourceTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		      ScrollBar vBar = resourceTable.getVerticalBar();
		      int width = area.width - 
		        resourceTable.computeTrim(0,0,0,0).width - 5;
		      // The ID and Type column widths are read at each resize, so the Resource column
		      // takes whatever width remains.
		      width -= typeColumn.getWidth();
		      width -= idColumn.getWidth();
		      if (size.y > area.height + resourceTable.getHeaderHeight()) {
		        Point vBarSize = vBar.getSize();
		        width -= vBarSize.x;
		      }
		      Point oldSize = resourceTable.getSize();
		      if (oldSize.x > area.width) {
		        resourceColumn.setWidth(width);
		        resourceTable.setSize(area.width, area.height);
		      }
		      else {
		        resourceTable.setSize(area.width, area.height);
		        resourceColumn.setWidth(width);
		      }
			}
		});
		resourcesGroup.setText("Resources");
		FormData fd_resourcesGroup = new FormData();
		fd_resourcesGroup.right = new FormAttachment(100, -5);
		// The resources group is 151 px tall and ends 5 px above the console checkbox.
		fd_resourcesGroup.top = new FormAttachment(consoleButton, -156, SWT.TOP);
		fd_resourcesGroup.bottom = new FormAttachment(consoleButton, -5, SWT.TOP);
		// It starts at the SO group's left edge and spans the SO and link columns.
		fd_resourcesGroup.left = new FormAttachment(soToLinkGroup, 0, SWT.LEFT);
		resourcesGroup.setLayoutData(fd_resourcesGroup);
		resourcesGroup.setLayout(new FormLayout());
		
		resourceTable = new Table(resourcesGroup, SWT.BORDER | SWT.FULL_SELECTION);
		resourceTable.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(resourceTable.getSelectionCount() > 0) {
					jarRemoveButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
					
					soRemoveButton.setEnabled(false);
					linkRemoveButton.setEnabled(false);
					rcRemoveButton.setEnabled(true);
				}
			}
		});
		FormData fd_resourceTable = new FormData();
		fd_resourceTable.right = new FormAttachment(100, -5);
		fd_resourceTable.top = new FormAttachment(0, 5);
		fd_resourceTable.left = new FormAttachment(0, 5);
		resourceTable.setLayoutData(fd_resourceTable);
		resourceTable.setLinesVisible(true);
		// Only this table shows a header, because it has three labelled columns.
		resourceTable.setHeaderVisible(true);
		
		idColumn = new TableColumn(resourceTable, SWT.NONE);
		idColumn.setWidth(100);
		idColumn.setText("ID");
		
		typeColumn = new TableColumn(resourceTable, SWT.NONE);
		typeColumn.setWidth(75);
		typeColumn.setText("Type");
		
		resourceColumn = new TableColumn(resourceTable, SWT.NONE);
		resourceColumn.setWidth(100);
		resourceColumn.setText("Resource");
		
		Button rcAddButton = new Button(resourcesGroup, SWT.NONE);
		rcAddButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				ResourceWin rw = new ResourceWin(getDisplay(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
				// rd is null when the dialog is cancelled.
				ResourceData rd = rw.open(getDisplay());
				if(rd != null) {
					TableItem ti = new TableItem(resourceTable, SWT.NONE);
					ti.setText(0, rd.resId);
					ti.setText(1, rd.resType);
					// Carriage returns are dropped and newlines become '~', so the text fits on
					// one line. Example: "a\r\nb" is stored as "a~b".
					rd.resource = rd.resource.replaceAll("\\r", "");
					ti.setText(2, rd.resource.replaceAll("\\n", "~"));
					// Resource sections are named RES<n>; the new one gets the highest number plus one
					Object[] secs = iniComp.getSectionNames();
					int count = 0;
					for(int i = 0; i < secs.length; i++) {
						if(((String)secs[i]).startsWith("RES")) {
							// substring(3) skips "RES". Example: sections RES2, RES5 and Settings
							// give a count of 5, so the new section is RES6. Any other section
							// starting with RES whose suffix is not a number would make parseInt
							// throw.
							int z = Integer.parseInt(((String)secs[i]).substring(3));
							if(z > count) count = z;
						}
					}
					count++;
					// The row keeps its section name in "res" and its discardable flag in "dis"
					// for the edit and remove actions.
					ti.setData("res", "RES" + count);
					ti.setData("dis", rd.discardable); 
					iniComp.addSection("RES" + count, "resid", rd.resId);
					iniComp.addSection("RES" + count, "restype", rd.resType);
					iniComp.addSection("RES" + count, "resource", rd.resource.replaceAll("\\n", "~"));
					iniComp.addSection("RES" + count, "discardable", String.valueOf(rd.discardable));
					isModified = true;
					change.fireChange(new ChangeEvent(1));					
				}			
			}
		});
		rcAddButton.setToolTipText("Add new Resource.");
		FormData fd_rcAddButton = new FormData();
		fd_rcAddButton.right = new FormAttachment(0, 70);
		fd_rcAddButton.top = new FormAttachment(100, -28);
		fd_rcAddButton.bottom = new FormAttachment(100, -5);
		fd_rcAddButton.left = new FormAttachment(resourceTable, 0, SWT.LEFT);
		rcAddButton.setLayoutData(fd_rcAddButton);
		rcAddButton.setText("Add");
		
		CLabel resourcesHelpLabel = new CLabel(resourcesGroup, SWT.NONE);
		resourcesHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				hp.open(getDisplay(), "UnixCompilerHelp.html", "rcFiles");
			}
		});
		// The table ends 5 px above the help label in the button strip.
		fd_resourceTable.bottom = new FormAttachment(resourcesHelpLabel, -5, SWT.TOP);
		
		Menu resourceMenu = new Menu(resourceTable);
		resourceTable.setMenu(resourceMenu);
		
		MenuItem editResourceItem = new MenuItem(resourceMenu, SWT.NONE);
		editResourceItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(resourceTable.getSelectionCount() > 0) {
					TableItem ti = resourceTable.getSelection()[0];
					ResourceWin rw = new ResourceWin(getDisplay(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
					rw.setResourceId(ti.getText(0));
					rw.setResourceType(ti.getText(1));
					// The cast expects the Boolean stored either by Add (rd.discardable) or by
					// initScreen.
					rw.setDiscardable((Boolean)ti.getData("dis"));
					// For these five types the third column holds a file name. Every other type
					// holds text, with '~' turned back into newlines for the dialog.
					if(ti.getText(1).equals("ICON") || ti.getText(1).equals("BITMAP") || ti.getText(1).equals("CURSOR") || 
							ti.getText(1).equals("FONT") || ti.getText(1).equals("MESSAGETABLE")) rw.setResourceFile(ti.getText(2));
					else {
						String s = ti.getText(2).replaceAll("~", "\n");
						rw.setResourceText(s);
					}
					ResourceData rd = rw.open(getDisplay());
					if(rd != null) {
						ti.setText(0, rd.resId);
						ti.setText(1, rd.resType);
						rd.resource = rd.resource.replaceAll("\\r", "");
						ti.setText(2, rd.resource.replaceAll("\\n", "~"));
						ti.setData("dis", rd.discardable);
						// The section name comes from the row data, so an edit rewrites the same
						// RES<n> section and keeps its number.
						String sec = (String)ti.getData("res");
						iniComp.addValuePair(sec, "resid", rd.resId);
						iniComp.addValuePair(sec, "restype", rd.resType);
						iniComp.addValuePair(sec, "resource", rd.resource.replaceAll("\\n", "~"));
						iniComp.addValuePair(sec, "discardable", String.valueOf(rd.discardable));
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
					}
				}
			}
		});
		editResourceItem.setText("Edit Selection");
		resourcesHelpLabel.setImage(SWTResourceManager.getImage(VelbeVo.class, "help_contents.gif"));
		FormData fd_resourcesHelpLabel = new FormData();
		fd_resourcesHelpLabel.bottom = new FormAttachment(rcAddButton, 22, SWT.TOP);
		fd_resourcesHelpLabel.top = new FormAttachment(rcAddButton, 0, SWT.TOP);
		fd_resourcesHelpLabel.right = new FormAttachment(rcAddButton, 27, SWT.RIGHT);
		fd_resourcesHelpLabel.left = new FormAttachment(rcAddButton, 5, SWT.RIGHT);
		resourcesHelpLabel.setLayoutData(fd_resourcesHelpLabel);
		resourcesHelpLabel.setToolTipText("Help for Resources.");
		
		rcRemoveButton = new Button(resourcesGroup, SWT.NONE);
		rcRemoveButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if(resourceTable.getSelectionCount() > 0) {
					TableItem ti = resourceTable.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO);
					mb.setMessage("Delete selected path.\n" + ti.getText(0) + " ?");
					int res = mb.open();
					if (res == SWT.YES) {
						// The whole RES<n> section is dropped, since each resource owns one
						// section.
						iniComp.removeSection(ti.getData("res").toString());
						resourceTable.remove(resourceTable.getSelectionIndex());
						jarRemoveButton.setEnabled(false);
						soRemoveButton.setEnabled(false);
						linkRemoveButton.setEnabled(false);
						rcRemoveButton.setEnabled(false);
						isModified = true;
						change.fireChange(new ChangeEvent(1));					
					}
				}			
			}
		});
		rcRemoveButton.setEnabled(false);
		FormData fd_rcRemoveButton = new FormData();
		fd_rcRemoveButton.top = new FormAttachment(100, -28);
		fd_rcRemoveButton.bottom = new FormAttachment(100, -5);
		fd_rcRemoveButton.left = new FormAttachment(resourceTable, -65, SWT.RIGHT);
		fd_rcRemoveButton.right = new FormAttachment(resourceTable, 0, SWT.RIGHT);
		rcRemoveButton.setLayoutData(fd_rcRemoveButton);
		rcRemoveButton.setText("Remove");
		Button selectButton = new Button(this, SWT.NONE);
		// The console checkbox sits 5 px right of the Class button, 16 px tall.
		fd_consoleButton.bottom = new FormAttachment(selectButton, 16, SWT.TOP);
		fd_consoleButton.top = new FormAttachment(selectButton, 0, SWT.TOP);
		fd_consoleButton.left = new FormAttachment(selectButton, 5, SWT.RIGHT);
		selectButton.setToolTipText("Select main class from Jar Files list.");
		selectButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				SelectMainClass smc = new SelectMainClass(getDisplay(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
				// The dialog receives the whole IniFile and reads the jar list from it.
				smc.initScreen(iniComp);
				String mainClass = smc.open(getDisplay());
				if(mainClass != null) {
					mainClassName.setText(mainClass);
					// The chosen class is written directly, since this setText leaves
					// mainClassNameChanged unset.
					iniComp.addSection("Settings", "className", mainClass);
					isModified = true;
					change.fireChange(new ChangeEvent(1));					
				}
			}
		});
		FormData fd_selectButton = new FormData();
		fd_selectButton.bottom = new FormAttachment(mainClassName, 21, SWT.TOP);
		fd_selectButton.top = new FormAttachment(mainClassName, 0, SWT.TOP);
		// The Class button is 47 px wide, 5 px right of the main class field.
		fd_selectButton.right = new FormAttachment(mainClassName, 52, SWT.RIGHT);
		fd_selectButton.left = new FormAttachment(mainClassName, 5, SWT.RIGHT);
		selectButton.setLayoutData(fd_selectButton);
		selectButton.setText("Class");
	}

	/**
	 * Empty override that allows this Composite subclass, since SWT checks subclassing when the
	 * widget is constructed.
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * Rebuilds every table and field from the IniFile. Each table is cleared first, so repeated
	 * calls do not duplicate rows.
	 */
	public void initScreen(IniFile iComp, String prjPath) {
		// A null iComp keeps the previous model. On the very first call, a null iComp makes the
		// following reads throw.
		if(iComp != null) this.iniComp = iComp;
		Preferences prefs = Activator.getDefault().getPluginPreferences();
		String jarcPath = prefs.getString("jarcPathPref");
		// The preference path is normalised to forward slashes before it is used for the default
		// build directory.
		jarcPath = jarcPath.replaceAll("\\\\", "/");

		jarFilesTable.removeAll();
		// A missing section returns null keys here, which leaves the table empty.
		Object[] jarKeys = iniComp.getSectionKeys("JarFiles");
		if(jarKeys != null) {
			for(int i = 0; i < jarKeys.length; i++) {
				String s = iniComp.getSectionValueAsString("JarFiles", jarKeys[i]);
				TableItem ti = new TableItem(jarFilesTable, SWT.NONE);
				// For jar and SO rows, the text is the key (the file name) and the data is the
				// full path.
				ti.setText((String)jarKeys[i]);
				ti.setData("path", s);
			}
		}

		soFilesTable.removeAll();
		Object[] soKeys = iniComp.getSectionKeys("SOFiles");
		if(soKeys != null) {
			for(int i = 0; i < soKeys.length; i++) {
				String s = iniComp.getSectionValueAsString("SOFiles", soKeys[i]);
				TableItem ti = new TableItem(soFilesTable, SWT.NONE);
				ti.setText((String)soKeys[i]);
				ti.setData("path", s);
			}
		}
		
		linkPathTable.removeAll();
		Object[] linkKeys = iniComp.getSectionKeys("LinkPaths");
		if(linkKeys != null) {
			for(int i = 0; i < linkKeys.length; i++) {
				String s = iniComp.getSectionValueAsString("LinkPaths", linkKeys[i]);
				TableItem ti = new TableItem(linkPathTable, SWT.NONE);
				// Link rows are the reverse: the text is the directory and the data is the PATH
				// key.
				ti.setText(s);
				ti.setData("path", linkKeys[i]);
			}
		}
		
		resourceTable.removeAll();
		// Every section whose name starts with RES becomes one row, in getSectionNames order.
		Object[] secs = iniComp.getSectionNames();
		for(int i = 0; i < secs.length; i++) {
			if(((String)secs[i]).startsWith("RES")) {
				TableItem ti = new TableItem(resourceTable, SWT.NONE);
				String s = iniComp.getSectionValueAsString(secs[i], "resid");
				if(s != null) ti.setText(0, s);
				String resType = iniComp.getSectionValueAsString(secs[i], "restype");
				if(resType != null) ti.setText(1, resType);
				s = iniComp.getSectionValueAsString(secs[i], "resource");
				if(s != null) ti.setText(2, s);
				// "dis" and "res" are set the same way Add sets them, so edit and remove work on
				// loaded rows too.
				ti.setData("dis", iniComp.getSectionValueAsBoolean(secs[i], "discardable"));
				ti.setData("res", secs[i]);
			}
		}
		
		// Defaults when absent: the exe name is "jarc.exe", the class is empty and the build
		// directory is the preference path plus "build".
		if(iniComp.getSectionValueAsString("Settings", "exeName") != null)
			exeName.setText(iniComp.getSectionValueAsString("Settings", "exeName"));
		else exeName.setText("jarc.exe");
		if(iniComp.getSectionValueAsString("Settings", "className") != null) 
			mainClassName.setText(iniComp.getSectionValueAsString("Settings", "className"));
		else mainClassName.setText("");
		if(iniComp.getSectionValueAsString("Settings", "buildDir") != null) 
			buildDir.setText(iniComp.getSectionValueAsString("Settings", "buildDir"));
		else buildDir.setText(jarcPath + File.separator + "build");
		// Without a consoleBuild value, the checkbox keeps whatever state it already had.
		if(iniComp.getSectionValueAsString("Settings", "consoleBuild") != null) 
			consoleButton.setSelection(iniComp.getSectionValueAsBoolean("Settings", "consoleBuild"));
	}

	public void saveInfo(IProgressMonitor monitor) {
		// Writes the IniFile to its current file name and passes the comment block as writeFile's
		// argument.
		iniComp.writeFile(topCompSection);
		// The monitor is optional, and done is called only when one is passed in.
		if(monitor != null) monitor.done();
		isModified = false;
	}

	public void saveAsInfo(IProgressMonitor monitor, String fileName) {
		// The file name is set before writing, so this and later saves go to the new file.
		iniComp.setFileName(fileName);
		iniComp.writeFile(topCompSection);
		if(monitor != null) monitor.done();
		isModified = false;
	}


	public void setFileName(String fileName) {
		iniComp.setFileName(fileName);
	}

	/**
	 * True from the first accepted edit until the next save.
	 */
	public boolean hasChanged() {
		return(isModified);
	}

	/**
	 * Must be called before any user edit, because every handler calls fireChange on this object.
	 */
	public void setChange(Changes changes) {
		change = changes;
	}

}
