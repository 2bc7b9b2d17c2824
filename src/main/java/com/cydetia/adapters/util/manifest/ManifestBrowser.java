/*
 * Reads a JAR manifest into queryable data: main attributes, adapter sections and channel
 * sections, plus a plain-text rendering of it all. The constructor creates the empty collections
 * and then calls validate, which walks the main attributes and then every named section and routes
 * each section by its name. A section named "af" is merged into the main entries, names ending in
 * ".class" become adapters, and any other name becomes a channel. All public queries only read
 * what validate collected, and a lookup by an unknown adapter or channel name throws
 * IllegalArgumentException.
 */
package com.cydetia.adapters.util.manifest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ManifestBrowser {
	
	/**
	 * Default returned by the main-entry getters and by specVersion when the key is absent.
	 */
	private static final String NONE = "Not found";
	
	// Separator for 'lines'
	private static final String NL = System.getProperty("line.separator");
	
	/**
	 * Keys read from the merged main entries by the getters below.
	 */
	private static final String VERSION = "Version";
	
	private static final String ADAPTER = "Adapter";
	
	private static final String LABEL = "Label";
	private static final String BUILD = "Build";
	private static final String BUILD_ON = "Built-On";
	private static final String LEVEL = "Level";
	
	/**
	 * Exact section name whose attributes are merged into the main entries rather than treated as
	 * an adapter or channel.
	 */
	private static final String AF_NAME = "af";
	private static final String AF_SPEC_VERSION = "Specification-Version";
	private static final String AF_DESIGN_TIME = "Design-time";
	private static final String AF_IXTE_AGENT = "iXTE-agent";
	// The class is a preparser module.
	private static final String AF_IXTE_PREPARSER = "iXTE-preparser";
	// The class is a preemitter module.
	private static final String AF_IXTE_PREEMITTER = "iXTE-preemitter";
	// The class is a listener module.
	private static final String AF_IXTE_LISTENER = "iXTE-listener";
	// This adapter module is an emitter.
	private static final String AF_IXTE_EMITTER = "iXTE-emitter";
	
	/**
	 * Keys read from channel sections; their values are slash-separated class file paths that
	 * className converts.
	 */
	private static final String AF_PREPARSER = "Preparser-Class";
	private static final String AF_PREEMITTER = "Preemitter-Class";
	private static final String AF_LISTENER = "Listener-Class";
	
	/**
	 * One manifest section whose name ends in ".class"; every flag stays false unless its
	 * attribute is exactly "true".
	 */
	private static class Adapter {
		String name;
		boolean hasDesignTime;
		boolean isAgent;
		boolean isPreparser;
		boolean isPreemitter;
		boolean isListener;
		boolean isEmitter;
		/**
		 * Stays null unless the section has an iXTE-emitter attribute.
		 */
		String emitterAdapterName;
		
		private final void initDefaults() {
			this.hasDesignTime = false;
			this.isAgent = false;
			this.isPreparser = false;
			this.isPreemitter = false;
			this.isListener = false;
			this.isEmitter = false;
		}
		
		Adapter(String name) {
			initDefaults();
			this.name = name;
		}
	}
	
	/**
	 * One section that is neither "af" nor a class file; each class path stays null when its key
	 * is absent.
	 */
	private static class Channel {
		String name;
		String preparser;
		String preemitter;
		String listener;
		
		Channel(String name) {
			this.name = name;
		}
	}
	
	private Manifest manifest;
	/**
	 * Text built by validate and returned unchanged by toString.
	 */
	private String manifestString;
	
	/**
	 * Holds the main attributes and the "af" section attributes together, so an "af" key replaces
	 * a main key with the same name.
	 */
	private Properties mainEntries;
	private String specVersion;
	/**
	 * Section name of the last adapter processed with Design-time "true", or null if there is
	 * none.
	 */
	private String designAdapterName;
	
	/**
	 * Section names in the order validate met them; the map holds the same names as keys.
	 */
	private List adapterNames;
	private Map adapters;
	
	private List channelNames;
	private Map channels;
		
	/**
	 * Get the manifest file from an archive, a jar, ear file...
	 */
	public static Manifest getArchiveManifest(String archiveName) 
		throws IOException {
		
		JarFile jarfile = null;
		try {
			// Any failure to open the archive, whatever its type, is rethrown as an IOException
			// that carries the archive name.
			jarfile = new JarFile(archiveName);
		} catch (Exception e) {
			throw new IOException("Problem with archive '"+archiveName+"'. "+e.getMessage());
		}
		
		// The JarFile is closed before returning; the result is null if the archive has no
		// manifest, which the constructor then rejects.
		try {
			return jarfile.getManifest();
		} finally {
			jarfile.close();
		}

	}

	/**
	 * Returns the main entries of the archive.
	 * Note that important info is inside other entries.
	 */
	public Properties getMainEntries() {
		return this.mainEntries;
	}
	
	public String version() {
		// Properties.getProperty returns the default when the key is missing, so these getters
		// never return null.
		return this.mainEntries.getProperty(VERSION, NONE);
	}
	public String adapter() {
		// No default here, so this returns null when the main entries lack an Adapter key.
		return this.mainEntries.getProperty(ADAPTER);
	}

	public String label() {
		return this.mainEntries.getProperty(LABEL, NONE);
	}

	public String build() {
		return this.mainEntries.getProperty(BUILD, NONE);
	}

	public String buildOn() {
		return this.mainEntries.getProperty(BUILD_ON, NONE);
	}

	public String level() {
		return this.mainEntries.getProperty(LEVEL, NONE);
	}

	/**
	 * Get the value of the "Specification-Version" entry,
	 * or NONE if there is none.
	 */
	public String specVersion() {
		return this.specVersion;
	}

	/**
	 * Get the name of the adapter having the design time.
	 */
	public String getDesignAdapterName() {
		return this.designAdapterName;
	}
	
	/**
	 * Get the class name of the adapter having the design time.
	 */
	public String getDesignAdapterClass() {
		// Returns null when no adapter declared a design time, because className passes null
		// through.
		return className(this.designAdapterName);
	}
	
	
	public String[] getAdapterNames() {
		// A new array is filled on each call, so callers cannot change the internal list through
		// it.
		String[] castObj = new String[ this.adapterNames.size() ];
		return (String[]) this.adapterNames.toArray(castObj);
	}
	
	public String getAdapterClass(String name) {
		Adapter adapter = getAdapter(name);
		return className(adapter.name);
	}
	
	public boolean hasDesignTime(String name) {
		Adapter adapter = getAdapter(name);
		return adapter.hasDesignTime;
	}
	
	public boolean isAgent(String name) {
		Adapter adapter = getAdapter(name);
		return adapter.isAgent;
	}
	
	public boolean isPreParser(String name) {
		Adapter adapter = getAdapter(name);
		return adapter.isPreparser;
	}
	
	public boolean isPreEmitter(String name) {
		Adapter adapter = getAdapter(name);
		return adapter.isPreemitter;
	}
	
	public boolean isListener(String name) {
		Adapter adapter = getAdapter(name);
		return adapter.isListener;
	}
	
	public boolean isEmitter(String name) {
		Adapter adapter = getAdapter(name);
		return adapter.isEmitter;
	}
	
	public String emitterAdapterName(String name) {
		Adapter adapter = getAdapter(name);
		return adapter.emitterAdapterName;
	}
	
	public String[] getChannelNames() {
		String[] castObj = new String[ this.channelNames.size() ];
		return (String[]) this.channelNames.toArray(castObj);
	}
	
	public String channelPreParserClass(String name) {
		Channel channel = getChannel(name);
		return className(channel.preparser);
	}
	
	public String channelPreEmitterClass(String name) {
		Channel channel = getChannel(name);
		return className(channel.preemitter);
	}
	
	public String channelListenerClass(String name) {
		Channel channel = getChannel(name);
		return className(channel.listener);
	}
	
	/**
	 * Main attributes come first, each on its own line, then each section as a blank line, "Name:
	 * <section>" and its attributes.
	 */
	public String toString() {
		return this.manifestString;
	}
	
	private final Adapter getAdapter(String name) {
		// Shared by every per-adapter query, so all of them throw the same
		// IllegalArgumentException for an unknown name.
		Adapter adapter = (Adapter) this.adapters.get(name);
		if (adapter == null)
			throw new IllegalArgumentException("Adapter '"+name+"' doesn't exist.");
		
		return adapter;
	}
	
	private final Channel getChannel(String name) {
		Channel channel = (Channel) this.channels.get(name);
		if (channel == null)
			throw new IllegalArgumentException("Channel '"+name+"' doesn't exist.");
		
		return channel;
	}
	
	private final void validate() 
		throws IllegalArgumentException {
		
		// A null reaches here when getArchiveManifest finds no manifest in the archive.
		if (this.manifest == null) 
			throw new IllegalArgumentException("Manifest file is null");
		
		StringBuffer sb = new StringBuffer();

		Attributes mainAttrs = this.manifest.getMainAttributes();
		// Main attributes are stored before any section is read, so adapter() already has its
		// value while adapter sections set emitterAdapterName.
		addAttributes(sb, mainAttrs);
		

		// Iterate all the named sections.
		// They might be:
		// - af entry
		// - adapter entries
		// - channel entries
		// so identify them by name.
		Map entries = this.manifest.getEntries();
		Iterator i = entries.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String name = (String) entry.getKey();
			
			// Two line separators leave one blank line between sections in the text.
			sb.append(NL).append(NL);
			sb.append("Name: ").append(name);
			
			if (name.equals(AF_NAME)) {
				addAttributes(sb, (Attributes)entry.getValue());
			}
			else if (name.endsWith(".class")) {
				addAdapterSection(sb, name, (Attributes)entry.getValue());
			} 
			else {
				addChannelSection(sb, name, (Attributes)entry.getValue());
			}
			
		}
		
		this.manifestString = sb.toString();

	}

	private final void addAttributes(StringBuffer sb, Attributes attrs) {
		Iterator i = attrs.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry attrEntry = (Map.Entry) i.next();
			
			// The key is an Attributes.Name; appending it to a buffer yields its string form for
			// comparing and storing.
			String name = new StringBuffer().append(attrEntry.getKey()).toString();
			String value = (String) attrEntry.getValue();
			
			sb.append(NL);
			sb.append(new StringBuffer().append(name).append(": ").append(value).toString());		

			this.mainEntries.put(name, value);
			// The spec version may come from the main attributes or from the "af" section; the
			// last one seen wins.
			if (name.equals(AF_SPEC_VERSION)) {
				this.specVersion = value;
			}
		}
		
	}
	
	private final void addAdapterSection(StringBuffer sb, String section, Attributes attrs) {
		Adapter adapter = new Adapter(section);
		this.adapterNames.add(section);
		this.adapters.put(section, adapter);
		
		Iterator i = attrs.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry attrEntry = (Map.Entry) i.next();
			
			String name = new StringBuffer().append(attrEntry.getKey()).toString();
			String value = (String) attrEntry.getValue();
			
			sb.append(NL);
			sb.append(new StringBuffer().append(name).append(": ").append(value).toString());
			
			// A later adapter with Design-time "true" replaces an earlier designAdapterName; a
			// "false" value never clears it.
			if (name.equals(AF_DESIGN_TIME)) {
				adapter.hasDesignTime = value.equals("true");
				if (adapter.hasDesignTime)
					this.designAdapterName = section;
			}
			if (name.equals(AF_IXTE_AGENT)) {
				adapter.isAgent = value.equals("true");
			}
			if (name.equals(AF_IXTE_PREPARSER)) {
				adapter.isPreparser = value.equals("true");
			}
			if (name.equals(AF_IXTE_PREEMITTER)) {
				adapter.isPreemitter = value.equals("true");
			}
			if (name.equals(AF_IXTE_LISTENER)) {
				adapter.isListener = value.equals("true");
			}
			if (name.equals(AF_IXTE_EMITTER)) {
				// Any value other than "false" marks an emitter: "false" gives isEmitter false,
				// "true" gives true with the package-level Adapter name, and "XmlOut" gives true
				// with emitterAdapterName "XmlOut".
				adapter.isEmitter = ! value.equals("false");
				adapter.emitterAdapterName = adapter();
				if (adapter.isEmitter && !value.equals("true")) {
					// Then it should be the emitter name.
					adapter.emitterAdapterName = value;
				}
			}
		}				
	}
	
	
	private final void addChannelSection(StringBuffer sb, String section, Attributes attrs) {
		Channel channel = new Channel(section);
		this.channelNames.add(section);
		this.channels.put(section, channel);
		
		Iterator i = attrs.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry attrEntry = (Map.Entry) i.next();
			
			String name = new StringBuffer().append(attrEntry.getKey()).toString();
			String value = (String) attrEntry.getValue();
			
			sb.append(NL);
			sb.append(new StringBuffer().append(name).append(": ").append(value).toString());
			
			// When a key appears in a channel section more than once only its last value is kept,
			// since each match overwrites the field.
			if (name.equals(AF_PREPARSER)) {
				channel.preparser = value;
			}
			if (name.equals(AF_PREEMITTER)) {
				channel.preemitter = value;
			}
			if (name.equals(AF_LISTENER)) {
				channel.listener = value;
			}
		}				
	}
		
	// Turns "a/b/C.class" into "a.b.C".
	private static final String className(String name) {
		if (name == null)
			return null;
		
		String className = name.replace('/', '.');
		// Drops the last six characters, the length of ".class", after replacing slashes:
		// "a/b/C.class" becomes "a.b.C.class" and then "a.b.C".
		className = className.substring(0, className.length()-6);
		
		return className;
	}
	
	private final void initDefaults() {
		// Keeps specVersion at NONE when no Specification-Version attribute is found.
		this.specVersion = NONE;
	}
	
	public ManifestBrowser(Manifest manifest) {
		initDefaults();
		this.manifest = manifest;
		
		// The collections must exist before validate runs, because it fills them while it parses.
		this.mainEntries = new Properties();
		this.adapterNames = new ArrayList();
		this.adapters = new HashMap();
		this.channelNames = new ArrayList();
		this.channels = new HashMap();
		validate();
	}

	
	/**
	 * Demonstration entry point that reads the manifest of a fixed archive path and prints the
	 * text form, the package entries, each adapter's flags and each channel's class names.
	 */
	public static void main(String[] args) throws IOException {
		
		String filename = "c:/xfoc/components/lib/iwlawson.jar";
		ManifestBrowser browser = new ManifestBrowser(getArchiveManifest(filename));
			
		System.out.println("---------- MANIFEST FILE ----------------");
		System.out.println(browser.toString());

		System.out.println("");
		System.out.println("---------- PACKAGE (JAR) ----------------");
		System.out.println(new StringBuffer("Adapter: ").append(browser.adapter()).toString());
		System.out.println(new StringBuffer("Version: ").append(browser.version()).toString());
		System.out.println(new StringBuffer("AF Specification-Version: ").append(browser.specVersion()).toString());
		System.out.println(new StringBuffer("Label: ").append(browser.label()).toString());
		System.out.println(new StringBuffer("Build: ").append(browser.build()).toString());
		System.out.println(new StringBuffer("BuildOn: ").append(browser.buildOn()).toString());
		System.out.println(new StringBuffer("Level: ").append(browser.level()).toString());
		
		System.out.println("---------- ADAPTERS ----------------");
		String[] adapterNames = browser.getAdapterNames();
		for (int i=0; i<adapterNames.length; i++) {
			System.out.println("");
			System.out.println( adapterNames[i] );
			System.out.println( new StringBuffer("className: ").append(browser.getAdapterClass(adapterNames[i])).toString() );
			System.out.println( new StringBuffer("hasDesignTime: ").append(browser.hasDesignTime(adapterNames[i])).toString() 	);
			System.out.println( new StringBuffer("isAgent: ").append(browser.isAgent(adapterNames[i])).toString() 	);
			System.out.println( new StringBuffer("isPreParser: ").append(browser.isPreParser(adapterNames[i])).toString() 	);
			System.out.println( new StringBuffer("isPreEmitter: ").append(browser.isPreEmitter(adapterNames[i])).toString() 	);
			System.out.println( new StringBuffer("isListener: ").append(browser.isListener(adapterNames[i])).toString() 	);
			System.out.println( new StringBuffer("isEmitter: ").append(browser.isEmitter(adapterNames[i])).toString() 	);
			System.out.println( new StringBuffer("emitterAdapterName: ").append(browser.emitterAdapterName(adapterNames[i])).toString() 	);
			System.out.println( "" );
		}
		
		System.out.println("---------- CHANNEL ----------------");
		String[] channelNames = browser.getChannelNames();
		for (int i=0; i<channelNames.length; i++) {
			System.out.println("");
			System.out.println( channelNames[i] );
			System.out.println( new StringBuffer("Listener-Class: ").append(browser.channelListenerClass(channelNames[i])).toString() );
			System.out.println( new StringBuffer("PreParser-Class: ").append(browser.channelPreParserClass(channelNames[i])).toString() );
			System.out.println( new StringBuffer("PreEmitter-Class: ").append(browser.channelPreEmitterClass(channelNames[i])).toString() );
			System.out.println( "" );
		}

		
	}
}
