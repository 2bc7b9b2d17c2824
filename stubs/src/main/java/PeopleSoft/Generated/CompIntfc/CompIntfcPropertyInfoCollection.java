/*
 * Stand-in for the PeopleSoft component interface binding CompIntfcPropertyInfoCollection, as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

import java.util.List;

public class CompIntfcPropertyInfoCollection implements ICompIntfcPropertyInfoCollection
{
	private final List keys;

	/** keys: {name, field type} pairs */
	public CompIntfcPropertyInfoCollection(List keys)
	{
		this.keys = keys;
	}

	public long getCount()
	{
		return keys.size();
	}

	public ICompIntfcPropertyInfo item(long index)
	{
		final String[] key = (String[]) keys.get((int) index);
		return new ICompIntfcPropertyInfo() {
			public String getName()
			{
				return key[0];
			}

			public long getType()
			{
				return Long.parseLong(key[1]);
			}
		};
	}
}
