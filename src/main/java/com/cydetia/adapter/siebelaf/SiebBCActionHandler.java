/*
 * Translates XML request elements into operations on a Siebel business component and reports the
 * outcome. Every operation returns null on success, or else an error message string that is either
 * built here or taken from a SiebelException. The first execute dispatches insert, update and
 * delete by operation name. Each private variant parses child elements into parallel name and
 * value lists with parseFields and hands them to a public overload that works on the component.
 * Queries (execute with a Document, and queryEx) set search specs, activate the fields to return,
 * run the query and append one record element per row under a SiebelResponse root, setting
 * iwaf.recNotFound in the context when no row matches.
 */
package com.cydetia.adapter.siebelaf;

import com.cydetia.adapter.xml.DOMUtils;
import com.cydetia.common.IContext;
import com.siebel.data.SiebelBusComp;
import com.siebel.data.SiebelException;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
  * Handle DML operation
  *
  */
public final class SiebBCActionHandler
{	
	/**
	  * general response
	  */
	public static final void response(String reason, Document doc)
	{
		// Builds the status-only root for operations that return no rows: a null reason means
		// success, and any other reason is written as a failure after entityReplace. If the DOM
		// raises an exception, nothing is appended and the caller is not told.
		try
		{
			Element root = doc.createElement("SiebelResponse");
					
			if (reason == null)
				root.setAttribute("status", "success");	
			else
			{
				root.setAttribute("status", "failure");
				root.setAttribute("reason", SiebServiceMethod.entityReplace(reason));
			}
						
			doc.appendChild(root);
		}
		catch (DOMException dome)
		{}				
	}
	
	/**
	  * execute DML
	  */
	public static final String execute(
		SiebelBusComp busComp, Element e, String op,
		IContext context)
	{
		// Case-insensitive matches on BC_ACTIONS entries 0, 2 and 1 select insert, delete and
		// update. Any other op returns null, the same value a successful operation returns.
		if (op.equalsIgnoreCase(ISiebelAdapter.BC_ACTIONS[0]))
			return insert(busComp, e);
		else
		if (op.equalsIgnoreCase(ISiebelAdapter.BC_ACTIONS[2]))
			return delete(busComp, e, context);
		else
		if (op.equalsIgnoreCase(ISiebelAdapter.BC_ACTIONS[1]))
			return update(busComp, e, context);

		return null;
	}
	
	
	/**
	  * execute a query on the business component
	  */	
	public static final String execute(
		SiebelBusComp busComp, Element e, Document doc, 
		ArrayList fullFldList, IContext context)
	{
		// Expects the first child of e to be a select element whose children give the search
		// values. When fullFldList is null or empty, the following sibling elements must follow
		// it, and their text values name the fields to return.
		try
		{
			ArrayList selNameList = new ArrayList(16);
			ArrayList selValueList = new ArrayList(16);		
			
			Element fld = DOMUtils.getFirstChild(e);			
			String expect = "select";
			
			// For example, a select element with children Name=Acme and City=Paris yields names
			// [Name, City] after decodeFldName and values [Acme, Paris]. Empty values are kept in
			// the lists here.
			String rst = parseFields(fld, expect, selNameList, selValueList);
			if (rst != null)
				return rst;

			// look for the fields to be returned
			ArrayList tmp = null;
				
			// fld still points at the select element, because parseFields walks its own copy, so
			// getRight moves to the first field-name sibling. For example, siblings holding Name
			// and City make tmp [Name, City].
			if (fullFldList == null || fullFldList.size() <= 0)
			{
				tmp = new ArrayList(16);
				
				fld = DOMUtils.getRight(fld);				
				if (fld == null)
					return "missing fields to perform query";
			
				while (true)
				{
					if (fld == null)
						break;
							
					tmp.add(DOMUtils.getValue(fld));
					fld = DOMUtils.getRight(fld);
				}	
			}
			else tmp = fullFldList;
		
			// now check the view
			String view = e.getAttribute("view");
			// clearToQuery resets the earlier query state, so it runs before the view mode and the
			// new search specs are applied.
			busComp.clearToQuery();			
			if (view != null && view.length() != 0)
			{
				boolean findView = false;
				
				// The view name is matched case-insensitively, and its position in
				// BUSINESS_COMPONENT_VIEWS becomes the view mode; a match at index 3 calls
				// setViewMode(3).
				for (int i = 0; i < ISiebelAdapter.BUSINESS_COMPONENT_VIEWS.length; i++)
				{
					String viewName = ISiebelAdapter.BUSINESS_COMPONENT_VIEWS[i];
					if (viewName.equalsIgnoreCase(view))		
					{
						busComp.setViewMode(i);
						findView = true;
						break;
					}				
				}
				
				// An unrecognized view returns an error before any query runs or any response is
				// appended.
				if (!findView)
				{
					return new StringBuffer(64).	
						append("view [").append(view).
						append("] is not a valid view").toString();						
				}
			}
					
			for (int i = 0; i < selNameList.size(); i++)
			{
				String name = (String) selNameList.get(i);
				String value = (String) selValueList.get(i);
				
				// An empty value adds no search spec, so a select field sent as an empty element
				// does not narrow the query.
				if (value != null && value.length() > 0)
					busComp.setSearchSpec(name, XDSiebelAdapter.prepareSearchSpec(value));
			}
			
			// now activate the field
			for (int i = 0; i < tmp.size(); i++) 
			{
				String fldName = (String) tmp.get(i);
				// Fields are activated before executeQuery so that addOneRecord can read their
				// values from the rows returned.
				busComp.activateField(fldName);
			}
				
			busComp.executeQuery(false);
			
			boolean findRec = false;
			Element ret = doc.createElement("SiebelResponse");
			ret.setAttribute("status", "success");

			// Rows are walked with firstRecord and then nextRecord until it returns false, and
			// each row becomes one record child of the response.
			if (busComp.firstRecord())
			{
				addOneRecord(busComp, doc, ret, tmp);
				while (busComp.nextRecord())
					addOneRecord(busComp, doc, ret, tmp);
				
				findRec = true;
			}
			if (!findRec)
				context.setAttribute("iwaf.recNotFound", "true");	
			
			doc.appendChild(ret);
	
			return null;
		}
		catch (SiebelException se)
		{
			// On a Siebel failure the message is returned and the response root is not appended to
			// doc.
			return se.getMessage();
		}
	}	
	

