/*
 * Contract for console commands: name, argument-driven execution, description and help.
 */
package com.melnero.af.server.commands;

public interface ICommand
{
	public String name();
	public void execute(String[] args);
	public String description();
	public String help();
}
