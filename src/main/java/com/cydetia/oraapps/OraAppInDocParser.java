/*
 * Walks the requests in an inbound document tree one at a time and holds the current request's
 * parsed values for the caller. The constructor reads the first child of the root, and each
 * setNextReq call moves to its right sibling. A request named submit_request, in any case, has its
 * required fields checked and becomes a SUBReq. Any other name is taken as a table name, its child
 * values become a column map, and the type becomes APPReq. Values left from an earlier request of
 * the other type are not cleared, so callers read the fields that match getType.
 */
package com.cydetia.oraapps;

import com.cydetia.adapters.AdapterException;
import com.cydetia.common.IContainerServices;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;

import java.util.ArrayList;
import java.util.HashMap;

public class OraAppInDocParser {
	/**
	 * Request type codes returned by getType.
	 */
	public static final int SUBReq = 1;
	public static final int APPReq = 2;

	private boolean isRoot;
	private ILogger logger;
	private String tableName;
	private HashMap requestValues;
	private int type;
	private String resp_appl_shrtnm; // responsibility application short name
	private String responsibilty; // ex "UNIX_US:Payables, Standard" = Application:Responsibility
	private String username; // Responsibilty user
	private String wait; // Y|N
	private String prog_appl_shrtnm; // program application short name
	private String program; // ex 'RANDOM'
	private String[] parms; // An array of strings based on the number of parms <parm>x<parm>x<parm>
	
	private INode current;
	private INode last;
	/**
	 * count rises for each request found by setNextReq; the request read by the constructor is not
	 * counted.
	 */
	private int count;			//	count of requests through this document

	public String getTableName() {
		return tableName;
	}

	public HashMap getRequestValues() {
		return requestValues;
	}

	public String getresp_appl_shrtnm() {
		return resp_appl_shrtnm;
	}
	
	public String getresponsibilty() {
		return responsibilty;
	}

	public String getusername() {
		return username;
	}

	public String getwait() {
		return wait;
	}

	public String getprog_appl_shrtnm() {
		return prog_appl_shrtnm;
	}

	public String getprogram() {
		return program;
	}

	public String[] getParms() {
		return parms;
	}

	public int getType() {
		return type;
	}
	/**
	 * The next request to process from the inbound document
	 * 
	 * @return
	 * 		true if a new request is created
	 */
	public boolean setNextReq() throws AdapterException
	{
		// last must point at the current request and moves to its right sibling before any check;
		// a sibling whose name is null or empty makes this return false.
		last = last.getRightNode();

		if (last != null)
		{	//	a request without a name stops the processing
			String nextTableName = last.getName();
			if (nextTableName == null)
			{
				return (false);
			}
			logger.debug(new StringBuffer(" Next request is for table ").append(nextTableName).toString());
			if (nextTableName.length() == 0)
			{	//	can't do any requests to this one
				return (false);
			}
			count = count +1;
			// The comparison ignores case, so SUBMIT_REQUEST also takes the submit path;
			// validation failures propagate as AdapterException.
			if (nextTableName.equalsIgnoreCase("submit_request"))
				validateSubmitRequest(last);
			else
				validateAppRequest(last);
		}
		else if (last == null)
		{	//	done
			logger.debug("No More Requests");
		}
		// True means the fields now describe a new request; false with last null means there are
		// no more siblings.
		boolean z = false;
		if (last != null) z = true;
		return(z);
	}
	
	private final void validateAppRequest(INode last) throws AdapterException {
		String requestName = last.getName();
		tableName = requestName;
		requestValues = new HashMap();
		// Only children with a non-null value are kept, stored under their element name with
		// surrounding whitespace trimmed, and a repeated name keeps the last value; a child PO_NUM
		// holding " 42 " maps PO_NUM to 42.
		for (INode node = last.getFirstChildNode(); node != null; node = node.getRightNode()) {
			String value = node.getValue();
			if (value == null) continue;
			requestValues.put(node.getName(), node.getValue().trim());
		}
		type = APPReq;
	}

