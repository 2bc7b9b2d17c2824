/*
 * Serves XML requests against a Siebel server through the Java Data Bean API and lets a designer
 * browse repository metadata as design nodes. login stores the connection settings and proves them
 * with one throwaway session. After that, process opens a fresh data bean, parses the request,
 * routes it to business component handling or business service invocation by the location root it
 * starts with, serialises the response document and logs off. lookup also opens its own session,
 * walks a slash-separated path into business objects, business services or integration objects,
 * and keeps what it finds in per-instance hash maps so later lookups skip the repository queries.
 * The configuration sits in a static field, so init on any instance sets it for all of them.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IPersistence;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelBusObject;
import com.siebel.data.SiebelDataBean;
import com.siebel.data.SiebelException;
import com.siebel.data.SiebelPropertySet;
import com.siebel.data.SiebelService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * process, lookup and the single-argument getBCFieldList each open their own SiebelDataBean via
 * getJDB and log it off; between calls the instance keeps only connection settings and metadata
 * caches.
 */
public final class XDSiebelAdapter implements ISiebelAdapter {
	/**
	 * Shared by every instance; set by init, read through getConfig and by the persisted-query
	 * branch of runBC to reach the persistence service.
	 */
	private static IConfig config = null;
	// settings for connection
	private String connUrl;
	/**
	 * User name, password and language are passed to SiebelDataBean.login for every new session;
	 * login fills them in.
	 */
	private String connUser;
	private String connPwd;
	/**
	 * Defaults to enu when the login parameters give none or an empty value.
	 */
	private String connLan;
	/**
	 * When non-null, restricts the list queries for business objects, services and integration
	 * objects to that repository; an empty parameter is turned into null, which disables the
	 * filter.
	 */
	private String repositoryName;
	/**
	 * Category nodes built by lookup, keyed by the location with its first two characters removed.
	 */
	private HashMap catsHM;
	/**
	 * Integration object nodes found by lookupIO, keyed by the name as it appears in the location.
	 */
	private HashMap iosHM;
	/**
	 * Business object nodes found by lookupBO, keyed by the raw location segment before '!' is
	 * turned into '/'; the cached node may be a placeholder built by getBusinessObject when the
	 * repository has no match.
	 */
	private HashMap bosHM;
	/**
	 * Business service nodes found by lookupBS; the key is the location text it was given, and a
	 * null result is stored too.
	 */
	private HashMap bssHM;
	/**
	 * Required-field lists for queries, keyed "boName.bcName" after '!' decoding, e.g. "A/B.C";
	 * runBC only adds entries, so a list loaded once is reused for the adapter's lifetime.
	 */
	private HashMap fldNameListHM;

	/**
	 * Has no effect; sessions are not kept on the instance, and each one is closed through the
	 * overload that takes its data bean.
	 */
	public final void logout() {
	}

	/**
	 * Logs off the given session, does nothing for null and swallows SiebelException, so it can
	 * run in finally blocks and on error paths without masking the first failure.
	 */
	public final void logout(SiebelDataBean m_dataBean) {
		try {
			if (m_dataBean != null)
				m_dataBean.logoff();
		} catch (SiebelException sse) {
		}
	}

	/**
	 * Turns the request text into a DOM, fills a new output document through the Document-based
	 * overload, and returns the printed tree. Parsing and printing hold the monitor of the
	 * XDSiebelAdapter Class object, so these DOMUtils calls are serialised across all instances
	 * and threads, while the Siebel work between them is not.
	 */
	private final String process(SiebelDataBean m_dataBean, String in, String contextLocation, IContext context)
			throws Exception {
		Document docIn = null;
		// The lock object is resolved once from an array type descriptor whose component type is
		// this class, then kept in the static field; both blocks lock that same Class object.
		synchronized (xdSiebelAdapterClass != null ? xdSiebelAdapterClass
				: (xdSiebelAdapterClass = resolveClass("[Lcom.cydetia.adapter.siebelaf.XDSiebelAdapter;", false))) {
			docIn = DOMUtils.genDocument(in);
		}
		Document docOut = DOMUtils.newDocument();
		process(m_dataBean, docIn, docOut, context, contextLocation);
		String s;
		synchronized (xdSiebelAdapterClass != null ? xdSiebelAdapterClass
				: (xdSiebelAdapterClass = resolveClass("[Lcom.cydetia.adapter.siebelaf.XDSiebelAdapter;", false))) {
			s = DOMUtils.printTree(docOut);
		}
		return s;
	}

	/**
	 * Works out the effective location and routes the request. A location attribute on the request
	 * root is used only when no context location exists; if both exist they must match ignoring
	 * case, and the context value wins. Example: attribute "s/x" with context "S/X" passes and
	 * routes on "S/X"; attribute "S/Y" with context "S/X" throws wrong runtime location.
	 */
	private final void process(SiebelDataBean m_dataBean, Document in, Document out, IContext context,
			String contextLocation) throws Exception {
		// check if location is defined in the request and correct
		String location = null;
		Element root = in.getDocumentElement();
		// getAttribute returns an empty string for an absent attribute, so the length check is
		// what detects a missing one.
		String tmp = root.getAttribute("location");
		if (tmp != null && tmp.length() > 0) {
			if (contextLocation == null)
				location = tmp;
			else {
				if (!contextLocation.equalsIgnoreCase(tmp))
					throw new Exception(new StringBuffer("wrong runtime location [").append(tmp).append(']').toString());
				location = contextLocation;
			}
		} else
			location = contextLocation;
		if (location == null)
			throw new Exception("location info is missing for the request");
		// LOCATION_ROOTS[1] is tested before LOCATION_ROOTS[0]; the first match decides between
		// service invocation and component handling, and any other prefix is rejected.
		if (location.startsWith(LOCATION_ROOTS[1]))
			runBS(m_dataBean, in, out, location);
		else if (location.startsWith(LOCATION_ROOTS[0]))
			runBC(m_dataBean, in, out, context, location);
		else
			throw new Exception(new StringBuffer("unrecognized location [").append(location).append(']').toString());
	}

