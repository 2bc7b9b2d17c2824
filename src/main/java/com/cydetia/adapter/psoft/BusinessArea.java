/*
 * Acts as a tree node whose children are loaded on demand from the adapter according to its own
 * name: component interfaces, messages, or simple component interfaces found by querying a
 * catalogue component once per leading character. The adapter must be attached with setAdapter
 * before children is called. Logger and persistence come from the parent at construction, and
 * location builds a slash-separated path from the parent's location.
 */
package com.cydetia.adapter.psoft;

import PeopleSoft.Generated.CompIntfc.IIwyCiAttributes1lvlonly;
import PeopleSoft.Generated.CompIntfc.IIwyCiAttributes1lvlonlyCollection;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.common.ILogger;
import com.cydetia.common.IPersistence;

import java.util.ArrayList;
import java.util.List;

import psft.pt8.joa.ISession;

public class BusinessArea implements IDesignNode {

    /**
     * Thirty-six leading characters, digits then uppercase letters; getSimpleCIList issues one
     * find per entry, thirty-six in all.
     */
    private static final char[] characters = {'0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
        'K', 'L', 'M', 'N','O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
        'X', 'Y', 'Z' };

    private IDesignNode parent;
    private String name;
    private PSoftAdapter adapter;
    private IDesignNode[] children;
    private ILogger logger;
    private IPersistence persistence;
    private ISession oSession; 

    public IDesignNode[] children() {

        // Loaded children are cached only when non-empty; an empty result is never stored, so a
        // node with no children queries the adapter again on every call.
        if (children != null && children.length > 0) {
            return children;
        }
        try {
            // The node's name selects which list to load; a name matching none of the three
            // constants yields an empty array without touching the adapter.
            if (name.equals(DrariRexAdapter.CIs)) {
                List ciNameList = adapter.getBusinessObjectList();
                if (ciNameList != null && ciNameList.size() > 0) {
                    int size = ciNameList.size();
                    children = new PSoftCompIntfc[size];
                    for (int i = 0; i < size; i++) {
                        PSoftCompIntfc ci = new PSoftCompIntfc((String) ciNameList.get(i), this);
                        ci.setAdapter(adapter);
                        children[i] = ci;
                    }
                    return children;
                } else {
                    return new IDesignNode[0];
                }
            } else if (name.equals(DrariRexAdapter.Messages)) {
                List msgNameList = adapter.getMessageList();
                if (msgNameList != null && msgNameList.size() > 0) {
                    int size = msgNameList.size();
                    children = new PSoftMsg[size];
                    for (int i = 0; i < size; i++) {
                        PSoftMsg msg = new PSoftMsg((String) msgNameList.get(i), this);
                        msg.setAdapter(adapter);
                        children[i] = msg;
                    }
                    return children;
                } else {
                    return new IDesignNode[0];
                }
            } else if (name.equals(DrariRexAdapter.SimpleCIs)) {
                // getSimpleCIList reads oSession, so the session must be fetched first; calling
                // getSimpleCIList directly before this branch has run leaves oSession null.
                oSession = adapter.getSession();
                List ciNameList = getSimpleCIList();
                if (ciNameList != null && ciNameList.size() > 0) {
                    int size = ciNameList.size();
                    children = new PSoftCompIntfcRPC[size];
                    for (int i = 0; i < size; i++) {
                        PSoftCompIntfcRPC ci = new PSoftCompIntfcRPC((String) ciNameList.get(i), this);
                        ci.setAdapter(adapter);
                        children[i] = ci;
                    }
                    return children;
                } else {
                    return new IDesignNode[0];
                }
            } else {
                return new IDesignNode[0];
            }
        }
        catch (Throwable error) {
            // Any Throwable, such as a NullPointerException when no adapter was set, is logged and
            // turned into an empty array.
            logger.error(error.toString());
            return new IDesignNode[0]; // always return a non-null.
        }
    }

    public String location() {
        // Builds the parent's location, a slash and this name, so a parent at X and a name Y give
        // X/Y; a null parent throws here.
        return new StringBuffer().append(parent.location()).append('/').append(name).
            toString();
    }

    public String name() {
        return name;
    }

    public void setAdapter(PSoftAdapter adapter) {
      this.adapter = adapter;
    }

    public String properties() {
        // No properties are exposed; callers receive null.
        return null;
    }

    public NodeKind kind() {
      // Every instance reports SERVICE whatever its name.
      return NodeKind.SERVICE;
    }

    public final ILogger getLogger() {
        return logger;
    }

    public final IPersistence getPersistence() {
        return persistence;
    }

    /**
     * Collects names from every find result in character order, without removing duplicates; a
     * missing catalogue component raises an exception, which children catches and logs.
     */
    public List getSimpleCIList() throws Exception {
        List compList = new ArrayList();

        IIwyCiAttributes1lvlonly obj = (IIwyCiAttributes1lvlonly)oSession.getComponent("IWY_CI_ATTRIBUTES_1LVLONLY");
        if(obj == null){
            throw new Exception("Component interface IWY_CI_ATTRIBUTES_1LVLONLY is not found");
        }

        // look up component interface names by each leading character
        for(int j = 0; j < characters.length; j++) {
            obj.setBcname(String.valueOf(characters[j]));

            IIwyCiAttributes1lvlonlyCollection ciAttributesCollection = obj.find();
            long count = ciAttributesCollection.getCount();

            IIwyCiAttributes1lvlonly ciAttributes = null;
            for (int i = 0; i < count; i++) {
                ciAttributes = (IIwyCiAttributes1lvlonly)ciAttributesCollection.item(i);
                compList.add(ciAttributes.getBcname());

            }
        }


        return compList;
    }


    private final void resetSession() {
        oSession = null;
    }

    public BusinessArea(String name, IDesignNode parent) {
        // oSession already defaults to null; the session is only obtained later by children in the
        // SimpleCIs branch.
        resetSession();
        this.name = name;
        this.parent = parent;
        // Only a DrariRexAdapter parent supplies logger and persistence; for any other parent
        // they stay null and the error path in children throws.
        if (parent instanceof DrariRexAdapter) {
            DrariRexAdapter psadapter = (DrariRexAdapter) parent;
            this.logger = psadapter.getLogger();
            this.persistence = psadapter.getPersistence();
        }
    }

}
