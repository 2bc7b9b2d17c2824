/*
 * Presents a business service method as an operation node whose request and response documents are
 * described from its argument list. The arguments are fetched once from the proxy by id and kept
 * in args, which the schema generation, the properties rendering and both inner classes all read.
 * generateSchemas builds four strings in one pass: a request XSD rooted at Siebel, a response XSD
 * rooted at SiebelResponse, and parms and row parameter descriptions. Each of these keeps or drops
 * an argument by testing the MethodArg polarity bitmask. The public getters return the cached
 * string and run generation only while it is still null. If the fetch fails or yields no
 * arguments, every getter returns null and tries again on its next call.
 */
package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;

/** ***************************************************************************************************** */
/** Wrapper for a siebel service method.  All knowledge of the underlying data source
/* and XSD schema generation for the service resides here.  */
/** ***************************************************************************************************** */
public class ServiceMethod extends NodeBase implements IServiceNode {
    /**
     * Returns the parms description of the input arguments. generateSchemas builds it together
     * with the other three cached strings, so a null result means no arguments were loaded.
     */
    public String inParametersDescription() {

        if (inParams != null) {
            return inParams;
        }

        generateSchemas();

        return inParams;
    }


    /**
     * Returns the row description of the output arguments, built by the same single
     * generateSchemas pass as inParams.
     */
    public String outParametersDescription() {

        if (outParams != null) {
            return outParams;
        }

        generateSchemas();

        return outParams;
    }




    /********************************************************************************************************/
    /** Gets XSD describing the document that should be submitted to execute service (IServiceNode).        */
    /** @return XSD.                                                                                        */
    /********************************************************************************************************/
    public String requestSchema() {
        // A null cache runs generateSchemas, which fills all four cached strings at once, so a
        // later responseSchema call needs no second fetch.
        if (requestSchema != null) {
            return requestSchema;
        }
        
        // get the args
        generateSchemas();
        
        return requestSchema;
    }

    /********************************************************************************************************/
    /** Gets XML tag for the root element in the document that should be submitted to statement execution.  */
    /** This tag does not include the namespace prefix.                                                     */
    /** @return XML tag.                                                                                    */
    /********************************************************************************************************/
    public String requestRoot() {return "Siebel";}

    /********************************************************************************************************/
    /** Gets XSD describing document returned by service (IServiceNode).                                    */
    /** @return XSD.                                                                                        */
    /********************************************************************************************************/
    public String responseSchema() {
        // Stays null when the argument list could not be loaded or was empty.
        if (responseSchema != null) {
            return responseSchema;
        }

        generateSchemas();

        return responseSchema;
    }

    /********************************************************************************************************/
    /** Gets XML tag for the root element in the document returned by service.                             */
    /** This tag does not include the namespace prefix.                                                     */
    /** @return XML tag.                                                                                    */
    /********************************************************************************************************/
    public String responseRoot() {return "SiebelResponse";}

    /**
     * Writes one complete XSD document. Its root is Siebel for input and SiebelResponse for
     * output, and its children sit in an xsd:all group, so each argument element may appear in any
     * order. For example, an argument with polarity 3 (IN|OUT) appears in both documents, while
     * one with polarity 1 appears only in the request.
     */
    private final void composeDocSchema(StringBuffer sb, boolean input) {
        sb.append(
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
        "<xsd:schema " +
            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
            "elementFormDefault=\"qualified\">");

        Util.composeSchemaElementTop(sb, 
            input ? "Siebel" : "SiebelResponse",
                    null);

        // now for the arguments, either from input, or output
        sb.append("<xsd:complexType>");
        sb.append("<xsd:all>");

        // Because && binds tighter than ||, the test reads as (input and the IN bit is set) or
        // (output and the OUT bit is set). For example, polarity 2 with input true gives 2&1 = 0
        // and false for the second half, so the argument is skipped.
        for(int i=0; i < args.size(); i++) {
            MethodArg arg = (MethodArg) args.get(i);

            // input args appear if we ask for input, and output args
            // appear if we ask for output
            if (input && (arg.getPolarity() & MethodArg.IN) != 0
                    || !input && (arg.getPolarity() & MethodArg.OUT) != 0) {
                // c stays null unless isOptional is true, in which case the element gets a 0..1
                // cardinality. Column 0 is the decorated name and column 1 is the decorated data
                // type, "string" or "int".
                Util.Cardinality c = null;
                if (arg.isOptional()) {
                    // set the optional thing
                    c = Util.Cardinality.create(0, 1);
                }
                Util.composeSchemaElement(sb, 
                        arg.getValueByColumnOrdinal(0), 
                        c,
                        arg.getValueByColumnOrdinal(1));
            }
        }

        sb.append("</xsd:all>");

        // The request root gets an optional location attribute whose default is this node's path,
        // built by NodeBase.location from the parent chain. The response root instead gets a
        // status attribute limited to success or failure, plus a free-text reason.
        if (input) {
            sb.append("<xsd:attribute name=\"location\" type=\"xsd:string\" use=\"optional\" default=\"");
            sb.append(location());
            sb.append("\"/>");
        }
        else {
            sb.append("<xsd:attribute name=\"status\" use=\"optional\">");
            sb.append("<xsd:simpleType><xsd:restriction base=\"xsd:string\">");
            sb.append("<xsd:enumeration value=\"success\"/>");
            sb.append("<xsd:enumeration value=\"failure\"/>");
            sb.append("</xsd:restriction></xsd:simpleType>");
            sb.append("</xsd:attribute>");

            sb.append("<xsd:attribute name=\"reason\" type=\"xsd:string\" use=\"optional\"/>");
        }

        sb.append("</xsd:complexType>");
        sb.append("</xsd:element>");
        sb.append("</xsd:schema>");
    }

