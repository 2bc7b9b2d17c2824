package com.melnero.af.server.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple thread to read console keyboard events.
 */
public class KeyboardThread extends Thread
	{
	/** Our console. */
	private Console console;

	/** Keyboard input stream. */
	private BufferedReader kyb;
	
	/** True while running. */
	private volatile boolean running;
	

	/*****
	 * --------------------------------------------------
	 * Runnable Section
	 * --------------------------------------------------
	 */
	public void run()
		{
		console.println("Console keyboard thread started.");
		// running is only checked between commands, so after release the loop ends only once the
		// blocked readLine returns.
		while(running)
			{
			console.lnprint("ready:> ");
			readCommand();
			}

		console.println("Console keyboard thread stopped.");
		}

	/*****
	 * --------------------------------------------------
	 * Control Section
	 * --------------------------------------------------
	 */
	public void release()
		{
		console.println("Stopping console thread...");
		// This only clears the flag; a thread blocked on keyboard input keeps waiting until a line
		// or end of input arrives.
		running = false;
		}


	/*****
	 * --------------------------------------------------
	 * Keyboard Input Section
	 * --------------------------------------------------
	 */
	private final void readCommand()
		{
		try
			{
			String line = kyb.readLine();
			// At end of input readLine returns null: the keyboard thread ends, the server goes on.
			if(line == null)
				{
				running = false;
				}
			else if((line = line.trim()).length() > 0)
				{
				// Only the first space separates the command from its arguments; the remainder is
				// split further by parseArgs.
				final int idxSpace = line.indexOf(' ');
				if(idxSpace == -1)
					{
					console.doCommand(line.toUpperCase(), new String[0]);
					}
				else
					{
					String cmd = line.substring(0, idxSpace).toUpperCase();
					String args = line.substring(idxSpace + 1);
					console.doCommand(cmd, parseArgs(args));
					}
				}
			}
		catch(IOException ioe)
			{
			ioe.printStackTrace();
			}
		catch(Throwable e)
			{
			// Any failure in a command is caught here so the keyboard thread stays alive; the full
			// trace is printed only when the main object asks for it.
			if(console.m.hasLogException())
				{
				e.printStackTrace();
				}
			
			console.print(e.getMessage());
			}
		}

	
	/**
	 * Return an array of arguments parsed out of a command line.
	 *
	 * @param argLine The whole space delimited argument line.
	 * @return An array of command line arguments.
	 */
	private final String[] parseArgs(String argLine)
		{
		List args = new ArrayList();
		int offset = 0;
		
		// Each single space ends an argument, so consecutive spaces yield empty arguments: "a  b"
		// gives ["a", "", "b"].
		for(int i = 0; i < argLine.length(); i++)
			{
			switch(argLine.charAt(i))
				{
				case ' ':
					args.add(argLine.substring(offset, i));
					offset = i + 1;
					break;				
				}
			}
		
		// The text after the last space is always added, so a trailing space produces a final
		// empty argument.
		args.add(argLine.substring(offset));
		final String[] argsArray = new String[args.size()];
		
		return (String[])args.toArray(argsArray);
		}
		

	/*****
	 * --------------------------------------------------
	 * Object Section
	 * --------------------------------------------------
	 */
	public KeyboardThread(Console console)
		{
		this.console = console;
		// As a daemon, this thread never keeps the JVM alive on its own.
		setDaemon(true);
		setName("Console");
		running = true;
		kyb = new BufferedReader(new InputStreamReader(System.in));
		}
		

	}
