/*
 * Stand-in for the PeopleSoft component interface binding IwyCiAttributesIwyPsbcitemVw (a row of IWY_CI_ATTRIBUTES's IWY_PSBCITEM_VW), as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

import java.math.BigDecimal;

import psft.pt8.joa.CIRow;

public class IwyCiAttributesIwyPsbcitemVw extends CIRow implements IIwyCiAttributesIwyPsbcitemVw
{
	public String getBcitemname()
	{
		return (String) getPropertyByName("BCITEMNAME");
	}

	public String getBcitemparent()
	{
		return (String) getPropertyByName("BCITEMPARENT");
	}

	public String getRecname()
	{
		return (String) getPropertyByName("RECNAME");
	}

	public String getFieldname()
	{
		return (String) getPropertyByName("FIELDNAME");
	}

	/** 1 get key, 2 create key, 5 find key, 4 property */
	public BigDecimal getBctype()
	{
		return (BigDecimal) getPropertyByName("BCTYPE");
	}

	public BigDecimal getBcscroll()
	{
		return (BigDecimal) getPropertyByName("BCSCROLL");
	}

	public BigDecimal getFieldtype()
	{
		return (BigDecimal) getPropertyByName("FIELDTYPE");
	}
}
