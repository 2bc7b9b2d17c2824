package examples;

import com.cydetia.adapter.siebel.XDSiebelAdapter;
import com.cydetia.adapter.siebel.XdrXsdConverter;

/**
 * The legacy Siebel library (com.cydetia.adapter.siebel) used as a caller would: a session on a
 * Siebel server, requests in the BusinessComponent and BusinessService form, and an XDR schema
 * converted to XSD.
 * Arguments: connect string, user, password, XDR file, XSLT file, output folder.
 */
public class SiebelLibraryExample
{
	public static void main(String[] args) throws Exception
	{
		XDSiebelAdapter adapter = new XDSiebelAdapter(args[0], args[1], args[2]);
		System.out.println(adapter.process("<BusinessComponent boname=\"Account\" bcname=\"Account\" operation=\"insert\">"
			+ "<Field name=\"Name\" value=\"Acme\"/><Field name=\"City\" value=\"Boston\"/></BusinessComponent>"));
		// The query follows the insert of "Acme", so it can find that record.
		System.out.println(adapter.process("<BusinessComponent boname=\"Account\" bcname=\"Account\" operation=\"query\">"
			+ "<Select name=\"Name\" value=\"Ac*\"/><Field name=\"Name\"/><Field name=\"City\"/></BusinessComponent>"));
		System.out.println(adapter.process("<BusinessService servicename=\"PGMAVV Calculator\" methodname=\"Add\">"
			+ "<Param name=\"Param1\" value=\"5\"/><Param name=\"Param2\" value=\"7\"/></BusinessService>"));
		// The conversion below takes only the XDR and XSLT files, not the session, so logging out
		// first is fine.
		adapter.logout();
		// args[3] is the XDR file and args[4] the XSLT file.
		byte[] xsd = new XdrXsdConverter(args[3], args[4]).transform();
		// The XSD is written under a fixed name into the folder args[5], as well as printed.
		XdrXsdConverter.writeFile(args[5], "ListOfSampleAccount.xsd", xsd);
		System.out.println(new String(xsd, "UTF-8"));
	}
}
