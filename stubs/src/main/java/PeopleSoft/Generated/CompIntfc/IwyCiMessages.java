/*
 * Stand-in for the PeopleSoft component interface binding IwyCiMessages (the IWY_CI_MESSAGES interface), as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

import psft.pt8.joa.CICollection;
import psft.pt8.joa.CompIntfc;

public class IwyCiMessages extends CompIntfc implements IIwyCiMessages
{
	public void setMsgname(String value)
	{
		setPropertyByName("MSGNAME", value);
	}

	public String getMsgname()
	{
		return (String) getPropertyByName("MSGNAME");
	}

	public void setApmsgver(String value)
	{
		setPropertyByName("APMSGVER", value);
	}

	public String getApmsgver()
	{
		return (String) getPropertyByName("APMSGVER");
	}

	public IIwyCiMessagesCollection find()
	{
		return new IwyCiMessagesCollection((CICollection) super.find());
	}

	public IIwyCiMessagesIwyPsmsgfldVwCollection getIwyPsmsgfldVw()
	{
		return new IwyCiMessagesIwyPsmsgfldVwCollection((CICollection) getPropertyByName("IWY_PSMSGFLD_VW"));
	}
}

class IwyCiMessagesCollection extends CICollection implements IIwyCiMessagesCollection
{
	IwyCiMessagesCollection(CICollection c)
	{
		super(c);
	}

	public IIwyCiMessages item(long index)
	{
		return (IIwyCiMessages) super.item(index);
	}
}

class IwyCiMessagesIwyPsmsgfldVwCollection extends CICollection implements IIwyCiMessagesIwyPsmsgfldVwCollection
{
	IwyCiMessagesIwyPsmsgfldVwCollection(CICollection c)
	{
		super(c);
	}

	public IIwyCiMessagesIwyPsmsgfldVw item(long index)
	{
		return (IIwyCiMessagesIwyPsmsgfldVw) super.item(index);
	}
}
