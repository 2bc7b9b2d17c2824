/*
 * Stand-in for the PeopleSoft component interface binding CustomerInfoCustPhone (a row of CUSTOMER_INFO's CUST_PHONE), as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

import psft.pt8.joa.CIRow;

public class CustomerInfoCustPhone extends CIRow
{
	public String getPhoneType()
	{
		return (String) getPropertyByName("PHONE_TYPE");
	}

	public void setPhoneType(String value)
	{
		setPropertyByName("PHONE_TYPE", value);
	}

	public String getPhone()
	{
		return (String) getPropertyByName("PHONE");
	}

	public void setPhone(String value)
	{
		setPropertyByName("PHONE", value);
	}
}