	/**
	 * Splits the location into business object, business component and action, then runs the
	 * action against a freshly obtained SiebelBusComp. After "S/" is removed, the first segment is
	 * skipped, the next two are the object and component names, and everything after the third
	 * slash is the action, slashes included. Example: "S/R/A!B/C/act/q1" gives boName "A/B",
	 * bcName "C" and action "act/q1".
	 */
	private final void runBC(SiebelDataBean m_dataBean, Document in, Document out, IContext context, String location)
			throws Exception {
		Element root = in.getDocumentElement();
		int idx1;
		int idx2;
		int idx3;
		String workLocation = location;
		if (!workLocation.startsWith("S/"))
			throw new Exception(new StringBuffer("Wrong format location [").append(location).append(']').toString());
		workLocation = workLocation.substring(2);
		idx1 = workLocation.indexOf("/");
		if (idx1 < 0)
			throw new Exception(new StringBuffer("Wrong format location [").append(location).append(']').toString());
		// Each later slash must come after the previous one; indexOf returns -1 when there is
		// none, which fails the <= test.
		idx2 = workLocation.indexOf("/", idx1 + 1);
		if (idx2 <= idx1)
			throw new Exception(new StringBuffer("Wrong format location [").append(location).append(']').toString());
		idx3 = workLocation.indexOf("/", idx2 + 1);
		if (idx3 <= idx2)
			throw new Exception(new StringBuffer("Wrong format location [").append(location).append(']').toString());
		// some decode for '/'
		String boName = workLocation.substring(idx1 + 1, idx2).replace('!', '/');
		String bcName = workLocation.substring(idx2 + 1, idx3).replace('!', '/');
		String action = workLocation.substring(idx3 + 1);
		// Names can only be empty here, never null: "S/R//C/act" yields an empty boName and is
		// rejected.
		if (boName == null || boName.length() == 0)
			throw new Exception("Business Object name is missing");
		if (bcName == null || bcName.length() == 0)
			throw new Exception("Business Component name is missing");
		if (action == null || action.length() == 0)
			throw new Exception("action code is missing");
		// Every branch follows the same pattern: obtain the business object and component, hand
		// them to a helper that reports failure as a non-null message, release both, then throw
		// that message. Release comes before the message check so a reported failure still frees
		// the Siebel objects.
		try {
			// actions in tree
			if (action.equalsIgnoreCase(BC_ACTIONS[0]) || action.equalsIgnoreCase(BC_ACTIONS[1])
					|| action.equalsIgnoreCase(BC_ACTIONS[2])) {
				// BC_ACTIONS[0] to [2] all run through SiebBCActionHandler.execute with the
				// request root and the action name.
				SiebelBusObject m_busObject = m_dataBean.getBusObject(boName);
				SiebelBusComp m_busComp = m_busObject.getBusComp(bcName);
				String tmp = SiebBCActionHandler.execute(m_busComp, root, action, context);
				releaseSiebelBusComp(m_busObject, m_busComp);
				if (tmp != null)
					throw new Exception(tmp);
				SiebBCActionHandler.response(tmp, out);
			} // query and queryWithView
			else if (action.equalsIgnoreCase(BC_ACTIONS[3]) || action.equalsIgnoreCase(BC_ACTIONS[4])) {
				// BC_ACTIONS[4] additionally needs a view attribute on the root whose value ends
				// with "View"; both actions then share the code below.
				SiebelBusObject m_busObject;
				SiebelBusComp m_busComp;
				String tmp;
				String key;
				ArrayList fullFldList;
				if (action.equalsIgnoreCase(BC_ACTIONS[4])) {
					String view = root.getAttribute("view");
					if (view == null || view.length() == 0)
						throw new Exception("view is missing for operation queryWithView");
					if (!view.endsWith("View"))
						throw new Exception(new StringBuffer("view [").append(view).append("] is not a valid view")
								.toString());
				}
				// if something is for the response
				Element e = DOMUtils.getFirstChild(root);
				// At least one child element must be present under the root.
				if (e == null)
					throw new Exception("no search spec was defined");
				fullFldList = null;
				Element e2 = DOMUtils.getRight(e);
				// Only a request with a single child gets the cached required-field list; when a
				// right sibling exists, null is passed on as the field list.
				if (e2 == null) {
					// first check current catalog
					key = new StringBuffer().append(boName).append('.').append(bcName).toString();
					// The cache key joins the decoded names with a dot, e.g. "A/B.C".
					fullFldList = (ArrayList) fldNameListHM.get(key);
					if (fullFldList == null) {
						// we need load list of fields before
						SiebBusinessComp bc = getBusinessComponent(m_dataBean, boName, bcName);
						// getBusinessComponent returns null when the component is not listed under
						// the object, including when the object is absent from the repository.
						if (bc == null)
							throw new Exception(new StringBuffer("can not find Business Component [").append(bcName)
									.append("] for Business Object [").append(boName).append(']').toString());
						// The list comes from bc.getReqFields(0) on a component whose fields
						// getBusinessComponent has already loaded.
						fullFldList = bc.getReqFields(0);
						fldNameListHM.put(key, fullFldList);
					}
				}
				m_busObject = m_dataBean.getBusObject(boName);
				m_busComp = m_busObject.getBusComp(bcName);
				tmp = SiebBCActionHandler.execute(m_busComp, root, out, fullFldList, context);
				releaseSiebelBusComp(m_busObject, m_busComp);
				if (tmp != null)
					throw new Exception(tmp);
			} else if (action.startsWith(BC_ACTIONS[5])) {
				// API query, output fields are loaded from persistence
				int idxq = action.indexOf("/");
				// Actions starting with BC_ACTIONS[5] must contain a slash; the text is not parsed
				// further here, because the whole location serves as the persistence key.
				if (idxq < 0)
					throw new Exception(new StringBuffer("Wrong format location [").append(location).append(']')
							.toString());
				SiebelBusObject m_busObject = m_dataBean.getBusObject(boName);
				SiebelBusComp m_busComp = m_busObject.getBusComp(bcName);
				// Output field names come from persistence under the location plus ".out", e.g.
				// "S/R/A/C/x/q1.out", and SiebBCActionEx.getArray turns the loaded value into an
				// array.
				IPersistence p = config.getContainerServices().getPersistence();
				String[] oFlds = SiebBCActionEx.getArray(p.load(new StringBuffer().append(location).append(".out")
						.toString()));
				String tmp = SiebBCActionHandler.queryEx(m_busComp, root, out, oFlds, context);
				releaseSiebelBusComp(m_busObject, m_busComp);
				if (tmp != null)
					throw new Exception(tmp);
			} else if (action.equalsIgnoreCase(BC_ACTIONS[6])) {
				// Uses the same field-list lookup and caching as the query branch, but always,
				// whatever the number of children; the work is done by SiebBCQueryRPC.execute.
				ArrayList fullFldList;
				String key = new StringBuffer().append(boName).append('.').append(bcName).toString();
				fullFldList = (ArrayList) fldNameListHM.get(key);
				if (fullFldList == null) {
					// we need load list of fields before
					SiebBusinessComp bc = getBusinessComponent(m_dataBean, boName, bcName);
					if (bc == null)
						throw new Exception(new StringBuffer("can not find Business Component [").append(bcName)
								.append("] for Business Object [").append(boName).append(']').toString());
					fullFldList = bc.getReqFields(0);
					fldNameListHM.put(key, fullFldList);
				}
				SiebelBusObject m_busObject = m_dataBean.getBusObject(boName);
				SiebelBusComp m_busComp = m_busObject.getBusComp(bcName);
				String tmp = SiebBCQueryRPC.execute(m_busComp, root, out, fullFldList, context);
				releaseSiebelBusComp(m_busObject, m_busComp);
				if (tmp != null)
					throw new Exception(tmp);
			} else if (action.equalsIgnoreCase(BC_ACTIONS[7])) {
				// Field names and values are parsed out of the request before any Siebel object is
				// obtained, so a malformed request fails without touching the server.
				ArrayList nameList = new ArrayList(16);
				ArrayList valueList = new ArrayList(16);
				String tmp = SiebBCDeleteRPC.parseFields(root, "delete", nameList, valueList);
				if (tmp != null)
					throw new Exception(tmp);
				SiebelBusObject m_busObject = m_dataBean.getBusObject(boName);
				SiebelBusComp m_busComp = m_busObject.getBusComp(bcName);
				tmp = SiebBCActionHandler.delete(m_busComp, nameList, valueList, context);
				releaseSiebelBusComp(m_busObject, m_busComp);
				if (tmp != null)
					throw new Exception(tmp);
				SiebBCActionHandler.response(tmp, out);
			} else if (action.equalsIgnoreCase(BC_ACTIONS[9])) {
				// Insert reuses the delete parser with mode "insert"; the lists go to
				// SiebBCActionHandler.insert, which takes no context.
				ArrayList nameList = new ArrayList(16);
				ArrayList valueList = new ArrayList(16);
				String tmp = SiebBCDeleteRPC.parseFields(root, "insert", nameList, valueList);
				if (tmp != null)
					throw new Exception(tmp);
				SiebelBusObject m_busObject = m_dataBean.getBusObject(boName);
				SiebelBusComp m_busComp = m_busObject.getBusComp(bcName);
				tmp = SiebBCActionHandler.insert(m_busComp, nameList, valueList);
				releaseSiebelBusComp(m_busObject, m_busComp);
				if (tmp != null)
					throw new Exception(tmp);
				SiebBCActionHandler.response(tmp, out);
			} else if (action.equalsIgnoreCase(BC_ACTIONS[8])) {
				// Update parses two name/value list pairs; the w lists are passed to update first
				// and the s lists second.
				ArrayList sNameList = new ArrayList(16);
				ArrayList sValueList = new ArrayList(16);
				ArrayList wNameList = new ArrayList(16);
				ArrayList wValueList = new ArrayList(16);
				String tmp = SiebBCUpdateRPC.parseFields(root, sNameList, sValueList, wNameList, wValueList);
				if (tmp != null)
					throw new Exception(tmp);
				SiebelBusObject m_busObject = m_dataBean.getBusObject(boName);
				SiebelBusComp m_busComp = m_busObject.getBusComp(bcName);
				tmp = SiebBCActionHandler.update(m_busComp, wNameList, wValueList, sNameList, sValueList, context);
				releaseSiebelBusComp(m_busObject, m_busComp);
				if (tmp != null)
					throw new Exception(tmp);
				SiebBCActionHandler.response(tmp, out);
			} else {
				// only non-supported actions are left
				throw new Exception(new StringBuffer("action [").append(action).append("] is not supported")
						.toString());
			}
		} catch (SiebelException se) {
			// Any SiebelException from the branches above becomes a plain Exception carrying its
			// code and detailed message, so callers see a single exception type.
			throw new Exception(getErrorMsg(se));
		}
	}

