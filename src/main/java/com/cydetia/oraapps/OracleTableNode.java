/*
 * Exposes one Oracle Apps interface table, or a concurrent-request submission, as a repository
 * operation node with request and response XML schemas. The constructor takes the logger and
 * persistence from the container services and switches to submit mode when the agent name is
 * "submit_request", ignoring case. In table mode, properties() and the schema methods connect,
 * describe the table's columns and disconnect; the schema methods keep the built metadata in a
 * field, so later schema calls reuse it. In submit mode, fixed XSD strings and the TNS name are
 * returned and the connection is not used.
 */
package com.cydetia.oraapps;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.properties.Collection;
import com.cydetia.adapters.util.properties.Properties;
import com.cydetia.common.IContainerServices;
import com.cydetia.common.ILogger;
import com.cydetia.common.IPersistence;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public class OracleTableNode implements IServiceNode {
	private InterfaceTable table;
	private ILogger logger;
	private String agentName;
	/**
	 * Opened and closed around each describe call rather than held open between calls.
	 */
	private OraAppConnection OraConn;
	/**
	 * Metadata built on the first schema request and shared by requestSchema() and
	 * responseSchema(); it stays null until then.
	 */
	private OraAppMetadata schemas;
	private IPersistence persistenceService;
	private IContainerServices containerServices;
	/**
	 * Chosen once in the constructor; every schema and property method branches on it.
	 */
	private boolean isSubmitRequest;
	
	//Oracle Apps Tables Appear to have no children

	public IDesignNode[] children () {
		// An empty array rather than null, so callers can walk the tree without a null check.
		return new IDesignNode[0];
	}
	
	public NodeKind kind() {
		return NodeKind.OPERATION;
	}


	public String location() {
		// For agent "AR" and table "RA_INTERFACE" this yields "Services/AR/RA_INTERFACE"; a submit
		// node still appends its table name after "submit_request".
		String loc = new StringBuffer("Services/").append(agentName).append('/').append(table.tableName).toString();
		if (logger != null) {
			logger.debug(new StringBuffer("OracleTableNode location() returns ").append(loc).toString());
		}
		return loc;
	}
	
	public String name() {
		return table.tableName;
	}
	
	public String properties() {
		Properties p = new Properties();
		// Table mode describes the live table on every call; nothing is cached here, unlike the
		// schema methods.
		if (isSubmitRequest == false) {
			OraAppDataElement[] dataEls = null;
			try {
				OraConn.connect();
				dataEls = OraConn.describeTable(table.tableName);
				OraConn.disconnect();
			} catch (OraAppException oae) {
				logger.error(oae.toString());
				// A failed describe yields null instead of a property document with no rows.
				return null;
			}
			p.addSimpleProperty("Table Name", "string", table.tableName);
			
			Collection collection = p.addCollection("Data Elements");
			collection.addColumn("Field Name", "string");
			collection.addColumn("SQL Type", "string");
			collection.addColumn("Required", "string");
			for (int i = 0; i < dataEls.length; i++) {
				String[] row = new String[3];
				row[0] = dataEls[i].name;
				row[1] = SqlTypes.toString(dataEls[i].type);
				// The column is declared as a string, so the flag is written as the text "true" or
				// "false".
				if (dataEls[i].required == true) {
					row[2] = "true";
				} else {
					row[2] = "false";
				}
				collection.addRow(row);
			}
		}else {
			// Submit mode shows only the TNS name, with the placeholder "NOT SET" when none was
			// configured.
			if (table.tnsName == null) {
				p.addSimpleProperty("TNS Name", "string", "NOT SET");
			}else {
			p.addSimpleProperty("TNS Name", "string", table.tnsName);
			}
		}
		return p.toXML();
	}
	
	/**
	 * Logs and returns null instead of throwing, so the schemas field stays null and the next
	 * schema call tries the describe again.
	 */
	private final OraAppMetadata getSchemas () throws OraAppException {
		OraAppDataElement[] dataEls = null;
		try {
		OraConn.connect();
		dataEls = OraConn.describeTable(table.tableName);
		OraConn.disconnect();
		} catch (OraAppException oae) {
			logger.error("Warning, unable to get metadata for " + table.tableName);
			return null;
		}
		return new OraAppMetadata(containerServices, table, dataEls);
	}
	
	private final String docToString(Document schemaDoc) throws OraAppException {
		
		final OutputFormat FORMAT;

		// UTF-8 output, indented, with the XML declaration left out so only the schema element
		// tree is returned.
		FORMAT = new OutputFormat("XML", "UTF-8", true);
		FORMAT.setOmitXMLDeclaration(true);
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		final XMLSerializer serializer;
		try {
			dbf.setNamespaceAware(true);
			dbf.setValidating(false);
			dbf.newDocumentBuilder();
			serializer = new XMLSerializer(FORMAT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			final OutputFormat format = new OutputFormat("xml", "UTF-8", true);
			format.setOmitXMLDeclaration(true);
			final StringWriter theWriter = new StringWriter();
			serializer.setOutputCharStream(theWriter);
			serializer.serialize(schemaDoc);
			return theWriter.toString();
		} catch (IOException ioe) {
			// Writing to a StringWriter is not expected to fail, so the checked IOException is
			// turned into an unchecked one.
			throw new IllegalStateException("Unexpected IOException: " + ioe.getMessage());
		}
	}
	
	public String requestRoot() {
		return "ORACLE";
	}
	/**
	 * The root name matches requestRoot(); in table mode the first call of either schema method
	 * triggers the describe.
	 */
	public String requestSchema () {
		if (isSubmitRequest == true) {
			return getSubmitInDoc();
		}
			try {
				if (schemas == null) {
					schemas = getSchemas();
				}
				// The request schema comes from the metadata's input document; responseSchema()
				// serializes its output document from the same cached object.
				return docToString(schemas.getDocument());
			} catch (OraAppException oae) {
				oae.printStackTrace();
				throw new IllegalStateException("Unable to create request Schema");
			}
	}

	public String responseRoot() {
		return "ORACLE";
	}

	public String responseSchema() {
		if (isSubmitRequest == true) {
			return getSubmitOutDoc();
		}
		try {
			if (schemas == null) {
				schemas = getSchemas();
			}
			return docToString(schemas.getOutDocument());
		} catch (OraAppException oae) {
			oae.printStackTrace();
			throw new IllegalStateException("Unable to create request Schema");
		}
	}
	
	/**
	 * Fixed request schema: the ORACLE root wraps one submit_request element whose children appear
	 * in this order, with parm allowed up to 100 times.
	 */
	private final String getSubmitInDoc() {
		return
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\" attributeFormDefault=\"unqualified\">\n" +
			"\t<xs:element name=\"ORACLE\">\n" + 
			"\t <xs:complexType>\n" + 
			"\t  <xs:sequence>\n" +
			"\t<xs:element name=\"submit_request\">\n" +
			"\t\t<xs:annotation>\n" +
			"\t\t\t<xs:documentation>This schema describs the parameters necessary to issue a CONCSUB command</xs:documentation>\n" +
			"\t\t</xs:annotation>\n" +
			"\t\t<xs:complexType>\n" +
			"\t\t\t<xs:sequence>\n" +
			"\t\t\t\t<xs:element name=\"resp_appl_shrtnm\"/>\n" +
			"\t\t\t\t<xs:element name=\"responsibility\"/>\n" +
			"\t\t\t\t<xs:element name=\"username\"/>\n" +
			"\t\t\t\t<xs:element name=\"wait\"/>\n" +
			"\t\t\t\t<xs:element name=\"prog_appl_shrtnm\"/>\n" +
			"\t\t\t\t<xs:element name=\"program\"/>\n" +
			"\t\t\t\t<xs:element name=\"parm\" maxOccurs=\"100\"/>\n" +
			"\t\t\t</xs:sequence>\n" +
			"\t\t</xs:complexType>\n" +
			"\t</xs:element>\n" +
			"\t\t\t</xs:sequence>\n" +
			"\t\t</xs:complexType>\n" +
			"\t</xs:element>\n" +
			"</xs:schema>\n";

	}
	
	/**
	 * The response carries one submit_response_id per request, as the adapter writes it; the root
	 * matches responseRoot().
	 */
	private final String getSubmitOutDoc() {
		return
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
			"<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\" attributeFormDefault=\"unqualified\">\n" +
			"\t<xs:element name=\"ORACLE\">\n" +
			"\t <xs:complexType>\n" +
			"\t  <xs:sequence>\n" +
			"\t<xs:element name=\"submit_response_id\" maxOccurs=\"unbounded\">\n" +
			"\t\t<xs:annotation>\n" +
			"\t\t\t<xs:documentation>Request ID returned from CONCSUB command</xs:documentation>\n" +
			"\t\t</xs:annotation>\n" +
			"\t</xs:element>\n" +
			"\t\t\t</xs:sequence>\n" +
			"\t\t</xs:complexType>\n" +
			"\t</xs:element>\n" +
			"</xs:schema>\n";
	}
	
	
	/**
	 * Sets defaults before the constructor assigns the real values, so a node starts in table mode
	 * with no cached metadata.
	 */
	private final void initFields () {
		logger = null;	
		schemas = null;
		isSubmitRequest = false;
	}

	/**
	 * Represents a node in the repository containing Oracle Apps data.
	 * @param services container services supplying the logger and persistence.
	 * @param t the interface table this node describes.
	 * @param aName the agent name; "submit_request" marks a CONCSUB request node.
	 * @param oc connection used to describe the table.
	 */
	public OracleTableNode (IContainerServices services, InterfaceTable t, String aName, OraAppConnection oc) {
		// Requires non-null services and agent name, since both are dereferenced here before any
		// check.
		initFields();
		containerServices = services;
		persistenceService = containerServices.getPersistence();
		logger = containerServices.getLogger();
		agentName = aName;
		
		// Case-insensitive, so "SUBMIT_REQUEST" also selects submit mode.
		if (aName.equalsIgnoreCase("submit_request")) {
			isSubmitRequest = true;
		}
		
		table = t;
		OraConn = oc;			
	}
}
