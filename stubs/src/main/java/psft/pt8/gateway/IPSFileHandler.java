/*
 * Stand-in for the PeopleSoft 8.1 Application Messaging gateway type IPSFileHandler: no gateway servlet
 * can run here; examples.PeopleSoftGateway81 plays the gateway.
 */
package psft.pt8.gateway;

/** A publication handler that writes the publications out, to files or to another system. */
public interface IPSFileHandler extends IPSPublicationHandler
{
}
