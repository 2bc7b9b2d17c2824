/*
 * Describes one PeopleSoft component interface as a service node in the design tree. It reads the
 * interface's item metadata over a JOA session and sorts each item into key and property lists.
 * processCIAttributes fetches the metadata component for this interface's name, walks its item
 * collection, and files each item by its numeric type and scroll level into five lists; the
 * isFilled flag makes that work happen once per instance. children() and properties() both take
 * the session from the adapter and trigger the fill lazily, so setAdapter must be called before
 * either. children() then offers operation nodes chosen by which lists are non-empty, and
 * properties() renders the lists as XML.
 */
package com.cydetia.adapter.psoft;

import PeopleSoft.Generated.CompIntfc.IIwyCiAttributes1lvlonly;
import PeopleSoft.Generated.CompIntfc.IIwyCiAttributes1lvlonlyIwyPsbcitemVw;
import PeopleSoft.Generated.CompIntfc.IIwyCiAttributes1lvlonlyIwyPsbcitemVwCollection;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adapters.util.properties.Collection;
import com.cydetia.adapters.util.properties.ComplexProperty;
import com.cydetia.adapters.util.properties.Properties;
import com.cydetia.common.ILogger;
import com.cydetia.common.IPersistence;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import psft.pt8.joa.API;
import psft.pt8.joa.ISession;

public class PSoftCompIntfcRPC implements IDesignNode {

    private ILogger logger;
    private IPersistence persistence;
    private IDesignNode parent;
    /**
     * Supplies a fresh session each time children() or properties() needs the metadata filled.
     */
    private PSoftAdapter adapter;
    /**
     * Cached operation nodes; it stays null when no operation applies, so those calls rebuild an
     * empty result each time.
     */
    private IDesignNode[] children;
    private String name;
    /**
     * Items with type codes 1, 5 and 2 respectively, stored as PSoftKey objects.
     */
    private List getKeyList;
    private List findKeyList;
    private List createKeyList;
    /**
     * Type-4 items at scroll level 0.
     */
    private List propertyList;
    /**
     * Type-4 items at any nonzero scroll level; properties() renders all of them as one
     * collection.
     */
    private List fieldList;
    /**
     * Set only at the end of a processCIAttributes run that completes, so a run that throws leaves
     * it false.
     */
    private boolean isFilled;

    private ISession oSession;
    // Cached item class, used to read numeric attributes by reflection
    static Class psbcitemVwClass;

    public void setSession(ISession session) {
        this.oSession = session;
    }

    public final String getName() {
        return name;
    }

    public List getGetKeyList() {
        return getKeyList;
    }

    public List getFindKeyList() {
        return findKeyList;
    }

    public List getCreateKeyList() {
        return createKeyList;
    }

    public List getPropertyList() {
        return propertyList;
    }

    public List getFieldList() {
        return fieldList;
    }

