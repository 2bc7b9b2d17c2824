/*
 * Describes one callable method of a named service as both a design-tree node and an RPC node, and
 * renders its argument list as XML text. Arguments arrive through setArgs; getInputSchema and
 * getOutputSchema filter them by direction, active and hidden flags into XSD enumerations, and
 * metadata, requestSchema and responseSchema wrap those fragments. getFldProperty builds a
 * column-wise property table once, caches it in fldProperty, and properties serves that cache. The
 * static create helpers append fixed XSD pieces to a caller's buffer and only nest correctly when
 * called as header, enum top, enum bottom, end.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.IRPCNode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SiebServiceMethod implements IDesignNode, IRPCNode {

//
// Data Members
//
  private String      svcName;
  private String      name;
  private String      id;
  private String      hidden;
  private String      inactive;
  /**
   * Ordered arguments, each cast to SiebServiceMethodArg by every builder, so any other element
   * type fails with ClassCastException. It stays null until setArgs runs, which sends the schema
   * builders down their no-argument branch.
   */
  private ArrayList   argList;
  /**
   * Only the getters and setters touch argListIn and argListOut; every schema, metadata and
   * property builder reads argList instead.
   */
  private ArrayList   argListIn;
  private ArrayList   argListOut;
  /**
   * Lazily built property table; once set it is returned unchanged by getFldProperty and
   * properties.
   */
  private String      fldProperty;
  

  
