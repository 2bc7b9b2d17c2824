package com.cydetia.adapter.psoft;

import java.util.ArrayList;

import org.w3c.dom.Document;

public interface IPSoftAdapter {

   public void login(String uid, String pwd, String uri)
                  throws Exception;

    public void  logout();

    public void initLogSystem(String logSysClassName,
                 String objName, Object obj, String configFileName)
              throws Exception;
  
    /**
     * Return a list of business object names in the enterprize system
     */
    public ArrayList getBusinessObjectList(int listType)
                  throws Exception;

    /**
     * String in, string out; the Document overload writes its result into the supplied output
     * document.
     */
    public String process(String request);

    public void process(Document input, Document output);
  
    /**
     * Returns the name of the root element used for this adapter's documents.
     */
    public String getRootElement();
          
/**
 * Return the schema definition of a business object.
 *
 * @param objName business object name.
 *
 */

    public String getOutputSchema(String objName)
                  throws Exception;

/**
 * Return the input schema definition of a business object.
 *
 * @param objName business object name.
 *
 */

    public String getInputSchema(String objName)
                  throws Exception;


} //end of iPSoftAdapter
