/*
 * Fills in full column/value lists for several record kinds, so each row gets a complete set of
 * columns with extra keys named hash1, hash2 and so on. Each public method whose name ends in
 * Required works the same way. It starts from a hashtable of per-column defaults written as SQL
 * literal text: quoted padded strings, bare numbers, or CONVERT expressions for today's date. It
 * then overlays the caller's parallel columns and values vectors. Next it builds the hash entries
 * by appending HexConverter output for chosen fields to the prefix "0x". Finally it flattens the
 * table into the public columns and values vectors. salesRequired can also swap a small t_orno for
 * a number that getSalesOrderNumber draws from a counter row through the constructor's connection.
 * Read results before the next call, and call setLogger before any method that logs.
 */
package com.cydetia.baan;

import com.cydetia.common.ILogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance holds its result in the public columns and values fields. Every method ending in
 * Required replaces both fields wholesale, so a second call on the same object discards the first
 * call's output.
 */
public class HardcodedValues{
	private ILogger logger;
	/**
	 * Column names from the last call. Entry i here names the value at index i of values, because
	 * both vectors are filled in the same loop iteration. The order across entries follows
	 * Hashtable enumeration, so it is unspecified.
	 */
	public Vector columns;
	public Vector values;
	/**
	 * Only getSalesOrderNumber uses this connection, to read and then advance a counter row. The
	 * other methods work purely in memory.
	 */
	private Connection dbConn;
	/**
	 * Must be called before salesRequired, salesLineRequired, salesAddressRequired or
	 * getSalesOrderNumber. These methods log unconditionally, and the constructor leaves logger
	 * null.
	 */
	public void setLogger(ILogger logger){
		this.logger = logger;
	}
	/**
	 * Customer variant. It merges caller input over setCustomerDefaults, then derives hash1
	 * through hash7. Six of them end in the converted t_cuno, and one starts with the converted
	 * t_cuno. The other fields come first: the search key, country plus postal code, telephone, a
	 * t_pctf value, t_ccor, or t_crra.
	 */
	public void custRequired(Vector columns, Vector values){
		Hashtable custHash = new Hashtable();
		// Defaults go in first so that the merge loop below can override any of them. Columns the
		// caller omits keep their default literal.
		custHash = setCustomerDefaults(custHash);
		
		// columns and values must be parallel. If values is shorter than columns, elementAt
		// throws. Extra trailing values are ignored. A repeated column name keeps its last value.
		// Hashtable rejects null keys and values, so a null in either vector throws here.
		for (int i=0;i<columns.size();i++){
			custHash.put(columns.elementAt(i),values.elementAt(i));
		}
		// The converters receive the stored text exactly as it sits in the table, surrounding
		// quotes and padding included. So a caller-supplied t_cuno must follow the same quoting
		// convention as the defaults, or the hash will differ.
		custHash.put("hash1", ( new StringBuffer("0x").append( HexConverter.stringToHex((String)(custHash.get("t_cuno"))))).toString());
		custHash.put("hash2", ( new StringBuffer("0x").append( HexConverter.stringToHex(new StringBuffer().append((String)custHash.get("t_seak")).append((String)custHash.get("t_cuno")).toString()))).toString());
		custHash.put("hash3", (new StringBuffer("0x").append( HexConverter.stringToHex(new StringBuffer().append(((String)custHash.get("t_ccty"))).append(((String)custHash.get("t_pstc"))).append(((String)custHash.get("t_cuno"))).toString()))).toString());
		custHash.put("hash4", (new StringBuffer("0x").append( HexConverter.stringToHex(new StringBuffer().append(((String)custHash.get("t_telp"))).append(((String)custHash.get("t_cuno"))).toString()))).toString());
		custHash.put("hash5", (new StringBuffer("0x").append( HexConverter.stringToHex(new StringBuffer().append(((String)custHash.get("t_pctf"))).append(((String)custHash.get("t_cuno"))).toString()))).toString());
		custHash.put("hash6", (new StringBuffer("0x").append( HexConverter.stringToHex(new StringBuffer().append(((String)custHash.get("t_cuno"))).append(((String)custHash.get("t_ccor"))).toString()))).toString());
		// t_crra is a number rather than a quoted string. It goes through intToHex instead of
		// stringToHex, and its output is placed ahead of the customer number in hash7.
		String crra=HexConverter.intToHex((String)custHash.get("t_crra"));
		custHash.put("hash7", (new StringBuffer("0x").append(crra).append((HexConverter.stringToHex((String)custHash.get("t_cuno"))))).toString());
		
		Vector cols = new Vector();
		Vector vals = new Vector();
		String key;
		String value;
		// Copies each key and value into two new vectors in one pass so that the indices stay
		// aligned. Every key and value must be a String, or the casts throw ClassCastException.
		for(Enumeration enumeration = custHash.keys(); enumeration.hasMoreElements();){
			key = (String)enumeration.nextElement();
			value = (String)custHash.get(key);
			cols.add(key);
			vals.add(value);			
		}
				
		// The clones are what get published. A later call builds fresh local vectors, so earlier
		// published vectors are not touched.
		this.columns = (Vector)cols.clone();
		this.values = (Vector)vals.clone();
	}
	/**
	 * Inventory variant. Its three hash entries are permutations of the same converted fields,
	 * warehouse, item and t_cntr, with hash3 also carrying the converted t_llcd between t_cntr and
	 * the warehouse.
	 */
	public void invRequired(Vector columns, Vector values){
		Hashtable invHash = new Hashtable();
		invHash = setInventoryDefaults(invHash);
		
		for (int i=0;i<columns.size();i++){
			invHash.put(columns.elementAt(i),values.elementAt(i));
		}

		// native code parameters
		String cwar=HexConverter.stringToHex((String)invHash.get("t_cwar"));
		String item=HexConverter.stringToHex((String)invHash.get("t_item"));
		String cntr=HexConverter.stringToHex((String)invHash.get("t_cntr"));
		// t_llcd uses the two-argument intToHex with true. The other numeric fields in this file
		// that take that form are t_kitm, t_osys, t_ncst, t_repi, t_cont, t_ckor and t_ckon.
		String llcd=HexConverter.intToHex((String)invHash.get("t_llcd"),true);
		
		// The field order inside each hash is significant. hash1 and hash2 contain the same three
		// parts but in different order, so reordering the appends changes the produced value.
		invHash.put("hash1", (new StringBuffer("0x").append(cwar).append(item).append(cntr)).toString());
		invHash.put("hash2", (new StringBuffer("0x").append(item).append(cntr).append(cwar)).toString());
		invHash.put("hash3", (new StringBuffer("0x").append(item).append(cntr).append(llcd).append(cwar)).toString());
		
		Vector cols = new Vector();
		Vector vals = new Vector();
		String key;
		String value;
		for(Enumeration enumeration = invHash.keys(); enumeration.hasMoreElements();){
			key = (String)enumeration.nextElement();
			value = (String)invHash.get(key);
			cols.add(key);
			vals.add(value);			
		}
				
		this.columns = (Vector)cols.clone();
		this.values = (Vector)vals.clone();
	}
		/**
		 * Sales order variant. It differs from the others by possibly assigning a real order
		 * number and by returning it. The return value is the new number as text, or an empty
		 * string when the supplied t_orno was used unchanged.
		 */
		public String salesRequired(Vector columns, Vector values){
			String actual_orno="";
			
		logger.info("entered into sales required");
		Hashtable salesHash = new Hashtable();
		salesHash = setSalesDefaults(salesHash);
		
		for (int i=0;i<columns.size();i++){
			salesHash.put(columns.elementAt(i),values.elementAt(i));
		}
		// The caller must supply t_orno as plain integer text. Its default is an empty string, and
		// new Integer on that, or on any non-numeric text, throws NumberFormatException before any
		// hash is built.
		String temp = (String)salesHash.get("t_orno");
		Integer temporno=new Integer(temp);
		int temp_orno=temporno.intValue();
		logger.info(new StringBuffer("input sales order number is ").append(temp_orno).toString());
		
		// small order numbers are group numbers; the real number comes from the first free number table
		if(temp_orno>0 && temp_orno<100){
			  logger.info("tobin - input sales order number has to be calculated ");
			  // getSalesOrderNumber throws IllegalArgumentException on any failure. No result
			  // vectors are produced then, and columns and values keep whatever the previous call
			  // left.
			  actual_orno = new StringBuffer().append(getSalesOrderNumber(temp_orno)).toString();
			  salesHash.put("t_orno", actual_orno);
		}
		// Reads t_orno after the possible replacement, so every hash below encodes the allocated
		// number rather than the group number.
		String orno=HexConverter.intToHex((String)salesHash.get("t_orno"));
		String cuno = HexConverter.stringToHex((String)salesHash.get("t_cuno"));
		String refa = HexConverter.stringToHex((String)salesHash.get("t_refa"));
		String crep  = HexConverter.intToHex((String)salesHash.get("t_crep"));
		String eono = HexConverter.stringToHex((String)salesHash.get("t_eono"));
		
		// hash1 is the order number alone. hash2 through hash5 each put one or two further fields
		// first (customer, representative plus customer, reference, or customer plus t_eono) and
		// end with the order number.
		salesHash.put("hash1", ( new StringBuffer("0x").append(orno)).toString());
		salesHash.put("hash2", (new StringBuffer("0x").append(cuno).append(orno)).toString());
		salesHash.put("hash3", (new StringBuffer("0x").append(crep).append(cuno).append(orno).toString()));
		salesHash.put("hash4", (new StringBuffer("0x").append(refa).append(orno)).toString());
		salesHash.put("hash5", (new StringBuffer("0x").append(cuno).append(eono).append(orno)).toString());
		
		Vector cols = new Vector();
		Vector vals = new Vector();
		String key;
		String value;
		for(Enumeration enumeration = salesHash.keys(); enumeration.hasMoreElements();){
			key = (String)enumeration.nextElement();
			value = (String)salesHash.get(key);
			cols.add(key);
			vals.add(value);			
		}
				
		this.columns = (Vector)cols.clone();
		this.values = (Vector)vals.clone();
		// The returned string lets the caller learn the allocated number, which is also stored
		// under t_orno in values.
		return(actual_orno);
	}
	/**
	 * Item variant with twelve hash entries. Most are one converted field followed by the
	 * converted item code. hash6 joins three numeric fields before the item. hash11 and hash12
	 * share the t_reli plus t_cntr plus item suffix, and hash11 also puts t_cont in front.
	 */
	public void itemRequired(Vector columns, Vector values){
		Hashtable itemHash = new Hashtable();
		itemHash = setItemDefaults(itemHash);
		
		for (int i=0;i<columns.size();i++){
			itemHash.put(columns.elementAt(i),values.elementAt(i));
		}
		
		//native code generation parameters

		String item=HexConverter.stringToHex((String)itemHash.get("t_item"));
		String kitm=HexConverter.intToHex((String)itemHash.get("t_kitm"),true);
		String osys=HexConverter.intToHex((String)itemHash.get("t_osys"),true);
		String seak=HexConverter.stringToHex((String)itemHash.get("t_seak"));
		String seab=HexConverter.stringToHex((String)itemHash.get("t_seab"));
		String llcd=HexConverter.intToHex((String)itemHash.get("t_llcd"),true);
		String ncst=HexConverter.intToHex((String)itemHash.get("t_ncst"),true);
		// t_mrpi goes through smallIntToHex, unlike the other numeric item fields. BOM position,
		// sequence and operation numbers, sales line and address positions, and t_rcvt use the
		// same converter.
		String mrpi=HexConverter.smallIntToHex((String)itemHash.get("t_mrpi"));
		String csig=HexConverter.stringToHex((String)itemHash.get("t_csig"));
		String citg=HexConverter.stringToHex((String)itemHash.get("t_citg"));
		String repi=HexConverter.intToHex((String)itemHash.get("t_repi"),true);
		String ccit=HexConverter.stringToHex((String)itemHash.get("t_ccit"));
		String cont=HexConverter.intToHex((String)itemHash.get("t_cont"),true);
		String reli=HexConverter.stringToHex((String)itemHash.get("t_reli"));
		String cntr=HexConverter.stringToHex((String)itemHash.get("t_cntr"));
		
		itemHash.put("hash1", ( new StringBuffer("0x").append(item)).toString());
		itemHash.put("hash2", ( new StringBuffer("0x").append(kitm).append(item)).toString());
		itemHash.put("hash3", ( new StringBuffer("0x").append(osys).append(item)).toString());
		itemHash.put("hash4", ( new StringBuffer("0x").append(seak).append(item)).toString());
		itemHash.put("hash5", ( new StringBuffer("0x").append(seab).append(item)).toString());
		// Three numeric parts in a row: t_llcd and t_ncst go through intToHex with true, and
		// t_mrpi goes through smallIntToHex. Their order must stay as written, because the output
		// is a plain concatenation with no separators.
		itemHash.put("hash6", ( new StringBuffer("0x").append(llcd).append(ncst).append(mrpi).append(item)).toString());
		itemHash.put("hash7", ( new StringBuffer("0x").append(csig).append(item)).toString());
		itemHash.put("hash8", ( new StringBuffer("0x").append(citg).append(item)).toString());
		itemHash.put("hash9", ( new StringBuffer("0x").append(repi).append(item)).toString());
		itemHash.put("hash10", ( new StringBuffer("0x").append(ccit).append(item)).toString());
		itemHash.put("hash11", ( new StringBuffer("0x").append(cont).append(reli).append(cntr).append(item)).toString());
		itemHash.put("hash12", ( new StringBuffer("0x").append(reli).append(cntr).append(item)).toString());
		
		Vector cols = new Vector();
		Vector val = new Vector();
		String keys;
		String value;
		for(Enumeration enumeration = itemHash.keys(); enumeration.hasMoreElements();){
			keys = (String)enumeration.nextElement();
			value = (String)itemHash.get(keys);
			cols.add(keys);
			val.add(value);			
		}
				
		this.columns = (Vector)cols.clone();
		this.values = (Vector)val.clone();
	}
	/**
	 * Bill-of-material variant. Every hash ends with position then sequence. hash2 puts the t_sitm
	 * value in front of the main item, and hash3 puts the operation number between the main item
	 * and the position.
	 */
	public void BOMRequired(Vector columns, Vector values){
		Hashtable BOMHash = new Hashtable();
		BOMHash = setBOMDefaults(BOMHash);
		
		for (int i=0;i<columns.size();i++){
			BOMHash.put(columns.elementAt(i),values.elementAt(i));
		}
		
		//native parameters setting
		String mitm=HexConverter.stringToHex((String)BOMHash.get("t_mitm"));
		// With the defaults, position is 10 and sequence is 1. A caller who supplies only t_mitm
		// therefore still gets numeric text for all three smallIntToHex calls.
		String pono=HexConverter.smallIntToHex((String)BOMHash.get("t_pono"));
		String seqn=HexConverter.smallIntToHex((String)BOMHash.get("t_seqn"));
		String sitm=HexConverter.stringToHex((String)BOMHash.get("t_sitm"));		
		String opno=HexConverter.smallIntToHex((String)BOMHash.get("t_opno"));

		// hash1 is the base layout: main item, position, sequence. The other two hashes insert one
		// extra field into this base.
		BOMHash.put("hash1", (new StringBuffer("0x").append(mitm).append(pono).append(seqn)).toString());
		BOMHash.put("hash2", (new StringBuffer("0x").append(sitm).append(mitm).append(pono).append(seqn)).toString());
		BOMHash.put("hash3", (new StringBuffer("0x").append(mitm).append(opno).append(pono).append(seqn)).toString());

		Vector cols = new Vector();
		Vector vals = new Vector();
		String keys;
		String value;
		for(Enumeration enumeration = BOMHash.keys(); enumeration.hasMoreElements();){
			keys = (String)enumeration.nextElement();
			value = (String)BOMHash.get(keys);
			cols.add(keys);
			vals.add(value);			
		}
				
		this.columns = (Vector)cols.clone();
		this.values = (Vector)vals.clone();
	}
		
