/*
 * Stand-in for a generated JD Edwards interop class: the data structure of the business
 * function CalculateExtendedPrice of the sample repository (home/jde/SALES.xml).
 */
package com.jdedwards.application.interop.sales;

import com.jdedwards.system.kernel.DSInterface;

import java.math.BigDecimal;

public class DSExtendedPrice implements DSInterface {

	public BigDecimal mnQuantity;
	public BigDecimal mnUnitPrice;
	public BigDecimal mnDiscountPercent;
	public BigDecimal mnExtendedPrice;

	public String getFormatString() {
		return "mmmm";
	}
}
