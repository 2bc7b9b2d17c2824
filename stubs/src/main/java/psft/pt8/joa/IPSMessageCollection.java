/*
 * Stand-in for the PeopleSoft JOA message collection type.
 */
package psft.pt8.joa;

public interface IPSMessageCollection
{
	long getCount();

	IPSMessage item(long index);

	void deleteAll();
}
