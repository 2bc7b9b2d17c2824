package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapters.IEventNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** ***************************************************************************************************** */
/** Wrapper for a siebel integration object.  All knowledge of the underlying data source
/** and XSD schema generation for the integration object and its subordinate integration components and
/** integration component fields resides here. */
/** ***************************************************************************************************** */
public class IntegrationObject extends NodeBase implements IServiceNode, IEventNode {
    /**
     * Maps a character that is not allowed in an XML tag name to a suffix that starts with '_'.
     * Because '_' is itself escaped to "_und", every escaped name can be read back without
     * ambiguity. For example, "A_B C" becomes "A_undB_spcC".
     */
    private static HashMap charsToEscape;

    static {
        charsToEscape = new HashMap();

        charsToEscape.put(new Character(' '),   "_spc");
        charsToEscape.put(new Character('_'),   "_und");
        charsToEscape.put(new Character('"'),   "_dqt");
        charsToEscape.put(new Character('\''),  "_sqt");
        charsToEscape.put(new Character(':'),   "_cln");
        charsToEscape.put(new Character(';'),   "_scn");
        charsToEscape.put(new Character('('),   "_lpr");
        charsToEscape.put(new Character(')'),   "_rpr");
        charsToEscape.put(new Character('&'),   "_amp");
        charsToEscape.put(new Character(','),   "_cma");
        charsToEscape.put(new Character('#'),   "_pnd");
        charsToEscape.put(new Character('/'),   "_slh");
        charsToEscape.put(new Character('?'),   "_qst");
        charsToEscape.put(new Character('<'),   "_lst");
        charsToEscape.put(new Character('>'),   "_grt");
    }

    public String name() {return name;}
    public String properties() {return null;}

    /********************************************************************************************************/
    /** Gets the XML tag for this nodes root element.                                                       */
    /** @return XML tag.                                                                                    */
    /********************************************************************************************************/
    String getXMLTag() {return xmlTag;}

    /** The integration object Id. */
    String getId() {return id;}
    //--- "Y" or "N"
    String getInActive() {return inactive;}

    /**
     * Builds the schema lazily on the first call and caches it. If composeSchema fails, schema
     * stays null, so every later call tries again and returns null until a build succeeds.
     */
    String getSchema() {
        if (schema == null) {
            composeSchema();
        }

System.out.println(schema);

        return schema;
    }

    /********************************************************************************************************/
    /** Gets node type (IServiceNode).                                                                      */
    /** @return node type.                                                                                  */
    /********************************************************************************************************/
    public NodeKind kind() {return NodeKind.OPERATION;}

    /********************************************************************************************************/
    /** Gets XSD describing the document that should be submitted to execute service (IServiceNode).        */
    /** @return XSD.                                                                                        */
    /********************************************************************************************************/
    public String requestSchema() {return getSchema();}
    /********************************************************************************************************/
    /** Gets XML tag for the root element in the document that should be submitted to statement execution.  */
    /** This tag does not include the namespace prefix.                                                     */
    /** @return XML tag.                                                                                    */
    /********************************************************************************************************/
    public String requestRoot() {return xmlTag;}
    /********************************************************************************************************/
    /** Gets XSD describing document returned by service (IServiceNode).                                    */
    /** @return XSD.                                                                                        */
    /********************************************************************************************************/
    public String responseSchema() {return getSchema();}
    /********************************************************************************************************/
    /** Gets XML tag for the root element in the document returned by service.                             */
    /** This tag does not include the namespace prefix.                                                     */
    /** @return XML tag.                                                                                    */
    /********************************************************************************************************/
    public String responseRoot() {return xmlTag;}

    /********************************************************************************************************/
    /** Gets XSD describing the document that will be generated by event (IEventNode).                      */
    /** @return XSD.                                                                                        */
    /********************************************************************************************************/
    public String eventSchema() {return getSchema();}
    /********************************************************************************************************/
    /** Gets XML tag for the root element in the document that will be generated by event. */
    /** This tag does not include the namespace prefix.                                                     */
    /** @return XML tag.                                                                                    */
    /********************************************************************************************************/
    public String eventRoot() {return xmlTag;}

