/*
 * Turns a binary input document into XML for the adapter framework. process decodes the bytes to a
 * string, picks a parser from the first character, and sets that parser's XML as the output root.
 * A leading digit routes to the PP helper, a leading double quote to the PAPP helper, and anything
 * else is rejected. init must run first because it stores the container logger that each helper
 * receives. No parameters, design nodes or transactions are offered.
 */
package com.cydetia.lawson.adapter;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.xa.XAResource;

import java.util.Map;

/**
 * Class <em>InboundLawson</em>.
 * 
 * @version Version: 7.3.3.ESP9, Version: 8.0.2.ESP6 (8.0.2.485)
 */
public class InboundLawson implements IAdapter {
	/**
	 * Returned by parametersDescription; its single group holds no options, which matches
	 * setParameter rejecting every name.
	 */
	private final static String DESCRIPTOR = "<descriptor><option  title=\"Lawson Event Adapter\"><group title=\"Lawson Event\"></group></option></descriptor>";
	private boolean active;
	private ILogger logger;

	/**
	 * Constructor for InboundLawson.
	 */
	public InboundLawson() {
		super();
		clearState();
	}

	private final void clearState() {
		active = false;
	}

	/**
	 * The logger stored here is passed to each helper created in process.
	 */
	public void init(IConfig conf) throws IllegalArgumentException {
		logger = conf.getContainerServices().getLogger();
	}

	public void destroy() {
		// no resources to release
	}

	public void activate(Map parameters) throws IllegalStateException {
		active = true;
	}

	public void passivate() {
		active = false;
	}

	/** (non-Javadoc)
	 * @see com.cydetia.adapters.IAdapter#explore()
	 */
	public IDesignNode[] explore() {
		return new IDesignNode[0];
	}

	/** (non-Javadoc)
	 * @see com.cydetia.adapters.IAdapter#lookup(java.lang.String)
	 */
	public IDesignNode lookup(String location) {
		return null;
	}

	public String parametersDescription() {
		return DESCRIPTOR;
	}

	public void setParameter(String name, String value) throws IllegalArgumentException {
		throw new IllegalArgumentException(new StringBuffer()
		.append("Parameter '").append(name).append("' not recognized.")
		.toString());
	}

	public void process(IDocument in, IDocument out, IContext ctx) throws AdapterException {
		// 		if no data
		byte[] bytes = in.getBytes();
		// A document without binary content is a client error, and nothing is written to out.
		if (bytes == null) {
			throw new AdapterException("Expected binary data not received.", AdapterException.CLIENT);
		} 
		
		String s = new String(bytes);
		// Only this first character is examined to choose the format; both helpers parse entirely
		// in their constructors, so getXML just returns finished text.
		char ch = s.charAt(0);
		
		try {
			// 	data starting with a digit
			if (Character.isDigit(ch)) {
				LawsonPPHelper pp = new LawsonPPHelper(logger, s);
				out.setRootXML(pp.getXML());
				// 	data starting with a quote
			} else if ('"' == ch) {
				LawsonPAPPHelper papp = new LawsonPAPPHelper(logger, s);
				out.setRootXML(papp.getXML());
				// 	unknown data
			} else {
				throw new AdapterException(new StringBuffer()
				.append("Input document not recognized: ").append(s).toString(),
				AdapterException.CLIENT);
			}
		} catch (Exception e) {
			// Any exception thrown inside the try block is rewrapped as a client error with the
			// original as its cause.
			throw new AdapterException("Problem parsing return document",
			AdapterException.CLIENT, e);
		}
	}

	public ILocalTransaction getLocalTransaction()
		throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Not transaction support");
	}

	/** (non-Javadoc)
	 * @see com.cydetia.adapters.IAdapter#getMetaData()
	 */
	public IAdapterMetaData getMetaData() {
		return new AdapterMetaData();
	}

	/**
	 * Like getLocalTransaction, this always throws because no transaction support exists.
	 */
	public XAResource getXAResource() {
		throw new UnsupportedOperationException("Not transaction support");
	}
}
