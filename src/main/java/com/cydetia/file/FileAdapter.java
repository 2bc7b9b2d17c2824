/*
 * Writes each processed document into a configured outbound directory and exposes a repository
 * directory as explorable design nodes. init takes the logger, activate validates the repository
 * and outdir parameters and then sets the active flag, and lookup and explore throw until that
 * flag is set; passivate clears it. process picks a file name from the context, then writeDocument
 * confines that name to the outbound directory, writes bytes if the document has any and otherwise
 * its XML, and replaces the out document with a small FILE/OUTPUT report.
 */
package com.cydetia.file;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.xa.XAResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An implementation of <code>IAdapter</code> for file system.
 * <p>
 * This implementation of <code>IAdapter</code> is a pure
 * non-transactional implementation which only supports logging and
 * non-error reporting.
 */

public class FileAdapter implements IAdapter {
	
	private static String NEWLINE = System.getProperty("line.separator");
	
	/**
     * We use this as <code>separator</code>.
     */
	
 	public final static String LOC_SEPARATOR = "/";

 	/**
     * We use '/' as separator.
     */
	
	public final static char LOC_SEPARATOR_CHAR = '/';
	
	private ILogger logger;
	/**
	 * Set only at the end of a successful activate and cleared by passivate; mustBeActive checks
	 * it before lookup and explore.
	 */
	private boolean active;
	private String DESCRIPTOR;
	private File repository;
	private File outdir;
	/**
	 * Single-element array holding the repository root node, rebuilt on each activate and returned
	 * as-is by explore.
	 */
	private IDesignNode[] contents;
	
	private final void mustBeActive(){
		if (!active){
			throw new IllegalStateException("Adapter must be activated first.");
		}
	}
	
	/*
	 * Builds the descriptor lazily; not thread safe.
	 */
	
	private final void lazyDescriptor(){
		// The descriptor XML is built once and cached, so later calls return the same string.
		if (DESCRIPTOR == null){
			Descriptor descriptor = new Descriptor();
			Option o1 = descriptor.addOption("Service (OutBound)");
			Group g1 = o1.addGroup("");
			g1.addParameter("repository", "Exploration Repository", "dir");
			g1.addParameter("outdir", "Outbound Directory", "dir");
			DESCRIPTOR = descriptor.toXML();
		}
	}
	
	/**
	 * Returns an instance.
	 */
	
	public IAdapterMetaData getMetaData(){ return new AdapterMetaData(); }
	
	/**
	 * Returns the parameter description.
	 */
	
	public String parametersDescription(){ 
		lazyDescriptor();
		return DESCRIPTOR; 
	}
	
	/**
	 * Retains the reference to the logger. Typically, logging
	 * informaiton available when the adapter is not active (before
	 * <code>activate</code> method is called or after
	 * <code>passivate</code> is called).
	 */
	
	public void init(IConfig config) throws IllegalArgumentException {
		// Must run before activate, process and destroy, which all use the logger without a null
		// check.
		logger = config.getContainerServices().getLogger();
	}
	
	/**
	 * Passivates the adapter first if it is still active.
	 */
	
	public void destroy() { 
		if (active){
			logger.warn("Destroy called while adapter is active. Calling passivate.");
			passivate();
		}
	}
	
	/**
	 * Requires the <code>repository</code> and <code>outdir</code> directories.
	 */
	
	public void activate(Map parameters) throws IllegalStateException {
		String strRepository = (String) parameters.get("repository");
		// Repository is validated before outdir, so a bad outdir leaves repository and contents
		// already replaced while the active flag keeps its previous value.
		repository = Utilities.checkDirectory(strRepository);
		if (repository == null) 
			throw new IllegalArgumentException("Repository not a valid directory: " + strRepository);
		contents = new IDesignNode[1];
		contents[0] = new RepositoryRoot(repository, logger);
		String strOutdir = (String) parameters.get("outdir");
		outdir = Utilities.checkDirectory(strOutdir);
		if (outdir == null) 
			throw new IllegalArgumentException("Invalid Outbound directory: " + strOutdir);
		active = true; 
	}
	
	public IDesignNode lookup(String location){
		mustBeActive();
		if (location == null)  throw new IllegalArgumentException("Location cannot be null");
		// Searching from index 1 skips the leading slash, so -1 means the location is a single
		// segment such as /Repository.
		int idxLOC_SEPARATOR = location.indexOf(LOC_SEPARATOR, 1);
		if (idxLOC_SEPARATOR == -1) {
			logger.debug("Location has only one part: " + location);
			if (location.equals("/Repository")) return contents[0];
		}
		List locationParts = new ArrayList();
		// Collects each prefix that ends before a slash, then the full location; for
		// /Repository/a/b this gives /Repository, /Repository/a and /Repository/a/b.
		for (int i = 1; i < location.length(); i++){
			char c = location.charAt(i);
			if (c == LOC_SEPARATOR_CHAR) {
				locationParts.add(location.substring(0, i));
				logger.debug("Added location part: " + location.substring(0, i));
			}
		}
		locationParts.add(location);
		logger.debug("Added final location part: " + location);
		
		if (location.startsWith("/Repository")) {
			// Drops /Repository and the slash after it, turning /Repository/a/b into a/b, which is
			// then appended to the repository's absolute path.
			location = location.substring("/Repository".length()+1);
			logger.debug("location without repository: " + location);
			if (LOC_SEPARATOR_CHAR != File.separatorChar) 
				location.replace(LOC_SEPARATOR_CHAR, File.separatorChar);

			String absLocation = repository.getAbsolutePath() + File.separator + location;
			logger.debug("Absolute path: " + absLocation);
			
			File file = new File(absLocation);
			if (file.exists()){
				// The node is named by the second-to-last prefix, /Repository/a in the example
				// above, and wraps the existing file; a missing file or a location outside
				// /Repository yields null.
				return new RepositoryNode((String)locationParts.get(locationParts.size()-2), file, logger);
			}
		}
		return null;
	}
	
