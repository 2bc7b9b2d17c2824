/*
 * Read-only facade over a parsed Interaction. The constructor parses an XML string through
 * XMLInteraction and keeps the resulting Interaction. Every query after that delegates by
 * parameter name to Interaction.getParameter and to the parameter's Table or Member. Because
 * getParameter throws IllegalArgumentException for unknown names, every per-name method fails the
 * same way when the name is missing.
 */
package com.cydetia.adapters.util.interaction;

import java.util.HashMap;
import java.util.Map;

public class IWInteractionCompiler {

	private static final String NEWLINE = System.getProperty("line.separator");

	private Interaction interaction;

	public String getStatusCode() {
		return interaction.getStatusCode();
	}

	public String[] getParameterNames() {
		return interaction.getParameterNames();
	}
	
	/**
	 * The map's value type depends on the parameter type. A table parameter maps to its String[][]
	 * rows, and every other type, member included, maps to its value string. For example, a string
	 * parameter "host" with value "x" and a table "users" give {host="x", users=rows}.
	 */
	public Map getParametersMap() {
		Map parms = new HashMap();
		String[] names = getParameterNames();
		
		for(int i=0; i<names.length; i++) {
			if("table".equals(getParameterType(names[i]))) {
				parms.put(names[i], getParameterRows(names[i]));
			} else{
				parms.put(names[i], getParameterValue(names[i]));
			}
		}

		return parms;
	}

	public String[] getActionLabels() {
		return interaction.getActionLabels();
	}

	public String[] getActionCommands() {
		return interaction.getActionCommands();
	}

	public String getParameterLabel(String name) {
		return interaction.getParameter(name).getLabel();
	}

	public String getParameterType(String name) {
		return interaction.getParameter(name).getType();
	}

	public String getParameterDescription(String name) {
		return interaction.getParameter(name).getDescription();
	}

	public boolean isParameterRequired(String name) {
		return interaction.getParameter(name).isRequired();
	}

	public boolean isParameterEditable(String name) {
		return interaction.getParameter(name).isEditable();
	}

	public String getParameterEnum(String name) {
		return interaction.getParameter(name).getEnum();
	}

	public String getParameterDefault(String name) {
		return interaction.getParameter(name).getDefault();
	}

	public String getParameterValue(String name) {
		return interaction.getParameter(name).getValue();
	}

	/**
	 * Only table and member parameters reach a column list. For any other type, getMember throws
	 * IllegalStateException. An empty array is returned only when the table or member has not been
	 * created yet.
	 */
	public String[] getParameterColumnNames(String name) {
		Parameter p = interaction.getParameter(name);
		if(p.getType().equals("table")) {
			Table table = interaction.getParameter(name).getTable();
			if(table != null) {
				return table.getColumnNames();
			}
		} else{
			Member member = interaction.getParameter(name).getMember();
			if(member != null) {
				return member.getColumnNames();
			}
		}
		return new String[0];
	}

	/**
	 * getTable throws IllegalStateException unless the parameter has type table, so the fallbacks
	 * here cover only a table parameter whose Table has not been added.
	 */
	public String[] getParameterColumnValues(String name, String col) {
		Table table = interaction.getParameter(name).getTable();
		if(table != null) {
			return table.getColumnValues(col);
		}
		return new String[0];
	}

	public String getParameterColumnEnum(String name, String col) {
		Table table = interaction.getParameter(name).getTable();
		if(table != null) {
			return table.getColumnEnum(col);
		}
		return "";
	}

	public boolean isParameterColumnEditable(String name, String col) {
		Table table = interaction.getParameter(name).getTable();
		if(table != null) {
			return table.isColumnEditable(col);
		}
		return false;
	}

	/**
	 * For a member parameter the result holds one array per column, built from that column's enum
	 * list, rather than data rows.
	 */
	public String[][] getParameterRows(String name) {
		Parameter p = interaction.getParameter(name);
		if(p.getType().equals("table")) {
			Table table = interaction.getParameter(name).getTable();
			if(table != null) {
				return table.getRows();
			}
		} else{
			Member member = interaction.getParameter(name).getMember();
			if(member != null) {
				return member.getRows();
			}
		}
		return new String[0][0];
	}

	/**
	 * Serialization is Interaction.toString, so the output is the same interaction XML that the
	 * Interaction builds.
	 */
	public String toXML() {
		return interaction.toString();
	}

	/**
	 * If the parser reports an error, the constructor throws with the parser's error text and
	 * never creates a half-built instance.
	 */
	public IWInteractionCompiler(String xmlString) {
		XMLInteraction parser = new XMLInteraction(xmlString);
		if(parser.hasError()) {
			throw new IllegalArgumentException(parser.errorToString());
		}
		interaction = parser.getInteraction();
	}

}