	/**
	 * Invokes a business service method named by the location. After "S/", the first segment is
	 * skipped, the text up to the last slash is the service name and the rest is the method.
	 * Example: "S/R/A/B/M" gives service "A/B" and method "M"; "S/R/A!B/M" gives the same service
	 * once '!' is decoded. The method's repository metadata decides how each request child is
	 * mapped into the input property set.
	 */
	private final void runBS(SiebelDataBean m_dataBean, Document in, Document out, String location) throws Exception {
		String svcName;
		String mthName;
		int idx1;
		int idx2;
		if (!location.startsWith("S/"))
			throw new Exception(new StringBuffer("Wrong format location [").append(location).append(']').toString());
		String tmpLocation = location.substring(2);
		idx1 = tmpLocation.indexOf("/");
		if (idx1 < 0)
			throw new Exception(new StringBuffer("Wrong format location [").append(location).append(']').toString());
		// lastIndexOf lets service names hold raw slashes; a location with one slash after the
		// root, such as "S/R/M", makes both indexes equal and is rejected.
		idx2 = tmpLocation.lastIndexOf("/");
		if (idx2 <= idx1)
			throw new Exception(new StringBuffer("Wrong format location [").append(location).append(']').toString());
		svcName = tmpLocation.substring(idx1 + 1, idx2);
		mthName = tmpLocation.substring(idx2 + 1);
		if (svcName == null || svcName.length() == 0)
			throw new Exception("Service name is missing");
		if (mthName == null || mthName.length() == 0)
			throw new Exception("Method name is missing");
		// some decode for '/'
		svcName = svcName.replace('!', "/".charAt(0));
		// getServiceMethod loads the service together with all its methods and their arguments
		// from the repository, so the lookups below work on in-memory metadata.
		SiebServiceMethod mth;
		try {
			mth = getServiceMethod(m_dataBean, svcName, mthName);
		} catch (SiebelException se) {
			throw new Exception(getErrorMsg(se));
		}
		if (mth == null)
			throw new Exception(new StringBuffer("Method [").append(mthName).append("] for Service [").append(svcName)
					.append("] is not found").toString());
		if (mth.getArgCount() == 0)
			throw new Exception(new StringBuffer("Method [").append(mthName).append("] for Service [").append(svcName)
					.append("] is not for external use").toString());
		// definitions for SiebelService
		ArrayList args = mth.getArgs();
		// mapping for arguments
		Element root = in.getDocumentElement();
		// Each child element of the root is one argument: its local name, passed through
		// decodeFldName, selects the argument, and its text becomes the value.
		Element param = DOMUtils.getFirstChild(root);
		SiebelPropertySet ps = new SiebelPropertySet();
		SiebelPropertySet psOut = new SiebelPropertySet();
		// Service methods arguments handling before call
		while (param != null) {
			String argName = SiebBCQueryExQuery.decodeFldName(param.getLocalName());
			String value = DOMUtils.getValue(param);
			// Missing text is sent as an empty string rather than being left out.
			if (value == null)
				value = "";
			// VIP: method args is defined in "mth" object
			SiebServiceMethodArg arg = mth.getArg(argName);
			// An element whose name is not an argument of the method rejects the whole request
			// before the service is called.
			if (arg == null)
				throw new Exception(new StringBuffer("Argument [").append(argName).append("] is not used for Method [")
						.append(mthName).append("] in Service [").append(svcName).append(']').toString());
			// The storage type decides where the value goes. Value and Type each hold one value,
			// so a second argument with the same storage type overwrites the first, while Property
			// stores one entry per argument name; Hierarchy and any other type are refused.
			String dsType = arg.getStorageType();
			if (dsType.equals("Value"))
				ps.setValue(value);
			else if (dsType.equals("Property"))
				ps.setProperty(argName, value);
			else if (dsType.equals("Type"))
				ps.setType(value);
			else if (dsType.equals("Hierarchy"))
				throw new Exception(new StringBuffer("Storage Type [").append(dsType).append("] is not supported yet.")
						.toString());
			else
				throw new Exception(new StringBuffer("Storage Type [").append(dsType).append("] is unknown.")
						.toString());
			param = DOMUtils.getRight(param);
		}
		// The service is obtained and invoked only after all arguments are mapped; errors from its
		// release are ignored so they cannot hide the result, and a SiebelException from the
		// conversion is reported like one from the call.
		try {
			SiebelService ss = m_dataBean.getService(svcName);
			ss.invokeMethod(mthName, ps, psOut);
			try {
				ss.release();
			} catch (Throwable thr) {
			}
			fromPropertySet(psOut, args, out);
		} catch (SiebelException se) {
			throw new Exception(getErrorMsg(se));
		}
	}

	/**
	 * Builds a SiebelResponse element with one child per output argument, in the method's argument
	 * order, reading each value from the property set according to the argument's storage type.
	 * The root is appended to doc, so doc must not already have a document element.
	 */
	private static final Element fromPropertySet(SiebelPropertySet ps, ArrayList argus, Document doc)
			throws SiebelException {
		int i;
		Element p;
		SiebServiceMethodArg arg;
		Element root = doc.createElement("SiebelResponse");
		for (i = 0; i < argus.size(); i++) {
			arg = (SiebServiceMethodArg) argus.get(i);
			// Arguments that are not output are skipped.
			if (!arg.isOutput())
				continue;
			String dsType = arg.getStorageType();
			String argName = arg.getName();
			// An argument named "<value>" gets the element name Value, since angle brackets cannot
			// appear in an XML name.
			if (argName.equalsIgnoreCase("<value>"))
				argName = "Value";
			// encodeFldName makes the argument name usable as an element name; the request side
			// uses decodeFldName for the reverse.
			p = doc.createElement(SiebBCQueryExQuery.encodeFldName(argName));
			String dataType = arg.getDataType();
			String tmp = null;
			// An unrecognised storage type leaves tmp null and ends up as an empty element, while
			// the input side throws for it.
			if (dsType.equals("Value"))
				tmp = ps.getValue();
			else if (dsType.equals("Property"))
				tmp = ps.getProperty(argName);
			else if (dsType.equals("Type"))
				tmp = ps.getType();
			else if (dsType.equals("Hierarchy"))
				throw new SiebelException(100, 10, new StringBuffer("Storage Type [").append(dsType)
						.append("] is not supported yet.").toString());
			// so far we have not a lot of types
			if (dataType.equalsIgnoreCase("int") && tmp != null)
				tmp = tmp.trim();
			// Int values were trimmed just above; a null value of any type is written as empty
			// text.
			if (tmp == null)
				tmp = "";
			DOMUtils.setValue(p, tmp);
			root.appendChild(p);
		}
		doc.appendChild(root);
		return root;
	}

