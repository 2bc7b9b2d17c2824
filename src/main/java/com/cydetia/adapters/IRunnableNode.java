package com.cydetia.adapters;

/** 
  Abstract node which can be executed on an adapter. An IRunnableNode is 
  a IDesignNode that is runnable (a leaf node in repository terms) such
  as a template or an operation.
*/
public interface IRunnableNode extends IDesignNode
{}
