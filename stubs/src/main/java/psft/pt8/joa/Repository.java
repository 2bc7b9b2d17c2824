/*
 * Stand-in for the PeopleSoft application server's database, in memory and shared by every session
 * of the process: the component interface definitions (the CUSTOMER_INFO sample and the custom
 * IWY_CI_* interfaces the adapter's design tree reads), their rows, and the message definitions.
 * The IWY_CI_* rows are derived from the definitions, as the views under them are.
 */
package psft.pt8.joa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Repository
{
	/** The parent of the items at the component's own level. */
	public static final String ROOT = "PS_ROOT";

	// item columns: name, parent (ROOT or the collection), record, scroll level, field type
	// (0 character, 2 number), keys (G get, C create, F find)
	private static final String[][] CUSTOMER_INFO = {
		{"CUST_ID", ROOT, "CUSTOMER", "0", "0", "GCF"},
		{"NAME1", ROOT, "CUSTOMER", "0", "0", "F"},
		{"CITY", ROOT, "CUSTOMER", "0", "0", ""},
		{"CREDIT_LIMIT", ROOT, "CUSTOMER", "0", "2", ""},
		{"PHONE_TYPE", "CUST_PHONE", "CUST_PHONE", "1", "0", ""},
		{"PHONE", "CUST_PHONE", "CUST_PHONE", "1", "0", ""}};
	private static final String[][] IWY_CI_ATTRIBUTES = {
		{"BCNAME", ROOT, "PSBCDEFN", "0", "0", "GF"},
		{"BCITEMNAME", "IWY_PSBCITEM_VW", "PSBCITEM", "1", "0", ""},
		{"BCITEMPARENT", "IWY_PSBCITEM_VW", "PSBCITEM", "1", "0", ""},
		{"RECNAME", "IWY_PSBCITEM_VW", "PSBCITEM", "1", "0", ""},
		{"FIELDNAME", "IWY_PSBCITEM_VW", "PSBCITEM", "1", "0", ""},
		{"BCTYPE", "IWY_PSBCITEM_VW", "PSBCITEM", "1", "2", ""},
		{"BCSCROLL", "IWY_PSBCITEM_VW", "PSBCITEM", "1", "2", ""},
		{"FIELDTYPE", "IWY_PSBCITEM_VW", "PSBCITEM", "1", "2", ""}};
	private static final String[][] IWY_CI_MESSAGES = {
		{"MSGNAME", ROOT, "PSMSGDEFN", "0", "0", "GF"},
		{"APMSGVER", ROOT, "PSMSGDEFN", "0", "0", "G"},
		{"PRNTRECNAME", "IWY_PSMSGFLD_VW", "PSMSGREC", "1", "0", ""},
		{"RECNAME", "IWY_PSMSGFLD_VW", "PSMSGREC", "1", "0", ""},
		{"FIELDNAME", "IWY_PSMSGFLD_VW", "PSMSGFLD", "1", "0", ""},
		{"XMLALIAS", "IWY_PSMSGFLD_VW", "PSMSGFLD", "1", "0", ""},
		{"FIELDTYPE", "IWY_PSMSGFLD_VW", "PSMSGFLD", "1", "2", ""},
		{"SEQNO", "IWY_PSMSGFLD_VW", "PSMSGFLD", "1", "2", ""},
		{"FORMAT", "IWY_PSMSGFLD_VW", "PSMSGFLD", "1", "2", ""},
		{"LENGTH", "IWY_PSMSGFLD_VW", "PSMSGFLD", "1", "2", ""}};

	// message CUSTOMER_SYNC.VERSION_1, field columns as IWY_PSMSGFLD_VW: parent record ("--" at the
	// top), record, field, XML alias, field type, sequence, format, length
	private static final String[][] CUSTOMER_SYNC = {
		{"--", "CUSTOMER", "CUST_ID", "", "0", "1", "0", "10"},
		{"--", "CUSTOMER", "NAME1", "", "0", "2", "0", "30"},
		{"--", "CUSTOMER", "CREDIT_LIMIT", "", "2", "3", "0", "12"},
		{"CUSTOMER", "CUST_PHONE", "PHONE_TYPE", "", "0", "4", "0", "4"},
		{"CUSTOMER", "CUST_PHONE", "PHONE", "PHONE_NUMBER", "0", "5", "0", "24"}};

	private static final Map DEFINITIONS = new TreeMap();
	private static final Map ROWS = new HashMap();

	static
	{
		DEFINITIONS.put("CUSTOMER_INFO", CUSTOMER_INFO);
		DEFINITIONS.put("IWY_CI_ATTRIBUTES", IWY_CI_ATTRIBUTES);
		DEFINITIONS.put("IWY_CI_ATTRIBUTES_1LVLONLY", IWY_CI_ATTRIBUTES);
		DEFINITIONS.put("IWY_CI_MESSAGES", IWY_CI_MESSAGES);
		add("CUSTOMER_INFO", new String[] {"C100", "Acme Supply", "Boston", "5000.00",
			"MAIN", "617-555-0100", "FAX", "617-555-0101"});
		add("CUSTOMER_INFO", new String[] {"C200", "Apex Tools", "Denver", "2500.00", "MAIN", "303-555-0199"});
		// a row for each component interface, with its items as the PSBCITEM view gives them: a key
		// item once for each kind of key (bctype 1 get, 2 create, 5 find), then as a property (4)
		String[] bctypes = {"G1", "C2", "F5", " 4"};
		for (Iterator i = DEFINITIONS.keySet().iterator(); i.hasNext();)
		{
			String ci = (String) i.next();
			String[][] items = definition(ci);
			List values = new ArrayList();
			values.add(ci);
			boolean oneLevel = true;
			for (int j = 0; j < items.length; j++)
			{
				for (int k = 0; k < bctypes.length; k++)
					if (k == 3 || items[j][5].indexOf(bctypes[k].charAt(0)) >= 0)
						values.addAll(Arrays.asList(new String[] {items[j][0], items[j][1], items[j][2],
							items[j][0], bctypes[k].substring(1), items[j][3], items[j][4]}));
				oneLevel &= Integer.parseInt(items[j][3]) <= 1;
			}
			add("IWY_CI_ATTRIBUTES", (String[]) values.toArray(new String[0]));
			if (oneLevel)
				add("IWY_CI_ATTRIBUTES_1LVLONLY", (String[]) values.toArray(new String[0]));
		}
		List values = new ArrayList(Arrays.asList(new String[] {"CUSTOMER_SYNC", "VERSION_1"}));
		for (int j = 0; j < CUSTOMER_SYNC.length; j++)
			values.addAll(Arrays.asList(CUSTOMER_SYNC[j]));
		add("IWY_CI_MESSAGES", (String[]) values.toArray(new String[0]));
	}

	/** The items of the component interface, or null when there is no such interface. */
	public static String[][] definition(String ci)
	{
		return (String[][]) DEFINITIONS.get(ci);
	}

	/**
	 * A new row of the component (collection ROOT) or of one of its collections, every property at
	 * its blank value; a new component row holds one blank row in each collection when withRows.
	 */
	static Map newRow(String ci, String collection, boolean withRows)
	{
		Map row = new HashMap();
		String[][] items = definition(ci);
		for (int i = 0; i < items.length; i++)
			if (items[i][1].equals(collection))
				row.put(items[i][0], value(items[i], ""));
			else if (collection.equals(ROOT) && !row.containsKey(items[i][1]))
			{
				List rows = new ArrayList();
				if (withRows)
					rows.add(newRow(ci, items[i][1], false));
				row.put(items[i][1], rows);
			}
		return row;
	}

	private static Object value(String[] item, String text)
	{
		if (item[4].equals("2"))
			return new BigDecimal(text.length() == 0 ? "0" : text);
		return text;
	}

	/** Adds a component row: the values of its own items in order, then those of its collection's rows. */
	private static void add(String ci, String[] values)
	{
		String[][] items = definition(ci);
		Map row = newRow(ci, ROOT, false);
		List fields = new ArrayList();
		int v = 0;
		for (int i = 0; i < items.length; i++)
			if (items[i][1].equals(ROOT))
				row.put(items[i][0], value(items[i], values[v++]));
			else
				fields.add(items[i]);
		while (v < values.length)
		{
			String[] first = (String[]) fields.get(0);
			Map child = newRow(ci, first[1], false);
			for (int i = 0; i < fields.size(); i++)
				child.put(((String[]) fields.get(i))[0], value((String[]) fields.get(i), values[v++]));
			((List) row.get(first[1])).add(child);
		}
		rows(ci).add(row);
	}

	/** The stored rows of the component interface. */
	static synchronized List rows(String ci)
	{
		List rows = (List) ROWS.get(ci);
		if (rows == null)
			ROWS.put(ci, rows = new ArrayList());
		return rows;
	}

	/** Copies of the stored rows whose keys of the kind ('G' get, 'F' find) match those of the row given. */
	static synchronized List match(String ci, Map row, char kind)
	{
		List found = new ArrayList();
		for (Iterator r = rows(ci).iterator(); r.hasNext();)
		{
			Map stored = (Map) r.next();
			if (keysMatch(definition(ci), row, stored, kind))
				found.add(copy(stored));
		}
		return found;
	}

	/** Get keys must be equal; a find key value is the start of the stored one, blank for any. */
	private static boolean keysMatch(String[][] items, Map want, Map have, char kind)
	{
		boolean hit = true;
		for (int i = 0; i < items.length; i++)
			if (items[i][5].indexOf(kind) >= 0)
			{
				String w = String.valueOf(want.get(items[i][0]));
				String h = String.valueOf(have.get(items[i][0]));
				hit &= kind == 'F' ? h.startsWith(w) : h.equals(w);
			}
		return hit;
	}

	/** Stores a copy of the component row in place of the one with the same get keys. */
	static synchronized void store(String ci, Map row)
	{
		List rows = rows(ci);
		for (int r = rows.size() - 1; r >= 0; r--)
			if (keysMatch(definition(ci), row, (Map) rows.get(r), 'G'))
				rows.remove(r);
		rows.add(copy(row));
	}

	/** A deep copy of a row and its collections. */
	static Map copy(Map row)
	{
		Map copy = new HashMap(row);
		for (Iterator i = copy.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry e = (Map.Entry) i.next();
			if (e.getValue() instanceof List)
			{
				List rows = new ArrayList();
				for (Iterator r = ((List) e.getValue()).iterator(); r.hasNext();)
					rows.add(copy((Map) r.next()));
				e.setValue(rows);
			}
		}
		return copy;
	}
}
