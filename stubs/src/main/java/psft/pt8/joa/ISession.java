/*
 * Stand-in for the PeopleSoft JOA session type: the members the project calls.
 */
package psft.pt8.joa;

public interface ISession
{
	boolean connect(long version, String server, String user, String password, byte[] externalAuth);

	void disconnect();

	/** The component interface object of that name, or null when there is none. */
	Object getCompIntfc(String name);

	Object getComponent(String name);

	/** The messages that the calls of this session left, oldest first. */
	IPSMessageCollection getPSMessages();
}
