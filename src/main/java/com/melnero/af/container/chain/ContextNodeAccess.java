package com.melnero.af.container.chain;

/**
 * Holds a reference to its owning ContextNode.
 */
final class ContextNodeAccess
{
	final ContextNode owner; 
	
	ContextNodeAccess(ContextNode owner)
	{
		this.owner = owner;
	}
}