    /**
     * The reply schema and reply root are the same as the request, response and event ones,
     * because one integration object document serves every direction.
     */
    public String replySchema() {return getSchema();}
    public String replyRoot() {return xmlTag;}

    /**
     * Writes a leaf field as an xsd:element. An optional field gets minOccurs="0". No maxOccurs is
     * written, so the XSD default of one occurrence applies.
     */
    private final void composeSimpleElementField(StringBuffer sb, IntegrationComponentField icf) {
        sb.append("<xsd:element name=\"");
        sb.append(escapeXMLTagName(icf.getXMLTag()));
        sb.append("\"");

        //--- if it is not required set minOccurs to 0        
        if (!icf.getRequired()){ 
            sb.append(" minOccurs=\"0\" ");
        }

        sb.append(" type=\"");
        sb.append(icf.getXSDType());
        sb.append("\"/>");
    }

    /**
     * Writes a field as an xsd:attribute. use="required" is added only for required fields;
     * otherwise the XSD default, optional, applies.
     */
    private final void composeAttributeField(StringBuffer sb, IntegrationComponentField icf) {
        sb.append("<xsd:attribute name=\"");
        sb.append(escapeXMLTagName(icf.getXMLTag()));
        sb.append("\" type=\"");
        sb.append(icf.getXSDType());
        if (icf.getRequired()){ 
            sb.append("\" use=\"required");
        }   
        sb.append("\"/>");
    }

    /**
     * A non-attribute field that has nested element or attribute children is written as an
     * element with a complex type that holds those children.
     */
    private final void composeIntegrationComponentFieldSchema(StringBuffer sb, IntegrationComponentField icf) {
        if (icf.getIsAttribute()) {
            composeAttributeField(sb, icf);
        } 
        else {
            TreeMap elementChildren = icf.getElementChildren();
            ArrayList attributeChildren = icf.getAttributeChildren();

            //--- only fields without nested fields are rendered as simple elements
            if (elementChildren.size() == 0 && attributeChildren.size() == 0) {
                composeSimpleElementField(sb, icf);
            }
            else {
                sb.append("<xsd:element name=\"");
                sb.append(escapeXMLTagName(icf.getXMLTag()));
                sb.append(icf.getRequired() ? "\"" : "\" minOccurs=\"0\"");
                sb.append("><xsd:complexType mixed=\"true\"><xsd:sequence>");
                composeIntegrationComponentFieldSchemaFromMap(sb, elementChildren);
                sb.append("</xsd:sequence>");
                composeIntegrationComponentFieldSchemaFromList(sb, attributeChildren);
                sb.append("</xsd:complexType></xsd:element>");
            }
        }
    }

    private final void composeIntegrationComponentFieldSchemaFromList(StringBuffer sb, ArrayList list) {
        IntegrationComponentField icf;

        for (int i=0; i<list.size(); i++) {
            icf = (IntegrationComponentField)list.get(i);
            composeIntegrationComponentFieldSchema(sb, icf);
        }
    }

    /**
     * A TreeMap iterates in key order, so the fields are written sorted by their map key.
     */
    private final void composeIntegrationComponentFieldSchemaFromMap(StringBuffer sb, TreeMap m) {
        Iterator it = m.entrySet().iterator();
        Map.Entry entry = null;
        IntegrationComponentField icf;

        while (it.hasNext()) {
            entry = (Map.Entry)it.next();
            icf = (IntegrationComponentField)entry.getValue();
            composeIntegrationComponentFieldSchema(sb, icf);
        }
    }

    /**
     * Renders each component in key order. With topLevelMap the key is the Integer sequence, so
     * top-level components appear in ascending sequence order.
     */
    private final void composeIntegrationComponentSchemaFromMap(StringBuffer sb, TreeMap m) {
        Iterator it = m.entrySet().iterator();
        Map.Entry entry = null;
        IntegrationComponent ic;

        while (it.hasNext()) {
            entry = (Map.Entry)it.next();
            ic = (IntegrationComponent)entry.getValue();
            composeIntegrationComponentSchema(sb, ic);
        }
    }

