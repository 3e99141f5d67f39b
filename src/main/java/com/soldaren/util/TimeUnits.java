package com.soldaren.util;

/**
 * Month is a fixed 30 days and year 360, not calendar lengths. A year, 31,104,000,000 ms, exceeds
 * int range.
 */
public class TimeUnits {
	/** Number of milliseconds in a minute. */
	public static final long MILLIS_PER_MINUTE = 60000;
	/** Number of milliseconds in a hour. */
	public static final long MILLIS_PER_HOUR = 3600000;
	/** Number of milliseconds in a day. */
	public static final long MILLIS_PER_DAY = 86400000;
	/** Number of milliseconds in a week. */
	public static final long MILLIS_PER_WEEK = 7 * MILLIS_PER_DAY;
	/** Number of milliseconds in a month. */
	public static final long MILLIS_PER_MONTH = 30 * MILLIS_PER_DAY;
	/** Number of milliseconds in a year. */
	public static final long MILLIS_PER_YEAR = 360 * MILLIS_PER_DAY;
}
