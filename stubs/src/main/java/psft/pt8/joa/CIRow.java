/*
 * Stand-in for the PeopleSoft JOA object under the generated component interface classes: one row,
 * of a component or of one of its collections, read and written by property name.
 */
package psft.pt8.joa;

import java.util.List;
import java.util.Map;

public class CIRow
{
	/** The package of the generated component interface classes. */
	static final String GENERATED = "PeopleSoft.Generated.CompIntfc.";

	protected Session session;
	protected String ciName;
	protected String collection;
	protected Map values;

	void bind(Session session, String ciName, String collection, Map values)
	{
		this.session = session;
		this.ciName = ciName;
		this.collection = collection;
		this.values = values;
	}

	/** A property's value (a String or BigDecimal), or a collection as a CICollection. */
	public Object getPropertyByName(String name)
	{
		Object value = values.get(name);
		if (value instanceof List)
			return new CICollection(session, ciName, name, (List) value, rowClass(getClass().getName() + camel(name)));
		if (value == null)
			throw new IllegalArgumentException("No property " + name + " in " + ciName);
		return value;
	}

	public void setPropertyByName(String name, Object value)
	{
		if (!values.containsKey(name) || values.get(name) instanceof List)
			throw new IllegalArgumentException("No property " + name + " in " + ciName);
		values.put(name, value);
	}

	/** EMPLID gives Emplid and ORDER_LINE OrderLine, as the generated names go. */
	static String camel(String name)
	{
		StringBuffer sb = new StringBuffer();
		String[] parts = name.split("_");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].length() > 0)
				sb.append(parts[i].substring(0, 1)).append(parts[i].substring(1).toLowerCase());
		return sb.toString();
	}

	static Class rowClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException("No generated class " + name);
		}
	}

	/** A new object of the class over the row. */
	static Object wrap(Class rowClass, Session session, String ciName, String collection, Map values)
	{
		try
		{
			CIRow row = (CIRow) rowClass.newInstance();
			row.bind(session, ciName, collection, values);
			return row;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e.toString());
		}
	}
}
