/*
 * Sends remote method calls as SOAP messages and reads single values back from the replies. Each
 * protected helper puts an objguid string, plus up to three named values, into a Vector of
 * Parameters and hands it to execute. execute builds the envelope by hand, posts it with Apache
 * SOAP's Message, parses the reply, and looks up elements by tag name. Helpers that return a value
 * pass the name of the reply element to read (nr) and convert its text with Long, Short or Boolean
 * valueOf, or return the text as is. The void helpers pass no name. Exceptions inside execute are
 * caught there, so callers that pass an S6Exception must check it after the call.
 */
package com.cydetia.adapter.siebel6;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.apache.soap.Envelope;
import org.apache.soap.messaging.Message;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.transport.SOAPTransport;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * S6SOAPHandler - This class is the main helper class for the SOAP interface.
 * It forms the appropriate requests, sends them to the server and reads
 * the values out of the responses.
 */
public class S6SOAPHandler
{
    /**
     * Sends a call whose only argument is objguid, with no S6Exception and no reply element. Any
     * failure is only printed, and the caller gets no sign of it.
     */
    protected static void voidcall(URL url, Call call, String targetURI, 
        String bindInterface, String methodName, String objguid)
    {
        Vector inparms = new Vector();
        // stringClass starts null. classForName with the String array name and flag false yields
        // String.class, which every helper then reuses.
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        // objguid always goes in first, so it becomes the first child of the method element. A
        // null objguid makes execute's toString call fail, and that failure is caught and printed
        // there.
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        execute(url, call, targetURI, bindInterface, methodName, inparms, null, null);
    }

