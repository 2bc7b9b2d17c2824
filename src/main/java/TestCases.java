/*
 * Exercises a Siebel adapter by hand from main. The methods list repository metadata: integration
 * objects, business services with their methods and arguments, and business objects with their
 * components and fields. Others write generated schemas to files, or send XML requests that call a
 * service method or insert, delete, update and query records. main builds one XDSiebelAdapter and
 * passes it to one test method, so each run exercises only that method. Results and caught
 * exceptions are printed to standard output, and nothing is asserted.
 */
import com.cydetia.adapter.siebel.ISiebelAdapter;
import com.cydetia.adapter.siebel.SiebBCField;
import com.cydetia.adapter.siebel.SiebBusinessComp;
import com.cydetia.adapter.siebel.SiebBusinessObject;
import com.cydetia.adapter.siebel.SiebBusinessService;
import com.cydetia.adapter.siebel.SiebIntegrationObject;
import com.cydetia.adapter.siebel.SiebServiceMethod;
import com.cydetia.adapter.siebel.SiebServiceMethodArg;
import com.cydetia.adapter.siebel.XDSiebelAdapter;
import com.cydetia.adapter.siebel.XdrXsdConverter;
import com.cydetia.adapter.xml.DOMUtils;
import com.siebel.data.SiebelException;

import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * This is the main class for the test.
 */

public class TestCases {
	
	/** The name of Business Component */
	String bcName;
	
	/**
	 * Cleared to null by initFields together with bcName when the object is constructed.
	 */
	String name;
	
