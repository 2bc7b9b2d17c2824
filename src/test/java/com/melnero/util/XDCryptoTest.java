/*
 * Drives the command line of XDCrypto with System.out captured. One argument is encrypted, and
 * main prints the input, its ENCR(digits) form and the decrypted text. With -d the first argument
 * is decrypted, and a value not in that form comes back unchanged as the clear text.
 */
package com.melnero.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class XDCryptoTest {
	private static String run(String[] args) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			XDCrypto.main(args);
		} finally {
			// Restored in finally, so an exception thrown by main leaves the test output pointing
			// at the console.
			System.setOut(console);
		}
		return out.toString().trim();
	}

	@Test
	void commandLineEncryptsAndDecrypts() {
		String line = run(new String[] {"s3cret pw"});
		assertTrue(line.matches("crypto in='s3cret pw' crypt='ENCR\\([0-9]+\\)' clear='s3cret pw'"), line);
		String crypt = line.substring(line.indexOf("crypt='") + 7, line.indexOf("' clear"));
		assertEquals("crypto in='" + crypt + "' clear='s3cret pw'", run(new String[] {crypt, "-d"}));
		assertEquals("crypto in='/etc/pw' clear='/etc/pw'", run(new String[] {"/etc/pw", "-d"}));
	}
}
