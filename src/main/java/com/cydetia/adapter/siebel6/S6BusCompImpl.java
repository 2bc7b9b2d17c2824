/*
 * Turns a Siebel business component's field metadata into XML Schema text, and carries out insert,
 * update, delete and query requests given as DOM elements. An instance holds the component's
 * names, active flag and SiebBCField list. getReqFields filters and caches the field names that
 * getInputSchema and getOutputSchema enumerate. Each static handler first runs parseSelectField on
 * the request element to fill four shared static lists, then drives an S6BusComponent through
 * clear, search spec, activation, query and record steps. Handlers return null on success or an
 * error text; response and the query execute turn the outcome into a BusinessComponent element
 * with status and reason attributes.
 */
package com.cydetia.adapter.siebel6;

import com.cydetia.adapter.log.AdapterLog;
import com.cydetia.adapter.siebel.SiebBCField;
import com.cydetia.adapter.siebel.SiebServiceMethod;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;


public class S6BusCompImpl {
    /**
     * Tag names, attribute names and operation values used both in the generated schemas and when
     * reading request elements; tag and operation matching elsewhere ignores case.
     */
    public static String BUSINESS_COMPONENT_ROOT_ELEMENT = "BusinessComponent";
    public static String BUSINESS_COMPONENT_ACTION_CODE = "operation";
    public static String BUSINESS_COMPONENT_ACTION_INSERT = "insert";
    public static String BUSINESS_COMPONENT_ACTION_UPDATE = "update";
    public static String BUSINESS_COMPONENT_ACTION_DELETE = "delete";
    public static String BUSINESS_COMPONENT_ACTION_QUERY = "query";
    public static String BUSINESS_COMPONENT_SEARCH_SPEC = "searchspec";
    public static String BUSINESS_COMPONENT_RECORD_NAME = "Record";
    public static String BUSINESS_COMPONENT_FIELD_NAME = "Field";
    public static String BUSINESS_COMPONENT_SELECT_NAME = "Select";
    /**
     * Flag values for getReqFields: 0 keeps every usable field and 1 also needs isRequired; any
     * other value behaves like 0.
     */
    public static int BUSINESS_COMPONENT_FULL_FIELD = 0;
    public static int BUSINESS_COMPONENT_REQ_FIELD = 1;

    private static final AdapterLog LOG = new AdapterLog("S6BusCompImpl");

    /**
     * Scratch lists shared by every static handler. parseSelectField clears and refills them on
     * each call, and the synchronized handlers keep one request's contents from mixing with
     * another's. Names and values stay index-aligned, so selValueList.get(i) is the value of
     * selNameList.get(i).
     */
    private static ArrayList selNameList = new ArrayList(5);
    private static ArrayList selValueList = new ArrayList(5);
    private static ArrayList fldNameList = new ArrayList(5);
    private static ArrayList fldValueList = new ArrayList(5);

    // --== internal data members ==--
    private String objName;
    /**
     * Together with objName, written as the fixed bcname and boname attribute values of the input
     * schema.
     */
    private String name;
    private String id;
    /**
     * Raw inactive flag; isActive only checks whether it equals N, ignoring case.
     */
    private String inactive;
    private ArrayList fldList;
    /**
     * Cache for getReqFields, valid for the flag stored in reqFlag. reqFlag starts at 0, but the
     * first call builds the list for any flag because reqFldList is still null.
     */
    private ArrayList reqFldList;
    private int reqFlag;

    public ArrayList getFields() {
        return fldList;
    }

    public void setFields(ArrayList flds) {
        fldList = flds;
    }

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    /**
     * Always false: the component itself is never treated as hidden.
     */
    public boolean isHidden() {
        return false;
    }