    /**
     * The tag is parms only when polarity equals IN exactly; any other value gives row. Arguments
     * are matched with a bitwise AND, so an IN|OUT argument is listed under both tags. For
     * example, an argument named Qty with dtype Number becomes <Qty type="int" required="..."/>,
     * where the required attribute holds isOptional() written by StringBuffer as true or false.
     */
    private final void composeRpcParams(StringBuffer sb, int polarity) {

        // looks like this
        // <parms>
        //    <InData type="string" required="false"/>
        //    <Other type="int" required="true"/>
        // </parms>
        // or, 
        // <row>
        //    <OtherData type="string" required="false"/>
        // </row>

        String tagName = (polarity == MethodArg.IN) ? "parms" : "row";

        sb.append("<");
        sb.append(tagName);
        sb.append(">");

        for(int i=0; i < args.size(); i++) {
            MethodArg arg = (MethodArg) args.get(i);
            // should be safe enough
            if ((polarity & arg.getPolarity()) != 0) {
                sb.append("<");
                sb.append(arg.getValueByColumnOrdinal(0));
                // type
                sb.append(" type=");
                sb.append("\"");
                sb.append(arg.getValueByColumnOrdinal(1));
                sb.append("\"");

                // required
                sb.append(" required=");
                sb.append("\"");
                sb.append(arg.isOptional());
                sb.append("\"");

                sb.append("/>");
            }
        }

        sb.append("</");
        sb.append(tagName);
        sb.append(">");
    }
    
