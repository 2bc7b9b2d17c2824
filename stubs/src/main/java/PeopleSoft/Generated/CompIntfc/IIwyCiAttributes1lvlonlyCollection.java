/*
 * Stand-in for the PeopleSoft component interface binding IIwyCiAttributes1lvlonlyCollection, as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

public interface IIwyCiAttributes1lvlonlyCollection
{
	long getCount();

	IIwyCiAttributes1lvlonly item(long index);
}
