/*
 * Splits a byte stream into single XML messages, one per call to parse, which reads a byte at a
 * time, detects ASCII or EBCDIC from the first accepted byte and converts each byte to the native
 * encoding. Each converted byte goes through a table-driven state machine that initStates builds
 * once in the constructor; NextParseState looks up the next state, and parse uses that state to
 * record the root element's name and spot where the root closes. Because the buffered stream is
 * kept in the instance, successive parse calls return successive messages, and parse returns null
 * once the stream ends between messages.
 */
package com.cydetia.tcp;

import com.cydetia.common.ILogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class XMLStreamParser
	{
	//*************
	// A simple state machine that looks at a binary stream and breaks
	// it up into individual XML messages
	//*************

	private static char ebc2asc[] = new char[256];
	/**
	 * Indexed by a 7-bit ASCII value; consulted by toNative only when the native encoding is
	 * EBCDIC.
	 */
	private static char asc2ebc[] = new char[128];
	
	// need conversion tables for ebcdic/ascii
	static
		{
		// index 0 stays NUL
		for (int i = 1; i < ebc2asc.length; i++)
			{
			ebc2asc[i] = '.';
			}
			
		ebc2asc[1] = 0x01;
		ebc2asc[2] = 0x02;
		ebc2asc[3] = 0x03;
		ebc2asc[5] = 0x09;
		ebc2asc[11] = 0x0b;
		ebc2asc[12] = 0x0c;
		ebc2asc[13] = 0xa;
		ebc2asc[14] = 0xe;
		ebc2asc[15] = 0x0f;
		ebc2asc[16] = 0x10;
		ebc2asc[17] = 0x11;
		ebc2asc[18] = 0x12;
		ebc2asc[19] = 0x13;
		ebc2asc[21] = 0xa;
		ebc2asc[26] = '~';
		ebc2asc[37] = 0xd;
		ebc2asc[64] = 0x20;
		ebc2asc[74] = '^';
		// Byte 76 is also the value of 'L', which is why parse takes a first byte of 'L' as the
		// sign of an EBCDIC stream: once converted, it becomes the '<' the state machine expects.
		ebc2asc[76] = '<';
		ebc2asc[77] = '(';
		ebc2asc[78] = '+';
		ebc2asc[79] = '|';
		ebc2asc[80] = '&';
		ebc2asc[90] = '!';
		ebc2asc[91] = '$';
		ebc2asc[92] = '*';
		ebc2asc[93] = ')';
		ebc2asc[94] = ';';
		ebc2asc[95] = '^';
		ebc2asc[96] = '-';
		ebc2asc[97] = '/';
		ebc2asc[107] = ',';
		ebc2asc[108] = '%';
		ebc2asc[109] = '_';
		ebc2asc[110] = '>';
		ebc2asc[111] = '?';
		ebc2asc[121] = '`';
		ebc2asc[122] = ':';
		ebc2asc[123] = '#';
		ebc2asc[124] = '@';
		ebc2asc[125] = '\'';
		ebc2asc[126] = '=';
		ebc2asc[127] = '"';
 
		ebc2asc[129] = 'a'; // 0x61
		ebc2asc[130] = 'b';
		ebc2asc[131] = 'c';
		ebc2asc[132] = 'd';
		ebc2asc[133] = 'e';
		ebc2asc[134] = 'f';
		ebc2asc[135] = 'g';
		ebc2asc[136] = 'h';
		ebc2asc[137] = 'i';
		ebc2asc[145] = 'j'; //0x6a
		ebc2asc[146] = 'k';
		ebc2asc[147] = 'l';
		ebc2asc[148] = 'm';
		ebc2asc[149] = 'n';
		ebc2asc[150] = 'o';
		ebc2asc[151] = 'p';
		ebc2asc[152] = 'q';
		ebc2asc[153] = 'r';
		ebc2asc[154] = ':';
		ebc2asc[162] = 's';
		ebc2asc[163] = 't';
		ebc2asc[164] = 'u';
		ebc2asc[165] = 'v';
		ebc2asc[166] = 'w';
		ebc2asc[167] = 'x';
		ebc2asc[168] = 'y';
		ebc2asc[169] = 'z';
		ebc2asc[173] = '[';
		ebc2asc[189] = ']';
		ebc2asc[192] = '{';
		ebc2asc[193] = 'A'; //0xc1
		ebc2asc[194] = 'B';
		ebc2asc[195] = 'C';
		ebc2asc[196] = 'D';
		ebc2asc[197] = 'E';
		ebc2asc[198] = 'F';
		ebc2asc[199] = 'G';
		ebc2asc[200] = 'H';
		ebc2asc[201] = 'I';
		ebc2asc[208] = '}'; //0xd0
		ebc2asc[209] = 'J';
		ebc2asc[210] = 'K';
		ebc2asc[211] = 'L';
		ebc2asc[212] = 'M';
		ebc2asc[213] = 'N';
		ebc2asc[214] = 'O';
		ebc2asc[215] = 'P';
		ebc2asc[216] = 'Q';
		ebc2asc[217] = 'R';
		ebc2asc[224] = '\\';//0x5c
		ebc2asc[226] = 'S'; // 0x53
		ebc2asc[227] = 'T';
		ebc2asc[228] = 'U';
		ebc2asc[229] = 'V';
		ebc2asc[230] = 'W';
		ebc2asc[231] = 'X';
		ebc2asc[232] = 'Y';
		ebc2asc[233] = 'Z';
		ebc2asc[240] = '0'; // 0x30
		ebc2asc[241] = '1'; // 0x31
		ebc2asc[242] = '2'; // 0x32
		ebc2asc[243] = '3'; // 0x33
		ebc2asc[244] = '4'; // 0x34
		ebc2asc[245] = '5'; // 0x35
		ebc2asc[246] = '6'; // 0x36
		ebc2asc[247] = '7'; // 0x37
		ebc2asc[248] = '8'; // 0x38
		ebc2asc[249] = '9'; // 0x39
		
			// ascii to ebcdic table
		
		asc2ebc[1] = 0x01; 
		asc2ebc[2] = 0x02;
		asc2ebc[3] = 0x03;
		asc2ebc[4] = 0x04;
		asc2ebc[5] = 0x05;
		asc2ebc[6] = 0x06;
		asc2ebc[7] = 0x07;
		asc2ebc[8] = 0x08;
		asc2ebc[9] = 0x09;
		asc2ebc[10] = 0x0d; //nl
		asc2ebc[11] = 0x0b;
		asc2ebc[12] = 0x0c;
		
		asc2ebc[13] = 0x25; //cr
		
		asc2ebc[14] = 0x0e;
		asc2ebc[15] = 0x0f;
		asc2ebc[16] = 0x10;
		asc2ebc[17] = 0x11;
		asc2ebc[18] = 0x12;
		asc2ebc[19] = 0x13;
		asc2ebc[20] = 0x14;
		asc2ebc[21] = 0x15;
		asc2ebc[22] = 0x16;
		asc2ebc[23] = 0x17;
		asc2ebc[24] = 0x18;
		asc2ebc[25] = 0x19;
		asc2ebc[26] = 0x1a;
		asc2ebc[27] = 0x1b;
		asc2ebc[28] = 0x1c;
		asc2ebc[29] = 0x1d;
		asc2ebc[30] = 0x1e;
		asc2ebc[31] = 0x1f;
		asc2ebc[32] = 0x40;
		asc2ebc[33] = 0x5a;
		asc2ebc[34] = 0x7f;
		asc2ebc[35] = 0x7b;
		asc2ebc[36] = 0x5b;
		asc2ebc[37] = 0x6c;
		asc2ebc[38] = 0x50;
		asc2ebc[39] = 0x7d;
		asc2ebc[40] = 0x4d;
		asc2ebc[41] = 0x5d;
		asc2ebc[42] = 0x5c;
		asc2ebc[43] = 0x4e;
		asc2ebc[44] = 0x6b;
		asc2ebc[45] = 0x60;
		asc2ebc[46] = 0x4b;
		asc2ebc[47] = 0x61;
		asc2ebc[48] = (char) 0xf0;
		asc2ebc[49] = (char) 0xf1;
		asc2ebc[50] = (char) 0xf2;
		asc2ebc[51] = (char) 0xf3;
		asc2ebc[52] = (char) 0xf4;
		asc2ebc[53] = (char) 0xf5;
		asc2ebc[54] = (char) 0xf6;
		asc2ebc[55] = (char) 0xf7;
		asc2ebc[56] = (char) 0xf8;
		asc2ebc[57] = (char) 0xf9;
		asc2ebc[58] = 0x7a;
		asc2ebc[59] = 0x5e;
		asc2ebc[60] = 0x4c;
		asc2ebc[61] = 0x7e;
		asc2ebc[62] = 0x6e;
		asc2ebc[63] = 0x6f;
		asc2ebc[64] = 0x7c;
		
			// capitalized
		asc2ebc[65] = (char) 0xc1;
		asc2ebc[66] = (char) 0xc2;
		asc2ebc[67] = (char) 0xc3;
		asc2ebc[68] = (char) 0xc4;
		asc2ebc[69] = (char) 0xc5;
		asc2ebc[70] = (char) 0xc6;
		asc2ebc[71] = (char) 0xc7;
		asc2ebc[72] = (char) 0xc8;
		asc2ebc[73] = (char) 0xc9;
		asc2ebc[74] = (char) 0xd1;
		asc2ebc[75] = (char) 0xd2;
		asc2ebc[76] = (char) 0xd3;
		asc2ebc[77] = (char) 0xd4;
		asc2ebc[78] = (char) 0xd5;
		asc2ebc[79] = (char) 0xd6;
		asc2ebc[80] = (char) 0xd7;
		asc2ebc[81] = (char) 0xd8;
		asc2ebc[82] = (char) 0xd9;
		asc2ebc[83] = (char) 0xe2;
		asc2ebc[84] = (char) 0xe3;
		asc2ebc[85] = (char) 0xe4;
		asc2ebc[86] = (char) 0xe5;
		asc2ebc[87] = (char) 0xe6;
		asc2ebc[88] = (char) 0xe7;
		asc2ebc[89] = (char) 0xe8;
		asc2ebc[90] = (char) 0xe9;
		
		asc2ebc[91] = ((char) 0xad);
		asc2ebc[92] = (char) 0xe0;
		asc2ebc[93] = ((char) 0xbd);
		asc2ebc[94] = 0x5f;
		asc2ebc[95] = 0x6d;
		
		// normal
		
		asc2ebc[96] = 0x79;
		asc2ebc[97] = (char) 0x81;
		asc2ebc[98] = (char) 0x82;
		asc2ebc[99] = (char) 0x83;
		asc2ebc[100] = (char) 0x84;
		asc2ebc[101] = (char) 0x85;
		asc2ebc[102] = (char) 0x86;
		asc2ebc[103] = (char) 0x87;
		asc2ebc[104] = (char) 0x88;
		asc2ebc[105] = (char) 0x89;
		asc2ebc[106] = (char) 0x91;
		asc2ebc[107] = (char) 0x92;
		asc2ebc[108] = (char) 0x93;
		asc2ebc[109] = (char) 0x94;
		asc2ebc[110] = (char) 0x95;
		asc2ebc[111] = (char) 0x96;
		asc2ebc[112] = (char) 0x97;
		asc2ebc[113] = (char) 0x98;
		asc2ebc[114] = (char) 0x99;
		asc2ebc[115] = (char) 0xa2;
		asc2ebc[116] = (char) 0xa3;
		asc2ebc[117] = (char) 0xa4;
		asc2ebc[118] = (char) 0xa5;
		asc2ebc[119] = (char) 0xa6;
		asc2ebc[120] = (char) 0xa7;
		asc2ebc[121] = (char) 0xa8;
		asc2ebc[122] = (char) 0xa9;
		
		asc2ebc[123] = ((char) 0xc0);
		asc2ebc[124] = 0x4f;
		asc2ebc[125] = ((char) 0xd0);
		asc2ebc[126] = ((char) 0xa1);
    }
   
	/**
	 * Row in states where each state's transitions begin; states without an entry stay at 0, so
	 * their lookup scans from the top.
	 */
	private int[] stateIdx;
	/**
	 * Transition rows {current state, character, next state}, grouped by current state and ended
	 * by a row of -1s; a character of 0 means any other character.
	 */
	private int[][] states;
	/**
	 * Encoding of the message being read, set from its first accepted byte at the start of each
	 * parse call.
	 */
	private boolean incomingEncoding;
	
	/**
	 * Held across parse calls, so bytes after one message remain for the next call; buffering
	 * matters because parse reads one byte per call.
	 */
	private BufferedInputStream bis;
	
	/**
	 * Returns one message's bytes in the native encoding, or null if the stream is at its end
	 * before any byte is accepted. The message ends at a '/>' that closes the root before any '>'
	 * has ended a tag, or at a '>' once the gathered text contains the root's end tag.
	 */
	public ByteArrayInputStream parse() throws Exception
		{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Used only for the end-tag search; characters read in the DOC1, DOC2 and ERROR states are
		// not added here, though they still go into baos.
		StringBuffer sbXmlMsg = new StringBuffer(512);
		// Grows into the root's end tag, starting as "</>" with endTagIdx on the '>'.
		StringBuffer endtag = new StringBuffer("</" + ">");
		int endTagIdx = 2;
		int c, index = -1,state = ST_INIT;
		// Set at the first '>' that lands in LIVE1; after that a '/>' no longer ends the message,
		// and only the end-tag search can.
		boolean multipleTags = false;
		boolean done = false;
		boolean test = false;
		int count = 0;
		
		do
			{
			test = false;
			c = 0;
			try
				{
				c = this.bis.read();
				}
			catch (InterruptedIOException ie)
				{
				// In a do-while, continue jumps to the !done test, which is still false, so a
				// timed-out or interrupted read is retried without counting a byte.
				continue;
				}
				
			// No byte accepted yet: bytes other than '<' or 'L' are dropped without being counted
			// or written, so noise before a message is skipped.
			if (count == 0)
				{
				// End of stream between messages; callers get null instead of an empty stream.
				if (c == -1) // if no chars at beginning no xml to be parsed
					return null;
				// Tested on the raw byte, before conversion.
				if (c == '<')
					this.incomingEncoding = ASCII;
				else
				if (c == 'L')
					this.incomingEncoding = EBCDIC;
				else
					continue;
				}
			else
				{
				if (c == -1) //if in middle of xml doc w/ incomplete then throw error
					{
					String text = baos.toString();
					logger.error("XMLStreamParser read incomplete doc " + Util.NEWLINE + text);
					// Any end of stream after the first accepted byte lands here, including one
					// reached while stuck in the ERROR state.
					throw new Exception("incomplete XML document in stream, characters so far=" + count);
					}
				}

			// Converted before the state machine runs, so the transition table only needs native
			// characters.
			c = toNative(incomingEncoding,(char) c);

			baos.write(c);
			
			count++;
			
			state = NextParseState(state,c);
			
			switch (state)
				{
				case ST_INIT:
				case ST_TAG:
				case ST_CMNT:
				case ST_CMNT1:
				case ST_CMNT2:
				case ST_ECMNT1:
				case ST_ECMNT2:
				case ST_HEAD:
				case ST_EHEAD1:
				case ST_SLASH:
					sbXmlMsg.append((char)c);
				break;
					
				case ST_OTAG:
					sbXmlMsg.append((char)c);
					// For root <msg>: 'm' turns "</>" into "</m>", 's' into "</ms>", 'g' into
					// "</msg>"; each setCharAt overwrites the previous '>' and the append restores
					// it.
					endtag.setCharAt(endTagIdx,(char)c);
					endtag.append('>');
					endTagIdx++;
				break;
				
				case ST_LIVE:
					sbXmlMsg.append((char)c);
				break;
					
				case ST_LIVE1:
					// Reached on each '>' that ends a tag inside the root, the root's own start
					// tag included.
					multipleTags = true;
					test = true;
					sbXmlMsg.append((char)c);
				break;
					
				case ST_ALLIN:
					sbXmlMsg.append((char)c);
					// Self-closing root such as <msg/>: '/' moves OTAG to SLASH and '>' moves
					// SLASH to ALLIN, ending the message while multipleTags is still false.
					if (!multipleTags)
						done = true;
				break;
				} // end of switch state

			if (state == ST_LIVE1 && test) // for multiple tags, test after processing current char
				{
				test = false;
				String theEnd = new String(endtag);
				String xmlMsg = new String(sbXmlMsg);
				// For <msg>hi</msg> this fails at the first '>' and succeeds at the last, once
				// "</msg>" is in the buffer.
				if (xmlMsg.indexOf(theEnd) != -1)
					{
					done = true;
					break;  // exit out of the read loop
					}
				}

			} while (!done);
		
		// Bytes after the message stay in bis for the next call.
		return new ByteArrayInputStream(baos.toByteArray());
		} 
	
	/**
	 * Starts at the state's first row via stateIdx and tries that state's rows in order; the first
	 * row whose character equals c, or is the 0 wildcard, gives the next state. Wildcard rows come
	 * last in each group, so specific characters win.
	 */
	private final int NextParseState(int state, int c)
		{
		boolean stateDone = false;
		
		// Runs to the -1 row, so a state with no rows scans the whole table and finds no group.
		for (int i=stateIdx[state]; states[i][0] != -1; i++)
			{
			if (states[i][0] == state)
				{
				stateDone = false;
				for (; states[i][0] == state; i++)
					{
					if (states[i][1] == c)
						{
						state = states[i][2];
						stateDone = true;
						break;
						}
					if (states[i][1] == 0)
						{
						state = states[i][2];
						stateDone = true;
						break;
						}
					}
				if (stateDone)
					return(state);
				}
			}
		// No row matched, so the state is kept: this is how ERROR and EHEAD, which have no rows,
		// stay fixed, and how DOC1, whose group lacks a wildcard, waits for an 'o' or 'O'.
		return(state);
		} 

	// convert a character from the incoming encoding to the native one
	
	private final char toNative(boolean inType, char in)
		{
		// With nativeEncoding ASCII as declared, ASCII input passes through unchanged and EBCDIC
		// input goes through ebc2asc.
		if (inType == ASCII)
			{
			if (nativeEncoding == ASCII)
				return(in);
			else
				return(asc2ebc[in]);
			}
		else   // inType == EBCDIC
			{
			if (nativeEncoding == EBCDIC)
				return(in);
			else
				return(ebc2asc[in]);
			}
		} 
		
	static boolean ASCII = true;
	static boolean EBCDIC = false;

	// don't know what the native encoding is...
	private static boolean nativeEncoding = ASCII;

	/**
	 * State numbers index stateIdx and fill the first column of states, so they must stay within 0
	 * to 17.
	 */
	static final int 
		ST_INIT = 0,
		ST_TAG = 1,
		ST_CMNT = 2,
		ST_OTAG = 3,
		ST_CMNT1 = 4,
		ST_CMNT2 = 5,
		ST_ECMNT1 = 6,
		ST_ECMNT2 = 7,
		ST_LIVE = 8,
		ST_HEAD = 9,
		ST_EHEAD = 10,
		ST_EHEAD1 = 11,
		ST_DOC1 = 12,
		ST_DOC2 = 13,
		ST_ERROR = 14,
		ST_LIVE1 = 15,
		ST_SLASH = 16,
		ST_ALLIN = 17;

	/**
	 * Positions of the three columns in each states row.
	 */
	static final int
		CURSTATE = 0,
		LOOKCHAR = 1,
		NXTSTATE = 2;

	/**
	 * Each stateIdx value must not point past that state's first row below, or NextParseState
	 * skips part of its group.
	 */
	private final void initStates()
		{
		int i=0;

		stateIdx = new int[18];
   
		stateIdx[ST_TAG] = 6;
		stateIdx[ST_CMNT] = 9;
		stateIdx[ST_OTAG] = 21;
		stateIdx[ST_CMNT1] = 31;
		stateIdx[ST_CMNT2] = 33;
		stateIdx[ST_ECMNT1] = 35;
		stateIdx[ST_ECMNT2] = 37;
		stateIdx[ST_LIVE] = 28;
		stateIdx[ST_HEAD] = 17;
		stateIdx[ST_EHEAD1] = 19;
		stateIdx[ST_DOC1] = 13;
		stateIdx[ST_DOC2] = 15;
		stateIdx[ST_LIVE1] = 39;
		stateIdx[ST_SLASH] = 40;
		stateIdx[ST_ALLIN] = 42;
   
		i = 0;
		
		// 43 transitions plus the terminating row.
		states = new int[44][];
		
		// INIT: '<' opens a tag, whitespace is kept, anything else is an error.
		states[i++] = new int[] {0,'<',1};
		states[i++] = new int[] {0,' ',0};
		states[i++] = new int[] {0,13,0};
		states[i++] = new int[] {0,10,0};
		states[i++] = new int[] {0,9,0};
		states[i++] = new int[] {0,0,14};
		// TAG: '!' starts a comment or DOCTYPE, '?' a processing instruction; any other character
		// is the first letter of the root name.
		states[i++] = new int[] {1,'!',2};
		states[i++] = new int[] {1,'?',9};
		states[i++] = new int[] {1,0,3};
		states[i++] = new int[] {2,'-',4};
		states[i++] = new int[] {2,'d',12};
		states[i++] = new int[] {2,'D',12};
		states[i++] = new int[] {2,0,14};
		// DOC1 and DOC2: after '<!d' wait for 'o', then skip to '>' and return to INIT.
		states[i++] = new int[] {12,'o',13};
		states[i++] = new int[] {12,'O',13};
		states[i++] = new int[] {13,'>',0};
		states[i++] = new int[] {13,0,13};
		// HEAD and EHEAD1: skip to '?' and require '>' right after it.
		states[i++] = new int[] {9,'?',11};
		states[i++] = new int[] {9,0,9};
		states[i++] = new int[] {11,'>',0};
		states[i++] = new int[] {11,0,14};
		// OTAG: whitespace ends the name and moves to LIVE; '/' or '>' end the name at once.
		states[i++] = new int[] {3,' ',8};
		states[i++] = new int[] {3,9,8};
		states[i++] = new int[] {3,10,8};
		states[i++] = new int[] {3,13,8};
		states[i++] = new int[] {3,'/',16};
		states[i++] = new int[] {3,'>',15};
		states[i++] = new int[] {3,0,3};
		// LIVE: all of the root, nested elements included, up to each '>' or '/'.
		states[i++] = new int[] {8,'>',15};
		states[i++] = new int[] {8,'/',16};
		states[i++] = new int[] {8,0,8};
		// Comment rows: '<!--' needs both dashes, then the body runs until '--' followed by '>';
		// any other character falls back to the body.
		states[i++] = new int[] {4,'-',5};
		states[i++] = new int[] {4,0,14};
		states[i++] = new int[] {5,'-',6};
		states[i++] = new int[] {5,0,5};
		states[i++] = new int[] {6,'-',7};
		states[i++] = new int[] {6,0,5};
		states[i++] = new int[] {7,'>',0};
		states[i++] = new int[] {7,0,5};
		states[i++] = new int[] {15,0,8};
		states[i++] = new int[] {16,'>',17};
		states[i++] = new int[] {16,0,8};
		states[i++] = new int[] {17,0,8};
		states[i++] = new int[] {-1,-1,-1};
		bufIdx = 0;
		}
   
	private int bufIdx;
	private ILogger logger;
   
	/**
	 * initStates must run before any parse call, which needs the table built.
	 */
	public XMLStreamParser(InputStream in, ILogger logger)
		{
		initStates();
		this.bis = new BufferedInputStream(in);
		this.logger = logger;
		}
	} // end of class
