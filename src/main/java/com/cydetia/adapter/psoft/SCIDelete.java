/*
 * Describes the delete operation of an RPC component interface for design tools. The input schema
 * has the component name, operation and row, plus one required parameter for each get key of the
 * interface. The output is an empty row, and the properties XML lists the same keys with their
 * types.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;

import java.util.List;

public class SCIDelete extends SCIOperation
{
	private static final String opName = "delete";
	
	/**
	 * Each get key becomes an element named "key." plus the key name, typed by getRuntimeType and
	 * marked required, after the three fixed parameters.
	 */
	public String inParametersDescription() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<parms>");
		sb.append("<component.name type=\"string\" description=\"\" required=\"true\"  />");
		sb.append("<component.operation type=\"string\" description=\"\" required=\"true\" />");
		sb.append("<component.row type=\"int\" description=\"\" required=\"true\" />");
		PSoftKey pkey=null;
		List getKeyList = sci.getGetKeyList();
		for (int i=0;i<getKeyList.size();i++)
		{
			pkey=(PSoftKey)getKeyList.get(i);
			sb.append(new StringBuffer("<key.")
					.append(pkey.getKey())
					.append(" type=\"")
					.append(pkey.getRuntimeType())
					.append("\" description=\"\" required=\"true\" /")
					.append(">").toString());
		}
		sb.append("</parms>");
		return sb.toString();
	}

	public String outParametersDescription() 
	{
		// Delete returns no data, so the output schema is a single empty row.
		return "<row/>";
	}

	public String properties() 
	{
		Properties p = new Properties();
		p.addSimpleProperty("iwaf.description","string","Delete record(s) use component interface " + sci.getName());
		PSoftKey pkey=null;
		List getKeyList = sci.getGetKeyList();
		ComplexProperty complex = p.addComplexProperty("Keys");
		complex.setDescription("");
		for (int i=0;i<getKeyList.size();i++)
		{
			pkey=(PSoftKey)getKeyList.get(i);
			complex.addSimpleProperty(pkey.getKey(),"string",pkey.getType());
		}
		return p.toXML();
	}

	public SCIDelete(PSoftCompIntfcRPC parent)
	{ 
		// The name is assigned after the super call, so it replaces whatever SCIOperation set.
		super(parent);
		name=opName;
	}
}
