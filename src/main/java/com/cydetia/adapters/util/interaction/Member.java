/*
 * Describes the two-column layout of a member-type parameter. Columns are kept both in a list,
 * which preserves order, and in a map keyed by name. getRows does not return stored data. It
 * splits each column's comma-separated enum string into one array per column. toXML writes the
 * same columns as layout XML for Parameter.toXML.
 */
package com.cydetia.adapters.util.interaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Member	{

	private Map  colMap  = new HashMap();
	private List colList = new ArrayList();

	/**
	 * A third call throws IllegalStateException, so there are at most two columns. Nothing
	 * enforces a minimum of two. A duplicate name appears twice in the list, but the map keeps
	 * only the later column.
	 */
	public void addColumn(String name, String enum_, boolean editable) {
		if(colList.size() >=2 ) {
			throw new IllegalStateException("Member parameter must have 2 and only 2 columns.");
		}
		Column col = new Column(name, enum_, editable);
		colList.add(col);
		colMap.put(name, col);
	}
	
	public void addColumn(String name) {
		addColumn(name, null, false);
	}

	int getColumnCount() {
		return colList.size();
	}

	public String[] getColumnNames() {
		List colNames = new ArrayList();
		Iterator i = colList.iterator();
		while(i.hasNext()) {
			Column col = (Column)i.next();
			colNames.add(col.name);
		}
		return (String[]) colNames.toArray(new String[0]);
	}

	public String getColumnEnum(String name) {
		if(name == null) {
			throw new IllegalArgumentException("name is " + " null.");
		}
		Column col = (Column)colMap.get(name);
		if(col == null) {
			throw new IllegalArgumentException("Column '" + name + "' not found.");
		}
		return col.getEnum();
	}

	public boolean isColumnEditable(String name) {
		if(name == null) {
			throw new IllegalArgumentException("name is " + " null.");
		}
		Column col = (Column)colMap.get(name);
		if(col == null) {
			throw new IllegalArgumentException("Column '" + name + "' not found.");
		}
		return col.isEditable();
	}

	/**
	 * Rows here are per column. For enums "a,b" and "x" the result is {{"a","b"},{"x"}}, and a
	 * column with a null enum gives an empty array.
	 */
	public String[][] getRows() {
		Column[] columns = (Column[])(colList.toArray(new Column[colList.size()]));
		
		String[][] rows = new String[columns.length][];
		for(int i=0; i<columns.length; i++) {
			rows[i] = parseEnum(columns[i].getEnum());
		}

		return rows;
	}

	/**
	 * StringTokenizer skips empty tokens, so "a,,b" yields ["a","b"] and "," yields an empty
	 * array. The array length comes from countTokens, so the loop fills it exactly.
	 */
	private final String[] parseEnum(String s) {
		if(s==null) return new String[0];
		StringTokenizer st = new StringTokenizer(s, ",");
		String[] tokens = new String[st.countTokens()];
		for(int i=0; i<tokens.length && st.hasMoreTokens(); i++) {
			tokens[i] = st.nextToken();
		}
		return tokens;
	}

	private static class Column {
		private String		name;
		private String		enum_;
		private boolean 	editable;
		private String		type;

		public String getEnum() {
			return enum_;
		}

		public boolean isEditable() {
			return editable;
		}

		private Column (String name, String enum_, boolean editable)	{

	        this.name		= name;
			this.enum_		= enum_;
	        this.editable	= editable;
	        
	        if(name==null) throw new IllegalArgumentException("name or type is " + " null.");
	    }
	}

	/**
	 * Each optional attribute begins with a closing quote for the previous value, and the final
	 * "/> closes whichever value came last. editable is written only when it is true, and enum
	 * only when it is non-empty.
	 */
	public String toXML() 
	{
		Column[]   columns      = (Column[])(colList.toArray(new Column[colList.size()]));
		StringBuffer sb = new StringBuffer();

		sb.append(XMLInteraction.NEWLINE);
		sb.append("    <layout>");					// 2 lvl
		int j=0;
		for(j=0;j<columns.length;j++)
		{
			sb.append(XMLInteraction.NEWLINE);
			sb.append("      <column name=\"");								// 3 lvl
			sb.append(Parameter.encode2XML(columns[j].name));
			if(columns[j].enum_!=null && columns[j].enum_.length()>0)
			{
				sb.append("\" enum=\"");
				sb.append(Parameter.encode2XML(columns[j].enum_));
			}
			if(columns[j].editable)
			{
				sb.append("\" editable=\"");
				sb.append(columns[j].editable);
			}
			sb.append("\"/>");

		}
		sb.append("    </layout>");					// 2 lvl

		return sb.toString();
	}

	/**
	 * The constructor is package-private. Instances come from Parameter.addMember.
	 */
	Member() { }
}
