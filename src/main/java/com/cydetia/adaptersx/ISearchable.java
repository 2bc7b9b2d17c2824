package com.cydetia.adaptersx;

import com.cydetia.adapters.IDesignNode;

/**
 * A design node whose children can be searched.
 */
public interface ISearchable
{
	/**
	 * The child design nodes that match searchSpec.
	 */
	IDesignNode[] find(String searchSpec);
}
