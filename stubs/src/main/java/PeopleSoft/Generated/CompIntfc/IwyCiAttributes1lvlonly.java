/*
 * Stand-in for the PeopleSoft component interface binding IwyCiAttributes1lvlonly (the IWY_CI_ATTRIBUTES_1LVLONLY interface), as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

import psft.pt8.joa.CICollection;
import psft.pt8.joa.CompIntfc;

public class IwyCiAttributes1lvlonly extends CompIntfc implements IIwyCiAttributes1lvlonly
{
	public void setBcname(String value)
	{
		setPropertyByName("BCNAME", value);
	}

	public String getBcname()
	{
		return (String) getPropertyByName("BCNAME");
	}

	public IIwyCiAttributes1lvlonlyCollection find()
	{
		return new IwyCiAttributes1lvlonlyCollection((CICollection) super.find());
	}

	public IIwyCiAttributes1lvlonlyIwyPsbcitemVwCollection getIwyPsbcitemVw()
	{
		return new IwyCiAttributes1lvlonlyIwyPsbcitemVwCollection((CICollection) getPropertyByName("IWY_PSBCITEM_VW"));
	}
}

class IwyCiAttributes1lvlonlyCollection extends CICollection implements IIwyCiAttributes1lvlonlyCollection
{
	IwyCiAttributes1lvlonlyCollection(CICollection c)
	{
		super(c);
	}

	public IIwyCiAttributes1lvlonly item(long index)
	{
		return (IIwyCiAttributes1lvlonly) super.item(index);
	}
}

class IwyCiAttributes1lvlonlyIwyPsbcitemVwCollection extends CICollection implements IIwyCiAttributes1lvlonlyIwyPsbcitemVwCollection
{
	IwyCiAttributes1lvlonlyIwyPsbcitemVwCollection(CICollection c)
	{
		super(c);
	}

	public IIwyCiAttributes1lvlonlyIwyPsbcitemVw item(long index)
	{
		return (IIwyCiAttributes1lvlonlyIwyPsbcitemVw) super.item(index);
	}
}
