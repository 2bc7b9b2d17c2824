package com.melnero.iwrepository;

import com.melnero.iwrepository.util.IWClob;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A row of a repository table, held in the bean properties of a subclass.
 * The table is the class's short name; a property get<column> or
 * get<column>PK is a column, the PK ones make the key. A column is a String,
 * or an IWClob for long text.
 */
public abstract class IWDataObject {

	private IWRepository repository;

	protected IWDataObject(IWRepository repository) {
		this.repository = repository;
	}

	/** Writes the properties into the stored row with this object's key. */
	public void update() throws RepositoryException {
		final List values = new ArrayList();
		final Condition key = key(values);
		repository.update(table(getClass()), columns(), key, values);
	}

	/** Removes the stored row with this object's key. */
	public void delete() throws RepositoryException {
		final List values = new ArrayList();
		final Condition key = key(values);
		repository.delete(table(getClass()), key, values);
	}

	static String table(Class dataObjectClass) {
		final String name = dataObjectClass.getName();
		// The name after the last dot is used, so com.x.Order gives "Order" and a nested class
		// keeps its "$".
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** Column to value of every property; the keys ignore case. */
	Map columns() throws RepositoryException {
		final Map row = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		// getMethods includes inherited public methods in no fixed order, so the row is kept in a
		// sorted map.
		final Method[] methods = getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			final String column = column(methods[i], "get", 0);
			if (column != null) {
				final Object value = invoke(methods[i], new Object[0]);
				// Values are stored as text: an IWClob gives its content, and null stays null.
				row.put(column, value == null ? null : value.toString());
			}
		}
		return row;
	}

	/** Sets the properties whose columns the row holds. */
	void setColumns(Map row) throws RepositoryException {
		final Method[] methods = getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			final String column = column(methods[i], "set", 1);
			// Only columns the row holds are set; other properties are left as they are.
			if (column != null && row.containsKey(column)) {
				Object value = row.get(column);
				// A String is wrapped in an IWClob for setters that take an IWClob.
				if (value != null && IWClob.class.equals(methods[i].getParameterTypes()[0])) {
					final IWClob clob = new IWClob();
					clob.setString((String) value);
					value = clob;
				}
				invoke(methods[i], new Object[] { value });
			}
		}
	}

	/** "key = ? AND ..." over the key columns; their values are added to the list in order. */
	Condition key(List values) throws RepositoryException {
		// Key columns are sorted, so the condition and the values list always come out in the same
		// order.
		final Map keys = new TreeMap();
		final Method[] methods = getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			final String column = column(methods[i], "get", 0);
			if (column != null && methods[i].getName().endsWith("PK"))
				keys.put(column, invoke(methods[i], new Object[0]));
		}
		Condition key = null;
		for (Iterator i = keys.entrySet().iterator(); i.hasNext();) {
			final Map.Entry entry = (Map.Entry) i.next();
			final Condition column = new Condition((String) entry.getKey(), null, false, null);
			// The chain is built left-deep; keys A, B, C give ((A = ? AND B = ?) AND C = ?).
			key = (key == null) ? column : new Condition(null, key, true, column);
			values.add(entry.getValue());
		}
		// At least one getter ending in PK is required.
		if (key == null)
			throw new RepositoryException("Data object " + getClass().getName() + " has no key property.");
		return key;
	}

	/** The column of a bean accessor with the prefix and parameter count, or null. */
	private static String column(Method method, String prefix, int parameters) {
		final String name = method.getName();
		// The length check drops a bare "get" or "set", and the Object check drops getClass.
		if (!name.startsWith(prefix) || name.length() <= 3 || method.getParameterTypes().length != parameters
			|| method.getDeclaringClass().equals(Object.class))
			return null;
		// For example, getIdPK gives column "Id" and getName gives "Name".
		return name.endsWith("PK") ? name.substring(3, name.length() - 2) : name.substring(3);
	}

	private Object invoke(Method method, Object[] arguments) throws RepositoryException {
		try {
			return method.invoke(this, arguments);
		}
		catch (Exception e) {
			throw new RepositoryException("Problem calling " + method.getName() + " of " + getClass().getName() + ".", e);
		}
	}
}
