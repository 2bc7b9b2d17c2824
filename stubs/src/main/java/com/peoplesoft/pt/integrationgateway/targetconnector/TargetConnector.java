/*
 * Stand-in for the PeopleSoft 8.4 Integration Broker gateway SDK type TargetConnector: no gateway web
 * application can run here; examples.PeopleSoftGateway84 plays the gateway.
 */
package com.peoplesoft.pt.integrationgateway.targetconnector;

import com.peoplesoft.pt.integrationgateway.common.ConnectorDataCollection;
import com.peoplesoft.pt.integrationgateway.common.ExternalApplicationException;
import com.peoplesoft.pt.integrationgateway.common.ExternalSystemContactException;
import com.peoplesoft.pt.integrationgateway.common.GeneralFrameworkException;
import com.peoplesoft.pt.integrationgateway.common.InvalidMessageException;
import com.peoplesoft.pt.integrationgateway.common.MessageMarshallingException;
import com.peoplesoft.pt.integrationgateway.common.MessageUnmarshallingException;
import com.peoplesoft.pt.integrationgateway.framework.IBRequest;
import com.peoplesoft.pt.integrationgateway.framework.IBResponse;

/** A connector the gateway sends requests through to an outside system. */
public interface TargetConnector
{
	IBResponse send(IBRequest request) throws GeneralFrameworkException, InvalidMessageException,
		ExternalSystemContactException, ExternalApplicationException, MessageMarshallingException,
		MessageUnmarshallingException;

	IBResponse ping(IBRequest request) throws GeneralFrameworkException, InvalidMessageException,
		ExternalSystemContactException, ExternalApplicationException, MessageMarshallingException,
		MessageUnmarshallingException;

	/** The fields the connector takes, with their defaults, for the gateway's node setup. */
	ConnectorDataCollection introspectConnector();
}
