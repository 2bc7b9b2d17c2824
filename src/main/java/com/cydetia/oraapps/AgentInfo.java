package com.cydetia.oraapps;

import java.util.ArrayList;

/**
 * One agent's interface tables, kept in the order they were added.
 */
class AgentInfo
{
	private String name;
	private ArrayList interfaceTables;		//	interface tables used in this agent
	public boolean hasServiceTables;	//	true if any of the interface tables is a service table
	public boolean hasEventTables;		//	true if any of the interface tables is an event table
	
	public String getName() {
		return name;
	}

	/**
	 * The flags only ever turn on, so once a service or event table is added the flag stays true.
	 */
	public void addInterfaceTable(InterfaceTable it) {
		if (it.isEvent)
		{
			hasEventTables = true;
		}
		if (it.isService)
		{
			hasServiceTables = true;
		}
		interfaceTables.add(it);
	}

	public ArrayList getInterfaceTables() {
		return interfaceTables;
	}

	private final void initFields()
	{
		interfaceTables = new ArrayList();
	}
	public AgentInfo(String name)
	{
		initFields();
		this.name = name;
	}
}
