/*
 * Static helpers that convert names between underscore-separated and mixed-case forms.
 */
package com.cydetia.adapter.psoft;

public class SchemaHelper
{
  /**
   * Each underscore-separated segment keeps its first character and lowercases the rest, so
   * CUST_ORDER_ID gives CustOrderId. A name without underscores that has a lowercase letter is
   * returned as is.
   */
  public static String AdjustName(String name)
  {
    String newname = ""; //$NON-NLS-1$

    String left = name;
    String head = "";
    String tmp1 = "";
    String tail = "";
    int j = 0;
    int i = 0;
    i = name.indexOf("_");
    if (i < 0) {
      String upname = name.toUpperCase();
      if (!(name.equals(upname))) {
        newname = name;
        return newname;
      }
    }
    while (i >= 0) {
      String tmp = name.substring(j, i);
      left = name.substring(i + 1);
      head = tmp.substring(0, 1);
      tmp1 = tmp.substring(1, i - j);
      tail = tmp1.toLowerCase();
      newname = newname + head + tail;
      j = i + 1;
      i = name.indexOf("_", i + 1);
    }
    head = left.substring(0, 1);
    tmp1 = left.substring(1);
    tail = tmp1.toLowerCase();
    newname = newname + head + tail;

    return newname;
  }

  /**
   * Converts a mixed-case name to underscore form. Lowercase letters are uppercased and any other
   * character gets a leading underscore, so custId gives cUST_ID. With undigit false, the first
   * digit of a run also gets an underscore, giving aDDR_2_LINE for addr2Line; otherwise the result
   * is aDDR2_LINE. The name must be non-empty.
   */
  public static String AdjustName2(String name, boolean undigit) {
    String newname = ""; //$NON-NLS-1$
    int len = name.length();
    boolean predigit = false;
    boolean cdigit = false;
    newname = name.substring(0, 1);
    for (int i = 1; i < len; i++) {
      char namech = name.charAt(i);

      boolean lower = Character.isLowerCase(namech);
      boolean digit = Character.isDigit(namech);
      if ((!(predigit)) && (digit))
        cdigit = true;
      else {
        cdigit = false;
      }
      predigit = digit;
      if ((lower) || ((digit) && (undigit)) || ((digit) && (!(undigit)) && (!(cdigit))))
      {
        namech = Character.toUpperCase(namech);
        newname = newname + new Character(namech).toString();
      } else {
        newname = newname + '_';
        newname = newname + new Character(namech).toString();
      }

    }

    return newname;
  }
}
