package com.cydetia.adapters.util;

/**
 * The DOM helpers of com.cydetia.adapter.xml.DOMUtils under this package's name.
 */
public class DOMUtils extends com.cydetia.adapter.xml.DOMUtils
{
}
