/*
 * Represents one agent in a design tree, either under Services (type 1) or under Inbound (type 2).
 * Its children are the agent's interface tables, filtered by that type. Service tables become
 * OracleTableNode objects and event tables become OracleTableEventNode objects, all sharing the
 * same container services, agent name and connection.
 */
package com.cydetia.oraapps;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.properties.Properties;
import com.cydetia.common.IContainerServices;
import com.cydetia.common.ILogger;

import java.util.ArrayList;

public class OracleAgentNode implements IDesignNode {

 private ArrayList tables;
 private IContainerServices containerServices;
 private ILogger logger;
 private OraAppConnection OraConn;
 private AgentInfo agent;
 private String name;
 private boolean isSubmitAgent;
 private int type;

 public IDesignNode[] children() {
  return getContainedTables();
 }

 public NodeKind kind() {
  return NodeKind.SERVICE;
 }

 public String location() {
  String t;
  if (type==2) {
    t="Inbound";
  }
  else {
    t="Services";
  }
  logger.debug("Agent location is "+t+'/'+agent.getName());
  return t+'/'+agent.getName();
 }

 public String name() {
  return agent.getName();
 }

 public String properties() {
  Properties p = new Properties();
  p.addSimpleProperty("Agent Name","string",agent.getName());
  return p.toXML();
 }

 /**
  * Two passes use the same test: the first counts matches to size the array exactly and the second
  * fills it, so the two conditions must stay identical. Example: tables A (service), B (event) and
  * C (service) with type 1 give count 2, tmp[0] for A and tmp[1] for C. A type other than 1 or 2
  * yields an empty array.
  */
 private final IDesignNode[] getContainedTables(){
   int count=0;
   IDesignNode tmp[];
   logger.debug("getContainedTables for "+agent.getName());
   // The table list is fetched from the agent once and reused on later calls.
   if (tables == null) {
    tables = agent.getInterfaceTables();
   }
   InterfaceTable tab;
   for (int i=0; i< tables.size(); i++) {
    tab = (InterfaceTable) tables.get(i);
    if (type==1 && tab.isService) {
        count++;
    } else if (type==2 && tab.isEvent) {
        count++;
    }
   }
   logger.debug("will return "+count+" nodes");
   tmp = new IDesignNode[count];
   int j=0;
   for (int i=0; i< tables.size(); i++) {
    tab = (InterfaceTable) tables.get(i);
    if (type==1 && tab.isService) {
        tmp[j]= new OracleTableNode(containerServices, (InterfaceTable)tables.get(i), name, OraConn);
        logger.debug("added "+tab.tableName);
        j++;
    }  else if (type==2 && tab.isEvent) {
        tmp[j] = new OracleTableEventNode(containerServices, (InterfaceTable)tables.get(i), name, OraConn);
        logger.debug("added "+tab.tableName);
        j++;
    }
   }
  return tmp;
}

private final void initFields() {
 tables=null;
 isSubmitAgent=false;
}

 public OracleAgentNode(IContainerServices services, AgentInfo agentInfo, OraAppConnection c, int ntype) {
  initFields();
  agent=agentInfo;
  containerServices=services;
  OraConn = c;
  type = ntype;
  name = agent.getName();
  if (name.equalsIgnoreCase("submit_request")) {
    isSubmitAgent=true;
  }
  logger = containerServices.getLogger();
  logger.debug("Node created for "+name);
 }

}
