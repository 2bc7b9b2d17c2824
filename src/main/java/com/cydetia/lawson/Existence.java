/*
 * Declares a final class with no members of its own.
 */
package com.cydetia.lawson;

public final class Existence {
}
