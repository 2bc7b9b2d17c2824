/*
 * Stand-in for the PeopleSoft component interface binding IIwyCiAttributes, as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

public interface IIwyCiAttributes
{
	void setInteractiveMode(boolean value);

	void setGetHistoryItems(boolean value);

	void setBcname(String value);

	String getBcname();

	boolean get();

	IIwyCiAttributesCollection find();

	IIwyCiAttributesIwyPsbcitemVwCollection getIwyPsbcitemVw();
}
