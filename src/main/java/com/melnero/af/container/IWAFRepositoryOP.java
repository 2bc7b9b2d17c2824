/*
 * Reads and writes configuration records in the repository table AF_CONFIG. Each row is keyed by
 * name, adapter and target and carries the XML in a clob along with a description. Each write
 * turns off auto commit, asks the repository for a data object factory for the AF_CONFIG class,
 * sets the three key fields, acts on the object and commits. Both queries build their condition by
 * chaining getIWBoolean calls and bind values by position in the order name, adapter, target. The
 * AF_CONFIG class is looked up once and cached in the static afConfigClass, which all instances
 * share.
 */
package com.melnero.af.container;

import com.cydetia.common.ILogger;
import com.melnero.iwrepository.DataObjectNotFoundException;
import com.melnero.iwrepository.IDataObjectFactory;
import com.melnero.iwrepository.IWQuery;
import com.melnero.iwrepository.IWRepository;
import com.melnero.iwrepository.IWResultSet;
import com.melnero.iwrepository.util.IWBoolean;
import com.melnero.iwrepository.util.IWClob;

import java.util.ArrayList;
import java.util.List;

public class IWAFRepositoryOP {
	

	/**
	 * Logger handed in by the owning storage; insert and delete use it.
	 */
	private ILogger logger;
	
	public void insert(final IWRepository repository, 
							 final String name, 
							 final String adapter, 
							 final String target, 
							 final String desc,
							 final String xml)
	{
	    try {
	    	repository.setAutoCommit(false);
	    	// The lookup runs only while afConfigClass is null; classForName turns the array
	    	// descriptor into its element class, AF_CONFIG.
	    	final IDataObjectFactory factory= repository.getDataObjectFactory((afConfigClass == null) ? ( afConfigClass = classForName("[Lcom.melnero.af.container.AF_CONFIG;", false)) :  afConfigClass , (short) 11);	
	    	
	    	factory.setString("cfg_name", name);
	    	factory.setString("cfg_adapter", adapter);
	    	factory.setString("cfg_target", target);
	    	final IWClob descriptor= repository.getClob();
	    	descriptor.setString(xml);
	    	factory.setClob("cfg_xml", descriptor);
	    	factory.setString("cfg_description", desc);
	    	AF_CONFIG config= null;
			config= (AF_CONFIG) factory.getDataObject();
	    	repository.commit();
	    }
	    catch (Throwable t) {
	    	// Any failure, whatever its cause, is logged at info level with that cause and
	    	// reported as an already existing configuration.
	    	final IllegalStateException e= new IllegalStateException("Configuration '"+target+" adapter '"+adapter+"' target '"+target+"' already exist.");
	    	logger.info(e.getMessage(), t);
	    	throw e;
	    }
	}
	
	public void update(final IWRepository repository, 
							 final String name, 
							 final String adapter, 
							 final String target, 
							 final String desc,
							 final String xml)
		{
	    try {
	    	repository.setAutoCommit(false);
	    	final IDataObjectFactory factory= repository.getDataObjectFactory((afConfigClass == null) ? ( afConfigClass= classForName("[Lcom.melnero.af.container.AF_CONFIG;", false)) : afConfigClass, (short) 22);	
	    	
	    	factory.setString("cfg_name", name); 
	    	factory.setString("cfg_adapter", adapter);
	    	factory.setString("cfg_target", target);
	    	// The key fields select the existing record, whose XML is then replaced and saved
	    	// through update before the commit.
	    	AF_CONFIG config= config= (AF_CONFIG) factory.getDataObject();
	    	final IWClob descriptor= repository.getClob();
	    	descriptor.setString(xml);
	    	config.setcfg_xml(descriptor);
	    	factory.setString("cfg_description", desc);
			config.update();
	    	repository.commit();
	    }
	    catch (Throwable t) {
	    	t.printStackTrace();
	    	// Any failure is wrapped, with its cause, in an IllegalStateException.
	    	throw new IllegalStateException("Configuration '"+name+"' adapter '"+adapter+"' target '"+target+"' could not be updated.", t);
	    }
	}
	
