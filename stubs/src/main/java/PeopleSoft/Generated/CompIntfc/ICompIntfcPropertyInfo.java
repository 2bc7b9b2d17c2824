/*
 * Stand-in for the PeopleSoft component interface binding ICompIntfcPropertyInfo, as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

public interface ICompIntfcPropertyInfo
{
	String getName();

	/** 0 or 4 character, 2 or 3 number */
	long getType();
}
