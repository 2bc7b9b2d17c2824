/*
 * Exposes a remote business component through SOAP RPC calls, one request per operation. Each
 * public method creates a fresh S6Exception and hands it to the private method of the same name
 * ending in an underscore. If that call leaves a nonzero error code, the public method throws it;
 * otherwise it returns the value the private method read. Every private method passes
 * S6SOAPHandler the shared url and call, the target URI, the service name, an operation name, this
 * object's id and any named parameters. Methods that yield another component wrap the returned id
 * in a new instance, and finalize or destroy sends a destroy request for an id.
 */
package com.cydetia.adapter.siebel6;

import java.net.URL;

import org.apache.soap.rpc.Call;

/**
 * An instance stands for one remote component; the id stored through setID and read by getID, both
 * inherited from S6COMClientObject, goes as the id argument of every request so the service knows
 * which object to act on.
 */
public class S6BusComponentInterfaceSOAP extends S6COMClientObject implements S6BusComponentInterface {

	/**
	 * Sent with every request, including the destroy request from the static destroy_, together
	 * with the service name below.
	 */
	private static final String TARGET_URI = "urn:iWaySiebel6Service";
	private static final String SIEBEL_BUSCOMP_SOAP = "SiebelBusinessComponentSoap";
	/**
	 * Each Bc constant is the operation name placed in a request; each private method below sends
	 * exactly one of them.
	 */
	private static final String BCSETSORTSPEC = "BcSetSortSpec";
	private static final String BCEXECUTEQUERY = "BcExecuteQuery";
	private static final String BCFIRSTRECORD = "BcFirstRecord";
	private static final String BCNEXTRECORD = "BcNextRecord";
	private static final String BCGETFIELDVALUE = "BcGetFieldValue";
	private static final String BCSETFIELDVALUE = "BcSetFieldValue";
	private static final String BCWRITERECORD = "BcWriteRecord";

	private static final String BCLASTRECORD = "BcLastRecord";
	private static final String BCPREVIOUSRECORD = "BcPreviousRecord";
	private static final String BCSETSEARCHSPEC = "BcSetSearchSpec";
	private static final String BCNEWRECORD = "BcNewRecord";
	private static final String BCDELETERECORD = "BcDeleteRecord";
	private static final String BCNAME = "BcName";
	private static final String BCCLEARTOQUERY = "BcClearToQuery";
	private static final String BCREFINEQUERY = "BcRefineQuery";
	private static final String BCGETMVGBUSCOMP = "BcGetMVGBusComp";
	private static final String BCGETASSOCBUSCOMP = "BcGetAssocBusComp";
	private static final String BCPARENTBUSCOMP = "BcParentBusComp";
	private static final String BCGETPICKLISTBUSCOMP = "BcGetPickListBusComp";
	private static final String BCDEACTIVATEFIELDS = "BcDeactivateFields";
	private static final String BCACTIVATEFIELD = "BcActivateField";
	private static final String BCGETVIEWMODE = "BcGetViewMode";
	private static final String BCSETVIEWMODE = "BcSetViewMode";
	private static final String BCPICK = "BcPick";
	private static final String BCASSOCIATE = "BcAssociate";
	private static final String BCSETUSERPROPERTY = "BcSetUserProperty";
	private static final String BCGETUSERPROPERTY = "BcGetUserProperty";
	private static final String BCEXECUTEQUERY2 = "BcExecuteQuery2";
	private static final String BCGETFORMATTEDFIELDVALUE = "BcGetFormattedFieldValue";
	private static final String BCSETFORMATTEDFIELDVALUE = "BcSetFormattedFieldValue";
	private static final String BCGETNAMEDSEARCH = "BcGetNamedSearch";
	private static final String BCSETNAMEDSEARCH = "BcSetNamedSearch";
	private static final String BCGETSEARCHSPEC = "BcGetSearchSpec";
	private static final String BCGETSEARCHEXPR = "BcGetSearchExpr";
	private static final String BCSETSEARCHEXPR = "BcSetSearchExpr";
	private static final String BCUNDORECORD = "BcUndoRecord";
	private static final String BCDESTROY = "BcDestroy";

