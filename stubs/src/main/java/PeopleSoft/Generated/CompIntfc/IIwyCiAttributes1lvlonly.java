/*
 * Stand-in for the PeopleSoft component interface binding IIwyCiAttributes1lvlonly, as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

public interface IIwyCiAttributes1lvlonly
{
	void setInteractiveMode(boolean value);

	void setGetHistoryItems(boolean value);

	void setBcname(String value);

	String getBcname();

	boolean get();

	IIwyCiAttributes1lvlonlyCollection find();

	IIwyCiAttributes1lvlonlyIwyPsbcitemVwCollection getIwyPsbcitemVw();
}
