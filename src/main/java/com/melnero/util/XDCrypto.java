/*
 * Reversibly scrambles short strings into an ENCR(...) digit string and back. Encryption inserts
 * salt digits and a leading marker char, then turns each char into a transformed byte minus a
 * cycling key digit, written in decimal behind its digit count. Decryption reads those numbers,
 * adds the same key digits in the same order, reverses the byte transform and strips the salt.
 * Values starting with '/' or a skip prefix pass through unchanged, so an ENCR value is never
 * wrapped again.
 */
package com.melnero.util;

public final class XDCrypto {
    public final static boolean ENCRYPT = true;
    public final static boolean DECRYPT = false;
    
    private final static String[] skipPrefixes = {"ENCR(", "LDAP(", "FILE(", "TAG(", "SR("};
    private final static String[] skipPrefixesDecr = {"LDAP(", "FILE(", "TAG(", "SR("};
    
    /**
     * These are the salt positions, inserted from highest to lowest so that each insert leaves the
     * lower positions in place; pull lists them ascending, the order in which decrypt removes
     * them.
     */
    private static int[] push = {8, 4, 2, 0};
    private static int[] pull = {0, 2, 4, 8};
    
    public final static String crypto(boolean encrypt, String in) {
        return crypto(encrypt, new StringBuffer(in));
    }
    
    private final static boolean skip(String[] ignoreList, StringBuffer in) {
        String s = in.toString();
        
        for (int i = 0; i < ignoreList.length; i++)
            if (s.regionMatches(true, 0, ignoreList[i], 0, ignoreList[i].length()))
                return true;
        
        return false;
    }
    
