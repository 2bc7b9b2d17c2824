/*
 * A checked exception that carries an int type code, for which RULE_SYNTAX and RULE_VIOLATION are
 * defined. Its message is kept in its own field, and getMessage returns that field.
 */
package com.melnero.validate.rule;

public class RuleException extends Exception {
	public static final int RULE_SYNTAX = 1;
	public static final int RULE_VIOLATION = 2;
	private int type;
	private String message;
	public int getType() { return this.type; }
	public String getMessage() { return this.message; }

	public RuleException(int type, String message) {
		this.type = type;
		this.message = message;		
	}
}
