package examples;

import com.peoplesoft.pt.integrationgateway.common.ConnectorData;
import com.peoplesoft.pt.integrationgateway.framework.ConnectorInfo;
import com.peoplesoft.pt.integrationgateway.framework.IBRequest;
import com.peoplesoft.pt.integrationgateway.framework.IBResponse;
import com.peoplesoft.pt.integrationgateway.targetconnector.TCPIPTarget84;
import com.peoplesoft.pt.integrationgateway.targetconnector.TargetConnector;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the PeopleSoft 8.4 Integration Gateway for the target connector TCPIPTarget84: sets up the
 * node's connector fields from the connector's own description, with Host and Port given, and
 * sends one message through it.
 *
 * Usage: PeopleSoftGateway84 <host> <port> <message name> <requesting node> <message.xml>
 */
public class PeopleSoftGateway84 {

	public static void main(String[] args) throws Exception {
		// The message file is decoded as UTF-8 before it is sent.
		String content = new String(Files.readAllBytes(Paths.get(args[4])), "UTF-8");
		System.out.println(send(args[0], args[1], args[2], args[3], content).getContentSectionAt(0));
	}

	public static IBResponse send(String host, String port, final String message, final String node,
			final String content) throws Exception {
		TargetConnector connector = new TCPIPTarget84();
		final Map fields = new HashMap();
		// Each described field is a String array whose element 1 becomes the key and element 3 the
		// value, so every field starts from the connector's own default. Only the first
		// ConnectorData entry is read.
		List described = ((ConnectorData) connector.introspectConnector().getConnectorData().get(0)).getConnectorFields();
		for (int i = 0; i < described.size(); i++)
			fields.put(((String[]) described.get(i))[1], ((String[]) described.get(i))[3]);
		// Host and Port go in after the defaults so they replace whatever the description gave for
		// those keys.
		fields.put("Host", host);
		fields.put("Port", port);
		return connector.send(new IBRequest() {
			public String getMessageName() {
				return message;
			}

			public String getRequestingNode() {
				return node;
			}

			public ConnectorInfo getConnectorInfo() {
				return new ConnectorInfo(fields);
			}

			// Only section 0 exists, holding the whole message; any other index throws.
			public String getContentSectionAt(int index) {
				if (index != 0)
					throw new IndexOutOfBoundsException("The request has one content section");
				return content;
			}
		});
	}
}