    /**
     * On encryption the salt is inserted into p itself, so a caller's own buffer is changed. Null
     * yields an empty string, and an empty buffer comes back as is.
     */
    public final static String crypto(boolean encrypt, StringBuffer p) {
        // key digits (placeholder values)
        final int[] hide = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        final int pwlen = hide.length;
        int pwpos = 0;
        
        if (p == null)
            return "";
        
        int len = p.length();
        
        if (len == 0)
            return p.toString();
        
        StringBuffer sb = new StringBuffer(len);
        
        if (encrypt) {
            char salt;
            {
                long ts = System.currentTimeMillis();
                // For the usual positive clock, saltCount starts at 0 to 8, and saltSequence, 0 or
                // 1, is the step added after each inserted digit.
                long saltCount = (ts % 9);
                long saltSequence = (ts >> 2);
                saltSequence %= 2;
                
                if (p.charAt(0) == '/')
                    return p.toString();
                
                if (skip(skipPrefixes, p))
                    return p.toString();
                
                sb.append("ENCR(");
                
                // insert salt digits at fixed positions
                for (int pi = 0; pi < push.length; pi++) {
                    // Only positions within the original length get a digit. Example: "secret"
                    // with saltCount 3 and step 1 skips 8 and gives "secr3et", "se5cr3et",
                    // "7se5cr3et", ending with saltCount 9.
                    if (push[pi] <= len) {
                        p.insert(push[pi], saltCount++);
                        saltCount += saltSequence;
                        saltCount %= 10;
                    }
                }
                
                // The final count, 0 to 9, becomes a control char in front, which decrypt detects
                // by a code below 11.
                salt = (char) saltCount;
            }
            
            p.insert(0, salt);
            len = p.length();
            
            for (int i = 0; i < len; i++) {
                byte left = (byte) p.charAt(i);
                // Swaps the two nibbles and complements every bit, so 'A' (0x41) becomes 0xEB,
                // 235. The step is its own inverse, which is why decrypt repeats it unchanged.
                byte right = (byte) ((left >> 4) & 0xF);
                left &= 0xF;
                left <<= 4;
                left |= right;
                left ^= 0xffffffff;
                int tmp = left & 0xFF;
                tmp -= hide[pwpos];
                
                if (++pwpos >= pwlen)
                    pwpos = 0;
                
                Integer ii = new Integer(tmp);
                // Writing the digit count first, so 235 becomes "3235", tells decrypt how many
                // digits to read.
                int iilen = ii.toString().length();
                String il = String.valueOf(iilen);
                sb.append(il);
                sb.append(ii.toString());
            }
            
            sb.append(')');
            return sb.toString();
        } else { // DECRYPT
            char[] ar3 = new char[3];
            char[] ar2 = new char[2];
            char[] ar1 = new char[1];
            int i = 0;
            
            // The wrapper is recognised by its first letter and the '(' at index 4; the five-char
            // prefix and the last char are then cut off.
            if (((p.charAt(0) == 'E') || (p.charAt(0) == 'e')) && (p.length() > 4) && (p.charAt(4) == '(')) {
                String t = new String(p);
                t = t.substring(5, t.length() - 1);
                len = t.length();
                p = new StringBuffer(t);
            } else {
                // a value that encrypt passed through, or plain text, has no length digit first
                if (skip(skipPrefixesDecr, p) || (p.charAt(0) < '1') || (p.charAt(0) > '3'))
                    return p.toString();
            }
            
            while (i < len) {
                char clen = p.charAt(i);
                Integer ii = null;
                
                switch (clen) {
                    case '1':
                        p.getChars(++i, i + 1, ar1, 0);
                        ii = new Integer(new String(ar1));
                        i += 1;
                        break;
                    
                    case '2':
                        p.getChars(++i, i + 2, ar2, 0);
                        ii = new Integer(new String(ar2));
                        i += 2;
                        break;
                    
                    case '3':
                        p.getChars(++i, i + 3, ar3, 0);
                        ii = new Integer(new String(ar3));
                        i += 3;
                        break;
                    
                    default:
                    
                }
                
                byte left = (byte) ii.intValue();
                left += hide[pwpos];
                
                if (++pwpos >= pwlen)
                    pwpos = 0;
                
                byte right = (byte) ((left >> 4) & 0xF);
                left &= 0xF;
                left <<= 4;
                left |= right;
                left ^= 0xffffffff;
                sb.append((char) left);
            }
            
            // Salt is stripped only when the marker is present; the digits at 0, 2, 4 and 8 are
            // then deleted in turn while each position lies within the current length.
            if (sb.charAt(0) < 11) {
                sb.delete(0, 1);
                
                for (int pi = 0; (pi < pull.length) && (pull[pi] <= sb.length()); pi++) {
                    int ppx = pull[pi];
                    sb.delete(ppx, ppx + 1);
                }
            }
            
            return sb.toString();
        }
    }
    
    /**
     * Applies only the nibble swap and complement to the first len chars, with no key, salt or
     * length digits, so applying it twice restores the input.
     */
    public final String CryptoMagic(StringBuffer p, int len) {
        StringBuffer sb = new StringBuffer(len);
        
        for (int i = 0; i < len; i++) {
            byte left = (byte) p.charAt(i);
            byte right = (byte) ((left >> 4) & 0xF);
            left &= 0xF;
            left <<= 4;
            left |= right;
            left ^= 0xffffffff;
            sb.append((char) left);
        }
        
        return sb.toString();
    }
    
    
    /**
     * With exactly one argument it shows an encrypt-then-decrypt round trip; with more arguments
     * it only decrypts the first.
     */
    public final static void main(String[] args) {
        String in = args[0];
        StringBuffer sb = new StringBuffer(in);
        
        if (args.length == 1) {
            String out = crypto(ENCRYPT, sb);
            sb = new StringBuffer(out);
            String out2 = crypto(DECRYPT, sb);
            System.out.println(new StringBuffer("crypto in='").append(in).append("' crypt='").append(out).append("' clear='").append(out2).append('\'').toString());
        } else {
            String out2 = crypto(DECRYPT, sb);
            System.out.println(new StringBuffer("crypto in='").append(in).append("' clear='").append(out2).append('\'').toString());
        }
    }
    
    private XDCrypto() {};
}