	/**
	 * Names of request parameters and response parts; several serve both roles, for example
	 * FIELDVALUE is sent by setFieldValue_ and read back as the result part by getFieldValue_.
	 */
	private static final String SORTSPEC = "sortspec";
	private static final String OBJGUID = "objguid";
	private static final String CURSORMODE = "cursormode";
	private static final String RETURNFLAG = "returnflag";
	private static final String FIELDNAME = "fieldname";
	private static final String FIELDVALUE = "fieldvalue";
	private static final String SEARCHSPEC = "searchspec";
	private static final String WHERE = "where";
	private static final String NAME = "bcname";
	private static final String VIEWMODE = "viewmode";
	private static final String PROPNAME = "propname";
	private static final String PROPVALUE = "propvalue";
	private static final String IGNOREMAXCURSORSIZE = "ignoremaxcursorsize";
	private static final String SEARCHNAME = "searchname";
	private static final String SEARCHTEXT = "searchtext";
	private static final String SEARCHEXPR = "searchexpr";

	/**
	 * Set once by the constructor and reused by every request from this instance; both stay null
	 * when the resource string given to the constructor does not parse as a URL.
	 */
	private URL url;
	private Call call;

	/**
	 * Asks the service for the component tied to fieldName, receives its id in the objguid part,
	 * and wraps that id in a new instance aimed at the same endpoint.
	 */
	public S6BusComponentInterface getMVGBusComp(String fieldName) throws S6Exception {
		S6Exception se = new S6Exception();
		String sid = getMVGBusComp_(fieldName,se);

		// Checked before any wrapper exists, so a failed request never yields an instance that
		// would later send a destroy request for an id the service did not hand out.
		if (se.getErrorCode() != 0)
			throw se;

		S6BusComponentInterfaceSOAP obj = null;

		try {
			// The new instance gets its own Call but the endpoint string of this one, so parent
			// and child talk to the same service.
			obj = new S6BusComponentInterfaceSOAP(url.toString(),sid);
			return(obj);
		}
		catch(Exception e) {
			// If wrapping fails, the remote object already exists, so it is released by id here
			// rather than left on the service.
			destroy(url.toString(),sid);
			throw se;
		}
	}

	/**
	 * Same request-then-wrap sequence as getMVGBusComp, with no field name sent.
	 */
	public S6BusComponentInterface getAssocBusComp() throws S6Exception {
		S6Exception se = new S6Exception();
		String sid = getAssocBusComp_(se);

		if (se.getErrorCode() != 0)
			throw se;

		S6BusComponentInterfaceSOAP obj = null;

		try {
			obj = new S6BusComponentInterfaceSOAP(url.toString(),sid);
			return(obj);
		}
		catch(Exception e) {
			destroy(url.toString(),sid);
			throw se;
		}
	}

	/**
	 * Same request-then-wrap sequence; the returned id names the component the service reports as
	 * parent of this one.
	 */
	public S6BusComponentInterface parentBusComp() throws S6Exception {
		S6Exception se = new S6Exception();
		String sid = parentBusComp_(se);

		if (se.getErrorCode() != 0)
			throw se;

		S6BusComponentInterfaceSOAP obj = null;

		try {
			obj = new S6BusComponentInterfaceSOAP(url.toString(),sid);
			return(obj);
		}
		catch(Exception e) {
			destroy(url.toString(),sid);
			throw se;
		}
	}

	/**
	 * Same sequence as getMVGBusComp, sending fieldName to choose the component behind that field.
	 */
	public S6BusComponentInterface getPickListBusComp(String fieldName) throws S6Exception {
		S6Exception se = new S6Exception();
		String sid = getPickListBusComp_(fieldName,se);

		if (se.getErrorCode() != 0)
			throw se;

		S6BusComponentInterfaceSOAP obj = null;

		try {
			obj = new S6BusComponentInterfaceSOAP(url.toString(),sid);
			return(obj);
		}
		catch(Exception e) {
			destroy(url.toString(),sid);
			throw se;
		}
	}