    /********************************************************************************************************/
    /** Composes the XSD the represents the specified integration component (may be recursively called on   */
    /** the components children.                                                                            */
    /** @param sb output string buffer.                                                                     */
    /** @param icomp integration component structure.                                                       */
    /********************************************************************************************************/
    private final void composeIntegrationComponentSchema(StringBuffer sb, IntegrationComponent icomp) {

        //--- If we're dealing with a child integration component we need an enclosing element
        //--- that uses the integration component name as its proper name (since it's unique)
        //--- and the display name (that's what integration component names really are since the name field in the
        //--- integration component table is a guid) as the tag name (with special characters escaped)
        if (icomp.hasParent()) {
            // The wrapper element is optional and holds a sequence, so a child component may be
            // absent or appear inside its envelope tag.
            sb.append("<xsd:element name=\"");
            sb.append(escapeXMLTagName(icomp.getEnvelopeTagName()));
            sb.append("\" minOccurs=\"0\"><xsd:complexType><xsd:sequence>");
        }

        //--- enclosing (top level components should not be bounded but the required fields are)
        //--- how can an IC component field be optional if it belongs to a top-level integration component!?!
        sb.append("<xsd:element name=\"");
        sb.append(escapeXMLTagName(icomp.getXmlTag()));
        // A top-level component is written without minOccurs, so at least one occurrence is
        // required. A child component may appear zero times, and both kinds are unbounded.
        if (icomp.hasParent()){
            sb.append("\" minOccurs=\"0");
        } 
        sb.append("\" maxOccurs=\"unbounded\"><xsd:complexType><xsd:sequence>");

        //--- 1. render out the fields that are contained in this children
        composeIntegrationComponentFieldSchemaFromMap(sb, icomp.getTopLevelElementFields());

        //--- 2. render out the nested integration components
        composeIntegrationComponentSchemaFromMap(sb, icomp.getChildren());

        //--- 3. close sequence as it is in the previous step (should check if this is necessary)
        sb.append("</xsd:sequence>");

        //--- 4. render out the attributes that are contained in this children
        composeIntegrationComponentFieldSchemaFromList(sb, icomp.getTopLevelAttributeFields());

        //--- 5. close the element we start
        sb.append("</xsd:complexType></xsd:element>");

        //--- Close container element if it has parents
        if (icomp.hasParent()){
            // Closes the sequence, complexType and element opened by the wrapper above. It must
            // stay under the same hasParent() test so the tags stay balanced.
            sb.append("</xsd:sequence></xsd:complexType></xsd:element>");
        }
    }

