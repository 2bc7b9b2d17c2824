package com.cydetia.afjca.novell;

import java.io.Serializable;

import javax.resource.cci.InteractionSpec;

/**
 * Specifies the meta-information needed for an execution against an
 * EIS instance. This class implements the InteractionSpec interface
 * for inbound interactions.
 * 
 */
public class IWAFInboundInteractionSpec 
    implements InteractionSpec, Serializable
{
    /**
     * Commands are compared without regard to case, so "start" also matches.
     */
    public static final String StartInbound = "START";
    public static final String StopInbound  = "STOP";
    
    /**
     *  The function name passed in, could be one of START or STOP
     *  at this time
     */
    private String FunctionName;

    /**
     * set the function there.
     * @param FunctionName  The function name
     */
    public void setFunctionName(String FunctionName)
    {
        this.FunctionName=FunctionName;
    }
    
    /**
     * get the function there.
     * @return FunctionName  The function name
     */
    public String getFunctionName()
    { return FunctionName; }

}
