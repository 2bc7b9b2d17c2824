package com.cydetia.baan;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.NodeKind;
import com.cydetia.common.ILogger;
import com.melnero.util.LocaleStringManager;

/**
 * Service node with the fixed name "Operations"; its location is the parent location plus
 * "/Operations".
 */
public class BaanService implements IDesignNode
{
	private final ILogger logger;
	private final LocaleStringManager lsm;


	private final String NAME = "Operations";
	private String LOCATION;
	private BaanNode xmlnode;
	private String id;

	/**
	 * Obtain the list of contained nodes; will be a zero-length array if the node is a leaf node.
	 *
 	 */
	public IDesignNode[] children()
	{

		// Always exactly four operation children, with indexes 0 to 3. New objects are built on
		// every call.
		IDesignNode[] contents = new IDesignNode[4];

		contents[0] = new BaanOperation(logger, this.LOCATION, xmlnode, 0);
		contents[1] = new BaanOperation(logger, this.LOCATION, xmlnode, 1);
		contents[2] = new BaanOperation(logger, this.LOCATION, xmlnode, 2);
		contents[3] = new BaanOperation(logger, this.LOCATION, xmlnode, 3);

		return contents;
	}

	/**
	 * Obtain the designer node's name (as displayed in the tree)
	 *
	 *
	 */
	public String name(){
		return this.NAME;
	}

	/**
	 * Obtain the designer node's kind (the kind determines the icon shown in the tree)
	 *
	 *
	 */
	public NodeKind kind() { return NodeKind.SERVICE; }

	/**
	 * Obtain the unique location of the designer node
	 *
	 *
	 */
	public String location() { return this.LOCATION; }

	/**
	 * Any properties that may be associated with the node
	 *
	 *
	 */
	public String properties() { return null;}

	public BaanService(ILogger logger, LocaleStringManager lsm, String parentLocation, BaanNode xmlnode, String id)
	{
		this.logger = logger;
		this.lsm = lsm;
		this.xmlnode = xmlnode;
		this.id = id;
		// For example, the parent location "/Service" gives "/Service/Operations".
		this.LOCATION = new StringBuffer().append(parentLocation).append("/").append(NAME).toString();

	}


}
