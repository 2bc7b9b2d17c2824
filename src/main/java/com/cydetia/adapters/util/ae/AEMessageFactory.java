/*
 * Builds Adapter Enabler request messages into a caller-supplied IDocument. Each public method
 * creates a root node whose name comes from OPERATIONS, sets it as the document's root tree, then
 * appends child elements, attributes or caller-built nodes from its arguments. Text children are
 * added with INodeTools.attachNewNode, and externally built nodes such as descriptors, components,
 * ports and interactions are attached with setLastChildNode. The order in which a method attaches
 * nodes is the child order of the resulting message. The ACTIONS strings drive the delete handling
 * in setTargetInfo and setChannelInfo.
 */
package com.cydetia.adapters.util.ae;

import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.util.INodeTools;

import java.util.Iterator;
import java.util.List;

/**
 * Adapter Enabler message factory.
 */
public class AEMessageFactory {

  /**
   * Action values written into "action" children; setTargetInfo and setChannelInfo compare the
   * caller's action with ACTIONS[DELETE] using equals.
   */
  public static final String[] ACTIONS = {
    "new",
    "update",
    "delete"};
  public static final int NEW = 0;
  public static final int UPDATE = 1;
  public static final int DELETE = 2;

  /**
   * Root element names, one per operation; each position must match the int constant of the same
   * name below, so OPERATIONS[X] yields X's name.
   */
  public static final String[] OPERATIONS = {
    "GETADAPTERINFO",
    "SETTARGETINFO",
    "GETTARGETINFO",
    "GETTARGET",
    "RELEASETARGET",
    "GETCOMPONENT",
    "GETCOMPONENTTREE",
    "GETINTERACTION",
    "RUNINTERACTION",
    "GETCHANNELINFO",
    "SETCHANNELINFO",
    "STARTCHANNEL",
    "STOPCHANNEL",
    "GETCHANNELSTATUS",
    "SETPORTINFO",
    "GETPORTINFO",
    "REMOVEPORT",
    "ADDPORT",
    "GETSCHEMA",
    "GETDISPOSITIONINFO",
    "IMPORTTARGET",
    "EXPORTTARGET",
    "GETIBSEINTEGRATION"
  };
  /**
   * Indexes into OPERATIONS; for example, OPERATIONS[GETSCHEMA] with value 18 is "GETSCHEMA".
   */
  public static final int GETADAPTERINFO = 0;
  public static final int SETTARGETINFO = 1;
  public static final int GETTARGETINFO = 2;
  public static final int GETTARGET = 3;
  public static final int RELEASETARGET = 4;
  public static final int GETCOMPONENT = 5;
  public static final int GETCOMPONENTTREE = 6;
  public static final int GETINTERACTION = 7;
  public static final int RUNINTERACTION = 8;
  public static final int GETCHANNELINFO = 9;
  public static final int SETCHANNELINFO = 10;
  public static final int STARTCHANNEL = 11;
  public static final int STOPCHANNEL = 12;
  public static final int GETCHANNELSTATUS = 13;
  public static final int SETPORTINFO = 14;
  public static final int GETPORTINFO = 15;
  public static final int REMOVEPORT = 16;
  public static final int ADDPORT = 17;
  public static final int GETSCHEMA = 18;
  public static final int GETDISPOSITIONINFO = 19;
  public static final int IMPORTTARGET = 20;
  public static final int EXPORTTARGET = 21;
  public static final int GETIBSEINTEGRATION = 22;

  /**
   * With a null component the message is just the empty GETADAPTERINFO root; otherwise a single
   * "target" child carries the component.
   */
  public static void getAdapterInfo(
    final IDocument document,
    final String component) {
    INode n = document.createNode(OPERATIONS[GETADAPTERINFO]);
    document.setRootTree(n);
    if (component == null) {
      return;
    }
    INodeTools.attachNewNode(n, "target", component);
  }

  public static void getTargetInfo(
    final IDocument document,
    final String type) {
    INode n = document.createNode(OPERATIONS[GETTARGETINFO]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "target", type);
  }