	/**
	 * Builds one record element for the current row, with one child per field name in tmp, in list
	 * order. Each child is named by encodeFldName. A field whose value cannot be read is left out
	 * of the record, so records can have different numbers of children.
	 */
	private final static void addOneRecord(
		SiebelBusComp busComp, Document doc, Element ret, ArrayList tmp)
	{
		Element rec = doc.createElement("record");
		Element fld = null;
						
		for (int i = 0; i < tmp.size(); i++) 
		{						
			String fldName = (String) tmp.get(i);
			fld = doc.createElement(SiebBCQueryExQuery.encodeFldName(fldName));	
				
			String value = null;
			
			try
			{
				value = busComp.getFieldValue(fldName);
			}
			catch (SiebelException dne)
			{
				// skip fields whose value cannot be read
				continue;
			}
				
			// the value may be null
			if (value == null)
				value = "";
			
			DOMUtils.setValue(fld, value);									
			rec.appendChild(fld);
		}															
		ret.appendChild(rec);			
	}
	
	/**
	  * execute a query with the given select fields, returning the fields <b>oFldNames</b>
	  */
	public static final String queryEx(
		SiebelBusComp busComp, Element e, Document doc, 
		String[] oFldNames, IContext context)
	{
		// Unlike execute, the search values come from every direct child of e (see
		// retrieveSelectField) rather than from a nested select element, and the fields to return
		// are passed in as oFldNames.
		try
		{
			// now check the view
			String view = e.getAttribute("view");
			Element ret = doc.createElement("SiebelResponse");
			ret.setAttribute("status", "success");

			busComp.clearToQuery();			
			if (view != null && view.length() != 0)
			{				
				// A view name that is not in the list is ignored here, and the query runs without
				// setViewMode being called.
				for (int i = 0; i < ISiebelAdapter.BUSINESS_COMPONENT_VIEWS.length; i++)
				{
					String viewName = ISiebelAdapter.BUSINESS_COMPONENT_VIEWS[i];
					if (viewName.equalsIgnoreCase(view))		
					{
						busComp.setViewMode(i);
						break;
					}				
				}
			}

			ArrayList selNameList = new ArrayList(16);
			ArrayList selValueList = new ArrayList(16);		

			retrieveSelectField(e, selNameList, selValueList);

			for (int i = 0; i < selNameList.size(); i++)
			{
				String name = (String) selNameList.get(i);				
				String value = (String) selValueList.get(i);				
				
				if (value != null && value.length() > 0)
					busComp.setSearchSpec(name, XDSiebelAdapter.prepareSearchSpec(value));
			}
			
			// now activate the field
			for (int i = 0; i < oFldNames.length; i++) 
			{
				String fldName = oFldNames[i];
				busComp.activateField(fldName);
			}
				
			busComp.executeQuery(false);
			
			boolean findRec = false;
			// addOneRecord takes a list, so oFldNames is copied into one in the same order, which
			// is also the order of the children in each record.
			ArrayList tmp = new ArrayList(oFldNames.length);
			
			for (int m = 0; m < oFldNames.length; m++) {
				tmp.add(oFldNames[m]);
			}
			
			if (busComp.firstRecord())
			{
				addOneRecord(busComp, doc, ret, tmp);
				while (busComp.nextRecord())
					addOneRecord(busComp, doc, ret, tmp);
				
				findRec = true;
			}
			if (!findRec)
				context.setAttribute("iwaf.recNotFound", "true");	
			
			doc.appendChild(ret);
	
			return null;
		}
		catch (SiebelException se)
		{
			return se.getMessage();
		}
	}	
	
