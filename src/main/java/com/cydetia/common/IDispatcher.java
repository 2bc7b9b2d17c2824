package com.cydetia.common;

import java.util.Map;

/**
 * A dispatcher is driven in the order start, dispatch for each document, then stop.
 */
public interface IDispatcher {
	/*
	 * Optional method for the dispatcher to perform any initialization prior to dispatching documents.
	 */

	void start(Map parameters);

	/*
	 * Optional method for the dispatcher to perform any clean-up after the dispatcher is finished
	 * delivering all of its documents, or if the channel fails to deliver documents, the dispatch is expected
	 * to clean up its state. It is called on the thread that started the dispatcher.
	 */

	void stop();

	/*
	 * Expected to deliver the input document to each of the destinations. If the delivery succeeds, then the
	 * response document of each successful invocation (that produced a response) is added to the output
	 * document and any of these responses is removed from any previous resultsets within the output document
	 * (as a result of delivering to a previous inbound destination). If the invocation failed, then no response is
	 * added to the output document. In either case of the invocation failing or succeeding, the total number of
	 * successful invocations increases by one for each successful adapter invocation and a message (successful
	 * or otherwise) is added to the output document. However, prior to setting the content of the output
	 * document, if any of the destinations failed, a <code>FailedDispatchException</code> containing
	 * all of the adapter messages should be thrown.
	 */

	void dispatch(IDocument in, IDocument out);
}