	/**
	 * Purchase order variant. Unlike salesRequired, it never allocates a number, so t_orno is
	 * passed to intToHex exactly as supplied. Its default is an empty string.
	 */
	public void purchaseRequired(Vector columns, Vector values){
		Hashtable purchaseHash = new Hashtable();
		purchaseHash = setPurchaseDefaults(purchaseHash);
		
		for (int i=0;i<columns.size();i++){
			purchaseHash.put(columns.elementAt(i),values.elementAt(i));
		}
		//the values which are passed in the situation for the native code to be generated

		String orno=HexConverter.intToHex((String)purchaseHash.get("t_orno"));
		String suno=HexConverter.stringToHex((String)purchaseHash.get("t_suno"));
		String refa=HexConverter.stringToHex((String)purchaseHash.get("t_refa"));
		
		//native call parameters setting
		purchaseHash.put("hash1", ( new StringBuffer("0x").append(orno)).toString());
		purchaseHash.put("hash2", (new StringBuffer("0x").append(suno).append(orno)).toString());
		purchaseHash.put("hash3", (new StringBuffer("0x").append(refa).append(orno)).toString());
		
		Vector cols = new Vector();
		Vector vals = new Vector();
		String keys;
		String value;
		for(Enumeration enumeration = purchaseHash.keys(); enumeration.hasMoreElements();){
			keys = (String)enumeration.nextElement();
			value = (String)purchaseHash.get(keys);
			cols.add(keys);
			vals.add(value);			
		}
				
		this.columns = (Vector)cols.clone();
		this.values = (Vector)vals.clone();
	}
		/**
		 * Sales line variant. It logs on entry and logs the sizes of both input vectors, which
		 * makes a mismatch between columns and values visible in the log before the merge loop can
		 * fail on it.
		 */
		public void salesLineRequired(Vector columns, Vector values){
		logger.info("tobin - inside hardc coded values");
		logger.info(new StringBuffer("column size, values size ").append(columns.size()).append(',').append(values.size()).toString());
		
		Hashtable salesLineHash = new Hashtable();
		salesLineHash = setSalesLineDefaults(salesLineHash);
		
		for (int i=0;i<columns.size();i++){
			salesLineHash.put(columns.elementAt(i),values.elementAt(i));
		}
			
		//native parameters setting
		String orno=HexConverter.intToHex((String)salesLineHash.get("t_orno"));
		String pono=HexConverter.smallIntToHex((String)salesLineHash.get("t_pono"));
		String cuno=HexConverter.stringToHex((String)salesLineHash.get("t_cuno"));
		String item=HexConverter.stringToHex((String)salesLineHash.get("t_item"));
		String cntr=HexConverter.stringToHex((String)salesLineHash.get("t_cntr"));
		String cprj=HexConverter.stringToHex((String)salesLineHash.get("t_cprj"));
		// The date part used in hash2 and hash3 is this fixed eight-character text. It is not
		// derived from the t_ddta value placed in the table.
		String ddta="00000000";
		String cpva=HexConverter.stringToHex((String)salesLineHash.get("t_cpva"));
		String eono=HexConverter.stringToHex((String)salesLineHash.get("t_eono"));
		String epos=HexConverter.stringToHex((String)salesLineHash.get("t_epos"));
		String eseq=HexConverter.stringToHex((String)salesLineHash.get("t_eseq"));

		// hash1 is order plus position. hash2 and hash3 include the fixed date text. Every one of
		// the six hashes ends with the order number followed by the position.
		salesLineHash.put("hash1", (new StringBuffer("0x").append(orno).append(pono)).toString());
		salesLineHash.put("hash2", (new StringBuffer("0x").append(cprj).append(item).append(cntr).append(ddta).append(cuno).append(orno).append(pono)).toString());
		salesLineHash.put("hash3", (new StringBuffer("0x").append(ddta).append(cuno).append(orno).append(pono)).toString());
		salesLineHash.put("hash4", (new StringBuffer("0x").append(cprj).append(orno).append(pono)).toString());
		salesLineHash.put("hash5", (new StringBuffer("0x").append(cpva).append(orno).append(pono)).toString());
		salesLineHash.put("hash6", (new StringBuffer("0x").append(cuno).append(eono).append(epos).append(eseq).append(orno).append(orno).append(pono)).toString());
		
		Vector cols = new Vector();
		Vector vals = new Vector();
		String keys;
		String value;
		for(Enumeration enumeration = salesLineHash.keys(); enumeration.hasMoreElements();){
			keys = (String)enumeration.nextElement();
			value = (String)salesLineHash.get(keys);
			cols.add(keys);
			vals.add(value);			
		}
				
		this.columns = (Vector)cols.clone();
		this.values = (Vector)vals.clone();
	}
	/**
	 * Sales address variant with a single hash: order number, position and t_ckor, in that order.
	 * It logs after building it.
	 */
	public void salesAddressRequired(Vector columns, Vector values){
		Hashtable salesAddressHash = new Hashtable();
		salesAddressHash = setSalesAddressDefaults(salesAddressHash);
		
		for (int i=0;i<columns.size();i++){
			salesAddressHash.put(columns.elementAt(i),values.elementAt(i));
		}

		//native parameters settting
		String orno=HexConverter.intToHex((String)salesAddressHash.get("t_orno"));
		String pono=HexConverter.smallIntToHex((String)salesAddressHash.get("t_pono"));
		// The defaults set t_orno, t_pono and t_ckor to "0", so all three numeric converters get
		// numeric text even when the caller gives none of them.
		String ckor=HexConverter.intToHex((String)salesAddressHash.get("t_ckor"),true);
		
		salesAddressHash.put("hash1", (new StringBuffer("0x").append(orno).append(pono).append(ckor)).toString());
		logger.info("tobin - sales address required hash1");
		
		Vector cols = new Vector();
		Vector vals = new Vector();
		String keys;
		String value;
		for(Enumeration enumeration = salesAddressHash.keys(); enumeration.hasMoreElements();){
			keys = (String)enumeration.nextElement();
			value = (String)salesAddressHash.get(keys);
			cols.add(keys);
			vals.add(value);			
		}
				
		this.columns = (Vector)cols.clone();
		this.values = (Vector)vals.clone();
	}
	/**
	 * Received EDI message variant. Every hash contains the converted t_ckon, t_orno, t_reno and
	 * t_bano values, but in different orders and with different leading fields.
	 */
	public void EDIRecievedMSGSRequired(Vector columns, Vector values){
		Hashtable EDIRecievedMSGSHash = new Hashtable();
		EDIRecievedMSGSHash = setEDIRecievedMSGSDefaults(EDIRecievedMSGSHash);
		
		for (int i=0;i<columns.size();i++){
			EDIRecievedMSGSHash.put(columns.elementAt(i),values.elementAt(i));
		}
		
		//native parameters
		String reno=HexConverter.stringToHex((String)(EDIRecievedMSGSHash.get("t_reno")));
		String orno=HexConverter.intToHex((String)(EDIRecievedMSGSHash.get("t_orno")));
		String bano=HexConverter.stringToHex((String)(EDIRecievedMSGSHash.get("t_bano")));
		// As with the sales line date, the received-date portion of hash2 and hash4 is fixed
		// eight-character text. It does not come from the t_rcvd CONVERT expression stored in the
		// table.
		String rcvd="00000000";
		String rcvt=HexConverter.smallIntToHex((String)(EDIRecievedMSGSHash.get("t_rcvt")));
		String ckon=HexConverter.intToHex((String)(EDIRecievedMSGSHash.get("t_ckon")),true);
		String msno=HexConverter.stringToHex((String)(EDIRecievedMSGSHash.get("t_msno")));
		String user=HexConverter.stringToHex((String)(EDIRecievedMSGSHash.get("t_user")));
		String btno=HexConverter.intToHex((String)(EDIRecievedMSGSHash.get("t_btno")));
		String orga=HexConverter.stringToHex((String)(EDIRecievedMSGSHash.get("t_orga")));
		String mess=HexConverter.stringToHex((String)(EDIRecievedMSGSHash.get("t_mess")));
		
		// hash1 has t_reno, t_bano, t_ckon, t_orno. hash5 has t_ckon, t_orno, t_reno, t_bano.
		// hash6 leads with batch, organisation and message, then uses the same order as hash1.
		EDIRecievedMSGSHash.put("hash1", (new StringBuffer("0x").append( reno).append(bano).append(ckon).append(orno)).toString());
		EDIRecievedMSGSHash.put("hash2", (new StringBuffer("0x").append(rcvd).append(rcvt).append(ckon).append(orno).append(reno).append(bano)).toString());
		EDIRecievedMSGSHash.put("hash3", (new StringBuffer("0x").append( msno).append( ckon).append( orno).append( reno).append( bano)).toString());
		EDIRecievedMSGSHash.put("hash4", (new StringBuffer("0x").append(user).append(rcvd).append(rcvt).append(ckon).append(orno).append(reno).append(bano)).toString());
		EDIRecievedMSGSHash.put("hash5", (new StringBuffer("0x").append( ckon).append( orno).append( reno).append( bano)).toString());
		EDIRecievedMSGSHash.put("hash6", (new StringBuffer("0x").append( btno).append( orga).append( mess).append( reno).append( bano).append( ckon).append( orno)).toString());
		
		Vector cols = new Vector();
		Vector vals = new Vector();
		String keys;
		String value;
		for(Enumeration enumeration = EDIRecievedMSGSHash.keys(); enumeration.hasMoreElements();){
			keys = (String)enumeration.nextElement();
			value = (String)EDIRecievedMSGSHash.get(keys);
			cols.add(keys);
			vals.add(value);			
		}
				
		this.columns = (Vector)cols.clone();
		this.values = (Vector)vals.clone();
	}
	/**
	 * Sales acknowledgement code variant. Its single hash1 is the order number followed by the
	 * position, built just as the sales line's hash1 is.
	 */
	public void salesACKCodesRequired(Vector columns, Vector values){
		Hashtable salesACKCodesHash = new Hashtable();
		salesACKCodesHash = setSalesACKCodesDefaults(salesACKCodesHash);
		
		for (int i=0;i<columns.size();i++){
			salesACKCodesHash.put(columns.elementAt(i),values.elementAt(i));
		}
		// native parameters setting
		String orno=HexConverter.intToHex((String)salesACKCodesHash.get("t_orno"));
		String pono=HexConverter.smallIntToHex((String)salesACKCodesHash.get("t_pono"));
		
		salesACKCodesHash.put("hash1", (new StringBuffer("0x").append(orno).append(pono)).toString());

		Vector cols = new Vector();
		Vector vals = new Vector();
		String keys;
		String value;
		for(Enumeration enumeration = salesACKCodesHash.keys(); enumeration.hasMoreElements();){
			keys = (String)enumeration.nextElement();
			value = (String)salesACKCodesHash.get(keys);
			cols.add(keys);
			vals.add(value);			
		}
				
		this.columns = (Vector)cols.clone();
		this.values = (Vector)vals.clone();
	}