	public void delete(final IWRepository repository, 
							 final String name, 
							 final String adapter, 
							 final String target)
	{
	    try {
	    	repository.setAutoCommit(false);
	    	final IDataObjectFactory factory= repository.getDataObjectFactory((afConfigClass == null) ? ( afConfigClass= classForName("[Lcom.melnero.af.container.AF_CONFIG;", false)) : afConfigClass , (short) 22);	
	    	
	    	factory.setString("cfg_name", name); 
	    	factory.setString("cfg_adapter", adapter);
	    	factory.setString("cfg_target", target);
	    	AF_CONFIG config= null;
	    	// A DataObjectNotFoundException is logged at info level here rather than rethrown.
	    	try{ 
				config= (AF_CONFIG) factory.getDataObject();
	    	}catch(DataObjectNotFoundException donfe){
		    	logger.info("Configuration '"+name+" adapter '"+adapter+"' target '"+target+"' doesn't exist.");
	    	}
	    	config.delete();
	    	repository.commit();
	    }
	    catch (Throwable t) {
	    	t.printStackTrace();
			// Every failure in the block, including one raised by the delete, becomes this
			// IllegalArgumentException without its cause.
			throw new IllegalArgumentException("2 Target '"+target+"' for adapter '"+adapter+" not found.");
	    }	
	}
	
	/**
	 * Returns the targets stored under name and adapter, in result-set order. A null result set
	 * throws inside the try, and that catch takes every Throwable. So both that case and any query
	 * failure just print a stack trace and return an empty array.
	 */
	public String[] getConfigs(final IWRepository repository, 
			 final String name, 
			 final String adapter)
	{
	    final IWBoolean boolName= repository.getIWBoolean("cfg_name", 111);
	    final IWBoolean boolAdapter= repository.getIWBoolean("cfg_adapter", 111);
	    final IWBoolean NameAndAdapter= repository.getIWBoolean(boolName, true, boolAdapter);
	    
	    String[] configs= new String[0];
	    try {
	    	final IWQuery query= repository.prepareSelect("AF_CONFIG", NameAndAdapter);
	    	query.setString(1, name);
	    	query.setString(2, adapter);
	    	final IWResultSet records= query.executeQuery();
			if (records == null)
				throw new IllegalArgumentException("No targets for config '"+name+"' adapter '"+adapter+"'.");
			
			final List configList= new ArrayList();
			// Reads cfg_target from each row for as long as hasNext reports one.
			while (records.hasNext())
				configList.add(records.getString("cfg_target"));
			
			configs= new String[configList.size()];
			configs= (String[]) configList.toArray(configs);
	    } catch (Throwable t) {
	    	t.printStackTrace();
	    }
		return configs;
	}
	
	/**
	 * Returns the XML of the first record that matches all three keys, or null when the query
	 * finds no rows. A null result set and any other failure both end as the same
	 * IllegalArgumentException, without its cause.
	 */
	public String getConfig(final IWRepository repository, 
									 final String name, 
									 final String adapter, 
									 final String target)
	{
	    final IWBoolean bool1= repository.getIWBoolean("cfg_name", 111);
	    final IWBoolean bool2= repository.getIWBoolean("cfg_adapter", 111);
	    final IWBoolean bool3= repository.getIWBoolean("cfg_target", 111);
	    IWBoolean bool= repository.getIWBoolean(bool1, true, bool2);
	    bool= repository.getIWBoolean(bool, true, bool3);
	    
	    String xmlConfig= null;
	    try {
	    	final IWQuery query= repository.prepareSelect("AF_CONFIG", bool);
	    	query.setString(1, name);
	    	query.setString(2, adapter);
	    	query.setString(3, target);
			final IWResultSet record= query.executeQuery();
			if (record == null)
				throw new IllegalArgumentException("Target '"+target+"' for adapter '"+adapter+" not found.");
			
			if (record.hasNext()){
				final IWClob xmlClob= record.getClob("cfg_xml");
				xmlConfig= xmlClob.toString();
			}
	    } catch (Throwable t) {
	    	t.printStackTrace();
			throw new IllegalArgumentException("2 Target '"+target+"' for adapter '"+adapter+" not found.");
	    }
		return xmlConfig;
	}
	
	// Loads the class; for an array descriptor without keepArray, returns its component type.
	static Class classForName(final String className, final boolean keepArray) {
	    try {
			Class c= Class.forName(className);
			// For a class that isn't an array, getComponentType gives null.
			if (!keepArray)
				c= c.getComponentType();
			return c;
	    }
	    catch (ClassNotFoundException e) {
		  // ClassNotFoundException is checked, so it is turned into the unchecked
		  // NoClassDefFoundError with the same message.
		  String message= e.getMessage();
		  throw new NoClassDefFoundError(message);
	    }
	}
	 
	IWAFRepositoryOP(final ILogger logger) {
		super();
		this.logger= logger;
	}
	
	 /**
	  * Filled on first use by any of the three write methods and reused after that.
	  */
	 static Class afConfigClass;
	

}
