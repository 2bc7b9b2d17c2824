/*
 * Exposes a back-end system as an adapter: it stores connection settings, builds a browsable
 * design tree, and forwards XML requests to the server. activate feeds each map entry through
 * setParameter. explore builds three top folders. Events holds one fixed event node. Services
 * holds a Package per repository .xml file, parsed lazily into Interface and Method nodes.
 * UnitsOfWork holds nodes for the *.xsd files found in the repository. lookup resolves slash paths
 * against that tree. Method nodes build request and response schemas from fragments made in the
 * static initializer, using field names read by reflection from classes loaded out of the
 * repository. init must run before the other calls, activate before explore, lookup and process,
 * and destroy only acts after process has sent a request.
 */
package com.cydetia.jde;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IEventNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.adapters.IRunnableNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.JUnitConfig;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContainerServices;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.cydetia.common.xa.XAResource;
import com.melnero.util.LocaleStringManager;
import com.jdedwards.system.kernel.DSInterface;
import com.jdedwards.system.lib.JdeEvent;
import com.jdedwards.system.lib.NotificationManager;
import com.jdedwards.system.net.JdeConnectionManager;
import com.jdedwards.system.xml.XMLRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Manifest;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class AdapterBean implements IAdapter,
									IAdapterMetaData 
									{
									
	/**
	 * Resource package that init passes to LocaleStringManager, so that every lsm.getString key in
	 * this class is resolved in the configured locale.
	 */
	static final String LOCALE_PACKAGE = "jdelocale";
	/**
	 * getFields and getFormat load classes named by this prefix plus "." plus the lowercased
	 * package and the param name; for example, package SALES and param Cust give the prefix
	 * followed by ".sales.Cust".
	 */
	static final String CLASS_PREFIX = "com.jdedwards.application.interop";
	/**
	 * Shared empty array, used as the file list when there is no repository and as the typed
	 * argument to toArray in getFields.
	 */
	static final String[] NULL_ARR = new String[0];
	// /jdeRequest/callMethod/params/param[attribute='name']
	private static String PREFIX_REQUEST1 = "<xsd:element name=\"jdeRequest\">";
	private static String PREFIX_RESPONSE1 = "<xsd:element name=\"jdeResponse\">";
	/**
	 * Opening text of one enumeration entry; the schema builders append a field name and "\"/>" to
	 * it, one line per field.
	 */
	private static String ENUM = "<xsd:enumeration value=\"";
	/**
	 * Indent depths worked out by the static block so that lines written between the fragments
	 * line up: pos1 is 9 for the param element, pos is 16 for the enumerations, and pos2 is 5 for
	 * the callMethod name attribute.
	 */
	private static int pos, pos1, pos2, pos3;
	/**
	 * A Method schema is assembled as PREFIX1, then the param element, PREFIX2, the enumerations,
	 * a *_POSFIX1 fragment, the fixed name attribute and finally a *_POSFIX2 fragment; EVENT is a
	 * complete schema on its own.
	 */
	private static String PREFIX1, PREFIX2, PREFIX_REQUEST2,
				PREFIX_RESPONSE2,
				REQUEST_POSFIX1,
				REQUEST_POSFIX2,
				RESPONSE_POSFIX1,
				RESPONSE_POSFIX2,
				EVENT;

	static {
		// indent is a running nesting depth: println(..., indent++) writes at the current depth
		// and then goes one deeper, and indent-- writes and then comes back up, so after each line
		// the counter holds the depth of the next line.
		int indent = 1;
		StringWriter sw = null;
		PrintWriter pw = null;
		PREFIX_REQUEST1 = "<xsd:element name=\"jdeRequest\">";
		PREFIX_RESPONSE1 = "<xsd:element name=\"jdeResponse\">";
	 	sw = new StringWriter();
		pw = new PrintWriter(sw);
		println(pw, "<xsd:complexType>",indent++);
		println(pw, "<xsd:sequence>",indent++);
		println(pw, "<xsd:element name=\"callMethod\">",indent++);
		println(pw, "<xsd:complexType>",indent++);
		println(pw, "<xsd:sequence>",indent++);
		println(pw, "<xsd:element name=\"params\">",indent++);
		println(pw, "<xsd:complexType>",indent++);
		println(pw, "<xsd:sequence>",indent++);
		pw.flush();
		PREFIX1 = sw.toString();
		// Eight opening lines at depths 1 to 8 leave indent at 9; the param element therefore sits
		// at depth 9 (pos1), and PREFIX2 starts at depth 10.
		pos1 = indent++;
		sw = new StringWriter();
		pw = new PrintWriter(sw);
		println(pw, "<xsd:complexType>",indent++);
		println(pw, "<xsd:simpleContent>",indent++);
		println(pw, "<xsd:extension base=\"xsd:string\">",indent++);
		println(pw, "<xsd:attribute name=\"name\" use=\"required\">",indent++);
		println(pw, "<xsd:simpleType>",indent++);
		// The restriction is written at depth 15 without incrementing, so the enumerations go one
		// deeper, at 16 (pos), and the closing fragments start again at 15.
		println(pw, "<xsd:restriction base=\"xsd:NMTOKEN\">",indent);
		pos = indent + 1;
		pw.flush();
		PREFIX2 = sw.toString();
		sw = new StringWriter();
		pw = new PrintWriter(sw);
		// Closes, in reverse order, everything PREFIX2 and PREFIX1 opened, back down to the params
		// element at depth 6; that element is closed without changing depth, so the onError
		// element follows at the same depth.
		println(pw, "</xsd:restriction>",indent--);
		println(pw, "</xsd:simpleType>",indent--);
		println(pw, "</xsd:attribute>",indent--);
		println(pw, "</xsd:extension>",indent--);
		println(pw, "</xsd:simpleContent>",indent--);
		println(pw, "</xsd:complexType>",indent--);
		println(pw, "</xsd:element>",indent--);
		println(pw, "</xsd:sequence>",indent--);
		println(pw, "</xsd:complexType>",indent--);
		println(pw, "</xsd:element>",indent);
		println(pw, "<xsd:element name=\"onError\" minOccurs=\"0\">",indent++);
		println(pw, "<xsd:complexType>",indent++);
		println(pw, "<xsd:sequence>",indent++);
		println(pw, "<xsd:any minOccurs=\"0\"/>",indent--);
		println(pw, "</xsd:sequence>",indent);
		println(pw, "<xsd:attribute name=\"abort\" use=\"required\">",indent++);
		println(pw, "<xsd:simpleType>",indent++);
		println(pw, "<xsd:restriction base=\"xsd:string\">",indent++);
		println(pw, "<xsd:enumeration value=\"yes\"/>",indent);
		println(pw, "<xsd:enumeration value=\"no\"/>",indent--);
		println(pw, "</xsd:restriction>",indent--);
		println(pw, "</xsd:simpleType>",indent--);
		println(pw, "</xsd:attribute>",indent--);
		println(pw, "</xsd:complexType>",indent--);
		println(pw, "</xsd:element>",indent--);
		println(pw, "</xsd:sequence>",indent);
		pw.flush();
		REQUEST_POSFIX1 = sw.toString();
		// After the onError block, indent is back at 5, the depth of the callMethod attribute
		// list; the fixed name attribute is written there, between REQUEST_POSFIX1 and
		// REQUEST_POSFIX2.
		pos2 = indent;
		sw = new StringWriter();
		pw = new PrintWriter(sw);
		println(pw,"<xsd:attribute name=\"app\" type=\"xsd:string\" use=\"optional\"/>",indent);
		println(pw,"<xsd:attribute name=\"runOnError\" use=\"optional\">",indent++);
		println(pw, "<xsd:simpleType>",indent++);
		println(pw, "<xsd:restriction base=\"xsd:string\">",indent++);
		println(pw, "<xsd:enumeration value=\"yes\"/>",indent);
		println(pw,"<xsd:enumeration value=\"no\"/>",indent--);
		println(pw,"</xsd:restriction>",indent--);
		println(pw,"</xsd:simpleType>",indent--);
		println(pw, "</xsd:attribute>",indent);
		println(pw,"<xsd:attribute name=\"returnNullData\" use=\"optional\">",indent++);
		println(pw, "<xsd:simpleType>",indent++);
		println(pw, "<xsd:restriction base=\"xsd:string\">",indent++);
		println(pw, "<xsd:enumeration value=\"yes\"/>",indent);
		println(pw,"<xsd:enumeration value=\"no\"/>",indent--);
		println(pw,"</xsd:restriction>",indent--);
		println(pw,"</xsd:simpleType>",indent--);
		println(pw, "</xsd:attribute>",indent);
		println(pw, "<xsd:attribute name=\"trans\" type=\"xsd:string\" use=\"optional\"/>",indent--);
		println(pw,"</xsd:complexType>",indent--);
		println(pw,"</xsd:element>",indent--);
		println(pw,"</xsd:sequence>",indent);
		println(pw,"<xsd:attribute name=\"type\" type=\"xsd:string\" fixed=\"callmethod\"/>",indent);
		println(pw,"<xsd:attribute name=\"user\" type=\"xsd:string\" use=\"required\"/>",indent);
		println(pw,"<xsd:attribute name=\"pwd\" type=\"xsd:string\" use=\"required\"/>",indent);
		println(pw,"<xsd:attribute name=\"environment\" type=\"xsd:string\" use=\"required\"/>",indent);
		println(pw,"<xsd:attribute name=\"session\" type=\"xsd:string\" use=\"optional\"/>",indent);
		println(pw,"<xsd:attribute name=\"sessionidle\" type=\"xsd:nonNegativeInteger\" use=\"optional\"/>",indent--);
		println(pw,"</xsd:complexType>",indent--);
		println(pw, "</xsd:element>",indent--);
		println(pw, "</xsd:schema>",indent);
		pw.flush();
		REQUEST_POSFIX2 = sw.toString();
		sw = new StringWriter();
		pw = new PrintWriter(sw);
		// The request fragments have already unwound the counter, so it is reset to 15 (pos - 1);
		// the response closing fragment can then follow the same PREFIX1 and PREFIX2 that the
		// request schema uses.
		indent = pos - 1;
		println(pw, "</xsd:restriction>",indent--);
		println(pw, "</xsd:simpleType>",indent--);
		println(pw, "</xsd:attribute>",indent--);
		println(pw, "</xsd:extension>",indent--);
		println(pw, "</xsd:simpleContent>",indent--);
		println(pw, "</xsd:complexType>",indent--);
		println(pw, "</xsd:element>",indent--);
		println(pw, "</xsd:sequence>",indent--);
		println(pw, "</xsd:complexType>",indent--);
		println(pw, "</xsd:element>",indent);
		println(pw, "<xsd:element name=\"returnCode\">",indent++);
		println(pw, "<xsd:complexType>",indent++);
		println(pw, "<xsd:simpleContent>",indent++);
		println(pw, "<xsd:extension base=\"xsd:string\">",indent++);
		println(pw, "<xsd:attribute name=\"code\" type=\"xsd:short\" use=\"required\"/>",indent--);
		println(pw, "</xsd:extension>",indent--);
		println(pw, "</xsd:simpleContent>",indent--);
		println(pw, "</xsd:complexType>",indent--);
		println(pw, "</xsd:element>",indent);
		println(pw, "<xsd:element name=\"errors\" minOccurs=\"0\">",indent++);
		println(pw, "<xsd:complexType>",indent++);
		println(pw, "<xsd:sequence>",indent++);
		println(pw, "<xsd:element name=\"error\" maxOccurs=\"unbounded\">",indent++);
		println(pw, "<xsd:complexType>",indent++);
		println(pw, "<xsd:simpleContent>",indent++);
		println(pw, "<xsd:extension base=\"xsd:string\">",indent++);
		println(pw, "<xsd:attribute name=\"code\" type=\"xsd:short\" use=\"optional\"/>",indent);
		println(pw, "<xsd:attribute name=\"name\" type=\"xsd:string\" use=\"optional\"/>",indent--);
		println(pw, "</xsd:extension>",indent--);
		println(pw, "</xsd:simpleContent>",indent--);
		println(pw, "</xsd:complexType>",indent--);
		println(pw, "</xsd:element>",indent--);
		println(pw, "</xsd:sequence>",indent--);
		println(pw, "</xsd:complexType>",indent--);
		println(pw, "</xsd:element>",indent--);
		println(pw, "</xsd:sequence>",indent);
		pw.flush();
		RESPONSE_POSFIX1 = sw.toString();
		pos3 = indent;
		sw = new StringWriter();
		pw = new PrintWriter(sw);
		// Unlike the request tail, this one makes user, pwd and environment optional and has no
		// returnNullData or sessionidle attributes.
		println(pw,"<xsd:attribute name=\"app\" type=\"xsd:string\" use=\"optional\"/>",indent);		
		println(pw,"<xsd:attribute name=\"runOnError\" use=\"optional\">",indent++);											
		println(pw, "<xsd:simpleType>",indent++);
		println(pw, "<xsd:restriction base=\"xsd:string\">",indent++);
		println(pw, "<xsd:enumeration value=\"yes\"/>",indent);
		println(pw,"<xsd:enumeration value=\"no\"/>",indent--);
		println(pw,"</xsd:restriction>",indent--);
		println(pw,"</xsd:simpleType>",indent--);								
		println(pw, "</xsd:attribute>",indent);
		println(pw, "<xsd:attribute name=\"trans\" type=\"xsd:string\" use=\"optional\"/>",indent--);
		println(pw,"</xsd:complexType>",indent--);
		println(pw,"</xsd:element>",indent--);
		println(pw, "</xsd:sequence>",indent);
		println(pw,"<xsd:attribute name=\"type\" type=\"xsd:string\" fixed=\"callmethod\"/>",indent);
		println(pw, "<xsd:attribute name=\"user\" type=\"xsd:string\" use=\"optional\"/>",indent);									
		println(pw, "<xsd:attribute name=\"pwd\"  type=\"xsd:string\" use=\"optional\"/>",indent);
		println(pw, "<xsd:attribute name=\"session\" type=\"xsd:string\" use=\"optional\"/>",indent);
		println(pw, "<xsd:attribute name=\"environment\" type=\"xsd:string\" use=\"optional\"/>",indent--);
		println(pw,"</xsd:complexType>",indent--);
		println(pw,"</xsd:element>",indent--);
		println(pw, "</xsd:schema>",indent);
		pw.flush();
		RESPONSE_POSFIX2 = sw.toString();
		sw = new StringWriter();
		pw = new PrintWriter(sw);		
		// The event schema uses literal spaces instead of the println helper and declares its
		// elements globally, joining them by ref, so it depends on none of the pos values.
		pw.println("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		pw.println("   <xsd:element name=\"jdeResponse\">");
		pw.println("    <xsd:complexType>");
		pw.println("      <xsd:sequence>");
		pw.println("        <xsd:element ref=\"transaction\"/>");
		pw.println("      </xsd:sequence>");
		pw.println("      <xsd:attribute name=\"user\" type=\"xsd:string\" use=\"required\"/>");
		pw.println("      <xsd:attribute name=\"type\" type=\"xsd:string\" use=\"required\"/>");
		pw.println("      <xsd:attribute name=\"session\" type=\"xsd:string\" use=\"required\"/>");
		pw.println("      <xsd:attribute name=\"environment\" type=\"xsd:string\" use=\"required\"/>");
		pw.println("    </xsd:complexType>");
		pw.println("  </xsd:element>");
		pw.println("  <xsd:element name=\"transaction\">");
		pw.println("    <xsd:complexType>");
		pw.println("      <xsd:sequence>");
		pw.println("        <xsd:element ref=\"returnCode\"/>");
		pw.println("        <xsd:element ref=\"key\"/>");
		pw.println("        <xsd:element ref=\"table\"/>");
		pw.println("      </xsd:sequence>");
		pw.println("      <xsd:attribute name=\"action\" type=\"xsd:string\" use=\"required\"/>");
		pw.println("      <xsd:attribute name=\"type\" type=\"xsd:string\" use=\"required\"/>");
		pw.println("    </xsd:complexType>");
		pw.println("  </xsd:element>");
		pw.println("  <xsd:element name=\"returnCode\">");
		pw.println("    <xsd:complexType>");
		pw.println("      <xsd:simpleContent>");
		pw.println("        <xsd:extension base=\"xsd:string\">");
		pw.println("          <xsd:attribute name=\"code\" type=\"xsd:boolean\" use=\"required\"/>");
		pw.println("        </xsd:extension>");
		pw.println("      </xsd:simpleContent>");
		pw.println("    </xsd:complexType>");
		pw.println("  </xsd:element>");
		pw.println("  <xsd:element name=\"key\">");
		pw.println("    <xsd:complexType>");
		pw.println("      <xsd:sequence>");
		pw.println("        <xsd:element ref=\"column\" maxOccurs=\"unbounded\"/>");
		pw.println("      </xsd:sequence>");
		pw.println("    </xsd:complexType>");
		pw.println("  </xsd:element>");
		pw.println("  <xsd:element name=\"table\">");
		pw.println("    <xsd:complexType>");
		pw.println("      <xsd:sequence>");
		pw.println("        <xsd:element ref=\"column\" maxOccurs=\"unbounded\"/>");
		pw.println("      </xsd:sequence>");
		pw.println("      <xsd:attribute name=\"type\" type=\"xsd:string\" use=\"required\"/>");
		pw.println("      <xsd:attribute name=\"name\" type=\"xsd:string\" use=\"required\"/>");
		pw.println("    </xsd:complexType>");
		pw.println("  </xsd:element>");
		pw.println("  <xsd:element name=\"column\">");
		pw.println("    <xsd:complexType>");
		pw.println("      <xsd:simpleContent>");
		pw.println("        <xsd:extension base=\"xsd:string\">");
		pw.println("          <xsd:attribute name=\"name\" type=\"xsd:NMTOKEN\" use=\"required\"/>");
		pw.println("        </xsd:extension>");
		pw.println("      </xsd:simpleContent>");
		pw.println("    </xsd:complexType>");
		pw.println("  </xsd:element>");
		pw.println("</xsd:schema>");
		pw.flush();
		EVENT = sw.toString();
	}
	
	/**
	 * Writes two spaces per level before the text and then ends the line; for example, indent 3
	 * gives six spaces, and zero or a negative value gives none.
	 */
	private static final void println(PrintWriter pw, String txt, int indent) {
		for(int i = 0; i < indent; i++) {
			pw.print("  ");
		}
		pw.println(txt);
	}

	/**
	 * Same padding as println, but without a line end; the builders call it with indent 0 to paste
	 * prebuilt fragments that already end in newlines.
	 */
	private static final void print(PrintWriter pw, String txt, int indent) {
		for(int i = 0; i < indent; i++) {
			pw.print("  ");
		}
		pw.print(txt);
	}
	
	/**
	 * Sets logger and lsm, which parametersDescription, setParameter errors and process all use,
	 * so this must run first; it also sets the process-wide system property config_file to "none".
	 */
	public void init(IConfig conf) {
		IContainerServices services = conf.getContainerServices();
		logger = services.getLogger();
		locale = conf.getLocale();
		lsm = LocaleStringManager.getManager(this, LOCALE_PACKAGE, locale);
		System.setProperty("config_file","none");
 	}

	public IAdapterMetaData getMetaData() {
		return this;
	}
	
	/**
	 * Does nothing unless process has sent at least one request; otherwise it closes every
	 * connection held by the shared manager and then broadcasts a SHUTDOWN event whose source is
	 * the event object itself.
	 */
	public void destroy() {
		if (!used) {
			return;
		}
		JdeConnectionManager.getManager().closeAllConnections();
		NotificationManager.notifyEvent(new JdeEvent() {
			public final  String getName() {
				return "SHUTDOWN";
			}
			
			public final Object getSource() {
				return this;
			}
		
		});
	}
	
	/**
	 * Parameter keys here match the names setParameter accepts; repository and app are marked as
	 * not required, and the rest keep the Descriptor default.
	 */
	public String parametersDescription() {
		Descriptor descr = new Descriptor();
		Option opt = descr.addOption(lsm.getString("adapterBean.option"));
		Group gr1 = opt.addGroup(lsm.getString("adapterBean.group.1"));
		gr1.addParameter("repository",lsm.getString("adapterBean.param.repository"),"dir").setRequired(false);
		Group gr2 = opt.addGroup(lsm.getString("adapterBean.group.2"));
		gr2.addParameter("user",lsm.getString("adapterBean.param.user"),"string");
		gr2.addParameter("password",lsm.getString("adapterBean.param.password"),"passwd");
		gr2.addParameter("environment",lsm.getString("adapterBean.param.environment"),"string");
		gr2.addParameter("app",lsm.getString("adapterBean.param.app"),"string").setRequired(false);
		gr2.addParameter("server",lsm.getString("adapterBean.param.server"),"string");
		gr2.addParameter("port",lsm.getString("adapterBean.param.port"),"int");		
		return descr.toString();
	}

	/**
	 * Values are cast to String. An unknown key, a bad port or a repository that is not a
	 * directory throws IllegalArgumentException; entries already applied then stay set and active
	 * stays false. If an earlier explore built the tree but passivate dropped the packages, they
	 * are rebuilt so that the Services folder and lookup see them again.
	 */
	public void activate(Map params) {
		Iterator i = params.keySet().iterator();
		while(i.hasNext()) {
			String name = (String) i.next();
			String value = (String) params.get(name);
			setParameter(name,value);
		}
		if (designNodes != null && packages == null) {
			createServiceNodes();
		}
 		active = true;
	}
	
	public String adapterName() {
		return "JDEdwards";
	}
	
	public String adapterVersion() {
		return "OneWorld";
	}
	
	/**
	 * Rebuilds the whole tree on each call, replacing earlier nodes together with any Package
	 * parse results or Method views they had cached.
	 */
	public IDesignNode[] explore() {
		if (!active) {
			throw new IllegalStateException("adapter is not activated");
		}
		createDesignNodes();
		return designNodes;
	}
	
	/**
	 * Resolves a slash path by its first segment; if explore has not run yet, it builds the tree
	 * first, and any path that matches nothing returns null.
	 */
	public IDesignNode lookup(String location) {
		if (!active) {
			throw new IllegalStateException("adapter is not activated");
		}
		if (location == null) {
			return null;
		}
		if (designNodes == null) {
			explore();
		}
		// designNodes is indexed 0 Events, 1 Services, 2 UnitsOfWork, as createDesignNodes fills
		// it.
		if (location.equals("events")) {
			return designNodes[0];
		}
		if (location.equals("events/transactions")) {
			return eventnode;
		}
		// "services" is 8 characters, so an exact match returns the folder; anything longer must
		// continue with a slash, so for example "servicesX" gives null.
		if (location.startsWith("services")) {
			if (location.length() == 8) {
				return designNodes[1];
			}
			if (location.charAt(8) != '/') {
				return null;
			}
			// For "services/SALES/Cust/get", the slash search from index 9 finds 14, so pack is
			// "services/SALES" and the rest is handed to that Package; with no further slash, the
			// whole location names a package.
			int idx = location.indexOf('/',9);
			String pack = location;
			if (idx != -1) {
				pack = location.substring(0,idx);
			}
			Package p;
			// The match is exact and case sensitive against Package.location, whose package part
			// is uppercased by the Package constructor.
			for(int i = 0; i < packages.length; i++) {
				p = packages[i];
				if (p.location().equals(pack)) {
					if (idx == -1) {
						return p;
					} 
					return p.lookup(location);
				}
			}
			return null;
		}
	  // "unitsOfWork" is 11 characters; deeper paths are matched in full against each unit
	  // location, and a null unit array is skipped.
	  if (location.startsWith("unitsOfWork")) {
	    if (location.length() == 11) {
        return designNodes[2];
      }
      if (location.equals("unitsOfWork/services")) {
        return unitsOfWork[0];
      }
      if (location.equals("unitsOfWork/events")) {
        return unitsOfWork[1];
      }
      if (location.startsWith("unitsOfWork/services/")) {
        for (int i = 0; serviceUnits != null && i < serviceUnits.length; i++) {
          if (location.equals(serviceUnits[i].location())) {
            return serviceUnits[i];
          }
        }
        return null;
      }
      if (location.startsWith("unitsOfWork/events/")) {
        for (int i = 0; eventUnits != null && i < eventUnits.length; i++) {
          if (location.equals(eventUnits[i].location())) {
            return eventUnits[i];
          }
        }
        return null;
      }
      return null;
	  }
		return null;
	}
	
	/**
	 * Only packages are dropped; the folders and units stay, and activate rebuilds the packages if
	 * the tree already exists.
	 */
	public void passivate() {
		active = false;
		packages = null;
	}
	
	public ILocalTransaction getLocalTransaction() {
		throw new UnsupportedOperationException();
	}
	
	public XAResource getXAResource() {
		throw new UnsupportedOperationException("non-transactional");
	}
	

	/**
	 * Sends the request document to the configured server and puts the parsed reply in out;
	 * problems with the input are CLIENT errors and problems with the call or the reply are SERVER
	 * errors.
	 */
	public void process(IDocument in,
						IDocument out,
						IContext ctx) throws AdapterException {

		if (!active) {
			throw new IllegalStateException("adapter is not activated");
		}
		INode top = in.getRootTree();
		// remove eda:control node
		INode eda = top.findChildByName("eda:control");
		// A leading eda:control child is removed before the root check and before serialising, so
		// it is never sent to the server.
		if (eda != null) {
			eda.snipNode();
		}
		String name = top.getName();
		if (!name.equals("jdeRequest")) {
			throw new AdapterException(lsm.getString("adapterBean.ex.1",
														"jdeRequest"),
									   AdapterException.CLIENT);
		}
		logger.debug("input:");
		if (logger.isDebugEnabled()) {
			logger.debug(in.getRootXML());
		}
		// The configured credentials replace any user, pwd or environment attributes the caller
		// put on the root.
		top.setAttribute("user",user);
		top.setAttribute("pwd",password);
		top.setAttribute("environment",environment);
		// The name attribute of callMethod is required; a request without it fails here, before
		// anything is sent.
		INode ch = top.findChildByName("callMethod");
		String nm = ch.getAttribute("name");
		if (nm == null) {
			throw new AdapterException("attribute 'name' of 'callMethod' element is missing",AdapterException.CLIENT);
		}
		String jde_response = null;
		try {
			// The whole root XML, injected credentials included, goes to server:port; any
			// exception from building or running the request, with 30000L passed to execute, is
			// wrapped as a SERVER error that carries its text.
			XMLRequest xr = new XMLRequest(server, port, in.getRootXML());
			jde_response = xr.execute(30000L);
		} catch (Exception jdee) {
			throw new AdapterException(lsm.getString("adapterBean.ex.2",jdee.toString()),AdapterException.SERVER);
		}
		// Set only after execute returns without an exception, so destroy acts only once a request
		// has gone through.
		used = true;
		if (jde_response != null) {
			// A null reply, a reply that is blank after trimming and a reply that will not parse
			// are three separate SERVER errors.
			String resp = jde_response.trim();
			if (resp.length() == 0) {
				throw new AdapterException(lsm.getString("adapterBean.ex.3"),AdapterException.SERVER);
			}
			try {
				out.setRootXML(resp);
				top = out.getRootTree();
				// Parsing and the pwd change on the reply root share one try, so a failure in
				// either is reported as a parse problem.
				top.setAttribute("pwd",null);
			} catch (Exception e) {
				throw new AdapterException("Problem parsing of response XML",AdapterException.SERVER,e);
			}
		} else {
			throw new AdapterException(lsm.getString("adapterBean.ex.4"),AdapterException.SERVER);
		}
	}
	
	
	/**
	 * Routes one activation entry to its field; any other key throws, and null values are stored
	 * as they are except for repository and port.
	 */
	private final void setParameter(String name, String value) {
		if ("repository".equals(name)) {
			// an unset repository is allowed: the design tree then has no services
			if (value != null)
				setRepository(value);
		} else if ("user".equals(name)) {
			this.user = value;
		} else if ("password".equals(name)) {
			this.password = value;
		} else if ("environment".equals(name)) {
			this.environment = value;
		} else if ("app".equals(name)) {
			this.app = value;
		} else if ("server".equals(name)) {
			this.server = value;
		} else if ("port".equals(name)) {
			// Integer.parseInt(null) also throws NumberFormatException, so a missing port gets the
			// same message as a non-numeric one.
			try {
				this.port = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException(lsm.getString("adapterBean.ex.5") + ' ' + value);
			}
		} else {
			throw new IllegalArgumentException(lsm.getString("adapterBean.ex.6") + ' ' + name);
		}
	}
	
	/**
	 * The path must name an existing directory; otherwise the old repository value is kept and
	 * IllegalArgumentException is thrown.
	 */
	private final void setRepository(String value) {
		File f = new File(value);
		if (!f.exists() || !f.isDirectory()) {
			throw new IllegalArgumentException(lsm.getString("adapterBean.ex.7") + ' ' +value);
		}
		this.repository = value;
	}

	/**
	 * eventnode and packages are built before the folders; the folders' children methods read the
	 * fields each time they are called, so they follow later reassignments such as passivate
	 * clearing packages.
	 */
	private final void createDesignNodes() {
		// create event and package nodes
    createEventNode();
    createServiceNodes();		
    // top level folders
    designNodes = new IDesignNode[3];
		// 'Events' folder
    designNodes[0] = new IDesignNode() {
      public final String name() {
				return "Events";
      } 		
      
      public final String location() {
        return "events";
      }
      
      public final String properties() {
        return null;
      }
      
      public final NodeKind kind() {
        return NodeKind.FOLDER;				
      }
      
      public final IDesignNode[] children() {
        return new IDesignNode[] { eventnode} ;
      }

    };
		// 'Services' folder
    designNodes[1] = new IDesignNode() {
      public final String name() {
				return "Services";
      } 		
      
      public final String location() {
        return "services";
      }
      
      public final String properties() {
        return null;
      }
      
      public final NodeKind kind() {
        return NodeKind.FOLDER;				
      }
      
      // Returns the live packages field, which is null after passivate until activate or explore
      // rebuilds it.
      public final IDesignNode[] children() {
        return packages;
      }

    };
		// 'Units of work' root folder
    buildUnitsNodes();
    designNodes[2] = new IDesignNode() {
      public final String name() {
        return "UnitsOfWork";
      } 		
      
      public final String location() {
        return "unitsOfWork";
      }
      
      public final String properties() {
        return null;
      }
      
      public final NodeKind kind() {
        return NodeKind.FOLDER;				
      }
      
      public final IDesignNode[] children() {
        return unitsOfWork;
      }

    };
	}	

	/**
	 * Scans the repository for *_request.xsd, *_response.xsd and *_event.xsd files and turns them
	 * into unit nodes under the two UnitsOfWork subfolders.
	 */
	private final void buildUnitsNodes() {
		// without a repository there are no schema files, so no units of work
		final File f = repository == null ? null : new File(repository);
		// list request, response and event schema files
		String[] requests = f == null ? NULL_ARR : f.list(new FilenameFilter() {
	      public final boolean accept(File dir, String name) {
	        return name.endsWith("_request.xsd");
	      } 	      
		});
		String[] responses = f == null ? NULL_ARR : f.list(new FilenameFilter() {
	      public final boolean accept(File dir, String name) {
	        return name.endsWith("_response.xsd");
	      } 	      
		});
		String[] events = f == null ? NULL_ARR : f.list(new FilenameFilter() {
	      public final boolean accept(File dir, String name) {
	        return name.endsWith("_event.xsd");
	      } 	      
		});
		// build list of services units
		if (requests.length > 0) {
	    List srvUnits = new ArrayList(requests.length);
	    for (int i = 0; i < requests.length; i++ ) {
          String name = requests[i];
          // "_request.xsd" is 12 characters, so "order_request.xsd" (17) gives len 5 and the base
          // name "order".
          int len = name.length() - 12;          
            for (int j = 0; j < responses.length; j++) {
              // A request becomes a service unit only if some response file begins with the same
              // len characters, ignoring case; the first such file ends the search.
              if (name.regionMatches(true,0,responses[j],0,len)) {
                IServiceNode node = 
                  new ServiceUnit(f,name.substring(0,len));
                srvUnits.add(node);
                break;
              }
            }
	    }
      // Assigned only when request files exist; with none, serviceUnits keeps whatever it held
      // before.
      serviceUnits = (IServiceNode[]) srvUnits.toArray(new IServiceNode[0]);
		}
    this.unitsOfWorkServices = new IDesignNode() {
      public final String name() {
        return "Services";
      } 		
      
      public final String location() {
        return "unitsOfWork/services";
      }
      
      public final String properties() {
        return null;
      }
      
      public final NodeKind kind() {
        return NodeKind.FOLDER;				
      }
      
      public final IDesignNode[] children() {
        // An empty array is returned here instead of a null or empty unit array.
        if (serviceUnits == null || serviceUnits.length <= 0) {
          return new IDesignNode[0];
        }
        return serviceUnits;
      }

    };
		// build list of event units
		if (events.length > 0) {
	    List evUnits = new ArrayList(events.length);
	    for (int i = 0; i < events.length; i++ ) {
          String name = events[i];
          // "_event.xsd" is 10 characters, so "ship_event.xsd" gives "ship"; every event file
          // becomes a unit and no match is needed.
          int len = name.length() - 10;          
        IEventNode node = 
          new EventUnit(f,name.substring(0,len));
        evUnits.add(node);
	    }
      eventUnits = (IEventNode[]) evUnits.toArray(new IEventNode[0]);
		}
    this.unitsOfWorkEvents = new IDesignNode() {
      public final String name() {
        return "Events";
      } 		
      
      public final String location() {
        return "unitsOfWork/events";
      }
      
      public final String properties() {
        return null;
      }
      
      public final NodeKind kind() {
        return NodeKind.FOLDER;				
      }
      
      public final IDesignNode[] children() {
        if (eventUnits == null || eventUnits.length <= 0) {
          return new IDesignNode[0];
        }
        return eventUnits;
      }

    };
    // Index 0 is services and 1 is events, the order lookup relies on for "unitsOfWork/services"
    // and "unitsOfWork/events".
    unitsOfWork = new IDesignNode[2];
    unitsOfWork[0] = unitsOfWorkServices;
    unitsOfWork[1] = unitsOfWorkEvents;
	}
	
  /**
   * Design node for one <name>_event.xsd file in the repository; it returns NodeKind.OUT, has no
   * reply, and its schema is the file text.
   */
  private class EventUnit implements IEventNode {
    private String name;
    private File repository;
    
    public String name() {
      return name;
    }
    
    public String location() {
      return "unitsOfWork/events/" + name;
    }
    
    public String properties() {
      return null;
    }
    
    public NodeKind kind() {
      return NodeKind.OUT;
    }
    
    public IDesignNode[] children() {
      return new IDesignNode[0];
    }

	/**
	 * Reads the file again on every call; if it cannot be read, the result is null.
	 */
	public String eventSchema() {
	  File ff = new File(repository,name + "_event.xsd");
      return extractString(ff);
	}

	public String eventRoot() {
	  return "jdeResponse";
	}

	public String replySchema() {
	  return null;
	}

	public String replyRoot() {
	  return null;
	}

    private EventUnit(File repository, String name) {
      this.name = name;
      this.repository = repository;
    }

  }	
	
	/**
	 * Reads the whole file in 2048-character chunks and returns it trimmed; any error is logged
	 * and gives null, and the reader is closed in every case, with close errors ignored.
	 */
	private final String extractString(File ff) {
			FileReader reader = null;
			try {
			  reader = new FileReader(ff); 
			  StringBuffer sb = new StringBuffer();
			  char[] buf = new char[2048];
			  while(true) {
			    int cnt = reader.read(buf);
			    if (cnt == -1) {
				  return sb.toString().trim();
			    }
			    sb.append(buf,0,cnt);
			  }  
			} catch (Exception e) {
			  logger.error("error reading schema file",e);
			  return null;
			} finally {
			  if (reader != null) {
			    try {
			      reader.close();
			    } catch (Exception ce) {
			    }
			  }
			}
	}
	
  /**
   * Design node for a matched request and response pair; both schemas are read from
   * <name>_request.xsd and <name>_response.xsd on each call.
   */
  private class ServiceUnit implements IServiceNode {
    private String name;
    private File repository;
    
    public String name() {
      return name;
    }
    
    public String location() {
      return "unitsOfWork/services/" + name;
    }
    
    public String properties() {
      return null;
    }
    
    public NodeKind kind() {
      return NodeKind.INOUT;
    }
    
    public IDesignNode[] children() {
      return new IDesignNode[0];
    }
    
    public String requestSchema() {
      File ff = new File(repository,name + "_request.xsd");
      return extractString(ff);
    }

    public String requestRoot() {
      return "jdeRequest";
    }
    
    public String responseSchema() {
      File ff = new File(repository,name + "_response.xsd");
      return extractString(ff);
    }

    public String responseRoot() {
      return "jdeResponse";
    }
    
    private ServiceUnit(File repository, String name) {
      this.repository = repository;
      this.name = name;
    }
  }

	/**
	 * Creates one Package for each file whose name ends in .xml, ignoring case; no file is parsed
	 * until that package's children or lookup is called.
	 */
	private final void createServiceNodes() {
		// without a repository there are no package files, so no services
		if (repository == null) {
			packages = new Package[0];
			return;
		}
		File f = new File(repository);
		String[] list = f.list(new FilenameFilter() {
	      public final boolean accept(File dir, String name) {
	        return name.toLowerCase().endsWith(".xml");
	      } 	      
		});
		packages = new Package[list.length];
		for (int i = 0; i < packages.length; i++) {
		 	packages[i] = new Package(list[i]);	 	
		}
	}
	
  /**
   * The single fixed event node, whose schema is the EVENT string built in the static block.
   */
  private final void createEventNode() {
    // EVENTS
    eventnode = new IEventNode() {
      public final String name() {
				return "transactions";
      } 		
      
      public final String location() {
        return "events/transactions";
      }
      
      public final String properties() {
        return null;
      }
      
      public final NodeKind kind() {
        return NodeKind.IN;				
      }
      
      public final IDesignNode[] children() {
        return new IDesignNode[]{};
      }

		public final String eventSchema() {
			return EVENT;
		}
		
		public final String eventRoot() {
			return "jdeResponse";
		}
		
		public final String replySchema() {
			return null;
		}
		
		public final String replyRoot() {
		 	return null; 
		}
    
 
    };
	}

	/**
	 * Built once and cached in loader; its search path is the repository directory plus every .jar
	 * file in it, with this class's loader as parent, and it is not rebuilt later when the
	 * repository changes.
	 */
	private final ClassLoader getClassLoader() throws Exception {
		if (loader == null) {
			File dir = new File(repository);
			File[] files = dir.listFiles(new FilenameFilter() {
		      public final boolean accept(File dir, String name) {
		        return name.toLowerCase().endsWith(".jar");
		      } 	      
			});
			// Slot 0 holds the directory itself, so loose class files are found too; two jars, for
			// example, give three URLs.
			URL[] urls = new URL[files.length + 1];
			urls[0] = dir.toURL();
			for (int i = 0; i < files.length; i++) {
				urls[i+1] = files[i].toURL();
			}
			ClassLoader current = getClass().getClassLoader();
			loader = new URLClassLoader(urls,current);
		}
		return loader;
	}

	/**
	 * Returns the names of every non-private field that the loaded class declares, in the order
	 * getDeclaredFields gives them.
	 */
	private final String[] getFields(String location) throws Exception {
		Class clazz = getClassLoader().loadClass(CLASS_PREFIX + "." + location);
		Field[] fields = clazz.getDeclaredFields();
		int size = fields.length;
		List arr = new ArrayList(size);
		for (int i = 0; i < size; i++) {
		 	Field pField = fields[i];
		 	if ((pField.getModifiers() & Modifier.PRIVATE) == Modifier.PRIVATE) {
		 		continue;
		 	}
		 	// Drops the first two characters of each name; for example, "abCode" becomes "Code".
		 	arr.add(pField.getName().substring(2));
		}
		return (String[]) arr.toArray(NULL_ARR); 
	}
	
	/**
	 * Counts the non-digit characters of the format string to find entry idx; a 'c' keeps the
	 * digits that follow it. For "c10dm": idx 0 gives "c10", idx 1 gives "d", idx 2 gives "m", and
	 * idx 3 gives null.
	 */
	private final String getFormat(String location, int idx) throws Exception {
		Class clazz = getClassLoader().loadClass(CLASS_PREFIX + "." + location);
		DSInterface dsi = (DSInterface) clazz.newInstance();
		String formats = dsi.getFormatString();
		int len = formats.length();
		for (int i = 0, cnt = 0; i < len; i++) {
			char ch = formats.charAt(i);
			if (Character.isDigit(ch)) {
				continue;
			}
			if (cnt == idx) {
				if (ch == 'c') {
				  for (int j = i + 1; j < len; j++) {
				  	ch = formats.charAt(j);
				  	if (!Character.isDigit(ch)) {
				  		return formats.substring(i,j);
				  	}
				  }
				  return formats.substring(i,len);
				}
				return formats.substring(i,i+1);
			} else {
			 	cnt++;
			}
		}
		return null;
	}
	
	/**
	 * A 'c' with a length ("c10") maps to String, while a bare "c" maps to Char; any other leading
	 * letter gives null.
	 */
	private final String typeMap(String format) {
		char ch = format.charAt(0);
		switch (ch) {
			case 'c':
			  return (format.length() > 1) ? "String" : "Char";
			case 'd':
			  return "Date";
			case 'l':
			  return "Long";
			case 'm':
			  return "Numeric";
			default:
			  return null;
		}
	}
	
	/**
	 * A 'c' entry takes its digits as the length ("c10" gives "10", "c" gives "1"); the other
	 * known letters have fixed lengths.
	 */
	private final String formatLength(String format) {
		char ch = format.charAt(0);
		switch (ch) {
			case 'c':
			  return (format.length() > 1) ? format.substring(1) : "1";
			case 'd':
			  return "10";
			case 'l':
			  return "13";
			case 'm':
			  return "32";
			default:
			  return null;
		}
	}
	
	/**
	 * Manual driver: it activates the bean with fixed parameters, explores the tree, checks that
	 * lookup returns each node's own location, and prints the schemas of the first interface's
	 * first method.
	 */
	public static void main(String[] argv) throws Exception {
		FileInputStream in = new FileInputStream("g:\\xfoc\\components\\adapters\\iwjde\\customer\\manifest.mf");
		Manifest man = new Manifest(in);
		man.getEntries();
		man.getMainAttributes();
		AdapterBean bean = new AdapterBean();
		Map param = new HashMap();
		param.put("repository","g:\\xfoc\\components\\adapters\\iwjde\\customer");
		param.put("user","aaa");
		param.put("password","   ");
		param.put("environment","azx");
		param.put("server","jde-server.example");
		param.put("port","80");
		IConfig conf = new JUnitConfig("JDE");
		bean.init(conf);
		System.out.println(bean.parametersDescription());
		bean.activate(param);
		IDesignNode[] tops = bean.explore();
		for (int i = 0; i < tops.length; i++) {
			System.out.println("Package " + tops[i].name());
			String location = tops[i].location();
			System.out.println("Location          " + location);
			System.out.println("Returned Location " + bean.lookup(location).location());
		}
		IDesignNode[] event = tops[0].children();
		String loc = event[0].location();
		System.out.println("   Location " + loc);
		System.out.println("Returned Location " + bean.lookup(loc).location());
		IEventNode ev = (IEventNode) event[0];
		String eventMeta = ev.eventSchema();
		String eventRoot = ev.eventRoot();
		System.out.println("Event schema \n" + eventMeta);
		System.out.println("Event root \n" + eventRoot);
		IDesignNode[] packs = tops[1].children();
		IDesignNode[] interf = packs[0].children();
		for(int j = 0; j < 1; j++) {
			System.out.println("   Interface " + interf[j].name());
			String location = interf[j].location();
			System.out.println("   Location " + location);
			System.out.println("Returned Location " + bean.lookup(location).location());
			IRunnableNode[] method = (IRunnableNode[]) interf[j].children();
			for(int k = 0; k < 1; k++) {
				System.out.println("   Method " + method[k].name());
				location = method[k].location();
				System.out.println("   Location " + location);
				System.out.println("Returned Location " + bean.lookup(location).location());
				System.out.println("   Metadata servicer request");
				IServiceNode service = (IServiceNode) method[k];
				String requestMeta = service.requestSchema();
				String responseMeta = service.responseSchema();
				System.out.println(requestMeta);
				System.out.println(responseMeta);
			}
		}
	}
	
	
	/**
	 * Obtains the shared connection manager when the bean is constructed; the returned value is
	 * not kept.
	 */
	public AdapterBean() {
		JdeConnectionManager.getManager();
	}

	// impl members
	private IDesignNode eventnode;
	/**
	 * Top folders in the index order that lookup expects.
	 */
	private IDesignNode[] designNodes;
  // unit of work, design time
  private IDesignNode[] unitsOfWork;
  // subset of unit of work
  private IDesignNode[] serviceUnits;
  private IDesignNode[] eventUnits;
  private IDesignNode unitsOfWorkServices;
  private IDesignNode unitsOfWorkEvents;
  /**
   * Class loader over the repository, created on first use by getClassLoader.
   */
  private ClassLoader loader;
	private ILogger logger;
	private String paramName;
	private String paramType;
	private String interfaceName;
	private String packageName;
	/**
	 * One entry per repository .xml file; it is nulled by passivate and rebuilt by activate or
	 * explore.
	 */
	private Package[] packages;
	/**
	 * Set by activate and cleared by passivate; explore, lookup and process throw
	 * IllegalStateException while it is false.
	 */
	private boolean active;
	/**
	 * Set after a request has been sent; destroy does nothing while it is false.
	 */
	private boolean used;
	// adapter properties
	private String repository;
	private String user;
	private String password;
	private String environment;
	private String app;
	private String server;
	private int port;
	// i18n locale
	private Locale locale;
	private LocaleStringManager lsm;
	
	/**
	 * Service node for one Interface element of a package file; the parser fills it through the
	 * setters and addMethod, and its Method nodes become its children.
	 */
	class Interface implements IDesignNode  {
		private String pack;
		private String interf;
		private List list;
		private String method;
		private String param;
		private String type;
		private Method[] methods;
		private String location;
		private String view;
	
		void setMethod(String method) {
			this.method = method;
		}
	
		void setParam(String param) {
			this.param = param;
		}

		void setType(String type) {
			this.type = type;
		}
		
		/**
		 * Takes a Method from whatever method, param and type currently hold; these are not reset,
		 * so a Method element without its own Param reuses the previous values.
		 */
		void addMethod() {
			Method m = new Method(pack,interf,method,param,type);
			list.add(m);
		}

		public String name() {
			return interf;
		}
		
		/**
		 * Dots in the package become slashes; for example, "A.B" and "Cust" give
		 * "services/A/B/Cust".
		 */
		public String location() {
		 	return "services/" + pack.replace('.','/') + '/' + interf;
		}
		
		/**
		 * Built on first call and cached in view.
		 */
		public String properties() {
		  if (view != null) {
		  	return view;
		  }
			try {
			  StringWriter sw = new StringWriter();
			  PrintWriter pw = new PrintWriter(sw);
				println(pw, "<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">",0);
				println(pw, "<simpleProperty name=\"iwaf.description\" description=\"" + interf + "\"/>",1);
				println(pw, "</properties>",0);
				pw.flush();
				view = sw.toString();
				return view;
			} catch (Exception ex) {
			  ex.printStackTrace();
				return null;
			}
		}
		
		public NodeKind kind() {
			return NodeKind.SERVICE;
		}
		
		/**
		 * The list becomes an array once and is then dropped, so every addMethod call must come
		 * before the first call here, which holds because parsing finishes first.
		 */
		public IDesignNode[] children() {
			if (methods == null) {
				methods = (Method[]) list.toArray(new Method[0]);
				list = null;
			}
			return methods;
		}
		
		/**
		 * Compares the full location against each method's location and returns null when none
		 * matches.
		 */
		IDesignNode lookup(String location) {
			if (methods == null) {
				children();
			}
			for (int i = 0; i < methods.length; i++) {
			 	Method m = methods[i];
			 	if (m.location().equals(location)) {
			 		return m;
			 	}
			}
			return null;
		}
	
		Interface(String pack, String interf) {
			this.list = new ArrayList(5);
			this.pack = pack;
			this.interf = interf;
			this.location = pack + '.' + interf;
		}
	}
	
	/**
	 * Operation node for one Method element; its properties and schemas are derived by reflection
	 * from the param class in the repository.
	 */
	class Method implements IServiceNode  {
		private String pack;
		private String location;
		private String method;
		private String param;
		private String type;
		private String meta;
		private String view;
		
		public String name() {
			return method;
		}
		
		public String location() {
		 	return location;
		}
		
		/**
		 * The result is cached only on success; on an error it logs, returns null and tries again
		 * on the next call.
		 */
		public String properties() {
		  if (view != null) {
		  	return view;
		  }
			try {
			  String[] fields = 
		  		   getFields(pack.toLowerCase() + '.' + param);
			  StringWriter sw = new StringWriter();
			  PrintWriter pw = new PrintWriter(sw);
			  println(pw, 
			  		"<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">",0);
			  println(pw,
			  		"<simpleProperty name=\"iwaf.description\" description=\"" + method + "\"/>",1);
			  println(pw, "<collection name=\"parameters\">",1);
			  println(pw, "<column name=\"" + lsm.getString("adapterBean.name.1") + "\" type=\"string\">",2);
			  for (int i = 0; i < fields.length; i++) {
			 	println(pw,"<field>" + fields[i] + "</field>",3);
			  }
			  println(pw,"</column>",2);
			  println(pw,"<column name=\"" + lsm.getString("adapterBean.name.2") + "\" type=\"string\">",2);
			  for (int i = 0; i < fields.length; i++) {
			 	// Each field loads the class again and creates a new DSInterface to read its
			 	// format, and the length column repeats this.
			 	String format = getFormat(pack.toLowerCase() + '.' + param, i);
			 	println(pw,"<field>" + typeMap(format) + "</field>",3);
			  }
			  println(pw,"</column>",2);
			  println(pw,"<column name=\"" + lsm.getString("adapterBean.name.3") + "\" type=\"int\">",2);
			  for (int i = 0; i < fields.length; i++) {
			 	String format = getFormat(pack.toLowerCase() + '.' + param, i);
			 	println(pw,"<field>" + formatLength(format) + "</field>",3);
			  }
			  println(pw,"</column>",2);
				println(pw,"</collection>",1);
				println(pw, "</properties>",0);
				pw.flush();
				view = sw.toString();
				return view;
			} catch (Throwable ex) {
				logger.error("Error, properties generation",ex);
				return null;
			}
		}
		
		public NodeKind kind() {
			return NodeKind.OPERATION;
		}

		/**
		 * A leaf: it returns null here, unlike the other nodes, which return empty arrays.
		 */
		public IDesignNode[] children() {
			return null;
		}

		/**
		 * Rebuilt on every call; any Throwable, for example a missing param class, is logged and
		 * the result is null.
		 */
		public String requestSchema() {
			try {
				String[] fields = 
				getFields(pack.toLowerCase() + '.' + param);
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				pw.println("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
				println(pw,PREFIX_REQUEST1,1);
				print(pw,PREFIX1,0);
				// maxOccurs equals the field count, so three fields allow up to three param
				// elements, each naming one of the enumerated fields.
				println(pw, "<xsd:element name=\"param\" minOccurs=\"0\" maxOccurs=\"" + fields.length + "\">",pos1);
				print(pw, PREFIX2,0);
				for (int i = 0; i < fields.length; i++) {
					println(pw,ENUM + fields[i] + "\"/>",pos);
				}
				print(pw,REQUEST_POSFIX1,0);
				// attribute name
				println(pw, "<xsd:attribute name=\"name\" type=\"xsd:string\" fixed=\"" + this.method + "\"/>",pos2);
				print(pw,REQUEST_POSFIX2,0);
				pw.flush();
				String request = sw.toString();
				return request;		
			} catch (Throwable ex) {
				logger.error("Error, schema generation",ex);
				return null;
			}
		}
		
		public String requestRoot() {
			return "jdeRequest";
		}

		/**
		 * Same layout as requestSchema, but uses the jdeResponse root and the response closing
		 * fragments.
		 */
		public String responseSchema() {
			try {
			  String[] fields =
			  getFields(pack.toLowerCase() + '.' + param);
			  StringWriter sw = new StringWriter();
			  PrintWriter pw = new PrintWriter(sw);
			  pw.println("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
			  println(pw,PREFIX_RESPONSE1,1);
			  print(pw,PREFIX1,0);
			  println(pw, "<xsd:element name=\"param\" minOccurs=\"0\" maxOccurs=\"" + fields.length + "\">",pos1);
			  print(pw, PREFIX2,0);
			  for (int i = 0; i < fields.length; i++) {
				println(pw,ENUM + fields[i] + "\"/>",pos);
			  }
			  print(pw,RESPONSE_POSFIX1,0);
			  // attribute name
			  println(pw, "<xsd:attribute name=\"name\" type=\"xsd:string\" fixed=\"" + this.method + "\"/>",pos2);
			  print(pw,RESPONSE_POSFIX2,0);
			  pw.flush();
			  String response = sw.toString();
			  return response;		
					  } catch (Throwable ex) {
			  logger.error("Error, schema generation",ex);
			  return null;
			}	
		}
		
		public String responseRoot() {
			return "jdeResponse";
		}
		
		public String metadata() {
			return null;
		}
	
		/**
		 * The location uses pack as given, while Interface.location replaces dots in pack with
		 * slashes.
		 */
		Method(String pack, 
			   String interf, 
			   String method,
			   String param,
			   String type) {
			this.location = 
			"services/" + pack + '/' + interf+ '/' + method;
			this.pack = pack;
			this.method = method;
			this.param = param;
			this.type = type;
		}
		
	}
			
	/**
	 * Folder node for one repository .xml file; it is its own SAX handler and builds its Interface
	 * list when it is first browsed.
	 */
	class Package implements IDesignNode, ContentHandler{
		private String path;
		private String packageName;
		private List list;
		private Interface current;
		private Interface[] interfaces; 
		private String view;
		
		public String name() {
			return packageName;
		}
		
		public String location() {
		 	return "services/" + packageName.replace('.','/');
		}
		
		public String properties() {
		  if (view != null) {
		  	return view;
		  }
			try {
			  StringWriter sw = new StringWriter();
			  PrintWriter pw = new PrintWriter(sw);
				println(pw, "<properties xmlns=\"urn:schemas-melnero-com:dec2002:adapters:properties\">",0);
				println(pw, "<simpleProperty name=\"iwaf.description\" description=\"" + packageName + "\"/>",1);
				println(pw, "</properties>",0);
				pw.flush();
				view = sw.toString();
				return view;
			} catch (Exception ex) {
				return null;
			}
		}
		
		public NodeKind kind() {
			return NodeKind.FOLDER;
		}
		
		/**
		 * Parsing is done once; if parse throws, an empty array is cached and the file is not read
		 * again.
		 */
		public IDesignNode[] children() {
			if (interfaces == null) {
				try {
					parse();
					interfaces = (Interface[]) list.toArray(new Interface[0]);
				} catch (Exception e) {
					interfaces = new Interface[0];
				}
			}
			return interfaces;
		}
		
		/**
		 * For "services/SALES/Cust/get", the slash searches give 14 and then 19, so the interface
		 * path is "services/SALES/Cust" and the full path goes on to that interface.
		 */
		IDesignNode lookup(String location) {
			if (interfaces == null) {
				children();
			}
			int idx = location.indexOf('/',9);
			idx = location.indexOf('/',idx+1);
			String interf = location;
			if (idx != -1) {
				interf = location.substring(0,idx);
			}
			Interface in;
			for(int i = 0; i < interfaces.length; i++) {
				in = interfaces[i];
				if (in.location().equals(interf)) {
					if (idx == -1) {
						return in;
					} 
					return in.lookup(location);
				}
			}
			return null;
		}

		private final void parse() throws Exception {
		   try {
		     // The parser class is loaded by name, and external general and parameter entities are
		     // turned off before parsing.
		     XMLReader parser = (XMLReader) Class.forName("org.apache.xerces.parsers.SAXParser" ).newInstance();
			   parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			   parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			   parser.setContentHandler( this );
			   BufferedReader reader = new BufferedReader(new FileReader(path));
			   InputSource is = new InputSource(reader);
			  // A new list is made for each parse, so results never build up across parses.
			  list = new ArrayList();
			   parser.parse(is);
		   } catch (SAXParseException err) {
		  	  err.fillInStackTrace();
			  	logger.error("** Parsing error" + ", line "
			      + err.getLineNumber() + ", uri " + err.getSystemId() + "\r\n" + err.getMessage());
		   } catch ( Exception e ) {
			 logger.error("** Parsing error: " + e );
		  	  e.fillInStackTrace();
			  throw e;
		   }
		}
		
		/**
		 * Closing a Method adds a snapshot to the current interface, and closing an Interface adds
		 * it to the list; nesting is therefore expected to be Interface, then Method, then Param.
		 */
		public void endElement(String namespaceURI, String tagname, String qName) throws SAXException {
			if (tagname.equalsIgnoreCase("Method")) {
			 	current.addMethod();
			} else if (tagname.equalsIgnoreCase("Interface")) {
				list.add(current);
			 	current = null;
			}
		}
		
		
		/**
		 * Reads the name attribute: Interface creates the current node, Method sets its method
		 * name, and Param sets the param name and its type attribute.
		 */
		public void startElement(String namespaceURI, String tagname, String qName, Attributes attrs) throws SAXException {
			String name = attrs.getValue("name");
			if (tagname.equalsIgnoreCase("Interface")) {
				// The name is split at its first dot; for example, "SALES.Cust" gives package
				// SALES and interface Cust.
				int idx = name.indexOf('.');
				String packageName = name.substring(0, idx);
				String interfaceName = name.substring(idx + 1);
				current = new Interface(packageName, interfaceName);
			} else if (tagname.equalsIgnoreCase("Method")) {
				current.setMethod(name);
			} else if (tagname.equalsIgnoreCase("Param")) {
				current.setParam(name);
				current.setType(attrs.getValue("type"));
			}
		}
		
		public void setDocumentLocator(Locator locator) {}
		public void startPrefixMapping(String prefix, String uri) throws SAXException{}
		public void endDocument() throws SAXException{}
		public void startDocument() throws SAXException{}
		public void endPrefixMapping(String prefix) throws SAXException{}
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException{}
		public void skippedEntity(String name) throws SAXException{}
		public void processingInstruction(String target, String data) throws SAXException{}
		public void characters(char[] ch, int start, int length) throws SAXException{}
		
	    /**
	     * The path joins the repository and the file name, and the four-character extension is cut
	     * and the rest uppercased; for example, "sales.xml" gives "SALES".
	     */
	    Package(String file) {
			this.path = repository + File.separator + file;
			packageName = file.substring(0, file.length() - 4).toUpperCase();
	    }
	}

}
