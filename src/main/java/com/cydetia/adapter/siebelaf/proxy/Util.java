/*
 * String constants and static helpers that append XML fragments for adapter metadata, XSD schemas
 * and property collections to a caller-supplied StringBuffer. The helpers write only their own
 * fragment, so callers wrap them in the matching TOP/BOTTOM constants in the right order. Several
 * helpers write an opening tag that the caller must close later: message, element top and the
 * schema/sequence/all wrappers. Two nested interfaces let callers supply enumeration values and
 * tabular cell data without the helpers knowing how they are stored. Cardinality keeps
 * minOccurs/maxOccurs as ints and reports the default of 1 as null, so callers can leave those
 * attributes out.
 */
package com.cydetia.adapter.siebelaf.proxy;

import org.apache.soap.encoding.soapenc.Base64;

/**
 * Utility class for formatting common strings for output.
 *  
 */
public class Util
{
    public static final String RPC_NAME = "mRpc";
    public static final String DOC_NAME = "mDoc";
    public static final String INT = "int";
    public static final String STRING = "string";            
    public static final String NO = "N";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String SIEBEL = "Siebel";
    public static final String SIEBELRESPONSE = SIEBEL + "Response";
    public static final int NAME = 0, DESCRIPTION = 1, TYPE = 2;    
    public static final String XSD_STRING = "xsd:" + STRING;
    public static final String METADATA_TOP = "<metadata xmlns=\"urn:schemas-melnero-com:dec2002:adapters:metadata\">";
    public static final String METADATA_BOTTOM = "</metadata>";
    public static final String METADATA_TYPES_TOP = "<types>";
    public static final String METADATA_TYPES_BOTTOM = "</types>";
    public static final String SCHEMA_TOP =
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">";
    public static final String SCHEMA_BOTTOM = "</xsd:schema>";
    public static final String PROPERTIES_TOP = "<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">";
    public static final String PROPERTIES_BOTTOM = "</properties>";
    public static final String SEQUENCE_TOP = "<xsd:sequence>";
    public static final String SEQUENCE_BOTTOM = "</xsd:sequence>";
    public static final String ALL_TOP = "<xsd:all>";
    public static final String ALL_BOTTOM = "</xsd:all>";
    public static final String COMPLEXTYPE_TOP = "<xsd:complexType>";
    public static final String COMPLEXTYPE_BOTTOM = "</xsd:complexType>";
    public static final String ELEMENT_BOTTOM = "</xsd:element>";
    public static final String INPUT_TOP = "<input>";
    public static final String INPUT_BOTTOM = "</input>";
    public static final String OUTPUT_TOP = "<output>";
    public static final String OUTPUT_BOTTOM = "</output>";
    public static final String MESSAGE_BOTTOM = "</message>";
    public static final String RPC_TOP = "<rpc>";
    public static final String RPC_BOTTOM = "</rpc>";

    static void composeDoc(StringBuffer sb, String rootElementID)
    {
        sb.append("<doc rootElementID=\"").append(rootElementID).append("\"/>");
    }
    
    /**
     * Opens a message element that the caller must close with MESSAGE_BOTTOM. The location is
     * Base64-encoded from its platform-default-charset bytes, so any characters fit inside the
     * attribute. A null location throws NullPointerException.
     */
    static void composeMessageTop(StringBuffer sb, String name, String location)
    {
        sb.append("<message name=\"").append(name).append("\" location=\"").append(Base64.encode(location.getBytes())).append("\">");
    }

    /**
     * Reads e once, until hasNext returns false. An empty source still yields a valid restriction
     * with no enumeration facets.
     */
    static void composeSimpleTypeWithEnumerationFacet(StringBuffer sb, String typeName, EnumerationSource e)
    {
        sb.append("<xsd:simpleType name=\"").append(typeName).append("\"><xsd:restriction base=\"xsd:string\">");
       
        while (e.hasNext())
            sb.append("<xsd:enumeration value=\"").append(e.getNext()).append("\"/>");
        
        sb.append("</xsd:restriction></xsd:simpleType>");
    }
    
    /**
     * A null type falls back to xsd:string. For example, name "id" with type null gives
     * <xsd:attribute name="id" type="xsd:string"/>.
     */
    static void composeSchemaAttribute(StringBuffer sb, String name, String type)
    {    
        sb.append("<xsd:attribute name=\"").append(name).append("\" type=\"");
        if (type == null)
            sb.append(XSD_STRING);
        else
            sb.append(type);
        sb.append("\"/>");
    }

    /**
     * Pass the type without a prefix, because "xsd:" is prepended here. Passing INT gives
     * type="xsd:int".
     */
    static void composeSchemaElement
        (StringBuffer sb, String name, Cardinality c, String type)
    {
        sb.append("<xsd:element name=\"").append(name).append("\" type=\"xsd:")
            .append(type).append("\"");
        sb.append("/>");
    }
    /**
     * Leaves the element open and without a type so that a complexType can be nested inside it.
     * The caller closes it with ELEMENT_BOTTOM.
     */
    static void composeSchemaElementTop
    (StringBuffer sb, String name, Cardinality c)
    {
        sb.append("<xsd:element name=\"").append(name).append("\"");        
        sb.append(">");
    }
    
