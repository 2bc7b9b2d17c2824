package com.cydetia.adapter.siebelaf;

import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.IRPCNode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This class represents UPDATE executable operation on a Business Component.
 *
 */

public final class SiebBCUpdateRPC
        implements IRPCNode {
    /**
     * Request element names carry these prefixes: "s.Name" sets a value and "w.Name" restricts
     * which records are updated.
     */
    private static final String SET_PREFIX = "s.";
    private static final String WHERE_PREFIX = "w.";
    /** Numeric position of this operation under the type of a Siebel BC */
    private final int  index;
    /** The parent of this node; think "Contact" */
    private SiebBusinessComp  parent;
    private List fldList;

    /**
     * Return the name of this node
     */
    public final String name() {
        return ISiebelAdapter.BC_ACTIONS[index];
    }
    /**
     * Return the location/path of this node
     */
    public final String location() {
        // Index 8 into BC_ACTIONS names this node, so the path is for example "Contact/" followed
        // by that entry.
        return new StringBuffer().append(parent.location()).append('/').append(ISiebelAdapter.BC_ACTIONS[index]).toString();
    }

    /**
     * Return the properties of this node as a single XML String
     * to support the Attributes and Properties dialog in the
     * Design Console.
     */
    public final String properties() {
        String desc = "updateRPC provides a RPC style of UPDATE " + parent.name() + " SET column = expression WHERE predicates;";
        StringBuffer sb = new StringBuffer();
        sb.append("<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">\r\n");
        sb.append("  <simpleProperty name=\"iwaf.description\">").append(desc);
        sb.append("</simpleProperty>\r\n");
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
     * Return the meta data of the input parameters of this service node
     */
    public final String inParametersDescription() {
        // Each field is listed twice: first all SET variants, then all WHERE variants, all
        // optional strings.
        StringBuffer sb = new StringBuffer();
        sb.append("<parms>\n");
        if (fldList != null) {
            for (int i=0; i<fldList.size(); i++) {
                SiebBCField fld = (SiebBCField) fldList.get(i);
                String fldName = SET_PREFIX+SiebBCQueryExQuery.encodeFldName(fld.getName());
                String fldType = fld.getType();
                String fldDesc = "";
                sb.append("  <").append(fldName).append(" type=\"string\" description=\"");
                sb.append(fldDesc).append("\" required=\"false\"/>\n");
            }

            for (int i=0; i<fldList.size(); i++) {
                SiebBCField fld = (SiebBCField) fldList.get(i);
                String fldName = WHERE_PREFIX+SiebBCQueryExQuery.encodeFldName(fld.getName());
                String fldType = fld.getType();
                String fldDesc = "";
                sb.append("  <").append(fldName).append(" type=\"string\" description=\"");
                sb.append(fldDesc).append("\" required=\"false\"/>\n");
            }
        }
        sb.append("</parms>\n");
        return sb.toString();
    }
    /**
     * Return the meta data of the output parameters of this service node
     */
    public final String outParametersDescription() {
        // The update returns no columns, so the output row is empty.
        return "<row></row>";
    }

    /**
     * Split the update request's fields into SET and WHERE name/value lists.
     * Returns null on success or an error message.
     */
    public static final String  parseFields(Element e, ArrayList  sNameList, ArrayList  sValueList,
            ArrayList  wNameList, ArrayList  wValueList) {
        // The four lists are caller-owned and filled in place. Entries added before an error
        // return are left in them.
        if (e==null) return "missing update element from request";


        Element fld=DOMUtils.getFirstChild(e);
        // A request with no children at all is rejected, but a request containing only empty WHERE
        // values is accepted with nothing in the WHERE lists.
        if (fld==null) return "missing update fields";
        for (; fld!=null; fld=DOMUtils.getRight(fld)) {
            String  name = fld.getLocalName();
            String value = DOMUtils.getValue(fld);
            // SET values are kept even when null or empty, so they can clear a field. Empty WHERE
            // values are dropped instead, so they never restrict the match.
            if (name.startsWith(SET_PREFIX)) {
                name = name.substring(SET_PREFIX.length());
                sNameList.add(SiebBCQueryExQuery.decodeFldName(name));
                sValueList.add(value);
            }
            else if (name.startsWith(WHERE_PREFIX)) {
                if (value != null && value.length()>0) {
                    name = name.substring(WHERE_PREFIX.length());
                    wNameList.add(SiebBCQueryExQuery.decodeFldName(name));
                    wValueList.add(value);
                }
            }
            else
                return "field name format error [" + name + ']';
        }

        return null;
    }

    private final void reset() {
        parent = null;
        fldList = null;
    }
    /**
     * Constructor for a Siebel Business Component update RPC operation
     * @param parent the business component node this operation belongs to
     */
    public SiebBCUpdateRPC(SiebBusinessComp parent) {
        reset();
        // Index 8 selects this operation's name in ISiebelAdapter.BC_ACTIONS.
        index        = 8;
        this.parent  = parent;
        fldList = parent.getFields();
    }
}
