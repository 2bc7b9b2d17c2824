/*
 * Holds a fixed reference to one FileListenerAdapter, set once at construction.
 */
package com.cydetia.file;

final class ConstructorAccess {
    final FileListenerAdapter adapter;
    
    ConstructorAccess(FileListenerAdapter adapter) {
        this.adapter = adapter;
    }
}