    /**
     * Lays the table out column by column: each column element holds one field per row, read as
     * getCell(column, row). With 2 columns and 3 rows the output has 2 column elements with 3
     * fields each. A null cell becomes an empty <field/>.
     */
    static void composeCollectionProperty(StringBuffer sb, CollectionCompositor c)
    {
        String temp = null;
        
        sb.append("<collection name=\"").append(c.getName());
        
        // Each optional attribute starts by closing the previous attribute's quote, and the final
        // "\">" closes whichever attribute was written last.
        if ((temp = c.getDescription()) != null)
            sb.append("\" description=\"").append(temp);
        
        sb.append("\">");
        
        int NUMCOLUMNS = c.getNumColumns();
        int NUMROWS = c.getNumRows();
        
        for (int i = 0; i < NUMCOLUMNS; i++)
        {
            sb.append("<column name=\"").append(c.getColumnName(i));
            
            if ((temp = c.getColumnDescription(i)) != null)
                sb.append("\" description=\"").append(temp);
            
            if ((temp = c.getColumnType(i)) != null)
                sb.append("\" type=\"").append(temp);
            
            sb.append("\">");
            
            for (int j = 0; j < NUMROWS; j++)
            {
                temp = c.getCell(i, j);
                if (temp != null)
                    sb.append("<field>").append(temp).append("</field>");
                else
                    sb.append("<field/>");
            }
            
            sb.append("</column>");
        }
    
        sb.append("</collection>");    
    }
    
    /**
     * Row indices run from 0 to getNumRows()-1 and column indices from 0 to getNumColumns()-1.
     * Every column must answer getCell for every row.
     */
    public interface CollectionCompositor
    {
        public String getName();
        public String getDescription();
        public int getNumColumns();
        public int getNumRows();
        public String getColumnName(int index);
        public String getColumnDescription(int index);
        public String getColumnType(int index);
        public String getCell(int column, int row);
    }
    
    public interface EnumerationSource
    {
        public boolean hasNext();
        public String getNext();
    }
    
    /**
     * Instances come only from the factories. Both bounds start at 1, and -1 stands for an
     * unbounded maximum.
     */
    public static class Cardinality
    {
        private static final String STR_UNBOUNDED = "unbounded";
        
        private int minOccurs, maxOccurs;
        
        private static final int DEFAULT = 1;
        private static final int UNBOUNDED = -1;
        
        /**
         * A negative minOccurs leaves the 1..1 default instead of making it unbounded.
         * createUnbounded(0) reports min "0" and max "unbounded"; createUnbounded(-2) reports null
         * for both.
         */
        public static Cardinality createUnbounded(int minOccurs)
        {
            Cardinality c = new Cardinality();
            
            if (minOccurs >= 0)
            {
                c.minOccurs = minOccurs;
                c.maxOccurs = UNBOUNDED;
            }
            
            return c;
        }
    
        /**
         * The minimum stays at 1, so getMinOccurs returns null while getMaxOccurs returns
         * "unbounded".
         */
        public static Cardinality createUnbounded()
        {
            Cardinality c = new Cardinality();    
            c.maxOccurs = UNBOUNDED;
            c.maxOccurs = UNBOUNDED;
            return c;
        }
    
        public static Cardinality create()
        {
            Cardinality c = new Cardinality();    
            return c;
        }

        /**
         * The maximum is minOccurs + diff. create(0, 3) reports "0" and "3", while create(1, 0)
         * reports null for both. A negative argument keeps the 1..1 default.
         */
        public static Cardinality create(int minOccurs, int diff)
        {
            Cardinality c = new Cardinality();    
            
            if (minOccurs >= 0 && diff >= 0)
            {
                c.minOccurs = minOccurs;
                c.maxOccurs = minOccurs + diff;
            }
            
            return c;
        }
        
        /**
         * Null means the attribute can be left out, because 1 is the XML Schema default for both
         * bounds.
         */
        public String getMinOccurs()
        {
            return minOccurs == DEFAULT ? null : Integer.toString(minOccurs);
        }
    
        public String getMaxOccurs()
        {
            if (maxOccurs == DEFAULT)
                return null;
            else if (maxOccurs == UNBOUNDED)
                return STR_UNBOUNDED;
            else
                return Integer.toString(maxOccurs);
        }
        
        private final void initialize()
        {
            minOccurs = maxOccurs = DEFAULT;
        }
        
        private Cardinality()
        {
            initialize();
        }    
    }
    
	/**
	 * Only DTYPE_NUMBER and DTYPE_INTEGER map to "int"; every other code, including an unknown
	 * one, maps to "string". A null argument throws NullPointerException.
	 */
	public static String convertSiebelType(String siebelType) {
		if (siebelType.equals("DTYPE_NUMBER") || siebelType.equals("DTYPE_INTEGER"))
			return "int";

		return "string";
	}
	
	/**
	 * Only the exact string "N" gives false, so "n", "No" and "" all give true. A null argument
	 * throws NullPointerException.
	 */
	public static boolean boolConvertYesNo(String yesno) {
		return !yesno.equals("N");
	}

	/**
	 * Follows the same rule as boolConvertYesNo but returns the text "false" or "true".
	 */
	public static String convertYesNo(String yesno) {
		if (yesno.equals("N"))
			return "false";

		return "true";
	}    
    
    
}
