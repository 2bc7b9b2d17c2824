package examples;

import com.melnero.license.LicenseException;
import com.melnero.license.LicenseManager;

import java.util.Iterator;

/**
 * Asks the licence manager for a feature as a licensed component would:
 * java examples.LicenseCheck [licence folder] [feature code]
 * With no licence file there, it shows the manager's refusal and its messages.
 */
public class LicenseCheck {
	public static void main(String[] args) {
		// The path must be set before init reads the licence.
		if (args.length > 0)
			LicenseManager.setProperty("path", args[0]);
		String feature = args.length > 1 ? args[1] : "IWCORE";
		try {
			LicenseManager.init();
			System.out.println("licence read, version " + LicenseManager.getVersion());
		} catch (LicenseException e) {
			System.out.println("refused: " + e.getMessage());
		}
		// The feature is asked about even after a refusal, so the answer and the error list show
		// the manager's behaviour without a licence.
		System.out.println("feature " + feature + " licensed: " + LicenseManager.licensedFeature(feature));
		for (Iterator i = LicenseManager.getErrors().iterator(); i.hasNext();)
			System.out.println("error: " + i.next());
	}
}
