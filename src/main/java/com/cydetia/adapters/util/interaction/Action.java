/*
 * An immutable label and command pair that Interaction collects and writes as an action element
 * inside its descriptor.
 */
package com.cydetia.adapters.util.interaction;

public class Action
{
	private String label;
	private String command;

	String  getLabel () { return label;}
	String  getCommand () { return command;}

	/**
	 * Label and command are XML-escaped before they are written.
	 */
	public String toXML() 
	{
		// Produces one self-closing element at six-space indentation, for example action
		// label="Save" command="save".
		StringBuffer sb = new StringBuffer();
		sb.append(XMLInteraction.NEWLINE);
		sb.append("      <action label=\"");		// 2 lvl
		sb.append(Parameter.encode2XML(label));
		sb.append('"');
		sb.append(" command=\"");
		sb.append(Parameter.encode2XML(command));
		sb.append('"');
		sb.append(" />");
		return sb.toString();
	}


	/**
	 * The fields are assigned before the null check, but a null argument still throws, so no
	 * Action with a null field is ever returned.
	 */
	Action(String label, String command)
	{
		this.label		= label;
		this.command	= command;
		
		if(label==null||command==null) 
            throw new IllegalArgumentException("label or command is " + " null.");
	}
}
