/*
 * Stand-in for the PeopleSoft 8.1 Application Messaging gateway type PublicationMessageReply: no gateway servlet
 * can run here; examples.PeopleSoftGateway81 plays the gateway.
 */
package psft.pt8.gateway;

/** A handler's answer to one publication: status 0 delivered, 1 failed. */
public class PublicationMessageReply
{
	private final String handler;
	private final int status;
	private String publishingNode;
	private String channel;
	private String publicationId;
	private String publishTimeStamp;

	public PublicationMessageReply(String handler, int status)
	{
		this.handler = handler;
		this.status = status;
	}

	public void setPublishingNode(String value)
	{
		publishingNode = value;
	}

	public void setChannel(String value)
	{
		channel = value;
	}

	public void setPublicationId(String value)
	{
		publicationId = value;
	}

	public void setPublishTimeStamp(String value)
	{
		publishTimeStamp = value;
	}

	/** The reply document the gateway returns to the publishing node. */
	public String writeReply()
	{
		return new StringBuffer("<?xml version=\"1.0\"?><publicationreply handler=\"").append(handler)
			.append("\" status=\"").append(status).append("\"><publishingnode>").append(publishingNode)
			.append("</publishingnode><channel>").append(channel).append("</channel><publicationid>")
			.append(publicationId).append("</publicationid><publishtimestamp>").append(publishTimeStamp)
			.append("</publishtimestamp></publicationreply>").toString();
	}
}
