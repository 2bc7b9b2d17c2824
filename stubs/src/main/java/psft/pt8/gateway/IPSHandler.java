/*
 * Stand-in for the PeopleSoft 8.1 Application Messaging gateway type IPSHandler: no gateway servlet
 * can run here; examples.PeopleSoftGateway81 plays the gateway.
 */
package psft.pt8.gateway;

import java.util.Hashtable;

import javax.servlet.ServletConfig;

import org.w3c.dom.Document;

/** A handler the gateway loads: it publishes to the nodes it names and renders its admin pages. */
public interface IPSHandler
{
	void initialize(ServletConfig config);

	void loadHandler();

	void unloadHandler();

	Hashtable getNodeNameList();

	IPSPublicationHandler getPublicationHandler(String nodeName);

	void setHtmlUtils(PSHtmlUtils htmlUtils);

	void setBufferedPostData(BufferedPostData postData);

	void renderHtml(Document doc, boolean readOnly);
}
