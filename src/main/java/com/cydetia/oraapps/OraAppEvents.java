/*
 * Presents the agents that have event tables as an Inbound design folder. The constructor keeps
 * only AgentInfo entries whose hasEventTables flag is set. children builds one OracleAgentNode per
 * kept agent on its first call and caches that array. properties lists the kept agent names as
 * numbered entries. The interaction methods offer no interactions, so they return null or do
 * nothing.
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

public class OraAppEvents implements IDesignNode {
	private ILogger logger;
	private IContainerServices services;
	private IPersistence persistence;
	private ArrayList eventAgents;
	private IDesignNode[] serviceAgentNodes;
	private OraAppConnection OraConn;
	private IDesignNode[] kids;
	
	public IDesignNode[] children() {
		logger.debug(new StringBuffer("Events children() will return ").append(eventAgents.size()).append(" nodes").toString());
		// Nodes are created on the first call, each sharing this folder's connection, and the same
		// array is returned afterward.
		if (kids == null)
		{
			kids = new IDesignNode[eventAgents.size()];
			for (int i = 0; i < eventAgents.size(); i++)
			{
				kids[i] = new OracleAgentNode(services,(AgentInfo)eventAgents.get(i),OraConn,2);
			}
		}
		return kids;
	}

	public NodeKind kind() {
		return NodeKind.FOLDER;
	}
	public String location() {
		return "/Inbound";
	}
	public String name() {
		return "Inbound";
	}
	public String properties()
	{
		Properties p = new Properties();
		ComplexProperty complex = p.addComplexProperty("Agents");
		// Names are numbered from 1, so two agents give Agent1 and Agent2 under Agents.
		for (int i=0;i<eventAgents.size();i++){
			complex.addSimpleProperty(new StringBuffer("Agent").append(i+1).toString(),"string",((AgentInfo)eventAgents.get(i)).getName());
		}
		return p.toXML();
	}
	public String[] getInteractionList(){return null;}
	public String getInteractionParameters(int index) {return null;}
	public void setInteractionParameters(int index, Map parameters)throws IllegalArgumentException{}
	public void startInteraction(int index, String command,IInteractionListener listener){}

	private final void initFields()
	{
		kids = null;
	}
	public OraAppEvents(IConfig iConfig, ArrayList agents, OraAppConnection OraConn)
	{
		initFields();
		
		this.OraConn = OraConn;
		services = iConfig.getContainerServices();
		logger = services.getLogger();
		eventAgents = new ArrayList();
			persistence = services.getPersistence();
		// Filtering happens once, into a new list, so agents added to the passed list later are
		// not shown.
		for (int i=0; i < agents.size(); i++)
		{
			AgentInfo a = (AgentInfo)(agents.get(i));
			if (a.hasEventTables)
			{
				eventAgents.add(a);
			}
		}
	}
}
