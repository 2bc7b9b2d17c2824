/*
 * Stand-in for the JD Edwards SDK interface of generated business function data
 * structures (the interop classes): the format string has one code a field, in field
 * order: c[length] text, d date, l long, m math numeric.
 */
package com.jdedwards.system.kernel;

public interface DSInterface {

	String getFormatString();
}
