package com.melnero.idom;

import com.cydetia.common.INode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A node can be a tag with associated properties, or
 * a text value (XML content). Can be organized in a tree.
 */
public class XmlNode implements INode
	{
	/** Node instance pool; not used. */
	private static volatile XmlNode[] nodeList;
	/** The last used position in the pool. */
	private static volatile int size;
		
	/** These are self-explanatory but it doesn't
	 *  explain how to use right and left. They basically
	 *  create a horizontal list beginning with the first child.
	 *  Also, the first child has no left sibling. This is
	 *  a simple example :
	 *		AAAA
	 *		 |
	 *	element1 <---> element2 <---> element3 ...
	 */
	XmlNode parent, firstchild, lastchild;
	/**
	 * Siblings form a doubly linked list; the first child has a null left and the last child a
	 * null right.
	 */
	XmlNode right = null, left = null;
	/** Content of a text node. */
	String value;
	/** Name of node. */
	String name;
	/** Name=Value Map of any attributes. */
	Map attributes;
	/** See the methods on this member. */
	private List associated;
	/** Normally not used but retained for namespace prefix handling. */
	String nameSpace;
	/** Normally false, this node is a text content and is rendered in the document as
	    CDATA - non markup value. */
	boolean isCDATA; // Normally false.

	public static final INode getInstance(String name)
	{
		return new XmlNode(name);
	}

	/**
	 * Get the value of an attribute.
	 */
	public String getAttribute(String key)
	{
		if (attributes == null)
		{
			return null;
		}

		return (String)attributes.get(key);
	}
	
	/**
	 * See if the first level children (not lower levels) contain a name.
	 */
	public INode findChildByName(String name)
		{
		if(name == null) return null;
		/*
		 * Look at self-name first.
		 */
		if(name.equals(this.name)) 
			{
			return this;
			}
		
		/*
		 * See if any children are the name we want.
		 */
		for(XmlNode fc = firstchild; fc != null; fc = fc.right)
			{
			// A child with a null name throws NullPointerException here.
			if(fc.name.equals(name))
				{
				return fc;
				}
			}
		
		return null;
		}

	/*****
	 * --------------------------------------------------
	 * INode Section
	 * --------------------------------------------------
	 */
	public INode findNodeByName(String name)
		{
		XmlNode node;
		
		if(name == null) return null;
		
		/* Look at self-name first. */
		if(name.equals(this.name)) return this;
		node = null;
		
		if(firstchild != null)
			{
			// The search is depth-first, in document order: this node, its subtree, then the right
			// siblings with their subtrees.
			node = (XmlNode)firstchild.findNodeByName(name);
			if(node != null) return node;
			}
		
		/* Search the following siblings and their subtrees. */
		for(node = right; node != null; node = node.right)
			{
			if(name != null && node.name.equals(name))
				{
				return node;
				}
			
			if(node.firstchild != null)
				{
				XmlNode temp1 = (XmlNode)node.firstchild.findNodeByName(name);
				if(temp1 != null) return temp1;
				}
			}
		
		// node is always null here because the loop ran until it reached null.
		return node;
		}

	public INode getFirstChildNode()
		{
		return firstchild;
		}

	public INode getLastChildNode()
		{
		return lastchild;
		}

	public INode getLeftNode()
		{
		return left;
		}

	public String getName()
		{
		return name;
		}

	public INode getRightNode()
		{
		return right;
		}

	public String getValue()
		{
		return value;
		}

	public void setAttribute(String key, String value)
		{
	    if(attributes == null)
	        {
	        // A null value removes the key rather than storing null, so getAttribute returns null
	        // for both cases.
	        attributes = new HashMap(11);
	        }
	
		if (value == null) // remove the value if already exists
		{
			attributes.remove(key);
		}
		else
		{
		    attributes.put(key, value);
		}
		}

	public void setAttribute(String key, int val)
		{
	    if(attributes == null)
	        {
	        attributes = new HashMap(8);
	        }
	    
	    String str = Integer.toString(val);
	    attributes.put(key, str);
		}

	/**
	 * The new node's own right link is not cleared, so it must not already belong to another list.
	 */
	public void setLastChildNode(INode newnode)
		{
		if(newnode == null) return;
		// Nodes can be appended in O(1) because lastchild is kept in step with the end of the
		// list.
		if(lastchild != null) // then firstchild exists too
		    {
		    // append to the list, so don't change firstchild (we're not first)
		    lastchild.right = (XmlNode) newnode;
		    ((XmlNode) newnode).left = lastchild;
		    // now make lastchild point to this new node
		    lastchild = (XmlNode) newnode;
		    }
		else
		    // list was empty, make this new node first and last
		    firstchild = lastchild = (XmlNode) newnode;
		    
		// every new node instance gets assigned a parent
		((XmlNode) newnode).parent = this;
		}

	/**
	 * Unlike setLastChildNode, null is not checked here and causes a NullPointerException.
	 */
	public void setFirstChildNode(INode newnode)
		{
		if(firstchild != null) // then lastchild exists too
		    {
		    // add to beginning of the list
		    firstchild.left = (XmlNode) newnode;
		    ((XmlNode) newnode).right = firstchild;
		    firstchild = (XmlNode) newnode; // so firstchild points to new node
		    ((XmlNode) newnode).left = null; // new first node has nothing to the left
		    }
		else
		    // list was empty, make this new node both first and last child
		    firstchild = lastchild = (XmlNode) newnode;
		    
		// every new node instance gets assigned a parent
		((XmlNode) newnode).parent = this;
		}

	public void setValue(String value)
		{
		this.value = value;
		}

	/*****
	 * --------------------------------------------------
	 * Tree Operations
	 * --------------------------------------------------
	 */
	/**
	 * Remove this instance from the tree (if in one) by
	 * rewiring its parent or sibling nodes internally to point
	 * around it.
	 */
	public String snipNode()
		{
		String originalLeftName = null; 
		
		/* Nothing to do if no parent. */
		if(parent == null)
		    {
		    // A node without a parent is left unchanged, even if it still has siblings.
		    return left == null ? null : left.name;
		    }
		
		/*
		 * Must redirect parent to firstchild.
		 */
		if(parent.firstchild == this) parent.firstchild = right;
		// Both ends are checked separately because a single child is both first and last.
		if(parent.lastchild == this) parent.lastchild = left;
		
		/*
		 * Must redirect right to left.
		 */
		if(left != null)
		    {
		    left.right = right;
		    originalLeftName = left.name;
		    }
		if(right != null) right.left = left;
		// The detached node keeps its children, so it can be reinserted with its whole subtree.
		left = null;
		right = null;
		parent = null;
		
		return originalLeftName;
		}

	/**
	 * Set the contents of tree to become the contents of replaceNode.
	 * The parent/sibling references will direct to new node.
	 * @param replaceNode is the node to replace "this".
	 */
	public void replace(INode replaceNode)
		{
		/* Nothing to do if no parent. */
		if(parent == null) return;
		
		/*
		 * Substitute all links.
		 */
		((XmlNode)replaceNode).right = right;
		((XmlNode)replaceNode).left = left;
		((XmlNode)replaceNode).parent = parent;
		
		/*
		 * Must redirect parent to firstchild.
		 */
		if(parent.firstchild == this) parent.firstchild = (XmlNode)replaceNode;
		// replaceNode takes over the links of this node, but its own former links and parent are
		// not cleared.
		if(parent.lastchild == this) parent.lastchild = (XmlNode)replaceNode;
		
		/*
		 * Must redirect right to left.
		 */
		if(left != null)
		    {
		    left.right = (XmlNode)replaceNode;
		    left = null;
		    }
		
		if(right != null)
		    {
		    right.left = (XmlNode)replaceNode;
		    right = null;
		    }
		
		parent = null;
		}

	/**
	 * Put the direct children in a list.
	 */
	public List getAllChildren()
	{
		List children = new ArrayList(5);
		for(XmlNode fc = firstchild; fc != null; fc = fc.right)
		{
			children.add(fc);
		}

		// could be empty
		return children;
	}

	public List getAllChildren(String name)
	{
		List children = new ArrayList(5);
		for(XmlNode fc = firstchild; fc != null; fc = fc.right)
			{
			if(name == null || fc.name.equals(name))
				{
				children.add(fc);
				}
			}
		
		/* Could be empty. */
		return children;
	}
	
	/**
	 * Rename this node.
	 */
	public void setName(String newname)
		{
		name = newname;
		}

	/*****
	 * --------------------------------------------------
	 * Object Section
	 * --------------------------------------------------
	 */
	   /**
	    + Return all node's information.
	    */
		public String toString()
		    {
		    StringBuffer sb = new StringBuffer(100);
		    sb.append(toFlat());
		    if(parent != null)
		        {
		        sb.append(new StringBuffer(" [parent=").append(parent.name).append(']'));
		        }
		    
		    return sb.toString();
		    }

	  /**
	   + Create a copy of a tree node but do not copy list but instead
	   + just start a new list.
	   */
	public INode copy()
		{
		// Only the name, value and attributes are copied; isCDATA, nameSpace, the associated
		// objects and all links start empty.
		XmlNode t = new XmlNode(this.name);
		
		t.value = this.value;
		if(this.attributes != null)
		    {
		    for(Iterator iterator = this.attributes.keySet().iterator(); iterator.hasNext(); )
		        {
		            String pr = (String) iterator.next();
		            String sv = (String) this.attributes.get(pr);
		            t.setAttribute(pr, sv); // make a copy of the values in the map
		        }
		    return t;
		    }
		else
		    {
		    return t; // return so we'll recognize its name
		    }
		}

	   /**
	    + Flatten a tree node to rendered XML.
	    */
	  String toFlat()
		{
		    StringBuffer sb = new StringBuffer(256);
		    sb.append('<').append(name); // add name and optional attributes
		
		    if(attributes != null && !attributes.isEmpty())
		       {
		       for(Iterator iterator = attributes.keySet().iterator(); iterator.hasNext(); )
		           {
		           String s = (String) iterator.next();
		           String sv = (String) attributes.get(s);
		           sv = entityReplace(sv); // validate entities
		           sb.append(' ').append(s).append("=\"").append(sv).append('"');
		           }
		       }
		
		    // An element with no value and no children renders as a self-closing tag, which doflat
		    // relies on to skip the closing tag.
		    if(value == null && firstchild == null)
		       {
		       sb.append("/>");
		       }
		    else
		        {
		        if(isCDATA)
		            {
		            // CDATA content is written without escaping; a null value comes out as the
		            // text "null".
		            sb.append(new StringBuffer("><![CDATA[").append(value).append("]]>"));
		            }
		        else
		            {
		            sb.append('>');
		            if(value != null) sb.append(entityReplace(value)); // just the value alone
		            }
		        }
		
		    return sb.toString();
		}

	/**
	 * Return the node that is the parent of "this".
	 */
	public INode getParentNode()
		{
		return parent;
		}

	/*****
	 * --------------------------------------------------
	 * Static Support Section
	 * --------------------------------------------------
	 */
	public Iterator getAttributeNames()
		{
		if(attributes == null)
		   {
		   return null;
		   }
		else
		   {
		   return attributes.keySet().iterator();
		   }
		}

	/**
	 * Return a new string with XML special characters replaced by entity references.
	 *
	 * @param msg Not-null message to convert.
	 *
	 * @return New string with the special characters escaped.
	 */
	public static String entityReplace(String msg)
		{
	    // The buffer gets 24 spare chars beyond the input length before escaped entities make it
	    // grow.
	    StringBuffer sv = new StringBuffer(msg.length() + 24);
		char c;
		
		for(int i = 0; i < msg.length(); i++)
			{
			c = msg.charAt(i);
			switch(c)
				{
				case '&' :
					sv.append("&amp;");
					break;
				case '\'' :
					sv.append("&apos;");
					break;
				case '<' :
					sv.append("&lt;");
					break;
				case '>' :
					sv.append("&gt;");
					break;
				case '"' :
					sv.append("&quot;");
					break;
				default :
					sv.append(c); /* Just add the primitive */
				}
			}
		
		return sv.toString();
		}

	/**
	 * Deep clone of this node but not siblings relative to this node.
	 */
	public INode cloneTree()
		{
		// Passing a null parent with top set makes the first copy the returned root; its
		// right-sibling copies are made but not linked to it.
		XmlNode newTree = cloneTree(this, null, true);
		return newTree;
		}
		
	/**
	 * Support function for recursively copier for trees.
	 */
	private final XmlNode cloneTree(XmlNode node, XmlNode parent, boolean top)
		{
		XmlNode me = null;
		
		if(node == null)
			{
			/* We're done recursing... */
			return null;
			}
		
		/* Simply add copy of next node to a list. */
		for(XmlNode tt = node; tt != null; tt = tt.right)
			{
			XmlNode listnode = (XmlNode)tt.copy();
			
			// top turns false after the first copy, so only that copy is captured as the result.
			if(parent == null && top)
				{
				me = listnode; /* Grab root */
				top = false;
				}
			
			if(tt.firstchild != null)
				{
				cloneTree(tt.firstchild, listnode, false);
				}
			
			if(parent != null)
				{
				parent.setLastChildNode(listnode);
				}
			}
		
		return me;
		}

	/**
	 * Walk this node, its following siblings and their subtrees and collect matching names in a list.
	 */
	public List findAllByName(String name, List nodeList)
		{
		// The list is created on first need and then filled by the recursion, so results come in
		// document order.
		if(name == null) return nodeList;
		if(nodeList == null) nodeList = new ArrayList(5);
		/*
		 * Do recursion to find children and children's children names.
		 */
		if(this.name.equals(name)) nodeList.add(this);
		if(this.firstchild != null) this.firstchild.findAllByName(name, nodeList);
		for(XmlNode rightNode = right; rightNode != null; rightNode = rightNode.right)
			{
			if(rightNode.name.equals(name)) nodeList.add(rightNode);
			if(rightNode.firstchild != null)
				{
				rightNode.firstchild.findAllByName(name, nodeList);
				}
			}
		
		return nodeList;
		}
		
	/**
	 * Walk the tree looking for a tail end of a name match.
	 */
	public INode findNodeByNameEnd(String name)
		{
		XmlNode node;
		
		if(name == null) return null;
		node = null;
		
		/*
		 * Look at self-name first.
		 */
		if(this.name.endsWith(name)) return this;
		if(firstchild != null)
			{
			node = (XmlNode)firstchild.findNodeByNameEnd(name);
			if(node != null) return node;
			}
		
		/*
		 * See if siblings or their children match on the tail of the name.
		 */
		for(node = right; node != null; node = node.right)
			{
			if(node.name.endsWith(name)) 
				{
				return node;
				}
			
			if(node.firstchild != null)
				{
				INode temp1 = node.firstchild.findNodeByNameEnd(name);
				if(temp1 != null)
					{
					return temp1;
					}
				}
			}
		
		return node;
		}

	public INode getNthChildNode(int numChild)
		{
		XmlNode n = firstchild;
		int cnt = 0;
		
		while(n != null)
			{
			// Counting starts at 1, so 1 returns the first child; 0 or a negative value, or one
			// past the end, returns null.
			if(++cnt == numChild)
				{
				return n;
				}
			
			n = n.right;
			}
		
		return n;
		}

	/**
	 * Instead of walking the tree looking for names this context breaks apart the
	 * path passed by "/" characters and uses that as matching levels.
	 */
	public INode findNodeByPath(String path)
		{
		XmlNode node;
		
		if((this.name == null))
			{
			return null;
			}
		
		// Empty segments are skipped by StringTokenizer, so "a//b" matches like "a/b", and the
		// first segment may match this node itself.
		StringTokenizer parts = new StringTokenizer(path, "/");
		node = this;
		while(parts.hasMoreTokens())
			{
			String name = parts.nextToken();
			// findChildByName also matches the node's own name, so a repeated segment like "a/a"
			// can stay on the same node.
			node = (XmlNode)node.findChildByName(name);
			if(node == null)
				{
				break;
				}
			}
		
		return node;
		}

	/**
	 * Simple case-insensitive name match.
	 */
	public INode findByNameIgnoreCase(String name)
	{
		XmlNode node;
		/*
		 * Look at self-name first.
		 */
		if(name == null) return null;
		node = null;
		if(this.name.equalsIgnoreCase(name)) return this;
		if(firstchild != null)
		    {
		    node = (XmlNode) firstchild.findByNameIgnoreCase(name);
		    if(node != null) return node;
		    }
		
		/*
		 * Search the following siblings and their subtrees.
		 */
		for(node = right; node != null; node = node.right)
		    {
		    if(node.name.equalsIgnoreCase(name))
		        {
		        return node;
		        }
		    if(node.firstchild != null)
		        {
		        XmlNode temp1 = (XmlNode) node.firstchild.findByNameIgnoreCase(name);
		        if(temp1 != null)
		            {
		            return temp1;
		            }
		        }
		    }
		
		return node;
		}

	/**
	 * Get the full path of this node from the highest level parent.
	 */
	public String getPath()
		{
		StringBuffer sb = new StringBuffer(100);
		sb.append(this.name);
		
		XmlNode par = this.parent;
		while(par != null)
		    {
		    // Ancestor names are prepended in turn, for example a child c under b under a gives
		    // "a/b/c".
		    sb.insert(0, new StringBuffer().append(par.name).append('/'));
		    par = par.parent;
		    }
		
		return sb.toString();
		}
	
	/**
	 * Attach an arbitrary object to this node.
	 */
	public void addAssociated(Object o)
		{
		/*
		 * Create a list of associated objects if none exists.
		 */
		if(associated == null)
		    {
		    associated = new ArrayList(5);
		    }
		
		associated.add(o);
		}
	
	/**
	 * Get all objects attached to this node, or null if none were added.
	 */
	public List getAllAssociated()
		{
		return associated;
		}
	
	/**
	 * Indicate whether this content node should be rendered as CDATA,
	 * i.e. document text.
	 */
	public void setCDATA(boolean cd)
	{
		isCDATA = cd;
	}

	/**
	 * Indicates whether the associated text node is considered to be
	 * document text content - not XML markup.
	 */
	public boolean isCDATA()
	{
		return isCDATA;
	}

	/**
	 * Remove all prefixes in names and remove their namespace attributes.
	 * An important note is that this needs to be done before any operations or
	 * rendering because the namespaces are removed and any instances
	 * using those namespaces will be lost.
	 */
	public void removeNamePrefixes()
		{
		if(attributes == null)
		    {
		    return;
		    }
		
		List attrList = new ArrayList(5);
		Set attrKeys = attributes.keySet();
		// The keys are walked over a copy, because removeNamePrefix already removes each xmlns key
		// from the map during the walk.
		int count = attrKeys.size()
		, i;
		String key;
		
		/*
		 * Loop through and pick out all "xmlns:" entries and remove them.
		 */
		Iterator iter = new ArrayList(attrKeys).iterator();
		for(i = 0; i < count; i++)
		    {
		    key = (String) iter.next();
		    if(!key.startsWith("xmlns:"))
		        {
		        continue;
		        }
		    
		    attrList.add(key);
		    // The prefix is what follows "xmlns:", so "xmlns:ns" removes "ns" plus one separator
		    // char from names.
		    removeNamePrefix(key.substring(key.indexOf(":") + 1));
		    }
		
		count = attrList.size();
		for(i = 0; i < count; i++)
		    {
		    key = (String) attrList.get(i);
		    setAttribute(key, null);
		    }
		}

	private final void removeNamePrefix(String prefix)
		{
		String myName = name;
		// Only names that start with the prefix and a colon are shortened; other names stay as
		// they are.
		if(myName.startsWith(prefix + ":"))
		    {
		    myName = myName.substring(prefix.length() + 1);
		    }
		
		this.name = myName;
		String attr = getAttribute(new StringBuffer("xmlns:").append(prefix).toString());
		if(attr != null)
		    {
		    setAttribute(new StringBuffer("xmlns:").append(prefix).toString(), null);
		    }
		
		if(firstchild != null)
		    {
		    firstchild.removeNamePrefix(prefix);
		    }
		
		// Right siblings are handled through recursion, so a long sibling list makes the call
		// stack grow.
		if(right != null)
		    {
		    right.removeNamePrefix(prefix);
		    }
		
		if(attributes == null)
		    {
		    return;
		    }
		
		Map newAttrib = new HashMap(5);
		Iterator i;
		String at;
		Object val;
		int idx;
		for(i = attributes.keySet().iterator(); i.hasNext(); )
		    {
		    at = (String) i.next();
		    val = attributes.get(at);
		    idx = at.indexOf(':');
		    if(idx != -1)
		        {
		        at = at.substring(idx + 1);
		        }
		    
		    newAttrib.put(at, val);
		    }
		
		attributes = newAttrib;
		}

	XmlNode(String name)
	{
		super();
		lastchild = null;
		firstchild = null;
		parent = null;
		this.name = name;
	}
}
