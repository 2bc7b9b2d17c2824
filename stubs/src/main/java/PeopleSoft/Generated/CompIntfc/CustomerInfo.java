/*
 * Stand-in for the PeopleSoft component interface binding CustomerInfo (the CUSTOMER_INFO interface), as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

import java.math.BigDecimal;

import psft.pt8.joa.CompIntfc;

public class CustomerInfo extends CompIntfc
{
	public String getCustId()
	{
		return (String) getPropertyByName("CUST_ID");
	}

	public void setCustId(String value)
	{
		setPropertyByName("CUST_ID", value);
	}

	public String getName1()
	{
		return (String) getPropertyByName("NAME1");
	}

	public void setName1(String value)
	{
		setPropertyByName("NAME1", value);
	}

	public String getCity()
	{
		return (String) getPropertyByName("CITY");
	}

	public void setCity(String value)
	{
		setPropertyByName("CITY", value);
	}

	public BigDecimal getCreditLimit()
	{
		return (BigDecimal) getPropertyByName("CREDIT_LIMIT");
	}

	public void setCreditLimit(BigDecimal value)
	{
		setPropertyByName("CREDIT_LIMIT", value);
	}

	public Object getCustPhone()
	{
		return getPropertyByName("CUST_PHONE");
	}
}
