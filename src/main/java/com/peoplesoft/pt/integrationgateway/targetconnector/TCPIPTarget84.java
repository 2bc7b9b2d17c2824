/*
 * Implements a gateway target connector that writes the request's first content section as raw
 * bytes to a new TCP connection. Host and Port are read from the request's connector info. Before
 * connecting it requires a non-empty message name and requesting node, and a Port that parses as
 * an integer. Each of these failures raises InvalidMessageException with its own catalog entry.
 * After the bytes are written and the socket closes, it returns a response built locally, because
 * nothing is read back from the peer. ping runs the same path, and introspectConnector advertises
 * the fields this connector reads, with their defaults.
 */
package com.peoplesoft.pt.integrationgateway.targetconnector;

import com.peoplesoft.pt.integrationgateway.common.ConnectorData;
import com.peoplesoft.pt.integrationgateway.common.ConnectorDataCollection;
import com.peoplesoft.pt.integrationgateway.common.ExternalApplicationException;
import com.peoplesoft.pt.integrationgateway.common.ExternalSystemContactException;
import com.peoplesoft.pt.integrationgateway.common.GeneralFrameworkException;
import com.peoplesoft.pt.integrationgateway.common.InvalidMessageException;
import com.peoplesoft.pt.integrationgateway.common.Logger;
import com.peoplesoft.pt.integrationgateway.common.MessageCatalogEntry;
import com.peoplesoft.pt.integrationgateway.common.MessageMarshallingException;
import com.peoplesoft.pt.integrationgateway.common.MessageUnmarshallingException;
import com.peoplesoft.pt.integrationgateway.framework.ConnectorInfo;
import com.peoplesoft.pt.integrationgateway.framework.IBRequest;
import com.peoplesoft.pt.integrationgateway.framework.IBResponse;
import com.peoplesoft.pt.integrationgateway.framework.InternalIBResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class TCPIPTarget84 implements TargetConnector
{

	public IBResponse send(IBRequest ibReq)
		throws
			GeneralFrameworkException,
			InvalidMessageException,
			ExternalSystemContactException,
			ExternalApplicationException,
			MessageMarshallingException,
			MessageUnmarshallingException
	{

		// All three entries share catalog number 10503 and differ only in the parameter and
		// default text; they are rebuilt on every call.
		final MessageCatalogEntry LOCAL_MESSAGE_CATALOG_ENTRY =
			new MessageCatalogEntry(
					10503,
					new String[] { "MessageName" },
					0,
					null,
					"MessageName is a required field");
		final MessageCatalogEntry LOCAL_MESSAGE_CATALOG_ENTRY_2 =
			new MessageCatalogEntry(
					10503,
					new String[] { "OriginatingNode" },
					0,
					null,
					"Source node is a required field");
		final MessageCatalogEntry LOCAL_MESSAGE_CATALOG_ENTRY_3 =
			new MessageCatalogEntry(
					10503,
					new String[] { "Port" },
					0,
					null,
					"Port has to be a positive integer");
					
		InternalIBResponse ibRes = null;

		// A null or empty name is rejected; equalsIgnoreCase("") is true only for the empty
		// string.
		String msgName = ibReq.getMessageName();

		// if the message name is null or empty, throw the error
		if (null == msgName || msgName.equalsIgnoreCase(""))
		{
			throw new InvalidMessageException("The MessageName is a required field, and was not supplied with request",LOCAL_MESSAGE_CATALOG_ENTRY,null);
		}

		String srcNodeName = ibReq.getRequestingNode();
		if ((srcNodeName == null) || (srcNodeName.equalsIgnoreCase("")))
		{
			throw new InvalidMessageException("The source node is a required field, and was not supplied with request",LOCAL_MESSAGE_CATALOG_ENTRY_2,null);
		}


		// fetch the connector specific or related information
		ConnectorInfo connInfo = ibReq.getConnectorInfo();
		String host = connInfo.getFieldValue("Host");
		String portS = connInfo.getFieldValue("Port");
		// Integer.parseInt also throws NumberFormatException for a null Port, so an absent field
		// reaches the same catch.
		int port = -1;
		try
		{
			port = Integer.parseInt(portS);
		}catch(NumberFormatException nfe)
		{
			throw new InvalidMessageException("Bad port: "+portS,LOCAL_MESSAGE_CATALOG_ENTRY_3,null);
		}


		// get the xml message document
		String contentSection = ibReq.getContentSectionAt(0);

		Logger.logMessage("TCPIPTarget84: Sending message \"" +msgName+"\" to "+host+':'+portS, contentSection,Logger.STANDARD_INFORMATION);


		Socket socket = null;
		try
		{
		
			socket = new Socket(host,port);
			OutputStream out = socket.getOutputStream();
			// No length prefix or delimiter is written, so closing the connection marks the end of
			// the message. getBytes uses the platform default charset.
			out.write(contentSection.getBytes());
			out.flush();
		}catch(IOException ioe)
		{	
			Logger.logError("TCPIPTarget84: Error sending message \"" +msgName+"\" to "+host+':'+portS,
												null,null,Logger.STANDARD_GATEWAY_EXCEPTION,ioe);
			throw new ExternalSystemContactException("TCPIPTarget84: Error sending message \"" +msgName+"\" to "+host+':'+portS,ioe);
		} finally
		{
			// Runs on both success and failure; close errors are discarded so they cannot replace
			// the exception already in flight.
			try{
				if(socket != null) socket.close();
			}catch(IOException ioe){}
		}

		// Reports success once the write and flush return, without any acknowledgement from the
		// receiver.
		String responseString = new String("Message "+msgName+" successfully sent to "+host+':'+port);
		Logger.logMessage("TCPIPTarget84: Message Sending Done",responseString,Logger.STANDARD_INFORMATION);
		ibRes = new InternalIBResponse();
		ibRes.addContentSection(null, responseString);

		return ibRes;
	}

	public IBResponse ping(IBRequest request)
		throws
			GeneralFrameworkException,
			InvalidMessageException,
			ExternalSystemContactException,
			ExternalApplicationException,
			MessageMarshallingException,
			MessageUnmarshallingException
	{
		// A ping sends the request's real content to the peer, exactly as send does.
		return send(request);
	}

	public ConnectorDataCollection introspectConnector()
	{

		ConnectorDataCollection conCollection = new ConnectorDataCollection();
		ConnectorData conData = new ConnectorData("TCPIPTarget84");

		// add connector fields to the collection
		conData.addConnectorField("HEADER", "sendUncompressed", true, "Y","Y|N");
		conData.addConnectorField("Host", true, "127.0.0.1","");
		conData.addConnectorField("Port", true, "1111","");

		conCollection.addConnectorData(conData);
		return conCollection;
	} //introspectConnector() ends

}
