/*
 * Rewrites call parameters inside a parsed XML document in place, in two directions.
 * elements2Attributes turns each child of a "params" node into a generic "param" element that
 * keeps the old element name in a "name" attribute, and attributes2Elements reverses that by
 * naming each element after its "name" attribute. Both entry points walk the root's children: they
 * convert the direct "params" children of each "callMethod" node, and they hand other nodes to a
 * helper that looks for params under nested callMethod children. The helpers build replacement
 * nodes through the document and swap them in with replace, so the tree passed in is changed.
 */
package com.cydetia.jde;

import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.idom.XmlDocument;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

public class Convertor {
    
    /**
     * Example: <params><param name="qty" id="1">5</param></params> becomes <params><qty id="1"
     * idref="">5</qty></params>; the "name" attribute is not kept, and id and idref are both
     * present afterwards.
     */
    public static void attributes2Elements(IDocument doc) {
        INode root = doc.getRootTree();
        List callList = root.getAllChildren();
        int callListLen = callList.size();
        for (int j=0;j<callListLen;j++){
            INode callNode = (INode)callList.get(j);
            // callMethod is matched ignoring case, while params below must match exactly.
            if(callNode.getName().equalsIgnoreCase("callMethod")) {
                List childList = callNode.getAllChildren();
                int childLstLen = childList.size();
                for (int k=0;k<childLstLen;k++){
                    INode childNode = (INode)childList.get(k);
                    if(childNode.getName().equals("params")) {
                        // chk is false, so the whole params node is rebuilt and replaced as one
                        // new node.
                        setCallChildElementsA2E(childNode, doc, false);
                    } else {
                        setNonCallChildElementsA2E(childNode, doc);
                    }
                }
            } else {
                setNonCallChildElementsA2E(callNode, doc);
            }
        }    
    }

    /**
     * Example: <params><qty id="1">5</qty></params> becomes <params><param name="qty"
     * id="1">5</param></params>; every attribute of the element is copied onto the new param.
     */
    public static void elements2Attributes(IDocument doc) {
        INode root = doc.getRootTree();
        List callList = root.getAllChildren();
        int callListLen = callList.size();        
        for (int j=0;j<callListLen;j++){
            INode callNode = (INode)callList.get(j);
            if(callNode.getName().equalsIgnoreCase("callMethod")) {
                List childList = callNode.getAllChildren();
                int childLstLen = childList.size();
                for (int k=0;k<childLstLen;k++){
                    INode childNode = (INode)childList.get(k);
                    if(childNode.getName().equals("params")) {
                        // As in attributes2Elements, chk false rebuilds and replaces the whole
                        // params node.
                        setCallChildElementsE2A(childNode, doc, false);
                    } else {
                        setNonCallChildElementsE2A(childNode, doc);
                    }
                }
            } else {
                setNonCallChildElementsE2A(callNode, doc);
            }
        }
    }

    /**
     * With chk false, converted nodes are appended in source order to a fresh params node, which
     * replaces childNode at the end. With chk true, each param is replaced where it stands and
     * childNode itself is kept.
     */
    private static final void setCallChildElementsA2E(INode childNode, IDocument doc, boolean chk) {
        String childValue = null;
        INode newParamsNode = doc.createNode("params");
        INode newParamNode;
        INode paramsChildNode;        
        // Only children named "param" are picked up, and a null list counts as zero. With zero
        // params and chk false, childNode is still replaced, by an empty params node.
        List parmList = childNode.getAllChildren("param");
        int parmCount = 0;
        if(parmList != null) {
            parmCount = parmList.size();
        }
        for(int i=0;i<parmCount;i++) {
            paramsChildNode = (INode)parmList.get(i);
            paramsChildNode.getName();
            childValue = paramsChildNode.getValue();
            String attribName = paramsChildNode.getAttribute("name"); 
            newParamNode = doc.createNode(attribName);
            Iterator it = paramsChildNode.getAttributeNames();
            if(it != null) {
                while(it.hasNext()) {
                    String attName = (String)it.next();
                    String attVal = paramsChildNode.getAttribute(attName);
                    if(!attName.equals("name")) {
                        newParamNode.setAttribute(attName, attVal);    
                    } else {
                        // The name attribute became the element name, so it is not copied; instead
                        // both id and idref are ensured, empty if nothing has set them yet.
                        setEmptyIfUnset(newParamNode, "id");
                        setEmptyIfUnset(newParamNode, "idref");
                    }
                    // Whenever one of id or idref is copied, the other is added empty unless
                    // already set, so converted elements carry both.
                    if(attName.equals("id")) {
                        setEmptyIfUnset(newParamNode, "idref");
                    } else 
                    if(attName.equals("idref")) {
                        setEmptyIfUnset(newParamNode, "id");
                    }
                }
            }            
            // A null value leaves the new element without text.
            if(childValue != null) {
                newParamNode.setValue(childValue);                
            }
            if(chk) {
                paramsChildNode.replace(newParamNode);
            } else {
                newParamsNode.setLastChildNode(newParamNode);                
            }
        }
        if(!chk) {
            childNode.replace(newParamsNode);    
        }       
    }

