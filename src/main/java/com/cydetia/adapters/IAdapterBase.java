package com.cydetia.adapters;

import com.cydetia.common.IConfig;

import java.util.Map;

/**
	IAdapterBase is implemented by all containers.
	This interface declares the Adapter's lifecyle methods and methods to 
	get MetaData from the Adapter.
*/

public interface IAdapterBase
{
  /**
	  Initializes the adapter by sharing common resources like
		ContainerServices object and setting adapter properties for the server.

		@param iconfig <em>IConfig</em>
					 Provides support to container resources such as: threading, logger, persistence, etc.

	*/
	void init(IConfig iconfig) throws IllegalArgumentException;


  /** Shuts down an adapter instance. */
	void destroy();


	/**
	 * Returns a text description of the parameters this adapter accepts.
	 */
	String parametersDescription();


  /**
    Activate the adapter. This method is used for making reservations on nodes to the adapter.
   	All adapters that are activated must be passivate before the same reservations can be made
		again.
    
    @param map<em>Map</em>   
           Map is a dictionary  something like a hashtable which
           enumerates the reservations made to the adapter.  
  */
  void activate(Map map)throws IllegalStateException;

  /**
    Passivate the adapter. This method releases reservations held by the adapter.
  */
  void passivate();


  /**
    This method returns meta data from the server.
    
    @return <em>IAdapterMetaData</em>
	*/
  IAdapterMetaData getMetaData();



}
