/*
 * Parses integer strings to int, returning 0 for null, empty or unparseable input instead of
 * throwing.
 */
package com.cyroria.sou.util;

public final class NumberUtils
{
	private static Long LONG_ZERO = 0L, LONG_ONE = 1L, LONG_NEG_ONE = -1L;
	private static Integer INT_ZERO = 0, INT_ONE = 1, INT_NEG_ONE = -1;
	private static Short SHORT_ZERO = 0, SHORT_ONE = 1, SHORT_NEG_ONE = -1;
	private static Byte BYTE_ZERO = 0, BYTE_ONE = 1, BYTE_NEG_ONE = -1;
	private static Double DOUBLE_ZERO = 0.0d, DOUBLE_ONE = 1.0d, DOUBLE_NEG_ONE = -1.0d;
	private static Float FLOAT_ZERO = 0f, FLOAT_ONE = 1f, FLOAT_NEG_ONE = -1f;

	public static int parseInt( String string) {
		return parseIntOrZero( string);
	}
	
	private static int parseIntOrZero( String value)
	{
		int i;
		
		 i = 0;

		// Inputs Integer.parseInt rejects also become 0, e.g. " 7" with whitespace or
		// "3000000000", which overflows int.
		if (value != null && value.length() != 0)
		{
			try
			{
				i = Integer.parseInt(value);
			} catch (NumberFormatException nfexc) {
			}
		}

		return i;
	}
}
