/*
 * Stand-in for the PeopleSoft component interface binding IIwyCiMessagesCollection, as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

public interface IIwyCiMessagesCollection
{
	long getCount();

	IIwyCiMessages item(long index);
}
