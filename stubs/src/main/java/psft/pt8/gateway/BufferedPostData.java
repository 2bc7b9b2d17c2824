/*
 * Stand-in for the PeopleSoft 8.1 Application Messaging gateway type BufferedPostData: no gateway servlet
 * can run here; examples.PeopleSoftGateway81 plays the gateway.
 */
package psft.pt8.gateway;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** The form fields an admin page posted (application/x-www-form-urlencoded). */
public class BufferedPostData
{
	private final Map parameters = new HashMap();

	public BufferedPostData(String formData) throws UnsupportedEncodingException
	{
		String[] pairs = formData.split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			int eq = pairs[i].indexOf('=');
			if (eq > 0)
				parameters.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
					URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
		}
	}

	/** The field's value, or null when the form has no such field. */
	public String getParameter(String name)
	{
		return (String) parameters.get(name);
	}
}
