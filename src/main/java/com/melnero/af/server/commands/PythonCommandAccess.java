package com.melnero.af.server.commands;

/**
 * Holds a reference to the owning PythonCommand.
 */
final class PythonCommandAccess {
	final PythonCommand owner;
	
	PythonCommandAccess(PythonCommand cmd) {
		this.owner = cmd;
	}
}