	/**
	 * @param args arguments
	 */
	public static void main(String[] args) {
		// One catch covers construction of the adapter and the chosen test, so a failure at any
		// stage is printed through toString and main returns normally.
		try {
			TestCases test = new TestCases();
            // The adapter is built from a connection string, a user name and a password, and is
            // passed to the test below.
            XDSiebelAdapter adapter = new XDSiebelAdapter("siebel://siebel-host.example/SiebelEnterprise/EAIObjMgr/SiebelSrv", "SADMIN", "<password>");
            // Only test16 runs; to run another test, change this call. test15 needs no adapter,
            // and test7 and test16 accept any ISiebelAdapter.
            test.test16(adapter);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Prints one line per integration object returned by getIOList, with its active and hidden
	 * flags; each list element is cast to SiebIntegrationObject.
	 */
	void test1(XDSiebelAdapter adapter) throws SiebelException {
        ArrayList ios = adapter.getIOList();
        for (int i = 0; i < ios.size(); i++) {
            SiebIntegrationObject io = (SiebIntegrationObject)ios.get(i);
            System.out.println("Integration Object - " + io.getName() + 
                    " Active [" + io.isActive() + "] Hidden [" + io.isHidden() + "]");
        }
    }

	/**
	 * @param adapter Siebel Adapter
	 * @throws SiebelException
	 */
	void test2(XDSiebelAdapter adapter) throws SiebelException {
        // Walks three levels through separate adapter calls: services, then getServiceMethodList
        // per service, then getServiceMethodArgList per method. Each call receives the object
        // found at the level above.
        ArrayList bss = adapter.getBusinessServiceList();
        for (int i = 0; i < bss.size(); i++) {
            SiebBusinessService bs = (SiebBusinessService) bss.get(i);
            System.out.println("Business Service - " + bs.getName() + 
                    " Active [" + bs.isActive() + "] Hidden [" + bs.isHidden() + "]");
            ArrayList mths = adapter.getServiceMethodList(bs);
            // A null method list is reported as "No Method" instead of being iterated; an empty
            // list prints nothing under the service.
            if (mths != null) {
                for (int j = 0; j < mths.size(); j++) {
                    SiebServiceMethod mth = (SiebServiceMethod) mths.get(j);
                    System.out.println("    Method " + (j + 1) + " - " + mth.getName() +
                            " Active [" + mth.isActive() + "] Hidden [" + mth.isHidden() + "]");
                    // The same null check applies to arguments, which print "No Arg"; the
                    // numbering shown is the list index plus one.
                    ArrayList argus = adapter.getServiceMethodArgList(mth);
                    if (argus != null) {
                        for (int m = 0; m < argus.size(); m++) {
                            SiebServiceMethodArg arg = (SiebServiceMethodArg) argus.get(m);
                            System.out.println("        Arg " + (m + 1) + " - [" + arg.getDirection() + 
                                "] [" + arg.getName() + "] Storage Type [" + arg.getStorageType() + 
                                "] Type [" + arg.getDataType() + "] Active [" + arg.isActive() + 
                                "] Hidden [" + arg.isHidden() + "] Optional [" + arg.isOptional() + "]");
                        }
                    } else {
                        System.out.println("        No Arg");
                    }
                }
            } else {
                System.out.println("    No Method");
            }
        }
    }

	/**
	 * @param adapter Siebel Adapter
	 * @throws SiebelException
	 */
	void test3(XDSiebelAdapter adapter) throws SiebelException {
        // Unlike test2, each service is fetched again by name, and its methods and arguments are
        // read from the returned object's own lists.
        ArrayList bss = adapter.getBusinessServiceList();
        for (int i = 0; i < bss.size(); i++) {
            SiebBusinessService bs = (SiebBusinessService) bss.get(i);
            String svcName = bs.getName();
            // A listed name with two spaces is looked up under the single-spaced name, so
            // getBusinessService receives "EAI XML DTD Generator".
            if (svcName.equals("EAI XML DTD  Generator")) {
                svcName = "EAI XML DTD Generator";
            }
            bs = (SiebBusinessService)adapter.getBusinessService(svcName);
            // A failed lookup prints a row of asterisks and skips the break check below, so it
            // does not end the loop.
            if (bs == null) {
                System.out.println("****************");
            } else {
                System.out.println("Business Service - [" + svcName + 
                        "] Active [" + bs.isActive() + "] Hidden [" + bs.isHidden() + "]");
                ArrayList mths = bs.getMethods();
                if (mths != null) {
                    for (int j = 0; j < mths.size(); j++) {
                        SiebServiceMethod mth = (SiebServiceMethod) mths.get(j);
                        System.out.println("    Method " + (j + 1) + " - " + mth.getName() +
                            " Active [" + mth.isActive() + "] Hidden [" + mth.isHidden() + "]");
                        ArrayList argus = mth.getArgs();
                        if (argus != null) {
                            for (int m = 0; m < argus.size(); m++) {
                                SiebServiceMethodArg arg = (SiebServiceMethodArg) argus.get(m);
                                 System.out.println("        Arg " + (m + 1) + " - [" + arg.getDirection() + 
                                    "] [" + arg.getName() + "] Storage Type [" + arg.getStorageType() + 
                                    "] Type [" + arg.getDataType() + "] Active [" + arg.isActive() + 
                                    "] Hidden [" + arg.isHidden() + "] Optional [" + arg.isOptional() + "]");
                            }
                        } else {
                            System.out.println("        No Arg");
                        }
                    }
                } else {
                    System.out.println("    No Method");
                }
                // The break runs only after a successful lookup at index 3 or later. If the first
                // four lookups all succeed, exactly four services are printed; failed lookups push
                // the stop to the next success.
                if (i >= 3) {
                    break;
                }
            }
         }
    }

	/**
	 * @param adapter Siebel Adapter
	 * @throws SiebelException
	 */
	void test4(XDSiebelAdapter adapter) throws SiebelException {
		String oldStr = "Account - SAP Maps (MO)";
		// prepareSearchSpec is static, so the adapter argument is not used in this test. The three
		// inputs contain parentheses, a leading double quote and an apostrophe, and each is
		// printed beside its result.
		String newStr = XDSiebelAdapter.prepareSearchSpec(oldStr);
		System.out.println("Old String is [" + oldStr + "] and newStr is [" + newStr + "]");
		oldStr = "\"We must";
		newStr = XDSiebelAdapter.prepareSearchSpec(oldStr);
		System.out.println("Old String is [" + oldStr + "] and newStr is [" + newStr + "]");
		oldStr = "Phillie's Cheese Steaks";
		newStr = XDSiebelAdapter.prepareSearchSpec(oldStr);
		System.out.println("Old String is [" + oldStr + "] and newStr is [" + newStr + "]");
	}

	/**
	 * @param adapter Siebel Adapter
	 * @throws SiebelException
	 */
	void test5(XDSiebelAdapter adapter) throws SiebelException {
		// Looks up one service by name and dereferences the result right away; the methods and
		// arguments are then printed as in test3, without the flags.
		SiebBusinessService bs = (SiebBusinessService) adapter.getBusinessService("PGMAVV Calculator");
		ArrayList mths = bs.getMethods();
		if (mths != null) {
			for (int j = 0; j < mths.size(); j++) {
				SiebServiceMethod mth = (SiebServiceMethod) mths.get(j);
				System.out.println("    Method " + (j + 1) + " - " + mth.getName());
				ArrayList argus = mth.getArgs();
				if (argus != null) {
					for (int m = 0; m < argus.size(); m++) {
						SiebServiceMethodArg arg = (SiebServiceMethodArg) argus.get(m);
						System.out.println("        Arg " + (m + 1) + " - [" + arg.getDirection() + 
						"] [" + arg.getName() + "] Storage Type [" + arg.getStorageType() + 
						"] Type [" + arg.getDataType() + "]");
					}
				} else {
					System.out.println("        No Arg");
				}
				// Each method's input and output schema strings are written to the same directory,
				// named after the method with ".xsd" and "Response.xsd". getBytes uses the
				// platform default charset.
				XdrXsdConverter.writeFile("E:\\edaxml-home\\SiebelAdapter\\test\\schema7", mth.getName() + ".xsd", mth.getInputSchema().getBytes());
				XdrXsdConverter.writeFile("E:\\edaxml-home\\SiebelAdapter\\test\\schema7", mth.getName() + "Response.xsd", mth.getOutputSchema().getBytes());
			}
		} else {
			System.out.println("    No Method");
		}
	}

	/**
	 * @param adapter Siebel Adapter
	 */
	void test6(XDSiebelAdapter adapter) {
		StringBuffer sb = new StringBuffer();
		// Parameters are Param elements with name and value attributes; this is the DOM form handed
		// to execute.
		sb.append("<BusinessService servicename=\"PGMAVV Calculator\" methodname=\"Add\">");
		sb.append("<Param name=\"Param1\" value=\"5\"/>");
		sb.append("<Param name=\"Param2\" value=\"6\"/>");
		sb.append("</BusinessService>");
		try {
            // The request string is parsed into a DOM document, and an empty second document is
            // created to receive the reply.
            Document docIn = DOMUtils.genDocument(sb.toString());
            Document docOut = DOMUtils.newDocument();
			System.out.println("The input [\n" + DOMUtils.printTree(docIn) + "]");
            // The result is printed from docOut after execute returns, so the output is read from
            // the document passed in, not from a return value.
            adapter.execute(docIn, docOut);
			System.out.println("The result [\n" + DOMUtils.printTree(docOut) + "]");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * @param adapter Siebel Adapter
	 */
	void test7(ISiebelAdapter adapter) {
		// Declared against the ISiebelAdapter interface, so it works with any implementation that
		// has process.
		StringBuffer sb = new StringBuffer();
		sb.append("<BusinessService servicename=\"PGMAVV Calculator\" methodname=\"Add\">");
		// The same call as test6, sent as a string through process.
		sb.append("<Param name=\"Param1\" value=\"5\"/>");
		// Param2 is 7 here, against 6 in test6, so the two printed results can be told apart.
		sb.append("<Param name=\"Param2\" value=\"7\"/>");
		sb.append("</BusinessService>");
		String out = null;
		try {
			System.out.println("The input [\n" + sb.toString() + "]");
            out = adapter.process(sb.toString());
			System.out.println("The result [\n" + out + "]");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * @param adapter Siebel Adapter
	 * @throws SiebelException
	 */
	void test8(XDSiebelAdapter adapter) throws SiebelException {
        // Lists business objects, their components and their fields through per-level adapter
        // calls. Null component or field lists are skipped silently, with no "No ..." line.
        ArrayList bos = adapter.getBusinessObjectList();
        for (int i = 0; i < bos.size(); i++) {
            SiebBusinessObject bo = (SiebBusinessObject) bos.get(i);
            System.out.println("Business Object - " + bo.getName() + 
                    " Active [" + bo.isActive() + "] Hidden [" + bo.isHidden() + "]");
            ArrayList bcs = adapter.getBusinessObjectCompList(bo);
            if (bcs != null) {
                for (int j = 0; j < bcs.size(); j++) {
                    SiebBusinessComp bc = (SiebBusinessComp) bcs.get(j);
                    System.out.println("    Business Component - " + bc.getName() +
                            " Active [" + bc.isActive() + "] Hidden [" + bc.isHidden() + "]");
                    ArrayList flds = adapter.getBCFieldList(bc);
                    if (flds != null) {
                        for (int m = 0; m < flds.size(); m++) {
                            SiebBCField fld = (SiebBCField)flds.get(m);
                            System.out.println("        Field - " + fld.getName() +
                                    " Active [" + fld.isActive() + "] Hidden [" + fld.isHidden() + "]");
                        }
                    }
                }
            }
            // The check follows each object, so at most three business objects are printed
            // (indexes 0, 1 and 2).
            if (i >= 2) {
                break;
            }
        }
    }

	/**
	 * @param adapter Siebel Adapter
	 * @throws SiebelException
	 */
	void test9(XDSiebelAdapter adapter) throws SiebelException {
        ArrayList bos = adapter.getBusinessObjectList();
        for (int i = 0; i < bos.size(); i++) {
            SiebBusinessObject bo = (SiebBusinessObject) bos.get(i);
            System.out.println("Business Object - " + bo.getName() + 
                    " Active [" + bo.isActive() + "] Hidden [" + bo.isHidden() + "]");
            // Re-fetches the object by name and reads the nested component and field lists from
            // it, printing each field's type and its read-only and required flags. A null result
            // prints only the object line.
            bo = (SiebBusinessObject) adapter.getBusinessObject(bo.getName());
            if (bo != null) {
                ArrayList bcs = bo.getBusinessComponents();
                if (bcs != null) {
                    for (int j = 0; j < bcs.size(); j++) {
                        SiebBusinessComp bc = (SiebBusinessComp) bcs.get(j);
                        System.out.println("    Business Component - " + bc.getName() +
                                " Active [" + bc.isActive() + "] Hidden [" + bc.isHidden() + "]");
                        ArrayList flds = bc.getFields();
                        if (flds != null) {
                            for (int m = 0; m < flds.size(); m++) {
                                SiebBCField fld = (SiebBCField) flds.get(m);
                                System.out.println("        Field - [" + fld.getName() + "] type [" + fld.getType() + 
                                    "] hidden [" + fld.isHidden() + "] read only [" + fld.isReadOnly() + 
                                    "] required [" + fld.isRequired() + "] Active [" + fld.isActive() + "]");
                            }
                        }
                    }
                }
            }
            // As in test8, the loop stops after index 2 whether or not the lookup succeeded, so at
            // most three objects are handled.
            if (i >= 2) {
                break;
            }
        }
    }

	/**
	 * @param adapter Siebel Adapter
	 * @throws SiebelException
	 */
	void test10(XDSiebelAdapter adapter) throws SiebelException {
        // Only the component named "Account" inside business object "Account" is used. Its
        // full-field input and output schemas are written, and the loop then breaks.
        SiebBusinessObject bo = (SiebBusinessObject)adapter.getBusinessObject("Account");
        if (bo != null) {
            ArrayList bcs = bo.getBusinessComponents();
            if (bcs != null) {
                for (int j = 0; j < bcs.size(); j++) {
                    SiebBusinessComp bc = (SiebBusinessComp) bcs.get(j);
                    if (bc.getName().equals("Account")) {
                        // The same BUSINESS_COMPONENT_FULL_FIELD option is passed to both schema
                        // calls, so the request and response files cover the same field set.
                        XdrXsdConverter.writeFile("E:\\edaxml-home\\SiebelAdapter\\test\\schema8", bc.getName() + ".xsd", bc.getInputSchema(SiebBusinessComp.BUSINESS_COMPONENT_FULL_FIELD).getBytes());
                        XdrXsdConverter.writeFile("E:\\edaxml-home\\SiebelAdapter\\test\\schema8", bc.getName() + "Response.xsd", bc.getOutputSchema(SiebBusinessComp.BUSINESS_COMPONENT_FULL_FIELD).getBytes());
                        break;
                    }
                }
            }
        }
    }

	/**
	 * @param adapter Siebel Adapter
	 * @throws SiebelException
	 */
	void test11(XDSiebelAdapter adapter) throws SiebelException {
		// The insert request names the business object and component as attributes and gives each
		// column as a Field element with name and value.
		StringBuffer sb = new StringBuffer();
		sb.append("<BusinessComponent boname=\"Account\" bcname=\"Account\" operation=\"insert\">\n");
		sb.append("<Field name=\"Currency Code\" value=\"USD\"/>\n");
		sb.append("<Field name=\"Name\" value=\"Java Data Bean Account6\"/>\n");
		sb.append("<Field name=\"Street Address\" value=\"100 Example Street6\"/>\n");
		sb.append("<Field name=\"City\" value=\"Sample City6\"/>\n");
		sb.append("</BusinessComponent>");
		String out = null;
		try {
			System.out.println("The input [\n" + sb.toString() + "]");
            // process takes the request text and returns the reply text. Exceptions are caught
            // here even though the method declares SiebelException, so callers never see one.
            out = adapter.process(sb.toString());
			System.out.println("The result [\n" + out + "]");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * @param adapter Siebel Adapter
	 * @throws SiebelException
	 */
	void test12(XDSiebelAdapter adapter) throws SiebelException {
		StringBuffer sb = new StringBuffer();
		// A delete request carries only Select elements, which pick the records by field value;
		// here the single condition is on Name.
		sb.append("<BusinessComponent boname=\"Account\" bcname=\"Account\" operation=\"delete\">\n");
		sb.append("<Select name=\"Name\" value=\"JD*\"/>\n");
		sb.append("</BusinessComponent>");
		String out = null;
		try {
			System.out.println("The input [\n" + sb.toString() + "]");
            out = adapter.process(sb.toString());
			System.out.println("The result [\n" + out + "]");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * @param adapter Siebel Adapter
	 * @throws SiebelException
	 */
	void test13(XDSiebelAdapter adapter) throws SiebelException {
		StringBuffer sb = new StringBuffer();
		// An update request combines both forms: the Select elements (Name and City) choose the
		// records, and the Field elements (Type and Account Status) supply the new values.
		sb.append("<BusinessComponent boname=\"Account\" bcname=\"Account\" operation=\"update\">\n");
		sb.append("<Select name=\"Name\" value=\"Ja*\"/>\n");
		sb.append("<Select name=\"City\" value=\"Sample City6\"/>\n");
		sb.append("<Field name=\"Type\" value=\"OEM\"/>\n");
		sb.append("<Field name=\"Account Status\" value=\"Active\"/>\n");
		sb.append("</BusinessComponent>");
		String out = null;
		try {
			System.out.println("The input [\n" + sb.toString() + "]");
            out = adapter.process(sb.toString());
			System.out.println("The result [\n" + out + "]");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * @param adapter Siebel Adapter
	 * @throws SiebelException
	 */
	void test14(XDSiebelAdapter adapter) throws SiebelException {
		StringBuffer sb = new StringBuffer();
		// The query uses the same two Select conditions as the update in test13 and no Field
		// elements; the records found are shown only in the printed result.
		sb.append("<BusinessComponent boname=\"Account\" bcname=\"Account\" operation=\"query\">\n");
		sb.append("<Select name=\"Name\" value=\"Ja*\"/>\n");
		sb.append("<Select name=\"City\" value=\"Sample City6\"/>\n");
		sb.append("</BusinessComponent>");
		String out = null;
		try {
			System.out.println("The input [\n" + sb.toString() + "]");
            out = adapter.process(sb.toString());
			System.out.println("The result [\n" + out + "]");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * @throws SiebelException
	 */
	void test15() throws SiebelException {
		// Works on files alone: a stylesheet path and an input document path build the converter,
		// and no adapter is involved.
		String xsl = "E:\\edaxml-home\\SiebelAdapter0719\\test\\xdr-xsd\\mod-xslt\\xdr-xsd-converter.xslt";
		String in = "E:\\edaxml-home\\SiebelAdapter0719\\test\\xdr-xsd\\mod-xslt\\CreateRequest1.xml";
		XdrXsdConverter conv = new XdrXsdConverter(in, xsl);
        try {
        	// transform returns the output as bytes, which are written unchanged as
        	// CreateRequest1.xsd into the input file's directory.
        	byte[] out = conv.transform();
			XdrXsdConverter.writeFile("E:\\edaxml-home\\SiebelAdapter0719\\test\\xdr-xsd\\mod-xslt\\", "CreateRequest1.xsd", out);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * @param adapter Siebel Adapter
	 */
	void test16(ISiebelAdapter adapter) {
		StringBuffer sb = new StringBuffer();
		sb.append("<BusinessService servicename=\"PGMAVV Calculator\" methodname=\"Add\">");
		// Parameters given as Param elements with name and value attributes, as in test6 and test7.
		sb.append("<Param name='Param1' value='5'/>");
		sb.append("<Param name='Param2' value='7'/>");
		sb.append("</BusinessService>");
		String out = null;
		try {
			System.out.println("The input [\n" + sb.toString() + "]");
            // This is the request main runs: it calls method Add of the named service with Param1
            // 5 and Param2 7 through the string interface.
            out = adapter.process(sb.toString());
			System.out.println("The result [\n" + out + "]");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * Sets both instance fields to null; the constructor calls it, and no other shown code reads
	 * either field.
	 */
	private final void initFields() {
	    bcName = null;
	    name = null;
	}

	/**
	 * Creates the holder for the test methods; the adapter is supplied to each test separately,
	 * not stored here.
	 */
	public TestCases() {
		initFields();
	}
}
