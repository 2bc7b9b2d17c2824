/*
 * Stand-in for the PeopleSoft JOA component interface object that the generated classes extend:
 * get, create, save, cancel and find against the rows of Repository, and the key descriptions.
 */
package psft.pt8.joa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import PeopleSoft.Generated.CompIntfc.CompIntfcPropertyInfoCollection;

public class CompIntfc extends CIRow
{
	/** Set by a successful get or create; save stores nothing else. */
	private boolean got;

	// Every call is carried out at once and history rows are not kept, whatever the modes say.
	public void setInteractiveMode(boolean value)
	{
	}

	public void setGetHistoryItems(boolean value)
	{
	}

	public void setEditHistoryItems(boolean value)
	{
	}

	public Object getGetKeyInfoCollection()
	{
		return keyInfo('G');
	}

	public Object getFindKeyInfoCollection()
	{
		return keyInfo('F');
	}

	private Object keyInfo(char kind)
	{
		String[][] items = Repository.definition(ciName);
		List keys = new ArrayList();
		for (int i = 0; i < items.length; i++)
			if (items[i][5].indexOf(kind) >= 0)
				keys.add(new String[] {items[i][0], items[i][4]});
		return new CompIntfcPropertyInfoCollection(keys);
	}

	/** Loads the component with the get keys set; false, with a message, when there is none. */
	public boolean get()
	{
		List found = Repository.match(ciName, values, 'G');
		if (found.isEmpty())
		{
			session.message("No rows exist for the specified keys.");
			return false;
		}
		values = (Map) found.get(0);
		got = true;
		return true;
	}

	/** A new component with the keys set, one blank row in each collection; false when it exists. */
	public boolean create()
	{
		if (!Repository.match(ciName, values, 'G').isEmpty())
		{
			session.message("A component with the specified keys already exists.");
			return false;
		}
		Map row = Repository.newRow(ciName, Repository.ROOT, true);
		String[][] items = Repository.definition(ciName);
		for (int i = 0; i < items.length; i++)
			if (items[i][1].equals(Repository.ROOT))
				row.put(items[i][0], values.get(items[i][0]));
		values = row;
		got = true;
		return true;
	}

	public boolean save()
	{
		if (!got)
		{
			session.message("No component was got or created to save.");
			return false;
		}
		Repository.store(ciName, values);
		return true;
	}

	public void cancel()
	{
		values = Repository.newRow(ciName, Repository.ROOT, false);
	}

	/** The components whose find keys start with the values set, as objects of this class. */
	public Object find()
	{
		return new CICollection(session, ciName, Repository.ROOT, Repository.match(ciName, values, 'F'), getClass());
	}
}