	/**
	 * Returns the method's argument list and queries the repository only when the method holds
	 * none yet. Records are matched on Parent Id equal to the method id, and each becomes a
	 * SiebServiceMethodArg. The list is stored on the method only when at least one record exists,
	 * so a method without arguments returns null and is queried again on the next call.
	 */
	private final ArrayList getServiceMethodArgList(SiebelDataBean m_dataBean, SiebServiceMethod mth)
			throws SiebelException {
		// lets get it from the mth class at first
		ArrayList tmp = mth.getArgs();
		if (tmp != null)
			return tmp;
		// go to the back-end
		SiebelBusObject m_busObject = m_dataBean.getBusObject("Repository Business Service");
		SiebelBusComp m_busComp = m_busObject.getBusComp("Repository Business Service Method Arg");
		m_busComp.activateField("Name");
		m_busComp.activateField("Parent Id");
		m_busComp.activateField("Data Type");
		m_busComp.activateField("Storage Type");
		m_busComp.activateField("Type");
		m_busComp.activateField("Optional");
		m_busComp.activateField("Inactive");
		m_busComp.activateField("Hidden");
		m_busComp.setSearchSpec("Parent Id", new StringBuffer("= ").append(mth.getID()).toString());
		m_busComp.executeQuery(false);
		ArrayList alArgs = null;
		// firstRecord returns false on an empty result, leaving alArgs null.
		if (m_busComp.firstRecord()) {
			alArgs = new ArrayList(10);
			SiebServiceMethodArg arg = new SiebServiceMethodArg(mth, m_busComp.getFieldValue("Name"), m_busComp
					.getFieldValue("Data Type"), m_busComp.getFieldValue("Storage Type"), m_busComp
					.getFieldValue("Type"), m_busComp.getFieldValue("Hidden"), m_busComp.getFieldValue("Inactive"),
					m_busComp.getFieldValue("Optional"));
			alArgs.add(arg);
			while (m_busComp.nextRecord()) {
				arg = new SiebServiceMethodArg(mth, m_busComp.getFieldValue("Name"), m_busComp.getFieldValue
						("Data Type"), m_busComp.getFieldValue("Storage Type"), m_busComp.getFieldValue("Type"),
						m_busComp.getFieldValue("Hidden"), m_busComp.getFieldValue("Inactive"), m_busComp
                                .getFieldValue("Optional"));
				alArgs.add(arg);
			}
			// setup in object
			mth.setArgs(alArgs);
		}
		// The repository objects are released before returning on the normal path.
		releaseSiebelBusComp(m_busObject, m_busComp);
		return alArgs;
	}

	/**
	 * Same pattern for a service's methods, keyed on the service id; unlike the argument list, the
	 * result is stored on the service even when null.
	 */
	private final ArrayList getServiceMethodList(SiebelDataBean m_dataBean, SiebBusinessService bs)
			throws SiebelException {
		// lets get it from the BS class at first
		ArrayList tmp = bs.getMethods();
		if (tmp != null)
			return tmp;
		SiebelBusObject m_busObject = m_dataBean.getBusObject("Repository Business Service");
		SiebelBusComp m_busComp = m_busObject.getBusComp("Repository Business Service Method");
		m_busComp.activateField("Name");
		m_busComp.activateField("Id");
		m_busComp.activateField("Hidden");
		m_busComp.activateField("Inactive");
		m_busComp.activateField("Parent Id");
		m_busComp.setSearchSpec("Parent Id", new StringBuffer("= ").append(bs.getID()).toString());
		m_busComp.executeQuery(false);
		ArrayList alMethods = null;
		if (m_busComp.firstRecord()) {
			alMethods = new ArrayList(5);
			SiebServiceMethod mth = new SiebServiceMethod(bs.getName(), m_busComp.getFieldValue("Name"), m_busComp
					.getFieldValue("Id"), m_busComp.getFieldValue("Hidden"), m_busComp.getFieldValue("Inactive"));
			alMethods.add(mth);
			while (m_busComp.nextRecord()) {
				mth = new SiebServiceMethod(bs.getName(), m_busComp.getFieldValue("Name"), m_busComp
						.getFieldValue("Id"), m_busComp.getFieldValue("Hidden"), m_busComp.getFieldValue("Inactive"));
				alMethods.add(mth);
			}
		}
		// setup in object
		bs.setMethods(alMethods);
		releaseSiebelBusComp(m_busObject, m_busComp);
		return alMethods;
	}

	/**
	 * Lists every business service, restricted to repositoryName when one is set; each call builds
	 * a new list, which is never null.
	 */
	private final ArrayList getBusinessServiceList(SiebelDataBean m_dataBean) throws SiebelException {
		SiebelBusObject m_busObject = m_dataBean.getBusObject("Repository Business Service");
		SiebelBusComp m_busComp = m_busObject.getBusComp("Repository Business Service");
		m_busComp.activateField("Name");
		m_busComp.activateField("Id");
		m_busComp.activateField("Hidden");
		m_busComp.activateField("Inactive");
		m_busComp.activateField("Repository Name");
		if (repositoryName != null)
			m_busComp.setSearchSpec("Repository Name", repositoryName);
		m_busComp.executeQuery(false);
		// 800 is only the starting capacity; the list grows as needed.
		ArrayList alServices = new ArrayList(800);
		if (m_busComp.firstRecord()) {
			SiebBusinessService bs = new SiebBusinessService(m_busComp.getFieldValue("Name"), m_busComp
					.getFieldValue("Id"), m_busComp.getFieldValue("Hidden"), m_busComp.getFieldValue("Inactive"), this);
			alServices.add(bs);
			while (m_busComp.nextRecord()) {
				bs = new SiebBusinessService(m_busComp.getFieldValue("Name"), m_busComp.getFieldValue("Id"), m_busComp
						.getFieldValue("Hidden"), m_busComp.getFieldValue("Inactive"), this);
				alServices.add(bs);
			}
		}
		releaseSiebelBusComp(m_busObject, m_busComp);
		return alServices;
	}

	/**
	 * Fails with a SiebelException when the service is not in the repository; otherwise returns
	 * the named method, or null when none matches.
	 */
	private final SiebServiceMethod getServiceMethod(SiebelDataBean m_dataBean, String svcName, String mthName)
			throws SiebelException {
		// first need get Service
		SiebBusinessService bs = (SiebBusinessService) getBusinessService(m_dataBean, svcName);
		if (bs == null)
			throw new SiebelException(100, 10, new StringBuffer(
					"Business Service [").append(svcName).append("] is not found").toString());
		return getServiceMethod(bs, mthName);
	}

	/**
	 * A linear scan of the service's loaded methods compares names with equals, so case must
	 * match.
	 */
	private static final SiebServiceMethod getServiceMethod(SiebBusinessService bs, String mthName) {
		ArrayList mths = bs.getMethods();
		for (int j = 0; j < mths.size(); j++) {
			SiebServiceMethod mth = (SiebServiceMethod) mths.get(j);
			if (mthName.equals(mth.getName()))
				return mth;
		}
		return null;
	}

