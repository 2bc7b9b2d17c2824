/*
 * Checks that licence initialisation fails on an empty temporary folder: init throws with the
 * absolute path of the missing license.xml, feature and component queries then answer false, and
 * the error list records the same path.
 */
package com.melnero.license;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseManagerTest {
	@Test
	void refusesWhenNoLicenceIsPresent(@TempDir File dir) {
		LicenseManager.setProperty("path", dir.getPath());
		LicenseException e = assertThrows(LicenseException.class, LicenseManager::init);
		String where = new File(dir, "license.xml").getAbsolutePath();
		assertEquals("License file not found at " + where, e.getMessage());
		assertFalse(LicenseManager.licensedFeature("IWCORE"));
		assertFalse(LicenseManager.authorizedComponent("FILE"));
		// The error list entry differs from the exception message in capitalisation and a leading
		// space, so the exact string matters.
		assertTrue(LicenseManager.getErrors().contains(" License File Not Found at " + where),
				LicenseManager.getErrors().toString());
	}
}
