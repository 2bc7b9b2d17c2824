/*
 * Executes an XML request against a component interface and writes the result into an output DOM.
 * A private parser reads the request into a component name, an operation index, a zero-based row,
 * and lists of keys, properties and collection fields; process then dispatches on the operation.
 * Find requests go straight to FindRunner, while every other operation first obtains a component
 * interface object through setKeys. Delete, insert and update then reach a collection row through
 * update, insert and update fill it through updateField, and all three save; query walks the
 * interface metadata through the mutually recursive doQuery and addCollection. Every call on the
 * interface object is made by reflection, with method names built from request or metadata names,
 * such as "set" plus a key name.
 */
package com.cydetia.adapter.psoft;

import PeopleSoft.Generated.CompIntfc.ICompIntfcPropertyInfo;
import PeopleSoft.Generated.CompIntfc.ICompIntfcPropertyInfoCollection;

import com.cydetia.adapter.log.AdapterLog;
import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.common.IContext;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import psft.pt8.joa.ISession;

/**
 * Each process call builds its own RPCParser and working objects, so the only instance state kept
 * between calls is the adapter set by the constructor.
 */
public final class PSoftRPCHandler {

    private static final AdapterLog LOG = new AdapterLog("PSoftRPCHandler");
    
    /**
     * Request tags are built from these pieces: RPC_PREFIX_COMP + RPC_PREFIX_DELT + RPC_COMP_OPR
     * gives "component.operation", and the row tag is "component.row". The key and prop prefixes
     * are matched against the lowercased start of later tag names.
     */
    public final static char   RPC_PREFIX_DELT  = '.';
    public final static String RPC_PREFIX_COMP  = "component";
    public final static String RPC_COMP_NAME    = "name";
    public final static String RPC_COMP_OPR     = "operation";
    public final static String RPC_COMP_ROW     = "row";
    public final static String RPC_PREFIX_KEYS  = "key";
    public final static String RPC_PREFIX_PROP  = "prop";
    
    /**
     * Tag of the element added under the parent for each item of a child collection during a
     * query.
     */
    public final static String RPC_QUERY_ROOT   = "record";
    
    //operations being supported..
    public final static String RPC_OPERATION[]  = {
         "delete"
        ,"find"
        ,"insert"
        ,"query"
        ,"update"};
    /**
     * Positions of the names in RPC_OPERATION. getIndex returns these values, and process compares
     * compOpr with the same numbers written as literals, so 1 is find and 3 is query.
     */
    public final static int RPC_OP_DELETE       = 0;
    public final static int RPC_OP_FIND         = 1;
    public final static int RPC_OP_INSERT       = 2;
    public final static int RPC_OP_QUERY        = 3;
    public final static int RPC_OP_UPDATE       = 4;
    
