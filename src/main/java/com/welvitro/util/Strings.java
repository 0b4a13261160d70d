package com.welvitro.util;

import org.apache.commons.lang.StringUtils;

public final class Strings
{
	private Strings()
	{
	}

	/**
	 * @param size a size in bytes, or with a "k", "m" or "g" suffix, such as "512k" or "5m"
	 * @return the size in bytes, or the default for null or text that is no size
	 */
	public static int parseMemorySize( String size, int defaultSize )
	{
		if( StringUtils.isBlank( size ) )
			return defaultSize;

		String text = size.trim().toLowerCase();
		long factor = 1;
		// A last character of k, m or g gives shift 0, 1 or 2, and factor 1024, 1048576 or
		// 1073741824: "512k" gives 524288.
		int shift = "kmg".indexOf( text.charAt( text.length() - 1 ) );
		if( shift >= 0 )
		{
			factor = 1L << ( 10 * ( shift + 1 ) );
			text = text.substring( 0, text.length() - 1 );
		}

		try
		{
			// Results above Integer.MAX_VALUE are capped. Text left empty after the suffix, as for
			// "k", gives the default.
			return ( int )Math.min( Long.parseLong( text.trim() ) * factor, Integer.MAX_VALUE );
		}
		catch( NumberFormatException e )
		{
			return defaultSize;
		}
	}

	/**
	 * @param wrapLineInsert the text inserted where a line is wrapped
	 * @return the space that is always printed: the HTML entity when the output is HTML (the insert
	 *         is markup or there is none), else the no-break space character
	 */
	public static String getAlwaysPrintedSpaceChar( String wrapLineInsert )
	{
		if( StringUtils.isEmpty( wrapLineInsert ) || StringUtils.containsAny( wrapLineInsert, "<&" ) )
			return "&nbsp;";
		return "\u00a0";
	}
}