	/**
	 * Finds one service by exact name and fully loads it: its methods, then each method's
	 * arguments, all attached to the returned object. Only the first matching record is used.
	 * Returns null when nothing matches, and the service without methods when it has none.
	 */
	private final Object getBusinessService(SiebelDataBean m_dataBean, String svcName) throws SiebelException {
		SiebelBusObject m_busObject = m_dataBean.getBusObject("Repository Business Service");
		SiebelBusComp m_busComp = m_busObject.getBusComp("Repository Business Service");
		m_busComp.activateField("Name");
		m_busComp.activateField("Id");
		m_busComp.activateField("Hidden");
		m_busComp.activateField("Inactive");
		// prepareSearchSpec quotes names that contain special characters before they go into the
		// "= name" spec.
		m_busComp.setSearchSpec("Name", new StringBuffer("= ").append(prepareSearchSpec(svcName)).toString());
		m_busComp.executeQuery(false);
		SiebBusinessService bs = null;
		if (m_busComp.firstRecord()) {
			ArrayList mths;
			int j;
			bs = new SiebBusinessService(m_busComp.getFieldValue("Name"), m_busComp.getFieldValue("Id"), m_busComp
					.getFieldValue("Hidden"), m_busComp.getFieldValue("Inactive"), this);
			mths = getServiceMethodList(m_dataBean, bs);
			if (mths == null) {
				releaseSiebelBusComp(m_busObject, m_busComp);
				return bs;
			}
			// go through all methods and load arguments
			for (j = 0; j < mths.size(); j++) {
				SiebServiceMethod mth = (SiebServiceMethod) mths.get(j);
				getServiceMethodArgList(m_dataBean, mth);
			}
			releaseSiebelBusComp(m_busObject, m_busComp);
			return bs;
		}
		releaseSiebelBusComp(m_busObject, m_busComp);
		return null;
	}

	/**
	 * Lists integration objects the same way getBusinessServiceList lists services, with the same
	 * repository filter.
	 */
	private final ArrayList getIOList(SiebelDataBean m_dataBean) throws SiebelException {
		SiebelBusObject m_busObject = m_dataBean.getBusObject("Repository Integration Object");
		SiebelBusComp m_busComp = m_busObject.getBusComp("Repository Integration Object");
		m_busComp.activateField("Name");
		m_busComp.activateField("Id");
		m_busComp.activateField("Repository Name");
		m_busComp.activateField("Inactive");
		if (repositoryName != null)
			m_busComp.setSearchSpec("Repository Name", repositoryName);
		m_busComp.executeQuery(false);
		ArrayList alServices = new ArrayList(800);
		if (m_busComp.firstRecord()) {
			SiebIntegrationObject io = new SiebIntegrationObject(m_busComp.getFieldValue("Name"), m_busComp
					.getFieldValue("Id"), m_busComp.getFieldValue("Inactive"));
			alServices.add(io);
			while (m_busComp.nextRecord()) {
				io = new SiebIntegrationObject(m_busComp.getFieldValue("Name"), m_busComp.getFieldValue("Id"), m_busComp
						.getFieldValue("Inactive"));
				alServices.add(io);
			}
		}
		releaseSiebelBusComp(m_busObject, m_busComp);
		return alServices;
	} 

	/**
	 * Opens a session just for this lookup and logs it off afterwards; the other overload serves
	 * callers that already hold a session.
	 */
	public final ArrayList getBCFieldList(SiebBusinessComp bc) throws SiebelException {
		SiebelDataBean m_dataBean = getJDB();
		ArrayList retList = getBCFieldList(m_dataBean, bc);
		logout(m_dataBean);
		return retList;
	}

	/**
	 * Returns the component's field list, loading it on first use. The component's repository id
	 * is looked up by name and stored on bc, then every repository field with that parent id
	 * becomes a SiebBCField. Returns null when the component name is unknown or has no fields; in
	 * those cases no field list is stored on bc, and a later call queries again.
	 */
	public final ArrayList getBCFieldList(SiebelDataBean m_dataBean, SiebBusinessComp bc) throws SiebelException {
		// lets get it from the BC at first
		ArrayList tmp = bc.getFields();
		if (tmp != null)
			return tmp;
		String parentID = getBusinessCompID(m_dataBean, bc.getName());
		if (parentID == null)
			return null;
		// lets do new search using parentID
		bc.setID(parentID);
		SiebelBusObject m_busObject = m_dataBean.getBusObject("Repository Business Component");
		SiebelBusComp m_busComp = m_busObject.getBusComp("Repository Field");
		m_busComp.activateField("Name");
		m_busComp.activateField("Required");
		m_busComp.activateField("Type");
		m_busComp.activateField("Parent Id");
		m_busComp.activateField("Read Only");
		m_busComp.activateField("Inactive");
		m_busComp.activateField("Hidden");
		m_busComp.activateField("Multi Valued");
		m_busComp.setSearchSpec("Parent Id", new StringBuffer("= ").append(bc.getID()).toString());
		m_busComp.executeQuery(false);
		ArrayList flds = null;
		if (m_busComp.firstRecord()) {
			flds = new ArrayList(20);
			SiebBCField fld = new SiebBCField(bc.getName(), m_busComp.getFieldValue("Name"), m_busComp
					.getFieldValue("Type"), m_busComp.getFieldValue("Hidden"), m_busComp.getFieldValue("Read Only"),
					m_busComp.getFieldValue("Required"), m_busComp.getFieldValue("Inactive"), m_busComp
							.getFieldValue("Multi Valued"));
			flds.add(fld);
			while (m_busComp.nextRecord()) {
				fld = new SiebBCField(bc.getName(), m_busComp.getFieldValue("Name"), m_busComp.getFieldValue("Type"),
						m_busComp.getFieldValue("Hidden"), m_busComp.getFieldValue("Read Only"), m_busComp
								.getFieldValue("Required"), m_busComp.getFieldValue("Inactive"), m_busComp
								.getFieldValue("Multi Valued"));
				flds.add(fld);
			}
			// setup in object
			bc.setFields(flds);
		}
		releaseSiebelBusComp(m_busObject, m_busComp);
		return flds;
	}

	/**
	 * Returns the Id of the first repository business component with exactly this name, or null.
	 */
	private final String getBusinessCompID(SiebelDataBean m_dataBean, String compName) throws SiebelException {
		SiebelBusObject m_busObject = m_dataBean.getBusObject("Repository Business Component");
		SiebelBusComp m_busComp = m_busObject.getBusComp("Repository Business Component");
		m_busComp.activateField("Name");
		m_busComp.activateField("Id");
		m_busComp.setSearchSpec("Name", new StringBuffer("= ").append(prepareSearchSpec(compName)).toString());
		m_busComp.executeQuery(false);
		String id = null;
		if (m_busComp.firstRecord())
			id = m_busComp.getFieldValue("Id");
		releaseSiebelBusComp(m_busObject, m_busComp);
		return id;
	}

	/**
	 * Session-opening variant of the overload below, for callers without a data bean.
	 */
	final ArrayList getBusinessObjectCompList(SiebBusinessObject bo) throws SiebelException {
		SiebelDataBean m_dataBean = getJDB();
		ArrayList retList = getBusinessObjectCompList(m_dataBean, bo);
		logout(m_dataBean);
		return retList;
	}

	/**
	 * Returns the object's component list, loading it from the repository when the object has
	 * none. The list is stored on bo even when empty, so the repository is queried at most once
	 * per object.
	 */
	final ArrayList getBusinessObjectCompList(SiebelDataBean m_dataBean, SiebBusinessObject bo) throws SiebelException {
		// lets get it from the BO at first
		ArrayList tmp = bo.getBusinessComponents();
		if (tmp != null)
			return tmp;
		SiebelBusObject m_busObject = m_dataBean.getBusObject("Repository Business Object");
		SiebelBusComp m_busComp = m_busObject.getBusComp("Repository Business Object Component");
		m_busComp.activateField("Name");
		m_busComp.activateField("Id");
		m_busComp.activateField("Inactive");
		m_busComp.activateField("Parent Id");
		m_busComp.setSearchSpec("Parent Id", new StringBuffer("= ").append(bo.getID()).toString());
		m_busComp.executeQuery(false);
		ArrayList bcs = new ArrayList(32);
		if (m_busComp.firstRecord()) {
			SiebBusinessComp bc = new SiebBusinessComp(this, bo.getName(), m_busComp.getFieldValue("Name"), m_busComp
					.getFieldValue("Id"), m_busComp.getFieldValue("Inactive"));
			bcs.add(bc);
			while (m_busComp.nextRecord()) {
				bc = new SiebBusinessComp(this, bo.getName(), m_busComp.getFieldValue("Name"), m_busComp
						.getFieldValue("Id"), m_busComp.getFieldValue("Inactive"));
				bcs.add(bc);
			}
		}
		// setup in object
		bo.setBusinessComponents(bcs);
		releaseSiebelBusComp(m_busObject, m_busComp);
		return bcs;
	}

