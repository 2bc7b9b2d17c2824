/*
 * Stand-in for the PeopleSoft Java Object Adapter (psjoa) entry point: no PeopleSoft application
 * server can run here. Sessions work on the component interfaces and messages that Repository
 * holds in memory.
 */
package psft.pt8.joa;

public class API
{
	public static ISession createSession()
	{
		return new Session();
	}
}
