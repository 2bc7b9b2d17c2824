/*
 * Converts text to a form usable as an XML name and back. encodeInvalidChars replaces listed
 * punctuation, and a leading digit, '.' or '-', with an underscore plus a code, and
 * decodeInvalidChars reverses it. A literal underscore is escaped as "_und" whenever the
 * characters after it would read as a code, so decoding an encoded string gives the original back:
 * "1a b" encodes to "_nb1a_spcb" and decodes to "1a b".
 */
package com.melnero.util;

public class XMLUtils {

    /** The three-letter codes that decodeInvalidChars reads after an underscore. */
    private static final String CODES = ",amp,cma,dqt,grt,lpr,lst,pnd,qst,rpr,scn,slh,spc,sqt,crt,bng,pct,dlr,pls,per,hyp,und,";
    
    /**
     * Replaces characters that are not valid in XML names with "_xxx" codes.
     */
    public static String encodeInvalidChars(String msg) {
        // Each replaced character grows from one char to four, so the extra 24 chars leave room
        // for a few expansions before the buffer must grow.
        StringBuffer sv = new StringBuffer(msg.length() + 24);
        char c;
        for (int i = 0; i < msg.length(); i++) {
            c = msg.charAt(i);
            // Only the first character gets these checks; a digit, '.' or '-' later in the text is
            // copied as it is. A leading digit keeps its value after "_nb", so "7x" becomes
            // "_nb7x".
            if (i == 0) {
                if (Character.isDigit(c)) {
                    sv.append("_nb").append(c);
                    continue;
                } else if (c == '.') {
                    sv.append("_per");
                    continue;
                } else if (c == '-') {
                    sv.append("_hyp");
                    continue;
                }
            }
            // Characters not listed here are copied unchanged, and so is '_' unless a code follows
            // it. Any new code added here needs a matching branch in decodeInvalidChars.
            switch (c) {
            case '_':
                // The underscore becomes "_und" only when the next chars are "nb" or three chars
                // found between commas in CODES. So "a_amp" becomes "a_undamp", which decodes back
                // to "a_amp", while "a_b" stays "a_b". The i + 4 bound keeps substring inside the
                // string, since fewer than three trailing chars cannot form a code.
                if (msg.startsWith("nb", i + 1)
                    || (i + 4 <= msg.length() && CODES.indexOf("," + msg.substring(i + 1, i + 4) + ",") != -1))
                    sv.append("_und");
                else
                    sv.append(c);
                break;
            case ' ':
                sv.append("_spc");
                break;
            case '!':
                sv.append("_bng");
                break;
            case '"':
                sv.append("_dqt");
                break;
            case '#':
                sv.append("_pnd");
                break;
            case '$':
                sv.append("_dlr");
                break;
            case '%':
                sv.append("_pct");
                break;
            case '&':
                sv.append("_amp");
                break;
            case '\'':
                sv.append("_sqt");
                break;
            case '(':
                sv.append("_lpr");
                break;
            case ')':
                sv.append("_rpr");
                break;
            case '+':
                sv.append("_pls");
                break;
            case ',':
                sv.append("_cma");
                break;
            case '/':
                sv.append("_slh");
                break;
            case ';':
                sv.append("_scn");
                break;
            case '<':
                sv.append("_lst");
                break;
            case '>':
                sv.append("_grt");
                break;
            case '?':
                sv.append("_qst");
                break;
            case '^':
                sv.append("_crt");
                break;

            default:
                sv.append(c);
                break;
            }
        }
        return sv.toString();
    }
    
    /**
     * On an underscore it tries "nb" and then each three-letter code at the next position, appends
     * the restored char and leaves i on the code's last char so the loop's i++ moves past it.
     * After "nb" the following char is appended as is: "_nb7x" gives "7x". If no code matches, the
     * underscore is kept and i steps back so the next char is read normally. Unlike the encoder,
     * "_nb", "_per" and "_hyp" are decoded at any position.
     */
    public static String decodeInvalidChars(String in) {
        // restore the characters replaced by encodeInvalidChars
        
        StringBuffer sb = new StringBuffer(in.length());
        int last = in.length() - 1;
        int i, ix;

        for (i = 0; i < in.length(); i++) {
            switch (in.charAt(i)) {
            case '_':
                // The ++i moves past the underscore, so each indexOf(..., i) == i test asks
                // whether the code starts right after it.
                if ((ix = in.indexOf("nb", ++i)) == i)	// nb
                    sb.append(in.charAt(i += 2));
                else if ((ix = in.indexOf("amp", i)) == i)	// amp
                    { sb.append('&'); i += 2; }
                else if ((ix = in.indexOf("cma", i)) == i)	// cma
                    { sb.append(','); i += 2; }
                else if ((ix = in.indexOf("dqt", i)) == i)	// dqt
                    { sb.append('"'); i += 2; }
                else if ((ix = in.indexOf("grt", i)) == i)	// grt
                    { sb.append('>'); i += 2; }
                else if ((ix = in.indexOf("lpr", i)) == i)	// Lpr
                    { sb.append('('); i += 2; }
                else if ((ix = in.indexOf("lst", i)) == i)	// lst
                    { sb.append('<'); i += 2; }
                else if ((ix = in.indexOf("pnd", i)) == i)	// pnd
                    { sb.append('#'); i += 2; }
                else if ((ix = in.indexOf("qst", i)) == i)	// qst
                    { sb.append('?'); i += 2; }
                else if ((ix = in.indexOf("rpr", i)) == i)	// rpr
                    { sb.append(')'); i += 2; }
                else if ((ix = in.indexOf("scn", i)) == i)	// scn
                    { sb.append(';'); i += 2; }
                else if ((ix = in.indexOf("slh", i)) == i)	// slh
                    { sb.append('/'); i += 2; }
                else if ((ix = in.indexOf("spc", i)) == i)	// spc
                    { sb.append(' '); i += 2; }
                else if ((ix = in.indexOf("sqt", i)) == i)	// sqt
                    { sb.append('\''); i += 2; }
                else if ((ix = in.indexOf("crt", i)) == i)	// crt
                    { sb.append('^'); i += 2; }
                else if ((ix = in.indexOf("bng", i)) == i)	// bng
                    { sb.append('!'); i += 2; }
                else if ((ix = in.indexOf("pct", i)) == i)	// pct
                    { sb.append('%'); i += 2; }
                else if ((ix = in.indexOf("dlr", i)) == i)	// dlr
                    { sb.append('$'); i += 2; }
                else if ((ix = in.indexOf("pls", i)) == i)	// pls
                    { sb.append('+'); i += 2; }
                else if ((ix = in.indexOf("per", i)) == i)	// per
                    { sb.append('.'); i += 2; }
                else if ((ix = in.indexOf("hyp", i)) == i)	// hyp
                    { sb.append('-'); i += 2; }
                else if ((ix = in.indexOf("und", i)) == i)	// und
                    { sb.append('_'); i += 2; }
                else
                    { sb.append('_'); i--; }
                break;
                
            default:
                sb.append(in.charAt(i));
            }
        }
        return new String(sb);
    }
}
