package com.cydetia.baan;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;
import com.cydetia.common.ILogger;
import com.melnero.util.LocaleStringManager;

import java.util.Iterator;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Design tree node backed by an XML element. A <code>message</code> element becomes a service node; any other
 * element is a folder or type node whose children are built from its child elements.
 * The node implements the design API and derives all its information from the XML element itself.
 */
public class BaanNode implements IDesignNode
{
  private final ILogger logger;
  private final LocaleStringManager lsm;
  private final String LOCATION;
  private final Element node;
  private final BaanRoot xmlRoot;
  private final IDesignNode[] children;

  //builds the children; called once from the constructor
  private final IDesignNode[] buildChildren()
  {
    // A message element becomes one service node, and the service and all its operations are
    // registered under their locations in the root.
    if (node.getName().equals("message"))
    {
      // This node is a service node
      IDesignNode xmlService = new BaanService(logger, lsm, LOCATION, this, node.attributeValue("id"));

      xmlRoot.addLocation(xmlService.location(), xmlService);

      IDesignNode[] operations = xmlService.children();
      for (int i = 0; i < operations.length; i++)
      {
        xmlRoot.addLocation(operations[i].location(), operations[i]);
      }
      return new IDesignNode[]{xmlService};
    }
    else
    {
      // Other elements get their children from the root's tree walk under this node's location.
      return xmlRoot.treeWalk(LOCATION, node);
    }
  }

  //implementation of method in the interface IDesignNode
  public IDesignNode[] children()
  {
    return children;
  }

  //implementation of method in the interface IDesignNode
  public String name()
  {
    String name = node.attributeValue("name");
    return name;
  } //end of name()

  //implementation of method in the interface IDesignNode
  public NodeKind kind()
  {
    // Any content counts, including text or comment nodes, so an element with only text is still a
    // folder.
    if (node.nodeCount() > 0)
    {
      return NodeKind.FOLDER;
    }
    else
    {
      return NodeKind.TYPE;
    }
  } //end of kind()

  public String location()
  {
    return LOCATION;
  }

  //implementation of method in the interface IDesignNode
  public String properties()
  {
    // With one attribute or none there is nothing to show besides name; an element whose only
    // attribute is not name also returns null.
    if (node.attributeCount() <= 1)
    {
      return null;
    }
    else
    {
      Properties p = new Properties();
      ComplexProperty complex = p.addComplexProperty("Attributes");
      for (Iterator i = node.attributeIterator(); i.hasNext(); )
      {
        Attribute attr = (Attribute)i.next();
        // The name attribute is already the node name, so it is left out.
        if ("name".equals(attr.getName()))
        {
          continue;
        }
        complex.addSimpleProperty(attr.getName(), "string", attr.getValue());
      }
      return p.toXML();
    }
  } //end of properties()

  public BaanNode(ILogger logger, LocaleStringManager lsm, String parentLocation, BaanRoot xmlRoot, Element node)
  {
    this.xmlRoot = xmlRoot;
    this.node = node;
    this.logger = logger;
    this.lsm = lsm;
    // Location is parent plus '/' plus the name attribute; a missing name gives the text "null".
    LOCATION = new StringBuffer().append(parentLocation).append('/').append(name()).toString();
    // Children are built last because buildChildren uses LOCATION, node and xmlRoot.
    children = buildChildren();
  }
}