	/**
	 * Resolves a component node under a business object and loads its fields. getBusinessObject
	 * never returns null; for an unknown object it returns a placeholder whose component list is
	 * already empty, so getBusinessObjectCompList makes no query and this method returns null.
	 */
	private final SiebBusinessComp getBusinessComponent(SiebelDataBean m_dataBean, String boName, String bcName)
			throws SiebelException {
		// bc is at 2-nd level
		SiebBusinessObject bo = (SiebBusinessObject) getBusinessObject(m_dataBean, boName);
		getBusinessObjectCompList(m_dataBean, bo);
		ArrayList bcs = bo.getBusinessComponents();
		for (int j = 0; j < bcs.size(); j++) {
			SiebBusinessComp bc = (SiebBusinessComp) bcs.get(j);
			// Component names are compared exactly with the decoded name.
			if (bcName.equals(bc.getName())) {
				getBCFieldList(m_dataBean, bc);
				return bc;
			}
		}
		return null;
	}

	/**
	 * Looks up a business object by exact name. When the repository has no match, it builds a
	 * placeholder with id "defaultid", inactive flag "N" and an empty component list instead of
	 * returning null.
	 */
	private final Object getBusinessObject(SiebelDataBean m_dataBean, String boName) throws SiebelException {
		SiebelBusObject m_busObject = m_dataBean.getBusObject("Repository Business Object");
		SiebelBusComp m_busComp = m_busObject.getBusComp("Repository Business Object");
		m_busComp.activateField("Name");
		m_busComp.activateField("Id");
		m_busComp.activateField("Inactive");
		m_busComp.setSearchSpec("Name", new StringBuffer("= ").append(prepareSearchSpec(boName)).toString());
		m_busComp.executeQuery(false);
		SiebBusinessObject bo = null;
		if (m_busComp.firstRecord()) {
			bo = new SiebBusinessObject(m_busComp.getFieldValue("Name"), m_busComp.getFieldValue("Id"), m_busComp
					.getFieldValue("Inactive"), this);
			releaseSiebelBusComp(m_busObject, m_busComp);
			return bo;
		}
		// lets try build in BO
		bo = new SiebBusinessObject(boName, "defaultid", "N", this);
		// Setting the empty list here keeps getBusinessObjectCompList from querying with the
		// placeholder id.
		bo.setBusinessComponents(new ArrayList());
		releaseSiebelBusComp(m_busObject, m_busComp);
		return bo;
	}

	/**
	 * Lists all business objects, filtered by repositoryName when it is set.
	 */
	private final ArrayList getBusinessObjectList(SiebelDataBean m_dataBean) throws SiebelException {
		SiebelBusObject m_busObject = m_dataBean.getBusObject("Repository Business Object");
		SiebelBusComp m_busComp = m_busObject.getBusComp("Repository Business Object");
		m_busComp.activateField("Name");
		m_busComp.activateField("Id");
		m_busComp.activateField("Repository Name");
		m_busComp.activateField("Inactive");
		if (repositoryName != null)
			m_busComp.setSearchSpec("Repository Name", repositoryName);
		m_busComp.executeQuery(false);
		ArrayList alServices = new ArrayList(800);
		if (m_busComp.firstRecord()) {
			SiebBusinessObject bs = new SiebBusinessObject(m_busComp.getFieldValue("Name"), m_busComp
					.getFieldValue("Id"), m_busComp.getFieldValue("Inactive"), this);
			alServices.add(bs);
			while (m_busComp.nextRecord()) {
				bs = new SiebBusinessObject(m_busComp.getFieldValue("Name"), m_busComp.getFieldValue("Id"), m_busComp
						.getFieldValue("Inactive"), this);
				alServices.add(bs);
			}
		}
		releaseSiebelBusComp(m_busObject, m_busComp);
		return alServices;
	}

	/**
	 * Releases the business object before the component and ignores any Throwable, so a release
	 * failure never replaces the caller's result or error.
	 */
	private final void releaseSiebelBusComp(SiebelBusObject m_busObject, SiebelBusComp m_busComp) {
		try {
			if (m_busObject != null)
				m_busObject.release();
			if (m_busComp != null)
				m_busComp.release();
		} catch (Throwable thr) {
		}
	}

	/**
	 * Formats a SiebelException as "Siebel Error with code [c] and detailed message [m]", the text
	 * that callers of process see.
	 */
	private static final String getErrorMsg(SiebelException se) {
		return new StringBuffer("Siebel Error with code [").append(se.getErrorCode()).append(
				"] and detailed message [").append(se.getDetailedMessage()).append(']').toString();
	}

	// methods for adapter activation
	public static final IConfig getConfig() {
		// Returns whatever the last init call stored, or null before any init.
		return config;
	}

	/**
	 * Only resets fields and creates empty caches; no connection exists until login is called.
	 */
	public XDSiebelAdapter() {
		initFields();
	}

	/**
	 * Stores the configuration in the static field, replacing any value set through another
	 * instance.
	 */
	public final void init(IConfig config) throws IllegalArgumentException {
		XDSiebelAdapter.config = config;
	}

	/**
	 * Reads the connection settings from params, builds the connection URL and proves the settings
	 * with one login and logoff; a failed login propagates as an exception. The object manager
	 * defaults to EAIObjMgr and the language to enu when missing or empty.
	 */
	public final void login(Map params) throws Exception {
		SiebelDataBean m_dataBean;
		// check params
		repositoryName = (String) params.get("repository");
		// An empty repository name is treated like a missing one, so list queries run unfiltered.
		if (repositoryName != null && repositoryName.length() == 0)
			repositoryName = null;
		String objMgrName = (String) params.get("objMgr");
		if (objMgrName == null || objMgrName.length() == 0)
			objMgrName = "EAIObjMgr";
		connUrl = new StringBuffer("siebel://").append((String) params.get("gServer")).append('/').append(
				(String) params.get("eName")).append('/').append(objMgrName).append('/').append(
				(String) params.get("sServer")).toString();
		connLan = (String) params.get("language");
		if (connLan == null || connLan.length() == 0)
			connLan = "enu";
		// user and password are stored as given, including null.
		connUser = (String) params.get("user");
		connPwd = (String) params.get("password");
		// check connection parameters
		m_dataBean = getJDB();
		// The test session is closed at once; later calls open their own.
		logout(m_dataBean);
	}

	/**
	 * Each call creates and logs in a new SiebelDataBean with the stored settings; the caller owns
	 * it and must pass it to logout.
	 */
	private final SiebelDataBean getJDB() throws SiebelException {
		SiebelDataBean m_dataBean = new SiebelDataBean();
		m_dataBean.login(connUrl, connUser, connPwd, connLan);
		return m_dataBean;
	}

	/**
	 * Each request opens its own data bean session; logout runs in a finally block, so it also
	 * happens when processing throws.
	 */
	public final String process(String contextLocation, IContext context, String in) throws Exception {
		SiebelDataBean m_dataBean = getJDB();
		try {
			return process(m_dataBean, in, contextLocation, context);
		} finally {
			logout(m_dataBean);
		}
	}

	/**
	 * Label for this connection option in the adapter descriptor.
	 */
	public final String getDescriptorOption() {
		return "Java Data Bean Connection";
	}

