/*
 * Models one field of a screen form, built either by parsing a descriptor line or from a name, id
 * and size. parseField walks the line through getToken, which share the cursor held in lineChars,
 * offset and lineLen, to fill the id, type, size and attribute fields, then adjusts decimal and
 * maxLen for the signed edit code. The type, edit code, decimal count and any entries added
 * through addItem then drive three outputs: a Swing editor from getEditorComponent, an XML
 * instance fragment from toXML and an XML Schema element from toXS. A field that is unselected or
 * counts as output yields an empty string from both XML writers.
 */
package com.cydetia.lawson;

import com.cydetia.common.ILogger;
import com.cydetia.lawson.api.Util;
import com.cydetia.lawson.browser.forms.DecimalNumberField;
import com.cydetia.lawson.browser.forms.SizedNumberField;
import com.cydetia.lawson.browser.forms.SizedTextField;
import com.cydetia.lawson.browser.property.PropertyModel;
import com.cydetia.lawson.browser.property.PropertyTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

public class ScreenFormField implements IScreenFormElement, Cloneable {
	private static final char INPUT_ATTR_FLDNAME = 78;
	private static final char INPUT_ATTR_ROW = 89;
	private static final char INPUT_ATTR_COL = 88;
	private static final char INPUT_ATTR_DECIMAL = 100;
	private static final char INPUT_ATTR_MAXLEN = 109;
	private static final char INPUT_ATTR_OCCURS = 79;
	private static final char INPUT_ATTR_EDIT = 101;
	private static final char INPUT_ATTR_KEY = 106;
	private static final char INPUT_ATTR_REQUIRED = 113;
	private static final char INPUT_ATTR_FLAGS = 121;
	private static final char INPUT_ATTR_PARENT = 80;
	private static final char INPUT_ATTR_FUNC = 102;
	private static final char INPUT_ATTR_XFIELD = 120;
	private static final int FLAG_HAS_SELECT = 0;
	private static final int FLAG_HAS_DUP = 1;
	private static final int FLAG_HAS_DETAIL = 2;
	private static final int FLAG_HAS_SELECT_RULE = 3;
	private static final int FLAG_HAS_RULE = 4;
	private static final int FLAG_HAS_NUMERIC_RULE = 5;
	private static final int FLAG_SETS_NUMERIC_RULE = 6;
	private static final int FLAG_NEW_FILE = 7;
	private static final int FLAG_HAS_DEFINE = 8;
	private static final int FLAG_PASSWORD = 9;
	/**
	 * Type codes taken from the second descriptor token; isOutput and isInput compare the type
	 * field against these values.
	 */
	private static final char TYPE_FC = 49;
	private static final char TYPE_HIDDEN = 50;
	private static final char TYPE_KEY = 51;
	private static final char TYPE_PUSH = 52;
	private static final char TYPE_SP = 53;
	private static final char TYPE_TEXT = 54;
	private static final char TYPE_OUT = 55;
	private static final char TYPE_TOOLBAR = 56;
	private static final char TYPE_SELECT = 57;
	private static final char TYPE_LIST = 105;
	private static final char TYPE_TAB_LABEL_FLAG = 103;
	/**
	 * Edit codes stored from the 'e' attribute; they choose the editor widget in
	 * getEditorComponent and the schema restriction in getXSType.
	 */
	private static final char EDIT_RIGHT = 97;
	private static final char EDIT_UPPER = 98;
	private static final char EDIT_NUMERIC = 99;
	private static final char EDIT_SIGNED = 100;
	private static final char EDIT_DATE = 101;
	private static final char EDIT_TIME = 102;
	/**
	 * Index into Util.IDENT for indentation; toXML and toXS use level, and the schema helpers go
	 * up to level + 3, so IDENT needs entries that deep.
	 */
	private int level;
	private ILogger logger;
	private String parent;
	private String id;
	private String name;
	private int row;
	private int column;
	private char type;
	private char edit;
	private boolean required;
	private boolean key;
	private boolean func;
	private boolean xfield;
	/**
	 * Width from the third descriptor token; maxLen starts equal to it but can be replaced by 'm',
	 * forced to 8 by the date edit code or enlarged by the signed adjustment.
	 */
	private short size;
	private short decimal;
	/**
	 * Stays at -1 unless an 'O' attribute is parsed, which is how hasOccurrence tells the cases
	 * apart.
	 */
	private short occurrence;
	private short maxLen;
	/**
	 * Maps each item code to its display translation; null until addItem first runs.
	 */
	private Map itens;
	/**
	 * Reverse map from translation back to code, rebuilt on each getItensComponent call so the
	 * combo box can report the chosen code.
	 */
	private Map inverseItens;
	private String value;
	private boolean selected;
	/**
	 * Set only through setEditorComponent; components built by getEditorComponent are not stored
	 * here.
	 */
	private JComponent editComponent;
	/**
	 * Built lazily by getPropertiesTable and reused, so it keeps the values current when it was
	 * first built.
	 */
	private JTable pTable;
	/**
	 * Parse cursor shared by parseField and getToken: the line is copied into lineChars, lineLen
	 * bounds it and offset points at the next unread char.
	 */
	private char[] lineChars;
	private int offset;
	private int lineLen;

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * A field is a leaf, so it counts only itself, and only when selected.
	 */
	public int getSelectedFieldCount() {
		return isSelected() ? 1 : 0;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.name;
	}

