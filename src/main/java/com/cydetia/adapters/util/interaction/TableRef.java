/*
 * Final holder that fixes one Table reference at construction and exposes it to package code.
 */
package com.cydetia.adapters.util.interaction;

final class TableRef {

	final Table table;

	TableRef(Table table) {
		this.table = table;
	}
}
