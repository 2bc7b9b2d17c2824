package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.IRPCNode;
import com.melnero.util.XMLUtils;

import java.util.List;

/**
 * Design-tree operation node that exposes a business component query as a service. The field lists
 * come in through setFlds after construction, while the counts are fixed in the constructor.
 */
public final class SiebBCQueryExQuery
        implements IDesignNode, IServiceNode, IRPCNode {
    /** Node name; think "Contact.SiebQueryPageQuery" */
    private String name;
    /** The number of input fields */
    private final int  iCount;
    /** The number of output fields */
    private final int  oCount;
    /** The input parameter list */
    private List       inFldList;
    /** The output parameter list */
    private List       outFldList;
    /** The parent of this node; think "Contact" */
    private IDesignNode   parent;

    /**
     * The lists are kept as given, not copied. Every loop bounded by iCount or oCount assumes each
     * list holds at least that many SiebBCField entries.
     */
    final void setFlds(List in, List out) {inFldList = in; outFldList = out;}
    /**
     * Return the number of input fields
     */
    final int  getInFldsCount() { return iCount;}
    /**
     * Return the number of output fields
     */
    final int  getOutFldsCount() {return oCount;}
    /**
     * Return the input parameter list
     */
    final List getInFlds() { return inFldList;}
    /**
     * Return the output parameter list
     */
    final List getOutFlds() {return outFldList;}
    /**
     * Return the name of this node
     */
    public final String name() { return name;}
    /**
     * Return the location/path of this node
     */
    public final String location() {
        // The path is the parent's location plus this name, e.g. "Contact" with
        // "SiebQueryPageQuery" gives "Contact/SiebQueryPageQuery". Calling this before a parent is
        // set throws a NullPointerException.
        return new StringBuffer().append(parent.location()).append('/').append(name).toString();
    }

    /**
     * Return the properties of this node as a single XML String
     * to support the Attributes and Properties dialog in the
     * Design Console.
     */
    public final String properties() {
        // The names and types are appended without escaping, so a '<' or '&' in them makes the
        // properties XML malformed.
        StringBuffer sb = new StringBuffer();
        sb.append("<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">\r\n");
        sb.append("  <simpleProperty name=\"iwaf.description\">").append(name).append("</simpleProperty>\r\n");
        sb.append("  <complexProperty name=\"input fields\">\r\n");
        // This iterates up to iCount, not the list size. A list shorter than the count throws, and
        // extra entries beyond the count are skipped.
        for (int i=0;  i<iCount; i++) {
            SiebBCField fld = (SiebBCField) inFldList.get(i);
            sb.append("    <simpleProperty name=\"").append(fld.getName()).append("\">");
            sb.append(fld.getType()).append("</simpleProperty>\r\n");
        }
        sb.append("  </complexProperty>\r\n");
        sb.append("  <complexProperty name=\"output fields\">\r\n");
        for (int i=0;  i<oCount; i++) {
            SiebBCField fld = (SiebBCField) outFldList.get(i);
            sb.append("    <simpleProperty name=\"").append(fld.getName()).append("\">");
            sb.append(fld.getType()).append("</simpleProperty>\r\n");
        }
        sb.append("  </complexProperty>\r\n");
        sb.append("</properties>\r\n");
        return sb.toString();
    }
    /**
     * Returns the kind of this node so the Design Console can use a
     * different icon appearance for it.
     */
    public final NodeKind   kind() {return NodeKind.OPERATION;}
    /**
     * Returns the child nodes of this node; an operation has none
     */
    public final IDesignNode [] children() { return new IDesignNode[0];}
    /**
     * Wraps the single "Siebel" element in an XSD schema. Its root must match requestRoot().
     */
    public final String requestSchema() {
        StringBuffer sb = new StringBuffer();
        sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n");
        sb.append(getInputSchema());
        sb.append("</xsd:schema>\n");
        return sb.toString();
    }
    public final String requestRoot() {return "Siebel";}
    /**
     * Wraps the single "SiebelResponse" element in an XSD schema. Its root must match
     * responseRoot().
     */
    public final String responseSchema() {
        StringBuffer sb = new StringBuffer();
        sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">\n");
        sb.append(getOutputSchema());
        sb.append("</xsd:schema>\n");
        return sb.toString();
    }
    public final String responseRoot() {return "SiebelResponse";}

    /**
     * Create a request schema for this operation
     */
    private final String getInputSchema() {
        StringBuffer sb = new StringBuffer();

        sb.append("  <xsd:element name=\"Siebel\">\r\n");
        sb.append("    <xsd:complexType>\r\n");
        sb.append("      <xsd:sequence>\r\n");
        // Every input field is declared as xsd:string whatever its Siebel type, in list order
        // within an xsd:sequence. Requests must therefore keep this order.
        for (int i=0;  i<iCount; i++) {
            SiebBCField fld = (SiebBCField) inFldList.get(i);
            String name = fld.getName();
            String type = "string";
            // Field names are encoded so that names which are not valid XML element names can
            // still be used as element names. The request side reverses this with decodeFldName.
            sb.append("        <xsd:element name=\"").append(encodeFldName(name)).append("\"");
            sb.append(" type=\"xsd:string\"/>\r\n");
        }
        sb.append("      </xsd:sequence>\r\n");
        sb.append("      <xsd:attribute name=\"location\" type=\"xsd:string\" use=\"optional\"");
        // The location attribute defaults to this node's path, so a request without it still
        // addresses this operation.
        sb.append(" default=\"").append(location()).append("\"/>\r\n");
        sb.append("    </xsd:complexType>\r\n");
        sb.append("  </xsd:element>\r\n");
        return sb.toString();
    }
    private final String getOutputSchema() {
        StringBuffer sb = new StringBuffer();
        sb.append("  <xsd:element name=\"SiebelResponse\">\r\n");
        sb.append("    <xsd:complexType>\r\n");
        sb.append("      <xsd:sequence>\r\n");

        // Each returned row becomes one "record" element. minOccurs 0 allows an empty result.
        sb.append("<xsd:element name=\"record\" minOccurs=\"0\" maxOccurs=\"unbounded\" >\r\n");
                sb.append("    <xsd:complexType>\r\n");
                                sb.append("        <xsd:sequence>\r\n");
        for (int i=0;  i<oCount; i++) {
            SiebBCField fld = (SiebBCField) outFldList.get(i);
            String name = fld.getName();
            String type = "string";
              sb.append("        <xsd:element name=\"").append(encodeFldName(name)).append("\"");
            sb.append(" type=\"xsd:string\"/>\r\n");
        }
        sb.append("        </xsd:sequence>\r\n");
                      sb.append("    </xsd:complexType>\r\n");
                  sb.append("</xsd:element>\r\n");
        sb.append("      </xsd:sequence>\r\n");

        // The status and reason declarations are added after the record sequence but inside the
        // same complexType, so they must come before the closing tags below.
        SiebServiceMethod.createStatusReason(sb);

        sb.append("    </xsd:complexType>\r\n");
        sb.append("  </xsd:element>\r\n");

        return sb.toString();
    }

    /**
     * Return the meta data of the input parameters of this service node
     */
    public final String inParametersDescription() {return getMeta(inFldList, true);}
    /**
     * Return the meta data of the output parameters of this service node
     */
    public final String outParametersDescription() {return getMeta(outFldList, false);}

    /**
     * Input metadata is wrapped in "parms" and output metadata in "row". A null list yields just
     * the empty wrapper.
     */
    private static final String getMeta(List flds, boolean isInput) {
        StringBuffer sb = new StringBuffer();
        if (isInput) sb.append("<parms>\n");
        else        sb.append("<row>\n");

        if (flds != null) {
            for (int i=0; i<flds.size(); i++) {
                SiebBCField fld = (SiebBCField) flds.get(i);
                String fldName = SiebBCQueryExQuery.encodeFldName(fld.getName());
                String fldType = "string";
                String fldDesc = "";
                sb.append("  <").append(fldName).append(" type=\"string\" description=\"");
                sb.append(fldDesc).append("\"/>\n");
            }
        }

        if (isInput) sb.append("</parms>\n");
        else        sb.append("</row>\n");


        return sb.toString();
    }

    /**
     * Every element name built from a field name goes through this method, and the matching
     * decodeFldName must be used when reading it back.
     */
    public static final String encodeFldName(String in) {
        return XMLUtils.encodeInvalidChars(in);
    }
    public static final String decodeFldName(String in) {
        return XMLUtils.decodeInvalidChars(in);
    }

    private final void reset() {
        name = null;
        inFldList = null;
        outFldList = null;
        parent = null;
    }
    /**
     * Constructor for a Siebel Business Component Query-by-Example operation
     * @param name name of this node; e.g., SiebelQueryQbe
     * @param parent the business component node this operation belongs to
     */
    public SiebBCQueryExQuery(String name, int iCount, int oCount, IDesignNode parent) {
        // reset() only nulls fields that are assigned again right after it, so construction leaves
        // every field set from the arguments.
        reset();
        this.name   = name;
        this.iCount = iCount;
        this.oCount = oCount;
        this.parent = parent;
    }
}