    /**
     * Supplies the error text for rethrown failures and fresh sessions on the insert-retry and
     * not-found paths; it is set only by the constructor.
     */
    private PSoftAdapter adapter;
    
/**
Run the incoming XML message against DrariRex.
@param   oSession - DrariRex client session
@param   in - incoming XML DOM
@exception Exception
@see Exception
*/
public final void process(ISession oSession, final Document in, final Document out, final IContext context) throws Exception {
    // Any failure below, including one already converted by the inner catch, is replaced by the
    // adapter's current error message when there is one; otherwise the original exception
    // propagates.
    try {
        Method mth       = null;                                                       
        Vector keyV      = null;
        Class [] empty_params = new Class[0];
        Object[] empty_param = new Object[0];
        // Parsing happens in the RPCParser constructor, so a missing or unsupported operation
        // throws before any session call is made.
        RPCParser parser = new RPCParser(in);
        // Find works on the key map alone: names already adjusted by the parser go through
        // AdjustName2 again, a duplicate key name keeps its last value, and no component interface
        // object is created.
        if (parser.compOpr == 1) {
                Map findKeyMap = new HashMap();
                for (int i = 0; i < parser.keyNameList.size(); i++) {
                        String keyName = SchemaHelper.AdjustName2((String) parser.keyNameList.get(i), false);
                        findKeyMap.put(keyName, (String) parser.keyValueList.get(i));
                }
                FindRunner.process(oSession, parser.compName, findKeyMap, out, context);
                return;
        }
        // setKeys throws if any get key the interface declares is absent from the request, so
        // every remaining operation needs a full key set.
        Object ciObject  = setKeys(oSession, parser, keyV);
        Class  ciClass   = ciObject.getClass();
        Element PSNode   = out.createElement("PS");
        if ((parser.compOpr == 3) || (parser.compOpr == 4)
            || (parser.compOpr == 0)) {
            mth = PSoftAdapter.getMethod(ciClass, "get", empty_params);
            mth.invoke(ciObject, empty_param);
        }
        if ((parser.compOpr == 2) || (parser.compOpr == 4)
            || (parser.compOpr == 0)) {
                try {
                    // Delete takes no collection name from the request. It uses the first child
                    // collection listed in the interface metadata and calls deleteItem on it with
                    // the parsed row, so a request row of 3 removes index 2.
                    if (parser.compOpr == 0) {
                        PSoftCompIntfc intfc = new PSoftCompIntfc(parser.compName);
                        intfc.setSession(oSession);
                        intfc.processCIAttributes();
                        PSoftCollection pCol = intfc.getCompIntfcInfo();
                        List cols = pCol.getCollections();
                        PSoftCollection psoftCol = (PSoftCollection)cols.get(0);
                        String colName = SchemaHelper.AdjustName(psoftCol.itemName);
                        update(colName, parser.compRow, "deleteItem", ciObject, ciClass);
                    } else
                        if (parser.compOpr == 2) {
                            mth = PSoftAdapter.getMethod(ciClass, "get", empty_params);
                            Boolean bRet = (Boolean) mth.invoke(ciObject, empty_param);
                            if (!bRet.booleanValue()) { //get failed...
                                mth = PSoftAdapter.getMethod(ciClass, "cancel", empty_params);
                                mth.invoke(ciObject, empty_param);
                                oSession= adapter.getSession();
                                ciObject = setKeys(oSession, parser, keyV);
                                ciClass = ciObject.getClass();
                                mth     = PSoftAdapter.getMethod(ciClass, "create", empty_params);
                                mth.invoke(ciObject, empty_param);
                                Object newObject = update(parser.collectionName, parser.compRow, "item", ciObject, ciClass);
                                updateField(parser, newObject);
                            }
                            else {
                                Object newObject = update(parser.collectionName, parser.compRow, "insertItem", ciObject, ciClass);
                                updateField(parser, newObject);
                            }
                        } else
                            if (parser.compOpr == 4) {
                                // Update fills the existing row returned by item at the parsed
                                // index.
                                Object newObject = update(parser.collectionName, parser.compRow, "item", ciObject, ciClass);
                                updateField(parser, newObject);
                            }
                    // Every change is committed through save; a false result becomes an exception
                    // carrying the adapter's message.
                    Method save = PSoftAdapter.getMethod(ciClass, "save", empty_params);
                    Boolean saved = (Boolean) save.invoke(ciObject, empty_param);
                    if (!saved.booleanValue()) {
                        throw new Exception(adapter.getErrorMessage("Unable to save after update"));
                    }
                    LOG.debug("update saved");
        						// The PS element is appended as the output root only after a
        						// successful save, so a failed change leaves the output without
        						// it.
        						PSNode = (Element) out.appendChild(PSNode); 
                } 
                catch (Exception e) {
                    // The stack trace is printed before the exception is replaced by the adapter's
                    // message, if the adapter has one.
                    e.printStackTrace();
                    String errorMsg = adapter.getErrorMessage();
                    if (errorMsg != null) {
                        throw new Exception(errorMsg);
                    }
										throw e;
                }
        } else {
                // call for error here
                String errorMsg = adapter.getErrorMessage();
                // Only the query operation reaches this branch. When the adapter reports an error
                // after get, the request is treated as no data: the context flag iwaf.recNotFound
                // is set, an empty PS element is written and a session is taken afresh from the
                // adapter.
                if (errorMsg != null) {
                        context.setAttribute("iwaf.recNotFound", "NO ROWS EXIST");
                        out.appendChild(PSNode);
                        oSession= adapter.getSession();
                } else {
                        // Without an error, the interface metadata is loaded on the same session,
                        // and its properties and collections are written under PS.
                        PSoftCompIntfc intfc = new PSoftCompIntfc(parser.compName);
                        intfc.setSession(oSession);
                        intfc.processCIAttributes();
                        PSoftCollection pCol = intfc.getCompIntfcInfo();
                        doQuery(PSNode, pCol, ciObject);
			out.appendChild(PSNode);
                }
        }
    } catch (Exception e) {
        String errorMsg = adapter.getErrorMessage();
        if (errorMsg != null) {
            throw new Exception(errorMsg);
        }
        throw e;
    }
}

/**
 * Obtains the named component interface from the session, prepares it, and calls set<Key> for
 * every get key the interface declares. Each request string value is converted to the argument
 * type chosen for that setter.
 */
private final Object setKeys(ISession oSession, RPCParser parser, Vector keyV) throws Exception {
    Class  [] empty_params = new Class[0];
    Class  [] boo_params = new Class[1];
    Object [] empty_param = new Object[0];
    Object [] interparam = new Boolean[1];
    Class  [] params = new Class[1];
    Object [] param  = new Object[1];
    Object ciObject  = oSession.getCompIntfc(parser.compName);
    if (ciObject == null) {
        throw new Exception(adapter.getErrorMessage("["+parser.compName+"] component interface not found, generate it and/or supply it in "+
                "classpath"));
    }    
    Class  ciClass   = ciObject.getClass();           
    LOG.debug("Got getComponent " + parser.compName);
    // All three mode setters are looked up with one primitive boolean parameter and called with
    // true.
    boo_params[0]    = boolean.class;
    Method setInter  = PSoftAdapter.getMethod(ciClass, "setInteractiveMode", boo_params);
    interparam[0]    = new Boolean(true);
    setInter.invoke(ciObject, interparam);
    Method setGet    = PSoftAdapter.getMethod(ciClass, "setGetHistoryItems", boo_params);
    interparam[0]    = new Boolean(true);
    setGet.invoke(ciObject, interparam);
    // Older DrariRex versions may lack setEditHistoryItems, so any failure here is only logged
    // and processing continues.
    try {
        Method setEdit   = PSoftAdapter.getMethod(ciClass, "setEditHistoryItems", boo_params);
        interparam[0]    = new Boolean(true);
        setEdit.invoke(ciObject, interparam);
    }
		catch(Exception ee) {
        LOG.debug("Edit history items is not available for the current version of DrariRex.");
    }
    // The key list comes from the interface's own get-key metadata, not from the request; request
    // keys that the interface does not declare are never set here.
    Method getGetKey = PSoftAdapter.getMethod(ciClass, "getGetKeyInfoCollection", empty_params);
    ICompIntfcPropertyInfoCollection propertyK = (ICompIntfcPropertyInfoCollection)
            getGetKey.invoke(ciObject, empty_param);
    long keyCount = propertyK.getCount();                                                                   
    keyV = new Vector((int)keyCount);
    for (int i = 0; i < keyCount; i++)    {
        ICompIntfcPropertyInfo PropertyPer = (ICompIntfcPropertyInfo) propertyK.item(i);
        String keyName = PropertyPer.getName();
        // Names are adjusted with the same AdjustName call the parser applies to request keys, so
        // isKeyPresent can compare them exactly.
        keyName = SchemaHelper.AdjustName(keyName);
        keyV.add(keyName);
        String keyValue = parser.isKeyPresent(keyName);
        if (keyValue == null) {
            throw new Exception("Missing key ["+keyName+"] info");
        }

        // The numeric key type chooses the setter argument. A type 2 key whose getter returns
        // BigDecimal, with request value "12.50", calls set<Key>(BigDecimal) with 12.50, while a
        // type 0 key always calls set<Key>(String).
        long   Ptype   = PropertyPer.getType();
        Long   LType = new Long(Ptype);
        LOG.debug("type " + LType.toString());

        // key types 0 and 4 are passed as strings; types 2 and 3 follow the getter's return type
        if ((Ptype == 0)
                || (Ptype == 4)) {
                // classForName with wholeClass false loads the array class named
                // "[Ljava.lang.String;" and takes its component type, so this yields String.class
                // unless classString is already set.
                params[0] = classString == null ? classForName("[Ljava.lang.String;", false) : classString;
                param[0] = keyValue;
        } else if ((Ptype == 2)
                || (Ptype == 3)) {
                String tmpMthName = "get" + keyName;
                Method tmpGetKeyMth = PSoftAdapter.getMethod(ciClass, tmpMthName, empty_params);
                // Without a getter there is no type to follow, so the value stays a string.
                if (tmpGetKeyMth == null) {
                    params[0] = classString == null ? classForName("[Ljava.lang.String;", false) : classString;
                    param[0] = keyValue;
                } else {
                    Class tmpClass = tmpGetKeyMth.getReturnType();
                    if ((tmpClass == (classFloat == null ? classForName("[Ljava.lang.Float;", false)
                        : classFloat)) || (tmpClass == float.class)) {
                        params[0] = float.class;
                        param[0] = new Float(keyValue);
                    } else if (tmpClass == (classBigDecimal == null ? classForName("[Ljava.math.BigDecimal;", false)
                        : classBigDecimal)) {
                        params[0] = classBigDecimal == null ? classForName("[Ljava.math.BigDecimal;", false)
                        : classBigDecimal;
                        param[0] = new BigDecimal(keyValue);
                    } else {
                        params[0] = classString == null ? classForName("[Ljava.lang.String;", false) : classString;
                        param[0] = keyValue;
                    }
                }
            } else { // today we always assume the key field is a string
                params[0] = classString == null ? classForName("[Ljava.lang.String;", false) : classString;
                param[0] = keyValue;
            }            
            // The setter is looked up with the exact parameter type chosen above.
            String mthName = "set" + keyName;            
            LOG.debug("calling " + mthName);
            Method mth = PSoftAdapter.getMethod(ciClass, mthName, params);
            mth.invoke(ciObject, param);
            LOG.debug("after " + mthName);
    }
    return ciObject;
}

/**
 * Fetches the collection property named by collName and invokes mthName on it, such as item,
 * insertItem or deleteItem, with the row index as a long. It returns what that call returns, which
 * is the row object that updateField fills.
 */
private final Object update(String collName, int rowNumber, String mthName, Object ciObj, Class ciClass) throws Exception {
    Class  [] empty_params = new Class[0];
    Object [] empty_param = new Object[0];                    
    // The typed getter get<collName> must exist, even though a failing call to it falls back
    // below.
    String mthGetName = "get"+collName;
    Method getter     = PSoftAdapter.getMethod(ciClass, mthGetName, empty_params);
    if (getter == null) {
        throw new Exception("Wrong property name  "+collName);
    }    
    Class fClass      = getter.getReturnType();
    Object fieldv     = null;    
    // If the typed getter throws, the collection is fetched again through getPropertyByName with
    // the AdjustName2 form of the name. A failure there is swallowed and is caught by the null
    // check that follows.
    try {
        fieldv    = getter.invoke(ciObj, empty_param);
        // The runtime class of the fetched collection, not the declared return type, is used for
        // the later method lookup.
        fClass    = fieldv.getClass();        
    }
		catch(Exception e) {
        Class  [] empty_params1 = new Class[1];                    
        empty_params1[0] = classString == null ? classForName("[Ljava.lang.String;", false) : classString;
        getter = PSoftAdapter.getMethod(ciClass, "getPropertyByName", empty_params1);
        Object [] empty_param1 = new Object[1];                                        
        empty_param1[0] = SchemaHelper.AdjustName2(collName, false);
        try {
            fieldv    = getter.invoke(ciObj, empty_param1);    
            fClass    = fieldv.getClass();                
        } 
				catch(Exception ee) {};
    }
    if (fieldv == null) {
        throw new Exception("Error getting collection ["+collName+']');
    }
    Class [] params = new Class[1];
    params[0] = long.class;
    Object [] param = new Object[1];    
    Method insItem  = PSoftAdapter.getMethod(fClass, mthName, params);
    // The row index is boxed as a Long for a method declared with a primitive long, so row 2
    // becomes a call such as item(2L).
    param[0] = new Long(rowNumber);
		return insItem.invoke(fieldv, param);
}

/**
 * Copies every parsed collection field onto the row object, pairing names and values by position
 * in the parser's lists. For each name it reads the getter's return type, converts the string
 * value to that type and invokes the matching one-argument setter.
 */
private final void updateField(RPCParser parser, Object obj) throws Exception {
    Class [] empty_params = new Class[0];                        
    Class    ciClass = obj.getClass();
    int      sz = parser.fldsNameList.size();
    for (int m=0; m < sz; m++) {
        String propValue = (String) parser.fldsValueList.get(m);
        String propName = (String) parser.fldsNameList.get(m);
        String mthName = "get" + propName;
        Method getMethod = PSoftAdapter.getMethod(ciClass, mthName, empty_params);
        if (getMethod == null) {
            throw new Exception("Wrong property name  " + propName);
        }
        // A getter returning int with value "42" leads to set<Name>(int) with 42. A boolean getter
        // gets true only for "true" in any letter case, as Boolean(String) defines, and any other
        // text becomes false.
        Class fClass = getMethod.getReturnType();
        String setname = "set" + propName;
        //create the set methods
        Class [] uparams = new Class[1];
        Object [] uparam  = new Object[1];
        uparams[0] = fClass;     
        // Wrapper and primitive return types both map to the primitive setter type, so a getter
        // returning Float still needs set<Name>(float).
        if ((fClass == (classFloat == null ? classForName("[Ljava.lang.Float;", false) : classFloat)) 
            || (fClass == float.class)) {
            uparams[0] = float.class;
            uparam[0] = new Float(propValue);
        }
        else if ((fClass == (classDouble == null ? classForName("[Ljava.lang.Double;", false) : classDouble)) 
            || (fClass == double.class)) {
            uparams[0] = double.class;
            uparam[0] = new Double(propValue);
        }
        else if ((fClass == (classShort == null ? classForName("[Ljava.lang.Short;", false) : classShort)) 
            || (fClass == short.class)) {
            uparams[0] = short.class;
            uparam[0] = new Short(propValue);
        }
        else if ((fClass == (classInteger == null ? classForName("[Ljava.lang.Integer;", false) : classInteger)) 
            || (fClass == int.class)) {
            uparams[0] = int.class;
            uparam[0] = new Integer(propValue);
        }
        else if ((fClass == (classLong == null ? classForName("[Ljava.lang.Long;", false) : classLong)) 
            || (fClass == long.class)) {
            uparams[0] = long.class;
            uparam[0] = new Long(propValue);
        }
        else if ((fClass == (classString == null ? classForName("[Ljava.lang.String;", false) : classString)) ) {
            uparams[0] = classString == null ? classForName("[Ljava.lang.String;", false) : classString;
            uparam[0] = propValue;
        }
        else if (fClass == (classBigDecimal == null ? classForName("[Ljava.math.BigDecimal;", false) 
                    : classBigDecimal)) {
            uparams[0] = classBigDecimal == null ? classForName("[Ljava.math.BigDecimal;", false) : classBigDecimal;
            uparam[0] = new BigDecimal(propValue);
                }
        else if ((fClass == (classByte == null ? classForName("[Ljava.lang.Byte;", false) : classByte)) 
            || (fClass == byte.class)) {
            uparams[0] = byte.class;
            uparam[0] = new Byte(propValue);
        }
        else if ((fClass == (classBoolean == null ? classForName("[Ljava.lang.Boolean;", false) : classBoolean)) 
            || (fClass == boolean.class)) {
            uparams[0] = boolean.class;
            uparam[0] = new Boolean(propValue);
        }        
        // The setter must exist for the type chosen above, or the exception names the missing
        // setter.
        Method updateM = PSoftAdapter.getMethod(ciClass, setname, uparams);
        if (updateM == null) {
            throw new Exception("Can't find method "+setname);
        }    
        updateM.invoke(obj, uparam);
        LOG.debug("Setting field ["+propName+"] to ["+propValue+ ']');
    }
}

/**
 * Writes one element per property in the collection metadata under parent, named collection name,
 * a dot and field name; collection "ROOT" with field "ID" gives element ROOT.ID holding the
 * value's toString text. Each child collection is then fetched by name and expanded by
 * addCollection.
 */
private final void doQuery(Element parent, PSoftCollection col, Object objComp) throws Exception {
    Class  [] params = new Class[1];
    Object [] param = new Object[1];    
    Class  clsComp = objComp.getClass();
    Document docTmp = parent.getOwnerDocument();
    LOG.debug("get properties");
    List props = col.getProperties();
    List cols  = col.getCollections();
    String colName = col.getName();
    params[0] = classString == null ? classForName("[Ljava.lang.String;", false) : classString;
    for (int i=0; i < props.size(); i++) {
        final PSoftProperty psoftProp = (PSoftProperty)props.get(i);
        String fldName = psoftProp.itemName;
        param[0] = fldName;
        Method mthGetPropByName = PSoftAdapter.getMethod(clsComp, "getPropertyByName", params);
        if (mthGetPropByName == null) {
            throw new Exception("Can't get method getPropertyByName()");
        }
        // Each property must return a non-null value, since its text comes from toString.
        Object objValue = mthGetPropByName.invoke(objComp, param);
        Element child = docTmp.createElement(colName+'.'+fldName);
        DOMUtils.setValue(child, objValue.toString());
        parent.appendChild(child);
    }
    // Child collections are fetched from the same object, each by its metadata item name.
    for (int i=0; i < cols.size(); i++) {
        final PSoftCollection psoftCol = (PSoftCollection)cols.get(i);
        param[0] = psoftCol.itemName;
        Method mthGetPropByName = PSoftAdapter.getMethod(clsComp, "getPropertyByName", params);
        if (mthGetPropByName == null) {
            throw new Exception("Can't get method getPropertyByName()");
        }
        Object objValue = mthGetPropByName.invoke(objComp, param);
        addCollection(parent, psoftCol, objValue);
    }
}

/**
 * For each of the collection's getCount items, appends a record element to parent and recurses
 * into doQuery with that item and the same child metadata, so output nesting mirrors collection
 * nesting. A count of zero adds nothing.
 */
private final void addCollection(Element parent, PSoftCollection col, Object objComp) throws Exception { // add all component children to parent
    Class  [] empty_params = new Class[0];
    Object [] empty_param = new Object[0];
    Class  clsComp = objComp.getClass();
    Method mthGetCount = PSoftAdapter.getMethod(clsComp, "getCount", empty_params);
    // The cast relies on getCount returning a boxed Long through reflection.
    Long longCount = (Long)mthGetCount.invoke(objComp, empty_param);
    long itemCount = longCount.longValue();
    Document doc = parent.getOwnerDocument();
    Class  [] params = new Class[1];
    params[0] = long.class;
    Object [] param = new Object[1];
    Method mthItem = PSoftAdapter.getMethod(clsComp, "item", params);
    for (int i=0; i < itemCount; i++) {
        param[0] = new Long(i);
        Object objItem = mthItem.invoke(objComp, param);
        Element row = doc.createElement(RPC_QUERY_ROOT);
        parent.appendChild(row);
        doQuery(row, col, objItem);
    }
}

/**
 * Cached class objects; every use falls back to classForName when the field is null.
 */
static Class classString;
static Class classFloat;
static Class classBigDecimal;
static Class classDouble;
static Class classShort;
static Class classInteger;
static Class classLong;
static Class classByte;
static Class classBoolean;

/**
 * With wholeClass false the name must be an array descriptor, and the element class is returned. A
 * missing class becomes NoClassDefFoundError, an unchecked error rather than a checked exception.
 */
static Class classForName(String className, boolean wholeClass) {
    try {
        Class c = Class.forName(className);
        if (!wholeClass) {
            c = c.getComponentType();
        }
        return c;
    } catch (ClassNotFoundException e) {
        final String  message = e.getMessage();
        throw new NoClassDefFoundError(message);
    }
}

/**
 * Holds one parsed request and is built once per process call. Every list is empty and compOpr is
 * -1 until parse runs.
 */
private final class RPCParser {
    String                  compName;
    int                     compOpr;
    int                     compRow;
    List                    keyNameList;
    List                    keyValueList;
    List                    propNameList;
    List                    propValueList;
    String                   collectionName;
    List                    fldsNameList;
    List                    fldsValueList;
    
    
    /**
     * Request elements are read in sibling order: the root's first child holds the component name
     * whatever its tag, the next must be component.operation, then comes an optional
     * component.row, then any number of field elements.
     */
    public final void parse(Document in) throws Exception {
        Element root = in.getDocumentElement();
        Element compE = DOMUtils.getFirstChild(root);
        compName = DOMUtils.getValue(compE);
        Element oprE = DOMUtils.getRight(compE);
        if (oprE == null) {
            throw new Exception("operation is missing from request");
        }
        String tagName = oprE.getLocalName();
        if (!tagName.equalsIgnoreCase(RPC_PREFIX_COMP + RPC_PREFIX_DELT + RPC_COMP_OPR)) {
            throw new Exception("operation is missing from request");
        }
        // getIndex throws on an unknown operation name.
        compOpr = getIndex(DOMUtils.getValue(oprE));
        Element tmpE = DOMUtils.getRight(oprE);
        if (tmpE != null) {
            String rowTagName = tmpE.getLocalName();
            if (rowTagName.equalsIgnoreCase(RPC_PREFIX_COMP + RPC_PREFIX_DELT + RPC_COMP_ROW)) {
                String rowNum = DOMUtils.getValue(tmpE);
                try {
                    // Request rows count from 1, so "3" becomes index 2, while "0", negative
                    // numbers and non-numeric text all become 0.
                    compRow = Integer.parseInt(rowNum) - 1;
                    if (compRow < 0){
                        compRow = 0;
                    }
                } catch (NumberFormatException nfe) {
                    compRow = 0;
                }
                tmpE = DOMUtils.getRight(tmpE);
            }
        }
        // Each remaining tag splits at its first dot. Tags with no dot or a leading dot are
        // skipped, as are elements with empty values.
        for (; tmpE != null; tmpE = DOMUtils.getRight(tmpE)) {
            String tmpTagName = tmpE.getLocalName();
            int idx = tmpTagName.indexOf(RPC_PREFIX_DELT);
            if (idx > 0) {
                String tmpName = tmpTagName.substring(idx + 1);
                String tmpValue = DOMUtils.getValue(tmpE);
                if ((tmpValue != null) && (tmpValue.length() > 0)) {
                    // The lowercased tag is tested by prefix, so "KEY.ID" adds key ID and "Prop.X"
                    // adds a property. Any other prefix names the collection: "JOB.TITLE" sets
                    // collectionName to the adjusted JOB and adds field TITLE.
                    if (tmpTagName.toLowerCase().startsWith(RPC_PREFIX_KEYS)) {
                        keyNameList.add(SchemaHelper.AdjustName(tmpName));
                        keyValueList.add(tmpValue);
                    } else if (tmpTagName.toLowerCase().startsWith(RPC_PREFIX_PROP)) {
                        propNameList.add(SchemaHelper.AdjustName(tmpName));
                        propValueList.add(tmpValue);
                    } else {
                        // Only the first field element's prefix sets collectionName; later
                        // prefixes contribute just their field names.
                        if (collectionName == null) {
                            collectionName = SchemaHelper.AdjustName(tmpTagName.substring(0, idx));
                        }
                        fldsNameList.add(SchemaHelper.AdjustName(tmpName));
                        fldsValueList.add(tmpValue);
                    }
                }
            }
        }
    }
    
