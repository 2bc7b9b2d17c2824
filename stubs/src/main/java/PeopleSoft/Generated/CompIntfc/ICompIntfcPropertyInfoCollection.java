/*
 * Stand-in for the PeopleSoft component interface binding ICompIntfcPropertyInfoCollection, as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

public interface ICompIntfcPropertyInfoCollection
{
	long getCount();

	ICompIntfcPropertyInfo item(long index);
}