	public String getID() {
		return this.id;
	}

	/**
	 * Reports maxLen rather than size, so the parsed 'm' override or the date and signed
	 * adjustments are reflected here.
	 */
	public int getSize() {
		return this.maxLen;
	}

	public int getCount() {
		return -1;
	}

	/**
	 * A fresh empty list on every call, so adding to it does not change the field.
	 */
	public List getChildren() {
		return new LinkedList();
	}

	/**
	 * Never returns null; a field with no 'P' attribute reports the empty string.
	 */
	public String getParent() {
		if (this.parent == null) {
			return "";
		}

		return this.parent;
	}

	/**
	 * True only for the EDIT_SIGNED code; buildRestrictionNumeric uses the same test to decide
	 * whether to allow negatives.
	 */
	public boolean hasSign() {
		boolean z = false;
		if (this.edit == 100) {
			z = true;
		}

		return z;
	}

	public boolean hasDecimal() {
		boolean z = false;
		if (this.decimal > 0) {
			z = true;
		}

		return z;
	}

	public int getDecimal() {
		return this.decimal;
	}

	/**
	 * Zero counts as having an occurrence; only the default -1 gives false.
	 */
	public boolean hasOccurrence() {
		boolean z = false;
		if (this.occurrence >= 0) {
			z = true;
		}

		return z;
	}

	public int getOccurrence() {
		return this.occurrence;
	}

	/**
	 * Values starting with '+' or '-' are dropped; an empty value is accepted, and a repeated
	 * value replaces its earlier translation.
	 */
	void addItem(String value, String translation) {
		if (value.length() > 0) {
			switch (value.charAt(0)) {
			case '+':
			case '-':
				return;
			}
		}

		if (this.itens == null) {
			this.itens = new HashMap();
		}
		this.itens.put(value, translation);
	}

	/**
	 * Output means the TYPE_OUT code without the 'x' attribute; toXML and toXS skip such fields.
	 */
	public boolean isOutput() {
		if ((this.type != 55) || (this.xfield)) {
			return false;
		}

		return true;
	}