	/**
	 * Each required child is looked up by name in a fixed order, and a missing node or null value
	 * throws a CLIENT AdapterException naming the first failing field; an empty string value
	 * passes.
	 */
	private final void validateSubmitRequest(INode r) throws AdapterException {
		// resp_appl_shrtnm
		INode node = r.findNodeByName("resp_appl_shrtnm");
		if (node == null ) {
			throw new AdapterException(" OracleSubmitAgent, resp_appl_shrtnm is missing" ,AdapterException.CLIENT);
		} else {
			resp_appl_shrtnm = node.getValue();
			if (resp_appl_shrtnm == null) {
				throw new AdapterException(" OracleSubmitAgent, resp_appl_shrtnm must be set",AdapterException.CLIENT);
			}
		}
		// The spelling responsibilty is accepted as a fallback when no responsibility element
		// exists.
		node = r.findNodeByName("responsibility");
		if (node == null ) {
			node = r.findNodeByName("responsibilty");	//	check for the mistake
		}
		if (node == null ) {
			throw new AdapterException(" OracleSubmitAgent, responsibility is missing" ,AdapterException.CLIENT);
		} else {
			responsibilty = node.getValue();
			if (responsibilty == null) {
				throw new AdapterException(" OracleSubmitAgent, responsibility must be set",AdapterException.CLIENT);
			}
		}
		//	username
		node = r.findNodeByName("username");
		if (node == null ) {
			throw new AdapterException(" OracleSubmitAgent, username is missing" ,AdapterException.CLIENT);
		} else {
			username = node.getValue();
			if (username == null) {
				throw new AdapterException(" OracleSubmitAgent, username must be set",AdapterException.CLIENT);
			}
		}
		//	wait
		node = r.findNodeByName("wait");
		if (node == null ) {
			throw new AdapterException(" OracleSubmitAgent, wait is missing" ,AdapterException.CLIENT);
		} else {
			wait = node.getValue();
			if (wait == null) {
				throw new AdapterException(" OracleSubmitAgent, wait must be set",AdapterException.CLIENT);
			}
		}
		//	prog_appl_shrtnm
		node = r.findNodeByName("prog_appl_shrtnm");
		if (node == null ) {
			throw new AdapterException(" OracleSubmitAgent, prog_appl_shrtnm is missing" ,AdapterException.CLIENT);
		} else {
			prog_appl_shrtnm = node.getValue();
			if (prog_appl_shrtnm == null) {
				throw new AdapterException(" OracleSubmitAgent, prog_appl_shrtnm must be set",AdapterException.CLIENT);
			}
		}
		//	program
		node = r.findNodeByName("program");
		if (node == null ) {
			throw new AdapterException(" OracleSubmitAgent, program is missing" ,AdapterException.CLIENT);
		} else {
			program = node.getValue();
			if (program == null) {
				throw new AdapterException(" OracleSubmitAgent, program must be set",AdapterException.CLIENT);
			}
		}
		//	parm values, from the first parm node on
		ArrayList p = new ArrayList();
		// Takes the first parm and every right sibling after it, whatever its name, so any element
		// that follows the first parm becomes a parameter; null values stay as null entries, and
		// with no parm element parms is empty.
		node = r.findNodeByName("parm");
		while (node != null)
		{
			String t = node.getValue();
			p.add(t);
			node = node.getRightNode();
		}
		parms = new String[p.size()];
		for (int i=0; i < p.size(); i++)
		{
			parms[i] = (String)p.get(i);
		}
		
		type = SUBReq;
	}
	
	private final void initFields()
	{
		isRoot = true;
		resp_appl_shrtnm = null;
		responsibilty = null;// ex "UNIX_US:Payables, Standard" = Application:Responsibility
		username = null;		// Responsibilty user
		wait = null;			// Y|N
		prog_appl_shrtnm = null;// program application short name
		program = null;		// ex 'RANDOM'
		parms = null;			// An array of strings based on the number of parms <parm>x<parm>x<parm>
		count = 0;
	}

	/**
	 * Reads the first request of the inbound document.
	 */
	public OraAppInDocParser(INode xmlIn, IContainerServices services) throws AdapterException
	{
		super();
		
		initFields();
		
		logger = services.getLogger();
		
		// A null document, a root with no children, or a first request with a null or empty name
		// is rejected as a CLIENT error.
		if (xmlIn == null)
		{
			throw new AdapterException("OracleAppsAdapter, Inbound Document is null",AdapterException.CLIENT);
		}
		// last stays on the first request so that setNextReq can step through its siblings.
		last = xmlIn.getFirstChildNode();
		if (last == null)
		{	//	none there
			throw new AdapterException("OracleAppsAdapter, Inbound Document has no requests",AdapterException.CLIENT);
		}
		String value = last.getName();
		if (value == null || value.equalsIgnoreCase(""))
		{
			throw new AdapterException("OracleAppsAdapter, Inbound Document request is Invalid",AdapterException.CLIENT);
		}
		if (value.equalsIgnoreCase("submit_request"))
			validateSubmitRequest(last);
		else
			validateAppRequest(last);
	}
}
