/*
 * Represents one business-component action as a leaf operation node, chosen by an index into
 * BC_ACTIONS. From that index and the parent's field list it builds request and response XML
 * schemas. The request root Siebel holds elements chosen per action and a location attribute that
 * defaults to this node's path; queryWithView adds a required view attribute. Each schema defines
 * a record complex type with one optional string element per field whenever it refers to that
 * type. Only queryWithView produces a properties document.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;

public final class SiebBCAction implements IDesignNode, IServiceNode {

	/**
	 * Position in BC_ACTIONS; it fixes both the node name and the shape of both schemas.
	 */
	private int index;

	private SiebBusinessComp parent;	

	/**
	 * The parent's field list, taken once in the constructor and used for the record type and the
	 * query field enumeration.
	 */
	private ArrayList fldList;

	/**
	 * Each field becomes an optional string element, named after it is passed through
	 * SiebBCQueryExQuery.encodeFldName, so a record may carry any subset of fields.
	 */
	private final static void getRecordElement(StringBuffer sb, ArrayList fldsList) {
		sb.append("  <xsd:complexType name=\"record\">\r\n");
		sb.append("    <xsd:sequence>\r\n");
		for (int i=0; i < fldsList.size(); i++) {
			SiebBCField fld = (SiebBCField)fldsList.get(i);
			String name = SiebBCQueryExQuery.encodeFldName(fld.getName());
			sb.append("      <xsd:element name=\"" + name +
					"\" type=\"xsd:string\" minOccurs=\"0\"/>\r\n");
		}
		sb.append("    </xsd:sequence>\r\n");
		sb.append("  </xsd:complexType>\r\n");
	}

	private final String getInputSchema() {
		StringBuffer sb = new StringBuffer();

		sb.append("  <xsd:element name=\"Siebel\">\r\n");
		sb.append("    <xsd:complexType>\r\n");

		sb.append("      <xsd:sequence>\r\n");

		// Insert and delete take one record named after the action, and update takes a select
		// record followed by an update record. Query and queryWithView take a select record plus
		// repeatable field names. queryEx and the RPC actions fall to default and get an empty
		// sequence.
		switch (index) {
		case ISiebelAdapter.BC_ACTION_INSERT:

			sb.append("  <xsd:element name=\"" +  
					ISiebelAdapter.BC_ACTIONS[index]
					+ "\" type=\"z:record\"/>\r\n");

			break;

		case ISiebelAdapter.BC_ACTION_UPDATE:

			sb.append("  <xsd:element name=\"" +  ISiebelAdapter.BUSINESS_COMPONENT_SELECT_NAME
					+ "\" type=\"z:record\"/>\r\n");

			sb.append("  <xsd:element name=\"" +  
					ISiebelAdapter.BC_ACTIONS[index]
					+ "\" type=\"z:record\"/>\r\n");

			break;

		case ISiebelAdapter.BC_ACTION_DELETE:

			sb.append("  <xsd:element name=\"" +  
					ISiebelAdapter.BC_ACTIONS[index]
					+ "\" type=\"z:record\"/>\r\n");

			break;			

		case ISiebelAdapter.BC_ACTION_QUERY:
		case ISiebelAdapter.BC_ACTION_QUERY_VIEW:
			sb.append("  <xsd:element name=\"" +  ISiebelAdapter.BUSINESS_COMPONENT_SELECT_NAME
					+ "\" type=\"z:record\"/>\r\n");

			sb.append("  <xsd:element name=\"" +  ISiebelAdapter.BUSINESS_COMPONENT_FIELD_NAME
					+ "\" minOccurs=\"0\" maxOccurs=\"unbounded\">\r\n");
			sb.append("    <xsd:simpleType>");
			sb.append("      <xsd:restriction base=\"xsd:string\">");

			for (int i=0; i < fldList.size(); i++) {
				SiebBCField fld = (SiebBCField)fldList.get(i);
				// Enumerates raw field names, unlike getRecordElement, which encodes them.
				sb.append("      <xsd:enumeration value=\"" + fld.getName()
						+ "\"/>\r\n");
			}

			sb.append("      </xsd:restriction>");
			sb.append("    </xsd:simpleType>");
			sb.append("  </xsd:element>\r\n");
			break;

		default:
			break;
		}	

		sb.append("      </xsd:sequence>\r\n");

		// The default comes from location(); with a parent at "P", an insert action defaults to
		// "P/insert".
		sb.append("      <xsd:attribute name=\"location\" "
				+ "type=\"xsd:string\" " + "use=\"optional\" "
				+ "default=\"" + location() + "\"/>\r\n");

		// Comparing names is the same as testing index == 4 (queryWithView), because the names in
		// BC_ACTIONS are all different.
		if (ISiebelAdapter.BC_ACTIONS[index].equals(ISiebelAdapter.BC_ACTIONS[4])) {

			sb.append("      <xsd:attribute name=\"view\" "
					+ "use=\"required\">\r\n");

			sb.append("        <xsd:simpleType>\r\n");
			sb.append("          <xsd:restriction base=\"xsd:string\">\r\n");

			for (int i=0; i < ISiebelAdapter.BUSINESS_COMPONENT_VIEWS.length; i++) {
				String viewName = ISiebelAdapter.BUSINESS_COMPONENT_VIEWS[i];
				sb.append("            <xsd:enumeration value=\"" + viewName + "\"/>\r\n");
			}

			sb.append("          </xsd:restriction>\r\n");
			sb.append("        </xsd:simpleType>\r\n");
			sb.append("      </xsd:attribute>\r\n");
		}

		sb.append("    </xsd:complexType>\r\n");
		sb.append("  </xsd:element>\r\n");		

		// The record type is always appended here, because every request shape that uses a record
		// refers to z:record.
		getRecordElement(sb, fldList);

		return sb.toString();		
	}

	private final String getOutputSchema() {

		StringBuffer sb = new StringBuffer();

		sb.append("  <xsd:element name=\"" 
				+ ISiebelAdapter.SIEBEL_RESPONSE_ROOT + "\">\r\n");

		sb.append("    <xsd:complexType>\r\n");

		// Only query and queryWithView return records; every other action's response carries just
		// the status and reason parts added below.
		if (ISiebelAdapter.BC_ACTIONS[index].equals(ISiebelAdapter.BC_ACTIONS[3]) 
				|| ISiebelAdapter.BC_ACTIONS[index].equals(ISiebelAdapter.BC_ACTIONS[4])) {	

			sb.append("      <xsd:sequence>\r\n");

			sb.append("<xsd:element name=\"" 
					+ ISiebelAdapter.BUSINESS_COMPONENT_RECORD_NAME 
					+ "\" minOccurs=\"0\" maxOccurs=\"unbounded\" "
					+ "type=\"z:record\"/>\r\n");

			sb.append("      </xsd:sequence>\r\n");			
		}

		SiebServiceMethod.createStatusReason(sb);

		sb.append("    </xsd:complexType>\r\n");
		sb.append("  </xsd:element>\r\n");

		if (ISiebelAdapter.BC_ACTIONS[index].equals(ISiebelAdapter.BC_ACTIONS[3]) 
				|| ISiebelAdapter.BC_ACTIONS[index].equals(ISiebelAdapter.BC_ACTIONS[4])) {
			// The record type is defined only when the response sequence above refers to it.
			getRecordElement(sb, fldList);
		}

		return sb.toString();
	}

	// IDesignNode Interface
	public final String name() {
		return ISiebelAdapter.BC_ACTIONS[index];
	}

	/**
	 * For example, parent location "S/BO/Account/Contact" with index 0 gives
	 * "S/BO/Account/Contact/insert".
	 */
	public final String location() {
		return parent.location() + ISiebelAdapter.LOCATION_DELIMITER + 
		ISiebelAdapter.BC_ACTIONS[index];
	}				

	public final String properties() {
		// The views are joined with a trailing space each, giving "SalesRepView ManagerView …
		// SubOrganizationView ".
		if (index == 4) {

			String viewList = "";

			for (int i=0; i < ISiebelAdapter.BUSINESS_COMPONENT_VIEWS.length; i++) {
				viewList += (ISiebelAdapter.BUSINESS_COMPONENT_VIEWS[i] + " ");
			}

			StringBuffer sb = new StringBuffer();

			sb.append("<properties " 
					+ "xmlns=\"" + ISiebelAdapter.PROPERTY_NAMESPACE + "\">\r\n");

			sb.append("  <simpleProperty name=\"iwaf.description\">" 
					+ name() + "</simpleProperty>\r\n");

			sb.append("  <complexProperty name=\"default\">" + "\r\n");			

			sb.append("    <simpleProperty name=\"Available Views\">" + viewList 
					+ "</simpleProperty>\r\n");

			sb.append("  </complexProperty>\r\n");

			sb.append("</properties>\r\n");

			return sb.toString();
		}
		else {
			// Every action except queryWithView reports no properties.
			return null;
		}
	}

	public final NodeKind kind() {
		return NodeKind.OPERATION;
	}

	/**
	 * Actions are leaves of the design tree.
	 */
	public final IDesignNode[] children() {
		return new IDesignNode[0];
	}

	// IServiceNode

	public final String requestSchema() {

		StringBuffer sb = new StringBuffer();

		// Binds the z prefix to the target namespace so that the z:record references in
		// getInputSchema resolve.
		sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"  targetNamespace=\"urn:melnero:adapter:siebel:bo:oct2003\" xmlns:z=\"urn:melnero:adapter:siebel:bo:oct2003\" elementFormDefault=\"qualified\">\n");

		sb.append(getInputSchema());

		sb.append("</xsd:schema>\n");

		return sb.toString();
	}

	public final String requestRoot() {
		return ISiebelAdapter.SIEBEL_REQUEST_ROOT;
	}

	public final String responseSchema() {

		StringBuffer sb = new StringBuffer();

		// The z prefix is declared only for query and queryWithView, the only responses that refer
		// to z:record.
		if (ISiebelAdapter.BC_ACTIONS[index].equals(ISiebelAdapter.BC_ACTIONS[3]) 
				|| ISiebelAdapter.BC_ACTIONS[index].equals(ISiebelAdapter.BC_ACTIONS[4])) { 			

			sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
					"targetNamespace=\"urn:melnero:adapter:siebel:bo:oct2003\" " + 
					"xmlns:z=\"urn:melnero:adapter:siebel:bo:oct2003\" " + 
					"elementFormDefault=\"qualified\">\n");
		}
		else {
			sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
					"targetNamespace=\"urn:melnero:adapter:siebel:bo:oct2003\" " + 
					"elementFormDefault=\"qualified\">\n");
		}

		sb.append(getOutputSchema());

		sb.append("</xsd:schema>\n");

		return sb.toString();
	}

	public final String responseRoot() {
		return ISiebelAdapter.SIEBEL_RESPONSE_ROOT;
	}

	private final void resetFields() {
		parent = null;	

		fldList = null;
	}

	/**
	 * Only an index at or past BC_ACTIONS.length is rejected here. A null parent fails with
	 * NullPointerException at parent.getFields().
	 */
	public SiebBCAction(int index, SiebBusinessComp parent) throws ArrayIndexOutOfBoundsException {
		resetFields();

		if (index >= ISiebelAdapter.BC_ACTIONS.length) {
			throw new ArrayIndexOutOfBoundsException(
					"index [" + index + "] is not valid");
		}

		this.index = index;

		this.parent = parent;

		this.fldList = parent.getFields();
	}
}
