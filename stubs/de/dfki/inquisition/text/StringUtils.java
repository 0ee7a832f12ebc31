/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.text;

public class StringUtils
{
	public static boolean nullOrWhitespace(String strText)
	{
		return strText == null || strText.trim().isEmpty();
	}

	/** The number with thousands separators, e.g. 1,234,567. */
	public static String beautifyNumber(long lNumber)
	{
		return String.format("%,d", lNumber);
	}
}