    /********************************************************************************************************/
    /** Composes XSD describing the request and response schema's for this integration object (might want   */
    /** to split into two methods in the future but if that's the case we need to hang on to the XML tree).*/
    /********************************************************************************************************/
    private final void composeSchema() {
        // Any exception, such as a failed proxy lookup or a component whose named parent is not in
        // the list, is printed and swallowed. In that case schema stays null.
        try {
            //--- Get the array of component objects for this integration object
            ArrayList ics = proxy.getIntegrationComponentList(id);

            //--- We use Maps to collect components and fields into their nested structure
            TreeMap topLevelMap = new TreeMap();
            // Keyed by component name. If two components share a name, the later one replaces the
            // earlier one, and children are then attached to the one that remains.
            TreeMap allICs = new TreeMap();

            IntegrationComponent icomp;
            IntegrationComponentField icf;

            //--- Place all integration components in a map by name so we can lookup by parent name.
            //--- A tree map allows us to accumulate and sort by sequence
            for (int i=0; i<ics.size(); i++) {
                icomp = (IntegrationComponent)ics.get(i);
                allICs.put(icomp.getName(), icomp);
            }

            //--- Loop on the integration components for the specified integration object
            for (int j=0; j<ics.size(); j++) {
                icomp = (IntegrationComponent)ics.get(j);
                String pintcomp = icomp.getParentICName();

                //--- no parent name means this is a top-level component
                if (pintcomp == null || pintcomp.length() == 0) { 
                     // Keyed by sequence, so two top-level components with the same sequence
                     // collapse into one, and only the last one is rendered.
                     topLevelMap.put(new Integer(icomp.getSequence()), icomp);
                }
                else {
                    //--- a non-null parent intcomp name means this intcomp is a child of the
                    //--- named parent ... and so is a child!             
                    IntegrationComponent temp = (IntegrationComponent) allICs.get(pintcomp);
                    // If the parent name is not among this object's components, temp is null and
                    // this throws a NullPointerException, which aborts the whole schema build.
                    temp.addChild(icomp);
                }

                //--- Get the fields belonging to the this integration component
                ArrayList fields = proxy.getICFieldList(icomp.getId());
                TreeMap allFields = new TreeMap();

                //--- store all fields in a map by name (fields will have differente names but will belong
                //--- to same parent, as for example (childIntegrationComponent/parentICFieldName, childIntegrationComponent/childICFieldName) 
                for (int k=0; k<fields.size(); k++) {
                    icf = (IntegrationComponentField) fields.get(k);
                    // Fields are looked up only within their own component. A parent name that
                    // points into another component is not resolved here.
                    allFields.put(icf.getName(), icf);
                }

                //--- Loop once again to set parents/childs
                for (int l=0; l<fields.size(); l++) {
                    icf = (IntegrationComponentField)fields.get(l);
                    String xmlParent = icf.getXMLParentName();

                    if (xmlParent != null && xmlParent.length() > 0) {
                        IntegrationComponentField pf =
                                (IntegrationComponentField) allFields.get(xmlParent);
                        // A field whose XML parent name is not found is silently dropped. It is
                        // neither attached to a parent nor added as a top-level field.
                        if (pf != null) {
                            pf.addChild(icf);
                        }
                    }
                    else {
                        icomp.addTopLevelField(icf);
                    }
                }
            }

            // The root element's name is the escaped xmlTag, while requestRoot(), responseRoot()
            // and eventRoot() return xmlTag unescaped. The two differ whenever the tag contains an
            // escaped character.
            StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?><xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">");

            //--- Surround all the toplevel ic's with xml tag element
            sb.append("<xsd:element name=\"");
            sb.append(escapeXMLTagName(xmlTag));
            sb.append("\"><xsd:complexType><xsd:sequence>");
            composeIntegrationComponentSchemaFromMap(sb, topLevelMap);
            sb.append("</xsd:sequence></xsd:complexType></xsd:element>");

            sb.append("</xsd:schema>");

            schema = sb.toString();
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty name is returned unchanged. Characters outside charsToEscape are copied as
     * they are, so other characters that are invalid in tag names pass through.
     */
    static String escapeXMLTagName(String xmlTagName) {
        //--- replace special chars with their escape sequences

        if (xmlTagName == null || xmlTagName.length() == 0) {
            return xmlTagName;
        }

        StringBuffer sb = new StringBuffer();
        char[] c = xmlTagName.toCharArray();

        for (int i=0; i<c.length; i++) {
            String replace = (String)charsToEscape.get(new Character(c[i]));
            if (replace == null) {
                sb.append(c[i]);
            }
            else {
                sb.append(replace);
            }
        }

        return sb.toString();
    }

    /** Initializes variables. */
    private final void initFields() {
        name        = null;
        id          = null;
        inactive    = null;
        xmlTag      = null;
        schema      = null;
    }

    /********************************************************************************************************/
    /** Initializes the object with required arguments.                                                     */
    /** @param name integration object name.                                                                */
    /** @param id integration object id.                                                                    */
    /** @param inactive if "Y" indicates the integration object is no longer active.                        */
    /** @param xmlTag XML tag of element at root of IO document.                                            */
    /** @param proxy proxy for this <code>NodeBase</code>.                                                  */
    /** @param parent parent <code>NodeBase</code>.                                                         */
    /********************************************************************************************************/
    IntegrationObject(String name, String id, String inactive, String xmlTag, SiebelProxyBase proxy, NodeBase parent) {
        super(proxy, parent);

        initFields();

        this.name = name;
        this.id = id;
        this.inactive = inactive;
        this.xmlTag = xmlTag;
    }

    //------------------------------------------------------------------------------------------------------------------/
    //--- Variables
    //------------------------------------------------------------------------------------------------------------------/
    private String name;                        //--- Name of the integration object
    private String id;                          //--- Id of the integration object
    private String inactive;                    //--- Y-N
    private String xmlTag;                      //--- Root element tag
    private String schema;
}
