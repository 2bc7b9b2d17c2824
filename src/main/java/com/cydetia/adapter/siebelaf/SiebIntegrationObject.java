/*
 * Represents an integration object as a folder in the design tree whose children are message
 * nodes, and runs an interaction that adds new nodes. On construction it gets persistence from the
 * adapter configuration and, when that exists, rebuilds its children from a stored name list plus
 * one stored schema per node. The interaction runs in order: setInteractionParameters records the
 * file and the node name, then startInteraction with "convert" runs an XSLT over the file. The
 * result becomes a new child node, which is appended in memory and persisted through doStore, and
 * then the listener is notified. The schema methods match those of the node class and use the most
 * recently converted schema.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.adaptersx.InteractionEvent;
import com.cydetia.common.IConfig;
import com.cydetia.common.IPersistence;
import com.cydetia.common.PersistenceException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Implements both the design-node and the interaction contracts, so the same instance appears in
 * the tree and receives the Add Event dialog actions.
 */
public final class SiebIntegrationObject 
						         implements IDesignNode,
								    IInteraction {

	private String name;
	private String id;

	public final String name() { return name; }
	/**
	 * Child nodes use the same root, so each child's location is this one plus "/" and the node
	 * name.
	 */
	public final String location() {
		return ISiebelAdapter.LOCATION_ROOTS[2] + '/' + name;
	}

        /**
         * The Active value comes from isActive, so building properties throws NullPointerException
         * when the object was created with a null inactive value.
         */
        public final String properties() {
                StringBuffer sb = new StringBuffer();

                sb.append("<properties " +
                          "xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">\r\n");
                sb.append("  <simpleProperty name=\"iwaf.description\">" +
                          name + "</simpleProperty>\r\n");
                sb.append("  <complexProperty name=\"default\">\r\n");
                sb.append("    <simpleProperty name=\"Active\">" +
                          isActive() + "</simpleProperty>\r\n");
                sb.append("  </complexProperty>\r\n");
                sb.append("</properties>\r\n");

                return sb.toString();
        }

        public final NodeKind kind() { return NodeKind.FOLDER; }
        /**
         * Copies the list into a new array on each call; the array is empty when no node has been
         * loaded or added.
         */
        public final IDesignNode[] children() {
                if (ioNodeList == null) return new IDesignNode[0];

                IDesignNode[] rets = new IDesignNode[ioNodeList.size()];
		for (int i=0; i < ioNodeList.size(); i++) 
			rets[i] = (IDesignNode) ioNodeList.get(i);
		return rets;
	}

	// IInteraction methods
        public final String[] getInteractionList() {
                String[] list = new String[1];
                list[0] = "Add Event";

                return list;
        }

        public final String
                getInteractionParameters(int actionId)
        {
                String xml =
                                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                        "<interaction " +
                        "xmlns=\"urn:schemas-melnero-com:dec2002:adapters:interaction\">" +
                                "<status code=\"START\"/>" +
                        "<descriptor>" +
                        "<param name=\"nodename\" label=\"Node name\" type=\"string\" required=\"true\"/>" +
                        "<param name=\"filename\" label=\"XDR file location\" type=\"file\"" +
	  " required=\"true\" default=\"file://\"/>" +
                        "<action label=\"Add\" command=\"convert\"/>" +
                        "<action label=\"Cancel\" command=\"cancel\"/>" +
                        "</descriptor>" +
                        "</interaction>";

                return xml;
        }

        public final void
                setInteractionParameters(int actionId,
                                         Map map) throws IllegalArgumentException
        {
		// A missing key leaves its field null: convert then rejects a null file name, while a null
		// node name is passed on to the new node.
		filename = (String) map.get("filename");
		nodename = (String) map.get("nodename");
        }

        public final void
                startInteraction(int actionId,
                                 String command,
                                 IInteractionListener listener)
        {
                // Only "convert" does any work, and every other command, "cancel" included, just
                // reports completion. A failed conversion is printed and rethrown as
                // IllegalStateException, so the listener is not notified in that case.
                if (command.equals("convert")) {
			try {
				convert();
			} catch (Exception ioe) {
				ioe.printStackTrace();
				throw new IllegalStateException(ioe.toString());
			}
                }

		// The event carries this object as its source, and its action result reports status
		// UPDATE.
		SiebelInteractionEvent event = new SiebelInteractionEvent(this);
                listener.InteractionDone(event);
        }

	private String inactive;
        /**
         * True only when the stored value equals "N" in any letter case; any other text gives
         * false, and null throws NullPointerException.
         */
        private final boolean isActive() {
                if (inactive.equalsIgnoreCase("N")) {
                        return true;
                } else {
                        return false;
                }
        }

        static final class SiebelInteractionEvent extends InteractionEvent {
                public final String getActionResult() {
                        String xml =
                                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                                "<interaction " +
                                "xmlns=\"urn:schemas-melnero-com:dec2002:adapters:interaction\">" +
                                "<status code=\"UPDATE\"/>" +
                                "</interaction>";

                        return xml;
                }

                public SiebelInteractionEvent(Object source) {
                        super(source);
                }
        }

	private String filename, nodename;
	private final void convert() throws Exception {
		// Rejects a null or blank name before any file access.
		if (filename == null || filename.trim().length() == 0)
			throw new Exception("XDR source file name not specified.");

		if (filename.startsWith("file://")) 
			filename = filename.substring("file://".length());

		File fXML = new File(filename);
		if (!fXML.exists())
			throw new Exception("file ["+filename+"] not found");
		
		// XSLT file exists as the same Java package of this class
		InputStream fXSLT =
			getClass().getResourceAsStream
				("/com/cydetia/adapter/siebelaf/xdr-xsd-converter.xslt");

		TransformerFactory tFactory = TransformerFactory.newInstance();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Transformer transformer = null;
		transformer = tFactory.newTransformer(new StreamSource(fXSLT));
		transformer.transform(new StreamSource(fXML), new StreamResult(out));

		// The bytes are decoded with the platform default charset, and the result becomes this
		// object's schema, so requestSchema and responseSchema reflect the last conversion.
		schema = new String(out.toByteArray());

		// The new node takes this object's name as its parent, the dialog node name and the
		// converted schema. It is added in memory before being persisted, so it shows in children
		// even when storing fails or there is no persistence.
		SiebIONode ioNode =
			new SiebIONode
			      (name, nodename, schema);
		ioNodeList.add(ioNode);
		doStore(ioNode);
	}

	// response
	private static final String SERVICE_RESPONSE_ROOT= "emitStatus";
	/**
	 * Produces the same fixed status element as the node class.
	 */
	private static final String getResponseSchemaDoc() {
		StringBuffer syntaxExs = new StringBuffer();

		syntaxExs.append("<xsd:element name=\"" + SERVICE_RESPONSE_ROOT + "\">");

                syntaxExs.append("<xsd:complexType><xsd:all>");

                syntaxExs.append("<xsd:element name=\"protocol\" type=\"xsd:string\" minOccurs=\"0\"/>");
                syntaxExs.append("<xsd:element name=\"status\" type=\"xsd:string\" minOccurs=\"0\"/>");
                syntaxExs.append("<xsd:element name=\"parms\" type=\"xsd:string\" minOccurs=\"0\"/>");
                syntaxExs.append("<xsd:element name=\"native\" type=\"xsd:string\" minOccurs=\"0\"/>");
                syntaxExs.append("<xsd:element name=\"text\" type=\"xsd:string\" minOccurs=\"0\"/>");
                syntaxExs.append("<xsd:element name=\"name\" type=\"xsd:string\" minOccurs=\"0\"/>");
                syntaxExs.append("<xsd:element name=\"retries\" type=\"xsd:string\" minOccurs=\"0\"/>");
                syntaxExs.append("<xsd:element name=\"timestamp\" type=\"xsd:string\" minOccurs=\"0\"/>");

		syntaxExs.append("</xsd:all></xsd:complexType>");
		syntaxExs.append("</xsd:element>");

		return syntaxExs.toString();
	}

	private String schema;
	/**
	 * Makes the same cut as the node class: the text from 31 characters past the first
	 * "elementFormDefault", minus the last 15 characters, wrapped in a new schema element.
	 */
	public final String requestSchema() {
		if (schema == null) return null;

		StringBuffer sb = new StringBuffer();
		sb.append("<xsd:schema " +
			  "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
			  "elementFormDefault=\"qualified\">\r\n");

		String tmp = 
			schema.substring(schema.indexOf("elementFormDefault")+31);
		tmp = 
			tmp.substring(0, tmp.length()-15);
		sb.append(tmp);

		sb.append("</xsd:schema>\r\n");
		return sb.toString();
	}
	public final String requestRoot() {
                return "Siebel";
        }

	/**
	 * Non-null only after a conversion in this instance, because the schema field is never loaded
	 * from persistence.
	 */
	public final String responseSchema() {
		if (schema == null) return null;

		StringBuffer sb = new StringBuffer();
		sb.append("<xsd:schema " +
			  "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
			  "elementFormDefault=\"qualified\">\r\n");

		sb.append(getResponseSchemaDoc());

		sb.append("</xsd:schema>\r\n");

		return sb.toString();
	}
	public final String responseRoot() { 
		return SERVICE_RESPONSE_ROOT; 
	}

        // inbounds...
        // event
        public final String eventSchema() {
                return requestSchema();
        }
        public final String eventRoot() {
                return "Siebel";
        }
        // reply
        public final String replySchema() {
                return null;
        }
        public final String replyRoot() {
                return null; 
        }

	// events...
	private List ioNodeList;
	/**
	 * Rebuilds the children from persistence: SiebBCActionEx.getArray parses the value stored
	 * under this object's name into node names, and each node's schema is loaded from the key
	 * "name.nodeName". Any PersistenceException ends loading silently and keeps the nodes added
	 * before it.
	 */
	private final void doInit() {
		try {
			String nodesStr = p.load(name);
			String[] nodes = SiebBCActionEx.getArray(nodesStr);

			for (int i=0; i < nodes.length; i++) {
				String nodeName = nodes[i];

				// This local shadows the schema field, so loaded schemas reach only the child
				// nodes.
				String schema =
					p.load(name + '.' + nodeName);

				SiebIONode ioNode = null;
				ioNode =
					new SiebIONode
						(name, nodeName, schema);

				ioNodeList.add(ioNode);
			}
		} catch (PersistenceException pe) {
		}
	}

	// persistence...
	private IPersistence p;
	/**
	 * Appends the node name to the name list kept under this object's name, then stores the schema
	 * under "name.nodeName". A missing list counts as empty; any other failed load stores nothing,
	 * so the stored list is not replaced. Store failures are ignored.
	 */
	private final void doStore(SiebIONode ioNode) {
		if (p == null) {
			System.out.println("inside doStore p is null");
			return;
		}

                String rootStr = null;

                try {
                        rootStr = p.load(name);
                } catch (PersistenceException pe) {
                        if (pe.getStatus() != PersistenceException.KEY_NOT_FOUND) return;
                }

                try {
                        // For a stored list "A,B" and node "C" the list becomes "A,B,C", while an
                        // empty or missing list gives just "C". A name that is already listed is
                        // appended again.
                        if (rootStr == null || rootStr.length() == 0) {
                                rootStr = ioNode.name();
                        } else {
                                rootStr = rootStr + ',' + ioNode.name();
                        }

                        p.store(name, rootStr);
			// Written after the list, so if this store fails the name stays listed with no stored
			// schema.
			p.store(name+'.'+ioNode.name(), ioNode.getSchema());
                } catch (PersistenceException pe) {
                }
        }


	// <init...
	private final void initFields() {
		name = null;
		id = null;
		inactive = null;
		p = null;

		filename = null;
		nodename = null;
		schema = null;

		// The only field not reset to null, because doInit and convert add to this list without a
		// null check.
		ioNodeList = new ArrayList();
	}
	/**
	 * Persistence is looked up from the adapter configuration. When the configuration or its
	 * container services are null, the object works only in memory and loads no children.
	 */
	public SiebIntegrationObject(String name, String id,
						  String inactive) {
		initFields();

		this.name = name;
		this.id = id;
		this.inactive = inactive;

                IConfig config = XDSiebelAdapter.getConfig();
                if (config != null && config.getContainerServices() != null) {
                    p = config.getContainerServices().getPersistence();
                }
		if (p != null) doInit();
	}

	/**
	 * Sets a fixed sample path that main uses in place of the dialog.
	 */
	private final void setFileName() {
		this.filename = "E:\\download\\samples\\ListOfSampleAccount.xml";
	}

	/**
	 * Runs one conversion outside the dialog flow; when no configuration is available, the new
	 * node is kept only in memory.
	 */
	public static final void main(String[] args) {
		SiebIntegrationObject io =
			new SiebIntegrationObject("name", "id", "inactive");
		io.setFileName();
		try {
			io.convert();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
