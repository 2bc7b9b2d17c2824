/*
 * A searchable folder for one top-level category, chosen by an index into the adapter's
 * category-name and location-root tables. Its object list is either given to the constructor or,
 * with the index-only constructor, looked up lazily at the category's own location through
 * SiebBusinessService.lookupList. find() narrows that list to names starting with a prefix taken
 * from a pattern.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.ISearchable;

import java.util.ArrayList;

public final class SiebCategory
	implements IDesignNode, ISearchable
{
	/**
	 * Index into SIEBEL_CATEGORIES and LOCATION_ROOTS; the constructors reject values at or past
	 * SIEBEL_CATEGORIES.length.
	 */
	private int    		index;
	private ArrayList 	objList;
	/**
	 * True only after the index-only constructor; when false and no list exists, children() and
	 * find() return empty instead of looking up.
	 */
	private boolean     needGenList;
	private ISiebelAdapter adapter;
	
	/**
	 * Unlike children() and find(), this looks up regardless of needGenList, so SiebGroup can
	 * always get a list from it.
	 */
	public final ArrayList getObjList()
	{
		if (objList == null)
		{   // generate objList
			objList = SiebBusinessService.lookupList(adapter, location());
		}
		return ( objList );
	}

	/**
	 * A pattern starting with '*' returns all children; otherwise the text before the first '*',
	 * or the whole pattern when none, is a case-sensitive prefix. Example: "Acc*unt" matches any
	 * name starting "Acc", and "Account" matches both "Account" and "Account Team".
	 */
	public final IDesignNode [] find(String pattern)
	{
		int idx = pattern.indexOf('*');
		if (idx == 0)
		{
			return ( children() );
		}
		String startWith = null;
		if (idx < 0)
		{
			startWith = pattern;
		}
		else
		{
			startWith = pattern.substring(0, idx);
		}
		if (objList == null)
		{
			if (!needGenList)
			{
				return (new IDesignNode[0]);	
			}
			objList = SiebBusinessService.lookupList(adapter, location());
		}
		// filter objList
		ArrayList tmpList = new ArrayList(objList.size());
		for (int i = 0; i < objList.size(); i++)
		{
			IDesignNode tmp = (IDesignNode) objList.get(i);
			if (tmp.name().startsWith(startWith))
			{
				tmpList.add(tmp);
			}
		}
		if (tmpList.size() == 0)
		{
			return ( new IDesignNode [0] );
		}
		IDesignNode [] rets = new IDesignNode[tmpList.size()];
		for (int j = 0; j < tmpList.size(); j++)
		{
			rets[j] = (IDesignNode) tmpList.get(j);
		}
		return ( rets );
	}
	
	public final IDesignNode [] children()
	{
		if (objList == null)
		{
			if (!needGenList)
			{
				return (new IDesignNode[0]);	
			}
			objList = SiebBusinessService.lookupList(adapter, location());
		}
		IDesignNode [] rets = new IDesignNode[objList.size()];
		for (int i = 0; i < objList.size(); i++)
		{
			rets[i] = (IDesignNode) objList.get(i);
		}
		return ( rets );			
	}
	
	public final String name()
	{
		return ( ISiebelAdapter.SIEBEL_CATEGORIES[index] );
	}

	public final String location()
	{
		return ( ISiebelAdapter.LOCATION_ROOTS[index] );
	}

	public final String properties()
	{
		return ( null );
	}

	public final NodeKind kind()
	{
		return ( NodeKind.FOLDER );
	}

	private final void clearFields()
	{
		objList    = null;
		needGenList= false;
		adapter    = null;
		return;
	}
	
	/**
	 * objs may be null; needGenList stays false, so such a category shows no children.
	 */
	public SiebCategory(ArrayList objs, int idx, ISiebelAdapter adapter) throws ArrayIndexOutOfBoundsException
	{
		this.clearFields();
		if (idx >= ISiebelAdapter.SIEBEL_CATEGORIES.length)
		{
			throw new ArrayIndexOutOfBoundsException("index [" + idx + "] is not valid");
		}
		this.index = idx;
		this.objList = objs;
		this.adapter = adapter;
		return;
	}

	public SiebCategory(int idx, ISiebelAdapter adapter) throws ArrayIndexOutOfBoundsException
	{
		this.clearFields();
		if (idx >= ISiebelAdapter.SIEBEL_CATEGORIES.length)
		{
			throw new ArrayIndexOutOfBoundsException("index [" + idx + "] is not valid");
		}
		this.index       = idx;
		this.adapter     = adapter;
		this.needGenList = true;
		return;
	}
}
