package com.cydetia.adapter.psoft;

import PeopleSoft.Generated.CompIntfc.IwyCiAttributesIwyPsbcitemVw;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Orders item views by their sequence number, ascending.
 */
public class PsbcitemVwComparator implements Comparator
{
	
	// -----------------
	// Methods 
	// -----------------
	
	static Class loadClass(String className,boolean asArray)
    {
        try { 
        Class result = Class.forName(className);
        if(!asArray)result=result.getComponentType();
        return result;
        }
        catch (ClassNotFoundException ex) { 
            String message = ex.getMessage();
            throw new NoClassDefFoundError(message);
        }
    }

	
	/**
	 * Returns 0 for equal numbers, so items sharing a sequence number are treated as equal.
	 */
	public int compare(Object o1,Object o2)
	{
		// the item view class is loaded dynamically, so getSeqNbr() is called through reflection

		IwyCiAttributesIwyPsbcitemVw iwyPsbcitemVw1 = (IwyCiAttributesIwyPsbcitemVw)o1;
		IwyCiAttributesIwyPsbcitemVw iwyPsbcitemVw2 = (IwyCiAttributesIwyPsbcitemVw)o2;

		// the sequence numbers are compared as floats parsed from their string form
		try
		{
			Class c=cachedItemVwClass;
			if(c==null)
			{
				// Array class name unwrapped to its component type; the result is cached across
				// all comparators.
				c=loadClass("[LPeopleSoft.Generated.CompIntfc.IwyCiAttributesIwyPsbcitemVw;",false);
				cachedItemVwClass=c;
			}
			Class itemVwClazz =c;
			Method getSeqNbrMethod = 
				itemVwClazz.getMethod("getSeqNbr",null);
			String seqnum1= new StringBuffer().append(getSeqNbrMethod.invoke(iwyPsbcitemVw1,null)).toString();
			String seqnum2= new StringBuffer().append(getSeqNbrMethod.invoke(iwyPsbcitemVw2,null)).toString();
			
			float i1=Float.parseFloat(seqnum1);
			float i2=Float.parseFloat(seqnum2);

			return Float.compare(i1,i2);
	
		} catch(Exception e)
		{
			e.printStackTrace();
			// Any reflection or parse failure ranks the first item lower and prints the trace.
			return -1;
		}
	}
	
	// -----------------
	// Members 
	// -----------------

	static Class cachedItemVwClass;
}
