package com.melnero.af.server.console;

import com.melnero.af.server.Main;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Watch the console keyboard if attached for commands.
 */
public class Console
	{
	/** Simple and reusable system line delimiter string. */
	public static final String NEWLINE = System.getProperty("line.separator");
	
	/** Standard tab used for output indenting. */
	public static final String TAB = "  ";
	
	
	/** The console keyboard thread. */
	private KeyboardThread keyboard;

	/** Handle to the main interface object. */
	Main m;
	
	/**
	 * Only the first call starts a reader thread; later calls print a notice, so System.in is
	 * never shared by two readers.
	 */
	public void addKeyboardThread()
		{
		if(keyboard == null)
			{
			keyboard = new KeyboardThread(this);
			keyboard.start();
			}
		else
			{
			println("Keyboard already available.");
			}
		}
	
	
	/*****
	 * --------------------------------------------------
	 * Console Printing and Logging Methods Section
	 * --------------------------------------------------
	 */
	public void print(String s)
		{
		// Every printed piece is indented by TAB, including each piece that println and lnprint
		// build on.
		System.out.print(TAB);
		System.out.print(s);
		}
	
	public void println(String s)
		{
		print(s);
		System.out.println("");
		}

	/**
	 * The newline comes before the text, so a prompt printed this way leaves the cursor on the
	 * same line as the prompt.
	 */
	public void lnprint(String s)
		{
		System.out.println("");
		print(s);
		}
	
	public void print(Throwable t)
		{
		if(t != null)
			{
			// The stack trace is rendered into a string first so it goes through the same indented
			// console output as other text.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			lnprint(sw.toString());
			}
		}

	/*****
	 * --------------------------------------------------
	 * Command Dispatch Section
	 * --------------------------------------------------
	 */
	void doCommand(String cmd, String[] args)
		{
		// The command name is already upper-cased by the keyboard thread; the arguments are passed
		// as typed.
		m.dispatch(cmd, args);
		}

	
	/*****
	 * --------------------------------------------------
	 * Object Section
	 * --------------------------------------------------
	 */
	public Console(Main m)
		{
		this.m = m;
		}
	}
