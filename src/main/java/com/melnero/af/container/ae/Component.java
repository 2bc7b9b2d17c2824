/*
 * Moves a design node's attributes into an INode and back. assign writes type, name, location,
 * isSearchable and isContainer attributes onto a node, and the constructor reads them back,
 * filling defaults for any that are absent.
 */
package com.melnero.af.container.ae;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IEventNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adaptersx.IRPCNode;
import com.cydetia.adaptersx.ISearchable;
import com.cydetia.common.INode;

public class Component
{
   public final String name;
   public final String location;
   public final String type;
   public final boolean container;
   public final boolean searchable;
   public final String searchSpec;

   public static void assign(INode componentNode, IDesignNode designNode)
   {
      // Event nodes replace the kind: "EventOp" when the node is also a service or RPC node,
      // otherwise "Event".
      String type = designNode.kind().toString();
      if ( designNode instanceof IEventNode )
      {
        boolean isRPC = designNode instanceof IRPCNode;
        type = ( designNode instanceof IServiceNode ) || isRPC ?
                 "EventOp" : "Event";
      }
      componentNode.setAttribute( "type", type );
      componentNode.setAttribute( "name", designNode.name() );
      componentNode.setAttribute( "location", designNode.location() );
      componentNode.setAttribute( "isSearchable",
                                   ( designNode instanceof ISearchable ) ?
                                     "true" : "false" );
      // Always written as "true", whatever the design node is.
      componentNode.setAttribute( "isContainer", "true" );
   } // assign

   private final static boolean booleanValue( String value, boolean defaultValue )
   {
      if ( value == null )
        return defaultValue;
      // Any non-null value other than "true", in any case, counts as false; "yes" gives false.
      return value.equalsIgnoreCase("true");
   } // booleanValue

   public Component(INode componentNode)
   {
      this.name     = componentNode.getAttribute("name");
      this.location = componentNode.getAttribute("location");
      String tType  = componentNode.getAttribute("type");
      // Defaults apply when attributes are absent: type "Folder", not searchable, and a container;
      // searchSpec is never written by assign and is kept as read.
      this.type     = tType == null ? "Folder" : tType;
      this.searchable = booleanValue( componentNode.getAttribute("isSearchable"),
                                      false );
      this.container= booleanValue( componentNode.getAttribute("isContainer"),
                                    true );
      this.searchSpec = componentNode.getAttribute( "searchSpec" );
   } // Ctor
}
