/*
 * Turns a set of column updates on one of several ERP tables into per-row UPDATE statements that
 * also rewrite the table's hex-built hashN columns. Each check method parses the "t_xxx = value"
 * update strings and sets one bit for each hash that depends on an updated column. It then selects
 * the matching rows with the other columns those hashes need. For each row it narrows the caller's
 * where clause to that row and appends hashN assignments built from HexConverter output. FormatQry
 * renders the SQL text, findColumnType reads column types from the data dictionary, and all
 * queries share one Statement.
 */
package com.cydetia.baan;

import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

/**
 * An instance keeps one live Statement in a field, so it serves one caller at a time. Each check
 * method returns null when no hash input changes; otherwise it returns one UPDATE per matching
 * row, joined by "; ".
 */
public class UpdatImpact {

	private static final String NODE_NOUN = "NOUN";
		
	private static final String NODE_VERB = "VERB";
	
	private static final String NODE_DATAAREA = "DATAAREA";

	private static final String VERB_CREATE = "CREATE";
	
	private static final String VERB_SYNC = "SYNC";
	
	private static final String VERB_GET = "GET";
	
	private static final String VERB_DELETE = "DELETE";

	/**
	 * Attribute on each child of a table node in the data dictionary that names the column;
	 * findColumnType compares it in lower case.
	 */
	private static final String ATTR_COLUMN = "column";
	
	private static final String ATTR_INDEX = "index";
	
	/**
	 * Attribute on the same child nodes that holds the column's type; findColumnType lower-cases
	 * it before it reaches FormatQry.formatValue.
	 */
	private static final String ATTR_TYPE = "type";

	private static final String ATTR_KEY = "key";

	private static final String ATTR_TABLE = "table";

	private static final String ATTR_BASE = "base";
	
	private static final String ATTR_NODE = "node";

	private static final String ATTR_BOD = "bod";

	private static final String ATTR_QUALIFIER = "qualifier";
	
	private static final String ATTR_LENGTH = "length";

	private static final String TYPE_STRING = "string";

	private static final String TYPE_NUMERIC = "numeric";
	
	private static final String TYPE_BINARY = "binary";
	
	private static final String ATTR_ROOTNAME = "rootname";

	private static final String RIGHT_JUSTIFY = "right";

	private static final String LEFT_JUSTIFY = "left";

	private static final String JUSTIFICATION = "justify";

	private static final String INDEX = "indexno";
	
	private static final String INDEXSIZE = "indexsize";
	
	/**
	 * Receives the failure message from executeQuery and the trace lines written by the customer
	 * and sales-line methods.
	 */
	private ILogger logger;
	
	/**
	 * Builds the where clause, each typed literal and the final UPDATE text; every check method
	 * depends on it for its SQL.
	 */
	private FormatQry formatQuery;

	/**
	 * Source of every Statement; nothing here closes it, so its lifetime belongs to whoever built
	 * this object.
	 */
	private Connection dbConn;

	/**
	 * The only Statement in use. executeQuery closes the previous one before creating the next,
	 * which also invalidates any ResultSet from an earlier call, so a result must be fully read
	 * before the next query runs. It is null until the first query.
	 */
	private Statement statement;
	
	/**
	 * Tree whose root holds one node per table key used below (SALESORDER, ITEM, INVENTORY and so
	 * on), each with a child per column; findColumnType reads it.
	 */
	private IDocument dataDictionary;
	
