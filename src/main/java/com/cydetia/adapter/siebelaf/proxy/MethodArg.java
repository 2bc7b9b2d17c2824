package com.cydetia.adapter.siebelaf.proxy;

import java.util.ArrayList;

/**
 * Wrapper class for a business services argument information.
 */

class MethodArg {
    // this is a bitmask to allow for the same value to be 
    // passed in to both methods
    public static final int IN = 1;
    public static final int OUT = 2;
    

    /**
     * Column order is 0 name, 1 data type, 2 storage type, 3 type, 4 converted optional flag. This
     * order matches COLUMNINFO in ServiceMethod.
     */
    String getValueByColumnOrdinal(int column) {
        return (String) values.get(column);
    }

    boolean isVisible() {
        return isVisible;
    }

    boolean isOptional() {
        return isOptional;
    }

    int getPolarity() {
        return polarity;
    }

    private static final String VALUE = "Value";
    private static final String VALUE_PLACEHOLDER = "<value>";
    private static final String INPUT = "Input";
    private static final String OUTPUT = "Output";
    private static final String STRING = "String";
    private static final String NUMBER = "Number";
    private static final String HIERARCHY = "Hierarchy";

    private static final String DecorateName(String valName) {
        // this is a special case
        // we unwrap this back to value
        return valName.equals(VALUE_PLACEHOLDER) ? VALUE : valName;
    }

    /**
     * Only "Number" maps to "int". Any other data type, including "Hierarchy", is treated as
     * "string".
     */
    private static final String DecorateDataType(String dataType) {
        if (dataType.equals(STRING)) {
            return "string";
        } else if (dataType.equals(NUMBER)) {
            return "int";
        }
        // everything else falls through to string
        return "string";
    }
    
    // fields

    /** 
     * this list contains our arg values for easy retrieval as we proxy the
     * values back to the framework
     */
    private ArrayList values;

    /**
     * since we are turning these into value nodes, such as,
     * Name, Type, Optional, we need to word this more
     * like, Required
     */
    private boolean isOptional;

    private boolean isVisible;

    /**
     * this is a bitmask to decide whether this
     * argument is used in an IN, OUT, or
     * both
     */
    private int polarity;

    private final void initFields() {
        values = null;
        isOptional = false;
        isVisible = false;
        polarity = 0;
    }

    MethodArg(String name, 
                String dtype,
                String stype,
                String type,
                String hidden,
                String inactive,
                String optional) {
        
        initFields();

        values = new ArrayList();

        // turn these into something nicer
        values.add(DecorateName(name));
        values.add(DecorateDataType(dtype));
        values.add(stype);
        values.add(type);
        // Column 4 holds the converted optional flag, while isOptional below holds its inverse.
        // The two are opposite in meaning for the same argument.
        values.add(Util.convertYesNo(optional));

        //--- We want to filter out the hidden or inactive fields
       boolean visible = (!Util.boolConvertYesNo(hidden) &&
             !Util.boolConvertYesNo(inactive));
        isVisible = visible;

        // the entire stack will feed us yes or no,
        // as far as what something is, make sure it's optional, or not.
        // this is important later on as we know when we want to tack on
        // something like minoccurs and the like
        isOptional = !Util.boolConvertYesNo(optional);

        // now as for the the polarity, pluck that out of the type,
        // if it *starts with* input, then it's something we pass in
        // if it *ends with* output, then it's telling us something
        if (type.startsWith(INPUT)) {
            // Prefix and suffix are tested separately, so a type that starts with "Input" and ends
            // with "Output" gets both bits. A type matching neither gets polarity 0 and is never
            // rendered.
            polarity |= IN;
        }
        if (type.endsWith(OUTPUT)) {
            polarity |= OUT;
        }
    }
}
