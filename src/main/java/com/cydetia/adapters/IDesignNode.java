package com.cydetia.adapters;

/** 
  A node in the server design that has a header with properties and that
  has a name relative to the server design such as /Data/User/Folder1.
*/
public interface IDesignNode
{   

  /** 
    Get the name of node.
    
    @return <em>java.lang.String</em>. 
  */
  String name();

  /** 
    Get the type of this node.
    
    @return <em>NodeKind</em>    
  */
  NodeKind kind();

  /** 
    Get the location of this node.
    
    @return <em>java.lang.String</em>
  */
  String location();
  
  /** 
    Return the string representation of the properties.
    
    @return <em>java.lang.String</em>    
  */
  String properties();

  /** 
    Get the children of this node.
    
    @return <em>IDesignNode[]</em> 
  */
  IDesignNode[] children();
}