	/**
	 * Handles the sales order table, which has five hash columns: hash1 from t_orno, hash2 from
	 * t_cuno and t_orno, hash3 from t_crep, t_cuno and t_orno, hash4 from t_refa and t_orno, and
	 * hash5 from t_cuno, t_eono and t_orno. Each UPDATE it returns carries the caller's
	 * assignments plus the recomputed hashes, and a where clause extended with that row's fetched
	 * values.
	 */
	public String checkSalesUpdateImpact(String tablename, 
			Vector updates, Vector wheres) {
		int i;
		String temp, sql, orno, cuno, refa, crep, eono, select;
		Vector wheresClone, updatesClone;
		ResultSet result;
		// Bit n-1 stands for hashN; a byte is wide enough because only five bits are used here.
		byte effectedHash;
		effectedHash = 0;
		temp = null;
		sql = null;
		orno = null;
		cuno = null;
		refa = null;
		crep = null;
		eono = null;
		// Each entry is read as "column = value". regionMatches compares only the first six
		// characters, ignoring case, and the value is everything after the first '=' with the
		// surrounding blanks trimmed. A later entry for the same column overwrites an earlier one.
		// A column that is not set stays null, and that null later decides whether the column is
		// read from the database instead.
		for(i=0; i<updates.size(); i++){
			temp = (String)updates.get(i);
			if(temp.regionMatches(true, 0, "t_orno", 0, 6))
				orno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_cuno", 0, 6))
				cuno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_refa", 0, 6))
				refa = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_crep", 0, 6))
				crep = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_eono", 0, 6))
				eono = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
		}
		// each bit marks a hash column that has to be recomputed
		if(orno != null)
			effectedHash |= 0x1f;
		// t_orno is part of every hash, so it sets 0x1f, all five bits. t_cuno feeds hash2, hash3
		// and hash5, so 0x16 = 2 + 4 + 16 sets exactly those three bits.
		if(cuno != null)
			effectedHash |= 0x16;
		if(refa != null)
			effectedHash |= 8;
		if(crep != null)
			effectedHash |= 4;
		if(eono != null)
			effectedHash |= 0x10;
		// None of the updated columns feeds a hash, so nothing needs recomputing and the caller
		// gets null instead of SQL.
		if(effectedHash == 0)
			return null;
		// The select list names only the columns that the affected hashes need and that the update
		// does not already supply. t_orno comes first, unless it is being set, because every hash
		// ends with it. Example: updates ["t_crep = 5"] give effectedHash 4, so the list becomes
		// "t_orno, t_cuno" and the query reads SELECT t_orno, t_cuno FROM the table with the
		// caller's where clause.
		select = "";
		if(orno == null)
			select = "t_orno";
		// t_cuno must be fetched when any of hash2, hash3 or hash5 is rebuilt, because all three
		// contain it.
		if((byte)(effectedHash & 2) == 2 || (byte)(effectedHash & 4) == 4 || (byte)(effectedHash & 0x10) == 16)
			if(cuno == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_cuno";
			}
		if((byte)(effectedHash & 8) == 8)
			if(refa == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_refa";
			}
		if((byte)(effectedHash & 4) == 4)
			if(crep == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_crep";
			}
		if((byte)(effectedHash & 0x10) == 16)
			if(eono == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_eono";
			}
		// The caller's where clause is applied unchanged, so this query returns the same rows the
		// caller's update targets.
		sql = new StringBuffer().append("SELECT ").append(select).
				append(" FROM ").append(tablename).append(' ').
				append(formatQuery.formatWhere(wheres)).toString();
		result = null;
		// If the select fails, the shared statement is closed and only the message reaches the
		// caller, as an IllegalArgumentException.
		try{
			result = executeQuery(sql);
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
		try{
			sql = "";
			if(result != null){
				// absolute(1) works because executeQuery opens a scrollable result set. The
				// do-while runs its body before next() is first checked, so one pass, and so one
				// UPDATE, happens even when the select finds no row.
				result.absolute(1);
				do{
					// Fresh shallow copies for each row keep that row's extra where terms and hash
					// assignments out of the next row and out of the caller's vectors.
					wheresClone = (Vector)wheres.clone();
					updatesClone = (Vector)updates.clone();
					// A column left out of the select list, because the update already sets it,
					// makes getString throw SQLException, and the empty catch swallows it. The
					// variable then keeps the parsed new value, so each hash mixes new values for
					// updated columns with stored values for the rest. A fetched column replaces
					// the variable and adds an equality term that pins the update to this row. A
					// null column adds no term and leaves the earlier value in place.
					try {
						if (result.getString("t_orno") != null) {
							orno = result.getString("t_orno");
							// findColumnType supplies the dictionary type of the column, which
							// formatValue needs to render this row's value as a literal.
							wheresClone.add(new StringBuffer("t_orno = ").append(formatQuery.formatValue(findColumnType("SALESORDER","t_orno"),orno,null)).toString());
						}
					}catch(SQLException exp){
					}

					try {
						if (result.getString("t_cuno") != null) {
							cuno = result.getString("t_cuno");
							wheresClone.add(new StringBuffer("t_cuno = ").append(formatQuery.formatValue(findColumnType("SALESORDER","t_cuno"),cuno,null)).toString());
						}
					}catch(SQLException exp){
					}

					try {
					if (result.getString("t_refa") != null) {
						refa = result.getString("t_refa");
						wheresClone.add(new StringBuffer("t_refa = ").append(formatQuery.formatValue(findColumnType("SALESORDER","t_refa"),refa,null)).toString());
					}
					}catch(SQLException exp){
					}
					
					try {
					if (result.getString("t_crep") != null) {
						crep = result.getString("t_crep");
						wheresClone.add(new StringBuffer("t_crep = ").append(formatQuery.formatValue(findColumnType("SALESORDER","t_crep"),crep,null)).toString());
					}
					}catch(SQLException exp){
					}
					
					try {
					if (result.getString("t_eono") != null) {
						eono = result.getString("t_eono");
						wheresClone.add(new StringBuffer("t_eono = ").append(formatQuery.formatValue(findColumnType("SALESORDER","t_eono"),eono,null)).toString());
					}
					}catch(SQLException exp){
					}
					// Each part is hex-encoded on its own and the parts are then concatenated:
					// t_orno and t_crep go through intToHex, and t_cuno, t_refa and t_eono through
					// stringToHex.
					String hexOrno = null, hexCuno = null, hexRefa = null, hexCrep = null, hexEono = null;
					if(orno != null)
						hexOrno = HexConverter.intToHex(orno);
					if(cuno != null)
						hexCuno = HexConverter.stringToHex(cuno);
					if(refa != null)
						hexRefa = HexConverter.stringToHex(refa);
					if(crep != null)
						hexCrep = HexConverter.intToHex(crep);
					if(eono != null)
						hexEono = HexConverter.stringToHex(eono);
					// Each assignment is 0x followed by the hex parts in a fixed order. Continuing
					// the example, only bit 4 is set, so the row gets hash3 = 0x + intToHex("5") +
					// stringToHex(row t_cuno) + intToHex(row t_orno).
					if((byte)(effectedHash & 1) == 1)
						updatesClone.add(new StringBuffer("hash1 = 0x").append(hexOrno).toString());
					if((byte)(effectedHash & 2) == 2)
						updatesClone.add(new StringBuffer("hash2 = 0x").append(hexCuno).append(hexOrno).toString());
					if((byte)(effectedHash & 4) == 4)
						updatesClone.add(new StringBuffer("hash3 = 0x").append(hexCrep).append(hexCuno).append(hexOrno).toString());
					if((byte)(effectedHash & 8) == 8)
						updatesClone.add(new StringBuffer("hash4 = 0x").append(hexRefa).append(hexOrno).toString());
					if((byte)(effectedHash & 0x10) == 16)
						updatesClone.add(new StringBuffer("hash5 = 0x").append(hexCuno).append(hexEono).append(hexOrno).toString());
					// The statements for successive rows accumulate in one string, separated by ";
					// ".
					if(sql.length() > 0)
						sql += "; ";
					sql = sql + formatQuery.formatUpdate(tablename, updatesClone, wheresClone);
				}while(result.next());
			}
			return sql;
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Item table version with twelve hashes, each ending with t_item. hash1 is t_item alone; hash2
	 * to hash5 pair t_kitm, t_osys, t_seak and t_seab with it; hash6 joins t_llcd, t_ncst and
	 * t_mrpi; hash7 to hash10 pair t_csig, t_citg, t_repi and t_ccit; hash11 joins t_cont, t_reli
	 * and t_cntr; hash12 joins t_reli and t_cntr.
	 */
	public String checkItemUpdateImpact(String tablename, 
			Vector updates, Vector wheres) {
		int i;
		String temp, sql, select, item, kitm, osys, seak, seab, llcd, ncst, mrpi, csig, citg, repi, ccit, cont, reli, cntr;
		Vector wheresClone, updatesClone;
		ResultSet result;
		// This is an int because twelve bits are needed; a byte could not hold the bits 0x100 to
		// 0x800.
		int effectedHash;

		// Initialize
		effectedHash = 0;
		temp = null;
		sql = null;
		item = null;
		kitm = null;
		osys = null;
		seak = null;
		seab = null;
		llcd = null;
		ncst = null;
		mrpi = null;
		csig = null;
		citg = null;
		repi = null;
		ccit = null;
		cont = null;
		reli = null;
		cntr = null;

		// Same "column = value" parsing as in the sales method, here over fifteen columns.
		for(i=0; i<updates.size(); i++){
			temp = (String)updates.get(i);
			if(temp.regionMatches(true, 0, "t_item", 0, 6))
				item = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_kitm", 0, 6))
				kitm = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_osys", 0, 6))
				osys = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_seak", 0, 6))
				seak = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_seab", 0, 6))
				seab = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_llcd", 0, 6))
				llcd = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_ncst", 0, 6))
				ncst = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_mrpi", 0, 6))
				mrpi = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_csig", 0, 6))
				csig = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_citg", 0, 6))
				citg = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_repi", 0, 6))
				repi = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_ccit", 0, 6))
				ccit = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_cont", 0, 6))
				cont = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_reli", 0, 6))
				reli = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_cntr", 0, 6))
				cntr = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
		}
		// t_item is in every hash, so 0xfff sets all twelve bits.
		if(item != null)
			effectedHash |= 0xfff;
		if(kitm != null)
			effectedHash |= 2;
		if(osys != null)
			effectedHash |= 4;
		if(seak != null)
			effectedHash |= 8;
		if(seab != null)
			effectedHash |= 0x10;
		// A change to any of the three hash6 inputs sets bit 0x20.
		if(llcd != null || ncst != null || mrpi != null)
			effectedHash |= 0x20;
		if(csig != null)
			effectedHash |= 0x40;
		if(citg != null)
			effectedHash |= 0x80;
		if(repi != null)
			effectedHash |= 0x100;
		if(ccit != null)
			effectedHash |= 0x200;
		if(cont != null)
			effectedHash |= 0x400;
		// t_reli and t_cntr appear in both hash11 and hash12, so 0xc00 = 0x400 + 0x800 marks both.
		// Example: updates ["t_cntr = X"] give 0xc00, and the select list below becomes "t_item,
		// t_cont, t_reli".
		if(reli != null || cntr != null)
			effectedHash |= 0xc00;
		if(effectedHash == 0)
			return null;
		select = "";
		if(item == null)
			select = "t_item";
		if((effectedHash & 2) == 2)
			if(kitm == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_kitm";
			}
		if((effectedHash & 4) == 4)
			if(osys == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_osys";
			}
		if((byte)(effectedHash & 8) == 8)
			if(seak == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_seak";
			}
		if((effectedHash & 0x10) == 16)
			if(seab == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_seab";
			}
		// All three hash6 inputs are fetched whenever any of them changes, except those the update
		// already sets.
		if((effectedHash & 0x20) == 32)
			if(llcd == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_llcd";
			}
		if((effectedHash & 0x20) == 32)
			if(ncst == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_ncst";
			}
		if((effectedHash & 0x20) == 32)
			if(mrpi == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_mrpi";
			}
		if((effectedHash & 0x40) == 64)
			if(csig == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_csig";
			}
		if((effectedHash & 0x80) == 128)
			if(citg == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_citg";
			}
		if((effectedHash & 0x100) == 256)
			if(repi == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_repi";
			}
		if((effectedHash & 0x200) == 512)
			if(ccit == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_ccit";
			}
		if((effectedHash & 0x400) == 1024)
			if(cont == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_cont";
			}
		// Both hash11 and hash12 need t_reli and t_cntr, so either bit brings them into the
		// select.
		if((effectedHash & 0xc00) != 0)
			if(reli == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_reli";
			}
		if((effectedHash & 0xc00) != 0)
			if(cntr == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_cntr";
			}
		sql = new StringBuffer().append("SELECT ").append(select).
				append(" FROM ").append(tablename).append(' ').
				append(formatQuery.formatWhere(wheres)).toString();
		result = null;
		try{
			result = executeQuery(sql);
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
		try{
			sql = "";
			if(result != null){
				// Same row loop as the sales method: a scrollable cursor moved to row one, clones
				// for each row, and at least one pass.
				result.absolute(1);
				do{
					wheresClone = (Vector)wheres.clone();
					updatesClone = (Vector)updates.clone();
					// As in the sales method, a column that was not selected throws here and is
					// skipped, so updated columns keep their new values and the rest come from
					// this row.
					try {
						if (result.getString("t_item") != null) {
							item = result.getString("t_item");
							wheresClone.add(new StringBuffer("t_item = ").append(formatQuery.formatValue(findColumnType("ITEM","t_item"),item,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_kitm") != null) {
							kitm = result.getString("t_kitm");
							wheresClone.add(new StringBuffer("t_kitm = ").append(formatQuery.formatValue(findColumnType("ITEM","t_kitm"),kitm,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_osys") != null) {
							osys = result.getString("t_osys");
							wheresClone.add(new StringBuffer("t_osys = ").append(formatQuery.formatValue(findColumnType("ITEM","t_osys"),osys,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_seak") != null) {
							seak = result.getString("t_seak");
							wheresClone.add(new StringBuffer("t_seak = ").append(formatQuery.formatValue(findColumnType("ITEM","t_seak"),seak,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_seab") != null) {
							seab = result.getString("t_seab");
							wheresClone.add(new StringBuffer("t_seab = ").append(formatQuery.formatValue(findColumnType("ITEM","t_seab"),seab,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_llcd") != null) {
							llcd = result.getString("t_llcd");
							wheresClone.add(new StringBuffer("t_llcd = ").append(formatQuery.formatValue(findColumnType("ITEM","t_llcd"),llcd,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_ncst") != null) {
							ncst = result.getString("t_ncst");
							wheresClone.add(new StringBuffer("t_ncst = ").append(formatQuery.formatValue(findColumnType("ITEM","t_ncst"),ncst,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_mrpi") != null) {
							mrpi = result.getString("t_mrpi");
							wheresClone.add(new StringBuffer("t_mrpi = ").append(formatQuery.formatValue(findColumnType("ITEM","t_mrpi"),mrpi,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_csig") != null) {
							csig = result.getString("t_csig");
							wheresClone.add(new StringBuffer("t_csig = ").append(formatQuery.formatValue(findColumnType("ITEM","t_csig"),csig,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_citg") != null) {
							citg = result.getString("t_citg");
							wheresClone.add(new StringBuffer("t_citg = ").append(formatQuery.formatValue(findColumnType("ITEM","t_citg"),citg,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_repi") != null) {
							repi = result.getString("t_repi");
							wheresClone.add(new StringBuffer("t_repi = ").append(formatQuery.formatValue(findColumnType("ITEM","t_repi"),repi,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_ccit") != null) {
							ccit = result.getString("t_ccit");
							wheresClone.add(new StringBuffer("t_ccit = ").append(formatQuery.formatValue(findColumnType("ITEM","t_ccit"),ccit,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_cont") != null) {
							cont = result.getString("t_cont");
							wheresClone.add(new StringBuffer("t_cont = ").append(formatQuery.formatValue(findColumnType("ITEM","t_cont"),cont,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_reli") != null) {
							reli = result.getString("t_reli");
							wheresClone.add(new StringBuffer("t_reli = ").append(formatQuery.formatValue(findColumnType("ITEM","t_reli"),reli,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_cntr") != null) {
							cntr = result.getString("t_cntr");
							wheresClone.add(new StringBuffer("t_cntr = ").append(formatQuery.formatValue(findColumnType("ITEM","t_cntr"),cntr,null)).toString());
						}
					}catch(SQLException exp){
					}
					
					// t_kitm, t_osys, t_llcd, t_ncst, t_repi and t_cont go through intToHex with a
					// true flag, t_mrpi through smallIntToHex, and the remaining columns through
					// stringToHex.
					String hexItem = null, hexKitm = null, hexOsys = null, hexSeak = null, hexSeab = null, hexLlcd = null, hexNcst = null, hexMrpi = null, hexCsig = null, hexCitg = null, hexRepi = null, hexCcit = null, hexCont = null, hexReli = null, hexCntr = null;
					if(item != null)
						hexItem = HexConverter.stringToHex(item);
					if(kitm != null)
						hexKitm = HexConverter.intToHex(kitm, true);
					if(osys != null)
						hexOsys = HexConverter.intToHex(osys, true);
					if(seak != null)
						hexSeak = HexConverter.stringToHex(seak);
					if(seab != null)
						hexSeab = HexConverter.stringToHex(seab);
					if(llcd != null)
						hexLlcd = HexConverter.intToHex(llcd, true);
					if(ncst != null)
						hexNcst = HexConverter.intToHex(ncst, true);
					if(mrpi != null)
						hexMrpi = HexConverter.smallIntToHex(mrpi);
					if(csig != null)
						hexCsig = HexConverter.stringToHex(csig);
					if(citg != null)
						hexCitg = HexConverter.stringToHex(citg);
					if(repi != null)
						hexRepi = HexConverter.intToHex(repi, true);
					if(ccit != null)
						hexCcit = HexConverter.stringToHex(ccit);
					if(cont != null)
						hexCont = HexConverter.intToHex(cont, true);
					if(reli != null)
						hexReli = HexConverter.stringToHex(reli);
					if(cntr != null)
						hexCntr = HexConverter.stringToHex(cntr);
					// Each set bit adds one hashN assignment, with the t_item part last.
					// Continuing the t_cntr example: hash11 = 0x + cont hex + reli hex + hex of
					// the new cntr + item hex, and hash12 = 0x + reli hex + hex of the new cntr +
					// item hex.
					if((effectedHash & 1) == 1)
						updatesClone.add(new StringBuffer("hash1 = 0x").append(hexItem).toString());
					if((effectedHash & 2) == 2)
						updatesClone.add(new StringBuffer("hash2 = 0x").append(hexKitm).
								  append(hexItem).toString());
					if((effectedHash & 4) == 4)
						updatesClone.add(new StringBuffer("hash3 = 0x").append(hexOsys).
								  append(hexItem).toString());
					if((effectedHash & 8) == 8)
						updatesClone.add(new StringBuffer("hash4 = 0x").append(hexSeak).
								  append(hexItem).toString());
					if((effectedHash & 0x10) == 16)
						updatesClone.add(new StringBuffer("hash5 = 0x").append(hexSeab).
								  append(hexItem).toString());
					if((effectedHash & 0x20) == 32)
						updatesClone.add(new StringBuffer("hash6 = 0x").append(hexLlcd).
								  append(hexNcst).append(hexMrpi).append(hexItem).toString());
					if((effectedHash & 0x40) == 64)
						updatesClone.add(new StringBuffer("hash7 = 0x").append(hexCsig).
								  append(hexItem).toString());
					if((effectedHash & 0x80) == 128)
						updatesClone.add(new StringBuffer("hash8 = 0x").append(hexCitg).
								  append(hexItem).toString());
					if((effectedHash & 0x100) == 256)
						updatesClone.add(new StringBuffer("hash9 = 0x").append(hexRepi).
								  append(hexItem).toString());
					if((effectedHash & 0x200) == 512)
						updatesClone.add(new StringBuffer("hash10 = 0x").append(hexCcit).
								  append(hexItem).toString());
					if((effectedHash & 0x400) == 1024)
						updatesClone.add(new StringBuffer("hash11 = 0x").append(hexCont).
								  append(hexReli).append(hexCntr).append(hexItem).toString());
					if((effectedHash & 0x800) == 2048)
						updatesClone.add(new StringBuffer("hash12 = 0x").append(hexReli).
								  append(hexCntr).append(hexItem).toString());
					// The statements for all rows are joined with "; " into the returned string.
					if(sql.length() > 0)
						sql += "; ";
					sql = sql + formatQuery.formatUpdate(tablename, updatesClone, wheresClone);
				}while(result.next());
			}
			return sql;
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Inventory table version with three hashes over t_cwar, t_item and t_cntr in different
	 * orders: hash1 is cwar-item-cntr, hash2 is item-cntr-cwar, and hash3 is item-cntr-llcd-cwar.
	 */
	public String checkInventoryUpdateImpact(String tablename, 
									Vector updates, Vector wheres) {
		int i;
		String temp, sql, select;
		Vector wheresClone, updatesClone;
		ResultSet result;
		byte effectedHash;
		String cwar;
		String item;
		String cntr;
		String llcd;
		effectedHash = 0;
		temp = null;
		sql = null;
		cwar = null;
		item = null;
		cntr = null;
		llcd = null;
		// The four tests are separate statements despite the deeper indentation of the last three,
		// so every entry is checked against each column.
		for(i=0; i<updates.size(); i++){
			temp = (String)updates.get(i);
			if(temp.regionMatches(true, 0, "t_cwar", 0, 6))
				cwar = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_item", 0, 6))
					item = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_cntr", 0, 6))
					cntr = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_llcd", 0, 6))
					llcd = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
		}
		// Each of the three key columns appears in all three hashes (7); t_llcd appears only in
		// hash3 (4).
		if(cwar != null)
				effectedHash |= 7;
		if(item != null)
			effectedHash |= 7;
		if(cntr != null)
			effectedHash |= 7;
		if(llcd != null)
			effectedHash |= 4;
		if(effectedHash == 0)
			return null;
		// Every hash needs the three key columns, so each one not being updated is selected;
		// t_llcd is selected only when hash3 is rebuilt. Example: ["t_llcd = 3"] gives
		// effectedHash 4 and the select list "t_cwar, t_item, t_cntr".
		select = "";
			if(cwar == null)
				select = "t_cwar";
			if(item == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_item";
			}
			if(cntr == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_cntr";
			}
		if((byte)(effectedHash & 4) == 4)
			if(llcd == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_llcd";
			}
		sql = new StringBuffer().append("SELECT ").append(select).
				append(" FROM ").append(tablename).append(' ').
				append(formatQuery.formatWhere(wheres)).toString();
		result = null;
		try{
			result = executeQuery(sql);
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
		try{
			sql = "";
			if(result != null){
				// Same row loop as the other methods: clones for each row, fetched keys appended
				// to the where clause, and columns that were not selected left at their parsed
				// values.
				result.absolute(1);
				do{
					wheresClone = (Vector)wheres.clone();
					updatesClone = (Vector)updates.clone();
					try {
						if (result.getString("t_cwar") != null) {
							cwar = result.getString("t_cwar");
							wheresClone.add(new StringBuffer("t_cwar = ").append(formatQuery.formatValue(findColumnType("INVENTORY","t_cwar"),cwar,null)).toString());
						}
					}catch(SQLException exp){
					}
						try {
							if (result.getString("t_item") != null) {
								item = result.getString("t_item");
								wheresClone.add(new StringBuffer("t_item = ").append(formatQuery.formatValue(findColumnType("INVENTORY","t_item"),item,null)).toString());
							}
						}catch(SQLException exp){
						}
						try {
							if (result.getString("t_cntr") != null) {
								cntr = result.getString("t_cntr");
								wheresClone.add(new StringBuffer("t_cntr = ").append(formatQuery.formatValue(findColumnType("INVENTORY","t_cntr"),cntr,null)).toString());
						}
					}catch(SQLException exp){
					}
						try {
							if (result.getString("t_llcd") != null) {
								llcd = result.getString("t_llcd");
								wheresClone.add(new StringBuffer("t_llcd = ").append(formatQuery.formatValue(findColumnType("INVENTORY","t_llcd"),llcd,null)).toString());
								}
						}catch(SQLException exp){
						}
					// t_llcd goes through intToHex with true; the three key columns go through
					// stringToHex.
					String hexCwar = null, hexItem = null, hexCntr = null, hexLlcd = null;
					if(cwar != null)
						hexCwar = HexConverter.stringToHex(cwar);
					if(item != null)
						hexItem = HexConverter.stringToHex(item);
					if(cntr != null)
						hexCntr = HexConverter.stringToHex(cntr);
					if(llcd != null)
						hexLlcd = HexConverter.intToHex(llcd, true);
					// Continuing the example, only hash3 is added: 0x + item hex + cntr hex +
					// intToHex("3", true) + cwar hex, with item, cntr and cwar read from the row.
					if((byte)(effectedHash & 1) == 1)
						updatesClone.add(new StringBuffer("hash1 = 0x").append(hexCwar).
										append(hexItem).append(hexCntr).toString());
					if((byte)(effectedHash & 2) == 2)
						updatesClone.add(new StringBuffer("hash2 = 0x").append(hexItem).
										append(hexCntr).append(hexCwar).toString());
					if((byte)(effectedHash & 4) == 4)
						updatesClone.add(new StringBuffer("hash3 = 0x").append(hexItem).
										append(hexCntr).append(hexLlcd).append(hexCwar).toString());
					if(sql.length() > 0)
						sql += "; ";
					sql = sql + formatQuery.formatUpdate(tablename, updatesClone, wheresClone);
				}while(result.next());
			}
			return sql;
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
	}
	
	/**
	 * Customer table version with six hashes, all containing t_cuno: hash1 alone, hash2 with
	 * t_seak, hash3 with t_ccty and t_pstc, hash4 with t_telp, hash5 with t_pctf, and hash6 with
	 * t_ccor. Unlike the other methods, it joins the raw values first and hex-encodes the whole
	 * string in one call.
	 */
	public String checkCustomerUpdateImpact(String tablename, 
			Vector updates, Vector wheres) {
		int i;
		String temp, sql, select;
		String cuno;
		String seak;
		String ccty;
		String pstc;
		String telp;
		String pctf;
		String ccor;
		// These hold each value read from the row, so getString is called once per column, and a
		// null leaves the main variable untouched.
		String tempCuno;
		String tempSeak;
		String tempCcty;
		String tempPstc;
		String tempTelp;
		String tempPctf;
		String tempCcor;
		Vector wheresClone, updatesClone;
		ResultSet result;
		byte effectedHash;
		effectedHash = 0;
		temp = null;
		sql = null;
		cuno = null;
		seak = null;
		ccty = null;
		pstc = null;
		telp = null;
		pctf = null;
		ccor = null;
		tempCuno = null;
		tempSeak = null;
		tempCcty = null;
		tempPstc = null;
		tempTelp = null;
		tempPctf = null;
		tempCcor = null;
		// Same parsing; the later tests are not nested under the first despite their indentation.
		for(i=0; i<updates.size(); i++){
			temp = (String)updates.get(i);
			if(temp.regionMatches(true, 0, "t_cuno", 0, 6))
				cuno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_seak", 0, 6))
					seak = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_ccty", 0, 6))
					ccty = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_pstc", 0, 6))
					pstc = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_telp", 0, 6))
					telp = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_pctf", 0, 6))
					pctf = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_ccor", 0, 6))
					ccor = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
		}
		// t_cuno is in all six hashes (0x3f); t_ccty and t_pstc share hash3, so either one sets
		// bit 4.
		if(cuno != null)
			effectedHash |= 0x3f;
		if(seak != null)
			effectedHash |= 2;
		if(ccty != null || pstc != null)
			effectedHash |= 4;
		if(telp != null)
			effectedHash |= 8;
		if(pctf != null)
			effectedHash |= 0x10;
		if(ccor != null)
			effectedHash |= 0x20;
		if(effectedHash == 0)
			return null;
		// Example: ["t_telp = 555"] gives effectedHash 8. t_telp is already supplied, so the query
		// is just SELECT t_cuno FROM the table with the caller's where clause.
		select = "";
		if(cuno == null)
			select = "t_cuno";
		if((byte)(effectedHash & 2) == 2)
			if(seak == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_seak";
			}
		if((byte)(effectedHash & 4) == 4)
			if(ccty == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_ccty";
			}
		if((byte)(effectedHash & 4) == 4)
			if(pstc == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_pstc";
			}
		if((byte)(effectedHash & 8) == 8)
			if(telp == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_telp";
			}
		if((byte)(effectedHash & 0x10) == 16)
			if(pctf == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_pctf";
			}
		if((byte)(effectedHash & 0x20) == 32)
			if(ccor == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_ccor";
			}
		sql = new StringBuffer().append("SELECT ").append(select).
				append(" FROM ").append(tablename).append(' ').
				append(formatQuery.formatWhere(wheres)).toString();
		result = null;
		try{
			result = executeQuery(sql);
		}catch(Exception e){
			try{
               // This catch checks statement for null before closing it and prints any close
               // failure; the select's message is still rethrown as IllegalArgumentException.
               if(statement != null)
			      statement.close();
			}catch(SQLException sqle){
               sqle.printStackTrace();
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg.toString());
		}
		try{
			sql = "";
			if(result != null){
				// Same row loop as the other methods, with at least one pass and clones for each
				// row.
				result.absolute(1);
				do{
					wheresClone = (Vector)wheres.clone();
					updatesClone = (Vector)updates.clone();
					try {
						// Reading into the temp holder first means a null in the row neither adds
						// a where term nor replaces the value held so far.
						tempCuno = result.getString("t_cuno");
						if (tempCuno != null) {
							cuno = tempCuno;
							wheresClone.add(new StringBuffer("t_cuno = ").append(formatQuery.formatValue(findColumnType("CUSTOMER","t_cuno"),cuno,null)).toString());
							
						}
					}catch(SQLException exp){
					}
						try {
						tempSeak = result.getString("t_seak");
						if (tempSeak != null) {
							seak = tempSeak;
							wheresClone.add(new StringBuffer("t_seak = ").append(formatQuery.formatValue(findColumnType("CUSTOMER","t_seak"),seak,null)).toString());
							
						}
					}catch(SQLException exp){
					}
										
						try {
						tempCcty = result.getString("t_ccty");
						if (tempCcty != null) {
							ccty = tempCcty;
							wheresClone.add(new StringBuffer("t_ccty = ").append(formatQuery.formatValue(findColumnType("CUSTOMER","t_ccty"),ccty,null)).toString());
							
						}
					}catch(SQLException exp){
					}
										
						try {
						tempPstc = result.getString("t_pstc");
						if (tempPstc != null) {
							pstc = tempPstc;
							wheresClone.add(new StringBuffer("t_pstc = ").append(formatQuery.formatValue(findColumnType("CUSTOMER","t_pstc"),pstc,null)).toString());
							
						}
					}catch(SQLException exp){
					}
										
						try {
						tempTelp = result.getString("t_telp");
						if (tempTelp != null) {
							telp = tempTelp;
							wheresClone.add(new StringBuffer("t_telp = ").append(formatQuery.formatValue(findColumnType("CUSTOMER","t_telp"),telp,null)).toString());
							
						}
					}catch(SQLException exp){
					}
										
						try {
						tempPctf = result.getString("t_pctf");
						if (tempPctf != null) {
							pctf = tempPctf;
							wheresClone.add(new StringBuffer("t_pctf = ").append(formatQuery.formatValue(findColumnType("CUSTOMER","t_pctf"),pctf,null)).toString());
							
						}
					}catch(SQLException exp){
					}
										
						try {
						tempCcor = result.getString("t_ccor");
						if (tempCcor != null) {
							ccor = tempCcor;
							wheresClone.add(new StringBuffer("t_ccor = ").append(formatQuery.formatValue(findColumnType("CUSTOMER","t_ccor"),ccor,null)).toString());
							
						}
					}catch(SQLException exp){
					}
					
					
					// The raw values are concatenated as text and encoded by a single stringToHex
					// call. Example: hash4 = 0x + stringToHex("555" + row t_cuno). hash6 puts
					// t_cuno before t_ccor, the opposite order to the other hashes.
					if((byte)(effectedHash & 1) == 1)
						updatesClone.add(new StringBuffer("hash1 = 0x").append(HexConverter.stringToHex(cuno)).toString());
					if((byte)(effectedHash & 2) == 2)
						updatesClone.add(new StringBuffer("hash2 = 0x").append(HexConverter.stringToHex(new StringBuffer().append(seak).append(cuno).toString())).toString());
					if((byte)(effectedHash & 4) == 4)
						updatesClone.add(new StringBuffer("hash3 = 0x").append(HexConverter.stringToHex(new StringBuffer().append(ccty).append(pstc).append(cuno).toString())).toString());
					if((byte)(effectedHash & 8) == 8)
						updatesClone.add(new StringBuffer("hash4 = 0x").append(HexConverter.stringToHex(new StringBuffer().append(telp).append(cuno).toString())).toString());
					if((byte)(effectedHash & 0x10) == 16)
						updatesClone.add(new StringBuffer("hash5 = 0x").append(HexConverter.stringToHex(new StringBuffer().append(pctf).append(cuno).toString())).toString());
					if((byte)(effectedHash & 0x20) == 32)
						updatesClone.add(new StringBuffer("hash6 = 0x").append(HexConverter.stringToHex(new StringBuffer().append(cuno).append(ccor).toString())).toString());
					if(sql.length() > 0)
						sql += "; ";
					sql = sql + formatQuery.formatUpdate(tablename, updatesClone, wheresClone);
					// Logs the accumulated string after each row, so each later log line repeats
					// the statements of earlier rows.
					logger.info(new StringBuffer().append("orlin - ").append(sql).toString());
				}while(result.next());
			}
			return sql;
		}catch(Exception e){
			e.getMessage();
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
	}
	
	/**
	 * Bill-of-material version: t_mitm, t_pono and t_seqn form the key in all three hashes. hash1
	 * is the key alone, hash2 puts t_sitm in front of it, and hash3 places t_opno after t_mitm.
	 */
	public String checkBOMUpdateImpact(String tablename, 
										Vector updates, Vector wheres) {
		int i;
		String temp, sql, select;
		String mitm, pono, seqn, sitm, opno;
		Vector wheresClone, updatesClone;
		ResultSet result;
		byte effectedHash;
		effectedHash = 0;
		temp = null;
		sql = null;
		mitm = null;
		pono = null;
		seqn = null;
		sitm = null;
		opno = null;
		// Same prefix parsing; the indentation of the later tests does not nest them under the
		// first.
		for(i=0; i<updates.size(); i++){
			temp = (String)updates.get(i);
			if(temp.regionMatches(true, 0, "t_mitm", 0, 6))
				mitm = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_pono", 0, 6))
				pono = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_seqn", 0, 6))
				seqn = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_sitm", 0, 6))
				sitm = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
				if(temp.regionMatches(true, 0, "t_opno", 0, 6))
				opno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
		}
		// Any key column sets all three bits; t_sitm sets only hash2, and t_opno only hash3.
		if(mitm != null)
			effectedHash |= 7;
		if(pono != null)
			effectedHash |= 7;
		if(seqn != null)
			effectedHash |= 7;
		if(sitm != null)
			effectedHash |= 2;
		if(opno != null)
			effectedHash |= 4;
		if(effectedHash == 0)
			return null;
		// Key columns not being updated are always selected; the conditional-operator form builds
		// the same comma-separated list as the if form. Example: ["t_opno = 20"] gives
		// effectedHash 4 and the select list "t_mitm, t_pono, t_seqn".
		select = "";
			if(mitm == null)
				select = "t_mitm";
			if(pono == null)
				select += (select.length() > 0 ? ", " : "") + "t_pono";
			if(seqn == null)
				select += (select.length() > 0 ? ", " : "") + "t_seqn";
		if((byte)(effectedHash & 2) == 2)
			if(sitm == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_sitm";
			}
		if((byte)(effectedHash & 4) == 4)
			if(opno == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_opno";
			}
		sql = new StringBuffer().append("SELECT ").append(select).
				append(" FROM ").append(tablename).append(' ').
				append(formatQuery.formatWhere(wheres)).toString();
		result = null;
		try{
			result = executeQuery(sql);
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
		try{
			sql = "";
			if(result != null){
				result.absolute(1);
				// Same row loop as the other methods: clones for each row, and only the selected
				// columns narrow the where clause.
				do{
					wheresClone = (Vector)wheres.clone();
					updatesClone = (Vector)updates.clone();
					try {
						if (result.getString("t_mitm") != null) {
							mitm = result.getString("t_mitm");
							wheresClone.add(new StringBuffer("t_mitm = ").append(formatQuery.formatValue(findColumnType("BOM","t_mitm"),mitm,null)).toString());
						}
					}catch(SQLException exp){
					}
						try {
						if (result.getString("t_pono") != null) {
							pono = result.getString("t_pono");
							wheresClone.add(new StringBuffer("t_pono = ").append(formatQuery.formatValue(findColumnType("BOM","t_pono"),pono,null)).toString());
						}
					}catch(SQLException exp){
					}
													
						try {
						if (result.getString("t_seqn") != null) {
							seqn = result.getString("t_seqn");
							wheresClone.add(new StringBuffer("t_seqn = ").append(formatQuery.formatValue(findColumnType("BOM","t_seqn"),seqn,null)).toString());
						}
					}catch(SQLException exp){
					}
					
						try {
						if (result.getString("t_sitm") != null) {
							sitm = result.getString("t_sitm");
							wheresClone.add(new StringBuffer("t_sitm = ").append(formatQuery.formatValue(findColumnType("BOM","t_sitm"),sitm,null)).toString());
						}
					}catch(SQLException exp){
					}
					
						try {
						if (result.getString("t_opno") != null) {
							opno = result.getString("t_opno");
							wheresClone.add(new StringBuffer("t_opno = ").append(formatQuery.formatValue(findColumnType("BOM","t_opno"),opno,null)).toString());
						}
					}catch(SQLException exp){
					}
					
					// t_pono, t_seqn and t_opno are converted with smallIntToHex, and t_mitm and
					// t_sitm with stringToHex.
					String hexMitm = null, hexPono = null, hexSeqn = null, hexSitm = null, hexOpno = null;
					if(mitm != null)
						hexMitm = HexConverter.stringToHex(mitm);
					if(pono != null)
						hexPono = HexConverter.smallIntToHex(pono);
					if(seqn != null)
						hexSeqn = HexConverter.smallIntToHex(seqn);
					if(sitm != null)
						hexSitm = HexConverter.stringToHex(sitm);
					if(opno != null)
						hexOpno = HexConverter.smallIntToHex(opno);
					// Continuing the example: hash3 = 0x + mitm hex + smallIntToHex("20") + pono
					// hex + seqn hex, with the key values taken from the row.
					if((byte)(effectedHash & 1) == 1)
						updatesClone.add(new StringBuffer("hash1 = 0x").
										  append(hexMitm).append(hexPono).append(hexSeqn).toString());
					if((byte)(effectedHash & 2) == 2)
						updatesClone.add(new StringBuffer("hash2 = 0x").
										  append(hexSitm).append(hexMitm).append(hexPono).append(hexSeqn).toString());
					if((byte)(effectedHash & 4) == 4)
						updatesClone.add(new StringBuffer("hash3 = 0x").
										  append(hexMitm).append(hexOpno).append(hexPono).append(hexSeqn).toString());
					if(sql.length() > 0)
						sql += "; ";
					sql = sql + formatQuery.formatUpdate(tablename, updatesClone, wheresClone);
				}while(result.next());
			}
			return sql;
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Purchase order version with three hashes: hash1 is t_orno alone, hash2 is t_suno then
	 * t_orno, and hash3 is t_refa then t_orno.
	 */
	public String checkPurchaseUpdateImpact(String tablename, 
			Vector updates, Vector wheres) {
		int i;
		String temp, sql, orno, suno, refa, select;
		Vector wheresClone, updatesClone;
		ResultSet result;
		byte effectedHash;
		effectedHash = 0;
		temp = null;
		sql = null;
		orno = null;
		suno = null;
		refa = null;
		for(i=0; i<updates.size(); i++){
			temp = (String)updates.get(i);
			if(temp.regionMatches(true, 0, "t_orno", 0, 6))
				orno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_suno", 0, 6))
				suno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_refa", 0, 6))
				refa = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
		}
		// t_orno feeds all three hashes (7); t_suno feeds only hash2, and t_refa only hash3.
		if(orno != null)
			effectedHash |= 7;
		if(suno != null)
			effectedHash |= 2;
		if(refa != null)
			effectedHash |= 4;
		if(effectedHash == 0)
			return null;
		// Example: ["t_suno = S1"] gives effectedHash 2. t_suno is already supplied, so only
		// t_orno is selected.
		select = "";
		if(orno == null)
			select = "t_orno";
		if((byte)(effectedHash & 2) == 2)
			if(suno == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_suno";
			}
		if((byte)(effectedHash & 4) == 4)
			if(refa == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_refa";
			}
		sql = new StringBuffer().append("SELECT ").append(select).
				append(" FROM ").append(tablename).append(' ').
				append(formatQuery.formatWhere(wheres)).toString();
		result = null;
		try{
			result = executeQuery(sql);
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
		try{
			sql = "";
			if(result != null){
				result.absolute(1);
				// Same row loop: each fetched column narrows that row's where clause, and updated
				// columns keep their new values.
				do{
					wheresClone = (Vector)wheres.clone();
					updatesClone = (Vector)updates.clone();
					try {
						if (result.getString("t_orno") != null) {
							orno = result.getString("t_orno");
							wheresClone.add(new StringBuffer("t_orno = ").append(formatQuery.formatValue(findColumnType("PURCHASEORDER","t_orno"),orno,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_suno") != null) {
							suno = result.getString("t_suno");
							wheresClone.add(new StringBuffer("t_suno = ").append(formatQuery.formatValue(findColumnType("PURCHASEORDER","t_suno"),suno,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_refa") != null) {
							refa = result.getString("t_refa");
							wheresClone.add(new StringBuffer("t_refa = ").
									append(formatQuery.formatValue(findColumnType("PURCHASEORDER","t_refa"),refa,null)).toString());
						}
					}catch(SQLException exp){
					}
					// t_orno goes through the one-argument intToHex, and t_suno and t_refa through
					// stringToHex. Continuing the example: hash2 = 0x + stringToHex("S1") +
					// intToHex(row t_orno).
					String hexOrno = null, hexSuno = null, hexRefa = null;
					if(orno != null)
						hexOrno = HexConverter.intToHex(orno);
					if(suno != null)
						hexSuno = HexConverter.stringToHex(suno);
					if(refa != null)
						hexRefa = HexConverter.stringToHex(refa);
					if((byte)(effectedHash & 1) == 1)
						updatesClone.add(new StringBuffer("hash1 = 0x").append(hexOrno).toString());
					if((byte)(effectedHash & 2) == 2)
						updatesClone.add(new StringBuffer("hash2 = 0x").
										  append(hexSuno).append(hexOrno).toString());
					if((byte)(effectedHash & 4) == 4)
						updatesClone.add(new StringBuffer("hash3 = 0x").
										  append(hexRefa).append(hexOrno).toString());
					if(sql.length() > 0)
						sql += "; ";
					sql = sql + formatQuery.formatUpdate(tablename, updatesClone, wheresClone);
				}while(result.next());
			}
			return sql;
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Sales order line version with six hashes, each ending with the t_orno and t_pono parts.
	 * hash1 is those two alone; hash2 adds t_cprj, t_item, t_cntr, t_ddta and t_cuno; hash3 adds
	 * t_ddta and t_cuno; hash4 adds t_cprj; hash5 adds t_cpva; hash6 adds t_cuno, t_eono, t_epos
	 * and t_eseq.
	 */
	public String checkSalesLineUpdateImpact(String tablename, 
			Vector updates, Vector wheres) {
        
		int i;
		String temp, sql, orno, pono, cuno, item, cntr, cprj, ddta, cpva, eono, epos, eseq, select;
		Vector wheresClone, updatesClone;
		ResultSet result;
		byte effectedHash;
		effectedHash = 0;
		temp = null;
		sql = null;
		orno = null;
		pono = null;
		cuno = null;
		item = null;
		cntr = null;
		cprj = null;
		ddta = null;
		cpva = null;
		eono = null;
		epos = null;
		eseq = null;
		for(i=0; i<updates.size(); i++){
			temp = (String)updates.get(i);
			if(temp.regionMatches(true, 0, "t_orno", 0, 6))
				orno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_pono", 0, 6))
				pono = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_cuno", 0, 6))
				cuno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_item", 0, 6))
				item = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_cntr", 0, 6))
				cntr = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_cprj", 0, 6))
				cprj = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_ddta", 0, 6))
				ddta = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_cpva", 0, 6))
				cpva = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_eono", 0, 6))
				eono = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_epos", 0, 6))
				epos = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_eseq", 0, 6))
				eseq = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
		}
		// The masks mirror the hash inputs: 0x3f for either key column, 0x26 = hash2 + hash3 +
		// hash6 for t_cuno, 0xa = hash2 + hash4 for t_cprj, and 6 = hash2 + hash3 for t_ddta.
		if(orno != null)
			effectedHash |= 0x3f;
		if(pono != null)
			effectedHash |= 0x3f;
		if(cuno != null)
			effectedHash |= 0x26;
		if(item != null)
			effectedHash |= 2;
		if(cntr != null)
			effectedHash |= 2;
		if(cprj != null)
			effectedHash |= 0xa;
		if(ddta != null)
			effectedHash |= 6;
		if(cpva != null)
			effectedHash |= 0x10;
		if(eono != null)
			effectedHash |= 0x20;
		if(epos != null)
			effectedHash |= 0x20;
		if(eseq != null)
			effectedHash |= 0x20;
		if(effectedHash == 0)
			return null;
		// t_orno and t_pono are selected whenever they are not being set; every other column is
		// fetched when any hash it feeds is set. Example: ["t_cpva = A"] gives effectedHash 0x10
		// and the select list "t_orno, t_pono".
		select = "";
		if(orno == null)
			select = "t_orno";
		if(pono == null)
				select += (select.length() > 0 ? ", " : "") + "t_pono";
		// A non-zero test, because t_cuno is needed when any of its three hash bits is set.
		if((byte)(effectedHash & 0x26) != 0)
			if(cuno == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_cuno";
			}
		if((byte)(effectedHash & 2) == 2)
			if(item == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_item";
			}
		if((byte)(effectedHash & 2) == 2)
			if(cntr == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_cntr";
			}
		if((byte)(effectedHash & 0xa) != 0)
			if(cprj == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_cprj";
			}
		if((byte)(effectedHash & 6) != 0)
			if(ddta == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_ddta";
			}
		if((byte)(effectedHash & 0x10) == 16)
			if(cpva == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_cpva";
			}
		if((byte)(effectedHash & 0x20) == 32)
			if(eono == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_eono";
			}
		if((byte)(effectedHash & 0x20) == 32)
			if(epos == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_epos";
			}
		if((byte)(effectedHash & 0x20) == 32)
			if(eseq == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_eseq";
			}
		sql = new StringBuffer().append("SELECT ").append(select).
				append(" FROM ").append(tablename).append(' ').
				append(formatQuery.formatWhere(wheres)).toString();
		// Logs the select text before it runs, so the rows being targeted can be traced.
		logger.info(new StringBuffer("orlin - in salesline update impact sql ").append(sql).toString());
		result = null;
		try{
			result = executeQuery(sql);
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
		try{
			sql = "";
			if(result != null){
				// Same row loop as the other methods; the info lines inside it record how far the
				// column reads got for each row.
				result.absolute(1);
				do{
                    logger.info("orlin - inside try .1");
					wheresClone = (Vector)wheres.clone();
					updatesClone = (Vector)updates.clone();
					try {
						if (result.getString("t_orno") != null) {
							orno = result.getString("t_orno");
							wheresClone.add(new StringBuffer("t_orno = ").append(formatQuery.formatValue(findColumnType("SALESLINE","t_orno"),orno,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_pono") != null) {
							pono = result.getString("t_pono");
							wheresClone.add(new StringBuffer("t_pono = ").append(formatQuery.formatValue(findColumnType("SALESLINE","t_pono"),pono,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_cuno") != null) {
							cuno = result.getString("t_cuno");
							wheresClone.add(new StringBuffer("t_cuno = ").append(formatQuery.formatValue(findColumnType("SALESLINE","t_cuno"),cuno,null)).toString());
						}
					}catch(SQLException exp){
					}
                    logger.info("orlin - inside try .2");
					try {
						if (result.getString("t_item") != null) {
							item = result.getString("t_item");
							wheresClone.add(new StringBuffer("t_item = ").append(formatQuery.formatValue(findColumnType("SALESLINE","t_item"),item,null)).toString());
						}
					}catch(SQLException exp){
					}
                    logger.info("orlin - inside try .3");
					try {
						if (result.getString("t_cntr") != null) {
							cntr = result.getString("t_cntr");
							wheresClone.add(new StringBuffer("t_cntr = ").append(formatQuery.formatValue(findColumnType("SALESLINE","t_cntr"),cntr,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_cprj") != null) {
							cprj = result.getString("t_cprj");
							wheresClone.add(new StringBuffer("t_cprj = ").append(formatQuery.formatValue(findColumnType("SALESLINE","t_cprj"),cprj,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_ddta") != null) {
							ddta = result.getString("t_ddta");
							wheresClone.add(new StringBuffer("t_ddta = ").append(formatQuery.formatValue(findColumnType("SALESLINE","t_ddta"),ddta,null)).toString());
						}
					}catch(SQLException exp){
					}
                    logger.info("orlin - inside try .5");
					try {
						if (result.getString("t_cpva") != null) {
							cpva = result.getString("t_cpva");
							wheresClone.add(new StringBuffer("t_cpva = ").append(formatQuery.formatValue(findColumnType("SALESLINE","t_cpva"),cpva,null)).toString());
						}
					}catch(SQLException exp){
					}
                    logger.info("orlin - inside try .6");
					try {
						if (result.getString("t_eono") != null) {
							eono = result.getString("t_eono");
							wheresClone.add(new StringBuffer("t_eono = ").append(formatQuery.formatValue(findColumnType("SALESLINE","t_eono"),eono,null)).toString());
						}
					}catch(SQLException exp){
					}
                    logger.info("orlin - inside try .7");
					try {
						if (result.getString("t_epos") != null) {
							epos = result.getString("t_epos");
							wheresClone.add(new StringBuffer("t_epos = ").append(formatQuery.formatValue(findColumnType("SALESLINE","t_epos"),epos,null)).toString());
						}
					}catch(SQLException exp){
					}
                    logger.info("orlin - inside try .8");
					try {
						if (result.getString("t_eseq") != null) {
							eseq = result.getString("t_eseq");
                            logger.info("orlin - inside try .9");
							wheresClone.add(new StringBuffer("t_eseq = ").append(formatQuery.formatValue(findColumnType("SALESLINE","t_eseq"),eseq,null)).toString());
						}
					}catch(SQLException exp){
					}
					logger.info("orlin - inside try1");
					// t_orno goes through intToHex, t_pono through smallIntToHex, and the other
					// columns through stringToHex.
					String hexOrno = null, hexPono = null, hexCuno = null, hexItem = null, hexCntr = null, hexCprj = null, hexCpva = null, hexEono = null, hexEpos = null, hexEseq = null;
					if(orno != null)
						hexOrno = HexConverter.intToHex(orno);
					if(pono != null)
						hexPono = HexConverter.smallIntToHex(pono);
					if(cuno != null)
						hexCuno = HexConverter.stringToHex(cuno);
					if(item != null)
						hexItem = HexConverter.stringToHex(item);
					if(cntr != null)
						hexCntr = HexConverter.stringToHex(cntr);
					if(cprj != null)
						hexCprj = HexConverter.stringToHex(cprj);
					// A non-null t_ddta is replaced by eight zero characters, and hash2 and hash3
					// receive that text instead of a hex conversion of the stored value.
					if(ddta != null)
						ddta = "00000000";
					if(cpva != null)
						hexCpva = HexConverter.stringToHex(cpva);
					if(eono != null)
						hexEono = HexConverter.stringToHex(eono);
					if(epos != null)
						hexEpos = HexConverter.stringToHex(epos);
					if(eseq != null)
						hexEseq = HexConverter.stringToHex(eseq);
					// Continuing the example: hash5 = 0x + stringToHex("A") + intToHex(row t_orno)
					// + smallIntToHex(row t_pono).
					if((byte)(effectedHash & 1) == 1)
						updatesClone.add(new StringBuffer("hash1 = 0x").append(hexOrno).append(hexPono).toString());
					if((byte)(effectedHash & 2) == 2)
						updatesClone.add(new StringBuffer("hash2 = 0x").
								append(hexCprj).append(hexItem).append(hexCntr).append(ddta).append(hexCuno).append(hexOrno).append(hexPono).toString());
					if((byte)(effectedHash & 4) == 4)
						updatesClone.add(new StringBuffer("hash3 = 0x").
								append(ddta).append(hexCuno).append(hexOrno).append(hexPono).toString());
					if((byte)(effectedHash & 8) == 8)
						updatesClone.add(new StringBuffer("hash4 = 0x").append(hexCprj).append(hexOrno).append(hexPono).toString());
					if((byte)(effectedHash & 0x10) == 16)
						updatesClone.add(new StringBuffer("hash5 = 0x").append(hexCpva).append(hexOrno).append(hexPono).toString());
					if((byte)(effectedHash & 0x20) == 32)
						updatesClone.add(new StringBuffer("hash6 = 0x").append(hexCuno).append(hexEono).
								append(hexEpos).append(hexEseq).append(hexOrno).append(hexOrno).append(hexPono).toString());
					if(sql.length() > 0)
						sql += "; ";
					sql = sql + formatQuery.formatUpdate(tablename, updatesClone, wheresClone);
				}while(result.next());
			}
			return sql;
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Sales address version with a single hash over t_orno, t_pono and t_ckor; setting any of the
	 * three rebuilds it.
	 */
	public String checkSalesAddressUpdateImpact(String tablename, 
			Vector updates, Vector wheres) {
		int i;
		String temp, sql, orno, pono, ckor, select;
		Vector wheresClone, updatesClone;
		ResultSet result;
		byte effectedHash;
		effectedHash = 0;
		temp = null;
		sql = null;
		orno = null;
		pono = null;
		ckor = null;
		for(i=0; i<updates.size(); i++){
			temp = (String)updates.get(i);
			if(temp.regionMatches(true, 0, "t_orno", 0, 6))
				orno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_pono", 0, 6))
				pono = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_ckor", 0, 6))
				ckor = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
		}
		// All three bits are set together, so the later test of bits 1, 2 or 4 is true whenever
		// the method gets past the null return.
		if(orno != null || pono != null || ckor != null)
			effectedHash |= 7;
		if(effectedHash == 0)
			return null;
		select = "";
		if(orno == null)
			select = "t_orno";
		if(pono == null)
			select += (select.length() > 0 ? ", " : "") + "t_pono";
		if(ckor == null)
			select += (select.length() > 0 ? ", " : "") + "t_ckor";
		// When the update sets all three columns nothing is left to fetch, and the constant 1
		// keeps the SELECT valid. It still lists the matching rows; every getString then fails and
		// is skipped, so each row gets the same where clause and the same hash.
		if(select.length() == 0)
			select = "1";
		sql = new StringBuffer().append("SELECT ").append(select).
				append(" FROM ").append(tablename).append(' ').
				append(formatQuery.formatWhere(wheres)).toString();
		result = null;
		try{
			result = executeQuery(sql);
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
		try{
			sql = "";
			if(result != null){
				result.absolute(1);
				do{
					wheresClone = (Vector)wheres.clone();
					updatesClone = (Vector)updates.clone();
					try {
						if (result.getString("t_orno") != null) {
							orno = result.getString("t_orno");
							wheresClone.add(new StringBuffer("t_orno = ").append(formatQuery.formatValue(findColumnType("SALESADDRESS","t_orno"),orno,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_pono") != null) {
							pono = result.getString("t_pono");
							wheresClone.add(new StringBuffer("t_pono = ").append(formatQuery.formatValue(findColumnType("SALESADDRESS","t_pono"),pono,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_ckor") != null) {
							ckor = result.getString("t_ckor");
							wheresClone.add(new StringBuffer("t_ckor = ").append(formatQuery.formatValue(findColumnType("SALESADDRESS","t_ckor"),ckor,null)).toString());
						}
					}catch(SQLException exp){
					}
					// t_orno uses intToHex, t_pono smallIntToHex, and t_ckor intToHex with true.
					// Example: ["t_ckor = 2"] selects t_orno and t_pono, and hash1 = 0x + row orno
					// hex + row pono hex + intToHex("2", true).
					String hexOrno = null, hexPono = null, hexCkor = null;
					if(orno != null)
						hexOrno = HexConverter.intToHex(orno);
					if(pono != null)
						hexPono = HexConverter.smallIntToHex(pono);
					if(ckor != null)
						hexCkor = HexConverter.intToHex(ckor, true);
					if((byte)(effectedHash & 1) == 1 ||
							(byte)(effectedHash & 2) == 2 ||
							(byte)(effectedHash & 4) == 4)
						updatesClone.add(new StringBuffer("hash1 = 0x").append(hexOrno).append(hexPono).append(hexCkor).toString());
					if(sql.length() > 0)
						sql += "; ";
					sql = sql + formatQuery.formatUpdate(tablename, updatesClone, wheresClone);
				}while(result.next());
			}
			return sql;
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Version for the received-messages table: t_reno, t_bano, t_ckon and t_orno form the key in
	 * all six hashes. hash2 adds t_rcvd and t_rcvt, hash3 adds t_msno, hash4 adds t_user, t_rcvd
	 * and t_rcvt, and hash6 adds t_btno, t_orga and t_mess; hash1 and hash5 hold only the key.
	 */
	public String checkEDIRecievedMSGSUpdateImpact(String tablename, 
			Vector updates, Vector wheres) {
		int i;
		String temp, sql, reno, bano, ckon, orno, rcvd, rcvt, msno, user, btno, orga, mess, select;
		Vector wheresClone, updatesClone;
		ResultSet result;
		byte effectedHash;
		effectedHash = 0;
		temp = null;
		sql = null;
		reno = null;
		bano = null;
		ckon = null;
		orno = null;
		rcvd = null;
		rcvt = null;
		msno = null;
		user = null;
		btno = null;
		orga = null;
		mess = null;
		for(i=0; i<updates.size(); i++){
			temp = (String)updates.get(i);
			if(temp.regionMatches(true, 0, "t_reno", 0, 6))
				reno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_bano", 0, 6))
				bano = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_ckon", 0, 6))
				ckon = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_orno", 0, 6))
				orno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_rcvd", 0, 6))
				rcvd = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_rcvt", 0, 6))
				rcvt = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_msno", 0, 6))
				msno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_user", 0, 6))
				user = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_btno", 0, 6))
				btno = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_orga", 0, 6))
				orga = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
			if(temp.regionMatches(true, 0, "t_mess", 0, 6))
				mess = temp.substring(temp.indexOf("=")+1,temp.length()).trim();
		}
		// Any key column sets 0x3f. Either receive column sets 0xa, which covers hash2 and hash4.
		// Bit 0x10 (hash5) is set only by the key columns.
		if(reno != null)
			effectedHash |= 0x3f;
		if(bano != null)
			effectedHash |= 0x3f;
		if(ckon != null)
			effectedHash |= 0x3f;
		if(orno != null)
			effectedHash |= 0x3f;
		if(rcvd != null) 
			effectedHash |= 0xa;
		if(rcvt != null)
			effectedHash |= 0xa;
		if(msno != null)
			effectedHash |= 4;
		if(user != null)
			effectedHash |= 8;
		if(btno != null)
			effectedHash |= 0x20;
		if(orga != null)
			effectedHash |= 0x20;
		if(mess != null)
			effectedHash |= 0x20;
		if(effectedHash == 0)
			return null;
		// The four key columns are selected whenever they are not being set. Example: ["t_msno =
		// M"] gives effectedHash 4 and the select list "t_reno, t_bano, t_ckon, t_orno".
		select = "";
		if(reno == null)
			select = "t_reno";
		if(bano == null)
			select += (select.length() > 0 ? ", " : "") + "t_bano";
		if(ckon == null)
			select += (select.length() > 0 ? ", " : "") + "t_ckon";
		if(orno == null)
			select += (select.length() > 0 ? ", " : "") + "t_orno";
		if((byte)(effectedHash & 0xa) != 0)
			if(rcvd == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_rcvd";
			}
		if((byte)(effectedHash & 0xa) != 0)
			if(rcvt == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_rcvt";
			}
		if((byte)(effectedHash & 4) == 4)
			if(msno == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_msno";
			}
		if((byte)(effectedHash & 8) == 8)
			if(user == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_user";
			}
		if((byte)(effectedHash & 0x20) == 32)
			if(btno == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_btno";
			}
		if((byte)(effectedHash & 0x20) == 32)
			if(orga == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_orga";
			}
		if((byte)(effectedHash & 0x20) == 32)
			if(mess == null){
				if(select.length() > 0)
					select += ", ";
				select += "t_mess";
			}
		sql = new StringBuffer().append("SELECT ").append(select).
				append(" FROM ").append(tablename).append(' ').
				append(formatQuery.formatWhere(wheres)).toString();
		result = null;
		try{
			result = executeQuery(sql);
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
		try{
			sql = "";
			if(result != null){
				result.absolute(1);
				// Same row loop as the other methods, fetching up to eleven columns into the where
				// clause for each row.
				do{
					wheresClone = (Vector)wheres.clone();
					updatesClone = (Vector)updates.clone();
					try {
						if (result.getString("t_reno") != null) {
							reno = result.getString("t_reno");
							wheresClone.add(new StringBuffer("t_reno = ").append(formatQuery.formatValue(findColumnType("EDIRECIEVEDMSGS","t_reno"),reno,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_bano") != null) {
							bano = result.getString("t_bano");
							wheresClone.add(new StringBuffer("t_bano = ").append(formatQuery.formatValue(findColumnType("EDIRECIEVEDMSGS","t_bano"),bano,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_ckon") != null) {
							ckon = result.getString("t_ckon");
							wheresClone.add(new StringBuffer("t_ckon = ").append(formatQuery.formatValue(findColumnType("EDIRECIEVEDMSGS","t_ckon"),ckon,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_orno") != null) {
							orno = result.getString("t_orno");
							wheresClone.add(new StringBuffer("t_orno = ").append(formatQuery.formatValue(findColumnType("EDIRECIEVEDMSGS","t_orno"),orno,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_rcvd") != null) {
							rcvd = result.getString("t_rcvd");
							wheresClone.add(new StringBuffer("t_rcvd = ").
							append(formatQuery.formatValue(findColumnType("EDIRECIEVEDMSGS","t_rcvd"),rcvd,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_rcvt") != null) {
							rcvt = result.getString("t_rcvt");
							wheresClone.add(new StringBuffer("t_rcvt = ").
							append(formatQuery.formatValue(findColumnType("EDIRECIEVEDMSGS","t_rcvt"),rcvt,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_msno") != null) {
							msno = result.getString("t_msno");
							wheresClone.add(new StringBuffer("t_msno = ").
							append(formatQuery.formatValue(findColumnType("EDIRECIEVEDMSGS","t_msno"),msno,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_user") != null) {
							user = result.getString("t_user");
							wheresClone.add(new StringBuffer("t_user = ").
							append(formatQuery.formatValue(findColumnType("EDIRECIEVEDMSGS","t_user"),user,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_btno") != null) {
							btno = result.getString("t_btno");
							wheresClone.add(new StringBuffer("t_btno = ").
							append(formatQuery.formatValue(findColumnType("EDIRECIEVEDMSGS","t_btno"),btno,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_orga") != null) {
							orga = result.getString("t_orga");
							wheresClone.add(new StringBuffer("t_orga = ").
							append(formatQuery.formatValue(findColumnType("EDIRECIEVEDMSGS","t_orga"),orga,null)).toString());
						}
					}catch(SQLException exp){
					}
					try {
						if (result.getString("t_mess") != null) {
							mess = result.getString("t_mess");
							wheresClone.add(new StringBuffer("t_mess = ").
							append(formatQuery.formatValue(findColumnType("EDIRECIEVEDMSGS","t_mess"),mess,null)).toString());
						}
					}catch(SQLException exp){
					}
					// t_reno, t_bano, t_msno, t_user, t_orga and t_mess go through stringToHex,
					// t_ckon through intToHex with true, t_orno and t_btno through the
					// one-argument intToHex, and t_rcvt through smallIntToHex.
					String hexReno = null, hexBano = null, hexCkon = null, hexOrno = null, hexRcvt = null, hexMsno = null, hexUser = null, hexBtno = null, hexOrga = null, hexMess = null;
					if(reno != null)
						hexReno = HexConverter.stringToHex(reno);
					if(bano != null)
						hexBano = HexConverter.stringToHex(bano);
					if(ckon != null)
						hexCkon = HexConverter.intToHex(ckon, true);
					if(orno != null)
						hexOrno = HexConverter.intToHex(orno);
					// As with t_ddta in the sales-line method, a non-null t_rcvd becomes eight
					// zero characters, which hash2 and hash4 use directly.
					if(rcvd != null)
						rcvd = "00000000";
					if(rcvt != null)
						hexRcvt = HexConverter.smallIntToHex(rcvt);
					if(msno != null)
						hexMsno = HexConverter.stringToHex(msno);
					if(user != null)
						hexUser = HexConverter.stringToHex(user);
					if(btno != null)
						hexBtno = HexConverter.intToHex(btno);
					if(orga != null)
						hexOrga = HexConverter.stringToHex(orga);
					if(mess != null)
						hexMess = HexConverter.stringToHex(mess);
					// The key parts appear in differing orders: reno-bano-ckon-orno in hash1 and
					// hash6, and ckon-orno-reno-bano in hash2 to hash5. Continuing the example:
					// hash3 = 0x + stringToHex("M") + ckon hex + orno hex + reno hex + bano hex.
					if((byte)(effectedHash & 1) == 1)
						updatesClone.add(new StringBuffer("hash1 = 0x").append(hexReno).append(hexBano).append(hexCkon).append(hexOrno).toString());
					if((byte)(effectedHash & 2) == 2)
						updatesClone.add(new StringBuffer("hash2 = 0x").append(rcvd).append(hexRcvt).append(hexCkon).append(hexOrno).append(hexReno).append(hexBano).toString());
					if((byte)(effectedHash & 4) == 4)
						updatesClone.add(new StringBuffer("hash3 = 0x").append(hexMsno).append(hexCkon).append(hexOrno).append(hexReno).append(hexBano).toString());
					if((byte)(effectedHash & 8) == 8)
						updatesClone.add(new StringBuffer("hash4 = 0x").append(hexUser).append(rcvd).append(hexRcvt).append(hexCkon).append(hexOrno).append(hexReno).append(hexBano).toString());
					if((byte)(effectedHash & 0x10) == 16)
						updatesClone.add(new StringBuffer("hash5 = 0x").append(hexCkon).append(hexOrno).append(hexReno).append(hexBano).toString());
					if((byte)(effectedHash & 0x20) == 32)
						updatesClone.add(new StringBuffer("hash6 = 0x").append(hexBtno).append(hexOrga).append(hexMess).append(hexReno).append(hexBano).append(hexCkon).append(hexOrno).toString());
					if(sql.length() > 0)
						sql += "; ";
					sql = sql + formatQuery.formatUpdate(tablename, updatesClone, wheresClone);
				}while(result.next());
			}
			return sql;
		}catch(Exception e){
			try{
				statement.close();
			}catch(SQLException sqle){
		    }
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Acknowledgement-code version with one hash, t_orno then t_pono; setting either one rebuilds
	 * it.
	 */
	public String checkSalesACKCodesUpdateImpact(String tablename, 
			Vector updates, Vector wheres) {
		int i;
		String temp, sql, orno, pono, select;
		Vector wheresClone, updatesClone;
		ResultSet result;
		byte effectedHash;
		effectedHash = 0;
		temp = null;
		sql = null;
		orno = null;
		pono = null;
		for (i = 0; i < updates.size(); i++) {
			temp = (String) updates.get(i);
			if (temp.regionMatches(true, 0, "t_orno", 0, 6))
				orno = temp.substring(temp.indexOf("=") + 1, temp.length())
						.trim();
			if (temp.regionMatches(true, 0, "t_pono", 0, 6))
				pono = temp.substring(temp.indexOf("=") + 1, temp.length())
						.trim();
		}
		if (orno != null)
			effectedHash |= 1;
		if (pono != null)
			effectedHash |= 1;
		if (effectedHash == 0)
			return null;
		select = "";
		if (orno == null)
			select = "t_orno";
		if (pono == null)
			select += (select.length() > 0 ? ", " : "") + "t_pono";
		// When both columns are being set nothing is left to fetch, so SELECT 1 still lists the
		// matching rows; each row then gets the same where clause.
		if (select.length() == 0)
			select = "1";
		sql = new StringBuffer().append("SELECT ").append(select).
				append(" FROM ").append(tablename).append(' ').
				append(formatQuery.formatWhere(wheres)).toString();
		result = null;
		try {
			result = executeQuery(sql);
		} catch (Exception e) {
			try {
				statement.close();
			} catch (SQLException sqle) {
			}
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
		try {
			sql = "";
			if (result != null) {
				result.absolute(1);
				// Same row loop as the other methods; only columns that were selected are added to
				// the where clause.
				do {
					wheresClone = (Vector) wheres.clone();
					updatesClone = (Vector) updates.clone();
					try {
						if (result.getString("t_orno") != null) {
							orno = result.getString("t_orno");
							wheresClone
									.add(new StringBuffer("t_orno = ")
											.append(
													formatQuery
															.formatValue(
																	findColumnType(
																			"SALESACKCODES",
																			"t_orno"),
																	orno, null))
											.toString());
						}
					} catch (SQLException exp) {
					}
					try {
						if (result.getString("t_pono") != null) {
							pono = result.getString("t_pono");
							wheresClone
									.add(new StringBuffer("t_pono = ")
											.append(
													formatQuery
															.formatValue(
																	findColumnType(
																			"SALESACKCODES",
																			"t_pono"),
																	pono, null))
											.toString());
						}
					} catch (SQLException exp) {
					}
					String hexOrno = null, hexPono = null;
					if (orno != null)
						hexOrno = HexConverter.intToHex(orno);
					if (pono != null)
						hexPono = HexConverter.smallIntToHex(pono);
					// hash1 = 0x + intToHex(orno) + smallIntToHex(pono), using new values for
					// updated columns and row values otherwise.
					if ((byte) (effectedHash & 1) == 1)
						updatesClone.add(new StringBuffer("hash1 = 0x")
								.append(hexOrno).append(hexPono).toString());
					if (sql.length() > 0)
						sql += "; ";
					sql = sql
							+ formatQuery.formatUpdate(tablename, updatesClone,
									wheresClone);
				} while (result.next());
			}
			return sql;
		} catch (Exception e) {
			try {
				statement.close();
			} catch (SQLException sqle) {
			}
			String msg = e.getMessage();
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Finds the node named by the table key, scans its children in order and returns the
	 * lower-cased type attribute of the first child whose column attribute, lower-cased, equals
	 * column. Children without a column attribute are skipped, and null is returned when none
	 * matches. Only the stored name is lower-cased, so column must already be lower case, as every
	 * caller here passes it.
	 */
	String findColumnType(String type,String column) {
        List l = dataDictionary.getRootTree().findNodeByName(type).getAllChildren();
        String columnType = null;
		for (int i=0; i< l.size();i++)
		{
           String columnName = ((INode)l.get(i)).getAttribute(ATTR_COLUMN);
		   if (columnName == null)
			  continue;

		   if (columnName.toLowerCase().equals(column)) {
			   columnType = ((INode)l.get(i)).getAttribute(ATTR_TYPE).toLowerCase();
  			   break;
		   }
		}

		return columnType;
	}

	/**
	 * Runs a query on a new scroll-insensitive, read-only Statement; that cursor type is what lets
	 * the callers jump to the first row with absolute(1). The previous statement is closed first,
	 * so a ResultSet from an earlier call can no longer be read. A SQLException is logged and
	 * rethrown as an IllegalArgumentException carrying the driver's text.
	 */
	public ResultSet executeQuery(String query) {
		try{
			if(statement != null)
				statement.close();
			statement = dbConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			return statement.executeQuery(query);
		}catch(SQLException sqle){
			String msg = new StringBuffer("Error:  Failed to execute query, ").append(sqle.toString()).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * Stores the collaborators without touching the database; statement stays null until the first
	 * query, so executeQuery skips its close on that first call.
	 */
	UpdatImpact(ILogger logger, FormatQry formatQuery, Connection dbConn, IDocument dataDictionary) {
		this.logger = logger;
		this.formatQuery = formatQuery;
		this.dbConn = dbConn;
		this.dataDictionary = dataDictionary;
	}
}
