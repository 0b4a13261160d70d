package com.welvitro.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates in UTC, with java.util.Date's conventions: years counted from 1900, months from 0.
 */
public final class UtcDateUtils
{
	private UtcDateUtils()
	{
	}

	/**
	 * @return now
	 */
	public static Date UTC()
	{
		return new Date();
	}

	/**
	 * @return midnight UTC of the day
	 */
	public static Date UTC( int year, int month, int day )
	{
		Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ) );
		// clear() zeroes the time fields, so the result is exactly midnight rather than the
		// current time of day.
		calendar.clear();
		// Adding 1900 undoes createYear; month stays 0-based as Calendar expects.
		calendar.set( year + 1900, month, day );
		return calendar.getTime();
	}

	/**
	 * @return the year as java.util.Date counts it: years since 1900
	 */
	public static int createYear( int year )
	{
		return year - 1900;
	}
}
