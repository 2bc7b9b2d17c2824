package com.melnero.license;

import com.cydetia.common.INode;
import com.melnero.idom.XmlDocument;
import com.melnero.util.CRC;
import com.melnero.util.XDCrypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Black Box class that allows customers to query licensed and expired
 * features against the machine's ID and  features according
 * to the license key located in a file on the customer's system.
*/
public class LicenseManager {
	static Object[] subParms = new String[2];	//Object to store insert parms for messages
	private static String [] licenses = new String [0];
	private static Set knownComponents = new TreeSet();	//set of all iWay Components named in the license
	private static Set authorizedComponents = new TreeSet();	//set of iWay components authorized by the license
	private static Set licensedFeatures = new TreeSet();	//set of the features licensed for use in the license file
	private static Map allFeatures = new TreeMap();	//map of all iWay Features from Feature Code to Description
	private static Map expDates = new TreeMap();	//map of feature code to number of days left in the evaluation
	private static String licensePath = null;	//path to the license file
	private static String licenseKey = null; //license XML content supplied directly
	private static String installKey = null; //install XML content supplied directly
	private static boolean append = true;
	private static boolean initSucceeded = false;
	private static boolean view = false;
	private static XmlDocument licenseDoc;
	private static StringBuffer licenseFilePath;
	private static boolean licensingActive = true;
	private static String LicenseID, CPUs, SiteCode;
	private static String defaultDriver = null;	//default driver to search for
	private static String defaultLicenseFile = "license.xml";
	private static long installed = 0L;
	private static boolean validID = false;	//flag that the license ID matches the local ID
	private static boolean noTrace = true;
	private static boolean fourCommaVersion = false;
	private static String version = null;
	private static int cVersion = 552;
	private static int iVersion = 0;
	private static String nullString = "";
	private static Set errors = new TreeSet();
	
	/** Sets the path to the license file to be used for licensing and the desired driver to test licenses against.
	 *  The property "driver" will be ignored if the set of core drivers was defined via the JAR manifest.
	 *  If the full license file path is specified, then the license file name must be included.
	 *  If only a path is specified, the name "license.xml" will be appended.
	 *
	 *	@param property String literal representing a property.<BR>
	 *         "file": to specify a full path to a license file including its name.<BR>
	 *         "path": to specify the directory of the license file.<BR>
	 *         "license_key": to specify a License String used to determine licensing<BR>
	 *         "install_key": to specify an install file used to determine license authorization<BR>
	 *         "driver": to specify the driver <BR>
	 *         "view": "on" to read the license without validating it<BR>
	 *	@param value String literal containing the value to be used with the property.<BR>
	 *
	 *	@return boolean for successful or unsuccessful setting of the property.
	 */
	public static boolean setProperty (String property, String value) {
		boolean rc = true;

		if (property.equalsIgnoreCase ("file")) {
			// Once "file" is set, a later "path" does not turn name appending back on.
			append = false;
			licensePath = value;
		} else if (property.equalsIgnoreCase ("license_key")) {
			licenseKey = value;
		} else if (property.equalsIgnoreCase ("install_key")) {
			installKey = value;
		} else if (property.equalsIgnoreCase ("path")) {
			licensePath = value;
		} else if (property.equalsIgnoreCase ("driver")) {
			defaultDriver = value;
		} else if (property.equalsIgnoreCase ("view")) {
			// Only the exact lowercase "on" enables view.
			if (value.equals("on")) {
				view = true;
			} else {
				view = false;
			}
		} else {
			rc = false;
		}

		return rc;
	}

	/** Used to get the current value of  variables, settings and properties as set internally in the class. 
	 *	Use getProperty(String, String) with "daysleft" to get the days left for a feature code.
	 *
	 *	@param property String literal representing a property.
	 *
	 *	@return String containing the current property value with:<BR>
	 *		OR null if the property value has been set to null and it cannot be determined.
	 *		OR property is invalid.
	 */
	public static String getProperty (String property) {

		if (property.equalsIgnoreCase ("path")) {
			return licensePath;
		} else if (property.equalsIgnoreCase ("license_key")) {
			return licenseKey;
		} else if (property.equalsIgnoreCase ("install_key")) {
			return installKey;
		} else if (property.equalsIgnoreCase ("driver")) {
			return defaultDriver;
		} else if (property.equalsIgnoreCase ("view")) {
			if (view) {
				return "true";
			} else {
				return "false";
			}
		} else if (property.equalsIgnoreCase ("file")) {
			// The default name is appended with no separator. For example, "/opt/x/" gives
			// "/opt/x/license.xml".
			if (append) {
				return licensePath + defaultLicenseFile;
			} else {
				return licensePath;
			}
		} else {
			return null;
		}
	}

