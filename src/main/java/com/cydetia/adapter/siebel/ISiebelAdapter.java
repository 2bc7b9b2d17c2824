/*
 * Contract for a Siebel adapter. It covers a login and logout session, log setup, listing business
 * objects by a numeric list type, and lookup of business services and objects returned as plain
 * Object. Requests are processed from either a string or a pair of DOM documents.
 */
package com.cydetia.adapter.siebel;

import java.util.ArrayList;

import org.w3c.dom.Document;

public interface ISiebelAdapter
{
  public abstract void login(String userName, String password, String connectString)
    throws Exception;

  public abstract void logout()
    throws Exception;

  public abstract void initLogSystem(String dirName, String logFileName, Object consoleMutex, String adapterName)
    throws Exception;

  public abstract ArrayList getBusinessObjectList(int listType)
    throws Exception;

  public abstract String process(String msg);

  public abstract void process(Document reqDoc, Document resDoc);

  public abstract Object getBusinessService(String paramString)
    throws Exception;

  public abstract Object getBusinessObject(String paramString)
    throws Exception;
}
