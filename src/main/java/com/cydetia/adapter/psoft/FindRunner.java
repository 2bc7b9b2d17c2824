/*
 * Runs a find on a component interface chosen by name and writes each match as a record element
 * into a DOM document. Because the component's class varies with its name, every call after
 * getComponent goes through reflection: interactive mode and history retrieval are switched on,
 * find-key getters are resolved, key values from the map are set, find is run, and each result's
 * find-key values are copied into child elements. A main routine exercises this against a live
 * session.
 */
package com.cydetia.adapter.psoft;

import PeopleSoft.Generated.CompIntfc.ICompIntfcPropertyInfo;
import PeopleSoft.Generated.CompIntfc.ICompIntfcPropertyInfoCollection;

import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.adapters.util.context.ContextImpl;
import com.cydetia.common.IContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import psft.pt8.joa.API;
import psft.pt8.joa.ISession;

public class FindRunner {

    //test routine
    public static void main(String args[]) {
        // Connects, runs one find on CONTACT_INFO with NAME1 set to A, prints the resulting tree
        // and disconnects; any error only prints a stack trace.
        try {  
            String strAppSeverPath = "172.19.107.59:9000";
            String strOperatorID="OPERATOR";  
            String strPassword="PASSWORD"; 
            ISession oSession = API.createSession();
            oSession.connect(1L, strAppSeverPath, strOperatorID, strPassword, null);
           
            Map findKeyMap = new HashMap();
            findKeyMap.put("NAME1", "A");
                        
            Document outDoc = DOMUtils.newDocument();
            process(oSession, "CONTACT_INFO", findKeyMap, outDoc, new ContextImpl());

            System.out.println( DOMUtils.printTree( outDoc ) );

            oSession.disconnect();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
   }
    

    /**
     * Uses the RPC layout, root PS, with no namespace or prefix.
     */
    public static void process(ISession session, String ciName, Map findKeyMap, Document doc, IContext context) throws Exception {
        process(session, ciName, findKeyMap, doc, context,
                         true, null, null);
    }
    
    public static void process(ISession session, String ciName, Map findKeyMap, Document doc, IContext context,
                               boolean rpc, String prefix, String nsURI)
            throws Exception {

        String rootElement = "PS";
        if(!rpc) {
            rootElement = "PS8";
        }
                                
        Object obj = session.getComponent(ciName);
        if(obj == null){
                throw new Exception("Component interface " + ciName + " is not found");
        }

        Class ciClass = obj.getClass();

        Class[] empty_params_class = {};
        Object[] empty_params = {};
  
        //set interactive mode
        Class[] boo_params_class = new Class[1];
        boo_params_class[0] = boolean.class;
        Object[] interparam = new Boolean[1];
          
        // Both flags are set before find so they apply to the search; a component lacking either
        // method throws NoSuchMethodException.
        Method setInteractiveModeMethod = ciClass.getMethod("setInteractiveMode", boo_params_class);
        interparam[0] = new Boolean(true);
        setInteractiveModeMethod.invoke(obj, interparam);

        Method setGetHistoryItemsMethod = ciClass.getMethod("setGetHistoryItems", boo_params_class);
        interparam[0] = new Boolean(true);
        setGetHistoryItemsMethod.invoke(obj, interparam);
 
        Method getFindKeyInfoCollectionMethod = ciClass.getMethod("getFindKeyInfoCollection", empty_params_class);
        ICompIntfcPropertyInfoCollection collection = (ICompIntfcPropertyInfoCollection)getFindKeyInfoCollectionMethod.invoke(obj, empty_params);

        List findKeyList = new ArrayList();
        List methodList = new ArrayList();
        
        // findKeyList and methodList are filled in step, so index k of one matches index k of the
        // other when records are written.
        for(long i=0; i < collection.getCount(); i++) {
            ICompIntfcPropertyInfo pinfo = (ICompIntfcPropertyInfo)collection.item(i);
                
            String keyName = (String)pinfo.getName();
                
            findKeyList.add(keyName);
                
            String getKeyMethodName = "get" + SchemaHelper.AdjustName(keyName);
                
            Method getKeyMethod = ciClass.getMethod(getKeyMethodName, empty_params_class);
            methodList.add(getKeyMethod);
        }

        //set find key(s) value(s)
        if(findKeyMap.size() > 0) {
            for (Iterator iterator = findKeyMap.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();

                String setKeyMethodName = "set" + SchemaHelper.AdjustName(key);

                Class[] cs = new Class[1];
                // The setter parameter type is String.class, obtained as the component type of
                // String[] and cached in stringClass after the first lookup.
                Class stringType = FindRunner.stringClass;
                if(stringType == null) {
                    stringType = FindRunner.classForName("[Ljava.lang.String;", false);
                    FindRunner.stringClass = stringType;
                }
                cs[0] = stringType;
                Method setKeyMethod = ciClass.getMethod(setKeyMethodName, cs);

                // Map keys must be Strings for the cast above, and values must be Strings or the
                // reflective invoke fails.
                setKeyMethod.invoke(obj, findKeyMap.get(key));

            }
        }
        
        //call find method
        Method findMethod = ciClass.getMethod("find", empty_params_class);
        Object findItem = findMethod.invoke(obj, empty_params);

        Class findItemClass = findItem.getClass();

        Method getCountMethod = findItemClass.getMethod("getCount", empty_params_class);  
        Class[] params_class = new Class[1];
        
        params_class[0] = long.class;
        
        Object[] params = new Object[1];
        
        Method itemMethod = findItemClass.getMethod("item", params_class);
        
        Object countObject = getCountMethod.invoke(findItem, empty_params);
        long count = ((Long)countObject).longValue();

        // An empty result still produces an empty root element; this context attribute is the only
        // signal that nothing matched.
        if (count == 0) {
            context.setAttribute("iwaf.recNotFound","NO RECORD FOUND");
        }

        Element root = null;
        
        // Without a namespace URI the prefix is ignored; with URI u and prefix p the root is p:PS
        // carrying an xmlns:p attribute set to u, and a null or empty prefix declares u as the
        // default namespace instead.
        if(nsURI == null) {
            root = doc.createElement(rootElement);
        }
        else {
            root = doc.createElementNS(nsURI, rootElement);
            if(prefix != null) {
                root.setPrefix(prefix);
            }

            // create namespace declaration attribute
            
            if((prefix == null) || (prefix.length() == 0)) {
                root.setAttribute("xmlns", nsURI);
            }
            else {
                root.setAttribute("xmlns:" + prefix, nsURI);
            }
        }
        
        // The document must not already have a root element, since DOM allows only one.
        doc.appendChild(root);
        
        for (long i = 0; i < count; i++) {
            params[0] = new Long(i);
            
            Object item = itemMethod.invoke(findItem, params);

            Element record = doc.createElement("record");

            // Record elements are created without a namespace; when the root declares a default
            // namespace and prefix is null, an empty xmlns attribute keeps serialized records
            // outside it.
            if((prefix == null) && (nsURI != null)) {
                record.setAttribute("xmlns", "");
            }
    
            root.appendChild(record);
                    
            for(int k=0; k < methodList.size(); k++) {
                Method method = (Method)methodList.get(k);
                
                // Each getter must return non-null, since toString is called on the value; one key
                // NAME1 and two matches give two record elements, each holding one NAME1 child.
                Object value = method.invoke(item, empty_params);
                
                String keyName = (String)findKeyList.get(k);
                
                Element key = doc.createElement(keyName);
                DOMUtils.setValue(key, value.toString());
                
                record.appendChild(key);
            }
        }
    }

        static Class stringClass;

        /**
         * With isClass false the component type of an array class name is returned, for example
         * String for the String array name used above; a missing class becomes
         * NoClassDefFoundError with the same message.
         */
        static Class classForName(String name, boolean isClass) {
            try {
                Class type = Class.forName(name);

                if(!isClass) {
                    type = type.getComponentType();
                }

                return type;
            } catch(ClassNotFoundException e) {
                String message = e.getMessage();
                throw new NoClassDefFoundError(message);
            }
        }
        
}
