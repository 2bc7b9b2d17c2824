/*
 * Exercises the validator made by validator() in two ways. validateXSD checks an XmlDocument
 * against a schema written to the temporary folder and exposes the errors keyed by node; an error
 * outside any element is thrown instead. validateRules applies RuleBase methods named in a rules
 * document. It fills a map of RuleError lists per node and calls the handler for each violation.
 */
package com.melnero.validate;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.adapters.util.JUnitConfig;
import com.cydetia.common.INode;
import com.melnero.idom.XmlDocument;
import com.melnero.util.LocaleStringManager;
import com.melnero.validate.rule.RuleError;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidateTest {
	@TempDir
	File dir;

	/**
	 * Logger output goes to a buffer that nothing reads; Locale.US fixes the language of the
	 * message texts that the tests compare.
	 */
	private static IValidate validator() {
		JUnitConfig config = new JUnitConfig("validate");
		config.setLoggerWriter(new PrintWriter(new StringWriter()));
		return ValidateImpl.createValidate(config, LocaleStringManager.getManager(config, "iwutillocale", Locale.US));
	}

	/**
	 * Writes a schema whose root order holds id, a positive integer, then qty, an int of at least
	 * 1, in that order with nothing else allowed; returns its file URI.
	 */
	private String schema() throws Exception {
		File xsd = new File(dir, "order.xsd");
		Files.write(xsd.toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
				+ "<xs:element name='order'><xs:complexType><xs:sequence>"
				+ "<xs:element name='id' type='xs:positiveInteger'/>"
				+ "<xs:element name='qty'><xs:simpleType><xs:restriction base='xs:int'>"
				+ "<xs:minInclusive value='1'/></xs:restriction></xs:simpleType></xs:element>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>").getBytes("UTF-8"));
		return xsd.toURI().toString();
	}

	/**
	 * Re-keys a node-keyed map by node name in sorted order, so asserts can compare a stable
	 * string; two nodes with the same name collapse into one entry, and the later one wins.
	 */
	private static Map byName(Map errors) {
		Map names = new TreeMap();
		for (Iterator i = errors.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			names.put(((INode) e.getKey()).getName(), e.getValue());
		}
		return names;
	}

	/**
	 * qty=-3 breaks minInclusive and is reported on qty; the unexpected extra element is reported
	 * on its parent order. A valid document then run on the same validator must leave no errors,
	 * so earlier results are not kept.
	 */
	@Test
	void schemaErrorsAreReportedPerNodeAndPerDocument() throws Exception {
		IValidate v = validator();
		String xsd = schema();
		v.validateXSD(new XmlDocument("<order><id>12</id><qty>-3</qty><extra/></order>"), xsd);
		Map errors = byName(v.getXSDErrors());
		assertEquals("[order, qty]", errors.keySet().toString());
		assertTrue(((String) errors.get("qty")).startsWith("cvc-minInclusive-valid"), (String) errors.get("qty"));
		assertTrue(((String) errors.get("order")).contains("'extra'"), (String) errors.get("order"));

		v.validateXSD(new XmlDocument("<order><id>7</id><qty>3</qty></order>"), xsd);
		assertTrue(v.getXSDErrors().isEmpty());
	}

	/**
	 * A root the schema does not declare gives an error with no element to attach to, and
	 * validateXSD throws it with both prefixes in the message.
	 */
	@Test
	void documentOutsideTheSchemaIsRefused() throws Exception {
		IValidate v = validator();
		Exception e = assertThrows(Exception.class,
				() -> v.validateXSD(new XmlDocument("<invoice><id>1</id></invoice>"), schema()));
		assertTrue(e.getMessage().startsWith("Validation of the document failed: "), e.getMessage());
		assertTrue(e.getMessage().contains("Schema validation error outside any element: "), e.getMessage());
	}

	/**
	 * Each rule names a RuleBase method and a path. ok is absent from the expected codes because
	 * 123 fits max 5, and notes is absent because its rule deletes the node.
	 */
	@Test
	void rulesReportEachViolationOnItsNode() throws Exception {
		XmlDocument doc = new XmlDocument("<order><id>12a</id><ok>123</ok><amount>12.5.0</amount>"
				+ "<date>20230231</date><time>2561</time><cur>GBP</cur><name>ABCDEFGHIJK</name>"
				+ "<ref usage='M' name='reference'/><notes><note/></notes></order>");
		XmlDocument rules = new XmlDocument("<rules><using class='com.melnero.validate.rule.RuleBase'>"
				+ "<rule method='isN' tag='order/id'/>"
				+ "<rule method='isN' tag='order/ok' max='5'/>"
				+ "<rule method='isR' tag='order/amount'/>"
				+ "<rule method='isDate' tag='order/date'/>"
				+ "<rule method='isTime' tag='order/time'/>"
				+ "<rule method='checkList' tag='order/cur' code='USD,EUR'/>"
				+ "<rule method='checkLen' tag='order/name' max='10'/>"
				+ "<rule method='checkLen' tag='order/ref' max='10'/>"
				+ "<rule method='deleteEmptyNodes' tag='order/notes'/>"
				+ "</using></rules>");
		final List messages = new ArrayList();
		Map errors = new HashMap();
		validator().validateRules(doc, rules, errors, new IRuleHandler() {
			public void onError(INode rule, INode valnode, int line, int col, String expression, Map all) {
				messages.add(valnode.getName() + "=" + expression);
			}
		});
		Map codes = new TreeMap();
		for (Iterator i = byName(errors).entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			// Only the first RuleError of each node's list is compared.
			codes.put(e.getKey(), Integer.valueOf(((RuleError) ((List) e.getValue()).get(0)).getSysError()));
		}
		assertEquals("{amount=7, cur=8, date=2, id=7, name=5, ref=1, time=3}", codes.toString());
		assertTrue(messages.contains("id=isN: N: invalid character 'a' at position 2"), messages.toString());
		assertTrue(messages.contains("ref=Mandatory node reference has no value"), messages.toString());
		// deleteEmptyNodes removes notes, whose only child is empty, from the document itself.
		assertNull(doc.getRootTree().findNodeByPath("order/notes"));
	}
}
