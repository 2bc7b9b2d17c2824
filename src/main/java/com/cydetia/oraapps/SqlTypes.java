package com.cydetia.oraapps;

import java.lang.reflect.Field;
import java.sql.Types;

/**
 * Names of the java.sql.Types codes, for the "SQL Type" column of the table properties.
 */
public class SqlTypes
{
	/**
	 * The name of the java.sql.Types constant for the code, for example "VARCHAR"; a code that
	 * java.sql.Types lacks (a vendor type) is given as its number.
	 */
	public static String toString(int sqlType)
	{
		Field[] fields = Types.class.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			try
			{
				// Only int fields are compared; null is the instance because the fields are
				// static.
				if (fields[i].getType() == int.class && fields[i].getInt(null) == sqlType)
					return fields[i].getName();
			}
			catch (IllegalAccessException e)
			{
			}
		}
		// For example, a code of no constant gives its digits as text.
		return String.valueOf(sqlType);
	}
}
