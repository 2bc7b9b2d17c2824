package com.cydetia.adapters.util;

/**
  Parse a given URL. Provide flexible support to decoding elements of a URL. 

	Supports both http and https.
*/
public class URLDecode
{
  private static final String HTTP = "http:";
  private static final String HTTPS = "https:";

  private boolean isSSL;
  private String serverAddress;
  private short serverPort;
  private String resourcePath;

	
	public boolean getIsSSL()
	{
		return isSSL;
	}

	public short getServerPort()
	{
		return serverPort;
	}

	public String getServerAddress()
	{
		return serverAddress;
	}

	public String getResourcePath()
	{
		return resourcePath;
	}


	private final void initFields()
	{
		isSSL = false;
		serverAddress = "";
		serverPort = 0;
		resourcePath = "";
	}


  public URLDecode(String url)throws Exception
  {
    initFields();
    // Must be either http or https
    if( url.startsWith(HTTP) || (isSSL=url.startsWith(HTTPS)) )
    {
      // The "//" must directly follow the scheme and a path must follow the host
      int dslash = url.indexOf("//");
      // Index 5 follows "http:" and 6 follows "https:", so the slashes must come right after the
      // scheme.
      if( dslash == 5 || dslash == 6)
      {
        final int slash = url.indexOf('/', dslash+2);

        if( slash == -1 )
          throw new Exception();
				// The port colon is found but not used, so serverAddress, serverPort and
				// resourcePath keep the values from initFields.
				final int colon = url.indexOf(':', dslash);

      }
      else
        throw new Exception();
    }
    else
      throw new Exception();

  }
}
