/*
 * Extends a design node with mutators for adding child nodes, setting a parent and attaching field
 * objects.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.IDesignNode;

/**
 * IDesignNodePSoft
 *
 */

public interface IDesignNodePSoft extends IDesignNode {
    public void add( IDesignNode obj );
    public void setParent( IDesignNode obj );
    public void addField( Object obj );
}
