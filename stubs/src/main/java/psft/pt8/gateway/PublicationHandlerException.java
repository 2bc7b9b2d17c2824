/*
 * Stand-in for the PeopleSoft 8.1 Application Messaging gateway type PublicationHandlerException: no gateway servlet
 * can run here; examples.PeopleSoftGateway81 plays the gateway.
 */
package psft.pt8.gateway;

public class PublicationHandlerException extends Exception
{
	public PublicationHandlerException(String message)
	{
		super(message);
	}
}
