/*
 * Holds one channel's adapter name, adapter configuration, description, descriptor document and
 * port list, and renders them as a "channel" tree. Instances sort by adapter name and then by
 * adapter configuration.
 */
package com.melnero.af.container.ae;

import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.melnero.af.container.ContainerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelInfo implements Comparable
{
   private String adapterName;
   private String adapterConfig;
   private String description;

   private IDocument descriptor;
   /**
    * Created empty by the constructor, so getChannelNode can iterate it before setPortList is
    * called; entries must be Strings, because getChannelNode casts them.
    */
   private List      portList;
   private List      dispositionList;

   public String toString()
   {
      // Joins the three values with dots, so "a", "b" and "c" give "a.b.c"; a null value appears
      // as "null".
      return new StringBuffer().append( this.adapterName ).append( '.' )
                                .append( this.adapterConfig ).append( '.' )
                                .append( this.description ).toString();
   } // toString

   public void setDescriptor(IDocument document)
   {
      this.descriptor = document;
   }

   public void setDescription(String description)
   {
      this.description = description;
   }

   public void setPortList(List portList)
   {
      this.portList = portList;
   }

   public void setDispostionList(List dispositionList)
   {
      this.dispositionList = dispositionList;
   }

   public String getAdapterConfig()
   {
      return this.adapterConfig;
   }

   public String getAdapterName()
   {
      return this.adapterName;
   }

   public String getDescription()
   {
      return this.description;
   }
  
   public INode getDescriptorNode()
   {
      // setDescriptor must have been called first.
      return this.descriptor.getRootTree();
   }

   public INode getChannelNode()
   {
      // The channel node is created in the descriptor document and receives, in order, target,
      // name and description children, then the descriptor's root, then one "port" child per list
      // entry.
      INode channelNode = this.descriptor.createNode("channel");
      ContainerUtils.attachNewNode( this.descriptor, channelNode, "target", this.adapterName );
      ContainerUtils.attachNewNode( this.descriptor, channelNode, "name", this.adapterConfig );
      ContainerUtils.attachNewNode( this.descriptor, channelNode, "description", this.description );
      channelNode.setLastChildNode( this.descriptor.getRootTree() );
      for ( Iterator i = this.portList.iterator(); i.hasNext(); )
      {
         String port = (String) i.next();
         ContainerUtils.attachNewNode( this.descriptor, channelNode, "port", port );
      }
      return channelNode;
   }

   public List getPortList()
   {
      return this.portList;
   }

   public int compareTo(Object o)
   {
      // An argument that is not a ChannelInfo raises IllegalArgumentException instead of a
      // ClassCastException.
      if ( (o instanceof ChannelInfo) == false )
        throw new IllegalArgumentException( new StringBuffer( "Passed object is not of type ChannelInfo. " )
                                                               .append(o).toString() );
      ChannelInfo co = (ChannelInfo) o;
      int diff = 0;
      if ( (diff = this.adapterName.compareTo(co.adapterName)) != 0 )
        return diff;
      if ( (diff = this.adapterConfig.compareTo(co.adapterConfig)) != 0 )
        return diff;
      // Description is not compared, so two channels with equal adapter name and configuration
      // compare as 0.
      return diff;
   }

   private final void initLists()
   {
      this.portList = new ArrayList();
      this.dispositionList= new ArrayList();
   }

   public ChannelInfo( String adapterName,
                       String adapterConfig,
                       String description )
   {
      initLists();
      this.adapterName  = adapterName;
      this.adapterConfig= adapterConfig;
      this.description  = description;
   }
}
