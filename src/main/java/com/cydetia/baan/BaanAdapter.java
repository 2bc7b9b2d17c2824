package com.cydetia.baan;

import com.cydetia.adapters.AdapterException;
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IAdapterMetaData;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.ILocalTransaction;
import com.cydetia.adapters.util.parameters.Descriptor;
import com.cydetia.adapters.util.parameters.Group;
import com.cydetia.adapters.util.parameters.Option;
import com.cydetia.adapters.util.parameters.Parameter;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.xa.XAResource;
import com.melnero.util.LocaleStringManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaanAdapter implements IAdapter
{
  private ILogger logger;
  private LocaleStringManager lsm;
  private boolean active;
  /**
   * The adapter connection descriptor metadata (cached on first invocation of
   * {@link #parametersDescription}).
   */
  private String DESCRIPTOR;
  /**
   * Built in init; explore and lookup need init to have run first.
   */
  private BaanRoot xmlroot;
  private BaanAdapterRuntime runtime;
  public static final String LOC_SEPARATOR = "/";
  /**
   * Character code 47 is '/', so it matches LOC_SEPARATOR.
   */
  public static final char LOC_SEPARATOR_CHAR = 47;
  /**
   * Never assigned in this class.
   */
  private static File repository;

  private final void mustBeActive()
  {
    if (!active)
      throw new IllegalStateException(this.lsm.getString("ex.active"));
  }

  private final void mustBeInitialized()
  {
    // A null lsm means init has not run or did not finish.
    if (lsm == null)
      throw new IllegalStateException("ex.init");
  }

  private final void lazyDescriptor()
  {
    // The XML is built once and then reused, so later locale changes do not change it.
    if (this.DESCRIPTOR == null)
    {
      Descriptor descriptor = new Descriptor();

      Option option = descriptor.addOption(lsm.
          getString("option.1"));
      Group group = option.addGroup(lsm.
          getString("group.1"));

      Parameter parm = group.addParameter("DataBaseDriver", "Database Driver", "string");
      parm.setDescription(lsm.getString("parm.driver.desc"));

      parm = group.addParameter("DataBaseURL", "Database URL", "string");
      parm.setDescription(lsm.getString("parm.url.desc"));

      // User name and password are optional; the driver and URL keep the Descriptor's default
      // required setting.
      parm = group.addParameter("user", "User name", "string");
      parm.setRequired(false);

      parm = group.addParameter("password", "Password", "passwd");
      parm.setRequired(false);

      this.DESCRIPTOR = descriptor.toXML();
    }
  } //end of lazyDescriptor()

  public String parametersDescription()
  {
    this.logger.info(this.lsm.getString("info.parametersDescription"));
    lazyDescriptor();
    return this.DESCRIPTOR;
  } //end of parametersDescription()

  public void init(IConfig config) throws IllegalArgumentException
  {
    // The runtime is created before anything that may throw, so activate after a failed init still
    // finds a runtime but fails mustBeInitialized.
    runtime = new BaanAdapterRuntime();
    this.logger = config.getContainerServices().getLogger();
    this.logger.info("init() called.");
    try
    {
      this.lsm = LocaleStringManager.getManager(this, "iwbaanlocale", config.getLocale());
    }
    catch (Exception e)
    {
      logger.fatal("Problem loading LocaleStringManager.", e);
      throw new IllegalStateException( (new StringBuffer("Problem loading LocaleStringManager. ")).append(e.getMessage()).toString());
    }

    if (lsm == null)
    {
      logger.fatal("LocaleStringManager is null.");
      throw new IllegalStateException("LocaleStringManager is null. ");
    }

    xmlroot = new BaanRoot(this.logger, this.lsm);

  } //end of init()

  public void destroy()
  {} //end of destroy()

  public IDesignNode[] explore()
  {
    this.mustBeActive();
    return xmlroot.explore();
  } //end of explore()

  public void activate(Map parameters) throws IllegalStateException
  {
    mustBeInitialized();
    // active is set only after runtime.init returns, so a failing runtime init leaves the adapter
    // inactive.
    runtime.init(logger, parameters);
    active = true;
  } //end of activate()

  /**
   * Searches the design tree with the provided location.
   *
   * @param location
   *     unique path identifier for the node of interest
   * @return result (<TT>null</TT> if not found)
   */
  public IDesignNode lookup(String location)
  {
    this.mustBeActive();
    if (location == null)
      throw new IllegalArgumentException(this.lsm.getString("ex.nulllocation"));
    // A location without '/' can never match a node and returns null.
    int idxLOC_SEPARATOR = location.indexOf(LOC_SEPARATOR, 0);
    if (idxLOC_SEPARATOR == -1)
      return null;

    int i, size; // used in following loops

    // Builds every prefix ending before a '/'. For "/A/B/C" the prefixes are "/A", "/A/B" and then
    // the full "/A/B/C".
    List locationParts = new ArrayList();
    // 0th character of the location is '/'.
    for (i = 1; i < location.length(); i++)
    {
      char c = location.charAt(i);
      if (c == LOC_SEPARATOR_CHAR)
      {
        locationParts.add(location.substring(0, i));
        logger.debug(new StringBuffer("Added location part: ").append(location.substring(0, i)).toString());
      }
    }
    locationParts.add(location);
    logger.debug(new StringBuffer("Added final location part: ").append(location).toString());

    //Start Exploring the repository for the location

    this.explore();
    IDesignNode node;

    for (i = 0, size = locationParts.size(); i < size; i++)
    {
      // Each prefix is resolved in turn and its children are read; a missing level stops the
      // search with null.
      node = xmlroot.lookup( (String)locationParts.get(i));
      if (node == null)
        return null;
      else
        node.children();
    }

    //Repository is updated
    return xmlroot.lookup(location);

  } //end of lookup()

  /**
   * Processes a request with this Adapter by passing it to the adapter runtime.
   *
   * @param rIn
   *     the request to process
   * @param rOut
   *     the response returned from the processing of the request
   * @param ctx
   *     the client context
   * @throws AdapterException
   *     the request document has no XML root node, or the Adapter encountered an exception while processing the
   *     request (refer to the exception type for more details)
   */
  public void process(IDocument rIn, IDocument rOut, IContext ctx) throws AdapterException
  {
    // An input with no root tree is rejected as a client error before the runtime sees it.
    if (rIn.getRootTree() == null)
      throw new AdapterException("Document 'in' has no XML root node.", AdapterException.CLIENT);
    runtime.process(rIn, rOut);
  } //end of process()

  /**
   * Passivates this Adapter.  This marks the Adapter as inactive.
   */
  public void passivate()
  {
    this.active = false;
  } //end of passivate()

  /**
   * Gets a {@link com.cydetia.adapters.ILocalTransaction}.
   *
   * @return an <EM>ILocalTransaction</EM>
   * @throws UnsupportedOperationException
   *     if Adapter is non-transactional
   */
  public ILocalTransaction getLocalTransaction()
      throws UnsupportedOperationException
  {
    // This adapter has no local transactions; TransactionImpl catches this and runs without one.
    throw new UnsupportedOperationException(lsm.getString("ex.nontransactional"));
  } //end of getLocalTransaction()

  /**
   * Gets an XAResource.
   *
   * @return always <EM>null</EM>; this Adapter is not XA-capable
   */
  public XAResource getXAResource()
      throws UnsupportedOperationException
  {
    return null;
  } //end of getXAResource()

  /**
   * Get an implementation of {@link com.cydetia.adapters.IAdapterMetaData}.
   *
   * @return an <EM>IAdapterMetaData</EM>
   */
  public IAdapterMetaData getMetaData()
  {
    return new AdapterMetaData(this.lsm);
  } //end of getMetaData()

  private final void initFields()
  {
    this.active = false;
  }

  public BaanAdapter()
  {
    initFields();
  }
}
