/*
 * Loads the s6wrap native library when the class is first initialised. The constructor builds an
 * application over a COM-backed JNI interface and loads its objects from a configuration file.
 * After that, process passes each method name and request body to native code.
 */
package com.cydetia.adapter.siebel6;

public class iWaySiebel6Service {

    private S6Application app;

    static {
        System.loadLibrary("s6wrap");
    }

    public String process(String method, String in_body) throws S6Exception {
        if (app == null) throw new S6Exception("Invalid Configuration File");
        return process_(method, in_body);
    }

    // Implemented in the s6wrap native library
    private final native String process_(String method, String in_body);

    private final void resetFields() {
        app = null;
    }

    public iWaySiebel6Service(String cfgFile) throws S6Exception {
        resetFields();        

        S6ApplicationInterface itf = new S6ApplicationInterfaceJNI();        
        S6COMClientObject comObject = (S6COMClientObject) itf;        

        // A null ID from the JNI interface means the COM library failed to start, so construction
        // stops before an application is built.
        if (comObject.getID() == null)
            throw new S6Exception("Unable to initialize Siebel 6.x COM Library");        

        app = new S6Application(itf);

        app.loadObjects(cfgFile);        
    }
}
