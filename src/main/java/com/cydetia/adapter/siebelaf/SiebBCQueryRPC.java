package com.cydetia.adapter.siebelaf;

import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.IRPCNode;
import com.cydetia.common.IContext;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents a RPC executable query operation on a Business Component.
 */

public final class SiebBCQueryRPC
        implements IRPCNode {
    /** Numeric position of this operation under the type of a Siebel BC */
    private final int  index;
    /** The parent of this node */
    private SiebBusinessComp  parent;
    /**
     * This is the parent's full field list, shared rather than copied, and it serves as both the
     * input and the output description.
     */
    private List fldList;

    /**
     * Return the name of this node
     */
    public final String name() {
        // Index 6 into BC_ACTIONS is set in the constructor. Changing the order of that array
        // renames this operation.
        return ISiebelAdapter.BC_ACTIONS[index];
    }
    /**
     * Return the location/path of this node
     */
    public final String location() {
        return new StringBuffer().append(parent.location()).append('/').append(ISiebelAdapter.BC_ACTIONS[index]).toString();
    }

    /**
     * Return the properties of this node as a single XML String
     * to support the Attributes and Properties dialog in the
     * Design Console.
     */
    public final String properties() {
        String desc = "queryRPC provides a RPC style of SELECT * FROM " + parent.name() + '.';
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
    public final String inParametersDescription() {return getMeta(fldList, true);}
    /**
     * Return the meta data of the output parameters of this service node
     */
    public final String outParametersDescription() {return getMeta(fldList, false);}

    private static final String getMeta(List flds, boolean isInput) {
        StringBuffer sb = new StringBuffer();
        if (isInput) sb.append("<parms>\n");
        else       sb.append("<row rowset=\"true\">\n");
        if (flds != null) {
            for (int i=0; i<flds.size(); i++) {
                SiebBCField fld = (SiebBCField) flds.get(i);
                String fldName = SiebBCQueryExQuery.encodeFldName(fld.getName());
                String fldType = fld.getType();
                String fldDesc = "";
                sb.append("  <").append(fldName).append(" type=\"string\" description=\"");
                sb.append(fldDesc).append("\" required=\"false\"/>\n");
            }
        }
        if (isInput) sb.append("</parms>\n");
        else      sb.append("</row>\n");
        return sb.toString();
    }
    /**
     * Set a search spec for every non-empty child element of the request,
     * activate the given fields, execute the query and append all matching
     * records to the document under a SiebelResponse element.
     * Returns null on success or the Siebel error message.
     */
    public static final String  execute(SiebelBusComp  m_busComp, Element root, Document  doc, ArrayList  fullFldList,
                                        IContext context ) {
    // Any non-empty request child becomes a search spec on the decoded field name. Empty or
    // missing values are ignored, so an empty request selects every record.
    try {
        //find all the restrictions and set them up
        for (Element e=DOMUtils.getFirstChild(root); e!=null; e=DOMUtils.getRight(e)) {
            String name = SiebBCQueryExQuery.decodeFldName(e.getLocalName());
            String value = DOMUtils.getValue(e);
            if (value!=null && value.length()>0)
            m_busComp.setSearchSpec(name, XDSiebelAdapter.prepareSearchSpec(value));
        }

        //set up the output variables
        for (int i=0; i<fullFldList.size(); i++) {
            String fldName = (String) fullFldList.get(i);
            m_busComp.activateField(fldName);
        }

        //execute
        m_busComp.executeQuery(false);

        //fetch all the output
        boolean      findRec = false;
        Element  ret = doc.createElement("SiebelResponse");
        // firstRecord() followed by nextRecord() walks the whole result set. Every row is
        // materialized in memory under one response element.
        if (m_busComp.firstRecord()) {
            addOneRecord(m_busComp, doc, ret, fullFldList);
            while (m_busComp.nextRecord()) {
                addOneRecord(m_busComp, doc, ret, fullFldList);
            }

            findRec = true;
        }

        // An empty result is not an error. It is flagged through the context attribute, and the
        // method still returns null with an empty SiebelResponse.
        if (!findRec) context.setAttribute("iwaf.recNotFound", "true");
        // The response is appended as a child of the document itself, so the document must not
        // already have a root element.
        doc.appendChild(ret);

        return null;
    }
    catch (SiebelException se) {
            se.printStackTrace();
        return se.getMessage();
    }
    }
    /**
     * Builds one "record" whose children follow the order of the field list. A field that fails to
     * read is omitted, and a null value becomes empty text.
     */
    private static final void addOneRecord(SiebelBusComp m_busComp, Document  doc, Element  ret, ArrayList  tmp) {
        Element rec = doc.createElement("record");
        Element fld = null;
        for (int i=0; i<tmp.size(); i++) {
            String fldName = (String) tmp.get(i);
            fld = doc.createElement(SiebBCQueryExQuery.encodeFldName(fldName));
            String value;
            try {
                value = m_busComp.getFieldValue(fldName);
            }
            catch (SiebelException se) {
                // fields that cannot be read are left out of the record
                continue;
            }

            if (value == null) value = "";
            DOMUtils.setValue(fld, value);
            rec.appendChild(fld);
        }

        ret.appendChild(rec);

    }

    private final void reset() {
        parent = null;
        fldList = null;
    }
    /**
     * Constructor for a Siebel Business Component query RPC operation
     * @param parent the business component node this operation belongs to
     */
    public SiebBCQueryRPC(SiebBusinessComp parent) {
        reset();
        // Index 6 selects this operation's name in ISiebelAdapter.BC_ACTIONS.
        index        = 6;
        this.parent  = parent;
        // The parent must already know its fields, because the list is read once here.
        fldList = parent.getFields();
    }
}
