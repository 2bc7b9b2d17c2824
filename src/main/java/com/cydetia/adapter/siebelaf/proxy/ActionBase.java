/*
 * Represents one operation of a business component as a design node with no children, named by an
 * index into ACTION_NAMES. Its request and response schemas come from the parent BusinessComponent
 * on first use and are then kept.
 */
package com.cydetia.adapter.siebelaf.proxy;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.IServiceNode;
import com.cydetia.adapters.NodeKind;

public class ActionBase extends NodeBase implements IServiceNode {
    /**
     * Indexed by the action field, so action must be 0 to 4; for example, 2 names the node query.
     */
    public static final String[] ACTION_NAMES = {
        "delete", "insert", 
        "query", "queryWithView", "update"
    };
    
    private String requestSchema;
    private String responseSchema;
    private BusinessComponent busComp;
    private int action;
    
    public IDesignNode[] children() {
        return null;
    }

    public NodeKind kind() {
        return NodeKind.OPERATION;
    }

    public String properties() {
        return null;
    }

    public String name() {
        return ACTION_NAMES[this.action];
    }

    /**
     * Either schema accessor fills both fields at once; a null result from the component means it
     * is asked again on the next call.
     */
    public String requestSchema() {
        if (this.requestSchema != null) {
            return this.requestSchema;
        }
        
        generateSchemas();
        return this.requestSchema;
    }

    /**
     * Root element names reported for the request and response documents.
     */
    public String requestRoot() {
        return "Siebel";
    }

    public String responseSchema() {
        if (this.responseSchema != null) {
            return this.responseSchema;
        }
        
        generateSchemas();
        return this.responseSchema;
    }
    
    private final void generateSchemas() {
        this.requestSchema = busComp.getInputSchema(action);
        this.responseSchema = busComp.getOutputSchema(action);
    }

    public String responseRoot() {
        return "SiebelResponse";
    }
    
    private final void resetFields() {
        this.requestSchema = null;
        this.responseSchema = null;
        this.busComp = null;
        this.action = 0;
    }

    /**
     * The parent component is both handed to NodeBase and kept for schema generation.
     */
    ActionBase(BusinessComponent parent, SiebelProxyBase proxy, int action) {
        super(proxy, parent);
        resetFields();
        
        this.action = action;
        this.busComp = parent;
    }
}