	/** Retrieves  number of days left in Evaluation period for a feature code. 
	 *
	 *	@param property String literal representing a property.<BR>
	 *         "daysleft": to get the number of days left for the feature code.<BR>
	 *	@param value String literal containing the feature code used to determine license expiration.<BR>
	 *
	 *	@return String with expiration days<BR>
	 */
	public static String getProperty (String property, String value) {
		String rString = null;
		
		// Returns an empty string before a successful init, and null for an unknown code or any
		// other property.
		if (property.equalsIgnoreCase ("daysleft")) {
			if (!initSucceeded) {
				rString = "";
			} else if (value != null) {
				rString = (String) expDates.get (value);
			}
		}
		return rString;
	}

	
	/**
	 * Reads and validates the license file (or license key) and caches the
	 * licensed features and authorized components.
	 * Licensing is disabled when the system property "iway.oem" is set.
	 */
	public static synchronized void init() throws LicenseException {
		try {
			// A non-blank "iway.oem" system property turns licensing off. The feature and
			// component checks then return true and the getters return null.
			String oem = System.getProperty( "iway.oem" );
			if( oem != null && oem.trim().length() > 0 ) {
				licensingActive = false;
				return;
			}
		} catch( Exception e ) {
			subParms[0] = "unable to access oem status variable: " + e;
			errors.add( subParms[0] );
			throw new LicenseException( "ex.license.manifesterror", subParms );
		}

		int crc = 0;
		InputStream in = null;
		// Set before reading; every failure path below clears it again. Getters use it to return
		// empty values after a failed init.
		initSucceeded = true;
		if (licenseKey == null) {
			if ( licensePath == null ) {
				// locate fully qualified path to the license file
				try {
					// The default location comes from the jar manifest, which may also replace
					// defaultDriver.
					licensePath = getiWayLocation( "iwutil.jar" );
				} catch(LicenseException le)
				{
					initSucceeded = false;
					errors.add(le.toString());
					throw le;
				}
			}

			// For example, path "/opt/x" or "/opt/x/" both give "/opt/x/license.xml".
			licenseFilePath = new StringBuffer(licensePath);
			if (append) {
				// append the name of the default license file after the license path
				if (licensePath.endsWith("/")) {
					licenseFilePath.append(defaultLicenseFile);
				} else {
					licenseFilePath.append("/" + defaultLicenseFile);
				}
			}

			// open the license file
			try {
				in = new FileInputStream(licenseFilePath.toString());
			} catch (Exception e) {
				// Fallback relative to the working directory: "./license.xml", or "./" followed by
				// the "file" value.
				try
				{
					if (append)
					{
						in = new FileInputStream ("./" + defaultLicenseFile);
					}
					else	//filename must be at the end of the licensePath string
					{
						in = new FileInputStream ("./" + licensePath);
					}					
				} catch (FileNotFoundException fe)
				{
					initSucceeded = false;
					subParms[0] = new File (licenseFilePath.toString()).getAbsolutePath();
					errors.add(" License File Not Found at " + subParms[0]);
					throw new LicenseException ("ex.license.filemissing", subParms);
				}

			}
		} else {
			in = new ByteArrayInputStream(licenseKey.getBytes());
		}

		// create an XML DOM 
		if (in != null) {
			// create new XML Document from the InputStream
			try {
				licenseDoc = new XmlDocument(in);
			} catch (Exception e) {
				initSucceeded = false;
				try {
					in.close();
				} catch (IOException ioe) {
					subParms[0] = " -- failure to close" + (new File (licenseFilePath.toString())).getAbsolutePath();
					errors.add(subParms[0]);
					throw new LicenseException("ex.license.fileioerror", subParms);
				}
				
				subParms[0] = "1";
				errors.add("failure to parse license file at " + (new File(licenseFilePath.toString())).getAbsolutePath());
				throw new LicenseException("ex.license.fileinvalid",subParms);
			}

			//close the file
			try {
				in.close();
			} catch (IOException ioe) {
				initSucceeded = false;
				subParms[0] = " -- failure to close" + (new File (licenseFilePath.toString())).getAbsolutePath();
				errors.add(subParms[0]);
				throw new LicenseException("ex.license.fileioerror", subParms);
			}
			INode root = licenseDoc.getRootTree();
			if (root != null) {
				String rootName = root.getName();
				// The root must be LICENSES, with non-blank CPU and SITECODE attributes and an ID
				// that starts with "ENCR(".
				if (rootName.equals("LICENSES")) {
					// retrieve My CPUs and Sitecodes
					CPUs = root.getAttribute("CPU");
					SiteCode = root.getAttribute("SITECODE");
					if ((CPUs == null) || (SiteCode == null) || (CPUs.trim().length() == 0) || (SiteCode.trim().length() == 0)) {
						initSucceeded = false;
						subParms[0] = "3";
						errors.add("License File Invalid(error code " + subParms[0] + ")<BR> License File has been corrupted and must be replaced");
						throw new LicenseException("ex.license.fileinvalid", subParms);
					}
					// retrieve my encrypted ID
					String EncryptedID = root.getAttribute("ID");
					if ((EncryptedID != null) && (EncryptedID.trim().length() != 0) && (EncryptedID.startsWith("ENCR("))) {
					} else {
						initSucceeded = false;
						subParms[0] = "3";
						errors.add("License File Invalid(error code " + subParms[0] + ")<BR> License File has been corrupted and must be replaced");
						throw new LicenseException("ex.license.fileinvalid", subParms);						
					}
					// find the requested driver, or the first driver if none was set
					INode driverNode = root.getFirstChildNode();
					// With no driver set, the first DRIVER node is taken and its NAME becomes
					// defaultDriver. Otherwise the NAME is matched ignoring case.
					while (driverNode != null) {
						if (driverNode.getName().equals(("DRIVER")))
						{
							if(defaultDriver == null)
							{
								defaultDriver = driverNode.getAttribute ("NAME");
								break;
							} else if(driverNode.getAttribute("NAME").equalsIgnoreCase(defaultDriver))
							{
								// The file's exact spelling is stored because the driver field of
								// each unlock code is compared case-sensitively against it.
								defaultDriver = driverNode.getAttribute ("NAME");
								break;
							} else
							{
								driverNode = driverNode.getRightNode();
							}
						} else	//skip all nodes that aren't drivers
						{
							driverNode = driverNode.getRightNode();
						}
					}
					//check if identified driver exists
					if (driverNode == null) {
						//driver wasn't found
							initSucceeded = false;
							subParms[0] = "4";
							errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
							throw new LicenseException("ex.license.fileinvalid",subParms);
					}					
					//check version of this driver: must be 55 / 5.5 OR 551/ 5.5.1 OR 552/5.5.2
					version = driverNode.getAttribute("VERSION");
					if (version == null) {
						//driver has no version
							initSucceeded = false;
							subParms[0] = "4";
							errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
							throw new LicenseException("ex.license.fileinvalid",subParms);
					}
					StringBuffer tmpBuf = new StringBuffer ();
					StringTokenizer vst = null;
					// Dots are dropped before parsing: "5.5" gives 55, "5.5.1" gives 551, and
					// "552" gives 552. A non-numeric part throws NumberFormatException.
					vst = new StringTokenizer(version, ".");
					String s;
					while (vst.hasMoreTokens ()) {
						s = vst.nextToken ();
						tmpBuf.append (s);
					}
					iVersion = (new Integer (tmpBuf.toString ())).intValue ();
					
					//check for supported version AND publisher attribute
					if (iVersion != 55) {
						// Only 55, 551 and 552 are accepted; anything else is error 16.
						if (iVersion < 551 || iVersion > 552) {
							initSucceeded = false;
							subParms[0] = "16";
							errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
							throw new LicenseException("ex.license.fileinvalid",subParms);
						}
					}
					// Version 552 also requires a PUBLISHER attribute on the driver.
					if (iVersion > 551) {
						if (driverNode.getAttribute("PUBLISHER") == null) {
							initSucceeded = false;
							subParms[0] = "18";
							errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
							throw new LicenseException("ex.license.fileinvalid",subParms);
						}
					} 
					
					// retrieve license features
					INode xmlnode = driverNode.getFirstChildNode();
					SortedSet sortedFeatureNames = new TreeSet();
					INode coreNode = null;
					// Every child of the driver must be a FEATURE with a non-blank NAME and an
					// UNLOCK starting with "ENCR(". Any other node is error 5.
					while (xmlnode != null) {
						// check for required attributes
						if (xmlnode.getName().equals("FEATURE")) {
							// must have NAME
							String tempName = xmlnode.getAttribute("NAME");
							if ((tempName == null) || (tempName.trim().length() == 0)) {
								initSucceeded = false;
								subParms[0] = "6";
								errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
								throw new LicenseException("ex.license.fileinvalid",subParms);								
							}
							tempName = tempName.trim();	//if it passes these tests we can assign it to temp
							//	must have unlock code
							String encUnlockCode;
							encUnlockCode = xmlnode.getAttribute("UNLOCK");
							if ((encUnlockCode == null) || (encUnlockCode.trim().length() == 0) || (!encUnlockCode.startsWith("ENCR("))) {
								initSucceeded = false;
								subParms[0] = "10";
								errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
								throw new LicenseException("ex.license.fileinvalid",subParms);								
							}
							// cache feature
							if (tempName.equals("IWCORE")) {
								coreNode = xmlnode;
							} else {
								if (!tempName.equals("DAR27")) {
									String unlockCode = XDCrypto.crypto(false, encUnlockCode);
									// check for 6 commas
									if (!checkForCommas(unlockCode, 6)) {
										// Four-field unlock codes are allowed only with version
										// 55. For 551 and 552, a code without six commas is error
										// 12.
										if (iVersion >= 551) {
											//if 5.5.1 then no 4 comma version
											initSucceeded = false;
											subParms[0] = "12";
											errors.add("License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
											throw new LicenseException("ex.license.fileinvalid", subParms);
										}
										
										// check for 4 commas
										if (checkForCommas(unlockCode, 4)) {
											// This switches expiration to a fixed 30 days and
											// makes testUnlockCode compare the whole code.
											fourCommaVersion = true;
										} else {
											initSucceeded = false;
											subParms[0] = "11";
											errors.add("License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
											throw new LicenseException("ex.license.fileinvalid",subParms);
										}
									}
									// The sixth field of a six-comma unlock code must name exactly
									// the selected driver.
									if (!fourCommaVersion) {
										String driver = getDriver(unlockCode);
										if (!driver.equals(defaultDriver)) {
											initSucceeded = false;
											subParms[0] = "13";
											errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
											throw new LicenseException("ex.license.fileinvalid",subParms);
										}
									}
									// IWCORE and DAR27 unlock codes are kept out of the CRC set;
									// only regular features' encrypted codes go in.
									sortedFeatureNames.add(encUnlockCode);	//cache to validate only against IW component FCs
								}
							}
							// add all named FEATURES to set
							sortedFeatureNames.add(tempName);	//cached here only so that their CRC can be verified
						} else {
							initSucceeded = false;
							subParms[0] = "5";
							errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
							throw new LicenseException("ex.license.fileinvalid",subParms);									
						}
						xmlnode = xmlnode.getRightNode();
					} //while
					// at this point every FEATURE also has an UNLOCK
					
					//validate INSTALL DATE in IWCORE Feature Code
					if (coreNode == null) {
						initSucceeded = false;
						subParms[0] = "7";
						errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
						throw new LicenseException("ex.license.fileinvalid",subParms);												
					} else {
						// View mode skips the install-date/CRC check and the machine ID check, and
						// treats the ID as matching.
						if (!view) {
							try {
								validateCore(coreNode, root, driverNode, sortedFeatureNames);
							} catch(LicenseException le)
							{
								initSucceeded = false;
								throw le;
							}

						} //!view
						// The decrypted ID is what getID returns.
						LicenseID = XDCrypto.crypto(false, EncryptedID);
						if (view) {
							validID = true;
						} else {
							// check My ID against the ID in the install file
							String localID = null;
							
							try {
								localID = getLocalID();
							} catch(LicenseException le)
							{
								initSucceeded = false;
								throw le;
							}

							if (LicenseID.equals(localID)) {
								// this is my machine, okay
								validID = true;
							} else {
								validID = false;
							}
						}
					}

					// The caches are cleared only after core validation has passed. A failure
					// before this leaves old contents behind, but the getters return empty values
					// because initSucceeded is false.
					knownComponents.clear();
					authorizedComponents.clear();
					allFeatures.clear();
					licensedFeatures.clear();
					expDates.clear();
					xmlnode = driverNode.getFirstChildNode(); //FEATURE node at this point in document
					while (xmlnode != null) {
						// The first pass already required a non-blank NAME on every child, so trim
						// cannot fail here.
						String name = xmlnode.getAttribute("NAME").trim();
						String featureCode = xmlnode.getAttribute("CODE");
						if ((featureCode == null) || (featureCode.trim().length() == 0)) {
							initSucceeded = false;
							subParms[0] = "8";
							errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
							throw new LicenseException("ex.license.fileinvalid",subParms);									
						}
						featureCode = featureCode.trim();
						String description = xmlnode.getAttribute("DESCRIPTION");
						if ((description == null) || (description.trim().length() == 0)) {
							initSucceeded = false;
							subParms[0] = "9";
							errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
							throw new LicenseException("ex.license.fileinvalid",subParms);																
						}
						if (!name.equals("IWCORE") && !name.equals("DAR27")) {
							// IWCORE and DAR27 are kept out of all caches. A feature CODE that
							// repeats among the other features is error 15.
							knownComponents.add(name);
							
							// cache the description here
							if (allFeatures.put(featureCode, description) != null) {
								// unique constraint violation
								initSucceeded = false;
								subParms[0] = "15";
								errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
								throw new LicenseException("ex.license.fileinvalid",subParms);																
							}

							String encUnlockCode = xmlnode.getAttribute("UNLOCK");
							String unlockCode = XDCrypto.crypto(false, encUnlockCode);

							// check for expiration
							Integer daysLeft = new Integer(0);
							// In view mode the raw trial-period field is stored instead of days
							// left, and daysLeft stays 0. A feature is then licensed only if its
							// unlock test passes.
							if (view) {
								expDates.put(featureCode, getExpirationPeriod(unlockCode));
							} else {
								// retrieve the number of trial days left
								try {
									daysLeft = checkExpired(unlockCode);
								} catch(LicenseException le)
								{
									throw le;
								}
								expDates.put(featureCode, daysLeft.toString());
							}

							// a feature still in its trial period is licensed without the unlock test
							if (daysLeft.intValue() > 0 || (testUnlockCode(unlockCode, featureCode, name) && validID)) {
								//caches the features which are licensed from the DOMDocument tree
								//retrievable from getLicensedFeatures()
								if (!licensedFeatures.add(featureCode)) {
									// unique constraint violation
									initSucceeded = false;
									subParms[0] = "15";
									errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
									throw new LicenseException("ex.license.fileinvalid",subParms);								
								}
								authorizedComponents.add(name);
							}
						}
						xmlnode = xmlnode.getRightNode();
					}
					
					String[] b = new String[licensedFeatures.size()];

					String[] licfeat = (String[]) licensedFeatures.toArray(b);
					return;
				} else {
					initSucceeded = false;
					subParms[0] = "2";
					errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
					throw new LicenseException("ex.license.fileinvalid",subParms);								
				}
			} else {
				initSucceeded = false;
				subParms[0] = "2";
				errors.add("License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
				throw new LicenseException("ex.license.fileinvalid",subParms);																
			}
		}
	}

	/**
	 * This is the live set. Messages accumulate across init calls until clearErrors is called.
	 */
	public static Set getErrors()
	{
		return errors;
	}
	
	public static void clearErrors()
	{
		errors.clear();
	}
	
	/**
	 * Returns a String SiteCode
	 */
	public static String getSiteCode() {
		// Null means licensing is off; an empty string means init has not succeeded.
		if (!licensingActive) {
			return null;
		}
		if (!initSucceeded)
		{
			return nullString;
		}

		return SiteCode;
	}

	/**
	 * Returns the decrypted license ID
	 */
	public static String getID() {
		if (!licensingActive) {
			return null;
		}
		if (!initSucceeded)
		{
			return nullString;
		}
		return LicenseID;
	}

	/**
	 * Returns a String LicensedCPUs
	 */
	public static String getLicensedCPUs() {
		if (!licensingActive) {
			return null;
		}

		if (!initSucceeded)
		{
			return nullString;
		}
		return CPUs;
	}

	/**
	 * Returns a String[] of iWay Feature Codes
	 */
	public static String[] getFeatures() {
		if (!licensingActive) {
			return null;
		}

		if (!initSucceeded)
		{
			String [] a = new String[1];
			a[0] = nullString;
			return a;			
		}

		Set featureSet = allFeatures.keySet();
		String [] a = new String[featureSet.size()];
		return (String[]) featureSet.toArray(a);
	}

	/**
	 * Returns a String of the version number of the License File driver
	 * If the service is deprecated, then the version string will reflect this
	 */
	public static String getVersion() {
		if (!licensingActive) {
			return null;
		}

		if (!initSucceeded)
		{
			return nullString;			
		}
		
		// Only version 552 is reported as current.
		if (iVersion != cVersion) {
			return "deprecated version: " + version;
		} else {
			return "current version: " + version;
		}
	}

	/**
	 * Returns a Map of iWay Feature Codes and Descriptions
	 */
	public static Map getFullDescriptions() {
		if (!licensingActive) {
			return null;
		}
		
		if (!initSucceeded)
		{
			Map nullMap = new TreeMap();
			nullMap.clear();
			return nullMap;			
		}

		// The internal map is returned, not a copy.
		return allFeatures;
	}

	/**
	 * Returns a list of all the Licensed Features
	 */
	public static String[] getLicensedFeatures() {
		if (!licensingActive) {
			return null;
		}

		if (!initSucceeded)
		{
			String [] a = new String[1];
			a[0] = nullString;
			return a;			
		}
		String[] a = new String[licensedFeatures.size()];
		return (String[]) licensedFeatures.toArray(a);
	}

	/**
	 * Returns boolean indicating whether or not the Feature Code is Licensed
	 */
	public static boolean licensedFeature(String feature) {
		if (!licensingActive) {
			return true;
		}

		if (!initSucceeded)
		{
			return false;			
		}

		// The argument is uppercased before lookup, so only codes stored in uppercase can match.
		if (licensedFeatures.contains(feature.toUpperCase())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns boolean indicating whether or not the component is Licensed
	 */
	public static boolean authorizedComponent(String component) {
		if (!licensingActive) {
			return true;
		}
		
		if (!initSucceeded)
		{
			return false;			
		}

		// A component must both appear in the license and be authorized.
		if (!knownComponents.contains(component.toUpperCase())) {
			return false;
		}
		if (authorizedComponents.contains(component.toUpperCase())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns number of days remaining in a trial
	 */

	private final static Integer checkExpired(String unlockCode) throws LicenseException {
		// Returns 0 when the trial has ended or the period is 0. It relies on validateCore having
		// set installed first.
		Integer daysLeft = new Integer(0);
		String expPeriod = getExpirationPeriod(unlockCode);
		int trialDays = 0;
		try
		{
			// A period that is not an integer is error 14.
			trialDays = (new Integer(expPeriod)).intValue();
		} catch (NumberFormatException e)
		{
			initSucceeded = false;
			subParms[0] = "14";
			
			errors.add("License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
			throw new LicenseException("ex.license.fileinvalid",subParms);								
		}
		
		long now = System.currentTimeMillis();
		// Long arithmetic is needed. 30 days is 2,592,000,000 ms, which exceeds the int maximum of
		// 2,147,483,647.
		long trial_period = ((long) trialDays) * ((long) 24) * ((long) 60) * ((long) 60) * ((long) 1000);
		long expire = installed + trial_period;
		if (now < expire) {

			// Whole days remaining, rounded down; 86,400,000 is one day in ms.
			long sf = ((expire - now) / ((long) 86400000));

			// Counts a partly used day as a full day. For example, 30 trial days with 10.5 days
			// elapsed leaves 19.5 days, giving 19 + 1 = 20.
			sf = sf + (long) 1;	//for rounding issue
			Long sofar = new Long(sf);
			daysLeft = new Integer(sofar.intValue());
			Date expireDate = new Date(installed);
		}
		return daysLeft;
	}

	private final static void validateCore(INode dateNode, INode treeRoot, INode driverNode, SortedSet names) throws LicenseException {
		/*
		On the first run the IWCORE UNLOCK still holds an unlock code: the install date and a CRC of the
		feature names are then stored in the license. On later runs the stored CRC is verified.
		*/

		boolean firstTime = false;
		String encInstallDate = dateNode.getAttribute("UNLOCK");
		// On the first run the IWCORE UNLOCK still decrypts to an unlock code (six commas, or four
		// in four-comma mode) bound to feature code "00000000" and name IWCORE. On later runs it
		// holds the install time in milliseconds instead. An unlock code that fails the binding
		// test is error 21.
		String installDate = XDCrypto.crypto(false, encInstallDate);
		//an unlock code instead of a date means this is the first run
		if ((fourCommaVersion && checkForCommas(installDate, 4)) || checkForCommas(installDate, 6)) {
			if (testUnlockCode(installDate, "00000000", "IWCORE")) {
				firstTime = true;
			} else {
				subParms[0] = "21";
				errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
				throw new LicenseException("ex.license.fileinvalid",subParms);								
			}
		}
		//add dar27 to names - temporarly
		try {
			// On a first run the DAR27 feature is not yet in the file, so its name is added here.
			// This makes the CRC cover the same set that later runs collect, where DAR27 comes
			// from the file itself. If DAR27 is already present on a first run, the file is
			// rejected.
			if ((firstTime) && (!names.add("DAR27"))) {
				subParms[0] = "22";
				errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
				throw new LicenseException("ex.license.fileinvalid",subParms);																
			}
		} catch (Exception e) {
			initSucceeded = false;
			errors.add("License File Exception "+e);
			throw new LicenseException("ex.license.fileinvalid", e);
		}

		// The TreeSet yields names in natural string order, and they are joined with no separator.
		// For example, {"IWCORE","F1","DAR27"} becomes "DAR27F1IWCORE". The set also holds the
		// encrypted UNLOCK of every regular feature, so changing any name or unlock code changes
		// the CRC.
		String[] stringNames = (String[]) names.toArray(new String[0]);
		StringBuffer bigList = new StringBuffer(stringNames.length * 4);
		for (int i = 0; i < stringNames.length; i++) {
			bigList = bigList.append(stringNames[i]);
		}
		// On a first run this value is stored, encrypted, as DAR27's UNLOCK. On later runs it must
		// equal that stored value.
		Integer crc = new Integer(CRC.crc32(bigList.toString().getBytes()));

		if (!firstTime) {
			// A non-numeric install time throws an unchecked NumberFormatException out of init.
			installed = Long.parseLong(installDate.trim());
			// traverse the driver and find DAR27's UNLOCK
			INode dariusNode = driverNode.getFirstChildNode ();	//get the first feature in the driver
			while (dariusNode != null) {
				String code = dariusNode.getAttribute("CODE");
				if ((code == null) || (code.trim().length() == 0)) {
					subParms[0] = "8";
					errors.add("License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
					throw new LicenseException("ex.license.fileinvalid",subParms);																
				}
				
				// DAR27's node is found by its CODE, not its NAME. Every feature before it must
				// carry a non-blank CODE.
				if (code.equals("DSDF")) {
					break;
				}
				dariusNode = dariusNode.getRightNode ();
			}
			if (dariusNode == null) {
				subParms[0] = "23";
				errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
				throw new LicenseException("ex.license.fileinvalid",subParms);								
			}
			String unlock = dariusNode.getAttribute("UNLOCK");
			String crcString = XDCrypto.crypto(false, unlock);
			// The decrypted DAR27 UNLOCK must parse as an int, or a NumberFormatException
			// propagates.
			Integer crcStored = new Integer (crcString);
			if (crcStored.intValue() != crc.intValue()) {
				subParms[0] = "25";
				errors.add( "License File Invalid(error code "+subParms[0]+")<BR> License File has been corrupted and must be replaced");
				throw new LicenseException("ex.license.fileinvalid",subParms);								
			}
			return;
		} else {
			// first run on this machine
			installed = System.currentTimeMillis();
			// The current time becomes the install date that checkExpired counts trial days from.
			String NewDate = String.valueOf(installed);
			String encrDate = XDCrypto.crypto(true, NewDate);

			// set the attributes on this XmlDocument node
			dateNode.setAttribute("UNLOCK", encrDate);
			// IWCORE's attributes are rewritten so that later runs read a date rather than an
			// unlock code.
			dateNode.setAttribute("DESCRIPTION", "IWCORE SERVICES");
			dateNode.setAttribute("CODE", "IW7C");	
			// set the crc string for this XmlDocument
			INode darNode = licenseDoc.createNode("FEATURE");
			darNode.setAttribute("CODE", "DSDF");	// DARIUS feature
			darNode.setAttribute("DESCRIPTION", "DARIUS ADAPTER");
			darNode.setAttribute("NAME", "DAR27");
			darNode.setAttribute("UNLOCK", XDCrypto.crypto(true, crc.toString()));

			// add DAR27 crc to feature trees
			driverNode.setFirstChildNode(darNode);

			// The document is flattened only after both the IWCORE and DAR27 changes are in place.
			String flattenedLicenseFile = licenseDoc.getRootXML();
			// License XML given through "license_key" is updated in memory only. No file is
			// written, so the first-run state lasts only while this class stays loaded.
			if (licenseKey != null) {
				licenseKey = flattenedLicenseFile;
			} else {
				PrintWriter writer = null;
				File licenseFile = new File(licenseFilePath.toString());

				// write to file
				try {
					// Overwrites the license file that was read. The writer is always closed in
					// the finally block, even after an IOException.
					writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(licenseFile), "UTF8"));
					if (writer == null) {
						errors.add("license file exception : could not write out file to " + licenseFilePath.toString());						
						throw new LicenseException("ex.license.fileioerror");
					}
					// The declaration names UTF-8 to match the writer's encoding.
					writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					writer.print(flattenedLicenseFile);
					writer.flush();
				} catch (IOException ioe) {
					initSucceeded = false;
					subParms[0] = " -- access denied to " + (new File(licenseFilePath.toString())).getAbsolutePath();
					errors.add(subParms[0]);
					throw new LicenseException("ex.license.fileioerror", subParms);
				} finally {
					if (writer != null) {
						writer.close();
					}
				}
			}
		}
	}

	/*
	 * gets the trial period in days from the UNLOCK
	 */
	private final static String getExpirationPeriod(String unlockCode) {
		// Four-comma codes carry no period field, so they get a fixed 30 days.
		if (fourCommaVersion) {
			return "30";
		} else {
			// throw away the first six fields
			String tempString = new String(unlockCode);
			// Returns the seventh field. For example, "a,b,c,d,e,DRV,30,x" gives "30", and
			// "a,b,c,d,e,DRV,30" also gives "30".
			int cIndex = 0;
			for (int i = 0; i < 6; i++) {
				cIndex = tempString.indexOf(',');
				tempString = tempString.substring(cIndex + 1);
			}
			// take the field up to the next comma
			cIndex = tempString.indexOf(',');
			if (cIndex != -1) {
				tempString = tempString.substring(0, cIndex);
			}
			return tempString;
		}
	}

	/*
	 * gets the driver from the UNLOCK
	 */
	private final static String getDriver(String unlockCode) {
		// throw away the first five fields
		String tempString = new String(unlockCode);
		// Returns the sixth field. For example, "a,b,c,d,e,DRV,30" gives "DRV".
		int cIndex = 0;
		for (int i = 0; i < 5; i++) {
			cIndex = tempString.indexOf(',');
			tempString = tempString.substring(cIndex + 1);
		}
		// take the field up to the next comma
		cIndex = tempString.indexOf(',');
		if (cIndex != -1) {
			tempString = tempString.substring(0, cIndex);
		}
		return tempString;
	}

	/**
	 * Returns the first five fields without the fifth comma. For example, "a,b,c,d,e,DRV,30" gives
	 * "a,b,c,d,e". The code must contain at least five commas.
	 */
	private final static String getDecodeString(String unlockCode) {
		// keep the first five fields, without the trailing comma
		int cIndex = 0;
		// Counts the characters consumed, including each comma. The final -1 drops the fifth
		// comma.
		int totIndex = 0;
		String tempString = new String(unlockCode);
		for (int i = 0; i < 5; i++) {
			cIndex = tempString.indexOf(',');
			tempString = tempString.substring(cIndex + 1);
			totIndex += cIndex + 1;
		}
		return unlockCode.substring(0, totIndex - 1);
	}

	// returns boolean indicating whether or not there are at least howMany commas
	private final static boolean checkForCommas(String unlockCode, int howMany) {
		// True when the code contains at least howMany commas. For example, "a,b" passes for 1 but
		// fails for 2, and any string passes for 0.
		boolean rc = false;
		String tempString = new String(unlockCode);
		int i = 0;
		int cIndex = 0;
		for (i = 0; i < howMany; i++) {
			cIndex = tempString.indexOf(',');
			if (cIndex == -1) {
				break;
			} else {
				tempString = tempString.substring(cIndex + 1);
			}
		}
		if (i == howMany) {
			rc = true;
		}
		return rc;
	}

	// returns boolean indicating true if valid binding
	private final static boolean testUnlockCode(String unlockCode, String featureCode, String name) {
/*
The last of the first five fields selects the order in which CPUs, SiteCode and the feature code
are expected; the fields must match those values followed by the name and the selector.
*/
		String decodeString;
		// The last field of the compared string is a selector fixing the order of CPUs, SiteCode
		// and feature code. Name and selector always come last.
		if (fourCommaVersion) {
			decodeString = unlockCode;
		} else {
			decodeString = getDecodeString(unlockCode);
		}
		int index = decodeString.lastIndexOf(',');
		String decode = decodeString.substring(index + 1);
		StringBuffer matchbuf = new StringBuffer();
		// For example, with selector "2" the expected string is CPUs,featureCode,SiteCode,name,2.
		if (decode.equals("1"))
			{
			matchbuf.append(CPUs).append(",").append(SiteCode).append(",").append(featureCode).append(",").append(name).append(",").append(decode);

		} else if (decode.equals("2"))
			{
			matchbuf.append(CPUs).append(",").append(featureCode).append(",").append(SiteCode).append(",").append(name).append(",").append(decode);

		} else if (decode.equals("8")) {
			matchbuf.append(SiteCode).append(",").append(CPUs).append(",").append(featureCode).append(",").append(name).append(",").append(decode);
		} else if (decode.equals("4")) {
			matchbuf.append(SiteCode).append(",").append(featureCode).append(",").append(CPUs).append(",").append(name).append(",").append(decode);
		} else if (decode.equals("16")) {
			matchbuf.append(featureCode).append(",").append(SiteCode).append(",").append(CPUs).append(",").append(name).append(",").append(decode);

		} else if (decode.equals("32")) {
			matchbuf.append(featureCode).append(",").append(CPUs).append(",").append(SiteCode).append(",").append(name).append(",").append(decode);

		}
		// A selector other than 1, 2, 4, 8, 16 or 32 leaves the buffer empty, so it never matches
		// a string that holds commas.
		if (decodeString.equals(matchbuf.toString())) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Returns a String equal to the encoded ID on the local machine
	 */
	private final static String getLocalID() throws LicenseException {
		// Reads the machine ID from the install XML, given directly or as bin/install.xml beside
		// the license file.
		String ID = null;
		String Name = null;
		StringBuffer idFilePath = null;
		InputStream in = null;
		if( installKey != null ) {
			in = new ByteArrayInputStream( installKey.getBytes() );
		} else {
			// For example, path "/opt/x" gives "/opt/x/bin/install.xml".
			idFilePath = new StringBuffer (licensePath);
			if ( append ) {
				// append the install file location after the license path
				if (licensePath.endsWith("/")) {
					idFilePath.append("bin/install.xml");
				} else {
					idFilePath.append("/bin/install.xml");
				}
			} else {
				// With "file" set, the install file goes in the license file's directory. For
				// example, "/opt/x/license.xml" gives "/opt/x/bin/install.xml".
				String fileName = (new File (licensePath)).getName();
				int nameStarts = licensePath.indexOf (fileName);
				idFilePath = new StringBuffer(licensePath.substring (0, nameStarts));
				idFilePath.append("bin/install.xml");
	
			}
			
			// open the install file
			try {
				in = new FileInputStream(idFilePath.toString());
			} catch (FileNotFoundException e) {
				subParms[0] = (new File(idFilePath.toString())).getAbsolutePath();
				errors.add("license file not found at " + subParms[0]);
				throw new LicenseException("ex.license.filemissing", subParms);
			}
		}
		
		// create an XML DOM 
		XmlDocument installDoc;
		if (in != null) {
			// create new XML Document from the InputStream
			try {
				installDoc = new XmlDocument(in);
			} catch (Exception e) {
				try {
					in.close();
				} catch (IOException ioe) {
					subParms[0] = " -- failure to close " + (new File (idFilePath.toString())).getAbsolutePath();
					errors.add(subParms[0]);
					throw new LicenseException("ex.license.fileioerror", subParms);
				}
				subParms[0] = "31";
				if( installKey == null ) {
					errors.add("failure to parse license file at " + (new File(idFilePath.toString())).getAbsolutePath());
				} else {
					errors.add("failure to parse license file input via set command");
				}
				throw new LicenseException("ex.license.fileinvalid", subParms);
			}

			//close the file
			try {
				in.close();
			} catch (IOException ioe) {
				subParms[0] = " -- failure to close " + (new File (idFilePath.toString())).getAbsolutePath();	
				errors.add(subParms[0]);
				throw new LicenseException("ex.license.fileioerror");				
			}
		} else {
			return ID;
		}

		// The root must be PRODUCT. The first sibling whose NAME is "IWAY" is used; if none is
		// found, this is error 33.
		INode firstNode = installDoc.getRootTree();

//get the first Product
		if (firstNode != null && firstNode.getName().equals("PRODUCT")) {
			// iterate through each product to find the first Product NAMEd "IWAY"
			while ((firstNode != null) && (!(firstNode.getAttribute("NAME").equals("IWAY")))) {
				firstNode = firstNode.getRightNode();
			}
			if (firstNode == null) {
				//no IWAY product was installed
				subParms[0] = "33";
				errors.add("License File Invalid(error code " + subParms[0] + ")<BR> License File has been corrupted and must be replaced");
				throw new LicenseException("ex.license.fileinvalid", subParms);
			}
		} else {
			// no PRODUCT was installed
			subParms[0] = "32";
			errors.add("License File Invalid(error code " + subParms[0] + ")<BR> License File has been corrupted and must be replaced");
			throw new LicenseException("ex.license.fileinvalid", subParms);
		}
		

		//traverse the parameters to find ID
		INode parmNode = firstNode.getFirstChildNode();
		if (parmNode == null)
		{
			subParms[0] = "34";
			errors.add("License File Invalid(error code " + subParms[0] + ")<BR> License File has been corrupted and must be replaced");
			throw new LicenseException("ex.license.fileinvalid", subParms);
		}

		// The value of the first ID child is returned. No ID child is error 35, and no children at
		// all is error 34.
		while ( parmNode!= null) {
			if (parmNode.getName().equals("ID")) {
				ID = parmNode.getValue();
				break;
			}
			//get the next parameter in PRODUCT
			parmNode = parmNode.getRightNode();
		}
		
		if (parmNode == null)
		{
			//no ID Parameter in IWAY Product
			subParms[0] = "35";
			errors.add("License File Invalid(error code " + subParms[0] + ")<BR> License File has been corrupted and must be replaced");
			throw new LicenseException("ex.license.fileinvalid", subParms);
		}

		return ID;
	}

	/**
	 * Returns the iWay installation location, read from the system property
	 * named by the ROOT manifest attribute of the given jar.
	 */
	private final static String getiWayLocation(String jarName) throws LicenseException {
		String iWayLocation = null;
		String driver = null;
		Manifest mf;
		String fullPath;
		try {
			fullPath = getFullJarPath(jarName);
			if (fullPath == null) {
				subParms[0] = jarName;
				errors.add(" Fatal License File Manifest error: reinstall jar");
				throw new LicenseException("ex.license.manifesterror", subParms);
			}
			JarFile jf = new JarFile(fullPath);
			if (jf == null) {
				subParms[0] = (new File(fullPath)).getAbsolutePath();
				errors.add(" License File Manifest Error at " + subParms[0]);
				throw new LicenseException("ex.license.manifesterror", subParms);
			}
			mf = jf.getManifest();
			if (mf == null) {
				subParms[0] = (new File(fullPath)).getAbsolutePath();
				errors.add(" License File Manifest Error at " + subParms[0]);
				throw new LicenseException("ex.license.manifesterror", subParms);
			}
		} catch (Exception e) {
			errors.add(subParms[0]);
			errors.add(" License File Manifest Error: " + e);
			throw new LicenseException("ex.license.manifesterror", e);
		}
		Attributes att = mf.getMainAttributes();
		if (att == null) {
			subParms[0] = (new File(fullPath)).getAbsolutePath();
			errors.add(" License File Manifest Error at " + subParms[0]);
			throw new LicenseException("ex.license.manifesterror", subParms);
		}
		// The ROOT attribute names a system property, and that property's value is the install
		// location.
		iWayLocation = System.getProperty(att.getValue("ROOT"));
		if (iWayLocation == null) {
			subParms[0] = (new File(fullPath)).getAbsolutePath();
			errors.add(" License File Manifest at " + subParms[0] + " missing root tag");
			throw new LicenseException("ex.license.rootnotfound", subParms);
		}
		// A Driver attribute in the manifest overrides any "driver" property that was set.
		driver = att.getValue("Driver");
		if (driver != null) {
			defaultDriver = driver;
		}

		return iWayLocation;
	}

	/**
	 * The first classpath entry whose text contains the name wins. Returns null when none matches.
	 */
	private final static String getFullJarPath(String what) {
		String classpath = System.getProperty("java.class.path");
		StringTokenizer st = null;
		st = new StringTokenizer(classpath, System.getProperty("path.separator"));
		String s;
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			if (s.indexOf(what) >= 0) {
				return s;
			}
		}
		return null;
	}

}
