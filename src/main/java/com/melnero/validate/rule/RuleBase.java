package com.melnero.validate.rule;

import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.util.LocaleStringManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *  Utility methods for checking data with the RuleEngine. To be extended by a
 *  rule definition class.
 */
public class RuleBase {
	
	@SuppressWarnings("unused")
	static final boolean OR = true;
	static final boolean AND = false;
	/**
	 *	Reference to the RuleEngine
	 */
	protected RuleEngine engine;
	/**
	 *	Locale-sensitive messages
	 */
	protected LocaleStringManager lsm;
	/**
	 *	Reference to the RuleEngine's log manager
	 */
	protected ILogger logger;
	private String NEWLINE;
	/**
	 * Store a reference to the RuleEngine instance.
	 * 
	 * @param eng
	 *            The engine instance.
	 */
	public void setEngine(RuleEngine eng) {
		engine = eng;
		lsm = engine.getAdapterLsm();
		logger = engine.getLogger();
	}
	/**
	 *  Retrieves the specified piece from the passed String.
	 * @param piece 1-based number of the piece
	 * @param vInString Where to find the piece
	 * @param sep What the piece value separator is.
	 * 
	 * @return the requested piece, or null if the value is null or has too few pieces
	 */
	public String getPiece(int piece,String vInString, String sep) {
		// Delegates to the engine, so setEngine must have run first or this throws a
		// NullPointerException.
		return engine.getPiece(piece, vInString, sep);
	}
	/**
	 *  Method to post an error.
	 *
	 * @param node The node that was referenced by rule definition
	 * @param attributes Rule attributes; "method" names the rule, an optional "errorcode" gives the user error number
	 * @param value
	 * @param syserror
	 * @param m
	 * @exception  RuleException When failure occurs.
	 */
	protected void postErr(INode node, HashMap attributes, String value,int syserror, String m) throws RuleException {
		String name = (String) attributes.get("method");
		String userErr = (String) attributes.get("errorcode");
		int ec = 0;
		if(null != userErr) {
			try {
				ec = Integer.parseInt(userErr);
				syserror = 0;
			} catch (NumberFormatException ne) {
				throw new RuleException(1,lsm.getString("ex.rulebase.errcodeinvalid", userErr));
			}
		}
		// Errors are grouped per node, so several violations on the same node add to one list in
		// the order they were posted.
		Map errors = engine.getErrors();
		if (!errors.containsKey(node)) {
			List errlist = new ArrayList();
			errlist.add(new RuleError(node, value, name,
					5,syserror, ec, m));
			errors.put(node, errlist);
		} else {
			List templist = (List) errors.get(node);
			templist.add(new RuleError(node, value, name,
					5,syserror, ec, m));
			errors.put(node, templist);
		}
		engine.setErrors(errors);
		errors = null;
		// Always throws a type 2 exception after recording. The engine treats type 2 as a reported
		// rule violation and keeps going with the next node, so no code after a postErr call runs.
		throw new RuleException(2, m);
	}

	/**
	 *  Method to post an error.
	 *
	 * @param node The node that was referenced by rule definition
	 * @param value
	 * @param syserror
	 * @param m
	 * @exception  RuleException When failure occurs.
	 */
	protected void postErr(INode node,  String value,int syserror, String m) throws RuleException {
		Map errors = engine.getErrors();
		if (!errors.containsKey(node)) {
			List errlist = new ArrayList();
			errlist.add(new RuleError(node, value,
					5,syserror, 0, m));
			errors.put(node, errlist);
		} else {
			List templist = (List) errors.get(node);
			templist.add(new RuleError(node, value,
					5,syserror, 0, m));
			errors.put(node, templist);
		}
		engine.setErrors(errors);
		errors = null;
		throw new RuleException(2, m);
	}
	/**
	 *  Method to check values with isN
	 *
	 * @param node Referenced node
	 * @param v Value of node
	 * @param isr true if one radix character is allowed
	 * @param rr Rule attributes
	 * @return always null
	 * @exception  RuleException when error occurs
	 */
	private final String checkNotNum(INode node, String v, boolean isr, HashMap rr)
			throws RuleException {
		int start = 0;
		// The first letter of the message is 'N' for the integer check and 'R' for the real check.
		// It is set to 'R' only once a non-digit has been seen.
		char error = 'N';
		int digits = 0;
		int rCount = 0;
		char theRadix = '.';
		String radix = (String) rr.get("radix");
		if (radix != null) {
			theRadix = (radix).charAt(0);
		}
		// The value must be non-empty here; isN and isR return early for empty input so charAt(0)
		// cannot fail.
		if (v.charAt(0) == '-')
			start = 1;
		// The index in the position message is 0-based and counts the sign.
		for (int i = v.length() - 1; i >= start; i--) {
			char c = v.charAt(i);
			if (c < '0' || c > '9') {
				if (isr) {
					error = 'R';
					if (rCount == 0 && c == theRadix) {
						rCount++;
						continue;
					}
				}
				postErr(
					node,
					rr,
					v,
					7,
					new StringBuffer().append(error).append(
						lsm.getString(
							"ex.rulebase.positionerr",
							String.valueOf(c),
							Integer.toString(i))).toString());
			}
			// Unreachable after a bad character, because postErr always throws.
			digits++;
		}
		String min = (String) rr.get("min");
		String max = (String) rr.get("max");
		int m;
		if (min != null) {
			// An unparsable "min" or "max" escapes as a NumberFormatException rather than a
			// RuleException.
			m = Integer.parseInt(min);
			if (digits < m) {
				postErr(node, rr, v, 6,lsm.getString("ex.rulebase.tooshort"));
			}
		}
		if (max != null) {
			m = Integer.parseInt(max);
			if (digits > m) {
				postErr(node, rr, v, 5,lsm.getString("ex.rulebase.toolong"));
			}
		}
		return null;
	}
	/**
	 *  Method to check values with isN
	 *
	 * @param node Referenced node
	 * @param value Value of node
	 * @param attributes Rule attributes
	 * @exception  RuleException on error
	 */
	public void isN(INode node, String value, HashMap attributes)
			throws RuleException {
		if (value == null || value.length() == 0)
			return;
		checkNotNum(node, value, false, attributes);
	}
	/**
	 *  Method to check values with isR
	 *
	 * @param node Referenced node
	 * @param value Value of node
	 * @param attributes Rule attributes
	 * @exception  RuleException on error
	 */
	public void isR(INode node, String value, HashMap attributes)
			throws RuleException {
		if (value == null || value.length() == 0)
			return;
		checkNotNum(node, value, true, attributes);
	}
	/**
	 * Method to check formatting
	 * @param node
	 * @param value
	 * @param attributes
	 * @exception RuleException on error
	 */
	public void isDate(INode node, String value, HashMap attributes) throws RuleException {
		// A null value passes, because isYYYYMMDD returns true for null.
		if (!isYYYYMMDD(value, attributes)) {
			postErr(node,attributes, value, 2, lsm.getString("ex.rulebase.invaliddate", value));
		}
	}

