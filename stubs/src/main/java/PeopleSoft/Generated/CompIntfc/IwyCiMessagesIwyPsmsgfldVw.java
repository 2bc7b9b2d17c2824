/*
 * Stand-in for the PeopleSoft component interface binding IwyCiMessagesIwyPsmsgfldVw (a row of IWY_CI_MESSAGES's IWY_PSMSGFLD_VW), as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

import java.math.BigDecimal;

import psft.pt8.joa.CIRow;

public class IwyCiMessagesIwyPsmsgfldVw extends CIRow implements IIwyCiMessagesIwyPsmsgfldVw
{
	public String getPrntrecname()
	{
		return (String) getPropertyByName("PRNTRECNAME");
	}

	public String getRecname()
	{
		return (String) getPropertyByName("RECNAME");
	}

	public String getFieldname()
	{
		return (String) getPropertyByName("FIELDNAME");
	}

	public String getXmlalias()
	{
		return (String) getPropertyByName("XMLALIAS");
	}

	public BigDecimal getFieldtype()
	{
		return (BigDecimal) getPropertyByName("FIELDTYPE");
	}

	public BigDecimal getSeqno()
	{
		return (BigDecimal) getPropertyByName("SEQNO");
	}

	public BigDecimal getFormat()
	{
		return (BigDecimal) getPropertyByName("FORMAT");
	}

	public BigDecimal getLength()
	{
		return (BigDecimal) getPropertyByName("LENGTH");
	}
}
