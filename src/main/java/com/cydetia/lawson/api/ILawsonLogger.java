/*
 * Receives log messages as plain strings through a single method.
 */
package com.cydetia.lawson.api;

public interface ILawsonLogger {
	abstract void log(String message);
}
