package com.cydetia.adapters.util.properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a "collection" property.
 * <p>
 * A collection is a set of metadata + a set of data (rows).
 * The content of the collection can be accessed in row or
 * column mode.
 * <p>
 * No property names can be duplicated in a collection.
 */

public class Collection {

	/**
	 * Collection name
	 *
	 */
	private String name;

	/**
	 * Collection description
	 *
	 */
	private String description;

	/**
	 * Map of column metadata
	 * 
	 * - key: column name
	 */
	private Map colMap;

	/**
	 * List of columns metadata
	 *
	 */
	private List colList;

	/**
	 * The data associated with this
	 * collection.
	 * Lazzy initialisation.
	 * 
	 */
	private Data data;

	/**
	 *  Collection column metadata.
	 *
	 */
	private static class Column {
		/**
		 * Column metadata. The type must be one of the seven listed names, and anything else
		 * throws.
		 */
		private String name;
		private String type;
		private String description;

		private Column(String name, String type, String description) {
			this.name = name;
			this.type = type;
			this.description = description;

			if ((name == null) || (type == null)) {
				throw new IllegalArgumentException(
					"name or type is  null.");
			}
			if (
				!("string".equals(type)) &&
				!("enum".equals(type)) &&
				!("passwd".equals(type)) &&
				!("int".equals(type)) &&
				!("file".equals(type)) &&
				!("dir".equals(type)) &&
				!("boolean".equals(type))
				) {
				throw new IllegalArgumentException(
					"unknown value for type: " + type);
			}
		}
	}

	/**
	 * Data associated with this
	 * collection.
	 *
	 */
	private static class Data {

		/**
		 *  back ptr on this collection
		 * associated with this data
		 *
		 */
		private Collection collection;

		/**
		 * Metadata for all columns of this collection.
		 */
		private Column[] metadata;

		/**
		 * Data structure for optimised access.
		 * It is a 2-dimensional array.
		 * First level is the row, then it points to a col[] array
		 */
		private String[][] records;

		/**
		 * List of all data added
		 * for this collection
		 */
		private List list;

		/**
		 * The row length must equal the column count. A copy of the array is kept, so a caller may
		 * reuse it for the next row.
		 */
		public void add(String[] row) {
			if (row.length != metadata.length) {
				throw new IllegalArgumentException(
					"Invalid # of columns :" + metadata.length);
			}
			list.add(row.clone());
			// cached rows are rebuilt on next access
			records = null;
		}

		/**
		 * Returns a 2-d array
		 * of (rows, columns)
		 */
		public String[][] getRows() {
			// Rebuilt lazily from the list. The stored row arrays replace the preallocated inner
			// arrays; for example, 3 rows of 2 columns give a 3x2 result.
			if (records == null) {
				// we have list and need records.
				records = new String[list.size()][metadata.length];
				int rowNumber = 0;
				Iterator i = list.iterator();
				while (i.hasNext()) {
					String[] row = (String[]) i.next();
					records[rowNumber] = row;
					rowNumber++;
				}

			}
			return records;
		}

		/**
		 * colIdx must lie between 0 and the column count minus 1.
		 */
		public String[] getColumnValues(int colIdx) {
			getRows();

			String[] values = new String[records.length];
			for (int i = 0; i < records.length; i++) {
				values[i] = records[i][colIdx];
			}
			return values;
		}