    /**
     * Null and empty count alike, and a non-empty value is never overwritten. Because of this, an
     * id copied before or after the name attribute keeps its value whatever order the attribute
     * iterator yields.
     */
    private static void setEmptyIfUnset(INode node, String attName) {
        String current = node.getAttribute(attName);
        if(current == null || current.length() == 0) {
            node.setAttribute(attName, "");
        }
    }

    /**
     * For a node that has child nodes, finds its callMethod children and converts each of their
     * direct params children with chk false.
     */
    private static final void setNonCallChildElementsA2E(INode childNode, IDocument doc) { 
        if(childNode.getFirstChildNode() != null) {
            String callErr = "callMethod";
            List callErrList = childNode.getAllChildren(callErr);
            int callErrLen = callErrList.size(); 
            for(int m=0;m<callErrLen;m++) {
                INode errParamsNode = (INode)callErrList.get(m);
                List errParamsLst = errParamsNode.getAllChildren();
                if(errParamsLst != null) {
                    for(int n=0;n<errParamsLst.size();n++) {
                        INode errParamNode1 = (INode)errParamsLst.get(n);
                        if(errParamNode1.getName().equals("params")) {
                            setCallChildElementsA2E(errParamNode1, doc, false);
                        }
                    }
                }
            }
        } else 
        if(childNode.findChildByName("param") != null) {
            setCallChildElementsA2E(childNode, doc, true);
        }        
    }    
    
    /**
     * Unlike the A2E direction, every child is converted whatever its name. The "name" attribute
     * is set from the element name first, so a "name" attribute already on the element is copied
     * afterwards and replaces it.
     */
    private static final void setCallChildElementsE2A(INode childNode, IDocument doc, boolean chk) {
        String childName = null;
        String childValue = null;
        INode newParamsNode = doc.createNode("params");
        INode newParamNode;
        INode paramsChildNode;        
        List parmList = childNode.getAllChildren();
        int parmCount = 0;
        if(parmList != null) {
            parmCount = parmList.size();
        }
        for(int i=0;i<parmCount;i++) {
            paramsChildNode = (INode)parmList.get(i);
            childName = paramsChildNode.getName();
            childValue = paramsChildNode.getValue();
            // Each element becomes a "param"; values and attributes carry over unchanged.
            newParamNode = doc.createNode("param");
            newParamNode.setAttribute("name", childName);
            Iterator it = paramsChildNode.getAttributeNames();
            if(it != null) {
                while(it.hasNext()) {
                    String attName = (String)it.next();
                    String attVal = paramsChildNode.getAttribute(attName);
                    newParamNode.setAttribute(attName, attVal);    
                }
            }            
            if(childValue != null) {
                newParamNode.setValue(childValue);
            }
            if(chk) {
                paramsChildNode.replace(newParamNode);
            } else {
                // setLastChildNode appends, so the new params keeps the original child order.
                newParamsNode.setLastChildNode(newParamNode);
            }
        }
        if(!chk) {
            childNode.replace(newParamsNode); 
        }    
    }
    
    /**
     * Mirror of setNonCallChildElementsA2E: params found under callMethod children of this node
     * are converted to the attribute form.
     */
    private static final void setNonCallChildElementsE2A(INode childNode, IDocument doc) {
        if(childNode.getFirstChildNode() != null) {
            String callErr = "callMethod";
            List callErrList = childNode.getAllChildren(callErr);
            int callErrLen = callErrList.size(); 
            for(int m=0;m<callErrLen;m++) {
                INode errParamsNode = (INode)callErrList.get(m);
                List errParamsLst = errParamsNode.getAllChildren();            
                int count = 0;
                if(errParamsLst != null) {
                    count = errParamsLst.size();
                }
                for(int n=0;n<count;n++) {
                    INode errParamNode1 = (INode)errParamsLst.get(n);
                    if(errParamNode1.getName().equals("params")) {
                        setCallChildElementsE2A(errParamNode1, doc, false); 
                    }
                }    
            }
        } else 
        if(childNode.getFirstChildNode() != null) {
            setCallChildElementsE2A(childNode, doc, true);
        }    
    }    
    
    /**
     * Runs a round trip on one input file: converts to the attribute form and prints the XML, then
     * converts back and prints again, so the two outputs can be compared. Any I/O or parse
     * exception propagates out of main.
     */
    public
    static void main(String[] argv) throws Exception {
        FileInputStream in = new FileInputStream("g:\\xfoc\\components\\adapters\\iwjde\\misc\\attr2elem\\Purchase_Order1_jde_elem2attrib_in.XML");
        IDocument doc = new XmlDocument(in);
        elements2Attributes(doc);
        System.out.println(doc.getRootXML());
        attributes2Elements(doc);
        System.out.println(doc.getRootXML());        
    }        
    
}
