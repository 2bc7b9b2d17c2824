/*
 * Describes the find operation of an RPC component interface using its find-key list. Inputs are
 * the component name and operation plus optional key parameters, the output is a rowset whose row
 * repeats the same keys, and the properties XML lists the keys with their types.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;

import java.util.List;

public class SCIFind extends SCIOperation
{
	private static final String opName = "find";
	
	/**
	 * Unlike delete there is no row parameter, and each "key."-prefixed find key is optional, so a
	 * search may give any subset of keys.
	 */
	public String inParametersDescription() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<parms>");
		sb.append("<component.name type=\"string\" description=\"\" required=\"true\"  />");
		sb.append("<component.operation type=\"string\" description=\"\" required=\"true\" />");
		PSoftKey pkey=null;
		List findKeyList = sci.getFindKeyList();
		for (int i=0;i<findKeyList.size();i++)
		{
			pkey=(PSoftKey)findKeyList.get(i);
			sb.append(new StringBuffer("<key.")
					.append(pkey.getKey())
					.append(" type=\"")
					.append(pkey.getRuntimeType())
					.append("\" description=\"\" required=\"false\" /")
					.append(">").toString());
		}
		sb.append("</parms>");
		return sb.toString();
	}

	/**
	 * rowset="true" marks the row as repeating; each find key is an unprefixed element with its
	 * runtime type, so an interface with two find keys yields a row of two elements.
	 */
	public String outParametersDescription() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<row rowset=\"true\">");
		PSoftKey pkey=null;
		List findKeyList = sci.getFindKeyList();
		for (int i=0;i<findKeyList.size();i++)
		{
			pkey=(PSoftKey)findKeyList.get(i);
			sb.append(new StringBuffer("<")
					.append(pkey.getKey())
					.append(" type=\"")
					.append(pkey.getRuntimeType())
					.append("\" description=\"\" required=\"false\" /")
					.append(">").toString());
		}
		sb.append("</row>");
		return sb.toString();
	}

	public String properties() 
	{
		Properties p = new Properties();
		p.addSimpleProperty("iwaf.description","string","Find record(s) use component interface " + sci.getName());
		PSoftKey pkey=null;
		List findKeyList = sci.getFindKeyList();
		ComplexProperty complex = p.addComplexProperty("Keys");
		complex.setDescription("");
		for (int i=0;i<findKeyList.size();i++)
		{
			pkey=(PSoftKey)findKeyList.get(i);
			complex.addSimpleProperty(pkey.getKey(),"string",pkey.getType());
		}
		return p.toXML();
	}

	public SCIFind(PSoftCompIntfcRPC parent)
	{ 
		// Sets the operation name to "find" after SCIOperation's constructor has run.
		super(parent);
		name=opName;
	}
}
