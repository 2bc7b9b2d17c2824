/*
 * Stand-in for a PeopleSoft JOA session: opens the component interfaces of Repository and keeps
 * the messages their calls leave.
 */
package psft.pt8.joa;

import java.util.ArrayList;
import java.util.List;

public class Session implements ISession, IPSMessageCollection
{
	private boolean connected;
	private final List messages = new ArrayList();

	/** server is "host:port"; any user with a password may sign on. */
	public boolean connect(long version, String server, String user, String password, byte[] externalAuth)
	{
		// No application server is reached and no credentials are verified here, unlike a real JOA
		// session, which signs on at the server; version and externalAuth are ignored.
		connected = server != null && server.indexOf(':') > 0 && user != null && user.length() > 0
			&& password != null && password.length() > 0;
		if (!connected)
			message("Invalid application server, user ID or password.");
		return connected;
	}

	public void disconnect()
	{
		connected = false;
	}

	public Object getCompIntfc(String name)
	{
		if (!connected || Repository.definition(name) == null)
			return null;
		try
		{
			CompIntfc ci = (CompIntfc) Class.forName(CIRow.GENERATED + CIRow.camel(name)).newInstance();
			ci.bind(this, name, Repository.ROOT, Repository.newRow(name, Repository.ROOT, false));
			return ci;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Object getComponent(String name)
	{
		return getCompIntfc(name);
	}

	public IPSMessageCollection getPSMessages()
	{
		return this;
	}

	void message(final String text)
	{
		messages.add(new IPSMessage() {
			public String getText()
			{
				return text;
			}
		});
	}

	public long getCount()
	{
		return messages.size();
	}

	public IPSMessage item(long index)
	{
		return (IPSMessage) messages.get((int) index);
	}

	public void deleteAll()
	{
		messages.clear();
	}
}
