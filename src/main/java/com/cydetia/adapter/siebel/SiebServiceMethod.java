package com.cydetia.adapter.siebel;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This object represents the Siebel API (Seibel Object).
 */
 
 public class SiebServiceMethod {

  // Seibel Object that encapsulates method's arguments
  // <BusinessService>.<methodName>
  public static String BUSINESS_SERVICE_ROOT_ELEMENT = "BusinessService";
  /**
   * Each of these tags is a public, non-final static, so any caller can reassign it and every
   * schema and fault document built afterwards picks up the new name.
   */
  public static String BUSINESS_SERVICE_ARGUMENT_TAG = "Param";
  public static String BUSINESS_SERVICE_RESULTSET_TAG = "Result";
  public static String BUSINESS_SERVICE_STATUS_SUCCESS = "success";
  public static String BUSINESS_SERVICE_STATUS_FAILURE = "failure";
  public static String BUSINESS_SERVICE_STATUS_TAG = "status";  // Seibel status
  public static String BUSINESS_SERVICE_REASON_TAG = "reason";  // Seibel reason for failure

  /**
   * The business service's internal name
   *
   */
  private String svcName;

  /**
   * The method's external name
   *
   */
  private String name;

  /**
   * The method's row id
   *
   */
  private String id;

  /**
   * Is the method hidden?
   *
   */
  private String hidden;

  /**
   * Is the method inactive?
   *
   */
  private String inactive;

  /**
   * Argument list of the method
   *
   */
  private ArrayList argList;

  /**
   * Argument list for method's input
   *
   */
  private ArrayList argListIn;

  /**
   * Argument list for method's output
   *
   */
  private ArrayList argListOut;

  /**
   * Get argument objects.
   *
   * @return A list of fields
   */
  public ArrayList getArgs() {
    return argList;
  }

  /**
   * Sets argument objects.
   *
   */
  public void setArgs(ArrayList args) {
    argList = args;
  }
  
  /**
   * Get input argument objects.
   *
   * @return A list of input fields
   */
  public ArrayList getInArgs() {
    return argListIn;
  }

  /**
   * Sets input argument objects.
   *
   */
  public void setInArgs(ArrayList args) {
    argListIn = args;
  }  
  
  /**
   * Get output argument objects.
   *
   * @return A list of output fields
   */
  public ArrayList getOutArgs() {
    return argListOut;
  }

  /**
   * Sets output argument objects.
   *
   */
  public void setOutArgs(ArrayList args) {
    argListOut = args;
  }

  /**
   * Get the external name of the method
   *
   * @return The object's external name
   */
  public String getName() {
    return name;
  }

  /**
   * Get the internal ID of the method
   *
   * @return Internal Seibel ID
   */
  public String getID() {
    return id;
  }

  /**
   * Is method hidden
   *
   * @return Is method hidden
   */
  public boolean isHidden() {
    // Throws NullPointerException when the hidden flag passed to the constructor was null; any
    // value other than "Y" (any case) counts as not hidden.
    if (hidden.equalsIgnoreCase("Y"))
      return true;
    return false;
  }

  /**
   * Is record active
   *
   * @return Is record active
   */
  public boolean isActive() {
    // Active only when the inactive flag is exactly "N" (any case); a null flag throws, and any
    // other text, "Y" included, counts as inactive.
    if (inactive.equalsIgnoreCase("N"))
      return true;
    return false;
  }

  /**
   * How many arguments (fields) does the method have
   * @return Number of fields associated with method
   */
  public int getArgCount() {
    // A null list means no arguments were set, so it counts as zero rather than throwing.
    if (argList == null)
      return 0;
    return argList.size();
  }

  /**
   * Get the field object
   *
   * @param argName External name of object
   * @return argument (field) object
   */
  public SiebServiceMethodArg getArg(String argName) {
    // Null or empty names, and a null or empty argument list, return null before the loop so the
    // cast and compare are never reached.
    if (argName == null || argName.length() == 0)
      return null;
    if (argList == null || argList.size() == 0)
      return null;
    SiebServiceMethodArg arg = null;
    for (int i=0; i < argList.size(); i++) {
      arg = (SiebServiceMethodArg) argList.get(i);
      // Compares against getName(), so an argument stored as "<value>" is found only by asking for
      // "Value"; the first match in list order wins.
      if (argName.equals(arg.getName()))
        return arg;
    }
    return null;
  }

  /**
   * Generate a Schema of the methods argument list
   *
   * @return Schema of method's arguments
   */
  public String getInputSchema() {
    // The input schema lists only names of arguments whose direction starts with "input" and that
    // are active and not hidden, as enumeration values of the Param name attribute.
    StringBuffer sb = new StringBuffer();
    // Add header
    createSchemaHeader(sb, BUSINESS_SERVICE_ROOT_ELEMENT);
    // Add elements
    if (argList != null) {
      // The enumeration block is opened only when a list exists; a non-empty list with no
      // qualifying argument still yields an empty restriction.
      createEnumTop(sb, BUSINESS_SERVICE_ARGUMENT_TAG);
      for (int i=0; i < argList.size(); i++) {
        SiebServiceMethodArg arg = (SiebServiceMethodArg)argList.get(i);
        String name = arg.getName();
        String direction = arg.getDirection();
        // Direction is lowercased but never used; it still throws NullPointerException for an
        // argument built with a null type.
        direction = direction.toLowerCase();
        if (arg.isInput()) {
          String storageType = arg.getStorageType();
          String dataType = arg.getDataType();
          // Only supports active and non-hidden fields
          if (arg.isActive() && (arg.isHidden()==false)) {
             // Argument names go into the attribute value without entityReplace, so a quote or
             // ampersand in a name produces invalid XML.
             sb.append(new StringBuffer("                    <xsd:enumeration value=\"").append(name).append("\"/>\n").toString());
          }     
        }
      }
      createEnumBot(sb);
    }
    // Add footer
    sb.append("      </xsd:sequence>\n");
    // The service and method names are fixed attribute values, so instance documents must carry
    // exactly these two strings.
    sb.append(new StringBuffer("      <xsd:attribute name=\"servicename\" type=\"xsd:string\" use=\"required\" fixed=\"").append(svcName).append("\"/>\n").toString());
    sb.append(new StringBuffer("      <xsd:attribute name=\"methodname\" type=\"xsd:string\" use=\"required\" fixed=\"").append(this.name).append("\"/>\n").toString());
    createSchemaEnd(sb);
    return sb.toString();
  }

  public String getRootElement() {
    return BUSINESS_SERVICE_ROOT_ELEMENT;
  }

  /**
   * Generate a Schema of the methods output document
   *
   * @return Schema of method's output doc
   */
  public String getOutputSchema() {
    // The output schema takes arguments whose direction ends with "output", so "InputOutput"
    // appears in both schemas.
    StringBuffer sb = new StringBuffer();
    // Add header
    createSchemaHeader(sb, BUSINESS_SERVICE_ROOT_ELEMENT);
    // Add elements
    if (argList != null) {
      createEnumTop(sb, BUSINESS_SERVICE_RESULTSET_TAG);
      for (int i=0; i < argList.size(); i++) {
        SiebServiceMethodArg arg = (SiebServiceMethodArg)argList.get(i);
        String name = arg.getName();
        String direction = arg.getDirection();
        direction = direction.toLowerCase();
        if (arg.isOutput()) {
          String storageType = arg.getStorageType();
          String dataType = arg.getDataType();
          if (arg.isActive() && (arg.isHidden()==false)) {
             sb.append(new StringBuffer("                    <xsd:enumeration value=\"").append(name).append("\"/>\n").toString());
          }
        }
      }
      createEnumBot(sb);
    }
    // Add footer
    sb.append("      </xsd:sequence>\n");
    // Status and reason attributes are required in every output document, whether the call
    // succeeded or failed.
    createStatusReason(sb);
    createSchemaEnd(sb);
    return sb.toString();
  }

  /**
   * Opens schema, root element, complexType and sequence; createSchemaEnd closes the last three,
   * and callers close the sequence themselves between these two calls.
   */
  public static void createSchemaHeader(StringBuffer sb, String name) {
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n");
    sb.append(new StringBuffer("  <xsd:element name=\"").append(name).append("\">\n").toString());
    sb.append("    <xsd:complexType>\n");
    sb.append("      <xsd:sequence>\n");
  }
  
  /**
   * Must be followed by createEnumBot, which closes the restriction, simpleType, attribute,
   * complexType and element opened here.
   */
  public static void createEnumTop(StringBuffer sb, String name) {
    sb.append(new StringBuffer("<xsd:element name=\"").append(name).append("\" minOccurs=\"0\" maxOccurs=\"unbounded\" >\n").toString());
    sb.append("    <xsd:complexType>\n");
    sb.append("        <xsd:sequence/>\n");
    sb.append("        <xsd:attribute name=\"name\" use=\"required\">\n");
    sb.append("            <xsd:simpleType>\n");
    sb.append("                <xsd:restriction base=\"xsd:string\">\n");
  }  
  
  public static void createEnumBot(StringBuffer sb) {
    sb.append("                </xsd:restriction>\n");
    sb.append("            </xsd:simpleType>\n");
    sb.append("        </xsd:attribute>\n");
    sb.append("        <xsd:attribute name=\"value\" type=\"xsd:string\" use=\"required\" />\n");
    sb.append("    </xsd:complexType>\n");
    sb.append("</xsd:element>\n");
  } 
  
  public static void createSchemaAny(StringBuffer sb, String name) {
    // Unlike the enumeration helpers, this one escapes the element name first.
    sb.append(new StringBuffer("<xsd:element name=\"").append(entityReplace(name)).append("\">\n").toString());
    sb.append("  <xsd:complexType>\n");
    sb.append("    <xsd:sequence>\n");
    sb.append("      <xsd:any processContents=\"skip\" namespace=\"##any\" />\n");
    sb.append("    </xsd:sequence>\n");
    sb.append("  </xsd:complexType>\n");
    sb.append("</xsd:element>\n");
  }

  /**
   * Must be called after the sequence is closed and before createSchemaEnd, since attributes
   * follow the content model inside the complexType.
   */
  public static void createStatusReason(StringBuffer sb) {
    sb.append(new StringBuffer("      <xsd:attribute name=\"").append(BUSINESS_SERVICE_STATUS_TAG).append("\" use=\"required\">\n").toString());
    sb.append("      \t\t<xsd:simpleType>\n");
    sb.append("      \t\t\t<xsd:restriction base=\"xsd:string\">\n");
    sb.append(new StringBuffer("      \t\t\t\t<xsd:enumeration value=\"").append(BUSINESS_SERVICE_STATUS_SUCCESS).append("\"/>\n").toString());
    sb.append(new StringBuffer("      \t\t\t\t<xsd:enumeration value=\"").append(BUSINESS_SERVICE_STATUS_FAILURE).append("\"/>\n").toString());
    sb.append("      \t\t\t</xsd:restriction>\n");
    sb.append("      \t\t</xsd:simpleType>\n");
    sb.append("      </xsd:attribute>\n");
    sb.append(new StringBuffer("      <xsd:attribute name=\"").append(BUSINESS_SERVICE_REASON_TAG).append("\" type=\"xsd:string\" use=\"required\" />\n").toString());
  }
  
  public static void createSchemaEnd(StringBuffer sb) {
    sb.append("    </xsd:complexType>\n");
    sb.append("  </xsd:element>\n");
    sb.append("</xsd:schema>\n");
  }

  /**
   * Replace invalid characters
   */
   public static String entityReplace(String msg){
     // Special case <value>
     if(msg.equalsIgnoreCase("<value>"))
       return "Value";
     // The extra 24 characters leave room for a few entity expansions before the buffer has to
     // grow; an entity adds up to five characters.
     StringBuffer sv = new StringBuffer(msg.length()+24);
     for(int i=0;i<msg.length();i++){
       char c = msg.charAt(i);
       switch(c){
         case '\'':
           sv.append("&apos;");
         break;
         case '"':
           sv.append("&quot;");
         break;
         case '<':
           sv.append("&lt;");
         break;
         case '>':
           sv.append("&gt;");
         break;
         case '&':
           sv.append("&amp;");
         break;
         default:
           sv.append(c);
       }//end switch
     }//end for
     return sv.toString();
   }
    
  public static void buildFaultResponse(String error, Document doc) {
    Element root = doc.createElement(BUSINESS_SERVICE_ROOT_ELEMENT);
    // Uses the literal "failure" rather than the status constant, so reassigning the constant does
    // not change this value.
    root.setAttribute(BUSINESS_SERVICE_STATUS_TAG, "failure");
    root.setAttribute(BUSINESS_SERVICE_REASON_TAG, entityReplace(error));
    // Appending a second root throws a DOMException, so the document passed in must have no
    // document element yet.
    doc.appendChild(root);
  }

  /**
   * Initialize field members
   *
   */
  private final void initFields() {
    svcName = null;
    name = null;
    id = null;
    hidden = null;
    inactive = null;
    argList = null;
    argListIn = null;
    argListOut = null;  
  }

  /**
   * Raw instantiation
   *
   * @param svcName Internal Seibel name of Business Service
   * @param name External name of method
   * @param id Internal ID name of method
   * @param hidden Is method hidden
   * @param inactive Is method inactive
   */

  public SiebServiceMethod(String svcName, String name, String id, String hidden, String inactive) {
    // Clears every field, including the three argument lists, which stay null until their setters
    // are called.
    initFields();
    this.svcName = svcName;
    this.name = name;
    this.id = id;
    this.hidden = hidden;
    this.inactive = inactive;
  }

 }