	/**
	 * Fills the given table in place with customer defaults and returns the same table. Quoted
	 * strings keep fixed space padding inside the quotes, and numeric columns are bare digit
	 * strings.
	 */
	private final Hashtable  setCustomerDefaults(Hashtable custHash){
		
		custHash.put("t_cuno","\'\'");
		
		custHash.put("t_ctit", "'   '");
		custHash.put("t_nama", "'                            No Name'");
		custHash.put("t_namb", "'                              '");
		custHash.put("t_namc", "'                              '");
		custHash.put("t_namd", "'                              '");
		custHash.put("t_name", "'                              '");
		custHash.put("t_namf", "'                              '");
		custHash.put("t_pstc", "'          '");
		custHash.put("t_comp", "00550");
		custHash.put("t_creg", "'   '");
		custHash.put("t_pcpr", "'      '");
		custHash.put("t_pctx", "'      '");
		custHash.put("t_pctf", "'      '");
		custHash.put("t_sndr", "2");
		custHash.put("t_crte", "'     '");
		custHash.put("t_cdel", "'   '");
		custHash.put("t_ccor", "'   '");
		custHash.put("t_refa", "'                              '");
		
		custHash.put("t_refp", "'                              '");
		custHash.put("t_osno", "'               '");
		custHash.put("t_telp", "'               '");
		custHash.put("t_telx", "'               '");
		custHash.put("t_tefx", "'               '");
		custHash.put("t_seak", "'                '");
		custHash.put("t_cbrn", "'      '");
		custHash.put("t_cban", "'   '");
		custHash.put("t_crep", "0000000000");
		
		custHash.put("t_cfrw", "'   '");
		custHash.put("t_cpay", "'001'");
		custHash.put("t_ccrs", "'   '");
		custHash.put("t_cdec", "'   '");
		custHash.put("t_ccty", "'USA'");
		
		custHash.put("t_clan", "' EN'");
		custHash.put("t_ccur", "'USD'");
		custHash.put("t_cvyn", "1");
		custHash.put("t_crlr", "000000000000000");
		custHash.put("t_clin", "000000000000000");
		
		
		custHash.put("t_ccic", "'   '");
		custHash.put("t_rfci", "'               '");
		custHash.put("t_edci", "'                       '");
		custHash.put("t_mrem", "'   '");
		custHash.put("t_eded", "00000");
		custHash.put("t_cnpa", "1");
		custHash.put("t_itpr", "2");
		custHash.put("t_ncin", "0");
		custHash.put("t_cinm", "'   '");
		custHash.put("t_infq", "00000");
		custHash.put("t_lidt", "'                       '");
		
		
		custHash.put("t_ccus", "'      '");
		custHash.put("t_back", "1");
		custHash.put("t_cpls", "'   '");
		custHash.put("t_scom", "2");
		custHash.put("t_pldd", "'   '");
		
		
		custHash.put("t_cfcg", "'100'");
		custHash.put("t_ccsu", "'      '");
		custHash.put("t_fovn", "'                    '");
		custHash.put("t_lvdt", "'                       '");
		custHash.put("t_paym", "'   '");
		custHash.put("t_mstm", "'   '");
		custHash.put("t_buor", "000000000000000");
		custHash.put("t_buin", "000000000000000");
		custHash.put("t_odis", "0000000");
		custHash.put("t_cryr", "00000");
		custHash.put("t_tovr_1", "000000000000000");
		custHash.put("t_tovr_2", "000000000000000");
		custHash.put("t_tovr_3", "000000000000000");
		custHash.put("t_tovr_4", "000000000000000");
		custHash.put("t_tovr_5", "000000000000000");
		custHash.put("t_cadr", "'      '");
		custHash.put("t_inrl", "2");
		custHash.put("t_iscn", "00000");
		custHash.put("t_prio", "99");
		custHash.put("t_cotp", "'   '");
		custHash.put("t_trtm", "0");
		custHash.put("t_geoc_l", "'          '");
		custHash.put("t_ackx", "2");
		custHash.put("t_txta", "0000000000");
		custHash.put("t_crra", "0000000000");
		
		custHash.put("t_crbu", "'                              '");
		custHash.put("t_crat", "'   '");
		custHash.put("t_Refcntd", "0000000000");
		custHash.put("t_Refcntu", "0000000000");
		
		//native parameters
		custHash.put("hash1", "0");
		custHash.put("hash2", "0");
		custHash.put("hash3", "0");
		custHash.put("hash4", "0");
		custHash.put("hash5", "0");
		custHash.put("hash6", "0");
		custHash.put("hash7", "0");
		
		return custHash;
		
	}
	/**
	 * Inventory defaults, filled in place and returned. The warehouse defaults to quoted '001',
	 * and t_llcd to "0", so the hash converters always have a value to work on.
	 */
	private final Hashtable setInventoryDefaults(Hashtable invHash){
		
		invHash.put("t_cwar","'001'");
		invHash.put("t_item","''");
		invHash.put("t_cntr","'   '");
		invHash.put("t_wloc","'        '");
		invHash.put("t_uidt","1");
		invHash.put("t_sfst","000000000000000");
		invHash.put("t_csps","'   '");
		invHash.put("t_maxs","999999999");
		invHash.put("t_slmp","0");
		invHash.put("t_serv","0");
		invHash.put("t_scst","000000000000000");
		invHash.put("t_omth","1");
		invHash.put("t_oint","00000");
		invHash.put("t_fodt","'                       '");
		invHash.put("t_mioq","000000000000000");
		invHash.put("t_maoq","99999999");
		invHash.put("t_fioq","1");
		invHash.put("t_ecoq","1");
		invHash.put("t_oqmf","1");
		invHash.put("t_ocst","000000000000000");
		invHash.put("t_auso","2");
		invHash.put("t_cspd","'   '");
		invHash.put("t_cfmd","'   '");
		invHash.put("t_stoc","000000000000000");
		invHash.put("t_ordr","000000000000000");
		invHash.put("t_allo","000000000000000");
		invHash.put("t_hall","000000000000000");
		invHash.put("t_ltdt","'                       '");
		invHash.put("t_lcod","'                       '");
		invHash.put("t_uscu","000000000000000");
		invHash.put("t_usab","000000000000000");
		invHash.put("t_reop","000000000000000");
		invHash.put("t_hstb","000000000000000");
		invHash.put("t_hstd","'                       '");
		invHash.put("t_wist","2");
		invHash.put("t_blck","000000000000000");
		invHash.put("t_qbsi","000000000000000");
		invHash.put("t_lsid","'                       '");
		invHash.put("t_alpl","000000000000000");
		invHash.put("t_llcd","0");
		invHash.put("t_Refcntd","0000000000");
		invHash.put("t_Refcntu","0000000000");
		
		
		//native paramaeters
		invHash.put("hash1", "0");
		invHash.put("hash2", "0");
		invHash.put("hash3", "0");
		

		return invHash;
		
	}
	