    /**
     * Matching ignores case, so "Insert" returns 2.
     */
    private final int getIndex(String opName) throws Exception {
        for (int i = 0; i < RPC_OPERATION.length; i++) {
            if (opName.equalsIgnoreCase(RPC_OPERATION[i])) {
                return i;
            }
        }
        throw new Exception("Operation [" + opName + "] not supported yet");
    }

    /**
     * Uses an exact, case-sensitive match on adjusted names. With duplicate names the first value
     * wins, and null means the key was not sent.
     */
    final String isKeyPresent(String key) {
        int sz = keyNameList.size();
        for (int i=0; i < sz; i++) {
            final String tmp = (String) keyNameList.get(i);
            if (key.equals(tmp)) {
                return (String) keyValueList.get(i);
            }
        }
        return null;
    }

    private final void initFields() {
        compName   = null;
        compOpr    = -1;
        compRow    = 0;
        keyNameList   = new ArrayList();
        keyValueList  = new ArrayList();        
        propNameList  = new ArrayList();
        propValueList = new ArrayList();
        collectionName = null;
        fldsNameList   = new ArrayList();
        fldsValueList  = new ArrayList();        
    }
    
    public RPCParser(final Document in) throws Exception {
        initFields();    
        parse(in);
    }
    
}

/**
 * Clears the adapter before the constructor assigns it.
 */
private final void initFields() {
    adapter = null;    
}

public PSoftRPCHandler(PSoftAdapter adapter) {
    initFields();
    this.adapter = adapter;
}

}
