/*
 * Maps a destination string, called a disposition, to one of seven emitter mappers by its scheme
 * prefix, and splits that string into named adapter parameters. getMapper searches list in order
 * and returns the mapper whose match accepts the string. That mapper then gives the adapter class
 * name and, through getParameters, a map of settings parsed from the same full string. JMS, MQ and
 * IXTE pass their trailing name=value pairs to parseSemi, and MAIL passes its pairs to parseAmp;
 * FILE, HTTP and SOAP parse inline. create copies a mapper's type, sample and description into a
 * Disposition whose fields are final.
 */
package com.melnero.af.container.ae;

import java.util.HashMap;
import java.util.Map;

public class Disposition {
        
	/**
	 * Keeps only the mapper's descriptive text, not the mapper itself, so parsing still goes
	 * through getMapper.
	 */
	public static Disposition create(IEmitterMapper mapper) {		
		return new Disposition(mapper.getType(), mapper.getSampleURL(), mapper.getDescription()); 
	}
	
	public static final IEmitterMapper getMapper(String disposition) {
		for (int i=0; i < list.length; i++) {
			if (list[i].match(disposition)) {
				return list[i];
			}
		}
		throw new IllegalArgumentException("No mapper found for '" + disposition + "'.");
	} 
	
	/**
	 * Each mapper is a stateless anonymous IEmitterMapper: its strings are constants and match is
	 * a plain startsWith test on its prefix.
	 */
	public static final IEmitterMapper FILE = new IEmitterMapper() {
		private static final String TYPE = "File", PREFIX = "file:", SAMPLE = PREFIX + "//";
		private static final String DESCRIPTION =  "File type of disposition uses a regular file URL to specify where the destination file is located. During runtime process, the destination file name will need to be indexed to avoid overwriting.";
		private static final String CLASSNAME = "com.cydetia.file.FileEmitterAdapter";

		public final String getType() {
			return TYPE;
		}

		public final String getSampleURL() {
			return SAMPLE;
		}

		public final String getDescription() {
			return DESCRIPTION;
		}

		public final boolean match(String disposition) {
			return (disposition.startsWith(PREFIX));
		}

		public final String getAdapterClassName() {
			return CLASSNAME;
		}
		
		public final Map getParameters(String disposition) {
				Map parameters = new HashMap();
				parameters.put("fileurl", disposition);
				return parameters;
		}
	}; // File
	
	public static final IEmitterMapper JMS = new IEmitterMapper() {
		private static final String TYPE = "JMS", PREFIX = "jms:", SAMPLE = PREFIX + "jmsqueue@jmsfactory;jndiurl=;jndifactory=;";
		private static final String DESCRIPTION =  "TODO: Copy ibse description.";
		private static final String CLASSNAME = "com.cydetia.jms.JMSOutAdapter";

		public final String getType() {
			return TYPE;
		}

		public final String getSampleURL() {
			return SAMPLE;
		}

		public final String getDescription() {
			return DESCRIPTION;
		}

		public final boolean match(String disposition) {
			return (disposition.startsWith(PREFIX));
		}
		public final String getAdapterClassName() {
			return CLASSNAME;
		}

		// Uses the first ':', '@' and ';' in the string. For jms:q1@cf;jndiurl=u;jndifactory=f
		// these are at 3, 6 and 9, giving jmsqueue=q1, jmsfactory=cf, jndiurl=u and jndifactory=f.
		// The positions are not compared with each other, so a ';' before the '@' makes substring
		// throw StringIndexOutOfBoundsException rather than the IllegalArgumentException below.
		public final Map getParameters(String disposition) {
				Map parameters = new HashMap();
				int idxColon = disposition.indexOf(':');
				int idxAt 	 = disposition.indexOf('@');
				int idxSemi  = disposition.indexOf(';');

				if (idxColon == -1 || idxAt == -1 || idxSemi == -1)
					throw new IllegalArgumentException("Invalid disposition '" + disposition + "'.");
				
				parameters.put("jmsqueue", disposition.substring(idxColon+1, idxAt));
				parameters.put("jmsfactory", disposition.substring(idxAt+1, idxSemi));
				// Everything after the first ';' goes to parseSemi; a trailing ';' adds nothing.
				parseSemi(parameters,disposition.substring(idxSemi+1));
				return parameters;
		}
	}; // JMS
	
