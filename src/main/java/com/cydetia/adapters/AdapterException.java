package com.cydetia.adapters;

/**
  Exception thrown when an adapter fails to process a message.

  The error value tells whether the problem lies with the client, the server,
  or whether the message may be retried. The adapter specific error code and
  the EIS vendor exception are carried along when available.
*/
public class AdapterException extends Exception
{

  /**
   * Fixed set of error values; the private AdapterError constructor means no other values can be
   * made, so callers may compare them by reference.
   */
  public static final AdapterError CLIENT = new AdapterError("Client", null);
  /**
   * Same code as CLIENT with an Authentication subcode; toString gives "Client.Authentication".
   */
  public static final AdapterError CLIENT_AUTHENTICATION = new AdapterError("Client", "Authentication");
  public static final AdapterError SERVER = new AdapterError("Server", null);
  /**
   * Marks a server failure that may be retried; toString gives "Server.Retry".
   */
  public static final AdapterError SERVER_RETRY = new AdapterError("Server", "Retry");
  

  /** Brief description of the problem. */
  private AdapterError error;

  /** Adapter specific error code. */
  private String adapterCode;
  
  /** EIS vendor exception. */
  private Throwable t;


  /**
    Return an AdapterError. If the error can be recovered from the
    value will be Server.Retry, otherwise it will be Server. If there
    is a problem with security the value will be Client.Authentication.
  */
  public AdapterError getError()
  {
    return error;
  }

  /**
    Returns the adapter specific error code.
    This value should be null if the adapter does not support reporting
    adapter specific error codes.

    Return adapter specific error code.
  */
  public String getAdapterCode()
  {
    return adapterCode;
  }

  /**
    Return the EIS vendor's exception.
    This value should be null if the EIS
    does not throw an exception relating to the failed process method.

    @return EIS vendor's exception.
  */
  public Throwable getVendorThrowable()
  {
    return t;
  }


  /**
   * Builds one "label: value" line per field, each ended by the platform line separator; the
   * message line is left out when the message is null, while the other fields print "null" when
   * unset.
   */
  public String toString()
  {
    String NEWLINE = System.getProperty("line.separator");
    StringBuffer sb = new StringBuffer();

    if( getMessage()!= null )
    {
      sb.append(new StringBuffer("getMessage(): ").append(getMessage()).toString());
      sb.append(NEWLINE);
    }
    // The label says int, but what gets appended is AdapterError.toString(), such as
    // "Server.Retry".
    sb.append(new StringBuffer("int getError(): ").append(getError()).toString());
    sb.append(NEWLINE);
    sb.append(new StringBuffer("getAdapterCode(): ").append(getAdapterCode()).toString());
    sb.append(NEWLINE);
    sb.append(new StringBuffer("getVendorThrowable(): ").append(getVendorThrowable()).toString());
    sb.append(NEWLINE);

    return sb.toString();
  }


  /**
   * Prints one exception from each of the four constructors to show the toString layout.
   */
  public static void main(String args[])
  {
    System.out.println("----------------------------------------------------");
    System.out.println("AdapterException(msg, error)");
    System.out.println(new AdapterException("Problem processing message.", CLIENT_AUTHENTICATION));
    System.out.println("----------------------------------------------------");
    System.out.println("AdapterException(msg, error, t)");
    System.out.println(new AdapterException("Problem processing message.", CLIENT_AUTHENTICATION, new IllegalStateException("adapter EIS t")));
    System.out.println("----------------------------------------------------");
    System.out.println("AdapterException(msg, error, adapterCode, t)");
    System.out.println(new AdapterException("Problem processing message.", SERVER, "ADAPTER:001", new IllegalStateException("adapter EIS t")));
    System.out.println("----------------------------------------------------");
    System.out.println("AdapterException(msg, error, adapterCode)");
    System.out.println(new AdapterException("Problem processing message.", SERVER, "ADAPTER:001"));
  }


/**
  Brief description of the throwable problem.
*/
public static class AdapterError
{
  private final String code;
  private final String subcode;

  public String getCode()
  {
    return code;
  }

  public String getSubcode()
  {
    return subcode;
  }
  
  /**
   * Joins code and subcode with a dot, or gives the code alone when the subcode is null, e.g.
   * "Server" or "Server.Retry".
   */
  public String toString()
  {
    return new StringBuffer()
      .append(code)
      .append(subcode==null?(""):new StringBuffer(".").append(subcode).toString())
      .toString();
  }
  
  private AdapterError(String code, String subcode)
  {
    this.code = code;
    this.subcode = subcode;
  }
}


  /**
	  Instantiate an exception with a given message and error value.
	  This is used when the error can only be one of the values in
  	<see cref="AdapterError"/>.
  	
  	@param msg
	    Message describing the error.
	  
	  @param error
			One of the values in <see cref="AdapterError"/>.
  */
  public AdapterException(String msg, AdapterError error) 
  {
    // Fields not set by a constructor stay null, and the getters return null for them.
    super(msg);
    this.error = error;
  }


  /**
	  Instantiate an exception with a given message and error value.
	  This is used when the error can only be one of the values in
  	<see cref="AdapterError"/>.
	
  	@param msg
  		Message describing the error.

  	@param error
			One of the values in <see cref="AdapterError"/>.

		@param t
			EIS vendor exception.
  */
  public AdapterException(String msg, AdapterError error,Throwable t) 
  {
    super(msg);
    this.error = error;
    this.t = t;
  }


  /**
	  Instantiate an exception with a given message, error value, and
  	the adapter specific error code. This signature should only be used
  	if the adapter supports error codes.
	  
  	@param msg
	    Message describing the error.
	  
	  @param error
			One of the values in <see cref="AdapterError"/>.

		@param adapterCode
			Adapter specific error code.
  */
  public AdapterException(String msg, AdapterError error, String adapterCode) 
  {
    super(msg);
    this.error = error;
    this.adapterCode = adapterCode;
  }


  /**
    Instantiate an exception with a given message and error value.
	  This is used when the error can only be one of the values in
  	<see cref="AdapterError"/>.
  	@param msg
		  Message describing the error.
	  @param error
  		One of the values in <see cref="AdapterError"/>.
		@param adapterCode
	 		Adapter specific error code.
		@param t
	  	EIS vendor exception.
  */
  public AdapterException(String msg, AdapterError error, String adapterCode,Throwable t) 
  {
    super(msg);
    this.error = error;
    this.adapterCode = adapterCode;
    this.t = t;
  }

}