    /**
     * Fills the key and property lists once, and later calls return at once. setSession must come
     * first, otherwise it throws before touching the lists.
     */
    public void processCIAttributes() throws Exception {
        if (isFilled) {
            return;
        }

        if (this.oSession == null) {
            throw new Exception("Session object is NOT defined.");
        }

        // Get the component interface that describes CI attributes
        IIwyCiAttributes1lvlonly oIwyCiAttributes = (IIwyCiAttributes1lvlonly) this.oSession.getComponent("IWY_CI_ATTRIBUTES_1LVLONLY");

        // Set attributes on the component
        oIwyCiAttributes.setInteractiveMode(false);
        oIwyCiAttributes.setGetHistoryItems(true);
        oIwyCiAttributes.setBcname(name);
        // get() loads the metadata rows for the name set above, so the three setters must come
        // before it.
        oIwyCiAttributes.get(); // Get CI attributes

        IIwyCiAttributes1lvlonlyIwyPsbcitemVwCollection oIwyPsbcitemVwCollection = oIwyCiAttributes.getIwyPsbcitemVw();

        IIwyCiAttributes1lvlonlyIwyPsbcitemVw oIwyPsbcitemVw = null;
        // The cached class is shared by all instances. The first call resolves it from an array
        // descriptor through loadClass with asClass false, which yields the element type.
        Class itemClass = psbcitemVwClass;
        if (itemClass == null) {
            itemClass = loadClass("[LPeopleSoft.Generated.CompIntfc.IwyCiAttributes1lvlonlyIwyPsbcitemVw;", false);//$NON-NLS-1$

            psbcitemVwClass = itemClass;
        }

        for (int i = 0; i < oIwyPsbcitemVwCollection.getCount(); i++) {
            oIwyPsbcitemVw = oIwyPsbcitemVwCollection.item(i);
            // Each numeric attribute is read by reflection and then as text. invoke's result is
            // concatenated into a string and parsed as a float before truncation, so "1.0" becomes
            // 1. A failure in either step is logged and the default kept; here the default is 4,
            // which files the item as a property.
            String typeText = "4";
            try {
                Method m = itemClass.getMethod("getBctype",
                        null);
                typeText = "" + m.invoke(oIwyPsbcitemVw, null);
            } catch (Exception ex) {
                printStackTrace(ex);
            }

            int type = 4;
            try {
                type = (int) Float.parseFloat(typeText);
            } catch (Exception ex) {
                type = 4;
                printStackTrace(ex);
            }

            String itemName = oIwyPsbcitemVw.getBcitemname();
            // Scroll level defaults to 0, so an unreadable level puts a type-4 item among the
            // properties rather than the fields.
            String scrollLevelText = "0";
            try {
                Method m = itemClass.getMethod("getBcscroll",
                        null);
                scrollLevelText = "" + m.invoke(oIwyPsbcitemVw, null);
            } catch (Exception ex) {
                printStackTrace(ex);
            }

            int scrollLevel = 0;
            try {
                scrollLevel = (int) Float.parseFloat(scrollLevelText);
            } catch (Exception ex) {
                scrollLevel = 0;
                printStackTrace(ex);
            }
            String parentName = oIwyPsbcitemVw.getBcitemparent();

            // Any type other than 4 becomes a key, but only codes 1, 5 and 2 are stored; a key
            // with another code is built and then dropped.
            if (type != 4) {
                PSoftKey psoftKey = new PSoftKey(itemName);

                // Field type defaults to 0 when it cannot be read or parsed; getType later maps
                // this code to its type string.
                String fieldTypeText = "0";
                try {
                    Method m = itemClass.getMethod("getFieldtype",
                            null);
                    fieldTypeText = "" + m.invoke(oIwyPsbcitemVw, null);
                } catch (Exception ex) {
                    printStackTrace(ex);
                }
                psoftKey.fieldType = 0;
                try {
                    psoftKey.fieldType = (int) Float.parseFloat(fieldTypeText);
                } catch (Exception ex) {
                    psoftKey.fieldType = 0;
                    printStackTrace(ex);
                }

                if (type == 1) {
                    getKeyList.add(psoftKey);
                } else if (type == 5) {
                    findKeyList.add(psoftKey);
                } else if (type == 2) {
                    createKeyList.add(psoftKey);
                }
            } else {

                // The property keeps its scroll level and parent item name; the parent name of the
                // first field later names the collection in properties().
                PSoftProperty prop = new PSoftProperty(itemName, scrollLevel, parentName);
                prop.recordName = oIwyPsbcitemVw.getRecname();
                prop.fieldName = oIwyPsbcitemVw.getFieldname();


                String fieldTypeText = "0";
                try {
                    Method m = itemClass.getMethod("getFieldtype",
                            null);
                    fieldTypeText = "" + m.invoke(oIwyPsbcitemVw, null);
                } catch (Exception ex) {
                    printStackTrace(ex);
                }
                prop.fieldType = 0;
                try {
                    prop.fieldType = (int) Float.parseFloat(fieldTypeText);
                } catch (Exception ex) {
                    prop.fieldType = 0;
                    printStackTrace(ex);
                }

                int level = -1;
                // Level 0 items become simple properties; every other level, including negative
                // ones, goes to fieldList.
                if (scrollLevel == 0) {
                    propertyList.add(prop);
                } else {
                    fieldList.add(prop);
                }
            }
        }
        this.isFilled = true;
    }

    /**
     * Builds operation nodes in the fixed order Delete, Insert, Query, Update, Find, each gated by
     * the lists it needs. For example, an interface with get keys but no fields yields only Delete
     * and Query. Any failure returns an empty array and caches nothing.
     */
    public IDesignNode[] children() {

        // Only a non-empty array is cached; an empty outcome is recomputed, though
        // processCIAttributes returns early once the lists are filled.
        if (children != null && children.length > 0) {
            return children;
        }

        try {
            setSession(adapter.getSession());
            this.processCIAttributes();

            List list = new ArrayList();

            if (this.getKeyList.size() > 0) {
                list.add(new SCIDelete(this));
            }

            if (this.createKeyList.size() > 0 && this.fieldList.size() > 0) {
                list.add(new SCIInsert(this));
            }

            if (this.getKeyList.size() > 0) {
                list.add(new SCIQuery(this));
            }

            if (this.getKeyList.size() > 0 && this.fieldList.size() > 0) {
                list.add(new SCIUpdate(this));
            }

            if (this.findKeyList.size() > 0) {
                list.add(new SCIFind(this));
            }

            if (list.size() > 0) {
                int size = list.size();
                children = new IDesignNode[size];
                for (int i = 0; i < size; i++) {
                    children[i] = (IDesignNode) list.get(i);
                }

                return children;
            }
        } catch (Exception ex) {
            printStackTrace(ex);
            return new IDesignNode[0];
        }
        return new IDesignNode[0];
    }

    /**
     * Requires a parent, which only the two-argument constructor sets; the path is the parent's
     * location, then '/', then the name.
     */
    public String location() {

        return new StringBuffer().append(this.parent.location()).append('/').append(this.name).toString();

    }

    public String name() {

        return this.name;
    }

