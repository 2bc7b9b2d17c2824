/*
 * Stand-in for the PeopleSoft 8.1 Application Messaging gateway type ConfigWriter: no gateway servlet
 * can run here; examples.PeopleSoftGateway81 plays the gateway.
 */
package psft.pt8.gateway;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** Writes a handler's configuration file, one entry a line. */
public class ConfigWriter
{
	private final PrintWriter out;

	public ConfigWriter(String fileName, boolean append) throws IOException
	{
		out = new PrintWriter(new FileWriter(fileName, append));
	}

	public void saveEntry(String entry) throws IOException
	{
		out.println(entry);
		if (out.checkError())
			throw new IOException("Cannot write the configuration file");
	}

	public void close()
	{
		out.close();
	}
}
