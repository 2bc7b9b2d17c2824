/*
 * Turns a message's flat list of record fields into XML Schema text. getInputSchema resets
 * per-build state and writes a root element holding two blocks. The FieldTypes block is built from
 * the flat list, one element per run of fields sharing a record name. The MsgData block is built
 * from the record tree that buildTreeFieldList derives from each field's parent record name. Then
 * it appends the top-level definitions the writers queued in elementList. All writers share
 * isPSCAMAWritten and elementList during one build, so the PSCAMA definition is queued once, and a
 * non-empty field list must be set before any schema is requested.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapter.log.AdapterLog;

import java.util.ArrayList;
import java.util.HashMap;

public class PSoftMessage
{
	private static final AdapterLog LOG = new AdapterLog("PSoftMessage");

	/**
	 * Root element name of the schema; also passed to every record node built in
	 * buildTreeFieldList.
	 */
	private String name;
	private String version;
	/**
	 * Flat field list in message order; schema and tree code read element 0 first, so it must hold
	 * at least one field.
	 */
	private ArrayList fldList;
	/**
	 * Cached record tree, built on first request and not rebuilt when setFields later replaces
	 * fldList.
	 */
	private ArrayList treeFldList;
	/**
	 * Set once the PSCAMA definition is queued in the current build; cleared at the start of
	 * getInputSchema.
	 */
	private boolean isPSCAMAWritten;
	/**
	 * Top-level element definitions collected during a build and appended after the root element.
	 */
	private ArrayList elementList;


	public ArrayList getFields()
	{
		return fldList;
	}

	public void setFields(ArrayList flds)
	{
		fldList = flds;
	}

	public String getName()
	{
		return name;
	}

	public int getFieldCount()
	{
		if (fldList == null)
			return 0;
		return fldList.size();
	}

	public String getInputSchema()
	{
		// Resetting per-build state keeps a second call from queuing duplicate definitions; the
		// record tree itself stays cached.
		isPSCAMAWritten = false;
		elementList.clear();

		StringBuffer sb = new StringBuffer();
		sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:melnero:adapter:drarirex:message\" xmlns:m=\"urn:melnero:adapter:drarirex:message\" elementFormDefault=\"unqualified\">\n");
		sb.append("  <xsd:element name=\"");
		sb.append(this.name);
		sb.append("\">\n");
		sb.append("    <xsd:complexType>\n");
		sb.append("      <xsd:sequence>\n");
		addFieldType(sb, "        ");
		addMsgData(sb, "        ");
		sb.append("      </xsd:sequence>\n");
		sb.append("    </xsd:complexType>\n");
		sb.append("  </xsd:element>\n");
		// Queued definitions go after the root element, as top-level elements that the m:
		// references inside MsgData point to.
		for (int i = 0; i < elementList.size(); i++)
		{
			String tmp = (String)elementList.get(i);
			sb.append(tmp);
		}
		sb.append("</xsd:schema>\n");

		return sb.toString();
	}

	private final void addFieldType(StringBuffer sb, String indent)
	{
		sb.append(indent).append("<xsd:element name=\"FieldTypes\" minOccurs=\"0\">\n");
		sb.append(indent).append("  <xsd:complexType>\n");
		sb.append(indent).append("    <xsd:all>\n");
		// Consecutive fields with the same record name share one element, and a change of name
		// closes it and opens the next, so records A, A, B, A give elements A (2 fields), B, A.
		PSoftMsgField fld = (PSoftMsgField)fldList.get(0);
		String recName;
		String savedRecName=fld.getRecName();
		addCTStart(sb, "  "+indent, savedRecName, "all", "0", "1");
		for ( int i = 0; i < fldList.size(); i++ )
		{
			fld = (PSoftMsgField)fldList.get(i);
			recName = fld.getRecName();
			String childName = fld.getName();
			String childType = fld.getType();
			if (recName.equals(savedRecName))
				addSingleElement(sb, "  "+indent, childName, childType);
			else
			{
				addCTEnd(sb, "  "+indent, "all");
				addCTStart(sb, "  "+indent, recName, "all", "0", "1");
				addSingleElement(sb, "  "+indent, childName, childType);
				savedRecName=recName;
			}
		}
		// The loop leaves the last record open, so it is closed here.
		addCTEnd(sb, "  "+indent, "all");

		String[] tmp = new String[]{"LANGUAGE_CD",
									"AUDIT_ACTN",
									"BASE_LANGUAGE_CD",
									"MSG_SEQ_FLG",
									"PROCESS_INSTANCE",
									"PUBLISH_RULE_ID",
									"MSGNODENAME"};
		String name, type;
		// PSCAMA block with a fixed list of seven names, placed after the message's records.
		addCTStart(sb, "  "+indent, "PSCAMA", "all", "0", "1");
		for (int i=0; i < tmp.length; i++)
		{
			name = tmp[i];
			type = "CHAR";
			if (name.equals("PROCESS_INSTANCE"))
				type = "NUMBER";
			addSingleElement(sb, indent, name, type);
		}
		addCTEnd(sb, "  "+indent, "all");
		sb.append(indent).append("    </xsd:all>\n");
		sb.append(indent).append("  </xsd:complexType>\n");
		sb.append(indent).append("</xsd:element>\n");
	}


	/**
	 * Writes one optional element whose complex type carries only a string attribute named type.
	 */
	private final void addSingleElement(StringBuffer sb, String indent, String name, String type)
	{
		sb.append(indent).append("        <xsd:element name=\"");
		sb.append(name);
		sb.append("\" minOccurs=\"0\">\n");
		sb.append(indent).append("          <xsd:complexType>\n");
		sb.append(indent).append("            <xsd:attribute name=\"type\" type=\"xsd:string\"/>\n");
		sb.append(indent).append("          </xsd:complexType>\n");
		sb.append(indent).append("        </xsd:element>\n");
	}

	/**
	 * Opens an element with the given occurrence bounds plus its complex type; a null all opens a
	 * sequence, any other value an all group. Pair it with addCTEnd given the same null or
	 * non-null all.
	 */
	private final void addCTStart(StringBuffer sb, String indent, String name, String all, String minOccurs, String maxOccurs)
	{
		sb.append(indent).append("<xsd:element name=\"").append(name).append("\" minOccurs=\"").append(minOccurs).append("\" maxOccurs=\"").append(maxOccurs).append("\">\n");
		sb.append(indent).append("  <xsd:complexType>\n");

		if (all == null)
			sb.append(indent).append("    <xsd:sequence>\n");
		else
			sb.append(indent).append("    <xsd:all>\n");
	}

	/**
	 * Same as the other overload but writes no occurrence attributes.
	 */
	private final void addCTStart(StringBuffer sb, String indent, String name, String all)
	{
		sb.append(indent).append("<xsd:element name=\"").append(name).append("\">\n");
		sb.append(indent).append("  <xsd:complexType>\n");

		if (all == null)
			sb.append(indent).append("    <xsd:sequence>\n");
		else
			sb.append(indent).append("    <xsd:all>\n");
	}

	/**
	 * Closes the group opened by addCTStart, adds a required class attribute, then closes the
	 * complex type and element.
	 */
	private final void addCTEnd(StringBuffer sb, String indent,String all)
	{
		if (all == null)
			sb.append(indent).append("    </xsd:sequence>\n");
		else
			sb.append(indent).append("    </xsd:all>\n");

		sb.append(indent).append("    <xsd:attribute name=\"class\" type=\"xsd:string\" use=\"required\"/>\n");
		sb.append(indent).append("  </xsd:complexType>\n");
		sb.append(indent).append("</xsd:element>\n");
	}

	public String getRootElement()
	{
		return name;
	}

	/**
	 * Input and output share the same schema text.
	 */
	public String getOutputSchema()
	{
		return getInputSchema();
	}

	/**
	 * Built once; later calls return the same list object.
	 */
	public ArrayList getTreeFieldList()
	{
		if (treeFldList == null)
			buildTreeFieldList();
		return treeFldList;
	}

	/**
	 * Groups fields into runs by record name and nests each finished run under its parent's list.
	 * fldListMap maps a closed record to its list; lostChildMap parks record nodes whose parent
	 * has not closed yet, appended when it does. Example: A.f1, A.f2, B.g1 (parent A), C.h1
	 * (parent B) gives treeFldList [f1, f2, node B] and B's list [g1, node C].
	 */
	private final void buildTreeFieldList()
	{
		if (treeFldList != null) return;

		treeFldList = new ArrayList();
		// The first run is written straight into treeFldList, so the result is the first record's
		// fields plus the nodes nested under it.
		ArrayList tmpList = treeFldList;
		HashMap fldListMap = new HashMap(20);
		HashMap lostChildMap = new HashMap(20);

		PSoftMsgField fld = (PSoftMsgField)fldList.get(0);
		String preRecord= fld.getRecName();//set to 1st field record name
		// The first record is treated as its own parent.
		String preParent = fld.getRecName();//record name eq parent name if 1st field record name is same as parent name
		String parent=null, recName=null;

		for ( int i = 0; i < fldList.size(); i++ )
		{
			fld = (PSoftMsgField)fldList.get(i);
			parent = fld.getParentRecName();
			recName = fld.getRecName();
			// A new record name closes the previous run.
			if (!recName.equals(preRecord))
			{
				ArrayList tmp1;
				//check if there is children or grand children missing its needed parents
				ArrayList childFieldList = (ArrayList)lostChildMap.get(preRecord);
				if (childFieldList != null)
					for (int j=0, n=childFieldList.size(); j<n; j++)
						tmpList.add((PSoftMsgField)childFieldList.get(j));

				// Node for the closed record, built from the message name, its parent name and the
				// record name twice, with the run as its sub-field list.
				PSoftMsgField tmp = new PSoftMsgField(name, preParent, preRecord, preRecord);
				tmp.setSubFieldList(tmpList);
				// Only already closed records are in fldListMap; otherwise the node waits in
				// lostChildMap until its parent closes.
				tmp1 = (ArrayList)fldListMap.get(preParent);
				if (tmp1 == null)
				{
					ArrayList tmpChildList = (ArrayList)lostChildMap.get(preParent);
					if (tmpChildList== null)
					{
						tmpChildList = new ArrayList();
						tmpChildList.add(tmp);
						lostChildMap.put(preParent, tmpChildList);
					}
					else
						tmpChildList.add(tmp);
				}
				else
					tmp1.add(tmp);
				// Registering the closed run lets later records attach to it.
				fldListMap.put(preRecord, tmpList);
				tmpList = new ArrayList();
				preRecord = recName;
				preParent = parent;
			}
			tmpList.add(fld);
		}

		//attach children of the last record whose parent was not yet known
		ArrayList childFieldList = (ArrayList)lostChildMap.get(preRecord);
		if (childFieldList != null)
			for (int j=0, n=childFieldList.size(); j<n; j++)
				tmpList.add((PSoftMsgField)childFieldList.get(j));

		// The last run is closed with the parent of the final field, and is attached only if that
		// parent's run is already in fldListMap.
		PSoftMsgField tmp = new PSoftMsgField(name, parent, preRecord, preRecord);
		tmp.setSubFieldList(tmpList);
		ArrayList tmp1 = (ArrayList)fldListMap.get(parent);

		if (tmp1 != null)
			tmp1.add(tmp);
		//setting as key, value
		fldListMap.put(preRecord, tmpList);
	}

	/*
		Writes the MsgData element with its Transaction choice of records;
		nested records are written as referenced top level elements.
	*/
	private final void addMsgData(StringBuffer sb, String indent)
	{
		StringBuffer childBuf=new StringBuffer();
		sb.append(indent).append("<xsd:element name=\"MsgData\" minOccurs=\"0\">\n");
		sb.append(indent).append("  <xsd:complexType>\n");
		sb.append(indent).append("    <xsd:sequence>\n");
		sb.append("      <xsd:element name=\"Transaction\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
		sb.append(indent).append("        <xsd:complexType>\n");
		sb.append(indent).append("          <xsd:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");

		// Uses the record tree; the record name of its first entry names the outer record element.
		ArrayList fldList = getTreeFieldList();
		PSoftMsgField fld = (PSoftMsgField)fldList.get(0);
		String savedRecName=fld.getRecName();
		String childName, childType;
		// Outer element for the first record; its choice lists the tree entries.
		sb.append("<xsd:element name=\"").append(savedRecName).append("\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
		sb.append("  <xsd:complexType>\n");
		sb.append("   <xsd:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");

		for ( int i = 0; i < fldList.size(); i++ )
		{
			fld = (PSoftMsgField)fldList.get(i);
			if (fld == null) continue;

			childName = fld.getName();
			childType = fld.getType();

			// A nested record becomes a reference here, while its definition is written into
			// childBuf and queued at the end.
			if (fld.hasSubField())
			{
				sb.append(indent);
				sb.append("        <xsd:element ref=\"m:").append(childName).append("\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
				writeTreeFieldList(childBuf, childName, fld);
			}
			else
			{
				sb.append(indent);
				sb.append("        <xsd:element name=\"").append(childName).append("\" minOccurs=\"0\" type=\"xsd:string\"/>\n");
			}
		}
		//end of for loop

		if (isPSCAMAWritten)
		{
			sb.append(indent).append("        <xsd:element ref=\"m:PSCAMA\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
		}
		else
		{
			// The PSCAMA definition is queued only on its first reference in this build.
			sb.append(indent).append("        <xsd:element ref=\"m:PSCAMA\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
			writePSCAMA();
		}

		sb.append("</xsd:choice>\n");
		sb.append("<xsd:attribute name=\"class\" type=\"xsd:string\" use=\"required\"/>\n");
		sb.append("</xsd:complexType>\n");
		sb.append("</xsd:element>\n");

		if (isPSCAMAWritten)
		{
			// The Transaction choice also references PSCAMA, beside the outer record element.
			sb.append(indent).append("        <xsd:element ref=\"m:PSCAMA\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
		}
		else
		{
			sb.append(indent).append("        <xsd:element ref=\"m:PSCAMA\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
			writePSCAMA();
		}

		sb.append(indent).append("          </xsd:choice>\n");
		sb.append(indent).append("        </xsd:complexType>\n");
		sb.append(indent).append("      </xsd:element>\n");
		sb.append(indent).append("    </xsd:sequence>\n");
		sb.append(indent).append("  </xsd:complexType>\n");
		sb.append(indent).append("</xsd:element>\n");
		// This buffer is queued after the deeper definitions that writeTreeFieldList already
		// added.
		elementList.add(childBuf.toString());
	}

	/**
	 * Writes a nested record's definition into the caller's buffer: a repeating choice of its
	 * sub-fields, references to deeper records, a PSCAMA reference and a required class attribute.
	 * Deeper records are written recursively into a local buffer that is queued at the end.
	 */
	private final void writeTreeFieldList(StringBuffer sb, String rootTag, PSoftMsgField fld1)
	{
		StringBuffer childBuf= new StringBuffer();
		PSoftMsgField fld;
		ArrayList fldList = fld1.getSubFieldList();
		String childName, childType;
		sb.append("<xsd:element name=\"").append(rootTag).append("\">\n");
		sb.append("  <xsd:complexType>\n");
		sb.append("    <xsd:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
		for ( int i = 0; i < fldList.size(); i++ )
		{
			fld = (PSoftMsgField)fldList.get(i);
			if ( fld == null ) continue;
			childName = fld.getName();
			childType = fld.getType();
			if ( fld.hasSubField() )
			{
				sb.append("        <xsd:element ref=\"m:").append(childName).append("\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
				writeTreeFieldList(childBuf, childName, fld);
			}
			else
				sb.append("        <xsd:element name=\"").append(childName).append("\" type=\"xsd:string\" minOccurs=\"0\" />\n");
		}

		if (isPSCAMAWritten)
			sb.append("        <xsd:element ref=\"m:PSCAMA\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
		else
		{
			sb.append("        <xsd:element ref=\"m:PSCAMA\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
			writePSCAMA();
		}

		sb.append("    </xsd:choice>\n");
		sb.append("    <xsd:attribute name=\"class\" type=\"xsd:string\" use=\"required\"/>\n");
		sb.append("  </xsd:complexType>\n");
		sb.append("</xsd:element>\n");

		elementList.add(childBuf.toString());
	}

	/**
	 * Builds PSCAMA as a sequence of seven optional string elements and queues it; the flag stops
	 * later writers from queuing it again in the same build.
	 */
	private final void writePSCAMA()
	{
		StringBuffer sb=new StringBuffer();

		String[] tmp = new String[]{"LANGUAGE_CD",
									"AUDIT_ACTN",
									"BASE_LANGUAGE_CD",
									"MSG_SEQ_FLG",
									"PROCESS_INSTANCE",
									"PUBLISH_RULE_ID",
									"MSGNODENAME"};
		String name;
		addCTStart(sb, "  ", "PSCAMA", null);
		for ( int i=0; i < tmp.length; i++ )
		{
			name = tmp[i];
			sb.append("        <xsd:element name=\"").append(name).append("\" type=\"xsd:string\" minOccurs=\"0\"/>\n");
		}
		addCTEnd(sb, "  ", null);
		elementList.add(sb.toString());

		isPSCAMAWritten = true;
	}

	/**
	 * A fresh elementList lets schema builds clear it; the other fields start null.
	 */
	private final void init()
	{
		this.name = null;
		this.version = null;
		this.fldList = null;
		this.treeFldList = null;
		this.isPSCAMAWritten = false;

		this.elementList = new ArrayList();
	}

	/**
	 * The field list must be supplied through setFields before any schema or tree call.
	 */
	public PSoftMessage(String name, String version)
	{
		init();

		this.name = name;
		this.version = version;
	}
}