	/**
	  *
	  * Execute insert
	  */
	private static final String insert(
		SiebelBusComp busComp, Element e)
	{		
		// Expects the first child of e to have a local name ending in BC_ACTIONS[0], with its
		// children giving the values for the new record.
		ArrayList fldNameList = new ArrayList(16);
		ArrayList fldValueList = new ArrayList(16);
				
		Element fld = DOMUtils.getFirstChild(e);
		
		String expect = ISiebelAdapter.BC_ACTIONS[0];
		
		String rst = parseFields(fld, expect, fldNameList, fldValueList);
		if (rst != null)
			return rst;
			
		return insert(busComp, fldNameList, fldValueList);
	}
	
	
	/**
	  * Insert the record into Siebel
	  */
	public static final String insert(
		SiebelBusComp busComp, ArrayList fldNameList, ArrayList fldValueList)
	{
		try
		{				
			// Fields are set in list order on the new record and written once. The lists must be
			// parallel, since value i is read for name i. If any setFieldValue fails, writeRecord
			// is skipped and the exception message is returned.
			busComp.newRecord(true);
			
			for (int i = 0; i < fldNameList.size(); i++)
			{
				String name = (String) fldNameList.get(i);				
				String value = (String) fldValueList.get(i);				
											
				busComp.setFieldValue(name, value);
			}
			busComp.writeRecord();						
			return null;
		}
		catch (SiebelException se)
		{
			return se.getMessage();
		}		
	}
	
	
	/**
	  *
	  * Execute delete
	  */
	private final static String delete(
		SiebelBusComp busComp, Element e, IContext context)
	{		
		ArrayList fldNameList = new ArrayList(16);
		ArrayList fldValueList = new ArrayList(16);
				
		Element fld = DOMUtils.getFirstChild(e);
		String expect = ISiebelAdapter.BC_ACTIONS[2];
		
		String rst = parseFields(fld, expect, fldNameList, fldValueList);
		if (rst != null)
			return rst;
			
		return delete(busComp, fldNameList, fldValueList, context);
	}
	
	
	/**
	  * execute the delete on the business component
	  */
	public static final String delete(
		SiebelBusComp busComp, ArrayList fldNameList, 
		ArrayList fldValueList, IContext context)
	{
		try
		{
			// Only the non-empty values become search specs, and the query result decides which
			// records are deleted.
			busComp.clearToQuery();
			
			for (int i = 0; i < fldNameList.size(); i++)
			{
				String name = (String) fldNameList.get(i);				
				String value = (String) fldValueList.get(i);	
				
				if (value != null && value.length() > 0)
					busComp.setSearchSpec(name, XDSiebelAdapter.prepareSearchSpec(value));
			}
			
			busComp.executeQuery(false);

			boolean findRec = false;
			
			// Each pass deletes the current first record and calls firstRecord again, so the loop
			// ends only when the result is empty. For example, three matches mean three deletes
			// and then a fourth firstRecord that returns false.
			while (true)
			{
				if (busComp.firstRecord())
				{
					busComp.deleteRecord();
					findRec = true;
				}
				else
					break;
			}
			if (!findRec)
				context.setAttribute("iwaf.recNotFound", "true");	

			return null;
		}
		catch (SiebelException se)
		{
			return se.getMessage();
		}
	}
	
	
	/**
	  *
	  * Execute update
	  */
	private final static String update(
		SiebelBusComp busComp, Element e, IContext context)
	{		
		// The request needs two sibling children: a select element whose values pick the records,
		// followed by an element whose local name ends in BC_ACTIONS[1] and whose children give
		// the new values.
		ArrayList selNameList = new ArrayList(16);
		ArrayList selValueList = new ArrayList(16);
				
		Element fld = DOMUtils.getFirstChild(e);
		String expect = "select";
		
		String rst = parseFields(fld, expect, selNameList, selValueList);
		if (rst != null)
			return rst;

		ArrayList fldNameList = new ArrayList(16);
		ArrayList fldValueList = new ArrayList(16);
		expect = ISiebelAdapter.BC_ACTIONS[1];

		// e is reused to point at the sibling after the select element. If there is none,
		// parseFields reports the missing element.
		e = DOMUtils.getRight(fld);	
				
		rst = parseFields(e, expect, fldNameList, fldValueList);
		if (rst != null)
			return rst;
		
		return update(busComp, selNameList, selValueList, fldNameList, fldValueList, context);
	}
	
	
	
