package com.melnero.af.container;

import com.cydetia.adapters.IAdapterBase;
import com.cydetia.adapters.util.JUnitConfig;
import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.adapters.util.parameters.IWParameterCompiler;
import com.cydetia.common.IDocument;
import com.cydetia.common.INode;
import com.cydetia.common.IPersistence;
import com.cydetia.common.PersistenceException;
import com.melnero.util.INodeTools;
import com.melnero.util.XDCrypto;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers of the container: configuration nodes, parameters,
 * persistence keys and descriptors.
 */
public final class ContainerUtils {

	private ContainerUtils() {
	}

	public static INode attachNewNode(IDocument doc, INode node, String name) {
		return JUnitConfig.attachNewNode(doc, node, name, null);
	}

	public static INode attachNewNode(IDocument doc, INode node, String name, String value) {
		return JUnitConfig.attachNewNode(doc, node, name, value);
	}

	/**
	 * Replaces the "keys" child of the root with the stored persistence, one
	 * <key name="k">value</key> per key.
	 */
	public static void addPersistence(IDocument doc, IPersistence persistence) throws PersistenceException {
		// An existing "keys" child is removed first, so repeated calls leave one "keys" node and
		// no stale keys.
		INode root = doc.getRootTree();
		INode keysNode = root.findChildByName("keys");
		if (keysNode != null)
			keysNode.snipNode();
		keysNode = attachNewNode(doc, root, "keys");
		String[] keys = persistence.keys();
		for (int i = 0; i < keys.length; i++) {
			// Each stored value becomes the text of its key node, and the key goes into the "name"
			// attribute.
			INode keyNode = attachNewNode(doc, keysNode, "key", persistence.load(keys[i]));
			keyNode.setAttribute("name", keys[i]);
		}
	}

	/**
	 * Stores every <key name="k">value</key> child in the persistence.
	 */
	public static void parseKeys(INode keysNode, IPersistence persistence) throws PersistenceException {
		Iterator i = keysNode.getAllChildren("key").iterator();
		while (i.hasNext()) {
			INode keyNode = (INode) i.next();
			persistence.store(keyNode.getAttribute("name"), keyNode.getValue());
		}
	}

	/**
	 * Maps the name of each direct "param" child to its value.
	 */
	public static Map parseParams(INode node) {
		return paramsMap(node.getAllChildren("param"));
	}

	/**
	 * Maps the name of every "param" under the descriptor to its value.
	 */
	public static Map getParametersMap(INode descriptor) {
		// A missing descriptor, or one without a child node, gives an empty map instead of
		// failing.
		if (descriptor == null || descriptor.getFirstChildNode() == null)
			return new HashMap();
		// The search starts at the first child node and finds params at any depth below it, not
		// only direct children.
		return paramsMap(descriptor.getFirstChildNode().findAllByName("param", null));
	}

	/**
	 * The value is the "value" attribute, else the text, else the "default"
	 * attribute; ENCR(..) values are decrypted.
	 */
	private static Map paramsMap(List params) {
		Map map = new HashMap();
		Iterator i = params.iterator();
		while (i.hasNext()) {
			INode param = (INode) i.next();
			// The "value" attribute is tried first, then the text, then the "default" attribute.
			String value = param.getAttribute("value");
			if (value == null)
				value = param.getValue();
			if (value == null)
				value = param.getAttribute("default");
			// Only values starting with "ENCR(" are decrypted; all others are kept as they are.
			if (value != null && value.startsWith("ENCR("))
				value = XDCrypto.crypto(XDCrypto.DECRYPT, value);
			// If a name appears more than once, the later param replaces the earlier one in the
			// map.
			map.put(param.getAttribute("name"), value);
		}
		return map;
	}

	/**
	 * The adapter's descriptor of the given option (a title, or an index)
	 * holding the given parameter values. Unknown parameters are left out.
	 */
	public static String buildDescriptor(IAdapterBase adapter, String option, Map params) {
		String description = adapter.parametersDescription();
		// A blank description gives an empty descriptor without running the compiler.
		if (description == null || description.trim().length() == 0)
			return "<descriptor/>";
		IWParameterCompiler compiler = new IWParameterCompiler(description);
		String[] options = compiler.getOptionNames();
		int idx = -1;
		// There is no break, so when titles repeat, the last matching title wins.
		for (int i = 0; i < options.length; i++)
			if (options[i] != null && options[i].equals(option))
				idx = i;
		// If the option is not a title, it is read as a decimal index, and a non-number falls back
		// to 0.
		if (idx < 0) {
			try {
				idx = Integer.parseInt(option);
			} catch (NumberFormatException e) {
				idx = 0;
			}
		}
		// Indexes out of range, negative ones included, also fall back to option 0; for example,
		// "5" with three options gives 0.
		if (idx < 0 || idx >= options.length)
			idx = 0;
		if (params != null && options.length > 0) {
			Iterator i = params.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry) i.next();
				try {
					// Keys and values must be Strings, because a failed cast is not caught here.
					compiler.setParameterValue(idx, (String) entry.getKey(), (String) entry.getValue());
				} catch (IllegalArgumentException e) {
					// not a parameter of this option
				}
			}
		}
		return compiler.optionToXML(idx);
	}

	public static String getCallStack(Throwable t) {
		return JUnitConfig.getCallStack(t);
	}

	public static String getFileURL(String dirAbsPath, String fileName) {
		// File.toURI makes the path absolute, so a relative directory resolves against the working
		// directory.
		return new File(dirAbsPath, fileName).toURI().toString();
	}

	public static int parseLogLevel(String level) {
		return LoggerImpl.parseLogLevel(level);
	}

	/**
	 * The value at a path such as /a/b or /a/b/@attr.
	 */
	public static String path(IDocument doc, String path) {
		return INodeTools.getPathValue(doc.getRootTree(), path);
	}

	public static void writeXMLString(File file, String xml) throws IOException {
		JUnitConfig.writeXMLString(file, xml);
	}
}
