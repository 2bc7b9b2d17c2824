package com.cydetia.adapters.util.properties;

import java.io.File;
import java.io.FileReader;

/**
 * Thin front over the Properties built by XMLProperties. Every query is delegated without change.
 */
public class IWPropertiesCompiler {
	private Properties properties;

	public String toXML() {
		return properties.toXML();
	}

	/**
	 * Gets all simple properties names.
	 */
	public String[] getSimplePropertyNames() {
		return properties.getSimplePropertyNames();
	}

	public String getSimplePropertyValue(String propertyName) {
		return properties.getSimplePropertyValue(propertyName);
	}

	/**
	 * Returns all complex properties name for
	 * a proplist
	 */
	public String[] getComplexPropertyNames() {
		return properties.getComplexPropertyNames();
	}

	/**
	 * Return all cildren names for a complex properties.
	 * 
	 * @param complexPropertyName
	 */
	public String[] getComplexPropertyChildren(String complexPropertyName) {
		return properties.getComplexPropertyChildren(complexPropertyName);
	}

	/**
	 * Returns the value of a simple property defined inside a complex property.
	 * 
	 * @param complexPropertyName name of the complex property
	 * @param propertyName name of the simple property defined within the complex property
	 *
	 * @return value of the simple property
	 */
	public String getSimplePropertyValue(
		String complexPropertyName,
		String propertyName)
	{
		return properties.getSimplePropertyValue(complexPropertyName, propertyName);
	}

	/**
	 * Returns an arrays of names of collections defined in this cfg.
	 *
	 * @return names of collections defined in this cfg.
	 */
	public String[] getCollectionNames() {
		return properties.getCollectionNames();
	}
	/**
	 * Returns all column names for a collection.
	 * 
	 * @param collectionName name of collection to query.
	 * @return array of column names defined in the collection.
	 */
	public String[] getCollectionColumns(String collectionName) {
		return properties.getCollectionColumns(collectionName);
	}
	/**
	 * Gets all values for a column defined for an existing collection.
	 *
	 */
	public String[] getCollectionColumnValues(
		String collectionName,
		String collectionColumn)
	{
		return properties.getCollectionColumnValues(
			collectionName,
			collectionColumn);
	}

	/**
	 * Package-private, so row access is reachable only from this package, including main below.
	 */
	String[][] getCollectionRows(String collectionName) {
		return properties.getCollectionRows(collectionName);
	}
	
	/**
	 * Manual test driver that reads a fixed file path and prints every property, collection and
	 * the regenerated XML.
	 */
	public static void main(String[] args) throws Exception {
		StringBuffer sb = new StringBuffer();
		int read = 0;
		char[] read_buf = new char[4096];
		File file = new File("d:/xfoc/components/iwaf/test/data/prop.xml");
		FileReader reader = new FileReader(file);
		while ((read = reader.read(read_buf)) != -1) {
			sb.append(read_buf, 0, read);
		}

		// An empty file stops here and prints EMPTY instead of reaching the parser.
		if (sb.length() <= 0) {
			System.out.println("EMPTY");
			return;
		}

		IWPropertiesCompiler pc = new IWPropertiesCompiler(sb.toString());

		String[] cols = pc.getCollectionNames();
		String[] simples = pc.getSimplePropertyNames();
		String[] complexes = pc.getComplexPropertyNames();

		System.out.println("---------- SIMPLE PROPERTIES ---------- ");
		for (int j = 0; j < simples.length; j++) {
			System.out.println("    ----- " + simples[j]);
		}

		System.out.println("---------- COMPLEX PROPERTIES ---------- ");
		for (int k = 0; k < complexes.length; k++) {
			System.out.println("    ----- " + complexes[k]);
			String[] cnames =
				pc.getComplexPropertyChildren(complexes[k]);

			for (int n = 0; n < cnames.length; n++) {
				System.out.println("        ----- " + cnames[n]);
			}
		}

		System.out.println("---------- COLLECTION ---------- ");
		for (int i = 0; i < cols.length; i++) {
			System.out.println("    ----- " + cols[i]);
			String[] cnames =
				pc.getCollectionColumns(cols[i]);

			for (int n = 0; n < cnames.length; n++) {
				System.out.println("          ----- " + cnames[n]);

				String[] colValues =
					pc.getCollectionColumnValues(cols[i], cnames[n]);

				for (int j = 0; j < colValues.length; j++) {
					System.out.println(
						"            ----- " + colValues[j]);
				}
			}

			// Each row prints on one line, indented, with a comma between column values.
			String[][] rows = pc.getCollectionRows(cols[i]);
			for (int j = 0; j < rows.length; j++) {
				for (int n = 0; n < rows[j].length; n++) {
					if (n == 0) {
						System.out.print("            ");
					} else {
						System.out.print(",");
					}

					System.out.print(rows[j][n]);
				}
				System.out.println("");
			}
		}

		System.out.println("**** SUCCESS Parsing");
		System.out.println("Printing XML");
		System.out.println(pc.toXML());

	}

	/**
	 * Creates a properties object from an xml string.
	 *
	 * @param xmlString
	 */
	public IWPropertiesCompiler(String xmlString) {
		// A parse failure surfaces as IllegalArgumentException carrying the full error report,
		// including the input XML. This means no instance is ever created without properties.
		XMLProperties parser = new XMLProperties(xmlString);

		if (parser.hasError()) {
			throw new IllegalArgumentException(parser.errorToString());
		} else {
			properties = parser.getProperties();
		}
	}
}
