/*
 * Holds one business component field's attributes as a list of display strings, plus two flags
 * derived from its yes/no inputs.
 */
package com.cydetia.adapter.siebelaf.proxy;

import java.util.ArrayList;

class BusCompField {
    private boolean isVisible;
    private boolean isRequired;
    /**
     * Fixed order: name, converted type, required, mvalue, readonly, inactive, hidden, so ordinals
     * 0 to 6 address them; this differs from the constructor's argument order.
     */
    private ArrayList values;
    
    boolean isVisible()
    {
        return this.isVisible;
    }
    
    boolean isRequired() {
        return this.isRequired;
    }
    
    String getValueByColumnOrdinal(int ordinal) {
        return (String)this.values.get(ordinal);
    }
    
    private final void resetFields() {
        this.isVisible = false;
        this.isRequired = false;
        this.values = null;        
    }
    
    BusCompField(String name, String type, String hidden, String readonly, 
            String required, String inactive, String mvalue) {
        resetFields();
        
        values = new ArrayList();
        
        values.add(name);
        values.add(Util.convertSiebelType(type));
        values.add(Util.convertYesNo(required));
        values.add(Util.convertYesNo(mvalue));
        values.add(Util.convertYesNo(readonly));
        values.add(Util.convertYesNo(inactive));
        values.add(Util.convertYesNo(hidden));
        
        boolean visible = false;
        
        // A field is visible only when boolConvertYesNo is false for readonly, hidden and
        // inactive; any one of them true hides it.
        if (!Util.boolConvertYesNo(readonly) &&
            !Util.boolConvertYesNo(hidden) &&
            !Util.boolConvertYesNo(inactive)) 
        {
            visible = true;
        }
        
        isVisible = visible;
        isRequired = Util.boolConvertYesNo(required);
    }
}
