package com.cydetia.table;

/**
 * Reference to the TableListener Adapter.
 */

final class TableListenerAdapterRef {
	
	final TableListenerAdapter adapter;

	/**
	 * Holds a final reference to one adapter instance, set once at construction.
	 */
	TableListenerAdapterRef(TableListenerAdapter adapter) {
		this.adapter = adapter;
	}
}
