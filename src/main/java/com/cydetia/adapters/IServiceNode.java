package com.cydetia.adapters;

/** 
  Represents an operation or request reply subject on a server. An operation
  can be executed synchronously or asynchronously on the server. 
*/
public interface IServiceNode extends IRunnableNode
{
  
  /**
    Return the schema for request/reply input of the node.
    
    @return <em>java.lang.String</em>    
  */
  String requestSchema();

  
  /** 
    Return the root document for request/reply input of the node.
    
    @return <em>java.lang.String</em>    
  */
  String requestRoot();

  /** 
    Return the schema for request/reply output of the node.
    
    @return <em>java.lang.String</em>    
  */
  String responseSchema();

  /** 
    Return the root document for request/reply output of the node.
    
    @return <em>java.lang.String</em>    
  */
  String responseRoot();
}