	/**
	 * The 'f' attribute makes any type an input; otherwise only the codes held by TYPE_FC,
	 * TYPE_TEXT and TYPE_SELECT do.
	 */
	public boolean isInput() {
		if (this.func) {
			return true;
		}
		switch (this.type) {
		case '1':
		case '6':
		case '9':
			return true;
		case '2':
		case '3':
		case '4':
		case '5':
		case '8':
			return false;
		case '7':
		default:
			return false;
		}
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Lists translations in the combo box and maps a chosen translation back to its code through
	 * inverseItens.
	 */
	private final JComboBox getItensComponent() {
		String[] itensValues = new String[this.itens.size()];
		int idx = 0;
		this.inverseItens = new HashMap(this.itens.size());
		Iterator i = this.itens.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			String name = (String) me.getKey();
			String value = (String) me.getValue();

			// HashMap order decides which entry comes first; value is preset to that entry's code
			// so it matches the combo box's initial selection.
			if (idx == 0) {
				this.value = name;
			}
			itensValues[(idx++)] = value;

			// If two codes share a translation, the later one overwrites the earlier here, so
			// selecting that text always yields one code.
			this.inverseItens.put(value, name);
		}

		JComboBox cmbItens = new JComboBox(itensValues);
		cmbItens.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				String cbValue = (String) cb.getSelectedItem();
				ScreenFormField.this.value = ((String) ScreenFormField.this.inverseItens.get(cbValue));
			}
		});
		return cmbItens;
	}

	/**
	 * The argument must be a JComponent; anything else fails the cast with ClassCastException.
	 */
	public void setEditorComponent(Object component) {
		this.editComponent = ((JComponent) component);
	}

	/**
	 * Precedence: a component given to setEditorComponent, then a combo box when items exist, then
	 * a whole-number field, then a widget chosen by edit code.
	 */
	public JComponent getEditorComponent() {
		if (this.editComponent != null) {
			return this.editComponent;
		}

		JComponent editComponent = new SizedTextField("", 15, this.maxLen);

		// Each call builds a new combo box and resets value to the first entry's code.
		if ((this.itens != null) && (this.itens.size() > 0)) {
			return getItensComponent();
		}
		// The EDIT_NUMERIC code with no decimals gets a plain number field, so only numeric fields
		// with decimals reach the DecimalNumberField case below.
		if ((this.edit == 99) && (!hasDecimal())) {
			return new SizedNumberField(15, this.maxLen);
		}
		switch (this.edit) {
		case 'a':
		default:
			break;
		case 'b':
			((SizedTextField) editComponent).setToUpper(true);
			break;
		case 'c':
		case 'd':
			editComponent = new DecimalNumberField(15, this.maxLen,
					this.decimal);
			break;
		// The date code gets a number field hinting its eight-digit form; parseField already set
		// maxLen to 8 for it.
		case 'e':
			editComponent = new SizedNumberField(15, this.maxLen);
			editComponent.setToolTipText("YYYYMMDD");
		case 'f':
		}

		return editComponent;
	}

	/**
	 * Numbers are shown as strings and flags as Boolean objects.
	 */
	public JTable getPropertiesTable() {
		if (this.pTable == null) {
			Object[][] properties = {
					{ "Name", this.name },
					{ "ID", this.id },
					{ "Size", new StringBuffer().append(this.size).toString() },
					{ "Decimals", new StringBuffer().append(this.decimal)
							.toString() },
					{ "Max Length",
							new StringBuffer().append(this.maxLen).toString() },
					{ "Required", new Boolean(this.required) },
					{ "Key", new Boolean(this.key) },
					{ "Function Call", new Boolean(this.func) } };

			this.pTable = new PropertyTable(new PropertyModel(properties));
		}

		return this.pTable;
	}

	public JTable getDataTable() {
		return null;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(32);
		sb.append("Field '").append(this.name).append("'");
		sb.append(" id '").append(this.id).append("'");
		sb.append(" maxLen '").append(this.maxLen).append("'");
		sb.append(" size '").append(this.size).append("'");
		sb.append(" decimal '").append(this.decimal).append("'");
		sb.append(" occurrence '").append(this.occurrence).append("'");
		sb.append(" .");

		return sb.toString();
	}

	static String getTagSample() {
		return "<field_name/>";
	}

	/**
	 * Items are written as a code = translation comment, then a comment naming the FUNCTION, KEY
	 * and REQUIRED flags, then the element itself.
	 */
	public String toXML() {
		if (!this.selected) {
			return "";
		}
		if (isOutput()) {
			return "";
		}

		StringBuffer sb = new StringBuffer();

		if (this.itens != null) {
			sb.append(Util.NEWLINE);
			sb.append(Util.IDENT[this.level]).append("<!-- ");
			for (Iterator i = this.itens.entrySet().iterator(); i.hasNext();) {
				Map.Entry me = (Map.Entry) i.next();
				String name = (String) me.getKey();
				String value = (String) me.getValue();
				sb.append(Util.NEWLINE);
				sb.append(Util.IDENT[this.level]).append("    ").append(name)
						.append(" = ").append(value);
			}
			sb.append(Util.NEWLINE);
			sb.append(Util.IDENT[this.level]).append(" -->");
		}
		if ((this.func) || (this.key) || (this.required)) {
			sb.append(Util.NEWLINE);
			sb.append(Util.IDENT[this.level]).append("<!-- ");
			if (this.func) {
				sb.append(" FUNCTION ");
			}
			if (this.key) {
				sb.append(" KEY ");
			}
			if (this.required) {
				sb.append(" REQUIRED ");
			}
			sb.append(" -->");
		}

		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[this.level]);
		sb.append('<').append(this.name);
		// An empty or null value gives a self-closing tag such as <NAME/>; otherwise the value is
		// XML-encoded between open and close tags.
		if ((this.value != null) && (this.value.length() > 0)) {
			sb.append('>');
			sb.append(Util.encode2XML(this.value));
			sb.append("</").append(this.name).append('>');
		} else {
			sb.append("/>");
		}

		return sb.toString();
	}

	public String toXS() {
		if (!this.selected) {
			return "";
		}
		if (isOutput()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[this.level]);
		sb.append("<xsd:element name=\"").append(this.name);
		// Required and key fields keep the schema default of one occurrence; all others get
		// minOccurs="0".
		if ((this.required) || (this.key)) {
			sb.append("\">");
		} else {
			sb.append("\" minOccurs=\"0").append("\">");
		}
		sb.append(getXSType());
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[this.level]);
		sb.append("</xsd:element>");

		return sb.toString();
	}

	/**
	 * Six elements in order: name, id, an empty string, size, decimal and occurrence.
	 */
	public Vector toVector() {
		Vector vector = new Vector();
		vector.addElement(this.name);
		vector.addElement(this.id);
		vector.addElement("");
		vector.addElement(new Short(this.size));
		vector.addElement(new Short(this.decimal));
		vector.addElement(new Short(this.occurrence));

		return vector;
	}

	private final String getXSType() {
		StringBuffer sb = new StringBuffer();
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 1)]);
		sb.append("<xsd:simpleType>");

		// Items take priority over the edit code; other codes without a case here, such as the
		// uppercase code, fall back to a string restriction.
		if ((this.itens != null) && (this.itens.size() > 0)) {
			sb.append(buildRestrictionEnumeration());
		} else {
			switch (this.edit) {
			case 'c':
			case 'd':
				sb.append(buildRestrictionNumeric());
				break;
			case 'e':
				sb.append(buildRestrictionDate());
				break;
			case 'a':
			default:
				sb.append(buildRestrictionString());
				break;
			}
		}

		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 1)]);
		sb.append("</xsd:simpleType>");

		return sb.toString();
	}

	private final String buildRestrictionString() {
		StringBuffer sb = new StringBuffer();
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 2)]);
		sb.append("<xsd:restriction base=\"xsd:string\">");
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 3)]);
		sb.append("<xsd:maxLength value=\"").append(this.maxLen)
				.append("\"/>");
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 2)]);
		sb.append("</xsd:restriction>");

		return sb.toString();
	}

	private final String buildRestrictionDate() {
		StringBuffer sb = new StringBuffer();
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 2)]);
		sb.append("<xsd:restriction base=\"xsd:string\">");
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 3)]);
		sb.append("<xsd:pattern value=\"[0-9]{8}\"/>");
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 2)]);
		sb.append("</xsd:restriction>");

		return sb.toString();
	}

	private final String buildRestrictionNumeric() {
		StringBuffer sb = new StringBuffer();
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 2)]);
		sb.append("<xsd:restriction base=\"xsd:decimal\">");
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 3)]);
		// Example: a signed field parsed with maxLen 10 and no 'd' attribute ends with maxLen 13
		// and decimal 3, giving totalDigits 13 and fractionDigits 3, and no minInclusive because
		// it is signed.
		sb.append("<xsd:totalDigits value=\"").append(this.maxLen)
				.append("\"/>");
		if (this.decimal > 0) {
			sb.append(Util.NEWLINE);
			sb.append(Util.IDENT[(this.level + 3)]).append(
					"<xsd:fractionDigits value=\"").append(this.decimal);
			sb.append("\"/>");
		}
		// Any code other than EDIT_SIGNED limits the value to zero or more.
		if (this.edit != 100) {
			sb.append(Util.NEWLINE);
			sb.append(Util.IDENT[(this.level + 3)]);
			sb.append("<xsd:minInclusive value=\"0\"/>");
		}
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 2)]);
		sb.append("</xsd:restriction>");
		return sb.toString();
	}

	/**
	 * Each code becomes an enumeration value and its translation follows as an XML comment.
	 */
	private final String buildRestrictionEnumeration() {
		if (this.itens == null) {
			return "";
		}
		if (this.itens.size() <= 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 2)]);
		sb.append("<xsd:restriction base=\"xsd:string\">");
		Iterator i = this.itens.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			String name = (String) me.getKey();
			String value = (String) me.getValue();
			sb.append(Util.NEWLINE);
			sb.append(Util.IDENT[(this.level + 3)]);
			sb.append("<xsd:enumeration value=\"").append(name).append("\"/>");
			sb.append("<!-- ").append(value).append(" -->");
		}
		sb.append(Util.NEWLINE);
		sb.append(Util.IDENT[(this.level + 2)]);
		sb.append("</xsd:restriction>");

		return sb.toString();
	}

	// Parses a field descriptor line: id, type and size, followed by
	// single-letter attribute tokens.
	private final void parseField(String buffer) {
		// The line is copied into the fixed lineChars buffer; a longer line makes getChars throw
		// IndexOutOfBoundsException.
		this.lineLen = buffer.length();
		buffer.getChars(0, this.lineLen, this.lineChars, 0);
		// The first two chars of the line are skipped before the id token.
		this.offset = 2;
		String value;
		// If the id or type token is missing, the field keeps its defaults for everything after
		// it.
		if ((this.id = getToken(',')) == null) {
			return;
		}

		if ((value = getToken(',')) == null) {
			return;
		}

		if (value != null) {
			this.type = value.charAt(0);
			if (this.type == 55) {
				this.selected = false;
			}
		}
		// A non-numeric size is logged and leaves size at 10 and maxLen at 0.
		if ((value = getToken(',')) != null) {
			try {
				this.size = Short.parseShort(value);
				this.maxLen = this.size;
			} catch (NumberFormatException e) {
				this.logger
						.error(new StringBuffer().append("parseField: ")
								.append(e.getMessage()).toString());
			}
		}
		// Each attribute is one letter, one skipped char and a value ending at the next comma; the
		// loop stops when fewer than three chars remain.
		while (this.offset < this.lineLen - 2) {
			char nameToken = this.lineChars[this.offset];
			this.offset += 2;
			value = getToken(',');
			switch (nameToken) {
			case 'N':
				this.name = value;
				break;
			case 'Y':
				// A non-numeric row, column, decimal, max length or occurrence throws
				// NumberFormatException out of the constructor.
				this.row = Integer.parseInt(value);
				break;
			case 'X':
				this.column = Integer.parseInt(value);
				break;
			case 'e':
				this.edit = value.charAt(0);
				// The date code fixes maxLen at 8 whatever the size token said.
				if (this.edit == 'e') {
					this.maxLen = 8;
				}
				break;
			case 'd':
				this.decimal = Short.parseShort(value);
				break;
			case 'm':
				this.maxLen = Short.parseShort(value);
				break;
			case 'O':
				this.occurrence = Short.parseShort(value);
				break;
			// Key, required and function flags are true for any value except one starting with
			// '0'.
			case 'j':
				int i = 0;
				if (value.charAt(0) == '0') {
					i = 1;
				}
				this.key = (i == 0 ? true : false);
				break;
			case 'q':
				i = 0;
				if (value.charAt(0) == '0') {
					i = 1;
				}
				this.required = (i == 0 ? true : false);
				break;
			case 'P':
				this.parent = value;
				break;
			case 'f':
				i = 0;
				if (value.charAt(0) == '0') {
					i = 1;
				}
				this.func = (i == 0 ? true : false);
				break;
			// The 'x' attribute sets xfield whatever its value; unlisted letters still consume
			// their value token.
			case 'x':
				this.xfield = true;
				break;
			case 'y':
			case 'Z':
			case 'a':
			case 'b':
			case 'c':
			case 'g':
			case 'h':
			case 'i':
			case 'k':
			case 'l':
			case 'n':
			case 'o':
			case 'p':
			case 'r':
			case 's':
			case 't':
			case 'u':
			case 'v':
			case 'w':
			case 'z':
			default:
				continue;
			}
		}
		// Signed fields get extra decimals: with none parsed, decimal becomes 3 and maxLen grows
		// by 3; otherwise decimal grows by 1 and maxLen is unchanged.
		if (this.edit == 'd') {
			if (this.decimal == 0) {
				this.decimal = 3;
				this.maxLen = (short) (this.maxLen + this.decimal);
			} else {
				this.decimal = (short) (this.decimal + 1);
			}
		}
		// len marks the base message so the debug line is written only when at least one note was
		// appended.
		if (this.logger.isDebugEnabled()) {
			String msg = new StringBuffer().append("parseField: ")
					.append(this.id).append(" (").append(this.name).append(')')
					.toString();
			int len = msg.length();

			if (this.edit == 'd') {
				msg = new StringBuffer().append(msg).append(": SIGNED ")
						.toString();
			}
			if (this.type == '1') {
				msg = new StringBuffer().append(msg).append(": FC ").toString();
			}
			if (this.required) {
				msg = new StringBuffer().append(msg).append(": required ")
						.toString();
			}
			if (this.key) {
				msg = new StringBuffer().append(msg).append(": key ")
						.toString();
			}
			// Notes a changed maxLen only for input fields, e.g. "set maxLen to 8 size is 10"
			// after a date edit code.
			if ((this.size != this.maxLen) && (isInput())) {
				msg = new StringBuffer().append(msg).append(": set maxLen to ")
						.append(this.maxLen).append(" size is ")
						.append(this.size).toString();
			}
			if (msg.length() > len)
				this.logger.debug(msg);
		}
	}

	/**
	 * Returns the text from offset up to the next separator outside double quotes, trimmed of
	 * spaces, or null at end of line or for an empty token.
	 */
	private final String getToken(char separator) {
		if (this.offset >= this.lineLen)
			return null;
		int char_idx = -1;
		int q1 = -1;
		int q2 = -1;
		int start = this.offset;
		boolean inQuote = false;
		for (int i = this.offset; i < this.lineLen; i++) {
			char ch = this.lineChars[i];
			if (inQuote) {
				if (ch == '"') {
					inQuote = false;
					q2 = i;
				}
			} else {
				if (ch == separator) {
					char_idx = i;
					break;
				}
				if (ch == '"') {
					inQuote = true;
					q1 = i;
				}
			}
		}

		// With no separator found, the token runs to the end of the line.
		if (char_idx < 0) {
			char_idx = this.lineLen;
		}
		// Moves the cursor past the separator before trimming, so the next call starts on the
		// following token.
		this.offset = (char_idx + 1);
		for (--char_idx; (start < char_idx)
				&& (this.lineChars[start] == ' '); start++) {
		}
		while ((char_idx > start)
				&& (this.lineChars[char_idx] == ' ')) {
			--char_idx;
		}
		// An empty token, such as two adjacent separators, ends here with null.
		if (char_idx < start) {
			return null;
		}
		// Only the last quoted pair is unwrapped, and only when it lies inside the trimmed token;
		// text before it is kept and text after it dropped, so ab"cd"ef yields abcd.
		if ((q1 >= start) && (q1 <= char_idx) && (q2 > q1) && (q2 <= char_idx)) {
			if (q1 == start) {
				return new String(this.lineChars, q1 + 1, q2 - q1 - 1);
			}
			return new StringBuffer().append(
					new String(this.lineChars, start, q1 - start)).append(
					new String(this.lineChars, q1 + 1, q2 - q1 - 1))
					.toString();
		}

		// An unclosed quote swallows the rest of the line, and the raw text including the quote is
		// returned.
		return new String(this.lineChars, start, char_idx + 1 - start);
	}

	/**
	 * Trims with Character.isWhitespace; an all-whitespace string gives "" and null stays null.
	 */
	static String stripSpace(String str) {
		if (str == null) {
			return null;
		}
		int start = -1;
		int end = -1;
		for (int i = 0; i < str.length(); i++) {
			if ((start < 0) && (!Character.isWhitespace(str.charAt(i)))) {
				start = i;
			}
			if (!Character.isWhitespace(str.charAt(i))) {
				end = i;
			}
		}
		if (start < 0) {
			return "";
		}
		return str.substring(start, end + 1);
	}

	/**
	 * Removes at most one quote from each end; a lone quote yields "".
	 */
	static String stripQuotes(String str) {
		if (str == null) {
			return null;
		}
		if (str.startsWith("\"")) {
			str = str.substring(1);
		}
		if (str.endsWith("\"")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * The copy is shallow, so the clone shares itens and lineChars with the original; it gets its
	 * own editor component and table.
	 */
	public Object clone() {
		try {
			ScreenFormField copy = (ScreenFormField) super.clone();
			copy.editComponent = null;
			copy.pTable = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new Error("Assertion failure");
		}
	}

	/**
	 * Sets size 10 and maxLen 0; a size token, when parsed, overwrites both.
	 */
	private final void initDefaults() {
		this.level = 2;
		this.func = false;
		this.xfield = false;
		this.size = 10;
		this.decimal = 0;
		this.occurrence = -1;
		this.maxLen = 0;
		this.selected = true;
		this.lineChars = new char['Ѐ'];
		this.offset = 0;
		this.lineLen = 0;
	}

	/**
	 * The logger is stored before parseField because parsing reports errors and debug notes
	 * through it.
	 */
	ScreenFormField(ILogger logger, String buffer) {
		initDefaults();
		this.logger = logger;
		parseField(buffer);
	}

	/**
	 * Only size is set here, so maxLen stays 0, which getSize and the string schema restriction
	 * then report.
	 */
	ScreenFormField(ILogger logger, String name, String id, int size) {
		initDefaults();
		this.logger = logger;
		this.name = name;
		this.id = id;
		this.size = ((short) size);
	}
}
