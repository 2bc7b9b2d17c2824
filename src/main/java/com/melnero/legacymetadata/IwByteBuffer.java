package com.melnero.legacymetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * <br><br>
 * Class IwByteBuffer implements the IwByteBuffer class.
 * This class is used to write data to a byte buffer.
 */

public class IwByteBuffer
{
	/** The java codepage representation for EBCDIC */
	private static final String EBCDIC="Cp500";
	/** The java codepage representation for ASCII */
	private static final String ASCII="8859_1";
	/** Stores the code page of the local machine */
	private static String localCodePage ;

	/** the underlying byte stream */
	ByteArrayOutputStream  bos;
	/** the data output stream */
	DataOutputStream dos;
	/** the destination code page */
	private String destinationCodePage;

	/*
	 * this block grabs a reference to the current local code page
	 * by creating a decorator stream and getting its external encoding
	 * */
	static
	{
		// Fallback value; replaced by the platform default decoder's encoding name, such as
		// "Cp1252".
		localCodePage = "8859_1"; //default to something
		InputStreamReader  reader = new InputStreamReader(new ByteArrayInputStream("some".getBytes()));
		localCodePage =reader.getEncoding();
	}

	/**
	 * Only "ebcdic" or "ascii" (any case) change the target. Any other value leaves it as before,
	 * EBCDIC by default. A null cp throws.
	 */
	public void setDestinationCodePage(String cp)
	{
		if(cp.equalsIgnoreCase("ebcdic"))
			destinationCodePage = EBCDIC;
		else if(cp.equalsIgnoreCase("ascii"))
			destinationCodePage = ASCII;

	}

	/**
	 * @param val
	 */
	public void writeInt(int val)
	{
		try
		{
			// DataOutputStream writes big-endian: 4 bytes here, and 2 bytes (low 16 bits) in
			// writeShort.
			dos.writeInt(val);
		} catch(Exception e)
		{
			System.out.println(e);
		}
	}
	
	/**
	 * @param val
	 */
	public void writeShort(int val)
	{
		try
		{
			dos.writeShort(val);
		} catch(Exception e)
		{
			System.out.println(e);
		}
	}

	/**
	 * @param ba
	 */
	public void writeByteArray(byte[] ba)
	{
		try
		{
			dos.write(ba);
		} catch(Exception e)
		{
			System.out.println(e);
		}
	}


	/**
	 * @param val
	 */
	public void writeString(String val)
	{
		try
		{
			if(localCodePage == destinationCodePage)
			{
		 		// writeBytes keeps only the low 8 bits of each char.
		 		dos.writeBytes(val);
			}
			else
			{
				byte [] ebytes = val.getBytes(destinationCodePage);
				dos.write(ebytes, 0, ebytes.length);
		 	}
		} catch(Exception e)
		{
			System.out.println(e);
		}
	}
	
	/**
	 * @param val
	 */
	public void writeByte(byte val)
	{
		try
		{
			dos.writeByte(val);
		} catch(Exception e)
		{
			System.out.println(e);
		}
	}

	/**
	 * @param val
	 */
	public void writeFloat(float val)
	{
		try
		{
			dos.writeFloat(val);
		} catch(Exception e)
		{
			System.out.println(e);
		}
	}
	/**
	   * length returns the size of the stream
	   * @return num bytes in steam
	   */

	public int length()
	{
		return bos.size();
	}
	/**
	   * randomly writes a byte
	   * allows caller to set and replace a byte in a stream
	   * @param index location in stream of the byte
	   * @param value the new byte
	   */

	public void writeByte(int index, byte value)
	{
		// Copies the whole buffer, patches one byte and rebuilds both streams. index must be below
		// length().
		byte temp[] = bos.toByteArray();
		temp[index]=value;
		bos = new ByteArrayOutputStream();
		dos =new DataOutputStream(bos);
		try
		{
			dos.write(temp);
		} catch(Exception e)
		{
			System.out.println("Cant write a byte");
		}
	}

	/**
	   * randomly writes a short
	   * allows caller to set and replace two bytes in a stream
	   * @param index location in stream of the short value
	   * @param value the new short
	   */

	public void writeShort(int index, short value)
	{
		int  work =value;

		byte temp[] = bos.toByteArray();
		// Big-endian: 0x1234 puts 0x12 at index and 0x34 at index+1; index+1 must be below
		// length().
		byte b1 = (byte) ( work >>> 8);
		byte b2 = (byte) (work & 0xFF);

		temp[index]=b1;
		temp[index+1]=b2;
		bos = new ByteArrayOutputStream();
		dos =new DataOutputStream(bos);
		try
		{
			dos.write(temp);
		} catch(Exception e)
		{
			System.out.println("Cant write a short");
		}
	}

	/**
	 * @return byte array of result.
	 */
	public byte[] toByteArray()
	{
		return bos.toByteArray();
	}


	/**
	 * @return hexidecimal rep of data.
	 */
	public String toHexString()
	{
		StringBuffer bf = new StringBuffer();
		byte b [] = toByteArray();


		for(int i=0; i<b.length; i++)
		{
			String hex = byteToHex(b[i]);
			bf.append(hex);
			// Two hex digits per byte, with a space after every 4 bytes and a newline after every
			// 16. For example, bytes 01..05 give "01020304 05".
			if ( (i+1) % 16 == 0 )
			{
				bf.append('\n');
			}
			else if ( (i+1) % 4 == 0 )
			{
				bf.append(' ');
			}
		}
		return bf.toString();
	}

	/**
	 * empties the buffer
	 */
	public void clear()
	{
		try
		{
			// Flush before reset so nothing still pending lands in the emptied buffer.
			dos.flush();
			bos.reset();
		}
		catch (IOException ioe)
		{
		}

	}
	private final String byteToHex(byte b)
	{
		char [] hexDigit ={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		// Masking undoes sign extension: (byte)0xAB >> 4 is -6, and & 0x0f gives 0xa, so the
		// result is "ab".
		char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };
		return new String(array);
	}
	private void initFields() {
		// Strings are written in EBCDIC until setDestinationCodePage says otherwise.
		destinationCodePage = EBCDIC;
	}
	
	/** Constructs a new IwByteBuffer object */
	public IwByteBuffer()
	{
		initFields();
		bos = new ByteArrayOutputStream();
		dos  = new DataOutputStream(bos);

	}
}