  /**
   * Writes a "target" container holding the action and an optional "tid". For any action other
   * than "delete", it also adds a nested "target" with the type, a "name", an optional
   * "description" and the optional descriptor node, in that order. The action must be non-null
   * because equals is called on it. For example, action "delete" with id "7" yields only
   * action=delete and tid=7 under the container.
   */
  public static void setTargetInfo(
    final IDocument document,
    final String action,
    final String id,
    final String type,
    final String name,
    final String desc,
    final INode descriptorNode) {
    INode n = document.createNode(OPERATIONS[SETTARGETINFO]);
    document.setRootTree(n);
    INode managedobject = INodeTools.attachNewNode(n, "target");
    INodeTools.attachNewNode(managedobject, "action", action);
    if (id != null) {
      INodeTools.attachNewNode(managedobject, "tid", id);
    }
    if (!action.equals(ACTIONS[DELETE])) {
      INodeTools.attachNewNode(managedobject, "target", type);
      INodeTools.attachNewNode(managedobject, "name", name);
      if (desc != null) {
        INodeTools.attachNewNode(managedobject, "description",
          desc);
      }
      if (descriptorNode != null) {
        managedobject.setLastChildNode(descriptorNode);
      }
    }
  }

  /**
   * The children are written in order: tid, then the descriptor node, then duration.
   */
  public static void getTarget(
    final IDocument document,
    final String id,
    final INode descriptorNode,
    final String sessionDuration) {
    INode n = document.createNode(OPERATIONS[GETTARGET]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "tid", id);
    n.setLastChildNode(descriptorNode);
    INodeTools.attachNewNode(n, "duration",
      sessionDuration);
  }

  public static void releaseTarget(
    final IDocument document,
    final String sessionId) {
    INode n = document.createNode(OPERATIONS[RELEASETARGET]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "sid", sessionId);
  }

  /**
   * Component details are carried as "location", "name" and optional "searchSpec" attributes of a
   * "component" child rather than as child elements; searchSpec is left off when null.
   */
  public static void getComponent(
    final IDocument document,
    final String sessionid,
    final String type,
    final String name,
    final String searchspec) {
    INode n = document.createNode(OPERATIONS[GETCOMPONENT]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "sid", sessionid);
    INode componentNode = INodeTools.attachNewNode(n, "component");
    componentNode.setAttribute("location", type);
    componentNode.setAttribute("name", name);
    if (searchspec != null) {
      componentNode.setAttribute("searchSpec", searchspec);
    }
  }

  /**
   * The "component" child gets only a "location" attribute set from type.
   */
  public static void getSchema(
    final IDocument document,
    final String sessionid,
    final String type,
    final String name) {
    INode n = document.createNode(OPERATIONS[GETSCHEMA]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "sid", sessionid);
    INode componentNode = INodeTools.attachNewNode(n, "component");
    componentNode.setAttribute("location", type);
  }

  /**
   * The children are written in order: sid, the caller's component node, name, optional
   * description, disposition, then one "channel" child per array entry in array order. For
   * example, channels {"a","b"} adds two "channel" children. The channels array must be non-null,
   * because its length is read.
   */
  public static void addPort(
    final IDocument document,
    final String sessionid,
    final INode component,
    final String name,
    final String descrip,
    final String disposition,
    final String[] channels) {
    INode n = document.createNode(OPERATIONS[ADDPORT]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "sid", sessionid);
    n.setLastChildNode(component);
    INodeTools.attachNewNode(n, "name", name);
    if (descrip != null) {
      INodeTools.attachNewNode(n, "description", descrip);
    }
    INodeTools.attachNewNode(n, "disposition", disposition);
    for (int i = 0; i < channels.length; i++) {
      INodeTools.attachNewNode(n, "channel", channels[i]);
    }
  }

  public static void getInteraction(
    final IDocument document,
    final String sessionid,
    final String type,
    final String verb) {
    INode n = document.createNode(OPERATIONS[GETINTERACTION]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "sid", sessionid);
    INodeTools.attachNewNode(n, "location", type);
    INodeTools.attachNewNode(n, "interactionstr", verb);
  }

