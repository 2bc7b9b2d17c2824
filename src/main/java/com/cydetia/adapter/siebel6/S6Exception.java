/*
 * Carries a short error code and a text between the adapter and its callers. The JNI and SOAP
 * wrappers create one in the SUCCESS state and let the lower layer set an error in it. They then
 * test getErrorCode and throw the exception if the code has changed.
 */
package com.cydetia.adapter.siebel6;

public class S6Exception extends Exception
{
    private String desc;
    private short  error;
    public static final int SUCCESS = 0;

    static
    {
        // Native hook run once at class load, before native code writes into these fields; it is
        // there only once the iwsiebel library is loaded, and the SOAP transport needs none.
        try
        {
            initIDs();
        }
        catch (UnsatisfiedLinkError e)
        {
        }
    }

    /**
     * desc is assigned after setErrorCode because that call overwrites desc with the code's
     * standard text.
     */
    public void setError(short err, String desc)
    {
        this.setErrorCode(err);
        this.desc = desc;
    }

    /**
     * Gives five known codes a fixed text and formats any other code as a number; for example,
     * setErrorCode((short) 7) leaves "Error Code : 7".
     */
    public void setErrorCode(short err)
    {
        if(err == (short) 0x1000) desc = "Error 4096: Internal Error - Failure loading Siebel COM APIs";
        else if(err == (short) 0x1018) desc = "Error 4120: Missing or invalid client access (.cfg) file";
        else if (err == (short)0x101A) desc = "Error 4122: Unable to logon with the username and password provided";
        else if (err == (short)0x1031) desc = "Error 4145: Invalid login";
        else if (err == (short) 0x1058) desc = "Error 4184: Logon attempt failed";
        else {
         desc = "Error Code : "+ err;
        }
        this.error = err;
    }

    public short getErrorCode()
    {
        return error;
    }

    public String toString()
    {
        return desc;
    }

    public String getMessage()
    {
        return desc;
    }

    private static final native void initIDs();

    /**
     * The code stays SUCCESS, so the wrappers' getErrorCode check treats an exception built only
     * from a message as no error.
     */
    public S6Exception(String msg)
    {
        this.desc = msg;
        this.error = S6Exception.SUCCESS;
    }

    public S6Exception(short errcode)
    {
        this.setErrorCode(errcode);
    }

    public S6Exception(){
    	this.desc = "No Error";
        this.error = S6Exception.SUCCESS;
    }
}
