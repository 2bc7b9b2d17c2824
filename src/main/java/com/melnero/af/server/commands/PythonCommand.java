/*
 * Runs a Jython script from the console. execute reads the file named by the first argument with
 * '.py' appended and runs its text in the single interpreter created by the constructor. That
 * interpreter is shared across runs, so names defined by one script stay visible to later scripts.
 * The constructor routes the interpreter's output and error streams through PythonWriter to the
 * console and exposes the constructor's argument to scripts as __iwaf__.
 */
package com.melnero.af.server.commands;

import com.melnero.af.server.Main;
import com.melnero.af.server.console.Console;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;

import org.python.core.PyException;
import org.python.util.PythonInterpreter;

public class PythonCommand extends CommandAdapter {
    private static final String NEWLINE = System.getProperty("line.separator");
    private PythonInterpreter interp;
    private Main m;
    private Console console;

    public String name() {
        return "PYTHON";
    }

    public void execute(String args[]) {
        if (args.length < 1) {
            console.println(name() + ": didn't receive a filename. ");
            return;
        }

        String code = null;
        try {
            // 'script' reads 'script.py'; file errors are printed with the command name, and
            // Python errors are printed as the exception itself.
            code = readPythonFile(args[0]);
            runCode(code, args);
        } catch (IOException ioe) {
            console.print(name() + ": Problem processing " + ioe.getMessage());
        } catch (PyException pe) {
            console.print(pe);
        }
    }

    public String description() {
        return "PYTHON     - program. Executes jython program.";
    }

    private final boolean hasJython() {
        try {
            Class.forName("org.python.util.PythonInterpreter", true, Thread.currentThread().getContextClassLoader()).newInstance();
            return true;
        } catch (Exception e) {
            console.println(e.getMessage());
            return false;
        }
    }

    private final String readPythonFile(String filename) throws IOException {
        StringBuffer sb = new StringBuffer();
        // Lines are rejoined with the platform separator, so the file's own line endings are not
        // preserved.
        FileReader fr = new FileReader(filename + ".py");
        BufferedReader br = new BufferedReader(fr);
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
            sb.append(NEWLINE);
        }
        fr.close();
        return sb.toString();
    }

    private final void runCode(String code, String[] args) throws PyException {
        interp.exec(code);
    }

    public PythonCommand(Main m) {
        this.m = m;
        this.console = m.getConsole();
        Writer w = new PythonWriter(console);
        interp = new PythonInterpreter();
        interp.setErr(w);
        interp.setOut(w);
        interp.set("__iwaf__", m);
        m.registerCommand(this);
    }

    /**
     * Forwards each written character range to console.print; close and flush do nothing, so the
     * console stays open after the interpreter finishes with the writer.
     */
    private static class PythonWriter extends Writer {
        private Console console;

        public void close() throws IOException {
        }

        public void flush() throws IOException {
        }

        public void write(char[] cbuf, int off, int len) throws IOException {
            console.print(String.valueOf(cbuf, off, len));
        }

        private PythonWriter(Console console) {
            this.console = console;
        }
    }
}