  /**
   * The children are written in order: sid, location, interactionstr, command, then the
   * interaction node last.
   */
  public static void runInteraction(
    final IDocument document,
    final String sessionid,
    final String type,
    final String verb,
    final String expression,
    final INode interactionNode) {
    INode n = document.createNode(OPERATIONS[RUNINTERACTION]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "sid", sessionid);
    INodeTools.attachNewNode(n, "location", type);
    INodeTools.attachNewNode(n, "interactionstr", verb);
    INodeTools.attachNewNode(n, "command", expression);
    n.setLastChildNode(interactionNode);
  }

  public static void getIbseIntegration(
    final IDocument document,
    final String sessionid) {
    INode n = document.createNode(OPERATIONS[GETIBSEINTEGRATION]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "sid", sessionid);
  }

  public static void getChannelInfo(
    final IDocument document,
    final String type) {
    INode n = document.createNode(OPERATIONS[GETCHANNELINFO]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "target", type);
  }

  /**
   * Unlike setTargetInfo, action, target and name are always written before the delete check, so a
   * delete message still carries the type and name. Description, descriptor and ports are written
   * only for other actions. Each ports entry is cast to String, and a null ports list adds no
   * "port" children.
   */
  public static void setChannelInfo(
    final IDocument document,
    final String action,
    final String type,
    final String name,
    final String desc,
    final INode descriptorNode,
    final List ports) {
    INode n = document.createNode(OPERATIONS[SETCHANNELINFO]);
    document.setRootTree(n);
    INode channel = INodeTools.attachNewNode(n, "channel");
    INodeTools.attachNewNode(channel, "action", action);
    INodeTools.attachNewNode(channel, "target", type);
    INodeTools.attachNewNode(channel, "name", name);
    if (action.equals(ACTIONS[DELETE])) {
      return;
    }
    if (desc != null) {
      INodeTools.attachNewNode(channel, "description", desc);
    }
    if (descriptorNode != null) {
      channel.setLastChildNode(descriptorNode);
    }
    if (ports != null) {
      for (Iterator i = ports.iterator(); i.hasNext();) {
        String portname = (String) i.next();
        INodeTools.attachNewNode(channel, "port", portname);
      }
    }
  }

  public static void startChannel(
    final IDocument document,
    final String type) {
    startstopChannel(document, type, STARTCHANNEL);
  }

  public static void stopChannel(
    final IDocument document,
    final String type) {
    startstopChannel(document, type, STOPCHANNEL);
  }

  /**
   * Shared by startChannel and stopChannel; the operation index only selects the root name, and
   * the channel type goes into a single "channel" child.
   */
  private static final void startstopChannel(
    final IDocument document,
    final String type,
    final int operation) {
    INode n = document.createNode(OPERATIONS[operation]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "channel", type);
  }

  public static void getChannelStatus(
    final IDocument document,
    final String type) {
    INode n = document.createNode(OPERATIONS[GETCHANNELSTATUS]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "channelname", type);
  }

  /**
   * This request is the root node alone, with no children.
   */
  public static void getDispositionInfo(
    final IDocument document) {
    INode n = document.createNode(OPERATIONS[GETDISPOSITIONINFO]);
    document.setRootTree(n);
  }

  public static void getPortInfo(
    final IDocument document,
    final String type) {
    INode n = document.createNode(OPERATIONS[GETPORTINFO]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "target", type);
  }

  /**
   * The port node, when given, follows the "action" child; a null port sends the action alone.
   */
  public static void setPortInfo(
    final IDocument document,
    final String action,
    final INode port) {
    INode n = document.createNode(OPERATIONS[SETPORTINFO]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "action", action);
    if (port != null) {
      n.setLastChildNode(port);
    }
  }

  /**
   * The port identifier goes into a single "port" child.
   */
  public static void removePort(
    final IDocument document,
    final String portid) {
    INode n = document.createNode(OPERATIONS[REMOVEPORT]);
    document.setRootTree(n);
    INodeTools.attachNewNode(n, "port", portid);
  }
}
