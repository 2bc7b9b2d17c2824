/*
 * Builds the metadata XML for one token: a metadata root holding a types section with the screen
 * form's XSD and a message section whose input and output parts each hold a doc element. buildXML
 * calls the private helpers in a fixed order over one shared StringBuffer and passes a depth
 * counter. It raises the counter before each child and lowers it before each close tag. Every
 * helper writes a newline, then LawsonConstants.IDENT at that depth, then its markup, so the tag
 * balance and the indentation both depend on that call order.
 */
package com.cydetia.lawson.adapter;

import com.cydetia.lawson.api.IScreenForm;
import com.cydetia.lawson.api.LawsonConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * The class <code>MetadataBuilder</code> provides utility
 * services for generating component specific metadata.
 *
 */
public class MetadataBuilder {

  private static final String METADATA              = "metadata";
  private static final String NS_METADATA           = "xmlns=\"urn:melnero-metadata-schemata-v-0-0-1\"";
  private static final String TYPES                 = "types";
  private static final String MESSAGE               = "message";
  private static final String INPUT                 = "input";
  private static final String OUTPUT                = "output";
  private static final String EVENT                 = "event";
  private static final String RPC                   = "rpc";
  private static final String DOC                   = "doc";

    /**
   * Builds metadata for a given <code>TokenNode</code>.
   * 
   * @param tkNode <code>TokenNode</code>
   * @param scrForm <code>IScreenForm</code>
   * @return <code>String</code> holding Metadata XML.
   */
  public static String buildXML(TokenNode tkNode, IScreenForm scrForm) {
    // The helpers return nothing and only append, in call order, so the result starts with a
    // newline before the metadata tag.
    final StringBuffer sbXML = new StringBuffer(1024);
    final TokenNode    tokenNode = tkNode;
    final IScreenForm  screenForm = scrForm;
    // Depth trace: metadata at 0, types and message at 1, input, output and the XSD lines at 2,
    // doc at 3; each ident-- must pair with the ident++ before its child or the close tag is
    // indented wrongly.
    int ident = 0;

    addMetadataTag(sbXML,ident);
      ident++;
      // The form's XSD is re-indented line by line one level below the types tag.
      addTypesTag(sbXML,ident,screenForm.toXSD());
      addMessageTag(sbXML,ident,tokenNode.name(),tokenNode.location());
        ident++;
        addOpenTag(sbXML,ident,INPUT);
          ident++;
          // Input and output both carry the same doc element with lawson as its root element ID.
          addDocTag(sbXML,ident,"lawson");
          ident--;
        addCloseTag(sbXML,ident,INPUT);
        addOpenTag(sbXML,ident,OUTPUT);
          ident++;
          addDocTag(sbXML,ident,"lawson");
          ident--;
        addCloseTag(sbXML,ident,OUTPUT);
        ident--;
      addCloseTag(sbXML,ident,MESSAGE);
      ident--;
    addCloseTag(sbXML,ident,METADATA);

    return sbXML.toString();
  }

  private static final void addMetadataTag(StringBuffer sbXML, int ident) {
    sbXML.append(LawsonConstants.NEWLINE);
    sbXML.append(LawsonConstants.IDENT[ident]);
    sbXML.append('<');
    sbXML.append(METADATA);
    sbXML.append('>');
  }

  private static final void addTypesTag(StringBuffer sbXML, int ident, String other) {
    addOpenTag(sbXML,ident,TYPES);
    ident++;
    addString(sbXML,ident,other);
    ident--;
    addCloseTag(sbXML,ident,TYPES);
  }

  private static final void addMessageTag(StringBuffer sbXML, int ident, String name, String location) {
    sbXML.append(LawsonConstants.NEWLINE);
    sbXML.append(LawsonConstants.IDENT[ident]);
    sbXML.append("<");
    sbXML.append(MESSAGE);
    sbXML.append(" name=\"");
    sbXML.append(name);
    sbXML.append("\" location=\"");
    sbXML.append(location);
    sbXML.append("\" >");
  }

  private static final void addDocTag(StringBuffer sbXML, int ident, String rootElementName) {
    sbXML.append(LawsonConstants.NEWLINE);
    sbXML.append(LawsonConstants.IDENT[ident]);
    sbXML.append("<");
    sbXML.append(DOC);
    sbXML.append(" rootElementID=\"");
    sbXML.append(rootElementName);
    sbXML.append("\" />");
  }

  private static final void addOpenTag(StringBuffer sbXML, int ident, String tag) {
    sbXML.append(LawsonConstants.NEWLINE);
    sbXML.append(LawsonConstants.IDENT[ident]);
    sbXML.append('<');
    sbXML.append(tag);
    sbXML.append('>');
  }

  private static final void addCloseTag(StringBuffer sbXML, int ident, String tag) {
    sbXML.append(LawsonConstants.NEWLINE);
    sbXML.append(LawsonConstants.IDENT[ident]);
    sbXML.append("</");
    sbXML.append(tag);
    sbXML.append('>');
  }

  private static final void addTag(
  StringBuffer sbXML, int ident, String tag, String value) {
    sbXML.append(LawsonConstants.NEWLINE);
    sbXML.append(LawsonConstants.IDENT[ident]);
    sbXML.append('<');
    sbXML.append(tag);
    sbXML.append('>');
    // Only surrounding whitespace of value is trimmed; a null value throws NullPointerException.
    sbXML.append(value.trim());
    sbXML.append("</");
    sbXML.append(tag);
    sbXML.append('>');
  }

  /**
   * readLine splits on \n, \r or \r\n and drops the terminator, so each line gets the IDENT prefix
   * added before its own leading spaces; an empty xml appends nothing.
   */
  private static final void addString(StringBuffer sbXML, int ident, String xml) {
    try {
      BufferedReader br = new BufferedReader(new StringReader(xml));
      String line = "";
      while ((line=br.readLine()) != null) {
        sbXML.append(LawsonConstants.NEWLINE);
        sbXML.append(LawsonConstants.IDENT[ident]);
        sbXML.append(line);
      }
    }
    catch (IOException ioe) {
      // Any IOException becomes an unchecked IllegalStateException, so buildXML declares no
      // checked exception.
      throw new IllegalStateException("problem building 'types' section. " + ioe.getMessage());
    }
  }

}