    /**
     * True only for N or n; any other text, such as Y, counts as inactive. The inactive value
     * given to the constructor must be non-null for this call to work.
     */
    public boolean isActive() {
        if (inactive.equalsIgnoreCase("N")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Zero when no field list was set, so callers need no null check.
     */
    public int getFieldCount() {
        if (fldList == null) {
            return 0;
        } else {
            return fldList.size();
        }
    }

    /**
     * Returns the names of fields that are not hidden, not read-only and active. With
     * BUSINESS_COMPONENT_REQ_FIELD the field must also be required. The list built is cached in
     * reqFldList with its flag and rebuilt when a later call passes a different flag. Returns null
     * when there are no fields, and nothing is cached in that case.
     */
    public ArrayList getReqFields(int flag) {
        // Cache hit for the same flag as the last build; the earlier list object is returned as is
        // and shared by all callers.
        if (reqFldList != null && flag == reqFlag) {
            return reqFldList;
        } else {
            // Returning here leaves reqFldList and reqFlag untouched, so a list cached earlier for
            // another flag survives.
            if (fldList == null || fldList.size() == 0) {
                return null;
            }

            reqFldList = new ArrayList(fldList.size());
            reqFlag = flag;

            for (int i = 0; i < fldList.size(); i++) {
                SiebBCField fld = (SiebBCField) fldList.get(i);
                String name = fld.getName();
                boolean isRequired = fld.isRequired();
                boolean isHidden = fld.isHidden();
                boolean isReadOnly = fld.isReadOnly();
                boolean isActive = fld.isActive();
                boolean condition = false;

                // Example: a field that is visible, writable and active but not required is kept
                // with flag 0 and dropped with flag 1.
                if (flag == BUSINESS_COMPONENT_FULL_FIELD) {
                    condition = false || (!isHidden && !isReadOnly && isActive);
                } else if (flag == BUSINESS_COMPONENT_REQ_FIELD) {
                    condition = false || (!isHidden && !isReadOnly && isRequired && isActive);
                } else {
                    condition = false || (!isHidden && !isReadOnly && isActive);
                }

                if (condition) {
                    reqFldList.add(name);
                }
            }

            return reqFldList;
        } // end if.
    }

    /**
     * Builds the input XSD: Select and Field enumerations over the same names from
     * getReqFields(flag), then the boname, bcname and operation attributes. With no eligible
     * fields both enumerations are left out and only the attributes follow the header.
     */
    public String getInputSchema(int flag) {
        // create the schema from the field list...
        StringBuffer sb = new StringBuffer();

        // first prepare the header for the business service...
        SiebServiceMethod.createSchemaHeader(sb, BUSINESS_COMPONENT_ROOT_ELEMENT);

        // what kind of field exposed here?
        ArrayList tmpList = getReqFields(flag);

        // One name list feeds both enumerations, so a request may use any eligible field either as
        // a search key in Select or as a value in Field.
        if ((tmpList != null) && (tmpList.size() > 0)) {
            SiebServiceMethod.createEnumTop(sb, BUSINESS_COMPONENT_SELECT_NAME);

            for (int i = 0; i < tmpList.size(); i++) {
                String name = (String) tmpList.get(i);
                sb.append("                    <xsd:enumeration value=\"" + (String) tmpList.get(i) +
                          "\"/>\n");
            }

            SiebServiceMethod.createEnumBot(sb);
            SiebServiceMethod.createEnumTop(sb, BUSINESS_COMPONENT_FIELD_NAME);

            for (int i = 0; i < tmpList.size(); i++) {
                sb.append("                    <xsd:enumeration value=\"" + (String) tmpList.get(i) +
                          "\"/>\n");
            }

            SiebServiceMethod.createEnumBot(sb);
        }

        // XSD requires attribute declarations to follow the content model, so the sequence is
        // closed before the attributes are written.
        sb.append("      </xsd:sequence>\n");
        sb.append("      <xsd:attribute name=\"boname\" type=\"xsd:string\" use=\"required\" fixed=\"" +
                  objName + "\"/>\n");
        sb.append("      <xsd:attribute name=\"bcname\" type=\"xsd:string\" use=\"required\" fixed=\"" +
                  name + "\"/>\n");
        // The operation attribute allows all four values, including query, which execute(action)
        // does not dispatch; query requests go to the other execute overload.
        sb.append("      <xsd:attribute name=\"" + BUSINESS_COMPONENT_ACTION_CODE +
                  "\" use=\"required\">\n");
        sb.append("      \t\t<xsd:simpleType>\n");
        sb.append("      \t\t\t<xsd:restriction base=\"xsd:string\">\n");
        sb.append("      \t\t\t\t<xsd:enumeration value=\"" + BUSINESS_COMPONENT_ACTION_INSERT +
                  "\"/>\n");
        sb.append("      \t\t\t\t<xsd:enumeration value=\"" + BUSINESS_COMPONENT_ACTION_UPDATE +
                  "\"/>\n");
        sb.append("      \t\t\t\t<xsd:enumeration value=\"" + BUSINESS_COMPONENT_ACTION_DELETE +
                  "\"/>\n");
        sb.append("      \t\t\t\t<xsd:enumeration value=\"" + BUSINESS_COMPONENT_ACTION_QUERY +
                  "\"/>\n");
        sb.append("      \t\t\t</xsd:restriction>\n");
        sb.append("      \t\t</xsd:simpleType>\n");
        sb.append("      </xsd:attribute>\n");

        SiebServiceMethod.createSchemaEnd(sb);
        return sb.toString();
    }

    public String getRootElement() {
        return BUSINESS_COMPONENT_ROOT_ELEMENT;
    }

    /**
     * Builds the output XSD: an optional, repeatable Record element whose Field children are
     * enumerated from getReqFields(flag), followed by the status and reason declarations from
     * createStatusReason.
     */
    public String getOutputSchema(int flag) {
        StringBuffer sb = new StringBuffer();

        // first prepare the header for the business service...
        SiebServiceMethod.createSchemaHeader(sb, BUSINESS_COMPONENT_ROOT_ELEMENT);
        sb.append("<xsd:element name=\"" + BUSINESS_COMPONENT_RECORD_NAME +
                  "\" minOccurs=\"0\" maxOccurs=\"unbounded\" >\n");
        sb.append("    <xsd:complexType>\n");
        sb.append("        <xsd:sequence>\n");

        // prepare the source tree here.
        ArrayList tmpList = getReqFields(flag);

        if ((tmpList != null) && (tmpList.size() > 0)) {
            SiebServiceMethod.createEnumTop(sb, BUSINESS_COMPONENT_FIELD_NAME);

            for (int j = 0; j < tmpList.size(); j++) {
                sb.append("                    <xsd:enumeration value=\"" + (String) tmpList.get(j) +
                          "\"/>\n");
            }

            SiebServiceMethod.createEnumBot(sb);
        }

        // end Record segment...
        sb.append("        </xsd:sequence>\n");
        sb.append("    </xsd:complexType>\n");
        sb.append("</xsd:element>\n");
        sb.append("      </xsd:sequence>\n");

        // finally create the status and reason elements.
        SiebServiceMethod.createStatusReason(sb);

        // now end the entire schema.
        SiebServiceMethod.createSchemaEnd(sb);
        return sb.toString();
    }

    /**
     * Appends a BusinessComponent root to doc. A null error means success with an empty reason;
     * otherwise it is failure, with the error text passed through entityReplace. A DOMException,
     * for example when doc already has a document element, is caught and doc gets no new root.
     */
    public static void response(String error, Document doc) {
        try {
            Element root = doc.createElement(BUSINESS_COMPONENT_ROOT_ELEMENT);

            if (error == null) {
                root.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG,
                                  SiebServiceMethod.BUSINESS_SERVICE_STATUS_SUCCESS);
                root.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG, "");
            } else {
                root.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG,
                                  SiebServiceMethod.BUSINESS_SERVICE_STATUS_FAILURE);
                root.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG,
                                  SiebServiceMethod.entityReplace(error));
            }

