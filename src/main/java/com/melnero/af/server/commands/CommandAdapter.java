/*
 * Base for console commands: subclasses supply name and execute, inheriting placeholder
 * description and help.
 */
package com.melnero.af.server.commands;

public abstract class CommandAdapter implements ICommand
{
	public abstract String name();
	public abstract void execute(String[] args);
	public String description()
	{
		return "No description avaiable";
	}
	public String help()
	{
		return "No help available";
	}
}