		/**
		 * <collection name="p9">
		 *  <column name="c1" type="string">
		 *    <field>v1_0</field>
		 *    <field>v1_1</field>
		 *  </column>
		 *  <column name="c2" type="string">
		 */
		public String toXML() {
			// Fills records, which the loop below indexes directly.
			getRows();

			StringBuffer sb = new StringBuffer();
			sb.append(XMLProperties.NEWLINE);
			sb.append("    <collection name=\"");
			sb.append(Properties.encode2XML(collection.getName()));
			if (collection.getDescription() != null) {
				sb.append("\" description=\"");
				sb.append(Properties.encode2XML(collection.getDescription()));
			}
			sb.append("\">");

			for (int j = 0; j < metadata.length; j++) {

				sb.append(XMLProperties.NEWLINE);
				sb.append("      <column name=\"");
				sb.append(metadata[j].name);
				sb.append("\" type=\"");
				sb.append(metadata[j].type);
				sb.append("\">");

				for (int i = 0; i < list.size(); i++) {
					sb.append(XMLProperties.NEWLINE);
					sb.append("        <field>");

					// Only field values pass through encode2XML; names, types and descriptions are
					// written as given.
					sb.append(Properties.encode2XML(records[i][j]));

					sb.append("</field>");
				}

				sb.append(XMLProperties.NEWLINE);
				sb.append("      </column>");
			}
			sb.append(XMLProperties.NEWLINE);
			sb.append("    </collection>");

			return sb.toString();
		}

		private Data(Collection collection, Column[] metadata) {
			this.collection = collection;
			this.metadata = metadata;

			if ((metadata == null) || (collection == null)) {
				throw new IllegalArgumentException(
					"metadata or collection is  null.");
			}

			list = new ArrayList();
		}
	}

	/**
	 * Adds a column defton to this collection
	 *
	 * @param name name of the column
	 * @param description optional description of the column
	 * @param type type of the column (string, enum, passwd, int, file, dir, boolean)
	 */
	public void addColumn(String name, String type, String description) {
		// The column set is frozen once a row exists, because Data holds its own array of the
		// columns.
		if (data != null) {
			throw new IllegalArgumentException(
				"Cannot add columns when rows were already added.");
		}
		Column col = new Column(name, type, description);
		colList.add(col);
		colMap.put(name, col);
	}

	/**
	 * Adds a column defton (without a description) to this collection
	 *
	 * @param name name of the column
	 * @param type type of the column (string, enum, passwd, int, file, dir, boolean)
	 */
	public void addColumn(String name, String type) {
		addColumn(name, type, null);
	}

	/**
	 * Adds  row data to this collection
	 * The number of column values specified 
	 * must be equal to the number of column definitions.
	 * 
	 * @param row row to add to this collection
	 */
	public void addRow(String[] row) {
		// The first row fixes the column metadata for all later rows.
		if (data == null) {
			// create a new Data object
			Column[] columns = (Column[]) colList.toArray(new Column[colList
					.size()]);
			data = new Data(this, columns);
		}
		// lazzy loading of data was done,
		// we add the new row
		data.add(row);
	}

	String getName() {
		return name;
	}
	String getDescription() {
		return description;
	}
	public void setDescription(String s) {
		description = s;
	}

	int getColumnCount() {
		return colList.size();
	}

	public String[] getColumnNames() {

		List colNames = new ArrayList();
		Iterator i = colList.iterator();
		while (i.hasNext()) {
			Column col = (Column) i.next();
			colNames.add(col.name);
		}
		return (String[]) colNames.toArray(new String[0]);

	}

	/**
	 * Requires at least one added row; before that, data is null.
	 */
	public String[][] getRows() {
		return data.getRows();
	}
	public String[] getColumnValues(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name is null.");
		}
		Column col = (Column) colMap.get(name);
		if (col == null) {
			throw new IllegalArgumentException("Column '" + name + "' not found.");
		}
		
		// A position in colList matches a position in Data's metadata, because columns cannot
		// change after the first row.
		int idx = colList.indexOf(col);
		// Also requires at least one added row.
		return data.getColumnValues(idx);
	}

	public String toXML() {

		// With no rows, a self-closing element is written without the leading newline that
		// Data.toXML adds.
		if (data == null) {
			StringBuffer sb = new StringBuffer();
			sb.append("    <collection name=\"");
			sb.append(Properties.encode2XML(name));
			if (description != null) {
				sb.append("\" description=\"");
				sb.append(Properties.encode2XML(description));
			}
			sb.append("\"/>");
			return sb.toString();
		}

		return data.toXML();
	}

	/**
	 * Creates an empty collection.
	 * 
	 * @param name name of this collection.
	 */
	public Collection(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name is null.");
		}
		this.name = name;
		colMap = new HashMap();
		colList = new ArrayList();
	}
	
}
