/*
 * Describes the insert operation of one business component as an RPC design node, in the same
 * shape as SiebBCDeleteRPC. It reports its name from BC_ACTIONS, a location under the parent, a
 * descriptive property, and an input parameter list built by SiebBCDeleteRPC.getMeta from the
 * parent's fields.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.IRPCNode;

import java.util.List;

/**
  * the insertRPC
  */
public final class SiebBCInsertRPC
	implements IRPCNode
{	
	/**
	 * Selects this node's entry in BC_ACTIONS, and the constructor fixes it at 9.
	 */
	private final int 	index;
		
	private SiebBusinessComp parent = null;	
	
	/**
	 * Holds the list returned by parent.getFields() at construction, and each field in it becomes
	 * one string input parameter.
	 */
	private List fldList = null;

	/**
	  * 
	  * @see com.cydetia.adaptersx.IRPCNode#name()
	  */	
	public final String name()
	{
		return ISiebelAdapter.BC_ACTIONS[index];
	}
	
	/**
	  * 
	  * @see com.cydetia.adaptersx.IRPCNode#location()
	  */
	public final String location()
	{
		StringBuffer sb = new StringBuffer(128);
		sb.append(parent.location()).append('/').
			append(ISiebelAdapter.BC_ACTIONS[index]);
		
		return sb.toString();
	}
	
	/**
	  * 
	  * @see com.cydetia.adapters.IDesignNode#properties()
	  */
	public final String properties()
	{		
		// The statement in the description uses placeholder columns and values; only the component
		// name comes from the parent.
		String desc = new StringBuffer(64).
			append("insertRPC provides a RPC style of INSERT INTO ").
			append(parent.name()).
			append(" (p1, p2, p3, p4) values(v1, v2, v3, v4)").toString();
	
		StringBuffer sb = new StringBuffer();
		sb.append("<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">\r\n");		
		
		sb.append("  <simpleProperty name=\"iwaf.description\">").
			append(desc).append("</simpleProperty>\r\n");	
		sb.append("</properties>\r\n");
				
		return sb.toString();
	}
	
	/**
	  * 
	  * @see com.cydetia.adapters.IDesignNode#kind()
	  */
	public final NodeKind kind()
	{
		return NodeKind.OPERATION;
	}
	
	/**
	  * 
	  * @see com.cydetia.adapters.IDesignNode#children()
	  */
	public final IDesignNode[] children()
	{
		return new IDesignNode[0];
	}
	
	/**
	  * 
	  * @see com.cydetia.adaptersx.IRPCNode#inParametersDescription()
	  */
	public final String inParametersDescription()
	{	
		return SiebBCDeleteRPC.getMeta(fldList);							
	}
	
	/**
	  * 
	  * @see com.cydetia.adaptersx.IRPCNode#outParametersDescription()
	  */
	public final String outParametersDescription()
	{		
		// The output description is a fixed empty row, because an insert returns no data.
		return "<row></row>";		
	}

	private final void reset()
	{
		this.parent = null;
		this.fldList = null;
	}
	
	/**
	  * construct a SiebBCInsertRPC
	  *
	  * @param parent the parent business component
	  */
	public SiebBCInsertRPC(SiebBusinessComp parent)
	{			
		reset();
		
		this.index = 9;
		
		this.parent = parent;	

		// parent must be non-null, because its fields are read here.
		fldList = parent.getFields();						
	}	
}