	/**
	 * Descriptor parameters for the configuration form; the names gServer, eName, sServer, user,
	 * password, language, objMgr and repository are the keys login reads from its map, so a name
	 * changed here must change there too.
	 */
	public final String getDescriptorGroups() {
		return "\t<group title=\"Logon\">"
				+ "<param name=\"gServer\" label=\"Gateway Server\" type=\"string\" description=\"Gateway Server\" required=\"true\" />"
				+ "<param name=\"eName\" label=\"Enterprise Name\" type=\"string\" description=\"Enterprise Name\" required=\"true\" />"
				+ "<param name=\"sServer\" label=\"Siebel Server\" type=\"string\" description=\"Siebel Server\" required=\"true\" />"
				+ "<param name=\"user\" label=\"User\" type=\"string\" description=\"User Name\" required=\"true\" />"
				+ "<param name=\"password\" label=\"Password\" type=\"passwd\" description=\"Password\" required=\"true\" />"
				+ "</group>"
				+ "<group title=\"Advanced\">"
				+ "<param name=\"language\" label=\"Language\" type=\"string\" description=\"Language setting\" required=\"false\" enum=\"enu,fra,deu,esn,ita,dan,nld,sve\" default=\"enu\" />"
				+ "<param name=\"objMgr\" label=\"Object Manager\" type=\"string\" description=\"Object Manager\" required=\"false\" default=\"EAIObjMgr\" />"
				+ "<param name=\"repository\" label=\"Repository Name\" type=\"string\" description=\"Repository Name\" required=\"false\" default=\"Siebel Repository\" />"
				+ "</group>";
	}

	/**
	 * Resolves a design-time path to a node, opening a session for the call and logging it off on
	 * every return path. The first two characters are dropped, then the first segment picks the
	 * tree by getIndex: 0 business objects, 1 business services, 2 integration objects. A path
	 * with no further segment, or with "..." after its first character, is treated as a category
	 * whose list is built once and cached. Unknown roots and Siebel errors yield null.
	 */
	public final IDesignNode lookup(String location) {
		int idx;
		SiebelDataBean m_dataBean;
		int rootIdx;
		String root;
		if (location == null || location.length() == 0)
			return null;
		// need login to Siebel
		m_dataBean = null;
		try {
			m_dataBean = getJDB();
		} catch (SiebelException sse) {
			return null;
		}
		// need separate first directory
		location = location.substring(2);
		// Example: "S/X/Acct" becomes "X/Acct", which splits into root "X" and rest "Acct".
		idx = location.indexOf("/");
		if (idx >= 0 && location.indexOf("...") <= 0) {
			root = location.substring(0, idx);
			location = location.substring(idx + 1);
			// A trailing slash such as "S/X/" leaves an empty rest and returns null.
			if (location == null || location.length() == 0) {
				logout(m_dataBean);
				return null;
			}
			rootIdx = getIndex(root);
			if (rootIdx == -1) {
				logout(m_dataBean);
				return null;
			}
			try {
				IDesignNode tmp = null;
				// Each case logs off before returning, so no session outlives the lookup.
				switch (rootIdx) {
				case 0:
					tmp = lookupBO(m_dataBean, location);
					logout(m_dataBean);
					return tmp;
				case 1:
					tmp = lookupBS(m_dataBean, location);
					logout(m_dataBean);
					return tmp;
				case 2:
					tmp = lookupIO(m_dataBean, location);
					logout(m_dataBean);
					return tmp;
				default:
					logout(m_dataBean);
					return null;
				}
			} catch (SiebelException se) {
				logout(m_dataBean);
				return null;
			}
		}
		// we came here, lets do simple lookup for categories
		rootIdx = getIndex(location);
		// Here the whole remaining text must itself be a root name.
		if (rootIdx == -1) {
			logout(m_dataBean);
			return null;
		}
		// The category is cached under the location text, so later lookups of the same text reuse
		// its object list without querying.
		SiebCategory cat = (SiebCategory) catsHM.get(location);
		if (cat == null) {
			ArrayList tmpList;
			// new category
			try {
				switch (rootIdx) {
				case 0:
					tmpList = getBusinessObjectList(m_dataBean);
					break;
				case 1:
					tmpList = getBusinessServiceList(m_dataBean);
					break;
				case 2:
					tmpList = getIOList(m_dataBean);
					break;
				default:
					logout(m_dataBean);
					return null;
				}
			} catch (Exception e) {
				logout(m_dataBean);
				return null;
			}
			// Built with the loaded list; getSiebelCategories builds categories without one.
			cat = new SiebCategory(tmpList, rootIdx, this);
			catsHM.put(location, cat);
			logout(m_dataBean);
			return cat;
		}
		logout(m_dataBean);
		return cat;
	}

	/**
	 * Finds an integration object by name or, with a second segment, one of its children by name.
	 * The object comes from iosHM, else from the cached category list keyed LOCATION_ROOTS[2],
	 * else from a fresh getIOList; a found object is cached, a missing one is not.
	 */
	private final IDesignNode lookupIO(SiebelDataBean m_dataBean, String location) throws SiebelException {
		int idx = location.indexOf("/");
		if (idx < 0) {
			// single parameter, need locate IO at first
			IDesignNode io = (IDesignNode) iosHM.get(location);
			if (io != null)
				return io;
			SiebCategory cat = (SiebCategory) catsHM.get(ISiebelAdapter.LOCATION_ROOTS[2]);
			ArrayList tmpList;
			if (cat == null)
				tmpList = getIOList(m_dataBean);
			else
				tmpList = cat.getObjList();
			for (int i = 0; i < tmpList.size(); i++) {
				io = (IDesignNode) tmpList.get(i);
				if (location.equals(io.name())) {
					iosHM.put(location, io);
					return io;
				}
			}
			return null;
		}
		// 2 parameters = IO + child
		String ioName = location.substring(0, idx);
		IDesignNode io = (IDesignNode) iosHM.get(ioName);
		if (io == null) {
			boolean notFoundIO = true;
			SiebCategory cat = (SiebCategory) catsHM.get(ISiebelAdapter.LOCATION_ROOTS[2]);
			ArrayList tmpList;
			if (cat == null)
				tmpList = getIOList(m_dataBean);
			else
				tmpList = cat.getObjList();
			for (int i = 0; i < tmpList.size(); i++) {
				io = (IDesignNode) tmpList.get(i);
				if (ioName.equals(io.name())) {
					iosHM.put(ioName, io);
					notFoundIO = false;
					break;
				}
			}
			if (notFoundIO)
				return null;
		}
		// Everything after the first slash, further slashes included, is compared as one child
		// name.
		String tmpName = location.substring(idx + 1);
		IDesignNode[] ios = io.children();
		for (int i = 0; i < ios.length; i++)
			if (ios[i].name().equals(tmpName))
				return ios[i];
		return null;
	}

