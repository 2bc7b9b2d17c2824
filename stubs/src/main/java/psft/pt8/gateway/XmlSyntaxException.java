/*
 * Stand-in for the PeopleSoft 8.1 Application Messaging gateway type XmlSyntaxException: no gateway servlet
 * can run here; examples.PeopleSoftGateway81 plays the gateway.
 */
package psft.pt8.gateway;

/** A publication that lacks a tag or attribute its handler needs. */
public class XmlSyntaxException extends PublicationHandlerException
{
	public XmlSyntaxException(String message)
	{
		super(message);
	}
}
