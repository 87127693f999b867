package velbevo.popup.actions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Reads a process's output line by line until it ends: lines holding "error" go to cerr, lines
 * holding "warning" go to cbug in debug mode and are dropped otherwise, the rest go to cout.
 */
public class StreamGobbler extends Thread {
    InputStream is;
    PrintStream cout;
    PrintStream cerr;
    PrintStream cbug;
    boolean debugMode;

    public StreamGobbler(InputStream is, PrintStream cout, PrintStream cerr, PrintStream cbug, boolean debugMode) {
        this.is = is;
        this.cout = cout;
        this.cerr = cerr;
        this.cbug = cbug;
        this.debugMode = debugMode;
    }

    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line;
            while((line = in.readLine()) != null) {
                String lower = line.toLowerCase();
                if(lower.contains("error")) {
                    cerr.print(line +"\n");
                } else if(lower.contains("warning")) {
                    if(debugMode) {
                        cbug.print(line +"\n");
                    }
                } else {
                    cout.print(line +"\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