	/**
	 * A new S6Exception per call keeps an earlier failure from leaking into this one; an error
	 * code of 0 after the request means success.
	 */
	public void setSortSpec(String sortSpec) throws S6Exception {
		S6Exception se = new S6Exception();
		setSortSpec_(sortSpec,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	/**
	 * cursorMode travels as a boolean under the cursormode parameter.
	 */
	public void executeQuery(boolean cursorMode) throws S6Exception {
		S6Exception se = new S6Exception();
		executeQuery_(cursorMode,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	/**
	 * The flag read from the returnflag part is returned only after the error check, so a failed
	 * request never hands back a value.
	 */
	public boolean firstRecord() throws S6Exception {
		S6Exception se = new S6Exception();
		boolean returnFlag = firstRecord_(se);

		if (se.getErrorCode() != 0)
			throw se;

		return(returnFlag);
	}

	public boolean nextRecord() throws S6Exception {
		S6Exception se = new S6Exception();
		boolean returnFlag = nextRecord_(se);

		if (se.getErrorCode() != 0)
			throw se;

		return(returnFlag);
	}

	/**
	 * The value comes back in the fieldvalue response part for the field named by fieldName.
	 */
	public String getFieldValue(String fieldName) throws S6Exception {
		S6Exception se = new S6Exception();
		String value = getFieldValue_(fieldName,se);

		if (se.getErrorCode() != 0)
			throw se;

		return(value);
	}

	public void setFieldValue(String fieldName, String fieldValue) throws S6Exception {
		S6Exception se = new S6Exception();
		setFieldValue_(fieldName,fieldValue,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	public void writeRecord() throws S6Exception {
		S6Exception se = new S6Exception();
		writeRecord_(se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	public boolean lastRecord() throws S6Exception {
		S6Exception se = new S6Exception();
		boolean returnFlag = lastRecord_(se);

		if (se.getErrorCode() != 0)
			throw se;

		return(returnFlag);
	}

	public boolean previousRecord() throws S6Exception {
		S6Exception se = new S6Exception();
		boolean returnFlag = previousRecord_(se);

		if (se.getErrorCode() != 0)
			throw se;

		return(returnFlag);
	}

	/**
	 * fieldName and searchSpec go as the fieldname and searchspec parameters in one
	 * BcSetSearchSpec request.
	 */
	public void setSearchSpec(String fieldName, String searchSpec) throws S6Exception {
		S6Exception se = new S6Exception();
		setSearchSpec_(fieldName,searchSpec,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	/**
	 * The boolean becomes a short for the where parameter: true sends 1 and false sends 0, so
	 * newRecord(true) issues BcNewRecord with where=1.
	 */
	public void newRecord(boolean where) throws S6Exception {
		S6Exception se = new S6Exception();
		short whereValue = 0;
		if (where) whereValue = 1;
		newRecord_(whereValue,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	public void deleteRecord() throws S6Exception {
		S6Exception se = new S6Exception();
		deleteRecord_(se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	public String name() throws S6Exception {
		S6Exception se = new S6Exception();
		String name = name_(se);

		if (se.getErrorCode() != 0)
			throw se;

		return(name);
	}

	public void clearToQuery() throws S6Exception {
		S6Exception se = new S6Exception();
		clearToQuery_(se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	public void refineQuery() throws S6Exception {
		S6Exception se = new S6Exception();
		refineQuery_(se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	public void deactivateFields() throws S6Exception {
		S6Exception se = new S6Exception();
		deactivateFields_(se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	public void activateField(String fieldName) throws S6Exception {
		S6Exception se = new S6Exception();
		activateField_(fieldName,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	/**
	 * The mode is read from the viewmode response part as a short and passed back unchanged.
	 */
	public short getViewMode() throws S6Exception {
		S6Exception se = new S6Exception();
		short mode = getViewMode_(se);

		if (se.getErrorCode() != 0)
			throw se;

		return(mode);
	}

	public void setViewMode(short mode) throws S6Exception {
		S6Exception se = new S6Exception();
		setViewMode_(mode,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	public void pick() throws S6Exception {
		S6Exception se = new S6Exception();
		pick_(se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	/**
	 * Unlike newRecord, where is sent exactly as given, with no mapping from a boolean.
	 */
	public void associate(short where) throws S6Exception {
		S6Exception se = new S6Exception();
		associate_(where,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	/**
	 * property and value go as propname and propvalue; getUserProperty reads the value back from
	 * the same propvalue part.
	 */
	public void setUserProperty(String property, String value) throws S6Exception {
		S6Exception se = new S6Exception();
		setUserProperty_(property,value,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	public String getUserProperty(String property) throws S6Exception {
		S6Exception se = new S6Exception();
		String value = getUserProperty_(property,se);

		if (se.getErrorCode() != 0)
			throw se;

		return(value);
	}

	/**
	 * Sends both flags, cursormode and ignoremaxcursorsize, in one BcExecuteQuery2 request.
	 */
	public void executeQuery2(boolean cursorMode, boolean ignoreMaxCursorSize) throws S6Exception {
		S6Exception se = new S6Exception();
		executeQuery2_(cursorMode,ignoreMaxCursorSize,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	/**
	 * Same parameter and response part as getFieldValue, but under the BcGetFormattedFieldValue
	 * operation.
	 */
	public String getFormattedFieldValue(String fieldName) throws S6Exception {
		S6Exception se = new S6Exception();
		String value = getFormattedFieldValue_(fieldName,se);

		if (se.getErrorCode() != 0)
			throw se;

		return(value);
	}

	public void setFormattedFieldValue(String fieldName, String fieldValue) throws S6Exception {
		S6Exception se = new S6Exception();
		setFormattedFieldValue_(fieldName,fieldValue,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	/**
	 * searchName goes out under searchname; the stored text comes back under searchtext.
	 */
	public String getNamedSearch(String searchName) throws S6Exception {
		S6Exception se = new S6Exception();
		String searchText = getNamedSearch_(searchName,se);

		if (se.getErrorCode() != 0)
			throw se;

		return(searchText);
	}

	public void setNamedSearch(String searchName, String searchText) throws S6Exception {
		S6Exception se = new S6Exception();
		setNamedSearch_(searchName,searchText,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	public String getSearchSpec(String fieldName) throws S6Exception {
		S6Exception se = new S6Exception();
		String searchSpec = getSearchSpec_(fieldName,se);

		if (se.getErrorCode() != 0)
			throw se;

		return(searchSpec);
	}

	/**
	 * The expression is read from the searchexpr part, while setSearchExpr sends its text under
	 * searchtext.
	 */
	public String getSearchExpr() throws S6Exception {
		S6Exception se = new S6Exception();
		String searchExpr = getSearchExpr_(se);

		if (se.getErrorCode() != 0)
			throw se;

		return(searchExpr);
	}

	public void setSearchExpr(String searchText) throws S6Exception {
		S6Exception se = new S6Exception();
		setSearchExpr_(searchText,se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	public void undoRecord() throws S6Exception {
		S6Exception se = new S6Exception();
		undoRecord_(se);

		if (se.getErrorCode() != 0)
			throw se;
	}

	/**
	 * When the garbage collector reclaims this instance, a destroy request for its id releases the
	 * remote object, sent through the static path with a fresh URL and Call.
	 */
	protected void finalize() {
		destroy_(url.toString(),getID());
	}

	/**
	 * Static entry that releases a remote object by endpoint string and id without needing an
	 * instance, as the wrapping methods above do on failure; failures are ignored.
	 */
	protected static void destroy(String resource, String sid) {
		destroy_(resource,sid);
	}

	//primary function calls; errors are reported through the passed S6Exception
	private final void setSortSpec_(String sortSpec, S6Exception se) {
		// Argument order used by every call here: url, call, target URI, service, operation, id,
		// then parameter name and value pairs, then the error holder.
		S6SOAPHandler.voidcallStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCSETSORTSPEC,
				getID(),SORTSPEC,sortSpec,se);
	}

	private final void executeQuery_(boolean cursorMode, S6Exception se) {
		S6SOAPHandler.voidcallBoolEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCEXECUTEQUERY,
				getID(),CURSORMODE,cursorMode,se);
	}

	private final boolean firstRecord_(S6Exception se) {
		// For calls with a result, the name of the part to read follows the error holder; the
		// Boolean is unboxed on return.
		Boolean returnFlag = S6SOAPHandler.boolcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCFIRSTRECORD,
				getID(),se,RETURNFLAG);
		return(returnFlag);
	}

	private final boolean nextRecord_(S6Exception se) {
		Boolean returnFlag = S6SOAPHandler.boolcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCNEXTRECORD,
				getID(),se,RETURNFLAG);
		return(returnFlag);
	}

	private final String getFieldValue_(String fieldName, S6Exception se) {
		// stringcallStrEx sends one string parameter and returns the string found under the
		// trailing part name.
		return(S6SOAPHandler.stringcallStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCGETFIELDVALUE,
				getID(),FIELDNAME,fieldName,se,FIELDVALUE));
	}

	private final void setFieldValue_(String fieldName, String fieldValue, S6Exception se) {
		S6SOAPHandler.voidcallStrStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCSETFIELDVALUE,
				getID(),FIELDNAME,fieldName,FIELDVALUE,fieldValue,se);
	}

	private final void writeRecord_(S6Exception se) {
		S6SOAPHandler.voidcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCWRITERECORD,
				getID(),se);
	}

	private final boolean lastRecord_(S6Exception se) {
		Boolean returnFlag = S6SOAPHandler.boolcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCLASTRECORD,
				getID(),se,RETURNFLAG);
		return(returnFlag);
	}

	private final boolean previousRecord_(S6Exception se) {
		Boolean returnFlag = S6SOAPHandler.boolcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCPREVIOUSRECORD,
				getID(),se,RETURNFLAG);
		return(returnFlag);
	}

	private final void setSearchSpec_(String fieldName, String searchSpec, S6Exception se) {
		S6SOAPHandler.voidcallStrStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCSETSEARCHSPEC,
				getID(),FIELDNAME,fieldName,SEARCHSPEC,searchSpec,se);
	}

	private final void newRecord_(short where, S6Exception se) {
		// Sends the short that newRecord has already mapped from its boolean.
		S6SOAPHandler.voidcallShortEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCNEWRECORD,
				getID(),WHERE,where,se);
	}

	private final void deleteRecord_(S6Exception se) {
		S6SOAPHandler.voidcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCDELETERECORD,
				getID(),se);
	}

	private final String name_(S6Exception se) {
		return(S6SOAPHandler.stringcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCNAME,
				getID(),se,NAME));
	}

	private final void clearToQuery_(S6Exception se) {
		S6SOAPHandler.voidcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCCLEARTOQUERY,
				getID(),se);
	}

	private final void refineQuery_(S6Exception se) {
		S6SOAPHandler.voidcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCREFINEQUERY,
				getID(),se);
	}

	/**
	 * The objguid part carries the id of the component the service hands out; the public method
	 * wraps it.
	 */
	private final String getMVGBusComp_(String fieldName, S6Exception se) {
		return(S6SOAPHandler.stringcallStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCGETMVGBUSCOMP,
				getID(),FIELDNAME,fieldName,se,
				OBJGUID));
	}

	private final String getAssocBusComp_(S6Exception se) {
		return(S6SOAPHandler.stringcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCGETASSOCBUSCOMP,
				getID(),se,OBJGUID));
	}

	private final String parentBusComp_(S6Exception se) {
		return(S6SOAPHandler.stringcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCPARENTBUSCOMP,
				getID(),se,OBJGUID));
	}

	private final String getPickListBusComp_(String fieldName, S6Exception se) {
		return(S6SOAPHandler.stringcallStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCGETPICKLISTBUSCOMP,
				getID(),FIELDNAME,fieldName,se,OBJGUID));
	}

	private final void deactivateFields_(S6Exception se) {
		S6SOAPHandler.voidcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCDEACTIVATEFIELDS,
				getID(),se);
	}

	private final void activateField_(String fieldName, S6Exception se) {
		S6SOAPHandler.voidcallStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCACTIVATEFIELD,
				getID(),FIELDNAME,fieldName,se);
	}

	private final short getViewMode_(S6Exception se) {
		// The Short result is unboxed to the primitive return type.
		Short mode = S6SOAPHandler.shortcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCGETVIEWMODE,
				getID(),se,VIEWMODE);
		return(mode);
	}

	private final void setViewMode_(short mode, S6Exception se) {
		S6SOAPHandler.voidcallShortEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCSETVIEWMODE,
				getID(),VIEWMODE,mode,se);
	}

	private final void pick_(S6Exception se) {
		S6SOAPHandler.voidcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCPICK,
				getID(),se);
	}

	private final void associate_(short where, S6Exception se) {
		S6SOAPHandler.voidcallShortEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCASSOCIATE,
				getID(),WHERE,where,se);
	}

	private final void setUserProperty_(String property, String value, S6Exception se) {
		S6SOAPHandler.voidcallStrStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCSETUSERPROPERTY,
				getID(),PROPNAME,property,PROPVALUE,value,se);
	}

	private final String getUserProperty_(String property, S6Exception se) {
		return(S6SOAPHandler.stringcallStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCGETUSERPROPERTY,
				getID(),PROPNAME,property,se,PROPVALUE));
	}

	private final void executeQuery2_(boolean cursorMode, boolean ignoreMaxCursorSize, S6Exception se) {
		S6SOAPHandler.voidcallBoolBoolEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCEXECUTEQUERY2,
				getID(),CURSORMODE,cursorMode,IGNOREMAXCURSORSIZE,ignoreMaxCursorSize,se);
	}

	private final String getFormattedFieldValue_(String fieldName, S6Exception se) {
		return(S6SOAPHandler.stringcallStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCGETFORMATTEDFIELDVALUE,
				getID(),FIELDNAME,fieldName,se,FIELDVALUE));
	}

	private final void setFormattedFieldValue_(String fieldName, String fieldValue, S6Exception se) {
		S6SOAPHandler.voidcallStrStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCSETFORMATTEDFIELDVALUE,
				getID(),FIELDNAME,fieldName,FIELDVALUE,fieldValue,se);
	}

	private final String getNamedSearch_(String searchName, S6Exception se) {
		return(S6SOAPHandler.stringcallStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCGETNAMEDSEARCH,
				getID(),SEARCHNAME,searchName,se,SEARCHTEXT));
	}

	private final void setNamedSearch_(String searchName, String searchText, S6Exception se) {
		S6SOAPHandler.voidcallStrStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCSETNAMEDSEARCH,
				getID(),SEARCHNAME,searchName,SEARCHTEXT,searchText,se);
	}

	private final String getSearchSpec_(String fieldName, S6Exception se) {
		return(S6SOAPHandler.stringcallStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCGETSEARCHSPEC,
				getID(),FIELDNAME,fieldName,se,SEARCHSPEC));
	}

	private final String getSearchExpr_(S6Exception se) {
		// The this. prefix on the static constants reads the same class fields; it changes
		// nothing.
		return(S6SOAPHandler.stringcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,this.BCGETSEARCHEXPR,
				getID(),se,this.SEARCHEXPR));
	}

	private final void setSearchExpr_(String searchText, S6Exception se) {
		S6SOAPHandler.voidcallStrEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,this.BCSETSEARCHEXPR,
				getID(),SEARCHTEXT,searchText,se);
	}

	private final void undoRecord_(S6Exception se) {
		S6SOAPHandler.voidcallEx(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,this.BCUNDORECORD,
				getID(),se);
	}

	/**
	 * Builds its own URL and Call so it needs no instance fields; any exception, including a
	 * resource string that is not a valid URL, is swallowed, so a failed release leaves no trace.
	 */
	private static final void destroy_(String resource, String sid) {
		try {
			URL url = new URL(resource);
			Call call = new Call();
			S6SOAPHandler.voidcall(url,call, TARGET_URI,
				SIEBEL_BUSCOMP_SOAP,
				BCDESTROY,
				sid);
		}
		catch(Exception e) {}
	}

	/**
	 * Clears both connection fields so they start null before the constructor tries to set them.
	 */
	private final void initFields() {
		url = null;
		call = null;
	}

	/**
	 * Protected, so instances come from the wrapping methods here, subclasses or package code,
	 * each passing an id already issued by the service.
	 */
	protected S6BusComponentInterfaceSOAP(String resource, String sid) {
		initFields();
		// A URL that fails to parse is swallowed here, leaving url and call null.
		try {
			url = new URL(resource);
			call = new Call();
		}
		catch(Exception e) {}
		// The id is stored even when the endpoint could not be set, so getID works on every
		// constructed instance.
		setID(sid);
	}
}