    /**
     * Runs only after a cache miss. The argument fetch happens only while args is null, and an
     * exception from it is printed and swallowed, which leaves args null so the next call retries.
     */
    private final void generateSchemas() {
        // this thing is made up of a few pieces

        if (args == null) {
            try {
                args = proxy.getServiceMethodArgList(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no arguments none of the four strings is assigned, so callers receive null rather
        // than an empty schema.
        if ((args != null) && (args.size() > 0)) {
            // and this is for input!
            StringBuffer sb = new StringBuffer();
            composeDocSchema(sb, true);
            requestSchema = sb.toString();

            // The one buffer is reused for all four outputs, so it must be cleared each time or a
            // string would carry the previous document in front of its own.
            sb.setLength(0);
            composeDocSchema(sb, false);
            responseSchema = sb.toString();
    
            sb.setLength(0);
            composeRpcParams(sb, MethodArg.IN);
            inParams = sb.toString();

            sb.setLength(0);
            composeRpcParams(sb, MethodArg.OUT);
            outParams = sb.toString();
        }
    }

    /********************************************************************************************************/
    /** Gets the node type (IServiceNode).                                                                  */
    /** @return node type.                                                                                  */
    /********************************************************************************************************/
    public NodeKind kind() {return NodeKind.OPERATION;}

    /** Gets the xml properties for this service method. */
    public String properties() {
        // Caches the rendered XML separately from the schemas. It shares the args field with
        // generateSchemas, so whichever runs first performs the fetch.
        if (properties != null) return properties;

        if (args == null) {
            try {
                args = proxy.getServiceMethodArgList(id);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if (args == null || args.size() == 0) {
            return null;
        }
        else {
            // The composer exposes every loaded argument as one table row, including hidden or
            // inactive ones, because no isVisible filter is applied here.
            ArgInfoComposer composer = new ArgInfoComposer();

            StringBuffer sb = new StringBuffer();

            sb.append("<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">");

            Util.composeCollectionProperty(sb, composer);

            sb.append("</properties>");

            properties = sb.toString();
        }

        return properties;
    }

    private final void initFields() {
        hidden          = null;
        name            = null;
        id              = null;
        inactive        = null;
        args            = null;
        properties      = null;
        requestSchema   = null;
        responseSchema  = null;
        inParams        = null;
        outParams       = null;
    }

    /** Returns the name of this service method. */
    public String name() {return name;}
    /**
     * The superclass stores the proxy and parent first. initFields then clears every cache, and
     * the four identifying values are assigned last.
     */
    public ServiceMethod(String  name, String id, String hidden, String inactive, SiebelProxyBase proxy, NodeBase parent) {
        super(proxy, parent);
        initFields();

        this.hidden = hidden;
        this.name = name;
        this.id = id;
        this.inactive = inactive;
    }

    //------------------------------------------------------------------------------------------------------------------/
    //--- Variables
    //------------------------------------------------------------------------------------------------------------------/
    private String hidden;
    private String name;                    //--- Name of the service method
    private String id;                      //--- Id of the service method
    private String inactive;                //--- "Y" or "N"
    /**
     * MethodArg objects in the order the proxy returns them. The list is null until the first
     * fetch, and ArgInfoComposer and ArgEnumerationSource read it directly, so it must be loaded
     * before either is used.
     */
    private ArrayList args;
        
    private String properties;

    private String requestSchema;
    private String responseSchema;
    private String inParams;
    private String outParams;

    private static final String PARMS  = "parms";
    private static final String ROW = "row";

    /** This inner class allows us to render arg info to XML in standardized form. */      
    public class ArgInfoComposer implements Util.CollectionCompositor {
        public String getName() {
            return new StringBuffer(
                        SMA_PREFIX).append(
                        name).toString();
        }
        
        public String getDescription() {
            return new StringBuffer(
                        SMA_PREFIX).append(
                        name).toString();
        }
        
        public int getNumColumns() {
            return NUM_ARGS;
        }
        
        public int getNumRows() {
            return args.size();
        }
        
        /**
         * Each COLUMNINFO row is indexed 0 for the column name, 1 for its description and 2 for
         * its type.
         */
        public String getColumnName(int index) {return COLUMNINFO[index][NAME];}
        
        public String getColumnDescription(int index) {return COLUMNINFO[index][1];}
        
        public String getColumnType(int index) {return COLUMNINFO[index][2];}
        
        /**
         * Columns index the five values MethodArg stores (name, data type, storage type, type,
         * converted optional flag), in the same order as the COLUMNINFO rows.
         */
        public String getCell(int column, int row) {
            MethodArg arg = (MethodArg) args.get(row);
            return arg.getValueByColumnOrdinal(column);
        }
    }

    // enumerates the visible args of the given polarity
    public class ArgEnumerationSource implements Util.EnumerationSource {
        /**
         * left counts the names not yet returned and pos indexes the next one; both work on the
         * filtered argList, not on args.
         */
        private int left;
        private ArrayList argList;
        private int pos;

        /**
         * For example, with three matching arguments left starts at 3, three getNext calls return
         * the names at positions 0, 1 and 2, and then hasNext is false.
         */
        public boolean hasNext() {
            boolean more = false;
            if (left != 0) {
                more = true;
            }
            return more;
        }

        public String getNext() {
            left--;
            return ((MethodArg) argList.get(pos++)).getValueByColumnOrdinal(0);
        }

        private final void initFields() {
            left = 0;
            argList = null;
            pos  = 0;
        }

        /**
         * Keeps only visible arguments that share at least one polarity bit with inout, so passing
         * IN|OUT selects every visible argument.
         */
        ArgEnumerationSource(int inout) {
            initFields();

            // we filter on this
            argList = new ArrayList();

            for(int i=0; i < args.size(); i++) {
                MethodArg arg = (MethodArg) args.get(i);
                if (arg.isVisible() && ((arg.getPolarity() & inout) != 0)) {
                    argList.add(arg);
                }
            }

            left = argList.size();
        }
    }

    private static final int NAME = 0;			
    private static final int TYPE = 1;
    private static final String SMA_PREFIX="Arguments for business service method ";
    /**
     * Five matches the number of values each MethodArg stores and the number of COLUMNINFO rows.
     */
    private static final int NUM_ARGS = 5;		//--- Number of attribute values

    /**
     * Row order must follow the order in which MethodArg adds its values, because getCell maps a
     * column index straight to that value's position.
     */
    private static final String[][] COLUMNINFO = new String[][] {
        {"Name", "The name of this business service method argument", "string"},
        {"Data Type", "The data type for this argument", "string"},
        {"Storage Type", "The storage type for this argument", "string"},
        {"Input/Output", "Indicates if this argument is an input, output or both", "string"},
        {"Required", "Indicates if this argument is required", "boolean"}};
}