	/**
	 * Walks the business object, then the component, then an action or query. Object names are
	 * decoded from '!' to '/' before the repository lookup but cached under the raw segment;
	 * component names are compared after decoding, and action and query names as given. Example:
	 * "A!B/C/act" looks up object "A/B", component "C" and child action "act".
	 */
	private final IDesignNode lookupBO(SiebelDataBean m_dataBean, String location) throws SiebelException {
		IDesignNode bo = null;
		IDesignNode bc = null;
		int idx = location.indexOf("/");
		if (idx < 0) {
			// single parameter, need locate BO at first
			bo = (IDesignNode) bosHM.get(location);
			if (bo != null)
				return bo;
			String decodeLoc = location.replace('!', "/".charAt(0));
			bo = (IDesignNode) getBusinessObject(m_dataBean, decodeLoc);
			// Because getBusinessObject returns a placeholder for unknown names, the cache also
			// keeps placeholders, and the result here is never null.
			bosHM.put(location, bo);
			return bo;
		}
		// 2 parameters = BO + tree
		String boName = location.substring(0, idx);
		bo = (IDesignNode) bosHM.get(boName);
		if (bo == null) {
			String decodeboName = boName.replace('!', "/".charAt(0));
			bo = (IDesignNode) getBusinessObject(m_dataBean, decodeboName);
			bosHM.put(boName, bo);
		}
		String tmpName = location.substring(idx + 1);
		// now check if anything left
		idx = tmpName.indexOf("/");
		if (idx < 0) {
			// lets try to get BC
			String decodetmpName = tmpName.replace('!', "/".charAt(0));
			// A component that is found gets its field list loaded before it is returned.
			IDesignNode[] bcs = bo.children();
			for (int i = 0; i < bcs.length; i++) {
				bc = bcs[i];
				if (bc.name().equals(decodetmpName)) {
					// fields are in BC
					getBCFieldList(m_dataBean, (SiebBusinessComp) bc);
					return bc;
				}
			}
			return null;
		}
		// lets go for deeper look
		String bcName = tmpName.substring(0, idx);
		// For "A/C/x/q1" the component is "C" and the action is "x/q1".
		String decodebcName = bcName.replace('!', "/".charAt(0));
		String action = tmpName.substring(idx + 1);
		// tree or query here
		IDesignNode[] bcs = bo.children();
		for (int i = 0; i < bcs.length; i++) {
			bc = bcs[i];
			if (bc.name().equals(decodebcName)) {
				// just load fields, they are used in the trees
				getBCFieldList(m_dataBean, (SiebBusinessComp) bc);
				// go in tree or queries here
				int idx1 = action.indexOf("/");
				// Without a further slash, the action must equal the name of one of the
				// component's child nodes.
				if (idx1 < 0) {
					IDesignNode[] bcs2 = bc.children();
					for (int j = 0; j < bcs2.length; j++) {
						IDesignNode bca = bcs2[j];
						if (bca.name().equals(action)) {
							// queries or action here
							return bca;
						}
					}
				} else {
					// query check and BC instance finally
					String queryName = action.substring(idx1 + 1);
					// Queries are children of the queryEx node; the segment before the slash in the
					// action is not checked.
					IDesignNode[] bcs2 = bc.children();
					for (int j = 0; j < bcs2.length; j++) {
						if (!bcs2[j].name().equals(BC_ACTIONS[5]))
							continue;
						IDesignNode[] qs = bcs2[j].children();
						for (int q = 0; q < qs.length; q++) {
							IDesignNode tmpQ = qs[q];
							if (tmpQ.name().equals(queryName))
								return tmpQ;
						}
					}
				}
			}
		}
		// even not found BC or action or query
		return null;
	}

	/**
	 * Finds a business service, one of its methods, or one argument of that method. The
	 * single-segment form decodes '!' before the repository lookup; the longer forms look up the
	 * first segment as written.
	 */
	private final IDesignNode lookupBS(SiebelDataBean m_dataBean, String location) throws SiebelException {
		IDesignNode bs = null;
		IDesignNode bm = null;
		int idx = location.indexOf("/");
		if (idx < 0) {
			// single parameter, need locate BS at first
			bs = (IDesignNode) bssHM.get(location);
			if (bs != null)
				return bs;
			String decodeLoc = location.replace('!', "/".charAt(0));
			bs = (IDesignNode) getBusinessService(m_dataBean, decodeLoc);
			bssHM.put(location, bs);
			return bs;
		}
		// 2 parameters = BS + method
		String bsName = location.substring(0, idx);
		String bmName = location.substring(idx + 1);
		// need get BS
		bs = (IDesignNode) bssHM.get(location);
		// In this branch the cache key is the whole remaining location, e.g. "Svc/M/arg", not the
		// service name alone.
		if (bs == null) {
			bs = (IDesignNode) getBusinessService(m_dataBean, bsName);
			bssHM.put(location, bs);
		}
		if (bs == null)
			return null; // BS not found
		// now check method for arguments
		String bmName2 = bmName;
		String argName = null;
		// Example: "Svc/M/arg" gives bmName "M" and argName "arg"; "Svc/M" leaves argName null and
		// returns the method node.
		int idx2 = bmName2.indexOf("/");
		if (idx2 > 0) {
			bmName = bmName2.substring(0, idx2);
			argName = bmName2.substring(idx2 + 1);
		}
		IDesignNode[] bms = bs.children();
		for (int i = 0; i < bms.length; i++) {
			bm = bms[i];
			if (bm.name().equals(bmName)) {
				if (idx2 < 0)
					return bm;
				// find arguments here
				IDesignNode[] args = bm.children();
				for (int j = 0; j < args.length; j++) {
					IDesignNode arg = args[j];
					if (arg.name().equals(argName))
						return arg;
				}
			}
		}
		return null;
	}

	/**
	 * Maps a segment to its position in LOCATION_ROOTS by comparing "S/" plus the segment,
	 * ignoring case; -1 means unknown. lookup's switch statements use positions 0, 1 and 2.
	 */
	private static final int getIndex(String location) {
		if (location == null)
			return -1;
		for (int i = 0; i < ISiebelAdapter.LOCATION_ROOTS.length; i++)
			if (ISiebelAdapter.LOCATION_ROOTS[i].equalsIgnoreCase(new StringBuffer("S/").append(location).toString()))
				return i;
		return -1;
	}

	/**
	 * Prepares a name for an "= value" search spec. Any of a fixed set of character codes, or the
	 * text null in any case, found after the first position wraps the result in double quotes.
	 * Each quote character is doubled and also forces a single-quote wrap inside the double
	 * quotes. Example: "O'Neil" becomes 'O''Neil' enclosed in double quotes.
	 */
	public static final String prepareSearchSpec(String in) {
		boolean dq = false;
		boolean sq = false;
		// double quotes if in special chars
		if (in.indexOf(61) > 0 || in.indexOf(126) > 0 || in.indexOf(60) > 0 || in.indexOf(62) > 0 || in.indexOf(40) > 0
				|| in.indexOf(41) > 0 || in.indexOf(34) > 0 || in.indexOf(39) > 0 || in.indexOf(44) > 0
				|| in.indexOf(91) > 0)
			dq = true;
		// check NULL case
		String tmp = in.toLowerCase();
		// A name such as Xnull gets double quotes; a name that starts with null is not caught by
		// this check, since indexOf must be above zero.
		if (tmp.indexOf("null") > 0)
			dq = true;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			sb.append(c);
			// Both quote characters are doubled in place while copying.
			if (c == '\"' || c == '\'') {
				sq = true;
				dq = true;
				sb.append(c);
			}
		}
		// The single-quote wrap goes on first, so the double quotes end up outermost.
		if (sq) {
			sb.insert(0, '\'');
			sb.append('\'');
		}
		if (dq) {
			sb.insert(0, '"');
			sb.append('"');
		}
		return sb.toString();
	}

	/**
	 * Returns three fresh category nodes, one for each root index 0 to 2, without loading any
	 * object lists; lookup is what builds and caches loaded categories.
	 */
	public final IDesignNode[] getSiebelCategories() {
		IDesignNode[] contents = new IDesignNode[3];
		for (int i = 0; i < 3; i++)
			contents[i] = new SiebCategory(i, this);
		return contents;
	}

	/**
	 * Lock object for process, set on first use; it is static, so all instances share it.
	 */
	static Class xdSiebelAdapterClass;

	/**
	 * Loads a class by name; with wantClass false it returns the component type, which turns an
	 * array descriptor into its element class. A missing class is rethrown as NoClassDefFoundError
	 * with the same message.
	 */
	static Class resolveClass(String className, boolean wantClass) {
		try {
			Class cls = Class.forName(className);
			if (!wantClass)
				cls = cls.getComponentType();
			return cls;
		} catch (ClassNotFoundException e) {
			String message = e.getMessage();
			throw new NoClassDefFoundError(message);
		}
	}

	/**
	 * Called only from the constructor; the cache capacities are starting sizes, and the
	 * connection fields stay null until login fills them.
	 */
	private final void initFields() {
		connUrl = null;
		connUser = null;
		connPwd = null;
		connLan = null;
		repositoryName = null;
		catsHM = new HashMap(5);
		iosHM = new HashMap(64);
		bosHM = new HashMap(64);
		bssHM = new HashMap(64);
		fldNameListHM = new HashMap(64);
	}
}
