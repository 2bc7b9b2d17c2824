package examples;

import com.cydetia.adapter.siebel6.XDSiebel6Adapter;

/**
 * The Siebel 6 library (com.cydetia.adapter.siebel6) over SOAP: the caller logs in through the
 * Windows SOAP bridge at the given URL and sends BusinessComponent and BusinessService requests.
 * Arguments: bridge URL (http://host:port/), user, password.
 */
public class Siebel6SoapExample
{
	public static void main(String[] args) throws Exception
	{
		// Bridge URL, user and password, in the order the class comment lists them.
		XDSiebel6Adapter adapter = new XDSiebel6Adapter(args[0], args[1], args[2]);
		System.out.println(adapter.process("<BusinessComponent boname=\"Contact\" bcname=\"Contact\" operation=\"insert\">"
			+ "<Field name=\"First Name\" value=\"Ada\"/><Field name=\"Last Name\" value=\"Lovelace\"/></BusinessComponent>"));
		// Selects by Last Name the record inserted just above, so this must run after the insert.
		System.out.println(adapter.process("<BusinessComponent boname=\"Contact\" bcname=\"Contact\" operation=\"update\">"
			+ "<Select name=\"Last Name\" value=\"Lovelace\"/><Field name=\"Email Address\" value=\"ada@example.org\"/></BusinessComponent>"));
		// Reads back the fields that the insert and update above wrote.
		System.out.println(adapter.process("<BusinessComponent boname=\"Contact\" bcname=\"Contact\" operation=\"query\">"
			+ "<Select name=\"Last Name\" value=\"Love*\"/><Field name=\"First Name\"/><Field name=\"Email Address\"/></BusinessComponent>"));
		System.out.println(adapter.process("<BusinessService servicename=\"PGMAVV Calculator\" methodname=\"Subtract\">"
			+ "<Param name=\"Param1\" value=\"10\"/><Param name=\"Param2\" value=\"4\"/></BusinessService>"));
		// Ends the session the constructor opened; every request must come before it.
		adapter.logout();
	}
}