            doc.appendChild(root);
        } catch (DOMException dome) {
        }
    }

    /**
     * Dispatches by operation, ignoring case: insert, delete and update run their handler. Any
     * other value, query included, returns null, which is also what the handlers return on
     * success.
     */
    public static String execute(S6BusComponent m_busComp, Element root, String action) {
        if (action.equalsIgnoreCase(BUSINESS_COMPONENT_ACTION_INSERT)) {
            return insert(m_busComp, root);
        } else if (action.equalsIgnoreCase(BUSINESS_COMPONENT_ACTION_DELETE)) {
            return delete(m_busComp, root);
        } else if (action.equalsIgnoreCase(BUSINESS_COMPONENT_ACTION_UPDATE)) {
            return update(m_busComp, root);
        } else {
            return null;
        }
    }

    /**
     * Query handler: applies the Select search specs and reads the fields from fullFldList when it
     * is non-empty, otherwise the Field names from the request. It appends one Record per row,
     * with Field name/value children, to a successful BusinessComponent root. Returns null after
     * appending that root to doc; on an error text doc is left unchanged.
     */
    public static synchronized String execute(S6BusComponent m_busComp, Element root, Document doc,
                                 ArrayList fullFldList) {
        // execute query here...
        try {
            LOG.debug("execute() - starting query process...");

            Element ret = doc.createElement(BUSINESS_COMPONENT_ROOT_ELEMENT);
            ret.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG,
                             SiebServiceMethod.BUSINESS_SERVICE_STATUS_SUCCESS);
            ret.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG, "");

            parseSelectField(root, selNameList, selValueList, fldNameList, fldValueList);

            // At least one Select element is required, yet Select elements with empty values set
            // no spec, so when every value is empty the query runs unfiltered.
            if (selNameList.size() == 0) {
                return "no spec was defined";
            }

            m_busComp.clearToQuery();

            // set the search specs...
            for (int i = 0; i < selNameList.size(); i++) {
                String name = (String) selNameList.get(i);
                String value = (String) selValueList.get(i);

                {
                    // Blank Select entries are skipped so they do not constrain the query.
                    if ((value != null) && (value.length() > 0)) {
                        m_busComp.setSearchSpec(name,
                                                XDSiebel6Adapter.prepareSearchSpec(value));
                    }
                }
            }

            ArrayList tmp = null;

            // Example: fullFldList [Name, Phone] makes every record carry Name and Phone whatever
            // Field elements the request listed; with a null or empty fullFldList, a request with
            // Field name=Name yields only Name.
            if ((fullFldList != null) && (fullFldList.size() > 0)) {
                tmp = fullFldList;
            } else {
                tmp = fldNameList;
            }

            // activate all fields.
            for (int i = 0; i < tmp.size(); i++) {
                String fldName = (String) tmp.get(i);
                m_busComp.activateField(fldName);
            }

            // Search specs and field activation are all set between clearToQuery and this call,
            // the order every handler here keeps.
            m_busComp.executeQuery(false);

            boolean findRec = false;

            if (m_busComp.firstRecord()) {
                // found a record.
                Element rec = doc.createElement(BUSINESS_COMPONENT_RECORD_NAME);
                Element fld = null;

                // build the first record.
                for (int i = 0; i < tmp.size(); i++) {
                    fld = doc.createElement(BUSINESS_COMPONENT_FIELD_NAME);

                    String fldName = (String) tmp.get(i);
                    String value;

                    // A field whose value cannot be read is left out of this record instead of
                    // failing the query, so records may carry different field sets.
                    try {
                        value = m_busComp.getFieldValue(fldName);
                    } catch (S6Exception se) {
                        continue;
                    }

                    // Null values become empty strings, so every written Field has a value
                    // attribute.
                    if (value == null) {
                        value = "";
                    }

                    fld.setAttribute("name", fldName);
                    fld.setAttribute("value", value);
                    rec.appendChild(fld);
                }

                ret.appendChild(rec);

                // firstRecord already positioned on the first row; this loop builds the remaining
                // rows with the same per-field rules.
                while (m_busComp.nextRecord()) {
                    rec = doc.createElement(BUSINESS_COMPONENT_RECORD_NAME);

                    // build the next record.
                    for (int j = 0; j < tmp.size(); j++) {
                        fld = doc.createElement(BUSINESS_COMPONENT_FIELD_NAME);

                        String fldName = (String) tmp.get(j);
                        boolean fldError = false;
                        String value;

                        try {
                            value = m_busComp.getFieldValue(fldName);
                        } catch (S6Exception se) {
                            continue;
                        }

                        if (value == null) {
                            value = "";
                        }

                        fld.setAttribute("name", fldName);
                        fld.setAttribute("value", value);

                        rec.appendChild(fld);
                    } // end for.

                    ret.appendChild(rec);
                }

                findRec = true;
            } // end if.

            // No rows: the prepared root is dropped and an error text is returned instead.
            if (!findRec) {
                return "could not find the record";
            } else {
                doc.appendChild(ret);
            }
        } catch (S6Exception se) {
            // Any S6Exception during setup or reading ends the request with its text; records
            // built so far are discarded because ret is never appended.
            LOG.error(se.toString());
            return se.toString();
        }

        return null;
    }

    /**
     * Insert handler: needs at least one Field element and ignores Select elements. It creates one
     * new record, sets each Field value in request order and writes the record. Returns null on
     * success or the exception text.
     */
    public static synchronized String insert(S6BusComponent m_busComp, Element root) {
        try {
            LOG.debug("insert() - starting inserting process...");

            parseSelectField(root, selNameList, selValueList, fldNameList, fldValueList);

            if (fldNameList.size() == 0) {
                return "nothing to insert";
            }

            // just create a new record only...
            m_busComp.newRecord(true);

            // loop thru' and set the field value one by one...
            for (int i = 0; i < fldNameList.size(); i++) {
                String name = (String) fldNameList.get(i);
                String value = (String) fldValueList.get(i);
                m_busComp.setFieldValue(name, value);
            }

            m_busComp.writeRecord();
        } catch (S6Exception se) {
            return se.toString();
        }

        return null;
    }

    /**
     * Delete handler: queries with the Select specs and deletes every matching row. Returns null
     * when at least one row was deleted, otherwise an error text.
     */
    public static synchronized String delete(S6BusComponent m_busComp, Element root) {
        try {
            LOG.debug("delete() - starting deleting process...");

            parseSelectField(root, selNameList, selValueList, fldNameList, fldValueList);

            if (selNameList.size() == 0) {
                return "no spec was defined";
            }

            m_busComp.clearToQuery();

            // set the search specs...
            for (int i = 0; i < selNameList.size(); i++) {
                String name = (String) selNameList.get(i);
                String value = (String) selValueList.get(i);

                {
                    if ((value != null) && (value.length() > 0)) {
                        m_busComp.setSearchSpec(name,
                                                XDSiebel6Adapter.prepareSearchSpec(value));
                    }
                }
            }

            m_busComp.executeQuery(false);

            boolean findRec = false;

            // firstRecord is asked again after each delete, so the loop keeps removing the current
            // first row until none is left; for three matches it runs three times.
            while (m_busComp.firstRecord()) {
                m_busComp.deleteRecord();
                findRec = true;
            }

            if (!findRec) {
                return "could not find the record specified";
            }
        } catch (S6Exception se) {
            return se.toString();
        }

        return null;
    }

    /**
     * Update handler: needs both Select and Field elements, queries with the Select specs, and on
     * every matching row sets each Field value and then writes the row. Only the Field names are
     * activated, not the Select names.
     */
    public static synchronized String update(S6BusComponent m_busComp, Element root) {
        try {
            LOG.debug("update() - starting updating process...");

            parseSelectField(root, selNameList, selValueList, fldNameList, fldValueList);

            if (selNameList.size() == 0) {
                return "no spec was defined";
            }

            if (fldNameList.size() == 0) {
                return "no value to update";
            }

            m_busComp.clearToQuery();

            // set the search specs...
            for (int i = 0; i < selNameList.size(); i++) {
                String name = (String) selNameList.get(i);
                String value = (String) selValueList.get(i);

                {
                    if ((value != null) && (value.length() > 0)) {
                        m_busComp.setSearchSpec(name,
                                                XDSiebel6Adapter.prepareSearchSpec(value));
                    }
                }
            }

            // activate all fields
            for (int i = 0; i < fldNameList.size(); i++) {
                String name = (String) fldNameList.get(i);
                m_busComp.activateField(name);
            }

            m_busComp.executeQuery(false);

            boolean findRec = false;

            if (m_busComp.firstRecord()) {
                // found a record
                // first loop thru' and set the field with new value
                for (int i = 0; i < fldNameList.size(); i++) {
                    String errMessage = null;
                    String name = (String) fldNameList.get(i);
                    String value = (String) fldValueList.get(i);

                    // When a direct set throws, the value is retried through the field's
                    // multi-value child component; only a failure there ends the update, and its
                    // message is returned.
                    try {
                        // try setting the value directly.
                        m_busComp.setFieldValue(name, value);
                    } catch (S6Exception se) {
                        errMessage = se.getMessage();

                        try {
                            // try if it is Multi-Value Field...
                            updateMultiValuedField(m_busComp, name, value);
                            errMessage = null;
                        } catch (Exception e) {
                            return e.getMessage();
                        }
                    }

                    if (errMessage != null) {
                        return errMessage;
                    }
                } // end for.

                // Each row is written before moving on, so if a later row fails, earlier rows stay
                // written.
                m_busComp.writeRecord();

                // Remaining rows get the same per-field handling as the first.
                while (m_busComp.nextRecord()) {
                    // found a record
                    // first loop thru' and set the field with new value
                    for (int j = 0; j < fldNameList.size(); j++) {
                        String err = null;
                        String name = (String) fldNameList.get(j);
                        String value = (String) fldValueList.get(j);

                        try {
                            // try setting the value directly.
                            m_busComp.setFieldValue(name, value);
                        } catch (S6Exception se) {
                            err = se.getMessage();

                            try {
                                // try if it is Multi-Value Field...
                                updateMultiValuedField(m_busComp, name, value);
                                err = null;
                            } catch (Exception e) {
                                return e.getMessage();
                            }
                        }

                        if (err != null) {
                            return err;
                        }
                    } // end for.

                    m_busComp.writeRecord();
                }

                findRec = true;
            } // end if.

            if (!findRec) {
                return "could not find the record to update";
            } else {
                return null;
            }
        } catch (S6Exception se) {
            LOG.error("inside update() - " + se.toString());
            return se.toString();
        }
    }

    /**
     * Opens the multi-value child component for the field, sets the same field name on it and
     * writes the child record.
     */
    private static final void updateMultiValuedField(S6BusComponent m_busComp, String name,
                                                     String value) throws S6Exception {
        // create a child business component.
        S6BusComponent childComp = m_busComp.getMVGBusComp(name);

        // and then try to set the field value to the new child.
        childComp.setFieldValue(name, value);

        // and write the record. then get out.
        childComp.writeRecord();
        childComp = null;
    }

    /**
     * Fills the four lists from the direct child elements of root: Select tags go to
     * selName/selValue and Field tags to fldName/fldValue, matched ignoring case. Other tags and
     * non-element nodes are ignored. The lists are cleared first so they reflect only this root,
     * and duplicates are kept in document order.
     */
    public static void parseSelectField(Element root, ArrayList selName, ArrayList selValue,
                                        ArrayList fldName, ArrayList fldValue) {
        // start from root element.
        selName.clear();

        selValue.clear();
        fldName.clear();
        fldValue.clear();

        for (Node param = root.getFirstChild(); (param != null); param = param.getNextSibling()) {
            if (!(param instanceof Element)) {
                continue;
            }

            Element tmp = (Element) param;
            String tagName = tmp.getTagName();
            String name = tmp.getAttribute("name");
            String value = tmp.getAttribute("value");

            // DOM getAttribute gives an empty string for a missing attribute; this guard keeps
            // value non-null in any case.
            if (value == null) {
                value = "";
            }

            if (tagName.equalsIgnoreCase(BUSINESS_COMPONENT_SELECT_NAME)) {
                // add to select list
                selName.add(name);
                selValue.add(value);
            }

            if (tagName.equalsIgnoreCase(BUSINESS_COMPONENT_FIELD_NAME)) {
                // add to field list
                fldName.add(name);
                fldValue.add(value);
            }
        } // end for.
    }

    /**
     * Resets the stored members to null; reqFlag keeps its default of 0.
     */
    private final void init() {
        objName = null;
        name = null;
        id = null;
        inactive = null;

        fldList = null;
        reqFldList = null;
    }

    public S6BusCompImpl(String objName, String name, String id, String inactive) {
        init();
        this.objName = objName;
        this.name = name;
        this.id = id;
        this.inactive = inactive;
    }
}
