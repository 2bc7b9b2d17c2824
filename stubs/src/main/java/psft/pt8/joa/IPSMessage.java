/*
 * Stand-in for the PeopleSoft JOA message type.
 */
package psft.pt8.joa;

public interface IPSMessage
{
	String getText();
}
