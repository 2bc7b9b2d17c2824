/*
 * Stand-in for the PeopleSoft component interface binding IwyCiAttributes (the IWY_CI_ATTRIBUTES interface), as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

import psft.pt8.joa.CICollection;
import psft.pt8.joa.CompIntfc;

public class IwyCiAttributes extends CompIntfc implements IIwyCiAttributes
{
	public void setBcname(String value)
	{
		setPropertyByName("BCNAME", value);
	}

	public String getBcname()
	{
		return (String) getPropertyByName("BCNAME");
	}

	public IIwyCiAttributesCollection find()
	{
		return new IwyCiAttributesCollection((CICollection) super.find());
	}

	public IIwyCiAttributesIwyPsbcitemVwCollection getIwyPsbcitemVw()
	{
		return new IwyCiAttributesIwyPsbcitemVwCollection((CICollection) getPropertyByName("IWY_PSBCITEM_VW"));
	}
}

class IwyCiAttributesCollection extends CICollection implements IIwyCiAttributesCollection
{
	IwyCiAttributesCollection(CICollection c)
	{
		super(c);
	}

	public IIwyCiAttributes item(long index)
	{
		return (IIwyCiAttributes) super.item(index);
	}
}

class IwyCiAttributesIwyPsbcitemVwCollection extends CICollection implements IIwyCiAttributesIwyPsbcitemVwCollection
{
	IwyCiAttributesIwyPsbcitemVwCollection(CICollection c)
	{
		super(c);
	}

	public IIwyCiAttributesIwyPsbcitemVw item(long index)
	{
		return (IIwyCiAttributesIwyPsbcitemVw) super.item(index);
	}
}
