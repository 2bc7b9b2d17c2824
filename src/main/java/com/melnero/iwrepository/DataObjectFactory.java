/*
 * Turns column values collected through the setters into an IWDataObject. The subclass is built
 * through its constructor that takes the repository, then filled with the values. Its key
 * properties give the condition and values that look up the stored row. In CREATE mode all
 * properties are inserted, but only when no row has that key. Otherwise the first row found is
 * copied back into the object.
 */
package com.melnero.iwrepository;

import com.melnero.iwrepository.util.IWClob;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Makes a data object from the column values set on it: in CREATE mode its
 * row is stored, in FIND mode the stored row with its key is read into it.
 */
final class DataObjectFactory implements IDataObjectFactory {

	private final IWRepository repository;
	private final Class dataObjectClass;
	private final short mode;
	/**
	 * Case-insensitive keys, so setting "Name" and then "NAME" keeps one entry, as in the row maps
	 * of the repositories.
	 */
	private final Map values = new TreeMap(String.CASE_INSENSITIVE_ORDER);

	DataObjectFactory(IWRepository repository, Class dataObjectClass, short mode) {
		this.repository = repository;
		this.dataObjectClass = dataObjectClass;
		this.mode = mode;
	}

	public void setString(String column, String value) {
		values.put(column, value);
	}

	public void setClob(String column, IWClob value) {
		values.put(column, value == null ? null : value.toString());
	}

	public IWDataObject getDataObject() throws RepositoryException {
		final IWDataObject dataObject;
		try {
			dataObject = (IWDataObject) dataObjectClass.getConstructor(new Class[] { IWRepository.class }).newInstance(new Object[] { repository });
		}
		catch (Exception e) {
			throw new RepositoryException("Problem creating data object " + dataObjectClass.getName() + ".", e);
		}
		// The values must be set before key() runs, because key() reads the PK getters. Properties
		// with no value set keep what the constructor gave them.
		dataObject.setColumns(values);
		final String table = IWDataObject.table(dataObjectClass);
		final List keyValues = new ArrayList();
		final Condition key = dataObject.key(keyValues);
		final List rows = repository.select(table, key, keyValues);
		if (mode == IWRepository.CREATE) {
			if (!rows.isEmpty())
				throw new RepositoryException(table + " row " + keyValues + " already exists.");
			repository.insert(table, dataObject.columns());
		}
		else {
			if (rows.isEmpty())
				throw new DataObjectNotFoundException(table + " row " + keyValues + " not found.");
			// The stored values overwrite those set on the factory for the same columns.
			dataObject.setColumns((Map) rows.get(0));
		}
		return dataObject;
	}
}
