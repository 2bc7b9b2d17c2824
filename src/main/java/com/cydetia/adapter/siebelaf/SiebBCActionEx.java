/*
 * Keeps a folder node of saved queries under a Siebel business component and runs the two-step
 * dialog that defines a new one. At construction, saved query names and their input and output
 * field lists are read from persistence and matched against the parent's fields, and children
 * exposes the resulting queries. A dialog runs getInteractionParameters (START form),
 * setInteractionParameters, startInteraction "continue" (CONTINUE form with field tables),
 * setInteractionParameters again with the chosen fields, then startInteraction "create", which
 * persists the query and adds it. curQuery carries the query between these calls, and intResult
 * carries the last reply, which the event passed to the listener reads.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.adaptersx.InteractionEvent;
import com.cydetia.common.IConfig;
import com.cydetia.common.IPersistence;
import com.cydetia.common.PersistenceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class SiebBCActionEx implements IDesignNode, IInteraction
{
    private final int index;
    private SiebBusinessComp parent;
    /**
     * Fields of the parent, taken once at construction. Every field name from persistence or from
     * the dialog is resolved against this list.
     */
    private List tmpList;
    /**
     * Queries shown as children, in load order followed by creation order.
     */
    private List queryExList;
    /**
     * Query being defined by the open dialog. It is null when none is in progress, after a cancel,
     * after a create, or after a failed store.
     */
    private SiebBCQueryExQuery curQuery;
    /**
     * Last XML reply. SiebelInteractionEvent reads it through its owner when asked.
     */
    private String intResult;
    /**
     * Null when the container offers no persistence. Then nothing is loaded at construction and
     * doStore writes nothing.
     */
    private IPersistence persistence;
    private static final String ret = "<interaction xmlns=\"urn:schemas-melnero-com:dec2002:adapters:interaction\"><status code=\"FINISH\"/></interaction>";
    
    /**
     * Reads the comma-separated query names at the parent's location. For each name it reads the
     * ".in" and ".out" field lists at the folder path plus that name. A PersistenceException on
     * any load ends the whole loop, keeping only the queries built before it.
     */
    private final void doInit() {
        try {
            final String rootKey = this.parent.location();
            final String qKey = rootKey + '/' + ISiebelAdapter.BC_ACTIONS[5];
            final String[] qs = getArray(this.persistence.load(rootKey));
            for (int i = 0; i < qs.length; ++i) {
                final String query = qs[i];
                final String exQueryLocation = qKey + '/' + query;
                final String[] iFlds = getArray(this.persistence.load(exQueryLocation + ".in"));
                final String[] oFlds = getArray(this.persistence.load(exQueryLocation + ".out"));
                final List iList = new ArrayList(iFlds.length);
                for (int m = 0; m < iFlds.length; ++m) {
                    // Names that no longer match a field of the parent are dropped, and the query
                    // is built with the counts of the fields kept.
                    final SiebBCField fld = findBCField(iFlds[m], this.tmpList);
                    if (fld != null) {
                        iList.add(fld);
                    }
                }
                final List oList = new ArrayList(oFlds.length);
                for (int m = 0; m < oFlds.length; ++m) {
                    final SiebBCField fld = findBCField(oFlds[m], this.tmpList);
                    if (fld != null) {
                        oList.add(fld);
                    }
                }
                final SiebBCQueryExQuery tmpQuery = new SiebBCQueryExQuery(query, iList.size(), oList.size(), this);
                tmpQuery.setFlds(iList, oList);
                this.queryExList.add(tmpQuery);
            }
        }
        catch (PersistenceException ex) {}
    }
    
    /**
     * Splits a comma-separated list. StringTokenizer skips empty tokens, so "a,,b" gives two names
     * and "" gives an empty array, as null does.
     */
    public static final String[] getArray(final String in) {
        if (in == null) {
            return new String[0];
        }
        final StringTokenizer st = new StringTokenizer(in, ",");
        final int size = st.countTokens();
        final String[] ret = new String[size];
        int i = 0;
        while (st.hasMoreTokens()) {
            ret[i] = st.nextToken();
            ++i;
        }
        return ret;
    }
    
    /**
     * Appends the query name to the root list, for example stored "q1" plus query q2 gives
     * "q1,q2". It then writes each field list beside the query's location.
     */
    private final void doStore(final SiebBCQueryExQuery q) {
        if (this.persistence == null) {
            // curQuery is kept on this path, so the caller still adds the query in memory although
            // nothing was written.
            System.out.println("inside doStore p is null");
            return;
        }
        final String rootKey = this.parent.location();
        String rootStr = null;
        // A missing root key means no query is stored yet. Any other failed load, or a failed
        // store, clears curQuery, so the caller does not add or report the query; a failed load
        // stores nothing and leaves the existing root list untouched.
        try {
            rootStr = this.persistence.load(rootKey);
        }
        catch (PersistenceException ex) {
            if (ex.getStatus() != PersistenceException.KEY_NOT_FOUND) {
                this.curQuery = null;
                return;
            }
        }
        try {
            if (rootStr != null && rootStr.length() != 0) {
                rootStr = rootStr + ',' + q.name();
            }
            else {
                rootStr = q.name();
            }
            final String iStr = getStoredString(q.getInFlds());
            final String oStr = getStoredString(q.getOutFlds());
            // The root list is written after the field lists, so a failure before it leaves the
            // name unlisted and doInit does not build it.
            this.persistence.store(q.location() + ".in", iStr);
            this.persistence.store(q.location() + ".out", oStr);
            this.persistence.store(rootKey, rootStr);
        }
        catch (PersistenceException ex2) {
            this.curQuery = null;
        }
    }
    
    /**
     * Joins field names with commas in list order, the form getArray splits back. An empty list
     * gives an empty string.
     */
    private static final String getStoredString(final List iList) {
        String iStr = "";
        for (int i = 0; i < iList.size(); ++i) {
            final SiebBCField fld = (SiebBCField)iList.get(i);
            if (i == 0) {
                iStr = fld.getName();
            }
            else {
                iStr = iStr + ',' + fld.getName();
            }
        }
        return iStr;
    }
    
    @Override
    public final String name() {
        return ISiebelAdapter.BC_ACTIONS[5];
    }
    
    @Override
    public final String location() {
        return this.parent.location() + '/' + ISiebelAdapter.BC_ACTIONS[5];
    }
    
    @Override
    public final String properties() {
        return null;
    }
    
    @Override
    public final NodeKind kind() {
        return NodeKind.FOLDER;
    }
    
    @Override
    public final IDesignNode[] children() {
        // Builds a fresh array on each call, holding the queries in list order.
        final int size = this.queryExList.size();
        if (size == 0) {
            return new IDesignNode[0];
        }
        final IDesignNode[] ret = new IDesignNode[size];
        for (int i = 0; i < size; ++i) {
            ret[i] = (IDesignNode)this.queryExList.get(i);
        }
        return ret;
    }
    
    @Override
    public final String[] getInteractionList() {
        // Only one interaction is offered, so the index arguments of the other interaction methods
        // are not consulted.
        final String[] list = new String[1];
        list[0] = "Refine Query";
        return list;
    }
    
    @Override
    public final String getInteractionParameters(final int param) {
        // Offers counts from 1 up to the number of parent fields, capped at 10. Three fields give
        // "1,2,3", twelve give "1,...,10", and none gives an empty enum.
        String eList = "";
        final int listSize = this.tmpList.size();
        if (listSize <= 10) {
            for (int i = 0; i < listSize; ++i) {
                if (i != 0) {
                    eList = eList + ',' + (i + 1);
                }
                else {
                    eList += i + 1;
                }
            }
        }
        else {
            eList = "1,2,3,4,5,6,7,8,9,10";
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("<interaction xmlns=\"urn:schemas-melnero-com:dec2002:adapters:interaction\">");
        sb.append("<status code=\"START\"/>");
        sb.append("<descriptor>");
        sb.append("<param name=\"qname\" label=\"Query Name\" type=\"string\" required=\"true\" />");
        sb.append("<param name=\"iCount\" label=\"Input Fileds Count\" type=\"int\" required=\"true\" enum=\"" + eList + "\"/>");
        sb.append("<param name=\"oCount\" label=\"Output Fileds Count\" type=\"int\" required=\"true\" enum=\"" + eList + "\"/>");
        sb.append("<action label=\"Continue\" command=\"continue\"/>");
        sb.append("<action label=\"Cancel\" command=\"cancel1\"/>");
        sb.append("</descriptor>");
        sb.append("</interaction>");
        return sb.toString();
    }
    
    @Override
    public final void setInteractionParameters(final int param, final Map map) throws IllegalArgumentException {
        final String qName = (String)map.get("qname");
        final String[][] iFldNames = (String[][])map.get("iFldNames");
        if (qName != null) {
            try {
                // A count that is not a number leaves curQuery as it was, whether null or an
                // earlier query. A missing count also ends up there, since parseInt(null) throws
                // NumberFormatException.
                final int iCount = Integer.parseInt((String)map.get("iCount"));
                final int oCount = Integer.parseInt((String)map.get("oCount"));
                this.curQuery = new SiebBCQueryExQuery(qName, iCount, oCount, this);
            }
            catch (NumberFormatException nfe) {}
        }
        if (iFldNames != null && this.curQuery != null) {
            final String[][] oFldNames = (String[][])map.get("oFldNames");
            if (oFldNames == null) {
                throw new IllegalArgumentException("Output Fields not specified");
            }
            // Each table row's second cell, index 1, holds the chosen field name. Rows naming no
            // parent field are dropped, so a request for three inputs with one unknown name yields
            // two.
            final List iList = new ArrayList(iFldNames.length);
            for (int i = 0; i < iFldNames.length; ++i) {
                final SiebBCField fld = findBCField(iFldNames[i][1], this.tmpList);
                if (fld != null) {
                    iList.add(fld);
                }
            }
            final List oList = new ArrayList(oFldNames.length);
            for (int j = 0; j < oFldNames.length; ++j) {
                final SiebBCField fld2 = findBCField(oFldNames[j][1], this.tmpList);
                if (fld2 != null) {
                    oList.add(fld2);
                }
            }
            // Only the name of the first step's query is kept. Its counts are replaced by the
            // numbers of fields actually matched.
            final SiebBCQueryExQuery q = new SiebBCQueryExQuery(this.curQuery.name(), iList.size(), oList.size(), this);
            q.setFlds(iList, oList);
            this.curQuery = q;
        }
    }
    
    /**
     * Linear search that returns the first field with exactly that name, skipping null entries. It
     * returns null when nothing matches.
     */
    private static final SiebBCField findBCField(final String fName, final List pList) {
        for (int i = 0; i < pList.size(); ++i) {
            final SiebBCField fld = (SiebBCField)pList.get(i);
            if (fld != null) {
                if (fld.getName().equals(fName)) {
                    return fld;
                }
            }
        }
        return null;
    }
    
    @Override
    public final void startInteraction(final int index, final String command, final IInteractionListener listener) {
        // Each known command sets intResult before the listener is told. An unknown command leaves
        // the previous reply in place.
        if (command.equals("continue")) {
            if (this.curQuery == null) {
                this.curQuery = null;
                this.intResult = "<interaction xmlns=\"urn:schemas-melnero-com:dec2002:adapters:interaction\"><status code=\"FINISH\"/></interaction>";
                System.out.println("Error in startInteraction.continue(), curQuery is null");
            }
            else {
                // The selectable column's enum lists the parent's required fields from
                // getReqFields(0). With none, eList stays null and the column is free text.
                final ArrayList tmpList = this.parent.getReqFields(0);
                StringBuffer enumList = null;
                if (tmpList != null && tmpList.size() > 0) {
                    enumList = new StringBuffer();
                    for (int j = 0; j < tmpList.size(); ++j) {
                        if (j != 0) {
                            enumList.append(",");
                        }
                        enumList.append((String)tmpList.get(j));
                    }
                }
                String eList = null;
                if (enumList != null) {
                    eList = enumList.toString();
                }
                final StringBuffer sb = new StringBuffer();
                sb.append("<interaction xmlns=\"urn:schemas-melnero-com:dec2002:adapters:interaction\">");
                sb.append("<status code=\"CONTINUE\"/>");
                sb.append("<descriptor>");
                // Row counts come from the counts chosen in the first step.
                addFlds(sb, this.curQuery.getInFldsCount(), eList, true);
                addFlds(sb, this.curQuery.getOutFldsCount(), eList, false);
                sb.append("<action label=\"Create\" command=\"create\"/>");
                sb.append("<action label=\"Cancel\" command=\"cancel2\"/>");
                sb.append("</descriptor>");
                sb.append("</interaction>");
                this.intResult = sb.toString();
            }
        }
        else if (command.equals("create")) {
            // A "create" with no query started by "continue" only finishes the dialog.
            if (this.curQuery == null) {
                this.intResult = ret;
            }
            else {
                this.doStore(this.curQuery);
                // doStore clears curQuery when persistence fails, so it is checked again here.
                if (this.curQuery == null) {
                    this.intResult = ret;
                }
                else {
                    // The query joins the children only after doStore returns with curQuery set,
                    // and UPDATE is replied only on this path.
                    this.queryExList.add(this.curQuery);
                    this.curQuery = null;
                    this.intResult = "<interaction xmlns=\"urn:schemas-melnero-com:dec2002:adapters:interaction\"><status code=\"UPDATE\"/></interaction>";
                }
            }
        }
        else if (command.equals("cancel1") || command.equals("cancel2")) {
            this.curQuery = null;
            this.intResult = "<interaction xmlns=\"urn:schemas-melnero-com:dec2002:adapters:interaction\"><status code=\"FINISH\"/></interaction>";
        }
        // The event reads intResult lazily, so the listener sees the reply set just above.
        final SiebelInteractionEvent event = new SiebelInteractionEvent(this, this);
        listener.InteractionDone(event);
    }
    
    /**
     * Emits a table param named iFldNames or oFldNames, the keys setInteractionParameters reads.
     * It has one row per field: the first cell holds a fixed label such as "Input Filed 2", and
     * the second cell is left empty for the selection.
     */
    private static final void addFlds(final StringBuffer sb, final int iCount, final String enumList, final boolean isInput) {
        String pName;
        String label;
        String tmp;
        if (isInput) {
            pName = "iFldNames";
            label = "Input Fileds Names";
            tmp = "Input Filed";
        }
        else {
            pName = "oFldNames";
            label = "Output Fileds Names";
            tmp = "Output Filed";
        }
        sb.append("<param name=\"" + pName + "\" label=\"" + label + "\" type=\"table\" required=\"true\">");
        sb.append("<layout>");
        sb.append("<column name=\"Field Name\" editable=\"false\"/>");
        if (enumList == null) {
            sb.append("<column name=\"Field Select\" editable=\"true\"/>");
        }
        else {
            sb.append("<column name=\"Field Select\" enum=\"" + enumList + "\" editable=\"true\"/>");
        }
        sb.append("</layout>");
        for (int i = 0; i < iCount; ++i) {
            sb.append("<row>");
            sb.append("<field>" + tmp + ' ' + (i + 1) + "</field>");
            sb.append("<field></field>");
            sb.append("</row>");
        }
        sb.append("</param>");
    }
    
    /**
     * Resets every field. queryExList is the only one given a non-null value, so children works
     * even when no query is loaded.
     */
    private final void initDefaults() {
        this.parent = null;
        this.tmpList = null;
        this.queryExList = new ArrayList(16);
        this.curQuery = null;
        this.intResult = null;
        this.persistence = null;
    }
    
    /**
     * tmpList is set before doInit because findBCField resolves stored names against it. doInit
     * runs only when the container supplied persistence.
     */
    public SiebBCActionEx(final SiebBusinessComp parent) {
        this.index = 5;
        this.initDefaults();
        this.parent = parent;
        this.tmpList = parent.getFields();
        final IConfig config = XDSiebelAdapter.getConfig();
        if (config != null && config.getContainerServices() != null) {
            this.persistence = config.getContainerServices().getPersistence();
        }
        if (this.persistence != null) {
            this.doInit();
        }
    }
    
    /**
     * Listener event whose result is the owner's current reply, not a copy taken at construction.
     */
    static final class SiebelInteractionEvent extends InteractionEvent
    {
        final SiebBCActionEx owner;
        
        @Override
        public final String getActionResult() {
            return this.owner.intResult;
        }
        
        public SiebelInteractionEvent(final SiebBCActionEx owner, final Object source) {
            super(source);
            this.owner = owner;
        }
    }
}
