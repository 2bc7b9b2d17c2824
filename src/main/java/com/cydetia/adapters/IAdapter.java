package com.cydetia.adapters;

import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.xa.XAResource;

/**
  All services in the hierarchy implement this interface.
*/
public interface IAdapter extends IAdapterBase
{
  /**
   * Looks up one design node by name, such as /Data/User/Folder1.
   */
  IDesignNode lookup(String name);

  /**
   * Returns the top-level design nodes, which can be walked through their children.
   */
  IDesignNode[] explore();

  /** 
    Process a synchronous request/reply service call.
    
    @param request <em>IDocument</em>
           Request message.
        
    @param reply <em>IDocument</em>
           Response message if returned from a synchronous service call.
    
    @param context <em>IContext</em>
           Proprietary data maintained during the execution of a service call.
  */ 
  void process(IDocument request, IDocument reply,IContext context) throws AdapterException;


  /** 
    Provides support for local (single resource) transactions within the IWAY
    framework.
  */
  public ILocalTransaction getLocalTransaction()throws UnsupportedOperationException;


  /** 
    Provides an adapter a way to access functionality that provides
    support for XA transactions within the IWAY framework. 
  */
  public XAResource getXAResource()throws UnsupportedOperationException;



}
