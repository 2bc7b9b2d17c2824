/*
 * Stand-in for a PeopleSoft JOA collection: the rows of a component's collection, or the
 * components a find returned, each handed out as an object of the generated row class.
 */
package psft.pt8.joa;

import java.util.List;
import java.util.Map;

public class CICollection
{
	private final Session session;
	private final String ciName;
	private final String collection;
	private final List rows;
	private final Class rowClass;

	CICollection(Session session, String ciName, String collection, List rows, Class rowClass)
	{
		this.session = session;
		this.ciName = ciName;
		this.collection = collection;
		this.rows = rows;
		this.rowClass = rowClass;
	}

	/** The same rows, for a generated collection class. */
	protected CICollection(CICollection c)
	{
		this(c.session, c.ciName, c.collection, c.rows, c.rowClass);
	}

	public long getCount()
	{
		return rows.size();
	}

	/** The row at the index, 0 for the first. */
	public Object item(long index)
	{
		return CIRow.wrap(rowClass, session, ciName, collection, (Map) rows.get((int) index));
	}

	/** A new blank row at the index; the rows from there on move one down. */
	public Object insertItem(long index)
	{
		rows.add((int) index, Repository.newRow(ciName, collection, false));
		return item(index);
	}

	public boolean deleteItem(long index)
	{
		rows.remove((int) index);
		return true;
	}
}
