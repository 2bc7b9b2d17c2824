/*
 * Groups PSoftKey nodes under one named design node and adopts each added key as its child, so the
 * key's location nests under this node's path.
 */
package com.cydetia.adapter.psoft;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;

import java.util.ArrayList;
import java.util.List;

public class PSoftKeys implements IDesignNode {

    private IDesignNode parent;
    private String name;
    private List keys;

    /**
     * Returns a fresh array on each call, in insertion order; an empty list gives an empty array.
     */
    public IDesignNode[] children() {
        if (keys != null && keys.size() > 0) {
            int size = keys.size();
            IDesignNode[] children = new IDesignNode[size];
            for (int i = 0; i < size; i++) {
                children[i] = (IDesignNode) keys.get(i);
            }

            return children;
        }

        return new IDesignNode[0];
    }

    public String location() {
        return new StringBuffer().append(parent.location()).append('/').append(name).toString();
    }

    public String name() {
        return name;
    }

    /**
     * This node has no properties document, so callers receive null.
     */
    public String properties() {
        return null;
    }

    public void addKey(PSoftKey key) {
        keys.add(key);
        key.setParent(this);
    }

    public NodeKind kind() {
        return NodeKind.TYPE;
    }

    private final void initFields() {
        keys = new ArrayList();
    }

    public PSoftKeys(String name, IDesignNode parent) {
        initFields();
        this.name = name;
        this.parent = parent;
    }
}