	/**
	  * execute the update on the business component
	  */
	public static final String update(
		SiebelBusComp busComp, ArrayList selNameList, ArrayList selValueList,
		ArrayList fldNameList, ArrayList fldValueList, IContext context)
	{
		try
		{
			// Same search-spec rule as the query path: empty select values are skipped.
			busComp.clearToQuery();			
			
			for (int i = 0; i < selNameList.size(); i++)
			{
				String name = (String) selNameList.get(i);								
				String value = (String) selValueList.get(i);				
				
				if (value != null && value.length() > 0)
					busComp.setSearchSpec(name, XDSiebelAdapter.prepareSearchSpec(value));	
			}
			
			// The fields to set must be active when the query runs.
			for (int i = 0; i < fldNameList.size(); i++)
				busComp.activateField((String) fldNameList.get(i));
			busComp.executeQuery(false);		
		
			boolean findRec = false;
			// Every matching record gets the same values and its own writeRecord, first the record
			// from firstRecord and then each record from nextRecord.
			if (busComp.firstRecord())
			{
				for (int i = 0; i < fldNameList.size(); i++)
				{
					String name = (String) fldNameList.get(i);				
					String value = (String) fldValueList.get(i);				
												
					try
					{
						busComp.setFieldValue(name, value);
					}
					catch (SiebelException se)
					{					
						// Only this error code goes through the MVG path. Any other error is
						// rethrown to the outer catch, which returns its message; records already
						// passed to writeRecord are not undone here.
						int code = se.getErrorCode();
						
						// 28422: field is pick-mapped
						if (code == 28422)
						{
							// we will use MVG method to do it
							updateMultiValuedField(busComp, name, value);
						}
						else
							throw se;
					}
				}
				busComp.writeRecord();
				
				while (busComp.nextRecord())
				{
					for (int j = 0; j < fldNameList.size(); j++)
					{
						String name = (String) fldNameList.get(j);				
						String value = (String) fldValueList.get(j);				
													
						try
						{
							busComp.setFieldValue(name, value);
						}
						catch (SiebelException se)
						{
							int code = se.getErrorCode();
							
							if (code == 28422)
							{
								//we will use MVG method to do it
								updateMultiValuedField(busComp, name, value);
							}
							else
								throw se;
						}
					}
					busComp.writeRecord();					
				}
				findRec = true;				
			}
			if (!findRec)
				context.setAttribute("iwaf.recNotFound", "true");	

			return null;
		}
		catch (SiebelException se)
		{
			return se.getMessage();
		}
	}
	
	
	/**
	  * helper method to set a multi-value field's value
	  */
	private final static void updateMultiValuedField(
		SiebelBusComp busComp, String name, String value)
		throws SiebelException
	{
		// cannot directly setFieldValue on pick-mapped field				
		SiebelBusComp childComp = busComp.getMVGBusComp(name);				
		// The value is set under the same field name on the MVG component's current record, and
		// that component is then written.
		childComp.setFieldValue(name, value);							
		childComp.writeRecord();
		
		// A failure while releasing the child component is ignored, so it cannot turn a successful
		// update into an error.
		try
		{
			childComp.release();
		}
		catch (Throwable t)
		{}	
	}

	
	/**
	  * the helper that parse xml doc and return field name and value
	  *
	  */
	private static final String parseFields(
		Element e, String expect, 
		ArrayList nameList, ArrayList valueList)
	{
		// Returns an error message or null, filling nameList and valueList in document order. A
		// null element, a wrong tag name or an element without children each stop the parse before
		// anything is added.
		if (e == null)
		{
			StringBuffer sb = new StringBuffer(64);
			sb.append("missing ").append(expect).append(" element from request");
			
			return sb.toString();
		}
		
		// Only a suffix match is required. A local name of "bcselect" is accepted when "select" is
		// expected, and so is a prefixed element whose local name is exactly "select".
		String tagName = e.getLocalName();
		if (!tagName.endsWith(expect))
		{
			return new StringBuffer(64).
				append("wrong format of request, expecting element [").
				append(expect).
				append("] while getting [").
				append(tagName).
				append("] instead").toString();
		}
			
		Element fld = DOMUtils.getFirstChild(e); 
		if (fld == null)
		{			
			StringBuffer sb = new StringBuffer(128);
			sb.append("missing ").append(expect).append(" fields");
			
			return sb.toString();
		}
		
		// Every child element is recorded, including one with an empty or null value. Names are
		// passed through decodeFldName, while values are kept as read.
		while (true)
		{
			if (fld == null)
				break;
				
			String name = fld.getLocalName();			
			String value = DOMUtils.getValue(fld);	
			
			nameList.add(SiebBCQueryExQuery.decodeFldName(name));
			valueList.add(value);
			
			fld = DOMUtils.getRight(fld);
		}
		
		return null;		
	}
	
	/**
	  * retrieve all the select field from the Document
	  */
	private static final void retrieveSelectField(
		Element e, ArrayList selName, ArrayList selValue)
	{		
		// Walks the direct children only and skips text and other non-element nodes. It uses
		// getTagName, so a namespace prefix stays part of the name before decoding. A null value
		// becomes an empty string, which the search-spec loop then ignores.
		Node node = e.getFirstChild();
		
		while (node != null)
		{
			if (node instanceof Element) 
			{
				Element tmp = (Element) node;	
				String name = tmp.getTagName();
			
				name = SiebBCQueryExQuery.decodeFldName(name);	
				
				String value = DOMUtils.getValue(tmp); 
				
				if (value == null)					
					value = "";		
					
				selName.add(name);
				selValue.add(value);
			}			
			node = node.getNextSibling();
		}
	}	
	
	
	/**
	  * construct a SiebBCActionHandler
	  */
	private SiebBCActionHandler()
	{}			
}
