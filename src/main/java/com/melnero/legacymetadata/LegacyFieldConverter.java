/*
 * Converts between strings and the fixed-width byte layouts described by LegacyField, using the
 * code page passed to the constructor for character data. toBytes encodes a value by the field's
 * type code, toPadBytes builds a filler of the field's length, and toString decodes a field at an
 * offset within a record; in each the type code picks the branch. Decimal places from getDec act
 * as an implied point: encoding shifts the digits left by that many places and decoding puts the
 * point back. setNoPad changes only how toBytes treats alpha fields, and only from then on.
 */
package com.melnero.legacymetadata;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

/**
 * LegacyFieldConverter is a helper class for converting
 * fields from bytes to readable strings and vice-versa.
 *
 */
public class LegacyFieldConverter
{
	/**
	 * Its name, from toString, is handed to the String encoding calls and compared with "ascii" to
	 * choose the pad byte.
	 */
	private LegacyMetadataCodePage cp;
	/**
	 * False from the constructor; only setNoPad changes it, and only to true.
	 */
	private boolean noPad;

	//  Does NOT pad byte[] fields for legacy IO!!!
	/** setNoPad */
	public void
	setNoPad(){
		noPad = true;
	}

	/**
	 *
	 *Converts fields to bytes
	 * @param field
	 * @param data
	 * @return byte[] with data
	 * @throws NumberFormatException From parsing number exceptions
	 * if not formatted properly.
	 */
	public byte[] toBytes(LegacyField field, String data)
		throws NumberFormatException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		byte[] b = null;
		int i;
		// Only integer, packed, zoned and alpha type codes are encoded; any other code yields an
		// empty array.
		switch(field.getType()) {
			case LegacyField.FD_INTEGER_TYPE:
				int scale = field.getDec();
				// With decimals the value is rounded half up to the scale and then shifted:
				// "12.345" with dec 2 becomes 12.35, times 100 gives 1235, written as four
				// big-endian bytes.
				if (scale != 0 ) {
					BigDecimal bd = new BigDecimal(data);
					BigDecimal bd1 = bd.setScale(scale,BigDecimal.ROUND_HALF_UP);
					bd1 = bd1.multiply(BigDecimal.valueOf((long)Math.pow(10,scale)));
					i = bd1.intValue();
				} else {
					try {
						i = Integer.parseInt(data);
					} catch (NumberFormatException nfe) {
						throw new NumberFormatException("Error creating Numeric byte[] for field "+field.getName()+" from data:"+data);
					}
				}
				try {
					dos.writeInt(i);
					b = bos.toByteArray();
				} catch (IOException ioe) {
					throw new NumberFormatException("Error creating Numeric byte[] for field "+field.getName()+" from data:"+data);
				}
				break;
			case LegacyField.FD_PACK_TYPE:
			case LegacyField.FD_ZONE_TYPE:
				long l;
				scale = field.getDec();
				// Same scaling as above, but into a long, which is then packed or zoned into field
				// length bytes.
				if (scale != 0 ) {
					BigDecimal bd = new BigDecimal(data);
					BigDecimal bd1 = bd.setScale(scale,BigDecimal.ROUND_HALF_UP);
					bd1 = bd1.multiply(BigDecimal.valueOf((long)Math.pow(10,scale)));
					l = bd1.longValue();
				} else {
					try {
						l = Long.parseLong(data);
					} catch (NumberFormatException nfe) {
						throw new NumberFormatException("Error creating Packed byte[] for field "+field.getName()+" from data:"+data);
					}
				}
				// Both encoders get the field length as the size of the result.
				if (field.getType() == LegacyField.FD_ZONE_TYPE)
					b = ZonedDecimal.getBytes(cp, l, field.getLength());
				else
					b = Packed.getBytes(l, field.getLength());
				break;
			case LegacyField.FD_ALPHA_TYPE:
				try {
					byte[] b1 = data.getBytes(cp.toString());
					// Without padding the result keeps its encoded length, whatever the field
					// length is.
					if (noPad) {
						b = b1;
					} else {
						b = new byte[field.getLength()];
						System.arraycopy(b1,0,b,0,Math.min(b1.length,b.length));
						// Fills the tail after the copied bytes: "AB" in a five-byte field gets
						// positions 2 to 4 set to 0x20 when the code page name is ascii in any
						// case, and 0x40 otherwise. A value at least as long as the field gets no
						// fill and is cut to the field length by the copy above.
						for (i=0; i<b.length - b1.length;i++) {
							if (cp.toString().equalsIgnoreCase("ascii")) {
								b[b1.length + i] = (byte)0x20;
							} else {
								b[b1.length + i] = (byte)0x40;
							}
						}
					}
				} catch (UnsupportedEncodingException uee) {
					System.out.println("-----------------------------------------------------");
					System.out.println("ERROR Converting data to  CODEPAGE "+cp.toString());
					System.out.println("-----------------------------------------------------");
					// An encoding failure is reported as a NumberFormatException, the only
					// exception this method declares.
					throw new NumberFormatException("Error creating Alpha byte[] for field "+field.getName()+" from data:"+data+" (i18n.jar missing?)");
				}
				break;
			default:
				b = new byte[0];
		}
		return b;
	}
	/**
	 * Returns a byte[] of the field's length filled with the pad value
	 * of the field's type.
	 */
	public byte[] toPadBytes(LegacyField field) {
		// Every byte starts as the type's pad value: alpha types use the same space bytes as
		// toBytes, all other types zero.
		byte[] b = new byte[field.getLength()];
		byte pad = 0;
		switch (field.getType()) {
			case LegacyField.FD_INTEGER_TYPE:
			case LegacyField.FD_PACK_TYPE:
			case LegacyField.FD_ZONE_TYPE:
			case LegacyField.FD_HEX_TYPE:
				pad = 0;
				break;
			case LegacyField.FD_ALPHA_TYPE:
			case LegacyField.FD_ALPHAV_TYPE:
			case LegacyField.FD_ALPHAW_TYPE:
				if (cp.toString().equalsIgnoreCase("ASCII")) {
					pad = 0x20;
				} else {
					pad = 0x40;
				}
				break;
			default:
				pad = 0;
		}
		for (int i=0; i<b.length; i++) {
			b[i] = pad;
		}
		// packed -- add 0X0F
		if (field.getType() == LegacyField.FD_PACK_TYPE) {
			// A three-byte packed filler is therefore 00 00 0F.
			b[b.length - 1] = (byte)0x0F;
		}
		return b;
	}
	/**
	 * returns the field as a string at start position
	 *
	 */
	public String
	toString(LegacyField field, int start, byte[] data)
		throws NumberFormatException {

		String s = null; int dec = 0;
		// nothing left to read at this position
		if(start >= data.length) return "";

		byte[] temp;
		long l;
		switch(field.getType()) {
			case LegacyField.FD_INTEGER_TYPE:
				int value=0;
				temp = new byte[field.getLength()];
				// Copies exactly the field length from start, so the record must hold at least
				// start plus that many bytes.
				System.arraycopy(data,start,temp,0,field.getLength());
				if(field.getLength() == 4 ) {

					// Each byte is masked to 0..255 before shifting so a negative byte cannot
					// spread sign bits into the others; bytes 00 00 30 39 give 12345.
					int byte3 = temp[0];
					byte3 &= 0xFF;
					int byte2 = temp[1];
					byte2 &= 0xFF;
					int byte1 = temp[2];
					byte1 &= 0xFF;
					int byte0 = temp[3];
					byte0 &= 0xFF;

					value = ((byte3 << 24) + (byte2 << 16) +
						(byte1 << 8) + byte0);										s = "" + value;
					dec = field.getDec();
					// Inserts the implied point: "12345" with dec 2 gives "123.45", "-5" gives
					// "-0.05". dec 0 leaves the digits as they are.
					if ( dec > 0 ) {
						s = BigDecimal.valueOf(value, dec).toPlainString();
					}
				}
				else {
					// Only four-byte integers are decoded; any other length returns this marker
					// text.
					s = "**INTEGER LENGTH IS NOT FOUR**";
				}

				break;
			case LegacyField.FD_PACK_TYPE:
				temp = new byte[field.getLength()];
				System.arraycopy(data,start,temp,0,field.getLength());
				// The decoded long gets the same implied point as integers: 1235 with dec 2 reads
				// "12.35".
				l = Packed.parsePacked(temp);
				s = "" + l;
				dec = field.getDec();
				if ( dec > 0 ) {
					s = BigDecimal.valueOf(l, dec).toPlainString();
				}
				break;
			case LegacyField.FD_ZONE_TYPE:
				temp = new byte[field.getLength()];
				System.arraycopy(data,start,temp,0,field.getLength());
				l = ZonedDecimal.parseZonedDecimal(cp,temp);
				s = "" + l;
				dec = field.getDec();
				if ( dec > 0 ) {
					s = BigDecimal.valueOf(l, dec).toPlainString();
				}
				break;
			case LegacyField.FD_ALPHA_TYPE:
				try {
					// The length is clamped to the bytes left, so a five-byte field that starts
					// two bytes before the end decodes just those two bytes. If the code page is
					// unsupported, s stays null and null is returned.
					s = new String(data,start,Math.min(field.getLength(),data.length-start),cp.toString());
				} catch (UnsupportedEncodingException uee) {
					System.out.println("-----------------------------------------------------");
					System.out.println("ERROR Converting data from CODEPAGE "+cp.toString());
					System.out.println("-----------------------------------------------------");
				}
				break;
			default:
				// Types without a decoder, such as float or hex, return a row of asterisks.
				s = "************************";
		}
		return s;
	}
	/**
	 * Converts the bytes to a string using the code page.
	 */
	public String
		toString(byte[] data){
		String s = null;
		try{
			// Decodes the whole array; unlike the field version, an unsupported code page returns
			// asterisks rather than null.
			s = new String(data,cp.toString());
		}
		catch( UnsupportedEncodingException uee){
			System.out.println("-----------------------------------------------------");
			System.out.println("ERROR Converting data from CODEPAGE "+cp.toString());
			System.out.println("-----------------------------------------------------");
			s = "************************";
		}
		return s;
	}
	private void initFields(){
		noPad = false;
	}
	/**
	 * @param cp
	 */
	public LegacyFieldConverter(LegacyMetadataCodePage cp)
	{
		initFields();
		// The code page is not checked here; the methods that handle character data call toString
		// on it, so a null code page fails there.
		this.cp = cp;
	}
}
