/*
 * Describes a requested connection by adapter name, config, user, password, locale and log level,
 * and doubles as the ConnectionRequestInfo that ExtendManagedConnectionFactory uses to create and
 * match managed connections. Its equals and hashCode decide whether a pooled connection can be
 * reused for a request.
 */
package com.cydetia.afjca.novell;

import com.melnero.af.container.ContainerConstants;

import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionRequestInfo;

public class IWAFConnectionSpec implements ConnectionSpec, ConnectionRequestInfo
{

    public String getAdapterName()
    {
        return adapterName;
    }
    
    public void setAdapterName(String adapterName)
    {
        this.adapterName=adapterName;
    }
    
    public String getLanguage()
    {
        return language;
    }
    
    public void setLanguage(String language)
    {
        this.language=language;
    }

    public String getCountry()
    {
        return country;
    }
    
    public void setCountry(String country)
    {
        this.country=country;
    }
    
    public String getConfig()
    {
        return config;
    }
    
    public void setConfig(String config)
    {
        this.config=config;
    }
    
    public String getUserName() {
        return user;
    }

    public void setUserName(String user) {
        this.user=user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password=password;
    }


    public int getLogLevelInt()
    {
        return logLevel;
    }

    public String getLogLevel()
    {
        return logLevelStr;
    }
    
    /**
     * A null or unknown name matches nothing and leaves both fields unchanged; a match, ignoring
     * case, stores the index and the caller's spelling.
     */
    public void setLogLevel(String logLevelStr)
    {
        for(int i=0; i<ContainerConstants.LOG_LEVEL_NAME.length; i++)
        {
            if(ContainerConstants.LOG_LEVEL_NAME[i].equalsIgnoreCase(logLevelStr))
            {
                logLevel = i;
                this.logLevelStr = logLevelStr;
                break;
            }
        }
    }
    
    /**
     * Compares user, password, adapter name, config, language and country with null-safe equality;
     * log level is ignored, so specs differing only in level match the same pooled connection.
     */
    public boolean equals(Object obj)
    {
        if(obj==null) return false;
        if(obj instanceof IWAFConnectionSpec)
        {
            IWAFConnectionSpec other = (IWAFConnectionSpec)obj;
            boolean same = false;
            if(isEqual(user, other.getUserName()) &&
               isEqual(password, other.getPassword()) &&
               isEqual(adapterName, other.getAdapterName()) &&
               isEqual(config, other.getConfig()) &&
               isEqual(language, other.getLanguage()) &&
               isEqual(country, other.getCountry()) )
            {
                same = true;
            }
            return same;
        }
        else
            return false;
    }

    /**
     * Two nulls are equal; a null and a non-null are not.
     */
    private static final boolean isEqual(String left, String right)
    {
        if(left==null)
        {
            boolean result = false;
            if(right==null)
                result = true;
            return result; 
        }    
        else
        {
            return left.equals(right);
        }
    }

    
    public int hashCode()
    {
        // Uses four of the fields that equals compares, so equal specs always hash alike, while
        // specs that differ only in locale share a hash code.
        String result=new StringBuffer().append(adapterName).append(':').append(config).append(':').append(user).append(':').append(password).toString();
        return result.hashCode();
    }
    
    public String toString() {
        // The password shows as **** when set and as null when absent, so the factory's debug
        // lines never print it.
        return new StringBuffer("AdapterName:").append(adapterName).append(": Config:")
                    .append(config).append(":, User:")
                    .append(user).append(", : Password:")
                    .append(password == null ? null : "****").append(":.").toString();
    }
    
    public IWAFConnectionSpec() 
    {
        initFields();
    }


    public IWAFConnectionSpec(String user, String password)
    {
        initFields();
        this.user = user;
        this.password = password;
    }

    private final void initFields()
    {
        logLevel = 3;
        logLevelStr = "INFO";
        // These locale defaults match the fallback the factory applies, en and US.
        language="en";
        country="US";
        this.adapterName = null;
        this.config = null;
        this.user = null;
        this.password = null;
    }
    
    private int logLevel;
    private String logLevelStr;
    private String language;
    private String country;
    private String adapterName;
    private String config;
    private String user;
    private String password;

}
