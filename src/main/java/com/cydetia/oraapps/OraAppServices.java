/*
 * Represents the Services folder of a design tree, whose children are nodes for the agents that
 * have service tables. The constructor keeps only agents with hasServiceTables set. children
 * lazily wraps each kept agent in an OracleAgentNode of type 1 and caches the array, and
 * properties lists the kept agent names.
 */
package com.cydetia.oraapps;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContainerServices;
import com.cydetia.common.ILogger;
import com.cydetia.common.IPersistence;

import java.util.ArrayList;
import java.util.Map;

public class OraAppServices implements IDesignNode {
 private ArrayList serviceAgents;
 private IDesignNode[] serviceAgentNodes;
 private ILogger logger;
 private IDesignNode[] kids;

 private IPersistence persistence;
 private IContainerServices services;
 private OraAppConnection OraConn;

 /**
  * The array is built on the first call and the same array is returned afterwards; with no
  * qualifying agents it is empty.
  */
 public IDesignNode[] children() {
   int i;

   logger.debug("children call for Services   ");
   if (kids==null) {
    kids = new IDesignNode[serviceAgents.size()];
    for (i=0;i <serviceAgents.size(); i++) {
      kids[i] = new OracleAgentNode(services,(AgentInfo)serviceAgents.get(i),OraConn, 1 );
    }
   }

   logger.debug("Services.children() returns "+kids.length);
   return kids;
 }

 public NodeKind kind() {
  return NodeKind.FOLDER;
 }

 public String location() {
  return "/Services";
 }

 public String name() {
  return "Services";
 }

 public String properties() {
   Properties p = new Properties();
   ComplexProperty complex;
   complex=p.addComplexProperty("Agents");
   for (int i=0; i<serviceAgents.size(); i++) {
     // Names are numbered from 1, so agents X and Y become Agent1 and Agent2 under the Agents
     // complex property.
     complex.addSimpleProperty("Agent"+(i+1),"string",((AgentInfo)serviceAgents.get(i)).getName());
   }
   return p.toXML();
 }

  /**
   * No interactions are offered: the list is null and the other interaction methods do nothing.
   */
  public String[] getInteractionList() {
   return null;
  }

  public String getInteractionParameters(int interactionNumber) {
   return null;
  }

  public void setInteractionParameters(int interactionNumber, Map parameters) throws IllegalArgumentException {
  }

  public void startInteraction(int interactionNumber, String operationName,IInteractionListener listener) {
  }


private final void initFields() {
 kids = null;
}

 public OraAppServices(IConfig iConfig, ArrayList agents, OraAppConnection oraConn) {
  initFields();
  OraConn = oraConn;
  services = iConfig.getContainerServices();
  logger = services.getLogger();
  AgentInfo thisAgent;
  serviceAgents = new ArrayList();
  persistence = services.getPersistence();
  // Each entry of agents must be an AgentInfo, or the cast throws ClassCastException; the original
  // order is kept.
  for (int i=0; i< agents.size(); i++) {
    thisAgent = (AgentInfo) agents.get(i);
    if (thisAgent.hasServiceTables) {
     serviceAgents.add(thisAgent);
    }
  }
  logger.debug("OraAppServices created containing "+serviceAgents.size()+"agents");
 }
}