	public static final IEmitterMapper MQ = new IEmitterMapper() {
		private static final String TYPE = "MQ", PREFIX = "mq:", SAMPLE = PREFIX + "qmanager@respqueue;host=;port=;channel=";
		private static final String DESCRIPTION =  "TODO: Copy ibse description.";
		private static final String CLASSNAME = "com.cydetia.mq.MQOutAdapter";

		public final String getType() {
			return TYPE;
		}

		public final String getSampleURL() {
			return SAMPLE;
		}

		public final String getDescription() {
			return DESCRIPTION;
		}

		public final boolean match(String disposition) {
			return (disposition.startsWith(PREFIX));
		}
		public final String getAdapterClassName() {
			return CLASSNAME;  
		}

		// Same layout as JMS. mq:QM1@RQ;host=h;port=1414 gives qmanager=QM1, respqueue=RQ, host=h
		// and port=1414. The sample's final "channel=" still yields channel="", because parseSemi
		// stores a last pair that has no trailing ';'.
		public final Map getParameters(String disposition) {
				Map parameters = new HashMap();
				int idxColon = disposition.indexOf(':');
				int idxAt 	 = disposition.indexOf('@');
				int idxSemi  = disposition.indexOf(';');
				
				if (idxColon == -1 || idxAt == -1 || idxSemi == -1)
					throw new IllegalArgumentException("Invalid disposition '" + disposition + "'.");
				
				parameters.put("qmanager", disposition.substring(idxColon+1, idxAt));
				parameters.put("respqueue", disposition.substring(idxAt+1, idxSemi));
				parseSemi(parameters,disposition.substring(idxSemi+1));
				return parameters;
		}	
	}; //MQ
	
	public static final IEmitterMapper HTTP = new IEmitterMapper() {
		private static final String TYPE = "HTTP", PREFIX = "http:", SAMPLE = "http://host:port/uri";
		private static final String DESCRIPTION =  "HTTP disposition receives an incoming document message and posts it to the HTTP end point without  any changes to the message";
		private static final String CLASSNAME = "com.cydetia.http.adapter.HTTPEmitterAdapter"; 

		public final String getType() {
			return TYPE;
		}

		public final String getSampleURL() {
			return SAMPLE;
		}

		public final String getDescription() {
			return DESCRIPTION;
		}

		public final boolean match(String disposition) {
			return (disposition.startsWith(PREFIX));
		}

		public final String getAdapterClassName() {
			return CLASSNAME;
		}
		
		public final Map getParameters(String disposition) {
				Map parameters = new HashMap();
				int idxHost = disposition.indexOf("http://");
				
				if (idxHost == -1)
					throw new IllegalArgumentException("Invalid disposition (not http://). '" + disposition + "'.");
				
				int idxPort = disposition.indexOf(':', idxHost+7);
			
				if (idxPort == -1)
					throw new IllegalArgumentException("Invalid disposition '" + disposition + "'.");
				
				int idxSlash = disposition.indexOf('/', idxPort);
				
				parameters.put("repository", "c:\\");
				parameters.put("host",disposition.substring(idxHost+7, idxPort));

				if (idxSlash != -1) {
					parameters.put("port", disposition.substring(idxPort+1, idxSlash));
					parameters.put("uri", disposition.substring(idxSlash));
				} else {
					parameters.put("port", disposition.substring(idxPort+1));
					parameters.put("uri", "/");
				}
				parameters.put("method","POST");
				return parameters;
		}	
	}; //HTTP
	