    public void setAdapter(PSoftAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Fills lazily like children(), but a fill failure is only logged, and the XML is built from
     * whatever the lists hold. Each non-empty key list becomes a complex property of name-to-type
     * entries.
     */
    public String properties() {
        try {
            if (!this.isFilled) {
                setSession(adapter.getSession());
                this.processCIAttributes();
            }
        } catch (Exception ex) {
            printStackTrace(ex);
        }

        Properties p = new Properties();
        p.addSimpleProperty("iwaf.description", "string", this.name);

        ComplexProperty complex = null;
        PSoftKey pkey = null;

        if (getKeyList.size() > 0) {
            complex = p.addComplexProperty("Get Keys");
            complex.setDescription("");
            for (int i = 0; i < getKeyList.size(); i++) {
                pkey = (PSoftKey) getKeyList.get(i);
                complex.addSimpleProperty(pkey.getKey(), "string", pkey.getType());
            }
        }

        if (createKeyList.size() > 0) {
            complex = p.addComplexProperty("Create Keys");
            complex.setDescription("");
            for (int i = 0; i < createKeyList.size(); i++) {
                pkey = (PSoftKey) createKeyList.get(i);
                complex.addSimpleProperty(pkey.getKey(), "string", pkey.getType());
            }
        }

        if (findKeyList.size() > 0) {
            complex = p.addComplexProperty("Find Keys");
            complex.setDescription("");
            for (int i = 0; i < findKeyList.size(); i++) {
                pkey = (PSoftKey) findKeyList.get(i);
                complex.addSimpleProperty(pkey.getKey(), "string", pkey.getType());
            }
        }

        PSoftProperty pprop = null;
        if (propertyList.size() > 0) {
            complex = p.addComplexProperty("Properties");
            complex.setDescription("");
            for (int i = 0; i < propertyList.size(); i++) {
                pprop = (PSoftProperty) propertyList.get(i);
                complex.addSimpleProperty(pprop.getName(), "string", pprop.getType());
            }
        }

        Collection c = null;
        // All fields go into one collection named after the first field's parent name, with one
        // row per field holding its name, type, record name and field name.
        if (fieldList.size() > 0) {
            pprop = (PSoftProperty) fieldList.get(0);
            c = p.addCollection(pprop.getParentName());
            c.setDescription("");
            c.addColumn("Name", "string");
            c.addColumn("Type", "string");
            c.addColumn("Record Name", "string");
            c.addColumn("Field Name", "string");
            for (int i = 0; i < fieldList.size(); i++) {
                pprop = (PSoftProperty) fieldList.get(i);
                c.addRow(new String[]{pprop.getName(), pprop.getType(),
                            pprop.getRecordName(), pprop.getFieldName()});
            }
        }

        return p.toXML();
    }

    /**
     * Stack traces are sent to the debug log; logger is set only by the two-argument constructor
     * with a BusinessArea parent, so in other cases they go to standard error.
     */
    private final void printStackTrace(Throwable error) {
        if (logger == null) {
            error.printStackTrace();
            return;
        }
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        logger.debug(writer.toString());
    }

    /**
     * Standalone run that shows the required order: connect a session, pass it in with setSession,
     * fill, then print the XML. It bypasses the adapter, and properties() skips the fill because
     * isFilled is already true.
     */
    public static void main(String[] args) {
        try {
            String strAppSeverPath = "172.19.107.59:9000";
            String strOperatorID = "OPERATOR_ID";
            String strPassword = "PASSWORD";

            ISession oSession = API.createSession();
            oSession.connect(
                    1L,
                    strAppSeverPath,
                    strOperatorID,
                    strPassword,
                    null);

            PSoftCompIntfcRPC intfc = new PSoftCompIntfcRPC("IWY_CI_MESSAGES");
            intfc.setSession(oSession);
            intfc.processCIAttributes();
            System.out.println(intfc.properties());

            oSession.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public NodeKind kind() {
        return NodeKind.SERVICE;
    }

    /**
     * With asClass false, the name is read as an array descriptor and its element class is
     * returned. A missing class is rethrown as NoClassDefFoundError, an Error that the catch
     * blocks for Exception in this class do not intercept.
     */
    static Class loadClass(String className, boolean asClass) {
        try {
            Class clazz = Class.forName(className);
            if (!asClass) {
                clazz = clazz.getComponentType();
            }
            return clazz;
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Lists start empty so that the size checks in children() and properties() work before any
     * fill.
     */
    private final void initFields() {
        getKeyList = new ArrayList();
        findKeyList = new ArrayList();
        createKeyList = new ArrayList();
        propertyList = new ArrayList();
        fieldList = new ArrayList();
        isFilled = false;
    }

    public PSoftCompIntfcRPC(String name) {
        initFields();
        this.name = name;
    }

    /**
     * Chains to the one-argument constructor so the lists exist before the parent-specific setup
     * runs.
     */
    public PSoftCompIntfcRPC(String name, IDesignNode parent) {
        this(name);
        this.parent = parent;
        if (parent instanceof BusinessArea) {
            BusinessArea ba = (BusinessArea) parent;
            logger = ba.getLogger();
            persistence = ba.getPersistence();
        }
    }
}
