package com.cydetia.adapter.interfaces;

import org.w3c.dom.Document;

/**
 * IAdapterRunTime is an interface definition for adapter application support.
 *
 */

public interface IAdapterRunTime {

/**
 * Login to the enterprize system.
 *
 * @param uid    user ID (account)
 * @param pwd    password
 * @param uri    URI for enterprize system
 *
 */
    public void login(String uid, String pwd, String uri) throws Exception;

/**
 * Logout from enterprize system
 */
    public void logout() throws Exception;

/**
 * Initialize log system.
 *
 * @param logSysClassName class name of log system
 * @param objName zero or one configuration object name, instance of configCalss.
 *
 * @throws Exception
 */
    public void initLogSystem(String logSysClassName, String objName, Object obj, String configFileName)
            throws Exception;

    /**
     * Takes a request as a string and returns the response as a string; the Document overload
     * below writes into a caller-supplied output document.
     */
    public String process(String request);
    
    /**
     * The output document is filled in by the implementation, so the caller must create it before
     * the call.
     */
    public void process(Document input, Document output);

}
