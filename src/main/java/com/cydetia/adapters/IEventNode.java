package com.cydetia.adapters;

/** 
  Represents an operation or request reply subject on a server. An operation
  can be executed synchronously on the server. 
*/

public interface IEventNode extends IRunnableNode
{
  /**
    Get the schema for request/reply input of the node.
    
    @return <em>java.lang.String</em>    
  */
  String eventSchema();

  /** 
    Get the root document for request/reply input of the node.
    
    @return <em>java.lang.String</em>    
  */
  String eventRoot();

  /** 
    Get the schema for request/reply output of the node.
    
    @return <em>java.lang.String</em>    
  */
  String replySchema();

  /** 
    Get the root document for request/reply output of the node.
    
    @return <em>java.lang.String</em>    
  */
  String replyRoot();
}
