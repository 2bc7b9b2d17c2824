/*
 * Runs CCI requests for a connection by dispatching on the function name in an
 * IWAFInteractionSpec. PROCESS sends a document through the connection's adapter and is refused
 * for the IAEAdapter. IWAE hands a document to the container and is accepted only for the
 * IAEAdapter. Input is either an indexed record holding XML text or bytes at element 0, or an
 * IWAFRecord wrapping an IDocument, and the output takes the matching form. The logger and
 * document factory come from the connection's managed connection at construction. Warnings sit in
 * a vector and are handed out newest first.
 */
package com.cydetia.afjca.novell;

import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.melnero.af.container.IFactory;

import java.util.HashMap;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

public class IWAFInteraction implements Interaction {

	private Vector warnings;
	private IWAFConnection con;
	private ILogger logger;
	private IFactory factory;

        public Connection getConnection() { return con; }

        /**
         * Because exec dereferences con, execute must not be called after close.
         */
        public void close() throws ResourceException {
		logger.debug("IWAFInteraction.close() called.");
		con = null;
		warnings.removeAllElements();
        }

        /**
         * The caller's output record is filled in place and the record returned by exec is
         * discarded.
         */
        public boolean execute(InteractionSpec ispec, Record input, Record output) throws ResourceException {
		checkParameterType(ispec, input, output);
		exec((IWAFInteractionSpec)ispec, input, output);
		return true;
        }

        /**
         * With no output record supplied, exec builds one, so the result is a new record, or null
         * when the adapter type does not match the command.
         */
        public Record execute(InteractionSpec ispec, Record input) throws ResourceException {
		checkParameterType(ispec, input, null);
		return exec((IWAFInteractionSpec)ispec, input, null);
        }

        /**
         * A null output is allowed here because the single-argument execute passes none; input and
         * output are each checked against both record classes.
         */
        private final void checkParameterType(InteractionSpec ispec, Record input, Record output) throws ResourceException {
		if(ispec == null || !(ispec instanceof IWAFInteractionSpec))
			throw new ResourceException("Invalid interaction spec. It has to be a IWAFInteractionSpec instance.");
		if(input == null || !(input instanceof IWAFIndexedRecord || input instanceof IWAFRecord))
			throw new ResourceException("Invalid input record. It has to be either a IWAFRecord instance or IWAFIndexedRecord instance.");
		if(output!= null && !(output instanceof IWAFIndexedRecord || output instanceof IWAFRecord))
			throw new ResourceException("Invalid output record. It has to be either a IWAFRecord instance or IWAFIndexedRecord instance.");
	}

        private final Record exec(IWAFInteractionSpec is, Record input, Record output) throws ResourceException {
		// Function names are compared case-insensitively, so "process" and "PROCESS" both select
		// this branch.
		if(is.getFunctionName().equalsIgnoreCase(IWAFInteractionSpec.PROCESS)) {
			// An adapter-name mismatch is logged and answered with null rather than an exception.
			if(con.getManagedConnection().getConnectionSpec().getAdapterName().equalsIgnoreCase("IAEAdapter")) {
				logger.error("IAEAdapter couldn't process the regular request. Execution is aborted.");
				return null;
			}
			// The output type follows the input: an IWAFIndexedRecord input gets an indexed output
			// that will hold XML text, and an IWAFRecord input gets a record that will hold the
			// result document.
			if(output == null) {
				if(input instanceof IWAFIndexedRecord)
					output = new IWAFIndexedRecord();
				else
					output = new IWAFRecord();
			}
			return execProcess(is, input, output);
		} else if(is.getFunctionName().equalsIgnoreCase(IWAFInteractionSpec.IWAE)) {
			if(!con.getManagedConnection().getConnectionSpec().getAdapterName().equalsIgnoreCase("IAEAdapter")) {
				logger.error("Only the IAEAdapter can execute \"IWAE\" command. Execution is aborted.");
				return null;
			}
			if(output == null)
				output = new IWAFRecord();
			// IWAE works directly on IDocuments, so an indexed input is logged and rejected with
			// null.
			if(!(input instanceof IWAFRecord) || !(output instanceof IWAFRecord)) {
				logger.error("Invalid input/output record(s). It has to be IWAFReocrd instances for IAEAdapter.");
				return null;
			}
			return execIWAE(is, (IWAFRecord)input, (IWAFRecord)output);
		} else
			throw new ResourceException(new StringBuffer()
			.append("Unknown command in IWAFInteractionSpec passed in: ")
			.append(is.getFunctionName())
			.toString());
	}

