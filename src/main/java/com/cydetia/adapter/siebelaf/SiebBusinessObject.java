/*
 * A folder node for one business object whose children are its business components, fetched from
 * the adapter on first request and cached. properties() reports the description and an Active flag
 * derived from the inactive string.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;

public final class SiebBusinessObject 
	implements IDesignNode 
{
	/**
	 * Stands in for '/' inside names when building locations, because '/' separates location
	 * segments.
	 */
	static final char SLASH_REPLACE_CHAR = '!';

	private String        name;
	private String        id;
	private String        inactive;
	/**
	 * True after setBusinessComponents or a successful fetch, so a null fetch result is not
	 * fetched again.
	 */
	private boolean       bcListSet;
	private ArrayList     bcList;
	private ISiebelAdapter adapter;
	
	public final ArrayList getBusinessComponents()
	{
		return ( bcList );
	}

	public final void setBusinessComponents(ArrayList bcs)
	{
		bcList = bcs;
		bcListSet = true;
		return;
	}

	public final String getName()
	{
		return ( name );
	}
	
	public final String getID()
	{
		return ( id );
	}

	/**
	 * Active only when inactive is "N" in any case; any other value, such as "Y" or "", counts as
	 * inactive, and a null value throws NullPointerException.
	 */
	private  final boolean isActive()
	{
		if (inactive.equalsIgnoreCase("N"))
		{
			return ( true );
		}
		return ( false );
	}
	
	/**
	 * A failed fetch returns an empty array and leaves bcListSet false, so the next call retries.
	 * Every list element must be an IDesignNode or the copy throws ClassCastException.
	 */
	public final IDesignNode[] children()
	{
		if (bcList == null && !bcListSet)
		{	// try to reset
			try 
			{
				bcList = ((XDSiebelAdapter) adapter).getBusinessObjectCompList(this);
			}
			catch (Exception e)
			{	// can not connect, return zero list
				return (new IDesignNode[0]);
			}					
			bcListSet = true;
		}
		if (bcList == null || bcList.size() == 0)
		{
			return ( new IDesignNode [0] );
		}
		IDesignNode[] rets = new IDesignNode [bcList.size()];
		for (int i = 0; i < bcList.size(); i++)
		{
			rets[i] = (IDesignNode) bcList.get(i);
		}
		return ( rets );
	}

	public final String name()
	{
		return ( name );
	}
	
	/**
	 * Example: "Acct/Main" gives LOCATION_ROOTS[0] + "/Acct!Main".
	 */
	public final String location()
	{
		String encodeName = name.replace(("/").charAt(0), SLASH_REPLACE_CHAR);
		return ( new StringBuffer()
		        	.append(ISiebelAdapter.LOCATION_ROOTS[0])
					.append('/').append(encodeName)
					.toString() ); 
	}		
	
	public final String properties()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">\r\n");
		sb.append("  <simpleProperty name=\"iwaf.description\">" + name + "</simpleProperty>\r\n");
		sb.append("  <complexProperty name=\"default\">\r\n");
		sb.append("    <simpleProperty name=\"Active\">" + isActive() + "</simpleProperty>\r\n");
		sb.append("  </complexProperty>\r\n");
		sb.append("</properties>\r\n");
		return (sb.toString());
	}
	
	public final NodeKind kind()
	{
		return ( NodeKind.FOLDER );
	}
	
	private final void clearFields()
	{
		name      = null;
		id        = null;
		inactive  = null;
		bcListSet = false;
		bcList    = null;
		adapter   = null;
		return;
	}

	public SiebBusinessObject(String name, String id, String inactive, ISiebelAdapter adapter)
	{
		clearFields();
		this.name     = name;
		this.id       = id;
		this.inactive = inactive;
		this.adapter  = adapter;
		return;
	}
}
