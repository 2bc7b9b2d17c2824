/*
 * Stand-in for a generated JD Edwards interop class: the data structure of the business
 * function GetJulianDate of the sample repository (home/jde/SALES.xml).
 */
package com.jdedwards.application.interop.sales;

import com.jdedwards.system.kernel.DSInterface;

import java.math.BigDecimal;
import java.util.Date;

public class DSJulianDate implements DSInterface {

	public Date jdDate;
	public BigDecimal mnJulianDate;

	public String getFormatString() {
		return "dm";
	}
}
