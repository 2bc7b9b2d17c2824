/*
 * A folder holding the part of a parent category's objects whose names start with a key, filtered
 * from the parent on first use unless a list was given. name() and location() include the member
 * count, so reading either forces the list to be built.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;

public class SiebGroup 
	implements IDesignNode
{
	private String		key;
	private ArrayList 	objList;
	private IDesignNode parent;

	public ArrayList getObjList()
	{
		if (objList == null)
		{   // generate objList
			getListFromParent();
		}
		return ( objList );
	}

	public String getKey()
	{
		return (key);
	}
	
	/**
	 * The parent must be a SiebCategory, or the cast throws ClassCastException; the match is a
	 * case-sensitive prefix, and 64 is only the starting capacity.
	 */
	private final void getListFromParent()
	{
		ArrayList full = ((SiebCategory)parent).getObjList();
		objList = new ArrayList(64);
		for (int i = 0; i < full.size(); i++)
		{
			IDesignNode tmp = (IDesignNode) full.get(i);
			if (tmp.name().startsWith(key))
			{
				objList.add(tmp);
			}
		}
		return;
	}
	
	public IDesignNode [] children()
	{
		if (objList == null)
		{
			getListFromParent();
		}
		IDesignNode[] rets = new IDesignNode [objList.size()];
		for (int i = 0; i < objList.size(); i++)
		{
			rets[i] = (IDesignNode) objList.get(i);
		}
		return ( rets );			
	}
	
	public String name()
	{
		if (objList == null)
		{
			getListFromParent();
		}
		// Example: key "Acc" with three matches gives "Acc...3".
		return ( key + "..." + objList.size() );
	}
	
	public String location()
	{
		if (objList == null)
		{
			getListFromParent();
		}
		return ( parent.location() + '/' + key + "..." + objList.size() );
	}
	
	public String properties()
	{
		return ( null );
	}
	
	public NodeKind kind()
	{
		return ( NodeKind.FOLDER );
	}
	
	private final void clearFields()
	{
		objList = null;
		parent  = null;
		return;
	}
	
	/**
	 * objs may be null, which defers filtering to first use.
	 */
	public SiebGroup(ArrayList objs, String key, IDesignNode cat)
		throws ArrayIndexOutOfBoundsException
	{
		clearFields();
		this.key = key;
		objList = objs;
		parent  = cat;
		return;
	}
}
