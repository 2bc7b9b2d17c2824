/*
 * Models one Siebel business component and carries out requests against it. An instance holds the
 * component name, the parent object name, an id, an inactive flag and a list of SiebBCField
 * objects. From these it derives filtered field-name lists and writes XML Schema text for request
 * and response messages. Static methods read the Select and Field child elements of a request
 * element through parseSelectField, then insert, update, delete or query through a SiebelBusComp.
 * They return null on success or a message string on failure. Query results and status are written
 * into a supplied DOM Document.
 */
package com.cydetia.adapter.siebel;

import com.cydetia.adapter.log.AdapterLog;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelException;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SiebBusinessComp {
	
	// BusinessComponent root element name
	public static String BUSINESS_COMPONENT_ROOT_ELEMENT = "BusinessComponent";
	
	// BusinessComponent fixed constant
	public static String BUSINESS_COMPONENT_ACTION_CODE = "operation";
	public static String BUSINESS_COMPONENT_ACTION_INSERT = "insert";
	public static String BUSINESS_COMPONENT_ACTION_UPDATE = "update";
	public static String BUSINESS_COMPONENT_ACTION_DELETE = "delete";
	public static String BUSINESS_COMPONENT_ACTION_QUERY = "query";
	public static String BUSINESS_COMPONENT__QUERY_VIEW = "view";
	public static String BUSINESS_COMPONENT_SEARCH_SPEC = "searchspec";
	public static String BUSINESS_COMPONENT_RECORD_NAME = "Record";
	public static String BUSINESS_COMPONENT_FIELD_NAME = "Field";
	public static String BUSINESS_COMPONENT_SELECT_NAME = "Select";
	/**
	 * Filter codes for getReqFields: FULL_FIELD keeps visible, writable, active fields; REQ_FIELD
	 * additionally requires isRequired. Any other value filters like FULL_FIELD.
	 */
	public static int BUSINESS_COMPONENT_FULL_FIELD = 0;
	public static int BUSINESS_COMPONENT_REQ_FIELD = 1;
	
	private static final AdapterLog LOG = new AdapterLog("SiebBusinessComp");
	
	// BusinessComponent query view
	public static final String[] BUSINESS_COMPONENT_VIEWS = new String[]{
		"SalesRepView",
		"ManagerView",
		"PersonalView",
		"AllView",
		"NoneSetView",
		"OrganizationView",
		"ContactView",
		"GroupView",
		"CatalogView",
		"SubOrganizationView"
	};

	private String objName;
	private String name;
	private String id;
	/**
	 * Flag string: isActive reports true only for "N" in any case, and throws NullPointerException
	 * when it is null.
	 */
	private String inactive;
	/**
	 * Holds SiebBCField objects, as the cast in getReqFields requires; it stays null until
	 * setFields is called.
	 */
	private ArrayList fldList;
	/**
	 * Field names last computed by getReqFields, cached together with the flag in reqFlag.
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

	public boolean isHidden() {
		// no Hidden flag for BusinessComponent so always return false
		return false;
	}

	public boolean isActive() {
		if(inactive.equalsIgnoreCase("N")) {
			return true;
		} else {
			return false;
		}
	}

	public int getFieldCount() {
		if(fldList == null) {
			return 0;
		} else {
			return fldList.size();
		}
	}

	/**
	 * The computed list is cached in reqFldList with its flag, and rebuilt when a later call
	 * passes a different flag.
	 */
	public ArrayList getReqFields(int flag) {
		// A cache hit requires a built list and the same flag, so the first call always computes
		// even when the flag equals the default 0.
		if(reqFldList != null && flag == reqFlag) {
			return reqFldList;
		}

		// Without fields this returns null rather than an empty list, and leaves any earlier cache
		// and flag unchanged.
		if(fldList == null || fldList.size() == 0) {
			return null;
		}

		reqFldList = new ArrayList(fldList.size());
		reqFlag = flag;
		for(int i = 0; i < fldList.size(); i++) {
			SiebBCField fld = (SiebBCField) fldList.get(i);
			
			String name = fld.getName();
			boolean isRequired = fld.isRequired();
			boolean isHidden = fld.isHidden();
			boolean isReadOnly = fld.isReadOnly();
			boolean isActive = fld.isActive();
			boolean condition = false;
			// Example: a field that is visible, writable, active and not required is kept under
			// FULL_FIELD but dropped under REQ_FIELD.
			if(flag == BUSINESS_COMPONENT_FULL_FIELD) {
				condition =	!isHidden && !isReadOnly && isActive;
			} else if(flag == BUSINESS_COMPONENT_REQ_FIELD) {
				condition = ((!isHidden) && (!isReadOnly) && isRequired && isActive);
			} else {
				condition = ((!isHidden) && (!isReadOnly) && isActive);
			}
			if(condition) {
				reqFldList.add(name);
			}
		}
		return reqFldList;
	}

	public String getInputSchema(int flag) {
		StringBuffer sb = new StringBuffer();
		
		// create the schema header
		SiebServiceMethod.createSchemaHeader(sb, BUSINESS_COMPONENT_ROOT_ELEMENT);
		
		// create the multi-value field list
		ArrayList tmpList = getReqFields(flag);
		// The same name list is emitted twice, as the allowed values of Select and of Field. A
		// request may therefore filter on and set any listed field; with no names, both
		// enumerations are omitted.
		if(tmpList != null && tmpList.size() > 0) {	
			SiebServiceMethod.createEnumTop(sb, BUSINESS_COMPONENT_SELECT_NAME);
			for(int i = 0; i < tmpList.size(); i++) {
				sb.append(new StringBuffer("                    <xsd:enumeration value=\"").append((String)tmpList.get(i)).append("\"/>\n").toString());
			}
			SiebServiceMethod.createEnumBot(sb);

			SiebServiceMethod.createEnumTop(sb, BUSINESS_COMPONENT_FIELD_NAME);
			for(int j = 0; j < tmpList.size(); j++) {
				sb.append(new StringBuffer("                    <xsd:enumeration value=\"").append((String)tmpList.get(j)).append("\"/>\n").toString());
			}
			SiebServiceMethod.createEnumBot(sb);				
		}

		// complete the element element definition
		sb.append("      </xsd:sequence>\n");
		// boname and bcname are fixed to this component's object and component names, so the
		// schema accepts requests only for this component.
		sb.append(new StringBuffer("      <xsd:attribute name=\"boname\" type=\"xsd:string\" use=\"required\" fixed=\"").append(objName).append("\"/>\n").toString());	
		sb.append(new StringBuffer("      <xsd:attribute name=\"bcname\" type=\"xsd:string\" use=\"required\" fixed=\"").append(name).append("\"/>\n").toString());	

		// create the operation attribute element
		sb.append(new StringBuffer("      <xsd:attribute name=\"").append(BUSINESS_COMPONENT_ACTION_CODE).append("\" use=\"required\">\n").toString());
		// Four operation values are allowed. execute(busComp, root, action) dispatches only
		// insert, delete and update.
		sb.append("      \t\t<xsd:simpleType>\n");
		sb.append("      \t\t\t<xsd:restriction base=\"xsd:string\">\n");
		sb.append(new StringBuffer("      \t\t\t\t<xsd:enumeration value=\"").append(BUSINESS_COMPONENT_ACTION_INSERT).append("\"/>\n").toString());
		sb.append(new StringBuffer("      \t\t\t\t<xsd:enumeration value=\"").append(BUSINESS_COMPONENT_ACTION_UPDATE).append("\"/>\n").toString());
		sb.append(new StringBuffer("      \t\t\t\t<xsd:enumeration value=\"").append(BUSINESS_COMPONENT_ACTION_DELETE).append("\"/>\n").toString());
		sb.append(new StringBuffer("      \t\t\t\t<xsd:enumeration value=\"").append(BUSINESS_COMPONENT_ACTION_QUERY).append("\"/>\n").toString());
		sb.append("      \t\t\t</xsd:restriction>\n");
		sb.append("      \t\t</xsd:simpleType>\n");
		sb.append("      </xsd:attribute>\n");
		
		// create the view attribute element
		sb.append(new StringBuffer("      <xsd:attribute name=\"").append(BUSINESS_COMPONENT__QUERY_VIEW).append("\" use=\"optional\">\n").toString());
		sb.append("      \t\t<xsd:simpleType>\n");
		sb.append("      \t\t\t<xsd:restriction base=\"xsd:string\">\n");
		// View values are listed in array order; getView maps a value back to its index.
		for(int i = 0; i < BUSINESS_COMPONENT_VIEWS.length; i++) {
			sb.append(new StringBuffer("      \t\t\t\t<xsd:enumeration value=\"").append(BUSINESS_COMPONENT_VIEWS[i]).append("\"/>\n").toString());
		}
		sb.append("      \t\t\t</xsd:restriction>\n");
		sb.append("      \t\t</xsd:simpleType>\n");
		sb.append("      </xsd:attribute>\n");
				
		SiebServiceMethod.createSchemaEnd(sb);
		return sb.toString();
	}

	public  String getRootElement() {
		return BUSINESS_COMPONENT_ROOT_ELEMENT;
	}

	public  String getOutputSchema(int flag) {
		StringBuffer sb = new StringBuffer();
		
		// create schema header
		SiebServiceMethod.createSchemaHeader(sb, BUSINESS_COMPONENT_ROOT_ELEMENT);
		
		// create the Record element
		sb.append(new StringBuffer("<xsd:element name=\"").append(BUSINESS_COMPONENT_RECORD_NAME).append("\" minOccurs=\"0\" maxOccurs=\"unbounded\" >\n").toString());
		sb.append("    <xsd:complexType>\n");
		sb.append("        <xsd:sequence>\n");
			
		// create the multi-value field list
		ArrayList tmpList = getReqFields(flag);
		if(tmpList != null && tmpList.size() > 0) {			
			SiebServiceMethod.createEnumTop(sb, BUSINESS_COMPONENT_FIELD_NAME);
			for(int j = 0; j < tmpList.size(); j++) {
				sb.append(new StringBuffer("                    <xsd:enumeration value=\"").append((String)tmpList.get(j)).append("\"/>\n").toString());
			}
			SiebServiceMethod.createEnumBot(sb);				
		}

		sb.append("        </xsd:sequence>\n");
		sb.append("    </xsd:complexType>\n");
		sb.append("</xsd:element>\n");	
	
		// complete the element element definition
		sb.append("      </xsd:sequence>\n");
		// The status and reason attributes written here match those set by response and by the
		// query execute.
		SiebServiceMethod.createStatusReason(sb);
		SiebServiceMethod.createSchemaEnd(sb);
		return sb.toString();
	}

	/**
	 * Builds the status root for a non-query reply. A null error gives success with an empty
	 * reason; otherwise it gives failure with the error text passed through entityReplace. A
	 * DOMException, for example when doc already has a root element, is swallowed and nothing is
	 * appended.
	 */
	public static void response(String error, Document doc) {
		try {
			Element root = doc.createElement(BUSINESS_COMPONENT_ROOT_ELEMENT);
 			if(error == null) {
				root.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG, SiebServiceMethod.BUSINESS_SERVICE_STATUS_SUCCESS);
				root.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG, ""); 
			} else {
				root.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG, SiebServiceMethod.BUSINESS_SERVICE_STATUS_FAILURE);
				root.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG, SiebServiceMethod.entityReplace(error)); 
			}
			doc.appendChild(root);
		} catch (DOMException dome) { }
	}

	/**
	 * Case-insensitive dispatch. A null action throws NullPointerException, and any other action,
	 * query included, returns null without touching the component.
	 */
	public static String execute(SiebelBusComp m_busComp, Element root, String action) {
		if(action.equalsIgnoreCase(BUSINESS_COMPONENT_ACTION_INSERT)) {
			return insert(m_busComp, root);
		} else if(action.equalsIgnoreCase(BUSINESS_COMPONENT_ACTION_DELETE)) {
			return delete(m_busComp, root);
		} else if(action.equalsIgnoreCase(BUSINESS_COMPONENT_ACTION_UPDATE)) {
			return update(m_busComp, root);
		}
		return null;
	}

	/**
	 * Query path. Select elements become search specs, and the listed fields are activated and
	 * read from every matching record into Record elements under a new root. The root is appended
	 * to doc only when at least one record matched.
	 */
	public static String execute(SiebelBusComp m_busComp, Element root, Document doc, ArrayList fullFldList, String view) {
		try {
			LOG.debug("execute() - starting query process...");
			Element ret = doc.createElement(BUSINESS_COMPONENT_ROOT_ELEMENT);
			ret.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_STATUS_TAG, SiebServiceMethod.BUSINESS_SERVICE_STATUS_SUCCESS);
			ret.setAttribute(SiebServiceMethod.BUSINESS_SERVICE_REASON_TAG, ""); 

			ArrayList selNameList = new ArrayList(5);
			ArrayList selValueList = new ArrayList(5);
			ArrayList fldNameList = new ArrayList(10);
			ArrayList fldValueList = new ArrayList(10);
			parseSelectField(root, selNameList, selValueList, fldNameList, fldValueList);
			// At least one Select element is required, but an empty Select value adds no spec
			// below. If all values are empty, the query is not narrowed.
			if(selNameList.size() == 0) {
				return "no spec was defined";
			}
		
			// Clearing first discards earlier specs, view and active fields before this request
			// sets its own.
			m_busComp.clearToQuery();
				
			// Set BusinessComponent view if a view is specified
			int tmpInt = getView(view);
			// getView returns -1 for a missing or unknown view, leaving the mode unchanged.
			// Otherwise the array position is passed, so "AllView" gives 3.
			if(tmpInt >= 0) {
				m_busComp.setViewMode(tmpInt);
			}

			// Prepare query conditions
			for(int i = 0; i < selNameList.size(); i++) {
				String name = (String) selNameList.get(i);
				String value = (String) selValueList.get(i);
				if(value != null && value.length() > 0) {
					m_busComp.setSearchSpec(name, XDSiebelAdapter.prepareSearchSpec(value));
				}
			}
			
			// Traverse all fields to be returned
			ArrayList tmp = null;
			// A non-empty fullFldList overrides the Field elements of the request as the set of
			// fields to activate and return.
			if(fullFldList != null && fullFldList.size() > 0) {
				tmp = fullFldList;
			} else {
				tmp = fldNameList;
			}
			
			for(int i = 0; i < tmp.size(); i++) {
				String fldName = (String) tmp.get(i);
				// Fields must be activated before executeQuery; the read loop below reads these
				// same names.
				m_busComp.activateField(fldName);
			}
			
			// Execute BusinessComponent query
			m_busComp.executeQuery(false);
			
			// Parse results
			boolean findRec = false;
			// The first record is read after firstRecord and the rest in the nextRecord loop, with
			// identical bodies, so a change to the field output must be made in both.
			if(m_busComp.firstRecord()) {
				Element rec = doc.createElement(BUSINESS_COMPONENT_RECORD_NAME);
				Element fld = null;
				for(int i = 0; i < tmp.size(); i++) {
					fld = doc.createElement(BUSINESS_COMPONENT_FIELD_NAME);
					String fldName = (String) tmp.get(i);
					String value = null;
					try {
						value = m_busComp.getFieldValue(fldName);
					} catch(SiebelException se) {
						// A field whose read throws is left out of this Record only; the remaining
						// fields are still written.
						continue;
					}
					// A null value is written as an empty string, so each returned field carries a
					// value attribute.
					if(value == null) {
						value = "";
					}
					fld.setAttribute("name", fldName);
					fld.setAttribute("value",value);
					rec.appendChild(fld);
				}
				ret.appendChild(rec);

				while(m_busComp.nextRecord()) {
					rec = doc.createElement(BUSINESS_COMPONENT_RECORD_NAME);
					for(int j = 0; j < tmp.size(); j++) {
						fld = doc.createElement(BUSINESS_COMPONENT_FIELD_NAME);
						String fldName = (String) tmp.get(j);
						String value = null;
						try {
							value = m_busComp.getFieldValue(fldName);
						} catch(SiebelException se) {
							continue;
						}
						if(value == null) {
							value = "";
						}
						fld.setAttribute("name", fldName);
						fld.setAttribute("value",value);
						rec.appendChild(fld);
					}
					ret.appendChild(rec);
				}
				findRec = true;
			}
			
			// With no match, the message is returned and doc is left without a root, so the caller
			// can still call response.
			if(!findRec) {
				return "could not find the record";
			}
				
			doc.appendChild(ret);
		} catch (SiebelException se) {
			// Any SiebelException during setup, query or navigation ends the query. Its message is
			// logged and returned, and doc is not changed.
			LOG.error(se.getMessage());
			return se.getMessage();
		}
		return null;
	}

	public static String insert(SiebelBusComp m_busComp, Element root) {
		try {
			LOG.debug("insert() - starting inserting process...");
			ArrayList fldNameList = new ArrayList(10);
			ArrayList fldValueList = new ArrayList(10);
			// Only Field elements are read; passing null select lists makes parseSelectField skip
			// Select elements.
			parseSelectField(root, null, null, fldNameList, fldValueList);
			if(fldNameList.size() == 0) {
				return "nothing to insert";
			}
			
			m_busComp.newRecord(true);
			for(int i = 0; i < fldNameList.size(); i++) {
				String name = (String) fldNameList.get(i);
				String value = (String) fldValueList.get(i);
				// Values are set in document order, so a repeated field name ends with its last
				// value before writeRecord saves the new record.
				m_busComp.setFieldValue(name, value);
			}
			m_busComp.writeRecord();
		} catch (SiebelException se) {
			return se.getMessage();
		}
		return null;
	}

	public static String delete(SiebelBusComp m_busComp, Element root) {
		try {
			LOG.debug("delete() - starting deleting process...");
			ArrayList selNameList = new ArrayList(5);
			ArrayList selValueList = new ArrayList(5);
			// Only Select elements are read; Field elements are ignored.
			parseSelectField(root, selNameList, selValueList, null, null);
			if(selNameList.size() == 0) {
				return "no spec was defined";
			}
			m_busComp.clearToQuery();
			
			// Prepare query conditions
			for(int i = 0; i < selNameList.size(); i++) {
				String name = (String) selNameList.get(i);
				String value = (String) selValueList.get(i);
				if(value != null && value.length() > 0) {
					m_busComp.setSearchSpec(name, XDSiebelAdapter.prepareSearchSpec(value));
				}
			}
			
			// Execute BusinessComponent query
			m_busComp.executeQuery(false);
			
			// Parse results
			boolean findRec = false;
			// Each pass deletes the current record and then asks again for the first one. The loop
			// ends when the result set is empty, so three matches give three passes.
			while(m_busComp.firstRecord()) {
				m_busComp.deleteRecord();
				findRec = true;
			}
			
			if(!findRec) {
				return "could not find the record specified";
			}
		} catch (SiebelException se) {
			return se.getMessage();
		}
		return null;
	}

	public static String update(SiebelBusComp m_busComp, Element root) {
		try {
			LOG.debug("update() - starting updating process...");
			ArrayList selNameList = new ArrayList(5);
			ArrayList selValueList = new ArrayList(5);
			ArrayList fldNameList = new ArrayList(10);
			ArrayList fldValueList = new ArrayList(10);
			parseSelectField(root, selNameList, selValueList, fldNameList, fldValueList);
			// Update needs at least one Select element and at least one Field element.
			if(selNameList.size() == 0) {
				return "no spec was defined";
			}
			if(fldNameList.size() == 0) {
				return "no value to update";
			}
			m_busComp.clearToQuery();
			
			// Prepare query conditions
			for(int i = 0; i < selNameList.size(); i++) {
				String name = (String) selNameList.get(i);
				String value = (String) selValueList.get(i);
				if(value != null && value.length() > 0) {
					m_busComp.setSearchSpec(name, XDSiebelAdapter.prepareSearchSpec(value));
				}
			}
			
			// The fields to set must be active when the query runs.
			for(int i = 0; i < fldNameList.size(); i++) {
				m_busComp.activateField((String) fldNameList.get(i));
			}

			// Execute BusinessComponent query
			m_busComp.executeQuery(false);
			
			// Parse results
			boolean findRec = false;
			// Each matching record gets every field set and is written before the cursor moves on.
			// If a later error is rethrown, records already written stay written.
			if(m_busComp.firstRecord()) {
				for(int i = 0; i < fldNameList.size(); i++) {
					String name = (String) fldNameList.get(i);
					String value = (String) fldValueList.get(i);
					try {
						m_busComp.setFieldValue(name, value);
					} catch(SiebelException se) {
						// The error code decides the path: 28422 is retried through the
						// multi-value group component, and any other error is rethrown.
						int code = se.getErrorCode();
						// For error code 28422 the value is written through the multi-value group
						// component; any other per-field error ends the update with its message.
						if(code == 28422) {
							updateMultiValuedField(m_busComp, name, value);
						} else {
							throw se;
						}
					}
				}
				m_busComp.writeRecord();
				
				while(m_busComp.nextRecord()) {
					for(int j = 0; j < fldNameList.size(); j++) {
						String name = (String) fldNameList.get(j);
						String value = (String) fldValueList.get(j);
						try {
							m_busComp.setFieldValue(name, value);
						} catch(SiebelException se) {
							int code = se.getErrorCode();
							if(code == 28422) {
								updateMultiValuedField(m_busComp, name, value);
							} else {
								throw se;
							}
						}
					}
					m_busComp.writeRecord();
				}
				findRec = true;
			}
			
			if(!findRec) {
				return "could not find the record to update";
			}
		} catch (SiebelException se) {
			LOG.error(new StringBuffer("inside update() - ").append(se.getMessage()).toString());
			return se.getMessage();
		}
		return null;
	}

	// Update a multi-value field
	private static final void updateMultiValuedField(SiebelBusComp m_busComp, String name, String value) throws SiebelException {
		SiebelBusComp childComp = m_busComp.getMVGBusComp(name);
		childComp.setFieldValue(name, value);
		childComp.writeRecord();
		try {
			childComp.release();
		} catch(Throwable t) { }
	}
	
	// Parse Select/Field information from the DOCUMENT object
	public static void parseSelectField(Element root, ArrayList selName, ArrayList selValue, ArrayList fldName, ArrayList fldValue) {
		// Walks only the direct children of root and matches tag names case-insensitively. Names
		// and values are added at matching indexes, keeping each pair of lists parallel. When
		// selName is non-null, selValue must be non-null too, and the same holds for fldName and
		// fldValue.
		for(Node param = root.getFirstChild(); param != null; param = param.getNextSibling()) {
			if(param instanceof Element) {
				Element tmp = (Element)param;
				String tagName =  tmp.getTagName();
				String name = tmp.getAttribute("name");
				String value = tmp.getAttribute("value");
				// DOM getAttribute returns an empty string for a missing attribute, so a missing
				// value and an empty value are treated alike.
				if(value == null) {
					value = "";
				}
				if(tagName.equalsIgnoreCase(BUSINESS_COMPONENT_SELECT_NAME) && selName != null) {
					selName.add(name);
					selValue.add(value);
				}
				
				if(tagName.equalsIgnoreCase(BUSINESS_COMPONENT_FIELD_NAME) && fldName != null) {
					fldName.add(name);
					fldValue.add(value);
				}
			}
		}
	}

	// Get the BusinessComponent view ID
	private static final int getView(String view) {
		// Case-insensitive match against BUSINESS_COMPONENT_VIEWS: "managerview" gives 1, while
		// null, empty or unknown names give -1.
		if(view == null || view.length() == 0) {
			return -1;
		} else {
			for(int i = 0; i < BUSINESS_COMPONENT_VIEWS.length; i++) {
				if(view.equalsIgnoreCase(BUSINESS_COMPONENT_VIEWS[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Resets every field except reqFlag, which stays 0; the constructor then sets four of them.
	 */
	private final void initFields() {
		objName = null;
		name = null;
		id = null;
		inactive = null;
		fldList = null;
		reqFldList = null;
	}

	public SiebBusinessComp(String objName, String name, String id, String inactive) {
		initFields();
		this.objName = objName;
		this.name = name;
		this.id = id;
		this.inactive = inactive;
	}

}
