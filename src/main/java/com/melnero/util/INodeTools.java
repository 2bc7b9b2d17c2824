/*
 * Helpers for INode trees that prune empty nodes, append child nodes and read a node or value by a
 * simple path. A path may end in an attribute step after '@'. The private XPATH class splits it
 * into the element path given to findNodeByPath and the attribute name, and both getPathNode and
 * getPathValue parse it that way. New nodes come from one shared XmlDocument used as a node
 * factory.
 */
package com.melnero.util;

import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.idom.XmlDocument;

public class INodeTools {
    private static IDocument nodeFactory = new XmlDocument();
    
    // remove the children that have null values or blank values
    public static void deleteEmptyNodes(INode inputnode) {
        INode first = inputnode.getFirstChildNode();
        INode right = inputnode.getRightNode();
        
        // Right siblings are pruned before the node's own subtree, so a whole sibling chain is
        // visited depth-first.
        if (right != null)
            deleteEmptyNodes(right);
        
        if (first != null)
            deleteEmptyNodes(first);
        else {
            if (inputnode.getValue() == null || inputnode.getValue().length() == 0) {
                inputnode.snipNode();
                return;
            }
        }
        
        // This check runs after the children were pruned, so a parent with no value whose children
        // were all snipped is removed too.
        if ((inputnode.getValue() == null || inputnode.getValue().length() == 0) && inputnode.getFirstChildNode() == null) {
            inputnode.snipNode();
            return;
        }
    }
    
    /**
     * Creates and attaches a node to the passed node.
     */
    public static INode attachNewNode(INode node, String name, String value) {
        INode newNode = nodeFactory.createNode(name);
        
        if (value != null)
            newNode.setValue(value);
        
        node.setLastChildNode(newNode);
        
        return newNode;
    }
    
    public static INode attachNewNode(INode node, String name) { return attachNewNode(node, name, null); }
    
    public static INode getPathNode(INode node, String xpath) {
        if (node == null)
            return null;
        
        XPATH xpathObject = new XPATH(xpath);
        INode pathNode = node.findNodeByPath(xpathObject.elementPath);
        
        if (pathNode == null)
            return null;
        
        // An attribute path matches only if the found element carries that attribute; otherwise
        // the result is null.
        if (xpathObject.attributeName != null && pathNode.getAttribute(xpathObject.attributeName) == null)
            pathNode = null;
        
        return pathNode;
    }
    
    public static String getPathValue(INode node, String xpath) {
        INode pathNode = getPathNode(node, xpath);
    	
    	if (pathNode == null)
    		return null;
    	
    	XPATH xpathObject = new XPATH(xpath);
		String content = pathNode.getValue();
    	
        if (xpathObject.attributeName != null)
        	content = pathNode.getAttribute(xpathObject.attributeName);
    	
        return content;
    }
    
    private INodeTools() {};
    
    private static class XPATH {
        final String elementPath;
        final String attributeName;
        
        XPATH(String xpath) {
            if (xpath == null)
                throw new IllegalArgumentException("xpath cannot be null");
            
            int indexAt = xpath.indexOf('@');
            
            if (indexAt != -1) {
                // The character just before '@' is dropped as a separator: for "a/b/@id", indexAt
                // is 4, giving elementPath "a/b" and attributeName "id".
                elementPath = xpath.substring(0, indexAt - 1);
                attributeName = xpath.substring(indexAt + 1);
            } else {
                attributeName = null;
                elementPath = xpath;
            }
        }
    }
    
}
