/*
 * A service node for one business service whose children are its methods, found by looking up this
 * service's own location through the adapter and taking that node's children. The static
 * lookupList helper is also what SiebCategory uses to fill its object lists. Hidden and Active
 * properties come from Y/N strings given at construction.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;

public final class SiebBusinessService 
	implements IDesignNode
{
	private String        name;
	private String        id;
	private String        hidden;
	private String        inactive;
	private boolean       mthListSet;
	private ArrayList     mthList;
	private ISiebelAdapter adapter;
	
	public final ArrayList getMethods()
	{
		return ( mthList );
	}

	public final void setMethods(ArrayList mths)
	{
		mthList = mths;
		mthListSet = true;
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
	 * Hidden only when hidden is "Y" in any case; a null value throws NullPointerException.
	 */
	private  final boolean isHidden()
	{
		if (hidden.equalsIgnoreCase("Y"))
		{
			return ( true );
		}
		return ( false );
	}
	
	/**
	 * Active only when inactive is "N" in any case, the same rule as SiebBusinessObject.
	 */
	private  final boolean isActive()
	{
		if ( inactive.equalsIgnoreCase("N"))
		{
			return ( true );
		}
		return ( false );
	}
	
	/**
	 * Resolves the location to a node and copies its children into a new list; an unknown location
	 * or a node with no children gives an empty list, never null.
	 */
	public static final ArrayList lookupList(ISiebelAdapter adapter, String location)
	{
		IDesignNode boss = adapter.lookup(location);
		if (boss == null)
		{
			return ( new ArrayList() );
		}
		IDesignNode [] bos = boss.children();
		if (bos == null || bos.length == 0)
		{
			return ( new ArrayList() );
		}
		ArrayList ret = new ArrayList(bos.length);
		for (int i = 0; i < bos.length; i++)
		{
			ret.add(bos[i]);
		}
		return ( ret );
	}
	
	/**
	 * There is no try here, so an exception from the lookup reaches the caller. Otherwise
	 * mthListSet becomes true after the first attempt, and an empty result is kept for later
	 * calls.
	 */
	public final IDesignNode[] children()
	{
		if (mthList == null && !mthListSet)
		{	// try to reset
			mthList = lookupList(adapter, location());
			mthListSet = true;
		}
		if (mthList == null || mthList.size() == 0)
		{
			return ( new IDesignNode [0] );
		}
		IDesignNode[] rets = new IDesignNode [mthList.size()];
		for (int i = 0; i < mthList.size(); i++)
		{
			rets[i] = (IDesignNode) mthList.get(i);
		}
		return ( rets );
	}

	public final String name()
	{
		return ( name );
	}
	
	/**
	 * Uses LOCATION_ROOTS[1], so services sit under a different root than business objects;
	 * example: "Ord/Svc" gives LOCATION_ROOTS[1] + "/Ord!Svc".
	 */
	public final String location()
	{
		String encodeName = name.replace(("/").charAt(0), SiebBusinessObject.SLASH_REPLACE_CHAR);
		return ( new StringBuffer()
		        	.append(ISiebelAdapter.LOCATION_ROOTS[1])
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
		sb.append("    <simpleProperty name=\"Hidden\">" + isHidden() + "</simpleProperty>\r\n");
		sb.append("  </complexProperty>\r\n");
		sb.append("</properties>\r\n");
		return (sb.toString());
	}
	
	public final NodeKind kind()
	{
		return ( NodeKind.SERVICE );
	}
	
	private final void clearFields()
	{
		name       = null;
		id         = null;
		hidden     = null;
		inactive   = null;
		mthListSet = false;
		mthList    = null;
		adapter    = null;
		return;
	}

	public SiebBusinessService(String name, String id, String hidden, String inactive, ISiebelAdapter adapter)
	{
		clearFields();
		this.name     = name;
		this.id       = id;
		this.hidden   = hidden;
		this.inactive = inactive;
		this.adapter  = adapter;
		return;
	}
}
