/*
 * Console command AE takes a message filename and an optional output name, passes both to
 * processAE and prints each returned line after a blank line. The constructor registers the
 * command, so creating an instance is enough to make it available.
 */
package com.melnero.af.server.commands;

import com.melnero.af.server.Main;
import com.melnero.af.server.console.Console;

public class AECommand extends CommandAdapter {
    private static final String NEWLINE = System.getProperty("line.separator");
    private Main m;
    private Console console;

    public String name() {
        return "AE";
    }

    public void execute(String args[]) {
        if (args.length < 1) {
            console.println(name() + ": didn't receive a message filename. ");
            return;
        }
        String outfile = null;
        // If there is at least 2 elements
        if (args.length > 1) {
            // When only the filename is given, outfile stays null.
            outfile = args[1];
        }
        String[] lines = m.processAE(args[0], outfile);
        console.println("");
        for (int i = 0; i < lines.length; ++i) {
            console.println(lines[i]);
        }
    }

    public String description() {
        return "AE         - message [output]. Process AE message.";
    }

    public AECommand(Main m) {
        this.m = m;
        this.console = m.getConsole();
        m.registerCommand(this);
    }
}
