/*
 * Stand-in for the PeopleSoft component interface binding IwyCiAttributes1lvlonlyIwyPsbcitemVw (a row of IWY_CI_ATTRIBUTES_1LVLONLY's IWY_PSBCITEM_VW), as Application Designer would
 * generate it for the interfaces of the stand-in application server (psft.pt8.joa.Repository).
 */
package PeopleSoft.Generated.CompIntfc;

public class IwyCiAttributes1lvlonlyIwyPsbcitemVw extends IwyCiAttributesIwyPsbcitemVw
	implements IIwyCiAttributes1lvlonlyIwyPsbcitemVw
{
}
