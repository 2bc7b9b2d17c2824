/*
 * Stand-in for the Siebel Java Data Bean's business component over the in-memory enterprise of
 * SiebelModel.
 */
package com.siebel.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * As on a Siebel server, a field must be active when the query runs to be read or set on the
 * records it returns; a new record takes any field.
 */
public class SiebelBusComp {
    private SiebelModel.Enterprise enterprise;
    private SiebelModel.Comp comp;
    private Set active = new HashSet();
    private Set queried = new HashSet();
    private Map specs = new LinkedHashMap();
    private List records = new ArrayList();
    private int current = -1;
    private Map pending;
    private boolean newRecord;

    SiebelBusComp(SiebelModel.Enterprise enterprise, SiebelModel.Comp comp) {
        this.enterprise = enterprise;
        this.comp = comp;
    }

    public String name() {
        return comp.name;
    }

    public boolean activateField(String name) throws SiebelException {
        comp.field(name);
        active.add(name);
        return true;
    }

    public boolean clearToQuery() throws SiebelException {
        specs.clear();
        return true;
    }

    public boolean setSearchSpec(String field, String spec) throws SiebelException {
        comp.field(field);
        specs.put(field, SiebelModel.condition(spec));
        return true;
    }

    /** Every record is visible in each view. */
    public boolean setViewMode(int mode) throws SiebelException {
        return true;
    }

    /**
     * The forwardOnly argument is ignored here, so firstRecord can always return to the start,
     * whereas in the Siebel bean a forward-only query does not allow going back.
     */
    public boolean executeQuery(boolean forwardOnly) throws SiebelException {
        queried = new HashSet(active);
        records = enterprise.query(comp, specs);
        current = -1;
        pending = null;
        newRecord = false;
        return true;
    }

    public boolean firstRecord() throws SiebelException {
        pending = null;
        newRecord = false;
        current = records.isEmpty() ? -1 : 0;
        return current >= 0;
    }

    public boolean nextRecord() throws SiebelException {
        pending = null;
        newRecord = false;
        if (current < 0 || current + 1 >= records.size())
            return false;
        current++;
        return true;
    }

    public String getFieldValue(String name) throws SiebelException {
        Map row = record();
        comp.field(name);
        if (!newRecord && !name.equals("Id") && !queried.contains(name))
            throw new SiebelException(1, SiebelModel.ERR_NOT_ACTIVE, "Field [" + name + "] is not active");
        String v = (String) (pending != null && pending.containsKey(name) ? pending.get(name) : row.get(name));
        return v == null ? "" : v;
    }

    public boolean setFieldValue(String name, String value) throws SiebelException {
        record();
        if (comp.readOnly || SiebelModel.flag(comp.field(name), 'O'))
            throw new SiebelException(1, SiebelModel.ERR_READ_ONLY, "Field [" + name + "] is read-only");
        if (!newRecord && !queried.contains(name))
            throw new SiebelException(1, SiebelModel.ERR_NOT_ACTIVE, "Field [" + name + "] is not active");
        if (pending == null)
            pending = new HashMap();
        pending.put(name, value == null ? "" : value);
        return true;
    }

    /**
     * The before argument is ignored: writeRecord adds the new record to the end of the result
     * list, where the Siebel bean places it before or after the current record.
     */
    public boolean newRecord(boolean before) throws SiebelException {
        if (comp.readOnly)
            throw new SiebelException(1, SiebelModel.ERR_READ_ONLY, "Business component [" + comp.name + "] is read-only");
        pending = new HashMap();
        newRecord = true;
        return true;
    }

    public boolean writeRecord() throws SiebelException {
        Map row = record();
        if (newRecord) {
            records.add(enterprise.write(comp, null, pending));
            current = records.size() - 1;
            newRecord = false;
        } else if (pending != null)
            enterprise.write(comp, row, pending);
        pending = null;
        return true;
    }

    public boolean deleteRecord() throws SiebelException {
        Map row = record();
        if (comp.readOnly)
            throw new SiebelException(1, SiebelModel.ERR_READ_ONLY, "Business component [" + comp.name + "] is read-only");
        if (!newRecord) {
            enterprise.delete(comp, row);
            records.remove(current);
            if (current >= records.size())
                current = -1;
        }
        pending = null;
        newRecord = false;
        return true;
    }

    /** No component of this stand-in has multi-valued fields. */
    public SiebelBusComp getMVGBusComp(String field) throws SiebelException {
        comp.field(field);
        throw new SiebelException(1, SiebelModel.ERR_FIELD, "Field [" + field + "] is not multi-valued");
    }

    /**
     * Does nothing here; in the Siebel bean, release frees the business component.
     */
    public void release() {
    }

    private Map record() throws SiebelException {
        if (newRecord)
            return Collections.EMPTY_MAP;
        if (current < 0)
            throw new SiebelException(1, SiebelModel.ERR_NO_RECORD, "There is no current record in business component ["
                    + comp.name + "]");
        return (Map) records.get(current);
    }
}