	/**
	 * Method to check formatting
	 * @param node
	 * @param value
	 * @param attributes
	 * @exception RuleException
	 */
	public void isTime(INode node, String value, HashMap attributes) throws RuleException {
		if (!isHHMM(value, attributes)) {
			postErr(node, attributes, value, 3, lsm.getString("ex.rulebase.invalidtime", value));
		}
	}

	/**
	 * Method to check codelists
	 * @param node
	 * @param value
	 * @param attributes
	 * @exception Exception on error
	 */
	public void checkList(INode node, String value, HashMap attributes)throws Exception {
		// Empty values pass without a check. A missing "code" attribute is a configuration error
		// of type 1, not a violation.
		if (value == null || value.length() == 0) return;
		String codes = (String) attributes.get("code");
		if (null == codes) {
			throw new RuleException(1, lsm.getString("ex.rulebase.codemissing"));
		}
		if(!isInList(codes, value, attributes)) {
			postErr(node, attributes, value,8, lsm.getString("ex.rulebase.codenotallowed", value, codes));
		}
	}

	/**
	 * Method to check min/max lengths
	 * @param node
	 * @param value
	 * @param attributes
	 * @exception RuleException on error
	 */
	public void checkLen(INode node, String value, HashMap attributes) throws RuleException {
		// An empty string is still length-checked, so "min" of 1 or more rejects it.
		if (value == null)
			return;
		String min = (String) attributes.get("min");
		String max = (String) attributes.get("max");
		int len = value.length();
		int m;
		try {
			if (min != null) {
				m = Integer.parseInt(min);
				if (len < m) {
					postErr(node, attributes, value,6, lsm.getString("ex.rulebase.tooshort"));
				}
			}
			if (max != null) {
				m = Integer.parseInt(max);
				if (len > m) {
					postErr(node, attributes, value,5, lsm.getString("ex.rulebase.toolong"));
				}
			}
		} catch (NumberFormatException e) {
			throw new RuleException(1, lsm.getString("ex.rulebase.invalid_min_max"));
		}
	}

	/**
	 * Deletes empty nodes with no children, recursing into children and right siblings.
	 * @param node
	 * @param value
	 * @param attributes
	 * @exception RuleException
	 */
	public void deleteEmptyNodes(INode node, String value, HashMap attributes)
			throws RuleException {
		INode first = node.getFirstChildNode();
		INode right = node.getRightNode();
		if (right != null)
			deleteEmptyNodes(right, right.getValue(), attributes);
		if (first != null)
			deleteEmptyNodes(first, first.getValue(), attributes);
		else if (node.getValue() == null || node.getValue().length() == 0) {
			node.snipNode();
			return;
		}
		if ((node.getValue() == null || node.getValue().length() == 0)
			&& node.getFirstChildNode() == null)
			node.snipNode();
	}