	public static final IEmitterMapper SOAP = new IEmitterMapper() {
		private static final String TYPE = "SOAP", PREFIX = "soap:", SAMPLE = PREFIX + "<wsdl-url>;soapaction=<soapaction>";
		private static final String DESCRIPTION =  "It takes two parameters, the required one is wsdl url and an optional one is soapAction.  "+
											"During runtime, when a document message comes in, the SOAP disposition will use wsdl url "+
											"to find a SOAP binding (end point accepts SOAP) and build a SOAP message with an empty "+
											"SOAP header and document as the only child of SOAP body and then send the SOAP message. "+
											"wsdl-url can be: http://localhost/mywsdl.wsdl or file://mywsdl.wsdl";
		private static final String CLASSNAME = "com.cydetia.soap.SOAPEmitterAdapter";

		public final String getType() {
			return TYPE;
		}

		public final String getSampleURL() {
			return SAMPLE;
		}

		public final String getDescription() {
			return DESCRIPTION;
		}

		public final boolean match(String disposition) {
			return (disposition.startsWith(PREFIX));
		}

		public final String getAdapterClassName() {
			return CLASSNAME;	
		}
		
		// Only the first ';' after the prefix splits the two parts. The rest, less a leading
		// "soapaction=" key, is stored as soapaction, so soap:x.wsdl;soapaction=A gives
		// soapaction="A".
		public final Map getParameters(String disposition) {
				Map parameters = new HashMap();
				int idxURL = disposition.indexOf(PREFIX);
				
				if (idxURL == -1)
					throw new IllegalArgumentException("Invalid disposition (not " + PREFIX + "). '" + disposition + "'.");
				
				int idxSOAPAction = disposition.indexOf(';', idxURL + PREFIX.length());
			
				if (idxSOAPAction == -1)
					parameters.put("wsdl-url", disposition.substring(idxURL + PREFIX.length()));
				else {
					parameters.put("wsdl-url", disposition.substring(idxURL + PREFIX.length(), idxSOAPAction));
					String soapAction = disposition.substring(idxSOAPAction + 1);
					if (soapAction.startsWith("soapaction="))
						soapAction = soapAction.substring("soapaction=".length());
					parameters.put("soapaction", soapAction);
				}
				return parameters;
		}	
	}; //SOAP
	
	public static final IEmitterMapper MAIL = new IEmitterMapper() {
		private static final String TYPE = "MAIL", PREFIX = "mailto:", SAMPLE = PREFIX + "comments@company.example?smtphost=smtp.company.example&smtpport=25&subject=testing";
		static private final String DESCRIPTION = "Supports standard mailto URL based on RFC 2368 with the addition of 2 special parameters smtphost and smtpport. "+
										  "The smtpport is not require and defaults to 25. The mailto parameters are: to, cc, from, replyto, bcc, subject ";
		private static final String CLASSNAME = "com.cydetia.mail.MailEmitterAdapter";

		public final String getType() {
			return TYPE;
		}

		public final String getSampleURL() {
			return SAMPLE;
		}

		public final String getDescription() {
			return DESCRIPTION;
		}

		public final boolean match(String disposition) {
			return (disposition.startsWith(PREFIX));
		}
		public final String getAdapterClassName() {
			return CLASSNAME;  
		}

		// The text between the first ':' and the first '?' becomes "to", and the rest goes to
		// parseAmp. mailto:ops?subject=hi&smtpport=25 gives to=ops, subject=hi and smtpport=25. A
		// '?' is required even when there are no other parameters. A to= pair in the query
		// replaces the earlier value, and no value is percent-decoded.
		public final Map getParameters(String disposition) {
				Map parameters = new HashMap();
				int idxColon = disposition.indexOf(':');
				int idxQuestion = disposition.indexOf('?');
				
				if (idxColon == -1 || idxQuestion == -1)
					throw new IllegalArgumentException("Invalid disposition '" + disposition + "'.");
				parameters.put("to", disposition.substring(idxColon+1, idxQuestion));
								
				parseAmp(parameters,disposition.substring(idxQuestion+1));
				System.out.println("mail parameters:" + parameters);
				return parameters;
		}	
	}; //MAIL
	
	
	public static final IEmitterMapper IXTE = new IEmitterMapper() {
		private static final String TYPE = "iXTE", PREFIX = "ixte:", SAMPLE = "ixte://url or config=;lclmaster=";
		private static final String DESCRIPTION =  "TODO: Copy ibse description.";
		private static final String CLASSNAME = "com.cydetia.edaqm.XDAFOutAdapter";

		public final String getType() {
			return TYPE;
		}

		public final String getSampleURL() {
			return SAMPLE;
		}

		public final String getDescription() {
			return DESCRIPTION;
		}

		public final boolean match(String disposition) {
			return (disposition.startsWith(PREFIX));
		}
		public final String getAdapterClassName() {
			return CLASSNAME;  
		}

		public final Map getParameters(String disposition) {
				Map parameters = new HashMap();
				int idxColon = disposition.indexOf(':');
				int idxSemi  = disposition.indexOf(';');

				if (idxColon == -1)
					throw new IllegalArgumentException("Invalid disposition '" + disposition + "'.");
				
				
				String dispositionParms = disposition.substring(idxColon+1);
				
				if (dispositionParms.startsWith("//")) {
					if (idxSemi == -1) {
						parameters.put("url", dispositionParms);
					} else {
						parameters.put("url", disposition.substring(idxColon + 1, idxSemi));
						parseSemi(parameters,disposition.substring(idxSemi+1));
					}
				} else {
						parseSemi(parameters, dispositionParms);
				}
				return parameters;
		}
	}; // IXTE
	
