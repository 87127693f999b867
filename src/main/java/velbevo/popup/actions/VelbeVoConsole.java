package velbevo.popup.actions;

import velbevo.Activator;
import velbevo.editors.IniFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleInputStream;
import org.eclipse.ui.console.IOConsoleOutputStream;

public class VelbeVoConsole extends IOConsole implements IRunnableWithProgress {
    int errCode = 0;
    IFile iFile = null;
    String pathName = null;
    PrintStream cout = null;
    PrintStream cerr = null;
    PrintStream cbug = null;
    static final Color OUTPUT_COLOUR = new Color(null, 0, 0, 0);
    static final Color DEBUG_COLOUR = new Color(null, 0, 0, 255);
    static final Color ERROR_COLOUR = new Color(null, 255, 0, 0);
    static final Color INPUT_COLOUR = new Color(null, 0, 180, 180);
    static final int MAX_BUFFSIZE = 1024 * 4;

    private String topCompSection = "; Comments start with a semicolon.\n"
                        +"; Sections can be repeated but not a good idea.\n"
                        +"; Section name and key name make a unique key, so Section [foo] key1=value1 is\n"
                        +";   different from Section [bar] key1=value2\n"
                        +"; Rules Section and start with capital letter and no spaces.\n"
                        +"; Optionally each word in a section name is capitalized.  (ex: [WindowParts])\n"
                        +"; Value names in a section start with a lower case letter and no spaces.\n"
                        +"; Optionally each word in a value name is capitalized. (ex: langScreen=value)";
    
    public String getName() {
        return "Jar Compiler console";
    }
    
    public void setFile(IFile f) {
        iFile = f;
    }
    
    public int exitValue() {
        return errCode;
    }

    public VelbeVoConsole(String name, ImageDescriptor imageDescriptor) {
        super(name, imageDescriptor);
        IOConsoleInputStream in = getInputStream();
        IOConsoleOutputStream ioOut = newOutputStream();
        IOConsoleOutputStream bugOut = newOutputStream();
        IOConsoleOutputStream ioErr = newOutputStream();
        
        in.setColor(INPUT_COLOUR);
        ioOut.setColor(OUTPUT_COLOUR);
        bugOut.setColor(DEBUG_COLOUR);
        ioErr.setColor(ERROR_COLOUR);        
        cout = new PrintStream(ioOut);
        cerr = new PrintStream(ioErr);
        cbug = new PrintStream(bugOut);
    }
    
