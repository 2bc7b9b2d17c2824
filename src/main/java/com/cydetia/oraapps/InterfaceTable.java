/*
 * Holds one interface table's name, an optional TNS name, and whether it acts as a service table,
 * an event table or both. The one- and two-argument constructors mark it as a service table only,
 * while the int constructor reads SERVICE, EVENT or BOTH as bit flags.
 */
package com.cydetia.oraapps;

public class InterfaceTable
{			
	public static final int SERVICE = 0x01;
	public static final int EVENT = 0x02;
	public static final int BOTH = SERVICE | EVENT;
	
	public String tableName;
	public String tnsName;
	public boolean isEvent;
	public boolean isService;

	private final void initFields()
	{
		tnsName = null;
		isEvent = false;
		isService = false;
	}
	public InterfaceTable(String tabName)
	{
		initFields();
		tableName = tabName;
		isService = true;
	}
	public InterfaceTable(String tabName, String tnsName)
	{
		initFields();
		tableName = tabName;
		this.tnsName = tnsName;
		isService = true;
	}
	public InterfaceTable(String tabName, int type)
	{
		initFields();

		tableName = tabName;
		
		// Only the exact values 1, 2 or 3 set flags; any other type, such as 0, leaves both false.
		if (type == SERVICE ||
				type == BOTH)
		{
			isService = true;
		}
		if (type == EVENT ||
				type == BOTH)
		{
			isEvent = true;
		}
	}
}
