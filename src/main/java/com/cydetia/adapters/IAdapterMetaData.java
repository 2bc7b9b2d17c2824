package com.cydetia.adapters;

/**
  This interface has MetaData definitions shared by all containers (Inbound and Outbound).
*/
public interface IAdapterMetaData
{
  /**
   Return the adapter name.
   @return java.lang.String 
  */
  String adapterName();


  /**
   Return the adapter version
  */
  String adapterVersion();
}
