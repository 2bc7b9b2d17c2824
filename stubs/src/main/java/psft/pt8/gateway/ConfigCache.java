/*
 * Stand-in for the PeopleSoft 8.1 Application Messaging gateway type ConfigCache: no gateway servlet
 * can run here; examples.PeopleSoftGateway81 plays the gateway.
 */
package psft.pt8.gateway;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The lines of a handler's configuration file, read again on reset(). */
public class ConfigCache
{
	private final File file;
	private List lines = new ArrayList();
	private int next;

	public ConfigCache(String fileName)
	{
		file = new File(fileName);
	}

	/** The file's modification time, 0 when there is no file. */
	public long getLastModified()
	{
		return file.lastModified();
	}

	/** Reads the file again and starts over at its first line; no file gives no lines. */
	public void reset()
	{
		lines = new ArrayList();
		next = 0;
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(file));
			for (String line = in.readLine(); line != null; line = in.readLine())
				lines.add(line);
			in.close();
		}
		catch (IOException e)
		{
		}
	}

	public boolean hasMoreElements()
	{
		return next < lines.size();
	}

	public String nextElement()
	{
		return (String) lines.get(next++);
	}
}
