/*
 * Builds W3C XML Schema documents in memory that describe the XML exchanged for one interface
 * table. The constructor records the table name and the column descriptions. getDocument,
 * getEventDocument and getOutDocument each build a new DOM tree from them on every call, with no
 * caching. getDocumentByType nests the table element under a fixed ORACLE root and lists one
 * optional or required child per column, adding a repeatable row wrapper for events.
 * getOutDocument ignores the columns and describes a fixed reply with three result elements.
 */
package com.cydetia.oraapps;

import com.cydetia.common.IContainerServices;
import com.cydetia.common.ILogger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OraAppMetadata {
 private final static OutputFormat FORMAT = new OutputFormat( "XML", "UTF-8", true );
 private Document doc;
 private ILogger logger;
 private String table;
 private OraAppDataElement[] els;
 private int type;
 private IContainerServices containerServices;
 private DocumentBuilder parser;
 private Element inputXml, outputXml;
 static XMLSerializer serializer = null;


 /**
  * Request schema: type 1 keeps each column's required flag, so required columns get minOccurs 1.
  */
 public Document getDocument() throws OraAppException {
  return getDocumentByType(1);
 }

 /**
  * Event schema: type 2 wraps the columns in a repeatable row element and makes every column
  * optional.
  */
 public Document getEventDocument() throws OraAppException {
  return getDocumentByType(2);
 }

 /**
  * Any ntype other than 2 behaves as type 1. Example for table T with one required column C and
  * type 1: schema, ORACLE, complexType, sequence, element T, complexType, sequence, then element C
  * with minOccurs 1 and maxOccurs 1. With type 2, a row element with maxOccurs unbounded, its
  * complexType and its sequence sit between T's sequence and C, and C gets minOccurs 0.
  */
 public Document getDocumentByType(int ntype) throws OraAppException {

   Element parent, el;
   String ns =  "http://www.w3.org/2001/XMLSchema";
   String xmlns=  "http://www.w3.org/XML/1998/namespace";
   String xmlnsns=  "http://www.w3.org/2000/xmlns/";
   Document xmldoc=null;

  try {
   // A fresh factory and builder are made on each call; a configuration failure surfaces as
   // OraAppException with ERR1 rather than as a null document.
   DocumentBuilderFactory DBFactory =  DocumentBuilderFactory.newInstance();
   DocumentBuilder builder = DBFactory.newDocumentBuilder();
   xmldoc = builder.newDocument();
  }
  catch (ParserConfigurationException e) {
    throw new OraAppException(OraAppConstants.ERR1);
  }

  el  = xmldoc.createElementNS(ns,"xs:schema");
  el.setAttributeNS(xmlnsns, "xmlns:xs", ns);
  el.setAttributeNS(xmlns, "xml:lang", "en");
  el.setAttributeNS(ns, "elementFormDefault", "qualified");
  el.setAttributeNS(ns, "attributeFormDefault", "unqualified");
  xmldoc.appendChild(el);
  parent=el;
  el  = xmldoc.createElementNS(ns,"xs:element");
  el.setAttributeNS(ns,"name","ORACLE");
  parent.appendChild(el);
  parent=el;
  el = xmldoc.createElementNS(ns,"xs:complexType");
  parent.appendChild(el);
  parent=el;
  el = xmldoc.createElementNS(ns,"xs:sequence");
  parent.appendChild(el);
  parent=el;
  el = xmldoc.createElementNS(ns,"xs:element");
  el.setAttributeNS(ns,"name",table);
  parent.appendChild(el);
  parent=el;
  el = xmldoc.createElementNS(ns,"xs:complexType");
  parent.appendChild(el);
  parent=el;
  el = xmldoc.createElementNS(ns,"xs:sequence");
  parent.appendChild(el);
  parent=el;  // will add multiple elements here

  // if this is an event element, then it needs to have the
  // <row> ---> </row> wrapper
  if (ntype == 2) {
     el = xmldoc.createElementNS(ns,"xs:element");
     el.setAttributeNS(ns,"name","row");
     el.setAttributeNS(ns,"maxOccurs","unbounded");
     parent.appendChild(el);
     parent=el;  // will add multiple elements here
     el = xmldoc.createElementNS(ns,"xs:complexType");
     parent.appendChild(el);
     parent=el;
     el = xmldoc.createElementNS(ns,"xs:sequence");
     parent.appendChild(el);
     parent=el;  // will add multiple elements here
  }

  // els must be non-null; an empty array leaves the innermost sequence with no children, and each
  // column may appear at most once.
  for (int i=0; i<els.length;i++) {
    OraAppDataElement tmp = els[i];
    el = xmldoc.createElementNS(ns,"xs:element");
    el.setAttributeNS(ns,"name",tmp.name);

    if (tmp.required && ( ntype != 2) )  {
         el.setAttributeNS(ns,"minOccurs","1");
    }
    else {
        el.setAttributeNS(ns,"minOccurs","0");
    }
    el.setAttributeNS(ns,"maxOccurs","1");
    parent.appendChild(el);
  }
 return xmldoc;
}

/**
 * Reply schema, independent of the table and its columns: under ORACLE, a sequence holds
 * Processed_table and submit_response_id, each optional and repeatable, then an optional
 * Return_Code. Return_Code has no maxOccurs set, so by the XML Schema default it may appear once.
 */
public Document getOutDocument() throws OraAppException {

   Element parent, el, seq ;
   String ns =  "http://www.w3.org/2001/XMLSchema";
   String xmlns=  "http://www.w3.org/XML/1998/namespace";
   String xmlnsns=  "http://www.w3.org/2000/xmlns/";
   Document xmldoc=null;

  try {
   DocumentBuilderFactory DBFactory =  DocumentBuilderFactory.newInstance();
   DocumentBuilder builder = DBFactory.newDocumentBuilder();
   xmldoc = builder.newDocument();
  }
  catch (ParserConfigurationException e) {
    throw new OraAppException(OraAppConstants.ERR1);
  }

  el  = xmldoc.createElementNS(ns,"xs:schema");
  el.setAttributeNS(xmlnsns, "xmlns:xs", ns);
  el.setAttributeNS(xmlns, "xml:lang", "en");
  el.setAttributeNS(ns, "elementFormDefault", "qualified");
  el.setAttributeNS(ns, "attributeFormDefault", "unqualified");
  xmldoc.appendChild(el);
  parent=el;
  el  = xmldoc.createElementNS(ns,"xs:element");
  el.setAttributeNS(ns,"name","ORACLE");
  parent.appendChild(el);
  parent=el;

  // now, create the text elements....
  el = xmldoc.createElementNS(ns,"xs:complexType");
  parent.appendChild(el);
  parent=el;
  seq = xmldoc.createElementNS(ns,"xs:sequence");
  parent.appendChild(seq);
  parent=seq;
  el = xmldoc.createElementNS(ns,"xs:element");
  el.setAttributeNS(ns,"name","Processed_table");
  el.setAttributeNS(ns,"minOccurs","0");
  el.setAttributeNS(ns,"maxOccurs","unbounded");
  parent.appendChild(el);
  el = xmldoc.createElementNS(ns,"xs:element");
  el.setAttributeNS(ns,"name","submit_response_id");
  el.setAttributeNS(ns,"minOccurs","0");
  el.setAttributeNS(ns,"maxOccurs","unbounded");
  parent.appendChild(el);
  el = xmldoc.createElementNS(ns,"xs:element");
  el.setAttributeNS(ns,"name","Return_Code");
  el.setAttributeNS(ns,"minOccurs","0");
  parent.appendChild(el);
  return xmldoc;
}




private final void initFields() {
 logger=null;
 parser=null;
 type=0;
}

/**
 * services must be non-null because the logger is read from it here. The column array reference is
 * kept as given, so later edits to it change the schemas built afterwards.
 */
public OraAppMetadata(IContainerServices services, InterfaceTable interfaceTable, OraAppDataElement[] dataElements) {
  initFields();
  containerServices=services;
  logger = containerServices.getLogger();
  table=interfaceTable.tableName;
  els = dataElements;
 }

}
