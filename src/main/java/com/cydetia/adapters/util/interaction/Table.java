/*
 * Column definitions and rows for a table-type parameter. Columns must all be added first. The
 * Data holder, created by the first addRow or by any read, fixes the column array, and after that
 * addColumn throws. Rows are stored as given, and their length must equal the column count. toXML
 * writes the layout and then one row element per stored row for Parameter.toXML.
 */
package com.cydetia.adapters.util.interaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Table {
	
	private Map  colMap  = new HashMap();
	private List colList = new ArrayList();
	private Data data;

	/**
	 * Any earlier read (getRows, getColumnValues, toXML) also creates data, so a read freezes the
	 * columns just as addRow does.
	 */
	public void addColumn(String name, String enum_, boolean editable) {
		if(data != null) {
			throw new IllegalArgumentException("Cannot add columns when rows were already added.");
		}
		Column col = new Column(name, enum_, editable);
		colList.add(col);
		colMap.put(name, col);
	}
	
	public void addColumn(String name) {
		addColumn(name, null, false);
	}

	/**
	 * Each row must have exactly one entry per column. With 3 columns, a 2-element row throws
	 * IllegalArgumentException. The array is stored by reference.
	 */
	public void addRow(String[] row) {

		if(data == null) {
			Column[] columns = (Column[])(colList.toArray(new Column[colList.size()]));
			data = new Data(columns);
		}
		data.add(row);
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

	public String[][] getRows() {
		if(data == null) {
			Column[] columns = (Column[])(colList.toArray(new Column[colList.size()]));
			data = new Data(columns);
		}
		return data.getRows();
	}
	
	/**
	 * Column does not override equals, so indexOf finds the exact column object from the map. For
	 * a duplicated name this is the later column.
	 */
	public String[] getColumnValues(String name) {
		if(name == null) {
			throw new IllegalArgumentException("name is " + " null.");
		}
		Column col = (Column)colMap.get(name);
		if(col == null) {
			throw new IllegalArgumentException("Column '" + name + "' not found.");
		}

		if(data == null) {
			Column[] columns = (Column[])(colList.toArray(new Column[colList.size()]));
			data = new Data(columns);
		}
		int idx = colList.indexOf(col);
		return data.getColumnValues(idx);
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

	public String toXML() {
		if(data == null) {
			Column[] columns = (Column[])(colList.toArray(new Column[colList.size()]));
			data = new Data(columns);
		}
		return data.toXML();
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
	 * Row storage, with the list as the source of truth and records as a cached array view rebuilt
	 * on demand.
	 */
	private static class Data {

		private Column[] metadata;
		private String[][] records;
		private List list;

		/**
		 * Clearing records makes the next getRows rebuild the array with the new row included.
		 */
		public void add(String[] row) {
			if(row.length != metadata.length) {
				throw new IllegalArgumentException("Invalid # of columns :" + metadata.length);
			}
			list.add(row);
			records = null;
		}

		/**
		 * The array is built and cached until the next row is added; the row
		 * arrays themselves are shared, not copied.
		 */
		public String[][] getRows() {
			// The inner arrays allocated here are replaced by the stored row arrays in the loop
			// below.
			if(records == null) {
				records = new String[list.size()][metadata.length];
				int rowNumber = 0;
				Iterator i = list.iterator();
				while(i.hasNext()) {
					String[] row = (String[])i.next();
					records[rowNumber] = row;
					rowNumber++;
				}
			}
			return records;
		}
		
		/**
		 * getRows is called for its side effect, so that records exists before it is indexed.
		 */
		public String[] getColumnValues(int colIdx) {
			getRows();
			String[] values = new String[records.length];
			for(int i=0; i<records.length; i++) {
				values[i] = records[i][colIdx];
			}
			return values;
		}

		public String toXML() {
			getRows(); // Make sure the records array is built.
			StringBuffer sb = new StringBuffer();

			sb.append(XMLInteraction.NEWLINE);
			sb.append("    <layout>");					// 2 lvl
			int j=0;
			for(j=0;j<metadata.length;j++)
			{
				sb.append(XMLInteraction.NEWLINE);
				sb.append("      <column name=\"");								// 3 lvl
				sb.append(Parameter.encode2XML(metadata[j].name));
				if(metadata[j].enum_!=null && metadata[j].enum_.length()>0)
				{
					sb.append("\" enum=\"");
					sb.append(Parameter.encode2XML(metadata[j].enum_));
				}
				if(metadata[j].editable)
				{
					sb.append("\" editable=\"");
					sb.append(metadata[j].editable);
				}
				sb.append("\"/>");

			}
		
			sb.append(XMLInteraction.NEWLINE);
			sb.append("   </layout>");
			
			// This loop runs over list.size() and reads the records array, which getRows keeps
			// in step with the list.
			for(int i=0; i<list.size(); i++) {
				sb.append(XMLInteraction.NEWLINE);
				sb.append("   <row>");
				for(j=0; j<metadata.length; j++) {
					sb.append(XMLInteraction.NEWLINE);
					// A null cell is written as an empty field element, which keeps the column
					// positions aligned in each row.
					if(records[i][j] == null) {
						sb.append("        <field/>");
					} else{
						sb.append("        <field>");
						sb.append(Parameter.encode2XML(records[i][j]));
						sb.append("</field>");
					}
				}
				sb.append(XMLInteraction.NEWLINE);
				sb.append("   </row>");
			}
		
			return sb.toString();
		}

		/**
		 * The column array is captured once here. Because Table blocks addColumn once data exists,
		 * the array always matches the table's columns.
		 */
		private Data (Column[] metadata) {
			this.metadata = metadata;
	        if(metadata==null) {
				throw new IllegalArgumentException("metadata or collection is " + " null.");
			}
			list = new ArrayList();
		}
	}

	/**
	 * The constructor is package-private. Instances come from Parameter.addTable.
	 */
	Table() {
	}

}
