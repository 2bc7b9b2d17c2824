/*
 * Stand-in for the PeopleSoft 8.1 Application Messaging gateway type IPSPublicationHandler: no gateway servlet
 * can run here; examples.PeopleSoftGateway81 plays the gateway.
 */
package psft.pt8.gateway;

/** Delivers the gateway's publications for one node. */
public interface IPSPublicationHandler
{
	boolean isHandlerAlive();

	/** The reply document (PublicationMessageReply) for the publication. */
	String invokeHandler(PublicationMessage message, String clientDN) throws PublicationHandlerException;
}
