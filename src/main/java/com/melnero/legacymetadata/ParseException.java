/*
 * Checked exception holding an FD parse error with its card and source, which LegacyRecord reports
 * as IllegalArgumentException text.
 */
package com.melnero.legacymetadata;

public class ParseException extends java.lang.Exception {
   public final String card ; 
   public final String source; 
   public final String error ;
	/**
	 * Arguments come error, card, source, unlike the field order.
	 */
	public ParseException( final String error, final String card, final String source) {
   this.card = card;
   this.source = source;
   this.error = error;
   } 
}
