/*
 * Checks that a COBOL copybook is parsed into a flat LegacyRecord field layout, and how a record
 * type is matched against raw record bytes. It also covers parser failures, which report their
 * code and card. Finally, it checks that LegacyFieldConverter turns strings into packed, zoned,
 * binary and text bytes in EBCDIC (Cp500) or ASCII, and back. Every input file is written into a
 * per-test temp folder through fd.
 */
package com.melnero.legacymetadata;

import static org.junit.jupiter.api.Assertions.*;

import com.melnero.legacymetadata.fd.FdErrorMessage;
import com.melnero.legacymetadata.fd.nativeImpl.FDParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LegacyMetadataTest {
	@TempDir
	File dir;

	/**
	 * Every call overwrites the same rec.fd; the text is written as ASCII bytes.
	 */
	private String fd(String text) throws Exception {
		File f = new File(dir, "rec.fd");
		Files.write(f.toPath(), text.getBytes("ASCII"));
		return f.getPath();
	}

	/**
	 * & 0xff stops sign extension, so (byte)0xC5 prints as "C5" rather than "FFFFFFC5".
	 */
	private static String hex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++)
			sb.append(String.format("%02X", b[i] & 0xff));
		return sb.toString();
	}

	@Test
	void parsesCopybookIntoFieldsAndMatchesRecordType() throws Exception {
		String path = fd("      * customer file\n"
				+ "       FD  CUST-FILE LABEL RECORDS ARE STANDARD.\n"
				+ "       01  CUST-REC.\n"
				+ "           05  RT              PIC X(4).\n"
				+ "           05  CUST-ID         PIC 9(6).\n"
				+ "           05  BALANCE         PIC S9(7)V99 COMP-3.\n"
				+ "           05  ORDERS          PIC S9(4) COMP.\n"
				+ "           05  ADDRESS.\n"
				+ "               10  STREET      PIC X(20).\n"
				+ "               10  CITY        PIC X(10).\n"
				+ "           05  ADDRESS-TEXT REDEFINES ADDRESS PIC X(30).\n"
				+ "           05  PHONE           PIC X(10) OCCURS 2 TIMES.\n"
				+ "           05  STATUS          PIC X VALUE 'A'.\n"
				+ "               88  ACTIVE      VALUE 'A'.\n");
		// the record type value is shorter than the field, though longer than the field's name
		LegacyRecord rec = new LegacyRecord(path, "ABC", "RT");
		LegacyField[] f = rec.getFieldArray();
		StringBuffer layout = new StringBuffer();
		for (int i = 0; i < f.length; i++)
			layout.append(f[i].getName()).append(':').append(f[i].getType()).append(':')
					.append(f[i].getLength()).append(':').append(f[i].getDec()).append(' ');
		// Only the elementary fields are listed. The ADDRESS group, the REDEFINES field and the 88
		// level add no entries, while OCCURS 2 adds PHONE twice. BALANCE S9(7)V99 COMP-3 holds 9
		// digits and a sign nibble in 5 bytes with 2 decimals, and S9(4) COMP takes 2 bytes.
		assertEquals("RT:6:4:0 CUST-ID:5:6:0 BALANCE:4:5:2 ORDERS:1:2:0 STREET:6:20:0 CITY:6:10:0 "
				+ "PHONE:6:10:0 PHONE:6:10:0 STATUS:6:1:0 ", layout.toString());
		// 4+6+5+2+20+10+10+10+1 = 68, so the redefinition adds no length.
		assertEquals(68, rec.length());

		byte[] data = new byte[rec.length()];
		// "ABC" padded with a space to the 4-byte RT field matches. The rest of the array stays
		// zero, which does not affect the match.
		System.arraycopy("ABC ".getBytes("Cp500"), 0, data, 0, 4);
		assertTrue(rec.isMappable(data));
		data[1] = "X".getBytes("Cp500")[0];
		assertFalse(rec.isMappable(data));
	}

	@Test
	void recordTypeSetAfterItsFieldIsMatchedAtTheFieldOffset() throws Exception {
		java.util.ArrayList list = new java.util.ArrayList();
		list.add(new LegacyField("ID", 2, LegacyField.FD_ALPHA_TYPE));
		list.add(new LegacyField("RT", 2, LegacyField.FD_ALPHA_TYPE));
		LegacyRecord rec = new LegacyRecord(list);
		rec.setRecTypeField("RT");
		rec.setRecType("AB");
		rec.setRecTypeValue(new LegacyFieldConverter(LegacyMetadataCodePage.Cp500));
		// RT is the second field, at offset 2, so "12AB" matches and "AB12" does not.
		assertTrue(rec.isMappable("12AB".getBytes("Cp500")));
		assertFalse(rec.isMappable("AB12".getBytes("Cp500")));
	}

	@Test
	void malformedCopybookGivesErrorCodeAndCard() throws Exception {
		String card = "           05  BALANCE   PIC 9Q(6).";
		String path = fd("       01  REC.\n           05  ID  PIC X(2).\n" + card + "\n");
		FDParser parser = new FDParser();
		ParseException e = assertThrows(ParseException.class, () -> parser.parse(path));
		// The parser keeps the error code readable after the throw, and the exception carries the
		// text and the offending card.
		assertEquals(9, parser.GetParseError());
		assertEquals("Picture Error", e.error);
		assertEquals(card, e.card);

		// A three-digit level fails in the LegacyRecord constructor, with the card and reason at
		// the end of the message.
		IllegalArgumentException iae = assertThrows(IllegalArgumentException.class,
				() -> new LegacyRecord(fd("       01  REC.\n           005  ID  PIC X(2).\n"), null, null));
		assertTrue(iae.getMessage().endsWith("card:            005  ID  PIC X(2)., error is: Level has more than 2 digits"),
				iae.getMessage());
		assertEquals("Put_key: Wrong Group Struct. for key on Segment Name  %1", FdErrorMessage.toString(20));
	}

	@Test
	void convertsPackedZonedBinaryAndText() throws Exception {
		LegacyFieldConverter ebcdic = new LegacyFieldConverter(LegacyMetadataCodePage.Cp500);
		LegacyField big = new LegacyField("BIG", 6, LegacyField.FD_PACK_TYPE);
		// Ten digits plus the C sign nibble are left-padded with zeros to 12 nibbles. The value is
		// above the int range.
		byte[] b = ebcdic.toBytes(big, "3000000000");
		assertEquals("03000000000C", hex(b));
		assertEquals("3000000000", ebcdic.toString(big, 0, b));

		LegacyField amount = new LegacyField("AMT", "", "5", "4", "2");
		// -1234.5 is scaled by 2 decimals to 123450, with sign nibble D; reading it back restores
		// the two decimals as "-1234.50".
		b = ebcdic.toBytes(amount, "-1234.5");
		assertEquals("000123450D", hex(b));
		assertEquals("-1234.50", ebcdic.toString(amount, 0, b));
		assertEquals("-0.05", ebcdic.toString(amount, 0, ebcdic.toBytes(amount, "-0.05")));
		LegacyField cents = new LegacyField("C", "", "3", "5", "2");
		assertEquals("0.05", ebcdic.toString(cents, 0, ebcdic.toBytes(cents, "0.05")));
		LegacyField rate = new LegacyField("R", "", "4", "1", "2");
		assertEquals("-0.05", ebcdic.toString(rate, 0, ebcdic.toBytes(rate, "-0.05")));

		LegacyField zoned = new LegacyField("Z", 5, LegacyField.FD_ZONE_TYPE);
		assertEquals("12345", ebcdic.toString(zoned, 0, new byte[] {(byte) 0xF1, (byte) 0xF2, (byte) 0xF3, (byte) 0xF4, (byte) 0xC5}));
		LegacyField signed = new LegacyField("S", 3, LegacyField.FD_ZONE_TYPE);
		// The sign rides in the zone of the last byte: D3 reads as -3 and E3 as +3. B3 also reads
		// as negative, and packed B and E nibbles do the same.
		assertEquals("F1F2D3", hex(ebcdic.toBytes(signed, "-123")));
		assertEquals("-123", ebcdic.toString(signed, 0, new byte[] {(byte) 0xF1, (byte) 0xF2, (byte) 0xD3}));
		assertEquals("-123", ebcdic.toString(signed, 0, new byte[] {(byte) 0xF1, (byte) 0xF2, (byte) 0xB3}));
		assertEquals("123", ebcdic.toString(signed, 0, new byte[] {(byte) 0xF1, (byte) 0xF2, (byte) 0xE3}));
		LegacyField pack = new LegacyField("P", 2, LegacyField.FD_PACK_TYPE);
		assertEquals("-123", ebcdic.toString(pack, 0, new byte[] {0x12, 0x3B}));
		assertEquals("123", ebcdic.toString(pack, 0, new byte[] {0x12, 0x3E}));

		LegacyField count = new LegacyField("N", 4, LegacyField.FD_INTEGER_TYPE);
		b = ebcdic.toBytes(count, "42");
		// The 4-byte binary value is big-endian: 42 is 0x2A.
		assertEquals("0000002A", hex(b));
		assertEquals("42", ebcdic.toString(count, 0, b));

		LegacyField name = new LegacyField("NAME", 4, LegacyField.FD_ALPHA_TYPE);
		// Text is space-padded: 0x40 in Cp500, 0x20 in ASCII.
		assertEquals("C1C24040", hex(ebcdic.toBytes(name, "AB")));
		LegacyFieldConverter ascii = new LegacyFieldConverter(LegacyMetadataCodePage.ASCII);
		assertEquals("41422020", hex(ascii.toBytes(name, "AB")));
		assertEquals("AB  ", ebcdic.toString(name, 0, ebcdic.toBytes(name, "AB")));
	}

	@Test
	void conversionThatOverflowsIsRefused() {
		LegacyFieldConverter conv = new LegacyFieldConverter(LegacyMetadataCodePage.Cp500);
		// 123456 needs 7 nibbles with the sign, but 3 bytes hold only 6. Three zoned digits
		// likewise do not fit 2 bytes.
		NumberFormatException e = assertThrows(NumberFormatException.class,
				() -> conv.toBytes(new LegacyField("P", 3, LegacyField.FD_PACK_TYPE), "123456"));
		assertEquals("Packed Overflow fitting 123456 into 3 bytes", e.getMessage());
		assertThrows(NumberFormatException.class,
				() -> conv.toBytes(new LegacyField("Z", 2, LegacyField.FD_ZONE_TYPE), "123"));
	}
}
