package examples;

import com.cydetia.adapters.util.JUnitConfig;
import com.cydetia.common.INode;
import com.melnero.idom.XmlDocument;
import com.melnero.util.LocaleStringManager;
import com.melnero.validate.IValidate;
import com.melnero.validate.ValidateImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Checks a document against an XSD and, if given, a rule file, and prints the errors per node:
 * java examples.ValidateDocument document.xml schema.xsd [rules.xml]
 * It plays the adapter that calls the validation library: its configuration and message bundle.
 */
public class ValidateDocument {
	public static void main(String[] args) throws Exception {
		JUnitConfig config = new JUnitConfig("validate");
		// Logger output goes to a StringWriter that is never read, so only the error lists reach
		// the console.
		config.setLoggerWriter(new PrintWriter(new StringWriter()));
		IValidate v = ValidateImpl.createValidate(config,
				LocaleStringManager.getManager(config, "iwutillocale", config.getLocale()));
		XmlDocument doc = new XmlDocument(new FileInputStream(args[0]));
		// The schema is given as a file URI, so a relative path resolves against the working
		// folder.
		v.validateXSD(doc, new File(args[1]).toURI().toString());
		print("schema", v.getXSDErrors());
		// The rule file is optional; with two arguments only the schema is checked.
		if (args.length > 2) {
			// validateRules fills the map passed in, while schema errors are read back from v.
			Map errors = new HashMap();
			v.validateRules(doc, new XmlDocument(new FileInputStream(args[2])), errors, null);
			print("rules", errors);
		}
	}

	private static void print(String what, Map errors) {
		System.out.println(what + ": " + errors.size() + " node(s) in error");
		for (Iterator i = errors.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			// Keys are nodes; each line shows the node's name and its errors.
			System.out.println("  <" + ((INode) e.getKey()).getName() + "> " + e.getValue());
		}
	}
}