        /**
         * Turns the input into an IDocument, runs the adapter's process into a fresh output
         * document with a new context, then stores the result in output in the form its type
         * needs.
         */
        private final Record execProcess(IWAFInteractionSpec is, Record input, Record output) throws ResourceException {
		String inStr = null;
		byte[] b = null;
		boolean doString = false;

		logger.debug("IWAFInteraction.execProcess() entered.");
		IDocument inDoc = null;
		if(input instanceof IWAFIndexedRecord) {
			// Only element 0 is read, and any later elements are ignored.
			Object o = ((IndexedRecord)input).get(0);
			if(o instanceof String) {
				inStr = (String)o;
				doString = true;
				logger.debug(new StringBuffer()
				.append("IWAFInteraction.execProcess() called with string:\n")
				.append(inStr)
				.toString());
			} else if(o instanceof byte[]) {
				b = (byte[])o;
				// Bytes are decoded with the platform default charset only for this log line; the
				// document itself receives the raw bytes.
				logger.debug(new StringBuffer()
				.append("IWAFInteraction.execProcess() called with byte[]:\n")
				.append(new String(b))
				.toString());
			} else
				throw new ResourceException("Can't find the input document at the element 0 of the input IndexedRecord.");
			inDoc = factory.buildDocument();
			if(doString) {
				try {
					// Only the string path parses here, so a parse failure becomes a
					// ResourceException with the parser's exception linked.
					inDoc.setRootXML(inStr);
				} catch (Exception e) {
					logger.error("Error in parsing the input document.", e);
					ResourceException re = new ResourceException("Error in parsing the input document.");
					re.setLinkedException(e);
					throw re;
				}
			} else
				inDoc.setBytes(b);
		} else
			inDoc = ((IWAFRecord)input).getIDocument();
		logger.debug(new StringBuffer()
		.append("IWAFInteraction.execProcess() gets the inDoc ")
		.append(inDoc)
		.toString());
		IDocument outDoc = factory.buildDocument();
		
		// Each call gets a context built over a new empty map, so nothing carries over between
		// calls.
		IContext ctx = factory.buildContext(new HashMap<>());
		try {
			con.getManagedConnection()
				.getAdapter()
				.process(
					inDoc,
					outDoc,
					ctx);
                } catch (java.lang.Exception e) {
                	logger.error("Error in processing the input document.", e);
 			ResourceException re = new ResourceException("Error in processing the input document.");
                 	re.setLinkedException(e);
                 	throw re;
		}
		if(output instanceof IWAFIndexedRecord) {
			// The XML text is inserted at index 0, so any elements already in the output record
			// shift up by one.
			String outStr = outDoc.getRootXML();
			((IWAFIndexedRecord)output).add(0, outStr);
		} else
			((IWAFRecord)output).setIDocument(outDoc);
		logger.debug(new StringBuffer()
		.append("IWAFInteraction.execProcess() return document:\n")
		.append(outDoc)
		.toString());
		logger.debug("IWAFInteraction.execProcess() exited.");
		return output;
	}

        /**
         * Writes the reply into the output record's own document, so the container fills the
         * caller's IDocument directly.
         */
        private final IWAFRecord execIWAE(IWAFInteractionSpec is, IWAFRecord input, IWAFRecord output) throws ResourceException {
		IDocument inDoc = input.getIDocument();
		IDocument outDoc = null;
		if(output != null)
			outDoc = output.getIDocument();
		else
			outDoc = factory.buildDocument();
		logger.debug(new StringBuffer()
		.append("IWAFInteraction.execIWAE() called with string:\n")
		.append(inDoc.getRootXML())
		.append('\n')
		.toString());
		con.getManagedConnection().getContainer().dispatchAERequest(inDoc, outDoc);
		logger.debug(new StringBuffer()
		.append("IWAFInteraction.execIWAE() return document:\n")
		.append(outDoc.getRootXML())
		.append('\n')
		.toString());
		if(output == null)
			return new IWAFRecord(outDoc);
		else {
			output.setIDocument(outDoc);
			return output;
		}
	}

        /**
         * Each message is inserted at the front, which makes the vector a stack.
         */
        private final void PostWarning(String msg){
		warnings.insertElementAt(msg, 0);
        }

        /**
         * Returns one warning per call and removes it, newest first: after posting "a" then "b",
         * calls return "b", then "a", then null.
         */
        public ResourceWarning getWarnings() throws ResourceException {
		ResourceWarning resWarning;
		if(warnings.size() == 0)
			return null;
		else {
			resWarning = new ResourceWarning((String)warnings.elementAt(0));
			warnings.removeElementAt(0);
			return resWarning;
		}
        }

        public void clearWarnings() throws ResourceException {
		warnings.removeAllElements();
        }

	private final void init() {
		// The initial capacity of 10 is not a limit, because the vector grows as needed.
		warnings = new Vector(10);
	}

	public IWAFInteraction(IWAFConnection _con) {
		init();
		con = _con;
		// The logger and factory are read once here, so a connection must already have its managed
		// connection when it is passed in.
		logger = con.getManagedConnection().getLogger();
		factory = con.getManagedConnection()
				.getManagedConnectionFactory()
				.getFactory();
		logger.debug("IWAFInteraction created.");
	}
}
