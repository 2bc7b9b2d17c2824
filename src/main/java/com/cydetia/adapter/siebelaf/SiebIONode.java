/*
 * Holds one message node under an integration object folder: the parent object's name, the node's
 * own name and a converted schema string. Every design-tree query is answered with a string built
 * from these three values. The location joins the third adapter location root, the parent name and
 * the node name with slashes. Request and event schemas cut a body out of the stored schema and
 * wrap it again. The response schema is a fixed status element, returned only when a schema is
 * present, and reply schema and root are always null.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IEventNode;
import com.cydetia.adapters.NodeKind;

public final class SiebIONode implements IEventNode {

        private String ioName;
        private String name;
        private String schema;

        public final String getSchema() { return schema; }

        // primary request
        public final String name() { return name; }
        /**
         * For parent "Accounts" and node "New" the result is LOCATION_ROOTS[2] followed by
         * "/Accounts/New".
         */
        public final String location() {
		return ISiebelAdapter.LOCATION_ROOTS[2] +
                       '/' + ioName + '/' + name;
        }

        /**
         * The node name is appended as is, with no XML escaping, to form the description.
         */
        public final String properties() {
                StringBuffer sb = new StringBuffer();

                sb.append("<properties " +
                          "xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">\r\n");
                sb.append("  <simpleProperty name=\"iwaf.description\">" +
                          name+"</simpleProperty>\r\n");
                sb.append("</properties>\r\n");

                return sb.toString();
        }

        public final NodeKind kind() { return NodeKind.MESSAGE; }
	/**
	 * A message node is a leaf, so this returns an empty array rather than null.
	 */
	public final IDesignNode[] children() { 
		return new IDesignNode[0]; 
	}

        // response
        private static final String SERVICE_RESPONSE_ROOT= "emitStatus";

        /**
         * Builds the element for the response root: an xsd:all of eight optional string children,
         * so any subset may appear, in any order, each at most once.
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

        /**
         * Keeps the text that starts 31 characters after the first "elementFormDefault", drops its
         * last 15 characters and wraps the rest in a new qualified xsd:schema element. If the
         * marker is missing, indexOf gives -1 and the copy starts at index 30. A remainder shorter
         * than 15 characters makes substring throw StringIndexOutOfBoundsException.
         */
        public final String requestSchema() {
		if (schema == null) return null;

		StringBuffer sb = new StringBuffer();
		sb.append("<xsd:schema " +
			  "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
			  "elementFormDefault=\"qualified\">\r\n");

		String tmp =
			schema.substring(schema.indexOf("elementFormDefault")+31);
		tmp = tmp.substring(0, tmp.length()-15);
		sb.append(tmp);

		sb.append("</xsd:schema>\r\n");
		return sb.toString();
	}
        public final String requestRoot() { 
		return "Siebel";
	}

        /**
         * Uses the stored schema only for the null check; the body is always the fixed status
         * element from getResponseSchemaDoc.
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

        private final void initFields() {
                ioName = null;
                name = null;
                schema = null;
        }

	// inbounds...
        // event
        public final String eventSchema() {
                // Inbound events reuse the request schema, so both are null together when no
                // schema was given.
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

        /**
         * All three arguments are stored as given; a null schema makes requestSchema,
         * responseSchema and eventSchema return null.
         */
        public SiebIONode(String ioName, String name, String schema)
        {
                initFields();

                this.ioName = ioName;
                this.name = name;
                this.schema = schema;
        }
};
