package com.cydetia.afjca.novell;

import com.melnero.af.container.ContainerConstants;

import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionRequestInfo;

/**
 * iWAY AF Inbound Connection Spec. It basically captures the information
 * the adapter needs from the AS in order to run as an inbound. Basically,
 * the list of properties to be collected from the IWAFInboundConnectionSpec
 * is the same as listed below :
 * <ol>
 * <li>AdapterName</li>
 * <li>ChannelName</li>
 * <li>Disposition (RPC, etc)</li>
 * </ol>
 */
public class IWAFInboundConnectionSpec implements ConnectionSpec, ConnectionRequestInfo
{
  
    // the default log level
    private int    logLevel;
    private String logLevelStr;

    //the locale to use to create the server
    private String      language;
    private String      country;
    
    private String      adapterName;
    private String      channel;
    private String      disposition;

    public String getAdapterName()
    { return adapterName; }
    public void  setAdapterName(String adapterName)
    { this.adapterName = adapterName; }

    public String getChannel()
    { return channel; }
    public void  setChannel(String channel)
    { this.channel = channel; }

    public String getDisposition()
    { return disposition; }
    public void setDisposition(String disposition)
    { this.disposition = disposition; }


    // language
    public String getLanguage()
    { return language;  }
    public void   setLanguage(String language)
    { this.language = language;  }

    // country
    public String getCountry()
    { return country;  }
    public void   setCountry(String country)
    { this.country = country;  }

    public int    getLogLevelInt()
    { return logLevel;  }
    public String getLogLevel()
    { return logLevelStr;  }
    public void   setLogLevel(String level)
    {
	// A level that matches no name is ignored silently, and the previous level stays, by default 3
	// / "INFO".
	for(int i=0; i<ContainerConstants.LOG_LEVEL_NAME.length; i++)
	{
	    if(ContainerConstants.LOG_LEVEL_NAME[i].equalsIgnoreCase(level))
	    {
		// The numeric level is the index into LOG_LEVEL_NAME, so that array's order sets the
		// meaning of the number.
		logLevel = i;
		// The string is stored as given, in the caller's case, not the canonical name.
		logLevelStr = level;
		break;
	    }
	}
    }

    /**
     * This function checks to see if the adapter name, channel, disposition, language and
     * country are equal to this IWAFInboundConnectionSpec's values.
     *
     * @param  obj  Another IWAFInboundConnectionSpec object
     */
    public boolean equals(Object obj)
    {
	if(obj == null) return false;

	boolean eq;

	if(obj instanceof IWAFInboundConnectionSpec)
	{
	    IWAFInboundConnectionSpec other = (IWAFInboundConnectionSpec)obj;
	    eq = false;
	    
	    // Log level takes no part in equality.
	    if (!isEqual(adapterName, other.getAdapterName())) return eq;
	    if (!isEqual(channel, other.getChannel())) return eq;
	    if (!isEqual(disposition, other.getDisposition())) return eq;
	    if (!isEqual(language, other.getLanguage())) return eq;
	    if (!isEqual(country, other.getCountry())) return eq;
	    
	    eq = true;
	}
	else
	    eq = false;

	return eq;
    }
  
    /**
     * Two nulls count as equal; null against a non-null value does not.
     */
    private final static boolean isEqual(String ob1, String ob2)
    {
	if (ob1 == null)
	    return false || ob2 == null;
	return ob1.equals(ob2);
    }

    public int hashCode()

    {
        // Only adapter, channel and disposition are hashed, a subset of the fields equals()
        // compares, so equal specs still give equal hashes. Nulls become the text "null", for
        // example "null:ch1:JCA".
        String hashStr = new StringBuffer().append(adapterName).append(':').append(channel).append(':').append(disposition).toString();
        return hashStr.hashCode();
    }

    public String toString()
    {
        return new StringBuffer()
            .append("AdapterName:").append(adapterName).append('\n')
            .append("Channel:").append(channel).append('\n')
            .append("Disposition:").append(disposition).append('\n')
            .toString();
    }

    private final void init()
    { 
	// the default log level
	logLevel    = 3;
	logLevelStr = "INFO";
        
	//the locale to use to create the server
	language    = "en";
	country     = "US";
        
        adapterName = null;
        channel     = null;
        disposition = null;
    }

    /**
     * Default constructor     
     */
    public IWAFInboundConnectionSpec()
    { init(); }
}