	/**
	 * getMapper searches only this array, so a mapper declared above but left out here is never
	 * returned.
	 */
	public final static IEmitterMapper [] list = new IEmitterMapper[] {
		FILE, 
		JMS,
		MQ,
		HTTP,
		SOAP,
		MAIL,
		IXTE
	};
	
	/**
	 * Splits "k=v;k2=v2" into map entries. The final pair needs no trailing ';', and a trailing ';'
	 * or empty input adds nothing. A segment without '=' is stored under the previous name, or
	 * under null if it comes first. Values cannot contain '=' or ';'.
	 */
	private static final void parseSemi(Map parameters, String disposition) {
		StringBuffer sb = new StringBuffer();
		String name = null;
		String value = null;
		int len = disposition.length();
		for (int i=0; i < len; i++) {
			char c = disposition.charAt(i);
			switch (c) {
				// A second '=' before a ';' renames the pair: "a=b=c" stores b=c.
				case '=': {
					name = sb.toString();
					sb.setLength(0);
					break;
				}
				case ';': {
					value = sb.toString();
					parameters.put(name,value);
					sb.setLength(0);
					break;
				}
				default:				
					sb.append(c);
			}
		} // for
		// Checks the raw last character. For "a=1;b=2" the loop has stored a=1 and left name b
		// with "2" buffered, so this adds b=2. For "a=1;" nothing is added.
		if (len > 0 && disposition.charAt(len - 1) != ';') {
			value = sb.toString();
			parameters.put(name,value);
		}
	}
	
	/**
	 * Same scanner as parseSemi but splits on '&'. "subject=hi&cc=b" gives subject=hi and cc=b.
	 * The final pair needs no trailing '&', and empty input adds nothing. A segment without '='
	 * goes under the previous name, or null if it comes first, and a repeated name keeps its last
	 * value.
	 */
	private static final void parseAmp(Map parameters, String disposition) {
		StringBuffer sb = new StringBuffer();
		String name = null;
		String value = null;
		int len = disposition.length();
		for (int i=0; i < len; i++) {
			char c = disposition.charAt(i);
			switch (c) {
				case '=': {
					name = sb.toString();
					sb.setLength(0);
					break;
				}
				case '&': {
					value = sb.toString();
					parameters.put(name,value);
					sb.setLength(0);
					break;
				}
				default:				
					sb.append(c);
			}
		} // for
		if (len > 0 && disposition.charAt(len - 1) != '&') {
			value = sb.toString();
			parameters.put(name,value);
		}
	}
	
	/**
	 * Set once by create from a mapper and never changed.
	 */
	public final String type, sample, description;
	
	private Disposition(String type, String sample, String description) {
		this.type = type;
		this.sample = sample;
		this.description = description;
	}
	
	/**
	 * getParameters receives the full disposition, prefix included, and each implementation
	 * decides for itself which malformed strings it rejects with IllegalArgumentException.
	 */
	public interface IEmitterMapper { 
		  String getType();
		  String getSampleURL();
		  String getDescription();
		  String getAdapterClassName();
		  boolean match(String disposition);
		  Map getParameters(String disposition);
	}

	
}