    @Override
    public void run(IProgressMonitor monitor)
      throws InvocationTargetException, InterruptedException {
        monitor.beginTask("Unix Jar Compile:", 0);
        print("----------");

        File f = iFile.getLocation().toFile();
        print("Unix Jar Compile: " + f.getAbsolutePath());
        Preferences prefs = Activator.getDefault().getPluginPreferences();
        boolean debugMode = prefs.getBoolean("debugModePref");
        boolean compress = prefs.getBoolean("compressJarcPref");
        String gcjName = prefs.getString("gcjNamePref");
        String makeName = prefs.getString("gmakePref");
        String upxName = prefs.getString("upcNamePref");
        String tabbyPath = prefs.getString("jarcPathPref");
        tabbyPath = tabbyPath.replaceAll("\\\\", "/");  //mingw does not speak back slashes.
        String gccPath = prefs.getString("gccPathPref");
        String upxOptions = prefs.getString("upxJarcPref");
        
        File jarcDir = new File(tabbyPath);
        if(!jarcDir.exists()) {  //Must Have The Unix Jar Compiler.
            err("Error: Unix Jar Compiler not found at " + jarcDir.getAbsolutePath());
            errCode = 1;
            monitor.done();
            return;
        }
        
        IniFile iniComp = new IniFile(f.getAbsolutePath());
        
        String buildDir = iniComp.getSectionValueAsString("Settings", "buildDir");
        if(buildDir == null) {
            print("No build directory (buildDir) set in "+ f.getName() +" file.");
            errCode = 2;
            monitor.done();
            return;
        } else {
            buildDir = buildDir.replaceAll("\\\\", "/");  //mingw does not speak back slashes.
            File buildPath = new File(buildDir);
            if(!buildPath.exists()) {
                print("Warning: " + buildPath.getAbsolutePath());
                print("Warning: Build directory does not exist, creating it.");
                if(!buildPath.mkdirs()) {
                    err("Error: Can not create build directory.");
                    errCode = 3;
                    monitor.done();
                    return;
                }
            }
        }
        
        File mkFile = new File(buildDir + File.separator + "jarc.mk");
        String exeName = iniComp.getSectionValueAsString("Settings", "exeName");
        
        if((exeName == null)|| (exeName.length() <= 0)) {
            exeName = "jarc_exe";
        }
        
        String className = iniComp.getSectionValueAsString("Settings", "className");
        if((className != null)&&(className.length() > 0)) {
            if(debugMode) {
                print("Creating Makefile: jarc.mk");
            }
            
            String gcj = gccPath +  File.separator + gcjName;
            gcj = gcj.replaceAll("\\\\", "/");  //mingw does not speak back slashes.
            
            String mingwMake = gccPath +  File.separator + makeName;
            mingwMake = mingwMake.replaceAll("\\\\", "/");  //mingw does not speak back slashes.
            
            String upx = tabbyPath +  "\\bin\\" + upxName; 
            upx = upx.replaceAll("\\\\", "/");  //mingw does not speak back slashes.
            
            File gcjFile = new File(gcj);
            if(!gcjFile.exists()) {
                err("Error: Can not find '"+ gcj +"'");
                errCode = 4;
                monitor.done();
                return;
            }
            
            File makeFile = new File(mingwMake);
            if(!makeFile.exists()) {
                err("Error: Can not find '"+ mingwMake +"'");
                errCode = 5;
                monitor.done();
                return;
            }
            
            try (BufferedWriter out = new BufferedWriter(new FileWriter(mkFile))) {
                out.write("# Unix Jar Compiler project makefile.\n");
                out.write("# For " + f.getAbsolutePath() + "\n");
                out.write("#   This makefile is executed like so\n");
                out.write("#       "+ gccPath + File.separator + "gmake -f jarc.mk\n");
                out.write("#   Make sure your path environemnt variable only sees the above compiler.\n");
                out.write("#   When Tabby Install executes the make, the path only contains the following.\n");
                out.write("#       PATH=.:" + gccPath + ";\n");
                out.write("# DO NOT EDIT.\n\n");
                out.write("MAIN = --main="+ className +"\n");
                out.write("EXENAME = "+ exeName +"\n");
                out.write("\n");
                out.write("GCJ = \""+ gcj +"\"\n");
                out.write("COPT = -fjni -g0 -Os -s\n\n");
                out.write("all: $(EXENAME)\n\n");

                Object[] keys = iniComp.getSectionKeys("JarFiles");
                for(int i = 0; i < keys.length; i++) {
                    out.write(keys[i] +".t: "+ keys[i] +"\n");
                    if(((String)keys[i]).startsWith("org.eclipse.swt")) {
                        out.write("\t@echo \"Compiling: "+ keys[i] +" (could take 15 to 30 mins)\"\n");                    	
                    } else {
                        out.write("\t@echo \"Compiling: "+ keys[i] +"\"\n");
                    }
                    out.write("\t@$(GCJ) -findirect-dispatch --classpath=\".:"+ tabbyPath);
                    Object[] tkeys = iniComp.getSectionKeys("JarFiles"); //write jar files to jarc.mk in GCJ classpath.
                    for(int x = 0; x < tkeys.length; x++) {
                        if(!tkeys[x].equals(keys[i])) {
                            String k = iniComp.getSectionValueAsString("JarFiles", tkeys[x]);
                            out.write(":" + k.replaceAll("\\\\", "/"));
                        }
                    }
                    out.write("\" $(COPT) "+ keys[i] +" -c -o "+ keys[i] +".t\n\n");
                }

                String exeDepends = null;
                for(int i = 0; i < keys.length; i++) {
                    if(exeDepends == null) {
                        exeDepends = keys[i] + ".t";
                    } else {
                        exeDepends += " " + keys[i] + ".t";
                    }
                }

                out.write("$(EXENAME): "+ exeDepends);
                out.write("\n");
                out.write("\t@echo \"Linking: "+ exeName +"\"\n");
                out.write("\t@$(GCJ) -DEXENAME=\""+ exeName +"\""+ " -findirect-dispatch --classpath=\".");
                for(int i = 0; i < keys.length; i++) {  //write jar files to jarc.mk in GCJ classpath.
                    String k = (String)keys[i];
                    out.write(":" + k.replaceAll("\\\\", "/"));
                }
                out.write("\" -g0 -Os -s $(MAIN) -o \""+ exeName +"\" ");
                out.write(exeDepends);
                out.write(" -L\""+ buildDir +"\"");

                String sos = null;
                Object[] dllKeys = iniComp.getSectionKeys("SOFiles");
                if(dllKeys != null) {
                    for(int i = 0; i < dllKeys.length; i++) {
                        String name = (String)dllKeys[i];  //the file as copied into the build dir.
                        if(sos == null) {
                            sos = name;
                        } else {
                            sos = sos +" "+ name;
                        }
                    }
                }

                //add -L"Dir" stuff.
                String lPaths = null;
                Object[] linkKeys = iniComp.getSectionKeys("LinkPaths");
                if(linkKeys != null) {
                    for(int i = 0; i < linkKeys.length; i++) {
                        String name = iniComp.getSectionValueAsString("LinkPaths", linkKeys[i]);
                        name = name.replaceAll("\\\\", "/");
                        if(lPaths == null) {
                            lPaths = "-L\"" + name +"\"";                        	
                        } else {
                            lPaths = lPaths + " " + "-L\"" + name +"\"";
                        }
                    }
                }

                if(lPaths != null) {
                    out.write(" "+ lPaths);
                }

                if(sos != null) {
                    out.write(" "+ sos +"\n");
                }

                //close off all and done.
                out.write("\n");
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                err("Error: Can not write '"+ mkFile.getAbsolutePath() +"'");
                errCode = 6;
                monitor.done();
                return;
            }
            
            //Get cache files and copy them.
            //If the cache doesn't exist, then copy the real jar file over.
            //When the real jar file is newer than the cache, copy it and leave out the cached t file.

            File from = null;
            File cached = null;
            File to = null;
            boolean copyTFile = true;
            
            Object[] jarKeys = iniComp.getSectionKeys("JarFiles");
            for(int i = 0; (i < jarKeys.length)&&(!monitor.isCanceled()); i++) {
                String jarPath = null;
                String cachedPath = null;
                copyTFile = true;
                boolean cachedFlag = iniComp.keyExists("CachedJars", jarKeys[i]);
                jarPath = iniComp.getSectionValueAsString("JarFiles", jarKeys[i]);

                if(!cachedFlag) {
                    from = new File(jarPath);
                    to = new File(buildDir + File.separator + jarKeys[i]);
                } else {
                    cachedPath = iniComp.getSectionValueAsString("CachedJars", jarKeys[i]);
                    cachedPath = cachedPath + File.separator + jarKeys[i];
                    cached = new File(cachedPath);
                    if(!cached.exists()) { //when no cache file exists.
                        from = new File(jarPath);
                    } else {
                        from = new File(jarPath);
                        if(from.lastModified() > cached.lastModified()) {  //jar is newer than cache, copy the jar and skip the t file.
                            copyTFile = false;
                        } else {
                            from = cached;
                        }
                    }
                    to = new File(buildDir + File.separator + jarKeys[i]);
                }

                if(to.exists()) {
                    to.delete();
                }
                
                if(this.copyFile(from, to)) {
                    err("Copy failed for file "+ from.getAbsolutePath());
                    errCode = 7;
                    monitor.done();
                    return;
                }

                if(copyTFile) {
                    //Copy the t file next
                    File tFile = null;
                    if(!cachedFlag) {
                        tFile = new File(jarPath +".t");
                        to = new File(buildDir + File.separator + jarKeys[i] +".t");
                    } else {
                        tFile = new File(cachedPath +".t");
                        if(!tFile.exists()) { //t file may not exist when caching.
                            continue;
                        }
                        to = new File(buildDir + File.separator + jarKeys[i] +".t");
                    }

                    if(to.exists()) {
                        to.delete();
                    }

                    if(tFile.exists()) {
                        if(this.copyFile(tFile, to)) {
                            err("Copy failed for file "+ tFile.getAbsolutePath());
                            errCode = 7;
                            monitor.done();
                            return;
                        }
                    }
                }
            }
            
            if (monitor.isCanceled()) {
                print("User Aborted.");
                monitor.done();
                return;
            }
            
            //Copy .dll/.so files to build dir.
            if (monitor.isCanceled()) {
                print("User Aborted.");
                monitor.done();
                return;
            }

            Object[] dllKeys = iniComp.getSectionKeys("SOFiles");
            if(dllKeys != null) {
                for(int i = 0; (i < dllKeys.length)&&(!monitor.isCanceled()); i++) {
                    String s = iniComp.getSectionValueAsString("SOFiles", dllKeys[i]);
                    from = new File(s);
                    to = new File(buildDir + File.separator + dllKeys[i]);
                    if(to.exists()) {
                        to.delete();
                    }

                    if(this.copyFile(from, to)) {
                        err("Copy failed for file "+ from.getAbsolutePath());
                        errCode = 7;
                        monitor.done();
                        return;
                    }
                }
            }
            
            //Execute make . . . .
            if (monitor.isCanceled()) {
                print("User Aborted.");
                monitor.done();
                return;
            }
            
            print("Creating: " + exeName);
            
            String[] args = new String[3];
            args[0] = mingwMake;
            args[1] = "-f";
            args[2] = "jarc.mk";
            
            int exitValue = 0;
            try	{
                ProcessBuilder pb = new ProcessBuilder();
                pb.command(args);
                pb.directory(new File(buildDir));
                
                Map<String, String> environment = pb.environment();
                environment.put("PATH", ".:"+ gccPath +":/usr/bin:");
                
                pb.redirectErrorStream(true);
                Process process = pb.start();                
                StreamGobbler inGobbler = new StreamGobbler(process.getInputStream(), cout, cerr, cbug, debugMode);
                inGobbler.start();

                exitValue = process.waitFor();
                if(exitValue != 0) {
                    err("Error number: "+ exitValue);
                }
            } catch (IOException e) {
                e.printStackTrace();
                exitValue = -1;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            if(monitor.isCanceled()) {
                print("User Aborted.");
                monitor.done();
                return;
            }
            
            //Check to see if the make failed.  If not call UPX
            if(exitValue != 0) {  //check make sucess or failure.
                print("Jar Compile: Failed");
            } else {
                //Call UPX . . . compress exe if checked.
                if (compress) {
                    int argsNum = 2;
                    String[] opts = null;
                    if (upxOptions != null && upxOptions.length() > 0) {
                        opts = upxOptions.split(" ");
                        argsNum += opts.length;
                    }
                    args = new String[argsNum];  //reset args for upx

                    int n = 0;
                    args[n++] = upx;
                    if (opts != null && opts.length > 0) {
                        for (int x = 0; x < opts.length; x++) {
                            args[n++] = opts[x];
                        }
                    }
                    args[n++] = exeName;
                    
                    exitValue = 0;
                    
                    print("Compressing: "+ exeName +". (May take awhile depending on options used.)");
                    try	{
                        ProcessBuilder pb = new ProcessBuilder();
                        pb.command(args);
                        pb.directory(new File(buildDir));

                        Map<String, String> environment = pb.environment();
                        environment.put("PATH", ".:"+ gccPath +":/usr/bin:");

                        pb.redirectErrorStream(true);
                        Process process = pb.start();
                        StreamGobbler inGobbler = new StreamGobbler(process.getInputStream(), cout, cerr, cbug, debugMode);
                        inGobbler.start();
                        exitValue = process.waitFor();

                        if(exitValue != 0) {
                            err("Error number: "+ exitValue);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        exitValue = -1;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            //call clean up.
            System.gc();
            Thread.sleep(100l);

            if (monitor.isCanceled()) {
                print("User Aborted.");
                monitor.done();
                return;
            }

            //write out cached progs if any.
            if(exitValue != 0) {  //check make or upx sucess or failure.
                print("Unix Jar Compile: Failed");
                errCode = 8;
            } else {
                Object[] keys = iniComp.getSectionKeys("CachedJars");
                if((keys != null)&&(keys.length > 0)) {
                    print("Caching jar files.");

                    for(int i = 0; (i < keys.length)&&(!monitor.isCanceled()); i++) {
                        String s = iniComp.getSectionValueAsString("CachedJars", keys[i]);
                        from = new File(buildDir + File.separator + keys[i]);
                        to = new File(s + File.separator + keys[i]);
                        File d = new File(s);
                        if(!d.exists()) {
                            d.mkdirs();
                        }

                        if(to.exists()) {
                            to.delete();
                        }

                        if(this.copyFile(from, to)) {
                            err("Copy failed for file "+ from.getAbsolutePath());
                            errCode = 7;
                            monitor.done();
                            return;
                        }

                        from = new File(buildDir + File.separator + keys[i] +".t");
                        to = new File(s + File.separator + keys[i] +".t");                            
                        if(to.exists()) {
                            to.delete();
                        }

                        if(this.copyFile(from, to)) {
                            err("Copy failed for file "+ from.getAbsolutePath());
                            errCode = 7;
                            monitor.done();
                            return;
                        }
                    }

                    //re-write ini to save cache files.
                    iniComp.writeFile(topCompSection);
                }
                
                if(monitor.isCanceled()) {
                    print("User Aborted.");
                    monitor.done();
                    return;
                }
                
                print("Unix Jar Compile: Done");
            }
            
        } else {
            err("Error: Missing Main-Class.");
            errCode = 9;
        }
        
        monitor.done();
    }
    
    public void cleanup() {
        cout.close();
        cerr.close();
        cbug.close();
    }
    
    private void print(String msg) {
        cout.print(msg +"\n");
    }
    
    private void err(String msg) {
        cerr.print(msg +"\n");
    }
    
    private boolean copyFile(File in, File out) {
        try (FileInputStream fis  = new FileInputStream(in);
             FileOutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[MAX_BUFFSIZE];
            int i = 0;
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
            }
            fis.close();
            fos.close();
            
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
    }
}