//
// Method Members
//
  public ArrayList getArgs () {
    return argList;
  }
  
  /**
   * Replacing the list does not reset fldProperty, so a table built earlier keeps describing the
   * previous arguments.
   */
  public void setArgs (ArrayList args) {
    this.argList = args;
  }

  public ArrayList getInArgs () {
    return argListIn;
  }
  
  public void setInArgs (ArrayList args) {
    this.argListIn = args;
  }
  
  public ArrayList getOutArgs () {
    return argListOut;
  }
  
  public void setOutArgs (ArrayList args) {
    this.argListOut = args;
  }
  
  public String getName () {
    return name;
  }
  
  public String getID () {
    return id;
  }
  
  public boolean isHidden () {
    // Only "Y" in any case counts as hidden; "N", "" or any other value is visible, and hidden
    // must be non-null.
    if ( hidden.equalsIgnoreCase("Y") ) {
      return true;
    }
    return false;
  }
  
  public boolean isActive () {
    // The flag is inverted: the method is active only when inactive equals "N" ignoring case, so
    // "n" is active and "" is not.
    if ( inactive.equalsIgnoreCase("N") ) {
      return true;
    }
    return false;
  }
  
  public int getArgCount () {
    if ( argList == null ) {
      return 0;
    }
    return argList.size();
  }
  
  public SiebServiceMethodArg getArg (String argName) {
    if ( argName == null || argName.length() == 0 ) {
      return null;
    }
    
    if ( argList == null || argList.size() == 0 ) {
      return null;
    }
    
    SiebServiceMethodArg     arg;
    
    // Linear, case-sensitive match against arg.getName(), which reports a stored "<value>" as
    // "Value", so looking up "Value" finds that argument while "<value>" does not.
    for ( int i = 0  ; i < argList.size() ; i++ ) {
      arg = (SiebServiceMethodArg)argList.get ( i );
      if ( argName.equals( arg.getName() ) ) {
        return arg;
      }
    }
    
    return null;
  }
  
  public String getInputSchema () {
    StringBuffer       sb = new StringBuffer();
    
    // With arguments, the root element holds a sequence of repeatable Param elements whose name
    // attribute is restricted to the listed input names; without arguments the root only gets the
    // location attribute.
    if ( argList != null ) {
      SiebServiceMethodArg       arg;
      String                     name;
          
      createSchemaHeader( sb, "Siebel" );
      createEnumTop( sb, "Param" );
      
      for ( int i = 0 ; i < argList.size() ; i++ ) {
        arg = (SiebServiceMethodArg)argList.get( i );
        name = arg.getName();
        // An argument is listed only if it is input, active and not hidden; for example an
        // "Input/Output" argument with inactive "N" and hidden "N" appears here and also in the
        // output schema.
        if ( arg.isInput() && arg.isActive() && ( !arg.isHidden() ) ) {
          sb.append( new StringBuffer( "                    <xsd:enumeration value=\"" ).append( name ).append( "\"/>\r\n" ).toString() );
        }
      }
      
      createEnumBot( sb );
      // Closes the sequence opened by createSchemaHeader before any attribute is added, since XSD
      // requires attributes after the content model.
      sb.append( "      </xsd:sequence>\r\n" );
        
    } else {
      // Opens the element and complexType without a sequence, so createSchemaEnd still closes a
      // balanced pair.
      sb.append( "  <xsd:element name=\"Siebel\">\r\n" );
      sb.append("    <xsd:complexType>\r\n");
    }
    
    // The location attribute defaults to this method's path, e.g. root/Acct/Query for service Acct
    // and method Query.
    sb.append( new StringBuffer( "      <xsd:attribute name=\"location\" type=\"xsd:string\" use=\"optional\" default=\"").append(location()).append( "\"/>\r\n" ).toString() );
    createSchemaEnd( sb );
    
    return sb.toString();
  }
  
  public String getRootElement () {
    return "Siebel";
  }
  
  public String getOutputSchema () {
    StringBuffer       sb = new StringBuffer();
    
    if ( argList != null ) {
      SiebServiceMethodArg       arg;
      String                     name;
          
      createSchemaHeader( sb, "SiebelResponse" );
      createEnumTop( sb, "Result" );
      
      for ( int i = 0 ; i < argList.size() ; i++ ) {
        arg = (SiebServiceMethodArg)argList.get(i);
        name = arg.getName();
        // Same filter as the input schema but on isOutput, under the Result element.
        if ( arg.isOutput() && arg.isActive() && (!arg.isHidden() ) ) {
          sb.append( new StringBuffer( "                    <xsd:enumeration value=\"" ).append( name ).append( "\"/>\r\n" ).toString() );
        }
      }
      
      createEnumBot( sb );
      sb.append( "      </xsd:sequence>\r\n" );
        
    } else {
      sb.append( "  <xsd:element name=\"SiebelResponse\">\r\n" );
      sb.append("    <xsd:complexType>\r\n");
    }
    
    // The status attribute is required and limited to success or failure; reason is optional,
    // matching what buildFaultResponse writes.
    createStatusReason( sb );
    createSchemaEnd( sb );
    return sb.toString();
  }

  public static final void createSchemaHeader (StringBuffer sb, String name) {
    sb.append( new StringBuffer( "  <xsd:element name=\"" ).append( name ).append( "\">\r\n" ).toString() );
    sb.append("    <xsd:complexType>\r\n");
    sb.append("      <xsd:sequence>\r\n");
  }

  public static final void createEnumTop (StringBuffer sb, String name) {
    // The enumeration values that follow become the allowed values of the name attribute, and
    // createEnumBot adds a required free-text value attribute beside it.
    sb.append( new StringBuffer( "<xsd:element name=\"" ).append( name ).append( "\" minOccurs=\"0\" maxOccurs=\"unbounded\" >\r\n" ).toString() );
    sb.append("    <xsd:complexType>\r\n");
    sb.append("        <xsd:attribute name=\"name\" use=\"required\">\r\n" );
    sb.append("            <xsd:simpleType>\r\n" );
    sb.append("                <xsd:restriction base=\"xsd:string\">\r\n");
  }

  public static final void createEnumBot (StringBuffer sb) {
    sb.append("                </xsd:restriction>\r\n" );
    sb.append("            </xsd:simpleType>\r\n" );
    sb.append("        </xsd:attribute>\r\n" );
    sb.append("        <xsd:attribute name=\"value\" type=\"xsd:string\" use=\"required\" />\r\n");
    sb.append("    </xsd:complexType>\r\n");
    sb.append("</xsd:element>\r\n");
  }
  
  public static final void createSchemaAny (StringBuffer sb, String name) {
    // The element name is escaped through entityReplace, and its content accepts any element
    // without validation.
    sb.append( new StringBuffer( "<xsd:element name=\"").append( SiebServiceMethod.entityReplace( name ) ).append( "\">\r\n" ).toString() );
    sb.append("  <xsd:complexType>\r\n");
    sb.append("    <xsd:sequence>\r\n");
    sb.append("      <xsd:any processContents=\"skip\" namespace=\"##any\" />\r\n");
    sb.append("    </xsd:sequence>\r\n");
    sb.append("  </xsd:complexType>\r\n");
    sb.append("</xsd:element>\r\n");
  }

  public static final void createStatusReason (StringBuffer sb) {
    sb.append("      <xsd:attribute name=\"status\" use=\"required\">\r\n");
    sb.append("        <xsd:simpleType>\r\n");
    sb.append("          <xsd:restriction base=\"xsd:string\">\r\n");
    sb.append("            <xsd:enumeration value=\"success\"/>\r\n");
    sb.append("            <xsd:enumeration value=\"failure\"/>\r\n");
    sb.append("          </xsd:restriction>\r\n");
    sb.append("        </xsd:simpleType>\r\n");
    sb.append("      </xsd:attribute>\r\n");
    sb.append("      <xsd:attribute name=\"reason\" type=\"xsd:string\" use=\"optional\" />\r\n");
  }

  public static final void createSchemaEnd (StringBuffer sb) {
    sb.append("    </xsd:complexType>\r\n");
    sb.append("  </xsd:element>\r\n");
  }

  /**
   * msg must not be null. The "<value>" check runs before escaping, so that exact name becomes
   * "Value" rather than "&lt;value&gt;". Otherwise each of < > & ' " becomes its entity, for
   * example a"b turns into a&quot;b.
   */
  public static final String entityReplace ( String msg ) {
    // special case for <value> field name
    if ( msg.equalsIgnoreCase( "<value>" ) )
      return "Value";
    StringBuffer sv = new StringBuffer(msg.length()+24);
    for ( int i = 0; i < msg.length(); i++ ) {
      char c = msg.charAt(i);
      switch (c) {
      case '<': sv.append("&lt;"); break;
      case '>': sv.append("&gt;"); break;
      case '&': sv.append("&amp;"); break;
      case '\'': sv.append("&apos;"); break;
      case '"': sv.append("&quot;"); break;
      default: sv.append(c);
      }
    }
    return sv.toString();
  }

  public static final void buildFaultResponse (String error, Document doc) {
    Element root = doc.createElement( "SiebelResponse" );
    root.setAttribute( "status", "failure" );
    // error must be non-null because entityReplace calls equalsIgnoreCase on it.
    root.setAttribute( "reason", entityReplace( error ) );
    // The element becomes the document's root, so doc must not already have a document element or
    // DOM rejects the append.
    doc.appendChild( root );
  }
    
  
  final public String getFldProperty () {
    if ( fldProperty != null ) {
      return fldProperty;
    }
    
    // No table is cached when there are no arguments, so each call repeats this check and returns
    // null.
    if ( argList == null || argList.size() == 0 ) {
      return null;
    }
    
    StringBuffer root = new StringBuffer();
    root.append( "<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">\r\n" );
    
    root.append( new StringBuffer( "  <simpleProperty name=\"iwaf.description\">").append( name ).append( "</simpleProperty>\r\n" ).toString() );
    
    root.append( new StringBuffer( "  <collection  name=\"Table\" description=\"" ).append( name ).append( " Fields\">\r\n" ).toString() );
   
    SiebServiceMethodArg     fld;
    StringBuffer             sbName    = new StringBuffer();
    StringBuffer             sbDType   = new StringBuffer();
    StringBuffer             sbSType   = new StringBuffer();
    StringBuffer             sbMV      = new StringBuffer();
    StringBuffer             sbRequired = new StringBuffer();
    
    sbName.append( "    <column name=\"Name\" type=\"string\">\r\n" );
    sbDType.append( "    <column name=\"Data Type\" type=\"string\">\r\n" );
    sbSType.append( "    <column name=\"Storage Type\" type=\"string\">\r\n" );
    sbMV.append( "    <column name=\"Input/Output\" type=\"string\">\r\n" );
    sbRequired.append( "    <column name=\"Required\" type=\"boolean\">\r\n" );
    
    // Five column buffers grow in step, one field per argument each, so the i-th field of every
    // column describes argument i.
    for ( int i = 0 ; i < argList.size() ; i++ ) {
      fld = (SiebServiceMethodArg)argList.get( i );
      
      sbName.append( new StringBuffer( "      <field>").append( fld.getName() ).append( "</field>\r\n" ).toString() );

      sbDType.append( new StringBuffer( "      <field>").append( fld.getDataType() ).append( "</field>\r\n" ).toString() );

      sbSType.append( new StringBuffer( "      <field>").append( fld.getStorageType() ).append( "</field>\r\n" ).toString() );

      String tmp;
      // Any argument that is not input is labelled Output, whether or not isOutput holds.
      if ( fld.isInput() ) {
        if ( fld.isOutput() ) {
          tmp = "Input/Output";
        } else {
          tmp = "Input";
        }
      } else {
        tmp = "Output";
      }
      sbMV.append( new StringBuffer( "      <field>").append( tmp ).append( "</field>\r\n" ).toString() );

      // Appending the boolean writes the text true or false, matching the boolean column type.
      sbRequired.append( new StringBuffer( "      <field>").append( fld.isRequired() ).append( "</field>\r\n" ).toString() );
    }
    
    sbName.append( "    </column>\r\n" );
    sbDType.append( "    </column>\r\n" );
    sbSType.append( "    </column>\r\n" );
    sbMV.append( "    </column>\r\n" );
    sbRequired.append( "    </column>\r\n" );
    root.append( sbName.toString() );
    root.append( sbDType.toString() );
    root.append( sbSType.toString() );
    root.append( sbMV.toString() );
    root.append( sbRequired.toString() );
    
    root.append( "  </collection>\r\n" );
    
    root.append( "</properties>\r\n" );
    
    fldProperty = root.toString();
    
    return fldProperty;
  }
  
  

//
// IDesignNode interface
//
  public IDesignNode[] children () {
    if ( argList == null || argList.size() == 0 ) {
      return new IDesignNode[0];
    }
    
    IDesignNode[] rets = new IDesignNode[argList.size()];
    
    for ( int i = 0 ; i < argList.size() ; i++ ) {
      // Arguments are exposed in list order as child nodes, each cast to IDesignNode.
      rets[i] = (IDesignNode)argList.get(i);
    }
    return rets;
  }
  
  public String name() {
    return name;
  }
  
  public String location () {
    // Uses the second entry of ISiebelAdapter.LOCATION_ROOTS as prefix, then the service and
    // method names separated by slashes.
    return new StringBuffer().append( ISiebelAdapter.LOCATION_ROOTS[1] ).append( '/' ).append( svcName ).append( '/' ).append( name ).toString();
  }
  
  public String metadata () {
    
    StringBuffer       sb = new StringBuffer();
    
    sb.append( "<metadata xmlns=\"urn:schemas-melnero-com:dec2002:adapters:metadata\">\r\n" );
    
    sb.append( "  <types>\r\n" );
    sb.append( "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\r\n" );
    // Both request and response element declarations share one schema block inside types.
    sb.append( getInputSchema() );
    sb.append( getOutputSchema() );
    sb.append( "</xsd:schema>\r\n" );
    
    sb.append( "  </types>\r\n" );
    sb.append( new StringBuffer( "  <message location=\"" ).append( location() ).append( "\" name=\"mRpc\">\r\n" ).toString() );
    sb.append( "    <input>\r\n" );
    sb.append( "      <rpc>\r\n" );
    // Unlike the schema builders, addParam ignores hidden and active flags and lists every
    // argument of the given direction.
    addParam( sb, argList, true );
    sb.append( "      </rpc>\r\n" );
    sb.append( "    </input>\r\n" );
    sb.append( "    <output>\r\n" );
    sb.append( "      <rpc>\r\n" );
    addParam( sb, argList, false );
    sb.append( "      </rpc>\r\n" );
    sb.append( "    </output>\r\n" );
    sb.append( "  </message>\r\n" );
    
    sb.append( new StringBuffer( "  <message location=\"" ).append( location() ).append( "\" name=\"mDoc\">\r\n" ).toString() );
    sb.append( "    <input>\r\n" );
    // These root names must match getRootElement and responseRoot so the document message points
    // at the elements declared above.
    sb.append( "      <doc rootElementID=\"Siebel\"/>\r\n" );
    sb.append( "    </input>\r\n" );
    sb.append( "    <output>\r\n" );
    sb.append( "      <doc rootElementID=\"SiebelResponse\"/>\r\n" );
    sb.append( "    </output>\r\n" );
    sb.append( "  </message>\r\n" );
    
    sb.append( "</metadata>" );
    
    return sb.toString();
  }

  private static final void addParam (StringBuffer sb, ArrayList flds, boolean isInput ) {
    if ( flds == null ) {
      return;
    }
    
    SiebServiceMethodArg       fld;
    boolean                    inOut;
    
    for ( int i = 0 ; i < flds.size() ; i++ ) {
      fld = (SiebServiceMethodArg)flds.get(i);
      
      if ( isInput ) {
        // An input-output argument passes both checks and appears in both the input and output rpc
        // lists.
        inOut = fld.isInput();
      } else {
        inOut = fld.isOutput();
      }
      if ( inOut ) {
        // Each param carries the converted data type, the raw direction text as description, and
        // isRequired as true or false.
        sb.append( new StringBuffer( "        <param name=\"" ).append( fld.getName() ).append( '"' ).toString() );
        sb.append( new StringBuffer( " type=\"" ).append( fld.getDataType() ).append( '"' ).toString() );
        sb.append( new StringBuffer( " description=\"" ).append( fld.getDirection() ).append( '"' ).toString() );
        sb.append( new StringBuffer( " required=\"" ).append( fld.isRequired() ).append( "\"/>\r\n" ).toString() );
      }
    }
  }
  
  public String properties() {
    if ( fldProperty != null ) {
      return fldProperty;
    }
    
    return getFldProperty();
  }
  
  public NodeKind kind() {
    return NodeKind.OPERATION;
  }
  
//
// IRPCNode interface
//

  public String inParametersDescription () {
    // A null list is swapped for an empty one so the wrapper tags are still produced.
    return getMeta( argList == null ? new ArrayList() : argList, true );
  }
  
  public String outParametersDescription () {
    return getMeta( argList == null ? new ArrayList() : argList, false );
  }
  
  static final String getMeta ( List flds, boolean isInput ) {
    StringBuffer              sb = new StringBuffer();
    
    if ( isInput ) {
      sb.append( "<parms>\n" );
    } else {
      sb.append( "<row>\n" );
    }
    
    SiebServiceMethodArg       fld;
    
    for ( int i = 0 ; i < flds.size() ; i++ ) {
      fld = (SiebServiceMethodArg)flds.get(i);
      
      // The name is passed through SiebBCQueryExQuery.encodeFldName before it is used as an
      // element name.
      String         fldName = SiebBCQueryExQuery.encodeFldName( fld.getName() );
      String         fldDType = fld.getDataType();
      String         fldDesc = fld.getDirection();
      
      if ( isInput && fld.isInput() ) {
          // Every entry is written with type string and required true regardless of the argument's
          // data type or optional flag.
          sb.append( new StringBuffer( "  <" ).append( fldName ).append( " type=\"string\" description=\"" ).append( fldDesc ).append( "\" required=\"true\"/>\n" ).toString() );
      }
      if ( !isInput && fld.isOutput() ) {
          sb.append( new StringBuffer( "  <" ).append( fldName ).append( " type=\"string\" description=\"" ).append( fldDesc ).append( "\" required=\"true\"/>\n" ).toString() );
      }
    }
    
    if ( isInput ) {
      sb.append( "</parms>\n" );
    } else {
      sb.append( "</row>\n" );
    }
    
    return sb.toString();
  }
  
  public String requestSchema () {
    StringBuffer       sb = new StringBuffer();
    
    // Wraps the input fragment in a standalone schema, using "\n" line ends where metadata uses
    // "\r\n".
    sb.append( "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n" );
    
    sb.append( getInputSchema () );
    
    sb.append( "</xsd:schema>\n" );
    
    return sb.toString();
  }
  
  public String requestRoot () {
    return getRootElement();
  }
  
  public String responseSchema () {
    StringBuffer       sb = new StringBuffer();
    
    sb.append( "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n" );
    
    sb.append( getOutputSchema() );
    
    sb.append( "</xsd:schema>\n" );
    
    return sb.toString();
  }
  
  public String responseRoot () {
    return "SiebelResponse";
  }
  

//
// Constructors
//
  private final void init () {
    svcName               = null;
    name                  = null;
    id                    = null;
    hidden                = null;
    inactive              = null;
    argList               = null;
    argListIn             = null;
    argListOut            = null;
    fldProperty           = null;
  }
  
  public SiebServiceMethod (String svcName, String name, String id, String hidden, String inactive) {
    // init nulls every field first, so argList, the in and out lists and the property cache start
    // null and getArgCount returns 0.
    init();
    this.svcName    = svcName;
    this.name       = name;
    this.id         = id;
    this.hidden     = hidden;
    this.inactive   = inactive;
  }

}
