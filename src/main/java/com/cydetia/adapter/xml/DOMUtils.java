/*
 * Parses XML text or a stream into namespace-aware W3C documents, creates empty ones, walks child
 * elements while skipping other node types, reads and replaces element text, and prints a document
 * back to a string. Each call builds its own parser through builder(), so no parser is shared
 * between calls. newDocument and printTree turn checked failures into IllegalStateException, while
 * the parse methods let parser exceptions through.
 */
package com.cydetia.adapter.xml;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * W3C DOM helpers: parse, walk elements, read and write text, print.
 * Documents are parsed namespace aware.
 */
public class DOMUtils
{
  /**
   * Protected rather than private, so subclasses such as com.cydetia.adapters.util.DOMUtils can
   * exist; every helper is static.
   */
  protected DOMUtils()
  {
  }

  /**
   * Without namespace awareness, getLocalName and getNamespaceURI of parsed nodes would return
   * null.
   */
  private static DocumentBuilder builder() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder();
  }

  public static Document genDocument(String xml) throws Exception
  {
    // Reading through a StringReader hands the parser characters, so an encoding in the XML
    // declaration does not change how the text is decoded.
    return builder().parse(new InputSource(new StringReader(xml)));
  }

  public static Document genDocument(InputStream is) throws Exception
  {
    return builder().parse(is);
  }

  public static Document newDocument()
  {
    try
    {
      return builder().newDocument();
    }
    catch (Exception e)
    {
      // Only the cause's message is kept, not the cause itself.
      throw new IllegalStateException("Cannot create a DOM document: " + e.getMessage());
    }
  }

  /**
   * The first child that is an element, or null.
   */
  public static Element getFirstChild(Element element)
  {
    if (element == null)
      return null;
    return nextElement(element.getFirstChild());
  }

  /**
   * The next sibling that is an element, or null.
   */
  public static Element getRight(Element element)
  {
    if (element == null)
      return null;
    return nextElement(element.getNextSibling());
  }

  private static Element nextElement(Node node)
  {
    // Skips text, comment and processing-instruction nodes; indented XML puts a whitespace text
    // node before each child element, which getFirstChild alone would return.
    while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
      node = node.getNextSibling();
    // The loop ends on an element or on null, so the cast never fails.
    return (Element) node;
  }

  /**
   * The text of the element's text and CDATA children, or null when it has none.
   */
  public static String getValue(Element element)
  {
    if (element == null)
      return null;
    // sb stays null until a text or CDATA child is found, so an element with only child elements
    // gives null rather than an empty string.
    StringBuffer sb = null;
    // Only direct children are read: for <a>x<b>y</b>z</a> the result is "xz".
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        if (sb == null)
          sb = new StringBuffer();
        sb.append(n.getNodeValue());
      }
    }
    return sb == null ? null : sb.toString();
  }

  /**
   * Replaces the element's text children by the value.
   */
  public static void setValue(Element element, String value)
  {
    Node n = element.getFirstChild();
    while (n != null)
    {
      // The next sibling is taken before n is removed, because a removed node no longer has a next
      // sibling.
      Node next = n.getNextSibling();
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
        element.removeChild(n);
      n = next;
    }
    // A null value leaves no text; child elements stay in place and the new text is appended after
    // them.
    if (value != null)
      element.appendChild(element.getOwnerDocument().createTextNode(value));
  }

  public static String printTree(Document doc)
  {
    try
    {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // The output starts directly at the root element.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter sw = new StringWriter();
      transformer.transform(new DOMSource(doc), new StreamResult(sw));
      return sw.toString();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot print the DOM document: " + e.getMessage());
    }
  }
}
