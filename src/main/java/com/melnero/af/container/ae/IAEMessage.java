/*
 * Declares an interface with no methods, usable only as a type.
 */
package com.melnero.af.container.ae;

public interface IAEMessage {
}