	/**
	 * Method to check if value exists in comma separated list
	 * @param list
	 * @param value
	 * @param attributes
	 * @return true if list contains value
	 * @exception Exception on error
	 */
	protected boolean isInList(String list, String value, HashMap attributes) throws Exception {
		List myList = new ArrayList(127);
		if (list.charAt(0) == '@') {
			String listfile = new StringBuffer().append(engine.getpreload_dir()).append(list.substring(1)).toString();
			myList.clear();
			try {
				File f = new File(listfile);
				FileInputStream fs = new FileInputStream(f);
				long len = f.length();
				// The whole file is read with one read call and decoded with the platform default
				// charset.
				byte[] b = new byte[(int) len];
				fs.read(b);
				fs.close();
				String data = new String(b);
				StringTokenizer st = new StringTokenizer(data, new StringBuffer(", ").append(NEWLINE).toString());
				while (st.hasMoreTokens()) {
					String part = st.nextToken();
					myList.add(part);
				}
			} catch (FileNotFoundException e) {
				throw new Exception(lsm.getString("ex.rulebase.codesets_not_found",listfile));
			} catch (IOException eio) {
				throw new Exception(eio.toString());
			}
			return myList.contains(value);
		}
		StringTokenizer st = new StringTokenizer(list, " ,");
		while (st.hasMoreTokens()) {
			String tl = st.nextToken();
			if (tl.equals(value))
				return true;
		}
		return false;
	}
	/**
	 * Check if date is valid YYYYMMDD
	 * @param date String to check
	 * @param rr HashMap containing check
	 * @return true if the date is null or valid
	 */
	protected boolean isYYYYMMDD(String date, HashMap rr) {
		if (date == null)
			return true;
		int datelen = date.length();
		String min = (String) rr.get("min");
		String max = (String) rr.get("max");
		int m;
		if (min != null)
			m = Integer.parseInt(min);
		else
			m = 8;
		if (datelen < m)
			return false;
		if (max != null)
			m = Integer.parseInt(max);
		else
			m = 8;
		if (datelen > m)
			return false;
		if (datelen == 6)
			date = new StringBuffer("20").append(date).toString();
		GregorianCalendar gc = new GregorianCalendar();
		// Leniency lets an out-of-range day roll over into the next month. Comparing the month
		// afterwards rejects it: day 31 of month 04 rolls into May and fails.
		gc.setLenient(true);
		try {
			int year = Integer.parseInt(date.substring(0, 4));
			int month = Integer.parseInt(date.substring(4, 6)) - 1;
			// The day is everything after position 6, so a 7-character value gives a one-digit
			// day. Day 0 rolls back into the previous month and is rejected.
			int day = Integer.parseInt(date.substring(6));
			gc.set(year, month, day);
			int gcYear = gc.get(Calendar.YEAR);
			int gcMonth = gc.get(Calendar.MONTH);
			if (year != gcYear)
				return false;
			if (month != gcMonth)
				return false;
		} catch (Exception e) {
			System.out.println(lsm.getString("ex.rulebase.date") + e);
			logger.error(lsm.getString("ex.rulebase.date") + e);
			return false;
		}
		return true;
	}
	/**
	 * @param time to be checked HHMM or HHMMSS
	 * @param rr HashMap containing rule
	 * @return boolean
	 */
	protected boolean isHHMM(String time, HashMap rr) {
		if (time == null)
			return true;
		int length = time.length();
		int hrs, mins, sec = 0;
		if ((length > 8) || (length < 4) || (length == 5)) {
			return false;
		}
		for (int i = 0; i < length; i++)
			if (time.charAt(i) < '0' || time.charAt(i) > '9')
				return false;
		try {
			hrs = Integer.parseInt(time.substring(0, 2));
			mins = Integer.parseInt(time.substring(2, 4));
			if (length > 4)
				sec = Integer.parseInt(time.substring(4, 6));
			if (hrs > 23)
				return false;
			if (mins > 59)
				return false;
			if (sec > 59)
				return false;
		} catch (Exception e) {
			System.out.println(lsm.getString("ex.rulebase.time") + e);
			logger.error(lsm.getString("ex.rulebase.time") + e);
			return false;
		}
		return true;
	}
	/**
	 * Numeric including radix check
	 * @param number string to be tested
	 * @param rr HashMap containing radix
	 * @return boolean
	 */
	protected boolean isReal(String number, HashMap rr) {
		boolean itisReal = false;
		char radix = '.';
		int count_radix = 0;
		if (rr.containsKey("radix")) {
			String temp = (String) rr.get("radix");
			radix = temp.charAt(0);
		}
		for (int count = 0; count < number.length(); count++) {
			if ((!Character.isDigit(number.charAt(count)))
				&& (number.charAt(count) != (radix)))
				return false;
			else {
				if (number.charAt(count) == (radix)) {
					count_radix++;
					itisReal = true;
				}
			}
		}
		if (count_radix > 1)
			return false;
		return itisReal;
	}
	/**
	 * Sets the line separator used when splitting '@' code list files.
	 */
	private final void initFields() {
		NEWLINE = System.getProperty("line.separator");
	}
	/**
	 *  Constructor for RuleBase
	 *
	 */
	public RuleBase() {
		super();
		initFields();
	}
}
