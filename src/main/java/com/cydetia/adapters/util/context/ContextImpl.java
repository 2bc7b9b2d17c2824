package com.cydetia.adapters.util.context;

import com.cydetia.common.IContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An IContext over a Map. The map is used as it is, not copied, so what the
 * owner of the map puts later is seen through the context.
 */
public class ContextImpl implements IContext
{
	private Map map;

	public ContextImpl()
	{
		this(new HashMap());
	}

	public ContextImpl(Map map)
	{
		// Without a map, the context has one of its own that nobody else sees.
		this.map = map == null ? new HashMap() : map;
	}

	public Object getAttribute(String key)
	{
		// Only reads refuse a null key; setAttribute and removeAttribute pass any key to the map.
		if (key == null)
			throw new NullPointerException("key");
		return map.get(key);
	}

	/**
	 * Iterates over a copy of the names, so attributes may be set while iterating.
	 */
	public Iterator attributeNames()
	{
		return new ArrayList(map.keySet()).iterator();
	}

	public void setAttribute(String key, Object value)
	{
		map.put(key, value);
	}

	public void removeAttribute(String key)
	{
		map.remove(key);
	}

	public String toString()
	{
		return map.toString();
	}
}
