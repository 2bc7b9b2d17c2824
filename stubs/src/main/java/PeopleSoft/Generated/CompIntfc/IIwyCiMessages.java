/*
 * Stand-in for the PeopleSoft component interface binding IIwyCiMessages, as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

public interface IIwyCiMessages
{
	void setMsgname(String value);

	String getMsgname();

	void setApmsgver(String value);

	String getApmsgver();

	boolean get();

	IIwyCiMessagesCollection find();

	IIwyCiMessagesIwyPsmsgfldVwCollection getIwyPsmsgfldVw();
}
