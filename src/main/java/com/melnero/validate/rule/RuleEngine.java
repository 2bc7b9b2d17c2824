/*
 * Runs a tree of validation rules against a document tree using reflection. validateRules walks
 * the rule nodes in order. A using node loads a rule class, hands it this engine through
 * setEngine, and copies its other attributes onto its child rules. Each other node names a method
 * on the active class; getApplicables turns its tag or stag path into document nodes, and
 * getAndInvokeMethod calls that method once per node with the node, its value and the rule's
 * attributes. Rule methods report violations by adding RuleError entries to the shared error map
 * and throwing a RuleException of type 2, which is logged and passed to the optional handler;
 * other failures stop the run.
 */
package com.melnero.validate.rule;

import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.util.LocaleStringManager;
import com.melnero.validate.IRuleHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Interprets the validation rules.
 */
public final class RuleEngine {
	/**
	 * Caches reflected rule methods, keyed by the active class name directly followed by the
	 * method name, e.g. class com.x.R and method isN give "com.x.RisN"; being static, it is shared
	 * by every engine and is cleared whenever the active class changes.
	 */
	private static HashMap methodHash = new HashMap(51);
	private final static Class[] singleParamTypes = new Class[1];
	/**
	 * Holds RuleEngine.class once the constructor has run, so a loaded rule class must declare a
	 * public setEngine(RuleEngine).
	 */
	private final static Class[] setEngineParamTypes = new Class[1];
	private boolean ackFlag;
	private IDocument indoc;
	private String docName;
	private Class myClass;
	private String lastClassName;
	private String err;
	private Map errors;
	private IRuleHandler errHandler;
	/**
	 * Document nodes found by name, keyed by the last path segment of a tag; cleared at the start
	 * of each validateRules run, so all rules in that run share the lookups.
	 */
	private HashMap applicables;
	private HashMap usingAttribs;
	/**
	 * Earlier active instances: setClass pushes before replacing activeInstance and validateRules
	 * pops when a using block ends, so nested using blocks restore their outer class.
	 */
	private Stack instanceStack;
	private Object activeInstance;
	private Class activeClass;
	/**
	 * Set per rule by getApplicables and read by getAndInvokeMethod when extracting values and
	 * calling the error handler.
	 */
	private int thePiece;
	private int thePosition;
	private String theSegID;
	private Object[] singleArgs;
	private Object[] setEngineArgs;
	private char EOS;
	private char EOC;
	private char EOV;
	private String preload_dir;
	private ILogger logger;
	private LocaleStringManager lsm;
	private LocaleStringManager adapterlsm;
	/**
	 * Appends one separator so the last piece also ends with one, then counts separator positions.
	 * For "A:B:C" with ":", piece 2 gives "B"; "A::C" piece 2 gives ""; piece 4 of "A:B:C" runs
	 * out of separators and gives null; a piece below 1 skips the loop and gives "".
	 */
	public final String getPiece(int piece, String value, String sep) {
		if (value == null)
			return null;
		int vLen = value.length() + 1;
		String vv = new StringBuffer().append(value).append(sep).toString();
		int end = 0;
		int begin = 0;
		int count = 0;
		while (count < piece) {
			end = vv.indexOf(sep, begin);
			if (end == -1)
				return null;
			if (++count != piece) {
				// Stepping past the separator by one position treats sep as a single character.
				begin = end + 1;
			} else {
				if (end == begin)
					return "";
				break;
			}
		}
		String sub = vv.substring(begin, end);
		return sub;
	}
	/**
	 * Looks up the rule's method on the active class and invokes it for every
	 * applicable document node.
	 * 
	 * @param contentRule
	 *            The content rule node.
	 * @param docRoot
	 *            The root of the document.
	 * @exception java.lang.Throwable
	 *                When the rule is invalid or the invoked method fails.
	 */
	private final void getAndInvokeMethod(INode contentRule, INode docRoot)
			throws Throwable {
		Method m = null;
		String methodName;
		String theValue = null;
		Iterator i;
		// Includes attributes copied from the enclosing using node; the map's runtime class,
		// HashMap, is also the third parameter type, so rule methods must take (INode, String,
		// HashMap).
		Map nodeAttributes = new HashMap();
		i = contentRule.getAttributeNames();
		while (i.hasNext()) {
			String key = (String) i.next();
			nodeAttributes.put(key, contentRule.getAttribute(key));
		}
		methodName = (String) nodeAttributes.get("method");
		if (null == methodName) {
			throw new Exception(lsm.getString("ex.rule.attrnotfound"));
		}
		// Resolved before the method lookup, so a rule matching no nodes returns here even if its
		// method does not exist; this call also sets thePiece and thePosition used below.
		List applicable = getApplicables(docRoot, contentRule);
		if (applicable == null)
			return;
		int applicablesSize = applicable.size();
		if (applicablesSize == 0)
			return;
		Class[] parms = { INode.class,
				Class.forName("java.lang.String"), nodeAttributes.getClass() };
		// Get the method.
		String methodKey = new StringBuffer().append(activeClass.getName())
				.append(methodName).toString();
		m = (Method) methodHash.get(methodKey);
		if (null == m) {
			try {
				m = activeClass.getMethod(methodName, parms);
			} catch (NoSuchMethodException nsme) {
				throw new Exception(lsm.getString("ex.rule.methodnotfound",
						methodName));
			}
			// Cache the method.
			synchronized (methodHash) {
				methodHash.put(methodKey, m);
			}
		}
		for (int idx = 0; idx < applicablesSize; idx++) {
			INode node = (INode) applicable.get(idx);
			if (null == node)
				continue;
			// With a piece suffix on the tag, only that colon-separated piece of the value is
			// checked, e.g. piece 2 of "A:B" is "B"; a missing piece gives null, which counts as
			// missing for a mandatory node.
			if (thePiece > 0 && node.getValue() != null) {
				theValue = getPiece(thePiece, node.getValue(), ":");
			} else {
				theValue = node.getValue();
			}
			String must = node.getAttribute("usage");
			// A mandatory node ("usage" starting with M or m) with no value is reported as
			// missing, and the rule goes on with the next node.
			if (must != null && (must.startsWith("M") || must.startsWith("m"))) {
				if (theValue == null) {
					String errorMsg;
					String name = node.getAttribute("name");
					if (name == null) {
						errorMsg = lsm.getString("ex.rule.nodenull");
					} else {
						errorMsg = lsm.getString("ex.rule.nodenamenull", name);
					}
					// Creates the node's list on first use, so every error for one node shares one
					// list, as RuleBase.postErr also does.
					List errlist = (List) errors.get(node);
					if (errlist == null) {
						errlist = new ArrayList();
						errors.put(node, errlist);
					}
					errlist.add(new RuleError(node, null, methodName, RuleError.SEVERE,
							RuleError.RE_MISSING, 0, errorMsg));
					if (errHandler != null)
						errHandler.onError(contentRule, node, thePosition,
								thePiece, errorMsg, errors);
					continue;
				}
			}
			Object[] args = { node, theValue, nodeAttributes };
			try {
				// Until a using node loads a rule class, the active instance is the engine itself.
				m.invoke(activeInstance, args);
			} catch (Exception e) {
				Throwable exp = e;
				// Reflection wraps exceptions thrown inside the rule method, so the cause is
				// unwrapped before its type is checked.
				if (e instanceof InvocationTargetException) {
					exp = ((InvocationTargetException) e)
							.getTargetException();
				}
				if (!(exp instanceof RuleException)) {
					throw exp;
				}
				RuleException xde = (RuleException) exp;
				String fullExplanation = new StringBuffer().append(methodName)
						.append(": ").append(xde.getMessage()).toString();
				int type = xde.getType();
				// Only rule violations are reported; anything else is rethrown.
				if (type != 2) {
					throw exp;
				}
				// RuleBase.postErr stores its RuleError before throwing, so the handler sees a map
				// that already holds it; the loop then goes on with the next node.
				if (errHandler != null)
					errHandler.onError(contentRule, node, thePosition,
							thePiece, fullExplanation, errors);
				System.out.println(fullExplanation);
				logger.debug(new StringBuffer().append(
						lsm.getString("ex.rule.violatefrom")).append(
						fullExplanation).toString());
			}
		}
	}
	/**
	 * Get a list of matching nodes.
	 * 
	 * @param root
	 *            The document node to find the matching rule node.
	 * @param rule
	 *            The rule node.
	 * @return The list of matching nodes.
	 * @exception java.lang.Exception
	 *                When issues occur.
	 */
	private final List getApplicables(INode root, INode rule) throws Exception {
		// Reset first, so an early return leaves no piece or position from the previous rule.
		thePiece = 0;
		thePosition = 0;
		theSegID = null;
		boolean stag = false;
		String tag = rule.getAttribute("tag");
		logger.debug(new StringBuffer("tag:").append(tag).toString());
		if (null == tag) {
			stag = true;
			tag = rule.getAttribute("stag");
		}
		// A suffix after the colon selects a piece: "ISA/GS/ST:2" gives thePiece 2 and path
		// "ISA/GS/ST"; a suffix of 0 or non-numeric text matches nothing.
		int ix = tag.indexOf(EOC);
		if (ix > -1) {
			String pp = tag.substring(ix + 1);
			try {
				thePiece = Integer.parseInt(pp);
			} catch (NumberFormatException e) {
				logger.debug(lsm.getString("ex.rule.tagmsg1", tag, pp));
				System.out.println(lsm.getString("ex.rule.tagmsg1", tag, pp));
				return null;
			}
			if (thePiece == 0) {
				logger.debug(lsm.getString("ex.rule.tagmsg2", tag));
				System.out.println(lsm.getString("ex.rule.tagmsg2", tag));
				return null;
			}
			tag = tag.substring(0, ix);
		}
		int i;
		StringTokenizer st = new StringTokenizer(tag, "/");
		String[] tokens = new String[st.countTokens()];
		for (i = 0; i < tokens.length; i++) {
			tokens[i] = st.nextToken();
		}
		int tokenIndex = tokens.length - 1;
		// A first segment of "root" selects only the document root, ignoring the rest of the path.
		if (tokens[0].equalsIgnoreCase("root")) {
			List result = new ArrayList(1);
			result.add(root);
			return result;
		}
		if (stag) {
			try {
				// For an stag the last two characters give a child position: "ISA/GS/ST03" gives
				// thePosition 3 and segment "ST".
				thePosition = Integer
						.parseInt(tokens[tokenIndex].substring(tokens[tokenIndex]
								.length() - 2));
			} catch (NumberFormatException e) {
				throw new Exception(lsm.getString("ex.rule.invalidstag", tag));
			}
			tokens[tokenIndex] = tokens[tokenIndex].substring(0,
					tokens[tokenIndex].length() - 2);
		}
		List r = (List) applicables.get(tokens[tokenIndex]);
		if (r == null) {
			r = root.findAllByName(tokens[tokenIndex], null);
			applicables.put(tokens[tokenIndex], r);
		}
		if (r.size() == 0) {
			logger.debug(lsm.getString("ex.rule.getapplicables",
					tokens[tokenIndex]));
			return r;
		}
		// Copied so that replacing entries below leaves the cached list unchanged.
		int theSize = r.size();
		List result = new ArrayList(theSize);
		for (int index = 0; index < theSize; index++)
			result.add(r.get(index));
		if (stag) {
			for (i = 0; i < result.size(); i++) {
				INode n = (INode) result.get(i);
				INode child = n.getNthChildNode(thePosition);
				result.set(i, child);
			}
		} else {
			// A tag's last segment is already matched by name, so the ancestor check starts one
			// segment up; an stag candidate is a child, so its parent must match the last segment
			// itself.
			tokenIndex--;
		}
		if (stag) {
			theSegID = tokens[tokenIndex];
		} else {
			theSegID = tokens[tokenIndex + 1];
		}
		// Ancestors must match the remaining segments in reverse order: for "ISA/GS/ST" an ST node
		// passes only if its parent is GS and that node's parent is ISA; higher ancestors are not
		// checked. Mismatches become null rather than being removed, and getAndInvokeMethod skips
		// them.
		for (i = 0; i < result.size(); i++) {
			INode candidate = (INode) result.get(i);
			if (candidate == null)
				continue;
			INode parent = candidate.getParentNode();
			boolean found = true;
			for (int lookIndex = tokenIndex; lookIndex >= 0; lookIndex--) {
				if (parent == null) {
					found = false;
					break;
				}
				if (!parent.getName().equals(tokens[lookIndex])) {
					found = false;
					break;
				}
				parent = parent.getParentNode();
			}
			if (!found) {
				result.set(i, null);
			}
		}
		return result;
	}
	/**
	 * Loads the rule class named by a <code>using</code> node and makes it the
	 * active instance.
	 * 
	 * @param node
	 *            The <code>using</code> node.
	 * @exception java.lang.Exception
	 *                When the class attribute is missing or the class cannot
	 *                be loaded.
	 */
	private final void setClass(INode node) throws Exception {
		methodHash.clear();
		String name = node.getAttribute("class");
		if (null == name) {
			throw new Exception(lsm.getString("ex.rule.classnotfound"));
		}
		// Pushed before loading, so validateRules can restore this instance when the using block
		// ends.
		instanceStack.push(activeInstance);
		try {
			activeInstance = loadClass(name);
			activeClass = activeInstance.getClass();
			// Hands this engine to the new instance; in RuleBase this sets the engine, messages
			// and logger its checks use.
			Method setm = activeClass.getMethod("setEngine",
					setEngineParamTypes);
			setm.invoke(activeInstance, setEngineArgs);
		} catch (Exception e) {
			// Any failure, including a missing setEngine, becomes a plain Exception whose message
			// joins the localized text and the cause.
			throw new Exception(new StringBuffer().append(
					lsm.getString("ex.rule.classloadfailed", name)).append(e)
					.toString());
		}
	}
	public final String getpreload_dir() {
		return preload_dir;
	}
	public final ILogger getLogger() {
		return logger;
	}
	public final LocaleStringManager getAdapterLsm() {
		return adapterlsm;
	}
	/**
	 * Runs all rules below the given rule root against the document.
	 * 
	 * @param ruleRoot
	 *            The root of the rule document.
	 * @exception java.lang.Exception
	 *                When invoked methods issue an exception.
	 * @return <code>true</code> when all rules have been processed.
	 */
	public final boolean validateRules(INode ruleRoot) throws Exception {
		INode node;
		INode rn;
		INode docRoot = indoc.getRootTree();
		docRoot.getName();
		node = ruleRoot.getFirstChildNode();
		INode currentClass = null;
		applicables.clear();
		outer: while (true) {
			// Children of a using node are exhausted: resume with its right sibling, restore the
			// outer instance and clear the cache; at the top level the run is finished.
			if (node == null) {
				if (currentClass != null
						&& currentClass.getName().equals("using")) {
					node = currentClass.getRightNode();
					currentClass = currentClass.getParentNode();
					activeInstance = instanceStack.pop();
					activeClass = activeInstance.getClass();
					methodHash.clear();
					continue;
				}
				return true;
			}
			if (node.getName().equals("using")) {
				// Cleared for each using node, so only its own attributes, minus class, are copied
				// to its children.
				usingAttribs.clear();
				Iterator i;
				Hashtable ha = new Hashtable();
				i = node.getAttributeNames();
				while (i.hasNext()) {
					String key = (String) i.next();
					ha.put(key, node.getAttribute(key));
				}
				if (ha != null) {
					Enumeration keys = ha.keys();
					String s;
					while (keys.hasMoreElements()) {
						s = (String) keys.nextElement();
						if (s.equals("class"))
							continue;
						String val = (String) ha.get(s);
						usingAttribs.put(s, val);
					}
				}
				currentClass = node;
				setClass(node);
				node = node.getFirstChildNode();
				// Writes the copied attributes onto each direct child, so rule methods find
				// settings such as radix, min or max in their attributes map.
				rn = node;
				while (rn != null) {
					Iterator iterator = usingAttribs.keySet().iterator();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						String value = (String) usingAttribs.get(key);
						rn.setAttribute(key, value);
					}
					rn = rn.getRightNode();
				}
				// Continues with the first child; if there is none, node is null and the block is
				// closed on the next pass.
				continue outer;
			} else {
				try {
					getAndInvokeMethod(node, docRoot);
				} catch (Throwable e) {
					logger.debug(new StringBuffer().append(
							lsm.getString("ex.rule.errorinvoking")).append(
							e.getMessage()).toString(), e);
					throw (Exception) e;
				}
			}
			node = node.getRightNode();
		}
	}
	/**
	 * Loads the named class and creates an instance of it.
	 * 
	 * @param className
	 *            The class name.
	 * @exception java.lang.Exception
	 *                When the class cannot be loaded or instantiated.
	 * @return An object.
	 */
	private final Object loadClass(String className) throws Exception {
		Class loadedClass;
		Object o = null;
		// String is loaded by the bootstrap loader, for which getClassLoader returns null, so the
		// Class.forName branch resolves the name.
		ClassLoader cl = className.getClass().getClassLoader();
		int subcause = 0;
		try {
			if (cl == null) {
				loadedClass = Class.forName(className);
			} else {
				loadedClass = cl.loadClass(className);
			}
			o = loadedClass.newInstance();
		} catch (ClassNotFoundException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (InstantiationException e) {
			throw e;
		} catch (NoClassDefFoundError ncdfe) {
			// Turned into an Exception so setClass can add the class name to the message.
			String cause = new StringBuffer().append(
					lsm.getString("ex.rule.noclassfound")).append(
					ncdfe.getMessage()).toString();
			throw new Exception(cause);
		} catch (Error er) {
			throw er;
		} catch (Exception ex) {
			throw ex;
		}
		return o;
	}
	/**
	 * @return The error map.
	 */
	public final Map getErrors() {
		return errors;
	}
	/**
	 * @param errorsMap
	 *            The error map.
	 */
	public final void setErrors(Map errorsMap) {
		// Must be given a map before validateRules runs, since missing-value errors and
		// RuleBase.postErr both read and add to it.
		errors = errorsMap;
	}
	/**
	 * @param rulehandler
	 *            The handler notified of rule violations.
	 */
	public final void setRuleErrHandler(IRuleHandler rulehandler) {
		errHandler = rulehandler;
	}
	/**
	 * @return The rule error handler.
	 */
	public final IRuleHandler getRuleErrHandler() {
		return errHandler;
	}
	/**
	 * @param doc
	 *            The document.
	 * @param filedir
	 *            The rules file location.
	 * @param logger
	 *            The logger.
	 * @param lsm
	 *            The locale sensitive messages.
	 * @param adapterlsm
	 *            <code>adapterlsm</code>.
	 */
	public RuleEngine(IDocument doc, String filedir, ILogger logger,
			LocaleStringManager lsm, LocaleStringManager adapterlsm) {
		// Runs first because it creates instanceStack, which the push below needs.
		initFields();
		this.logger = logger;
		this.lsm = lsm;
		this.adapterlsm = adapterlsm;
		preload_dir = filedir;
		indoc = doc;
		myClass = getClass();
		activeClass = myClass;
		activeInstance = this;
		instanceStack.push(activeInstance);
		try {
			// This array is static, so each construction writes the same value into the array
			// shared by all engines.
			setEngineParamTypes[0] = Class
					.forName("com.melnero.validate.rule.RuleEngine");
		} catch (Exception ignore) {
		}
		setEngineArgs[0] = this;
	}
	private final void initFields() {
		ackFlag = true;
		lastClassName = "";
		errHandler = null;
		applicables = new HashMap(15);
		usingAttribs = new HashMap(15);
		instanceStack = new Stack();
		singleArgs = new Object[1];
		setEngineArgs = new Object[1];
		EOS = '~';
		// Separates a tag path from its piece number, as in "ISA/GS/ST:2".
		EOC = ':';
		EOV = '*';
	}
}