	/**
	 * Saves the XML in <code>in</code> to a disk file and creates the
	 * resulting XML as the contents of <code>out</code>.
	 */
	
	public void process(IDocument in, IDocument out, IContext ctx) throws AdapterException {
		String name = (String)ctx.getAttribute("iwfile.name");
		if (name == null) {
			logger.warn("Missing 'iwfile.name' key from context. Using generated ID.");
			// Without a context name, each call writes under a freshly generated ID instead of
			// failing.
			name = Utilities.generateUniqueId();
		}
		writeDocument(name, in, out);
	}
	
	public void passivate(){ active = false; }
	
	public ILocalTransaction getLocalTransaction() throws UnsupportedOperationException { 
		throw new UnsupportedOperationException("non-transactional"); 
	}
	
	public XAResource getXAResource(){ 
		throw new UnsupportedOperationException("non-transactional");  
	}
	
	public IDesignNode[] explore(){ 
		mustBeActive();
		return contents; 
	}
	
	/**
	 * Synchronized on the adapter so concurrent process calls write one file at a time.
	 */
	synchronized void writeDocument(String name, IDocument doc, IDocument out) throws AdapterException {
		String message = "File written successfully";
		String type = null;
		String absoluteName = outdir.getAbsolutePath() + File.separator + name;
		try {
			// Runs inside the try, so a name escaping the directory becomes an AdapterException
			// and nothing is written.
			checkWithinDirectory(outdir, name);
			byte[] bytes = doc.getBytes();
			// Raw bytes take precedence; the XML text is used only when getBytes returns null.
			if (bytes != null) {
				type = "binary";
				logger.debug("Writing binary file '" + absoluteName + "'.");
				Utilities.writeByteArray(name, bytes, outdir);
			} else {
				type = "xml";
				String xml = doc.getRootXML();
				// A null XML is logged but not thrown: no file is written and the error text
				// becomes the OUTPUT message with TYPE xml.
				if (xml == null) {
					message = "Document for writing to file '" + absoluteName + "' is null.";
					logger.error(message);
				} else {
					logger.debug("Writing string file '" + absoluteName + "'.");
					Utilities.writeXMLString(name, xml, outdir);
				}
			}
		} catch (Exception ioe) {
			logger.error("Problem writing outbound document: " + ioe.getMessage(), ioe);
			throw new AdapterException("Problem writing outbound document: " + ioe.getMessage(), AdapterException.SERVER);
		}
		try {
			// Name and message are escaped because they land in an attribute and element text; for
			// name a&b the attribute reads NAME="a&amp;b".
			out.setRootXML(new StringBuffer("<FILE>")
				.append("<OUTPUT")
				.append(" TYPE=\"").append(type).append("\"")
				.append(" NAME=\"").append(escapeXml(name)).append("\"")
				.append(">").append(escapeXml(message)).append("</OUTPUT>")
				.append("</FILE>").toString());
		} catch (Exception e) {
			logger.error("Problem creating out document: " + e.getMessage(), e);
			throw new AdapterException("Problem creating out document: " + e.getMessage(), AdapterException.SERVER);
		}
	}

	/*
	 * Ensures that the named file resolves to a location within the directory.
	 */
	
	private static void checkWithinDirectory(File dir, String name) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/outside from passing as inside
		// /data/out.
		if (!base.endsWith(File.separator)) base = base + File.separator;
		// Canonical paths resolve .. segments; with dir /data/out, name ../etc/x becomes
		// /data/etc/x and is rejected.
		String target = new File(dir, name).getCanonicalPath();
		if (!target.startsWith(base))
			throw new IOException("File name '" + name + "' resolves outside of directory '" + dir.getAbsolutePath() + "'.");
	}

	/*
	 * Escapes the XML markup characters of a value placed in the out document.
	 */
	
	private static String escapeXml(String value) {
		// Null passes through unchanged.
		if (value == null) return value;
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Starts inactive with no repository, so lookup and explore throw until activate succeeds.
	 */
	private final void initFields() {
		active = false;
		repository = null;
	}
	
	public FileAdapter(){ initFields(); }
	
}
