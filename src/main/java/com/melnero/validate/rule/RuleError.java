/*
 * Holds one validation failure: the node it was raised on, the offending value, an optional name,
 * a severity, a system and a user error code, and a message. The constructors store these as
 * given, except that a null name becomes empty. toString joins them into one line and reads the
 * owner's name, so printing needs a non-null owner.
 */
package com.melnero.validate.rule;

import com.cydetia.common.INode;

public class RuleError {
	public static final int RE_USER = 0;
	public static final int RE_MISSING = 1;
	public static final int RE_DATE = 2;
	public static final int RE_TIME = 3;
	public static final int RE_FORMAT = 4;
	public static final int RE_TOOLONG = 5;
	public static final int RE_TOOSHORT = 6;
	public static final int RE_INVCHAR = 7;
	public static final int RE_LISTERR = 8;
	public static final int WARNING = 1;
	public static final int SEVERE = 5;
	protected int sysError;
	protected int userError;
	protected int severity;
	protected String msg, value, name;
	protected INode owner;

    public INode getOwner()
    {
        return owner;
    }
    public int getSysError()
    {
        return sysError;
    }
   
    public int getUserError()
    {
        return userError;
    }

	public String getMsg() {
		return msg;
	}
	public String getValue() {
		return value;
	}
	public int getSeverity() {
		return severity;
	}

    public String toString() {
       return new StringBuffer("error name(").append(name).append(") in ")
			.append(owner.getName()).append(" sev(").append(severity)
		   .append(") syserr(").append(sysError).append(") usererr(").append(userError)
           .append(") value(").append(value).append(") ").append(msg).toString();
    }

    /**
     * Stores the arguments unchanged; only the name is normalised afterwards.
     */
    public RuleError(INode owner, String value, String name, int severity, int syserr, int usererr, String msg) {
        this.owner = owner;
        this.msg = msg;
        this.severity = severity;
		this.sysError = syserr;
		this.userError = usererr;
		this.name = name;
        this.value = value;
		// A null name is stored as "", so toString prints "name()" rather than "name(null)".
		if (name == null) this.name = "";
    }

	/**
	 * Same as the full constructor with an empty name.
	 */
	public RuleError(INode owner, String value, int severity, int syserr, int usererr, String msg) {
		this(owner, value, "", severity, syserr, usererr, msg);
	}

}
