package com.melnero.af.server.commands;

/**
 * Holds a reference to the owning CommandsImpl.
 */
final class CommandsImplAccess {
	final CommandsImpl owner;
	
	CommandsImplAccess(CommandsImpl impl) {
		owner = impl;
	}
}
