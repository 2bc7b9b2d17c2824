/*
 * Writes each processed document as a file under a directory given by the fileurl parameter, and
 * serves as its own metadata by returning itself from getMetaData. activate derives from the URL,
 * through Utilities, a directory, created if absent, and a base file name; process uses the
 * context's iwfile.emitname or a unique name built from that base, then writeDocument confines the
 * name to the directory and writes bytes or XML. It never fills the out document and offers no
 * explorable content.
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
import java.util.Map;

public class FileEmitterAdapter implements IAdapter, IAdapterMetaData {
	
	private ILogger logger;
	/**
	 * Set at the end of activate and cleared by passivate; lookup and explore check it first.
	 */
	private boolean active;
	private String DESCRIPTOR;
	private File outdir;
	/**
	 * Base name taken from the URL, used by process to build a unique file name when the context
	 * supplies none.
	 */
	private String fileName;
	
	private final void mustBeActive(){
		if (!active){
			throw new IllegalStateException("Adapter must be activated first.");
		}
	}
	
	/*
	 * Builds the descriptor lazily; not thread safe.
	 */
	
	private final void lazyDescriptor(){
		if (DESCRIPTOR == null){
			Descriptor descriptor = new Descriptor();
			Option o1 = descriptor.addOption("Service (OutBound)");
			Group g1 = o1.addGroup("");
			g1.addParameter("fileurl", "File URL", "string");
			DESCRIPTOR = descriptor.toXML();
		}
	}
	
	/**
	 * Returns this instance.
	 */
	
	public IAdapterMetaData getMetaData(){ return this; }
	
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
	 * Requires the <code>fileurl</code> parameter; creates its directory if missing.
	 */
	
	public void activate(Map parameters) throws IllegalStateException {
		String fileURL = (String) parameters.get("fileurl");
		if (fileURL == null) 
			throw new IllegalArgumentException("File URL not provided.");
		outdir = Utilities.getDirectory(fileURL);
		// Missing directories, parents included, are created; a failed mkdirs aborts activation
		// before the active flag is set.
		if (!outdir.exists()){
			boolean success = outdir.mkdirs();
			if (!success) 
				throw new IllegalArgumentException("Unable to create directory '" + outdir.getAbsolutePath() + "'.");
			logger.debug("Created directory '" + outdir.getAbsolutePath() + "'.");
		}
		logger.info("Using directory '" + outdir.getAbsolutePath() + "'.");
		fileName = Utilities.getFileName(fileURL);
		logger.info("Using base file name '" + fileName + "'.");
		active = true;
	}
	
	/**
	 * Always returns null once active, as this adapter has no explorable locations.
	 */
	public IDesignNode lookup(String location){
		mustBeActive();
		return null;
	}
	
	/**
	 * Saves the XML in <code>in</code> to a disk file.
	 */
	
	public void process(IDocument in, IDocument out, IContext ctx) throws AdapterException {
		String name = (String)ctx.getAttribute("iwfile.emitname");
		// A context-supplied iwfile.emitname overrides the URL-based name; otherwise a unique name
		// is derived from the base file name.
		if (name == null) {
			name = Utilities.getUniqueFile(fileName);
		} else logger.info("Using 'iwfile.emitname' " +
			"key from context, instead of File URL.");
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
		// An empty array rather than null, so callers can iterate without a check.
		return new IDesignNode[0]; 
	}
	
	public String adapterName(){
		return "File";
	}
	
	public String adapterVersion(){ 
		return "File type of disposition uses a regular file URL " +
				"to specify where the destination file is located. "+
				"During runtime process, the destinationfile name will need to be indexed to avoid overwriting.";
	}                           
	
	/**
	 * Synchronized so concurrent process calls write one file at a time; a null XML is only logged
	 * and no file is written.
	 */
	synchronized void writeDocument(String name, IDocument doc, IDocument out) throws AdapterException {
		String absoluteName = outdir.getAbsolutePath() + File.separator + name;
		try {
			// A name escaping the directory fails here, inside the try, and surfaces as an
			// AdapterException before any write.
			checkWithinDirectory(outdir, name);
			byte[] bytes = doc.getBytes();
			// Raw bytes take precedence; the XML text is used only when getBytes returns null.
			if (bytes != null) {
				logger.debug("Writing binary file '" + absoluteName + "'.");
				Utilities.writeByteArray(name, bytes, outdir);
			} else {
				String xml = doc.getRootXML();
				if (xml == null) {
					logger.error("Document for writing to file '" + absoluteName + "' is null.");
				} else {
					logger.debug("Writing string file '" + absoluteName + "'.");
					Utilities.writeXMLString(name, xml, outdir);
				}
			}
		} catch (Exception ioe) {
			logger.error("Problem writing outbound document: " + ioe.getMessage(), ioe);
			throw new AdapterException("Problem writing outbound document: " + ioe.getMessage(), AdapterException.SERVER);
		}
	}

	/*
	 * Ensures that the named file resolves to a location within the directory.
	 */
	
	private static void checkWithinDirectory(File dir, String name) throws IOException {
		String base = dir.getCanonicalPath();
		// Appending the separator stops a sibling like /data/outs from matching base /data/out.
		if (!base.endsWith(File.separator)) base = base + File.separator;
		// With dir /data/out, name ../x canonicalizes to /data/x and is rejected.
		String target = new File(dir, name).getCanonicalPath();
		if (!target.startsWith(base))
			throw new IOException("File name '" + name + "' resolves outside of directory '" + dir.getAbsolutePath() + "'.");
	}

	/**
	 * Starts inactive, so lookup and explore throw until activate completes.
	 */
	private final void initFields() {
		active = false;
	}
	
	public FileEmitterAdapter(){ initFields(); }
	
}
