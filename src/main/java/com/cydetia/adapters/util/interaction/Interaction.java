/*
 * Mutable model of one interaction: a status code, an ordered list of parameters and an ordered
 * list of actions. Parameters are stored both in a list, which keeps insertion order for output,
 * and in a map keyed by name, which serves lookups. toString renders the whole model as
 * interaction XML, delegating each element to Parameter.toXML and Action.toXML.
 */
package com.cydetia.adapters.util.interaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Interaction {

	/**
	 * These are the only status codes setStatusCode accepts. A new instance starts at START.
	 */
	private static final String START    = "START";
	private static final String CONTINUE = "CONTINUE";
	private static final String FINISH   = "FINISH";
    private static final String DELETE   = "DELETE";
    private static final String UPDATE   = "UPDATE";

	private String status;
	private List parameters;
	private Map parmsMap;
	private List actions;
    
	/**
	 * Comparison is case-sensitive, and a null code throws, so the status is never null.
	 */
	public void setStatusCode(String code) {
		if( START.equals(code) 		||
			CONTINUE.equals(code) 	||
			FINISH.equals(code)		||
            DELETE.equals(code)     ||
            UPDATE.equals(code))
			status = code;
		else
			throw new IllegalArgumentException("unknown status code : " + code);
	}

	public Parameter addParameter(String name, String label, String type) {
		Parameter parm = new Parameter(name, label, type);
		addParameter(parm);
		return parm;
	}
	/**
	 * Duplicate names are not rejected. The list keeps both entries, while the map keeps only the
	 * last one, so getParameter returns the newest while getParameterNames and toString show both.
	 */
	public void addParameter(Parameter parm) {
		parameters.add(parm);
		parmsMap.put(parm.getName(), parm);		
	}
	
	public Action addAction(String label, String command) {
		Action action = new Action(label, command);
		actions.add(action);
		return action;
	}
	
	public String getStatusCode() {
		return status;
	}
	
	/**
	 * The names come back in insertion order, which matches the order in the XML output.
	 */
	public String[] getParameterNames() {
		List names = new ArrayList();
		Iterator iter = parameters.iterator();
		while(iter.hasNext()) {
			Parameter parm = (Parameter) iter.next();
			names.add(parm.getName());
		}
		return (String[]) names.toArray(new String[0]);
	}

	public Parameter getParameter(String name) {
		Parameter parm = (Parameter) parmsMap.get(name);
		if(parm == null) {
			throw new IllegalArgumentException("Parameter '" + name + "' not found.");
		}
		return parm;
	}

	public String[] getActionLabels() {
		List names = new ArrayList();
		Iterator iter = actions.iterator();
		while(iter.hasNext()) {
			Action action = (Action) iter.next();
			names.add(action.getLabel());
		}
		return (String[]) names.toArray(new String[0]);
	}

	public String[] getActionCommands() {
		List names = new ArrayList();
		Iterator iter = actions.iterator();
		while(iter.hasNext()) {
			Action action = (Action) iter.next();
			names.add(action.getCommand());
		}
		return (String[]) names.toArray(new String[0]);
	}
	
	/**
	 * The descriptor element is written only when there is at least one parameter or action. With
	 * neither, the output is just the interaction element, a status element and the closing tag.
	 * Parameters are always written before actions.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("<interaction>");
		sb.append(XMLInteraction.NEWLINE);
		sb.append("  <status code=\"");
		sb.append(status);
		sb.append("\"/>");

		if(parameters.size()>0 || actions.size() > 0) {
			sb.append(XMLInteraction.NEWLINE);
			sb.append("  <descriptor>");
		
			int len = parameters.size();
			for(int i=0; i<len; i++) {
				sb.append( ((Parameter)parameters.get(i)).toXML() );
			}
			
			int len1 = actions.size();
			for(int i=0; i<len1; i++) {
				sb.append( ((Action)actions.get(i)).toXML() );
			}
			
			sb.append(XMLInteraction.NEWLINE);
			sb.append("  </descriptor>");
		}
		sb.append(XMLInteraction.NEWLINE);
		sb.append("</interaction>");

		return sb.toString();
	}
	/**
	 * init sets the START default and the empty collections that every other method assumes are
	 * non-null.
	 */
	private final void init() {
		status		 = START;
		parameters = new ArrayList();
		parmsMap   = new HashMap();
		actions    = new ArrayList();
	}

	public Interaction() {
		init();
	}
}
