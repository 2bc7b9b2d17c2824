package com.cydetia.adaptersx;

import com.cydetia.adapters.IRunnableNode;

/**
 * A runnable node called with in parameters and answering with out
 * parameters; both are described by schemas.
 */
public interface IRPCNode extends IRunnableNode
{
	/**
	 * Schema of the call's in parameters; outParametersDescription describes the answer.
	 */
	String inParametersDescription();

	String outParametersDescription();
}