    /**
     * Sends the same request as voidcall but passes se to execute. A server errorcode, or -1 with
     * the exception text, ends up in se, which is the method's only report of failure.
     */
    protected static void voidcallEx(URL url, Call call, String targetURI,         
        String bindInterface, String methodName, String objguid, S6Exception se)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        execute(url, call, targetURI, bindInterface, methodName, inparms, se, null);
    }

    /**
     * Adds one string under the caller-chosen element name n1 after objguid. Elements appear in
     * the body in the order of the addElement calls.
     */
    protected static void voidcallStrEx(URL url, Call call, String targetURI,         
        String bindInterface, String methodName, String objguid, String n1, String v1, 
        S6Exception se)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter(n1, stringClass, v1, null));
        execute(url, call, targetURI, bindInterface, methodName, inparms, se, null);
    }

    /**
     * The long is boxed and reaches the body as its decimal text; for example, 42L becomes the
     * text 42 inside element n1.
     */
    protected static void voidcallLongEx(URL url, Call call, String targetURI,     
        String bindInterface, String methodName, String objguid, String n1, long v1, 
        S6Exception se)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        // longClass holds Long.class, the component type of Long[]. It only labels the Parameter,
        // since execute reads just the name and the value.
        if(longClass == null)
            longClass = classForName("[Ljava.lang.Long;", false);
        inparms.addElement(new Parameter(n1, longClass, new Long(v1), null));
        execute(url, call, targetURI, bindInterface, methodName, inparms, se, null);
    }

    /**
     * Same pattern for a short value, boxed in Short and sent as its decimal text.
     */
    protected static void voidcallShortEx(URL url, Call call, String targetURI,     
        String bindInterface, String methodName, String objguid, String n1, short v1, 
        S6Exception se)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(shortClass == null)
            shortClass = classForName("[Ljava.lang.Short;", false);
        inparms.addElement(new Parameter(n1, shortClass, new Short(v1), null));
        execute(url, call, targetURI, bindInterface, methodName, inparms, se, null);
    }

    /**
     * The Boolean travels as the text true or false.
     */
    protected static void voidcallBoolEx(URL url, Call call, String targetURI,
        String bindInterface, String methodName, String objguid, String n1, boolean v1,
        S6Exception se)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(booleanClass == null)
            booleanClass = classForName("[Ljava.lang.Boolean;", false);
        inparms.addElement(new Parameter(n1, booleanClass, new Boolean(v1), null));
        execute(url, call, targetURI, bindInterface, methodName, inparms, se, null);
    }

    /**
     * Sends objguid, then n1 with a string, then n2 with a long, in that order.
     */
    protected static void voidcallStrLongEx(URL url, Call call, String targetURI, 
        String bindInterface, String methodName, String objguid, String n1, String v1,  
        String n2, long v2, S6Exception se)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter(n1, stringClass, v1, null));
        if(longClass == null)
            longClass = classForName("[Ljava.lang.Long;", false);
        inparms.addElement(new Parameter(n2, longClass, new Long(v2), null));
        execute(url, call, targetURI, bindInterface, methodName, inparms, se, null);
    }

    /**
     * Sends objguid, n1 and n2 in order. If n1 equals n2, both elements are still sent, because
     * execute does not merge names.
     */
    protected static void voidcallStrStrEx(URL url, Call call, String targetURI, 
                String bindInterface, String methodName, String objguid,
                String n1, String v1, String n2, String v2, S6Exception se)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter(n1, stringClass, v1, null));
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter(n2, stringClass, v2, null));
        execute(url, call, targetURI, bindInterface, methodName, inparms, se, null);
    }

    /**
     * Sends two booleans after objguid, each written as true or false.
     */
    protected static void voidcallBoolBoolEx(URL url, Call call, String targetURI, 
                String bindInterface, String methodName, String objguid,
                String n1, boolean v1, String n2, boolean v2, S6Exception se)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(booleanClass == null)
            booleanClass = classForName("[Ljava.lang.Boolean;", false);
        inparms.addElement(new Parameter(n1, booleanClass, new Boolean(v1), null));
        if(booleanClass == null)
            booleanClass = classForName("[Ljava.lang.Boolean;", false);
        inparms.addElement(new Parameter(n2, booleanClass, new Boolean(v2), null));
        execute(url, call, targetURI, bindInterface, methodName, inparms, se, null);
    }

    /**
     * Sends three strings after objguid, in the order given.
     */
    protected static void voidcallStrStrStrEx(URL url, Call call, String targetURI, 
                String bindInterface, String methodName, String objguid,
                String n1, String v1, String n2, String v2, String n3, String v3, 
                S6Exception se)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter(n1, stringClass, v1, null));
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter(n2, stringClass, v2, null));
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter(n3, stringClass, v3, null));
        execute(url, call, targetURI, bindInterface, methodName, inparms, se, null);
    }

    /**
     * Reads reply element nr and parses it as a Long.
     */
    protected static Long longcallStrEx(URL url, Call call, String targetURI, 
                String bindInterface, String methodName, String objguid, String n1,
                String v1, S6Exception se, String nr)
    {
        Vector inputs = new Vector();

        if(stringClass == null)
        {
            stringClass = classForName("[Ljava.lang.String;", false);
        }
        inputs.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(stringClass == null)
        {
            stringClass = classForName("[Ljava.lang.String;", false);
        }
        inputs.addElement(new Parameter(n1, stringClass, v1, null));

        String ret = execute (url, call, targetURI, bindInterface, methodName, 
            inputs, se, nr);
        // For example, reply text 120 gives Long 120. Text 12.5, or a null result from a missing
        // element or a caught failure, makes Long.valueOf throw NumberFormatException to the
        // caller.
        return Long.valueOf(ret);
    }

    protected static Boolean boolcallStrEx(URL url, Call call, String targetURI,
                String bindInterface, String methodName, String objguid, String n1,
                String v1, S6Exception se, String nr)
    {
        Vector inputs = new Vector();

        if(stringClass == null)
        {
            stringClass = classForName("[Ljava.lang.String;", false);
        }
        inputs.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(stringClass == null)
        {
            stringClass = classForName("[Ljava.lang.String;", false);
        }
        inputs.addElement(new Parameter(n1, stringClass, v1, null));

        String ret = execute (url, call, targetURI, bindInterface, methodName, 
            inputs, se, nr);
        // Boolean.valueOf gives true only for the text true in any case. TRUE yields true, while
        // 1, a missing element or any caught failure (null) yields false.
        return Boolean.valueOf(ret);
    }

    /**
     * Returns the raw text of element nr. The result is null if that element is absent or the call
     * failed.
     */
    protected static String stringcallLongEx(URL url, Call call, String targetURI, 
                String bindInterface, String methodName, String objguid, String n1, long v1,
                S6Exception se, String nr)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(longClass == null)
            longClass = classForName("[Ljava.lang.Long;", false);
        inparms.addElement(new Parameter(n1, longClass, new Long(v1), null));

        String ret = execute(url, call, targetURI, bindInterface, methodName, inparms, se, nr);
        return ret;
    }

    protected static String stringcallStrEx(URL url, Call call, String targetURI, 
                String bindInterface, String methodName, String objguid, String n1, String v1,
                S6Exception se, String nr)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter(n1, stringClass, v1, null));

        String ret = execute(url, call, targetURI, bindInterface, methodName, inparms, se, nr);
        return ret;
    }

    /**
     * This is the only helper where objguid may be null. In that case inparms stays null and
     * execute sends the method element with no children. No S6Exception is passed, so failures
     * show only as a null return.
     */
    protected static String stringcallvoid(URL url, Call call, String targetURI,
                String bindInterface, String methodName, String objguid, String nr)
    {
        Vector inparms = null;
        if(objguid != null)
        {
            inparms = new Vector();
            if(stringClass == null)
                stringClass = classForName("[Ljava.lang.String;", false);
            inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        }
        String r = execute(url, call, targetURI, bindInterface, methodName, inparms, null, nr);
        return r;
    }

    /**
     * Reads nr as a Boolean. A missing element or a failure gives false, not an exception.
     */
    protected static Boolean boolcallEx(URL url, Call call, String targetURI, 
                String bindInterface, String methodName, String objguid,
                S6Exception se, String nr)
    {
        Vector inputs = new Vector();

        if(stringClass == null)
        {
            stringClass = classForName("[Ljava.lang.String;", false);
        }
        inputs.addElement(new Parameter("objguid", stringClass, objguid, null));

        String ret = execute(url, call, targetURI, bindInterface, methodName, inputs, se, nr);
        return Boolean.valueOf(ret);
    }

    /**
     * Works like stringcallStrEx without se, so a null return is the only sign of failure.
     */
    protected static String stringcallStr(URL url, Call call, String targetURI, 
                String bindInterface, String methodName, String objguid, String n1,   
                String v1, String nr)
    {
        Vector inparms = new Vector();
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter("objguid", stringClass, objguid, null));
        if(stringClass == null)
            stringClass = classForName("[Ljava.lang.String;", false);
        inparms.addElement(new Parameter(n1, stringClass, v1, null));

        String r = execute(url, call, targetURI, bindInterface, methodName, inparms, null, nr);
        return r;
    }

    protected static Short shortcallEx(URL url, Call call, String targetURI, 
                String bindInterface, String methodName, String objguid,
                S6Exception se, String nr)
    {
        Vector inputs = new Vector();

        if(stringClass == null)
        {
            stringClass = classForName("[Ljava.lang.String;", false);
        }
        inputs.addElement(new Parameter("objguid", stringClass, objguid, null));

        String ret = execute(url, call, targetURI, bindInterface, methodName, inputs, se, nr);
        // Short.valueOf accepts -32768 to 32767. For example, 40000 or a null result throws
        // NumberFormatException.
        return Short.valueOf(ret);
    }

    protected static Long longcallEx(URL url, Call call, String targetURI, 
                String bindInterface, String methodName, String objguid,
                S6Exception se, String nr)
    {
        Vector inputs = new Vector();

        if(stringClass == null)
        {
            stringClass = classForName("[Ljava.lang.String;", false);
        }
        inputs.addElement(new Parameter("objguid", stringClass, objguid, null));

        String ret = execute(url, call, targetURI, bindInterface, methodName, inputs, se, nr);
        // A null or non-numeric reply throws NumberFormatException here.
        return Long.valueOf(ret);
    }

    protected static String stringcallEx(URL url, Call call, String targetURI, 
                 String bindInterface, String methodName, String objguid,
                 S6Exception se, String nr)
    {
        Vector inputs = new Vector();

        if(stringClass == null)
        {
            stringClass = classForName("[Ljava.lang.String;", false);
        }
        inputs.addElement(new Parameter("objguid", stringClass, objguid, null));

        String ret = execute(url, call, targetURI, bindInterface, methodName, inputs, se, nr);
        return ret;
    }

    /**
     * Builds the SOAP envelope by hand, posts it, parses the reply, copies errorcode into se when
     * se is given, and returns the text of element nr. Every exception, including "Invalid
     * Response", is printed and gives a null return; when se is given and holds no server
     * errorcode yet, it also gets error code -1 with the exception's text.
     */
    private static final String execute(URL url, Call call, String targetURI, 
                 String bindInterface, String methodName, Vector inparms, S6Exception se,  
                 String nr)
    {
        // ret stays null unless nr is given and found, so the void helpers always get null.
        String ret = null;

        try
        {
            // Create our document for the body
            DocumentBuilder xdb = XMLParserUtils.getXMLDocBuilder();
            Document doc = xdb.newDocument();
            Element elem, sub;

            // Create the Soap Parent Node
            elem = doc.createElementNS("http://schemas.xmlsoap.org/soap/envelope/","SOAP-ENV:Envelope");
            doc.appendChild(elem);

            // Create the Body Node
            sub = doc.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "SOAP-ENV:Body");
            elem.appendChild(sub);
            // elem moves down one level at each step, so later appends go to the innermost node:
            // first the Envelope, then the Body, then the method element.
            elem = sub;

            // The method element is created without a namespace and given a plain xmlns attribute.
            // Once serialized, this makes targetURI the default namespace of that element and of
            // its parameter elements.
            sub = doc.createElement(methodName);
            sub.setAttribute("xmlns", targetURI);
            elem.appendChild(sub);
            elem = sub;

            // Insert the properties
            if(inparms != null)
            {
                // Each parameter becomes an element named after it, holding value.toString() as
                // text. For example, name objguid with value abc gives <objguid>abc</objguid>. A
                // null value throws NullPointerException, which the catch below handles.
                for(int i=0; i < inparms.size(); ++i)
                {
                    Parameter p = (Parameter) inparms.get(i);
                    // Create the xml nodes
                    sub = doc.createElement(p.getName());
                    Text text = doc.createTextNode("");
                    text.setData(p.getValue().toString());
                    // Append the value to the name and the name to the parent node.
                    sub.appendChild(text);
                    elem.appendChild(sub);
                }
            }

            Message msg = new Message();
            // Envelope.unmarshall turns the DOM into Apache SOAP's Envelope. methodName is also
            // passed as the SOAP action argument.
            msg.send(url, methodName, Envelope.unmarshall(doc.getDocumentElement()));

            SOAPTransport st = msg.getSOAPTransport();
            // The reply is read from the transport that send used, so this step comes after send.
            BufferedReader br = st.receive();

            xdb = XMLParserUtils.getXMLDocBuilder();
            // Never resolve external entities from the server's response
            xdb.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            InputSource is = new InputSource(br);
            // A reply that is not XML fails here. The catch below then leaves ret null and, when
            // se is given, sets -1.
            doc = xdb.parse(is);

            // Process the return value
            elem = doc.getDocumentElement();

            // errorcode is read before nr. If its text is not a valid short, Short.parseShort
            // throws, nr is never read, and ret stays null.
            if(se  != null)
            {
                String r = extractResponseElement(elem, "errorcode");
                if(r != null)
                {
                    // For example, the text 0 or 12 parses, while 70000 or abc throws
                    // NumberFormatException.
                    short code = Short.parseShort(r);
                    se.setErrorCode(code);
                }
            }
            if(nr != null)
            {
                // The lookup is by tag name over the whole reply, so nr must name an element that
                // occurs exactly once anywhere in it.
                String r = extractResponseElement(elem, nr);
                ret = r;
            }
        }
        catch(Exception _e)
        {
            // The exception is only printed to standard output and is never rethrown.
            System.out.println(_e.toString());
            // The SUCCESS check keeps a server errorcode that was already copied into se, instead
            // of overwriting it with -1. For example, a server errorcode other than SUCCESS
            // followed by a duplicated nr element keeps that code.
            if(se != null && se.getErrorCode() == S6Exception.SUCCESS)
            {
                se.setError((short) -1, _e.toString());
            }
        }
        return ret;
    }

    /**
     * extractResponseElement - This method takes the name-value pair out of the 
     * response from the SOAP server and extracts the value from the node using 
     * the name we have supplied from the interface.
    */
    private static final String extractResponseElement(Element elem, String name) throws S6Exception
    {
        // getElementsByTagName matches every descendant with that tag, not only direct children.
        NodeList children = elem.getElementsByTagName(name);
        int cnt = children.getLength();
        // Two or more matches count as an ambiguous reply. The S6Exception goes to execute's
        // catch, not to the helper's caller.
        if(cnt > 1)
        {
            throw new S6Exception("Invalid Response");
        }
        if(cnt == 0)
        {
            // Name not found
            return null;
        }

        // The instance is unique
        Node node = children.item(0);
        // The value is the text of the element's first child node. An empty element has no child,
        // so this throws NullPointerException, which execute catches.
        return node.getFirstChild().getNodeValue();
    }

    /**
     * Looks up a class by its binary name. With flag false it returns the component type, so
     * [Ljava.lang.String; yields String.class, and every call in this class passes false. A
     * missing class surfaces as the unchecked NoClassDefFoundError.
     */
    static Class classForName(String s, boolean flag)
    {
        Class class1 = null;
        try
        {
            class1 = Class.forName(s);
            if(!flag)
            {
                class1 = class1.getComponentType();
            }
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            String s1 = classnotfoundexception.getMessage();
            throw new NoClassDefFoundError(s1);
        }
        return class1;
    }

    /**
     * Lazy caches shared by all helpers. Each stays null until the first helper that needs that
     * type runs.
     */
    static Class stringClass = null;
    static Class longClass = null;
    static Class shortClass = null;
    static Class booleanClass = null;

}