	/**
	 * Sales order defaults, filled in place and returned. Three date columns become CONVERT
	 * expressions around today's date, formatted dd/MM/yyyy when this method runs.
	 */
	private final Hashtable setSalesDefaults(Hashtable salesHash){
		
		// This empty default is the one value salesRequired cannot tolerate. The caller must
		// override it with integer text, or the Integer parse fails.
		salesHash.put("t_orno","");
		
		salesHash.put("t_cuno","'  1001'");
		
		salesHash.put("t_cper","'      '");
		salesHash.put("t_comp","550");
		salesHash.put("t_corg","4");
		salesHash.put("t_cpay","'   '");
		salesHash.put("t_cotp","'SN4'");
		
		// Each call creates a new Date, so a call made just before midnight and one made after it
		// produce different date text.
		salesHash.put("t_odat",new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		salesHash.put("t_odis","0000000");
		salesHash.put("t_ccur","'USD'");
		
		salesHash.put("t_fcrt","1");
		salesHash.put("t_rats","1");
		salesHash.put("t_ratf","1");
		salesHash.put("t_ccor","'   '");
		salesHash.put("t_cdel","'   '");
		salesHash.put("t_crep","0000000000");
		
		salesHash.put("t_cfcg","'   '");
		salesHash.put("t_cvyn","1");
		salesHash.put("t_ccrs","'   '");
		salesHash.put("t_cfrw","'   '");
		salesHash.put("t_cpls","'   '");
		salesHash.put("t_pldd","'   '");
		salesHash.put("t_pcpr","'      '");
		salesHash.put("t_pctx","'      '");
		salesHash.put("t_ccty","'USA'");
		salesHash.put("t_clan","' EN'");
		salesHash.put("t_cdec","'   '");
		salesHash.put("t_crte","'     '");
		salesHash.put("t_ddat",	new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());

		salesHash.put("t_futo","1");
		salesHash.put("t_cbrn","'      '");
		salesHash.put("t_creg","'   '");
		salesHash.put("t_refa","'                              '");
		
		salesHash.put("t_refb","'                    '");
		salesHash.put("t_bkyn","0");
		salesHash.put("t_cblc","0");
		salesHash.put("t_prno","0000000000");
		salesHash.put("t_scom","2");
		
		salesHash.put("t_prdt",	new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());

		salesHash.put("t_ctrj","'   '");
		salesHash.put("t_eono","'                              '");
		salesHash.put("t_txta","0000000000");
		salesHash.put("t_txtb","0000000000");
		salesHash.put("t_agen","0");
		salesHash.put("t_Refcntd","0000000000");
		salesHash.put("t_Refcntu","0000000000");
		
		//native parameteres
		salesHash.put("hash1", "0");
		salesHash.put("hash2", "0");
		salesHash.put("hash3", "0");
		salesHash.put("hash4", "0");
		salesHash.put("hash5", "0");
		
		return salesHash;
	}
	/**
	 * Item defaults, filled in place and returned. The numeric fields used by the hash converters
	 * (t_kitm, t_osys, t_llcd, t_ncst, t_mrpi, t_repi, t_cont) all get numeric text here.
	 */
	private final Hashtable setItemDefaults(Hashtable itemHash){
		itemHash.put("t_item","''");
		itemHash.put("t_dsca","'                              '");
		itemHash.put("t_dscb","'        '");
		itemHash.put("t_dscc","'            '");
		itemHash.put("t_dscd","'        '");
		itemHash.put("t_wght","000000000000000");
		itemHash.put("t_seak","'                '");
		itemHash.put("t_seab","'                '");
		itemHash.put("t_kitm","2");
		itemHash.put("t_citg","'   901'");
		itemHash.put("t_ctyp","'   '");
		itemHash.put("t_csel","'   '");
		itemHash.put("t_csig","'   '");
		itemHash.put("t_cvat","'         '");
		itemHash.put("t_txta","0000000000");
		itemHash.put("t_uset","'   700'");
		itemHash.put("t_cuni","'pcs'");
		itemHash.put("t_stgu","'pcs'");
		itemHash.put("t_cwar","'401'");
		itemHash.put("t_kltc","3");
		itemHash.put("t_obpr","3");
		itemHash.put("t_kpsl","4");
		itemHash.put("t_npsl","0000000000");
		itemHash.put("t_pics","2");
		itemHash.put("t_abcc","' '");
		itemHash.put("t_lcod","'                       '");
		itemHash.put("t_uscu","000000000000000");
		itemHash.put("t_usab","000000000000000");
		itemHash.put("t_slmp","0");
		itemHash.put("t_serv","0");
		itemHash.put("t_sfst","000000000000000");
		itemHash.put("t_maxs","999999999");
		itemHash.put("t_csps","'   '");
		itemHash.put("t_cspd","'   '");
		itemHash.put("t_cfmd","'   '");
		itemHash.put("t_scst","000000000000000");
		itemHash.put("t_stoc","000000000000000");
		itemHash.put("t_blck","000000000000000");
		itemHash.put("t_ordr","000000000000000");
		itemHash.put("t_allo","000000000000000");
		itemHash.put("t_hall","000000000000000");
		itemHash.put("t_quot","000000000000000");
		itemHash.put("t_ltdt","'                       '");
		itemHash.put("t_opol","2");
		itemHash.put("t_osys","9");
		itemHash.put("t_omth","1");
		itemHash.put("t_oqmf","1");
		itemHash.put("t_mioq","000000000000000");
		itemHash.put("t_maoq","99999999");
		itemHash.put("t_umer","4");
		itemHash.put("t_fioq","1");
		itemHash.put("t_ecoq","1");
		itemHash.put("t_reop","000000000000000");
		itemHash.put("t_oint","00000");
		itemHash.put("t_ddfq","9999999.99");
		itemHash.put("t_oltm","00000");
		itemHash.put("t_sftm","00000");
		itemHash.put("t_fodt","'                       '");
		itemHash.put("t_ocst","000000000000000");
		itemHash.put("t_auso","2");
		itemHash.put("t_cpha","2");
		itemHash.put("t_oqdr","2");
		itemHash.put("t_repi","2");
		itemHash.put("t_scdl","'   '");
		itemHash.put("t_orip","0");
		itemHash.put("t_pcrp","0");
		itemHash.put("t_stpm","0");
		itemHash.put("t_mrpc","00000");
		itemHash.put("t_plmm","0");
		itemHash.put("t_mrpo","0");
		itemHash.put("t_eitm","2");
		itemHash.put("t_bfcp","2");
		itemHash.put("t_bfep","2");
		itemHash.put("t_bfhr","2");
		itemHash.put("t_ndrp","2");
		itemHash.put("t_nnts","00000");
		itemHash.put("t_qpnt","000000000000000");
		itemHash.put("t_unom","1");
		itemHash.put("t_runi","1");
		itemHash.put("t_scpf","00000");
		itemHash.put("t_crmp","2");
		itemHash.put("t_tmfc","00000");
		itemHash.put("t_roun","2");
		itemHash.put("t_ncst","1");
		itemHash.put("t_llcd","0");
		itemHash.put("t_llci","00000");
		itemHash.put("t_mrpi","1311");
		itemHash.put("t_stmr","000000000000000");
		itemHash.put("t_cuqp","'pcs'");
		itemHash.put("t_cupp","'pcs'");
		itemHash.put("t_cpgp","'   003'");
		itemHash.put("t_csgp","'   700'");
		itemHash.put("t_pcgp","'      '");
		itemHash.put("t_ccur","'USD'");
		// Today's date as a CONVERT expression; t_ltsp below is built the same way.
		itemHash.put("t_ltpp",	new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		
		itemHash.put("t_prip","000000000000000");
		itemHash.put("t_avpr","000000000000000");
		itemHash.put("t_ltpr","000000000000000");
		itemHash.put("t_suno","'      '");
		itemHash.put("t_qual","2");
		itemHash.put("t_purc","000000000000000");
		
		itemHash.put("t_txtp","0000000000");
		itemHash.put("t_cuqs","'pcs'");
		itemHash.put("t_cups","'pcs'");
		itemHash.put("t_cpgs","'   003'");
		itemHash.put("t_csgs","'   700'");
		itemHash.put("t_cmgp","'      '");
		itemHash.put("t_rbgp","'      '");
		itemHash.put("t_pris","000000000000000");
		itemHash.put("t_ltsp", new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		itemHash.put("t_prir","000000000000000");
		itemHash.put("t_umsp","0000000");
		itemHash.put("t_lmsp","0000000");
		itemHash.put("t_ccde","'        '");
		itemHash.put("t_ctyo","'   '");
		itemHash.put("t_txts","0000000000");
		itemHash.put("t_cpcp","'002'");
		itemHash.put("t_copr","000000000000000");
		itemHash.put("t_matc","000000000000000");
		itemHash.put("t_oprc","000000000000000");
		itemHash.put("t_cuid","00000");
		
		itemHash.put("t_actf","1");
		itemHash.put("t_ltcp","'                       '");
		itemHash.put("t_stva","1");
		itemHash.put("t_buyr","0000000000");
		itemHash.put("t_cplb","0000000000");
		itemHash.put("t_cppp","1");
		itemHash.put("t_ccit","'                '");
		itemHash.put("t_ccfu","2");
		itemHash.put("t_ccco","'        '");
		itemHash.put("t_prre","2");
		itemHash.put("t_copt","2");
		itemHash.put("t_cprp","000000000000000");
		itemHash.put("t_itmt","1");
		itemHash.put("t_proi","2");
		itemHash.put("t_cont","2");
		itemHash.put("t_cntr","'   '");
		itemHash.put("t_czed","2");
		itemHash.put("t_reli","'           14670'");
		itemHash.put("t_assi","2");
		itemHash.put("t_potc","0000000");
		itemHash.put("t_ffsi","0");
		itemHash.put("t_qbsi","0");
		itemHash.put("t_osyc","9");
		itemHash.put("t_ufra","2");
		itemHash.put("t_nobd","00000");
		itemHash.put("t_blcm","000000000000000");
		itemHash.put("t_dcnt","'   '");
		itemHash.put("t_Refcntd","0000000000");
		itemHash.put("t_Refcntu","0000000000");
		
		//native parameter defaults 
		itemHash.put("hash1", "0");
		itemHash.put("hash2", "0");
		itemHash.put("hash3", "0");
		itemHash.put("hash4", "0");
		itemHash.put("hash5", "0");
		itemHash.put("hash6", "0");
		itemHash.put("hash7", "0");
		itemHash.put("hash8", "0");
		itemHash.put("hash9", "0");
		itemHash.put("hash10", "0");
		itemHash.put("hash11", "0");
		itemHash.put("hash12", "0");
		
		return itemHash;
	}
	/**
	 * Bill-of-material defaults, filled in place and returned. Position 10, sequence 1 and
	 * operation 0 give the smallIntToHex calls numeric input.
	 */
	private final Hashtable setBOMDefaults(Hashtable BOMHash){
		BOMHash.put("t_mitm","''");
		BOMHash.put("t_pono","10");
		BOMHash.put("t_seqn","1");
		BOMHash.put("t_sitm","'                '");		
		BOMHash.put("t_indt", new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		// Unlike t_indt, this expiry column is a fixed date literal rather than today.
		BOMHash.put("t_exdt","CONVERT(datetime, '01/01/1753', 103)");
		BOMHash.put("t_leng","0.00");
		BOMHash.put("t_widt","0.00");
		BOMHash.put("t_noun","0");
		BOMHash.put("t_qana","0.00");
		BOMHash.put("t_scpf","0");
		BOMHash.put("t_cwar","'200'");
		BOMHash.put("t_opno","0");
		BOMHash.put("t_cpha","2");
		BOMHash.put("t_exin","'        '");
		BOMHash.put("t_nnts","0");
		BOMHash.put("t_ledm","2");
		BOMHash.put("t_txta","0000000000");
		BOMHash.put("t_ltom","2");
		BOMHash.put("t_ltov","0");
		BOMHash.put("t_refi","2");
		BOMHash.put("t_Refcntd","0000000000");
		BOMHash.put("t_Refcntu","0000000000");
		//native parameter default values
		BOMHash.put("hash1", "0");
		BOMHash.put("hash2", "0");
		BOMHash.put("hash3", "0");
		
		return BOMHash;

	
	}
	/**
	 * Purchase order defaults, filled in place and returned. Order date, delivery date and t_ddtc
	 * each get today's date in a CONVERT expression.
	 */
	private final Hashtable setPurchaseDefaults(Hashtable purchaseHash){
		// The order number defaults to empty text, which is handed to intToHex unchanged when the
		// caller omits it.
		purchaseHash.put("t_orno","");
		
		purchaseHash.put("t_suno","'  0001'") ;
		purchaseHash.put("t_comp","550") ;
		purchaseHash.put("t_cotp","'P06'") ;
		purchaseHash.put("t_corg","8") ;
		purchaseHash.put("t_ragr","'                '") ;
		purchaseHash.put("t_cpay","'001'") ;
		purchaseHash.put("t_odat", new StringBuffer("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
			
		purchaseHash.put("t_odis","0.0") ;
		purchaseHash.put("t_ccur","'USD'") ;
		purchaseHash.put("t_ratp","1.0") ;
		purchaseHash.put("t_ratf","1") ;
		purchaseHash.put("t_ccor","'   '") ;
		purchaseHash.put("t_cwar","'001'") ;
		purchaseHash.put("t_ccon","0") ;
		purchaseHash.put("t_cvyn","2") ;
		purchaseHash.put("t_ccrs","'002'") ;
		purchaseHash.put("t_cfrw","'   '") ;
		purchaseHash.put("t_cplp","'005'") ;
		purchaseHash.put("t_ccty","'USA'") ;
		purchaseHash.put("t_clan","' EN'") ;
		
		purchaseHash.put("t_pspr","'      '") ;
		purchaseHash.put("t_pstx","'      '") ;
		purchaseHash.put("t_cdec","'001'") ;
		purchaseHash.put("t_cfsg","'001'") ;
		purchaseHash.put("t_ddat", new StringBuffer("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
			
		purchaseHash.put("t_ddtc",new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		purchaseHash.put("t_cbrn","'   001'") ;
		purchaseHash.put("t_creg","'002'") ;
		purchaseHash.put("t_refa","'                              '") ;
		
		purchaseHash.put("t_refb","'                    '") ;
		
		purchaseHash.put("t_prno","0000000000") ;
		purchaseHash.put("t_ctrj","'   '") ;
		purchaseHash.put("t_egen","2") ;
		purchaseHash.put("t_txta","0000000000") ;
		purchaseHash.put("t_txtb","0000000000") ;
		purchaseHash.put("t_Refcntd","0000000000") ;
		purchaseHash.put("t_Refcntu","0000000000") ;

		// native code defaults
		purchaseHash.put("hash1", "0");
		purchaseHash.put("hash2", "0");
		purchaseHash.put("hash3", "0");
		
		return purchaseHash;
	
	}
	/**
	 * Sales line defaults, filled in place and returned. t_pono starts at 10, and t_odat, t_ddta
	 * and t_prdt become today's date.
	 */
	private final Hashtable setSalesLineDefaults(Hashtable salesLineHash){
		// Empty default order number. salesLineRequired passes it to intToHex unchanged when the
		// caller supplies none.
		salesLineHash.put("t_orno","");
		
		salesLineHash.put("t_pono","10") ;
		salesLineHash.put("t_cuno","'  0011'") ;
		salesLineHash.put("t_drct","2") ;
		salesLineHash.put("t_item","''") ;
		salesLineHash.put("t_cntr","'   '") ;
		salesLineHash.put("t_opol","1") ;
		salesLineHash.put("t_cpva","'        '") ;
		salesLineHash.put("t_sdsc","1") ;
		salesLineHash.put("t_pric","0") ;
		salesLineHash.put("t_stpr","0") ;
		salesLineHash.put("t_plev","5") ;
		salesLineHash.put("t_cups","'pcs'") ;
		salesLineHash.put("t_cvps","1.0") ;
		salesLineHash.put("t_citg","'   301'") ;
		salesLineHash.put("t_csgs","'   100'") ;
		salesLineHash.put("t_odat",new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		
		salesLineHash.put("t_ddta",new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		salesLineHash.put("t_oqua","0") ;
		salesLineHash.put("t_cuqs","'pcs'") ;
		salesLineHash.put("t_cvqs","0") ;
		salesLineHash.put("t_leng","0") ;
		salesLineHash.put("t_widt","0") ;
		salesLineHash.put("t_thic","0") ;
		salesLineHash.put("t_disc_1","0") ;
		salesLineHash.put("t_disc_2","0") ;
		salesLineHash.put("t_disc_3","0") ;
		salesLineHash.put("t_ldam_1","0") ;
		salesLineHash.put("t_ldam_2","0") ;
		salesLineHash.put("t_ldam_3","0") ;
		salesLineHash.put("t_stdc","0") ;
		salesLineHash.put("t_dlev_1","9") ;
		salesLineHash.put("t_dlev_2","9") ;
		salesLineHash.put("t_dlev_3","9") ;
		salesLineHash.put("t_cdis_1","'   '") ;
		salesLineHash.put("t_cdis_2","'   '") ;
		salesLineHash.put("t_cdis_3","'   '") ;
		salesLineHash.put("t_dmth_1","1") ;
		salesLineHash.put("t_dmth_2","1") ;
		salesLineHash.put("t_dmth_3","1") ;
		salesLineHash.put("t_amta","0") ;
		salesLineHash.put("t_dqua","0") ;
		salesLineHash.put("t_bqua","0") ;
		salesLineHash.put("t_ccty","'USA'") ;
		salesLineHash.put("t_cvat","'         '") ;
		salesLineHash.put("t_cwar","'300'") ;
		salesLineHash.put("t_cprj","'      '") ;
		salesLineHash.put("t_isss","1") ;
		salesLineHash.put("t_porn","0") ;
		salesLineHash.put("t_ppon","0") ;
		salesLineHash.put("t_cono","0") ;
		salesLineHash.put("t_posi","0") ;
		salesLineHash.put("t_qono","0") ;
		salesLineHash.put("t_qpon","0") ;
		salesLineHash.put("t_ttyr","'   '") ;
		salesLineHash.put("t_invr","0") ;
		salesLineHash.put("t_revi","'      '") ;
		salesLineHash.put("t_lsel","1") ;
		salesLineHash.put("t_clot","'                '") ;
		salesLineHash.put("t_scom","2") ;
		salesLineHash.put("t_cdel","'   '") ;
		salesLineHash.put("t_ctrj","'   '") ;
		salesLineHash.put("t_prdt",new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		salesLineHash.put("t_citt","'   '") ;
		salesLineHash.put("t_txta","0") ;
		salesLineHash.put("t_eono","'                             '") ;
		salesLineHash.put("t_epos","'               '") ;
		salesLineHash.put("t_eseq","'          '") ;
		salesLineHash.put("t_Refcntd","0000000000") ;
		salesLineHash.put("t_Refcntu","0000000000") ;

		// native defaults
		salesLineHash.put("hash1", "0");
		salesLineHash.put("hash2", "0");
		salesLineHash.put("hash3", "0");
		salesLineHash.put("hash4", "0");
		salesLineHash.put("hash5", "0");
		salesLineHash.put("hash6", "0");
		
		
		return salesLineHash;

	}
	/**
	 * Sales address defaults. The three key numbers default to "0" rather than to empty text, so
	 * the numeric converters always receive digits.
	 */
	private final Hashtable setSalesAddressDefaults(Hashtable salesAddressHash){
		salesAddressHash.put("t_orno","0");
		
		salesAddressHash.put("t_pono","0") ;
		
		salesAddressHash.put("t_ckor","0") ;
		
		salesAddressHash.put("t_nama","'                                  '") ;
		
		salesAddressHash.put("t_namb","'                             '") ;
		
		salesAddressHash.put("t_namc","'                             '") ;
		
		salesAddressHash.put("t_namd","'                             '") ;
		
		salesAddressHash.put("t_name","'                             '") ;
		
		salesAddressHash.put("t_namf","'                             '") ;
		
		// Like the other string defaults, this value carries its own surrounding quotes.
		salesAddressHash.put("t_ccty","'USA'") ;
		
		salesAddressHash.put("t_fovn","'                   '") ;
		
		salesAddressHash.put("t_lvdt", new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		
		salesAddressHash.put("t_pstc","'         '") ;
		
		salesAddressHash.put("t_cadr","'     '") ;
		
		salesAddressHash.put("t_crte","'     '") ;
		
		salesAddressHash.put("t_trtm","0") ;
		
		salesAddressHash.put("t_geoc_l","'         '") ;
		
		//native
		salesAddressHash.put("hash1", "") ;
		
		salesAddressHash.put("t_Refcntd","0000000000") ;
		salesAddressHash.put("t_Refcntu","0000000000") ;

		
		
		return salesAddressHash;
	}
	/**
	 * Received EDI message defaults, filled in place and returned. t_send, t_rcvd and t_prcd get
	 * today's date, and t_ckon defaults to 3.
	 */
	private final Hashtable setEDIRecievedMSGSDefaults(Hashtable EDIRecievedMSGSHash){
		
		EDIRecievedMSGSHash.put("t_reno","''") ;
		
		EDIRecievedMSGSHash.put("t_bano","'                                   '") ;
		
		EDIRecievedMSGSHash.put("t_ckon","3") ;
		
		EDIRecievedMSGSHash.put("t_orno","0") ;
		
		EDIRecievedMSGSHash.put("t_orga","'DEF'") ;
		
		EDIRecievedMSGSHash.put("t_mess","'DEFALT'") ;
		
		EDIRecievedMSGSHash.put("t_netw","'DEFALT'") ;
		
		EDIRecievedMSGSHash.put("t_mest","1") ;
		
		EDIRecievedMSGSHash.put("t_msno","'                    '") ;
		
		EDIRecievedMSGSHash.put("t_send", new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		
		EDIRecievedMSGSHash.put("t_sent","0") ;
		
		EDIRecievedMSGSHash.put("t_rcvd", new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		
		EDIRecievedMSGSHash.put("t_rcvt","0") ;
		
		EDIRecievedMSGSHash.put("t_prno","'                                   '") ;
		
		EDIRecievedMSGSHash.put("t_prcd", new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		
		EDIRecievedMSGSHash.put("t_prct","0") ;
		
		EDIRecievedMSGSHash.put("t_mstt","0") ;
		
		EDIRecievedMSGSHash.put("t_koor","'                                  '") ;
		
		EDIRecievedMSGSHash.put("t_user","'            '") ;
		
		EDIRecievedMSGSHash.put("t_test","1") ;
		
		EDIRecievedMSGSHash.put("t_btno","0") ;
		
		EDIRecievedMSGSHash.put("t_Refcntd","0000000000") ;
		
		EDIRecievedMSGSHash.put("t_Refcntu","0000000000") ;
		
		//native
		EDIRecievedMSGSHash.put("hash1", "") ;
		EDIRecievedMSGSHash.put("hash2", "") ;
		EDIRecievedMSGSHash.put("hash3", "") ;
		EDIRecievedMSGSHash.put("hash4", "") ;
		EDIRecievedMSGSHash.put("hash5", "") ;
		EDIRecievedMSGSHash.put("hash6", "") ;
		
		return EDIRecievedMSGSHash;
	}
	/**
	 * Sales acknowledgement defaults. The order number and position default to "0", and t_date
	 * gets today's date.
	 */
	private final Hashtable setSalesACKCodesDefaults(Hashtable salesACKCodesHash){
		
		
		salesACKCodesHash.put("t_orno","0") ;
		
		salesACKCodesHash.put("t_cuno","'      '") ;
		
		salesACKCodesHash.put("t_cosn","'        '") ;
		
		salesACKCodesHash.put("t_pono","0") ;
		
		salesACKCodesHash.put("t_ctcd","'   '") ;
		
		salesACKCodesHash.put("t_crcd","'   '") ;
		
		salesACKCodesHash.put("t_akcd","'  '") ;
		
		salesACKCodesHash.put("t_date", new StringBuffer ("CONVERT(datetime, '").append(new SimpleDateFormat ("dd/MM/yyyy").format(new Date())).append("', 103)").toString());
		
		salesACKCodesHash.put("t_time","0") ;
		
		salesACKCodesHash.put("t_user","'            '") ;
		
		salesACKCodesHash.put("t_Refcntd","0000000000") ;
		
		salesACKCodesHash.put("t_Refcntu","0000000000") ;

		//nativ default fields

		salesACKCodesHash.put("hash1", "") ;
		return salesACKCodesHash;
	}
	/**
	 * Returns 10000 times the group number plus that group's current counter value, then advances
	 * the counter by one. Any failure surfaces as IllegalArgumentException, and SQLException is
	 * wrapped into it. Requires a logger and a working connection.
	 */
	public int getSalesOrderNumber(int temp_orno){
		logger.debug("tobin - entered inside get sales order no");
	
		int ffno=0;
		// The query text is built from an int, so the appended part is only digits and possibly a
		// minus sign. It is assembled before the range check, and only the debug log line below
		// uses it in that case.
		String sql = new StringBuffer("select ttcmcs047550.t_ffno from ttcmcs047550 where ttcmcs047550.t_ckon = 3 and ttcmcs047550.t_grno = ").append(temp_orno).toString();
		logger.debug(new StringBuffer("tobin - select sql ").append(sql).toString());
		try {
			// This IllegalArgumentException is not a SQLException, so the catch below lets it pass
			// straight to the caller.
			if(temp_orno<=0){
				String msg = "tobin - input order number should not be <=0";
				logger.error(msg);
				throw new IllegalArgumentException(msg);
			}
  			logger.debug("tobin - Statement created");
  			PreparedStatement statement1 = dbConn.prepareStatement(sql);
			ResultSet rs1 =statement1.executeQuery();
			// If several rows match, the last one read wins. If none match, ffno stays 0 and the
			// check below rejects it.
			while (rs1.next()) {
	
				ffno=rs1.getInt(1);
					logger.debug("tobin - found first free number record");
				
			}
				// A zero or negative counter is treated as missing data and aborts before any
				// update runs.
				if(ffno<=0){
					String msg = "tobin - first free number is <=0";
					logger.error(msg);
					throw new IllegalArgumentException(msg);
				}
				// For group 3 with a stored counter of 1250, the result is 30000 + 1250 = 31250.
				ffno = 10000* temp_orno + ffno;
				logger.info(new StringBuffer("tobin - final sales order number is ").append(ffno).toString());
				
		} catch (SQLException sqle) {
			
			// The text still says "Error" with the SQLException's message, but the type seen by
			// callers is IllegalArgumentException.
			String msg = new StringBuffer("tobin Error:  Failed to execute select query, ").append(sqle.toString()).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		
		// advance the first free number for this group
		sql = new StringBuffer("update ttcmcs047550 set ttcmcs047550.t_ffno=ttcmcs047550.t_ffno+1 where ttcmcs047550.t_ckon = 3 and ttcmcs047550.t_grno = ").append(temp_orno).toString();
		logger.debug(new StringBuffer("tobin - update sql ").append(sql).toString());
		int rowsAffected=0;
		try {
			 PreparedStatement statement1 = dbConn.prepareStatement(sql);
			 rowsAffected=statement1.executeUpdate();
			logger.debug(new StringBuffer("Statement Executed rows affected=").append(rowsAffected).toString());
			 // Zero updated rows means the counter row vanished between the two statements, so the
			 // number is not returned.
			 if(rowsAffected < 1){
		          String msg = "tobin - Error: No rows affected for sales order free numbers";
		          logger.error(msg);
		          throw new IllegalArgumentException(msg);
		      }
			// Returns the number computed from the pre-increment counter value.
			return(ffno);
			
		} catch (SQLException sqle) {
			
			String msg = new StringBuffer("Error:  Failed to execute query, ").append(sqle.toString()).toString();
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
		
	}

	/**
	 * Puts logger back to null. Only the constructor calls it, so a new instance needs setLogger
	 * before any method that logs.
	 */
	private final void clearLogger(){
		
		logger = null;
		
	}
	/**
	 * Stores the connection used only by getSalesOrderNumber. The logger starts null.
	 */
	public HardcodedValues(Connection dbConn){
		clearLogger();
		this.dbConn=dbConn;
	}
}
