/*
 * Represents one interface table as an inbound event operation, a leaf located at
 * /Inbound/agent/table. properties and getSchemas each connect, describe the table's columns and
 * disconnect. properties turns the columns into a Data Elements collection, while eventSchema
 * builds an OraAppMetadata once, asks it for the event schema and serializes that schema to a
 * string. Replies are not defined, so replyRoot and replySchema return null.
 */
package com.cydetia.oraapps;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IEventNode;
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

public class OracleTableEventNode implements IEventNode {

 private IContainerServices containerServices;
 private IPersistence persistenceService;
 private ILogger logger;
 private InterfaceTable table;
 private OraAppConnection OraConn;
 private String agentName;
 private OraAppMetadata schemas;

 public IDesignNode[] children() {
  return new IEventNode[0];
 }

 public NodeKind kind() {
  return NodeKind.OPERATION;
 }

 public String location() {
  String loc;
  loc = "/Inbound/"+agentName+'/'+table.tableName;
  if (logger!=null) {
       logger.debug("OracleTableNode location() returns "+loc);
  }
  return loc;
 }

 public String name() {
   return table.tableName;
 }

 /**
  * Returns null after logging when the table can't be described. Otherwise it gives one row per
  * column; for example, a required column gives its name, its SQL type text and true.
  */
 public String properties() {
  Properties p = new Properties();
  OraAppDataElement[] dataEls;
  p.addSimpleProperty("Table Name", "string", table.tableName);
  try {
    OraConn.connect();
    dataEls = OraConn.describeTable(table.tableName);
    OraConn.disconnect();
  }
  catch (OraAppException oae) {
     logger.error(oae.toString());
     return null;
  }
  Collection c = p.addCollection("Data Elements");
  c.addColumn("Field Name","string");
  c.addColumn("SQL Type","string");
  c.addColumn("Required","string");;
  for (int i=0; i<dataEls.length; i++) {
    String[] row = new String[3];
    row[0]=dataEls[i].name;
    row[1]=SqlTypes.toString(dataEls[i].type);
    if (dataEls[i].required) {
        row[2]="true";
    }
    else {
        row[2]="false";
    }
    c.addRow(row);
  }
  return p.toXML();
 }

/**
 * Returns null rather than throwing when the description fails, after logging a warning.
 */
private final OraAppMetadata getSchemas() throws OraAppException {
  OraAppDataElement[] dataEls;
  try {
   OraConn.connect();
   dataEls = OraConn.describeTable(table.tableName);
   OraConn.disconnect();
  }
  catch (OraAppException oae) {
   logger.error("Warning, unable to get metadata for "+table.tableName);
   return null;
  }
  return new OraAppMetadata(containerServices, table, dataEls);
}

/**
 * Serializes the whole DOM into a string as UTF-8 with indentation and no XML declaration. It
 * returns null if the serializer can't be set up, and an IOException while writing becomes
 * IllegalStateException.
 */
private final String docToString(Document schemaDoc) throws OraAppException {
  String s="UNKNOWN";
  OutputFormat FORMAT = new OutputFormat( "XML", "UTF-8", true);
  FORMAT.setOmitXMLDeclaration( true);
  DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
  XMLSerializer serializer;
  try {
    dbf.setNamespaceAware( true);
    dbf.setValidating( false);
    dbf.newDocumentBuilder();
    serializer = new XMLSerializer( FORMAT);
  }
  catch( Exception e) {
    e.printStackTrace();
    return null;
  }
  try {
    OutputFormat format = new OutputFormat( "xml", "UTF-8", true);
    format.setOmitXMLDeclaration( true);
		StringWriter writer = new StringWriter();
		serializer.setOutputCharStream( writer);
		serializer.serialize( schemaDoc);
		s = writer.toString();
  }
	catch( IOException ioe) {
			throw new IllegalStateException(
									"Unexpected IOException: " + ioe.getMessage()
								);
  }
return s;
}


/**
 * Matches the name of the outermost element that the event schema declares.
 */
public String eventRoot(){
 return "ORACLE";
}

public String eventSchema() {
 try {
  logger.debug("eventSchema call for tableEvent");
  // The metadata holder is cached, so the table is described again only until a non-null holder
  // has been stored. Every call still builds and serializes a new schema document.
  if (schemas==null) {
   schemas = getSchemas();
  }
  Document dd = schemas.getEventDocument();
  return docToString(dd);
 }
 catch (OraAppException oae){
  oae.printStackTrace();
  throw new IllegalStateException("Unable to create event Schema");
 }
}

public String replyRoot() {
 return null;
}

public String replySchema() {
 return null;
}

private final void initFields() {
  logger = null;
  schemas = null;
}

public OracleTableEventNode(IContainerServices services, InterfaceTable interfaceTable, String aName,OraAppConnection c) {
  initFields();
  containerServices = services;
  persistenceService = containerServices.getPersistence();
  logger = containerServices.getLogger();
  agentName = aName;
  table = interfaceTable;
  OraConn = c;

 }
}
