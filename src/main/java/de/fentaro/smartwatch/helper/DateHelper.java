/*
 * Formats Joda-Time dates and times as short display strings and compares them by calendar day or
 * by elapsed time, using shared immutable formatters that the static methods reuse.
 */
package de.fentaro.smartwatch.helper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateHelper
{
	private static final DateTimeFormatter fullDateFormat = DateTimeFormat.forPattern("EEEE, dd.MMMM");
	private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("E, dd.MM");
	private static final DateTimeFormatter hourMinuteFormat = DateTimeFormat.forPattern("HH:mm");

	/**
	 * True when both values fall on the same year and day of year, each read in its own time zone.
	 */
	public static boolean isDateTimeOnSameDay(DateTime dt, DateTime day)
	{
		return day.getYear() == dt.getYear() && day.getDayOfYear() == dt.getDayOfYear();
	}

	/**
	 * Compares calendar days only, ignoring time of day, and both bounds are inclusive, so a time
	 * late on the end day still counts.
	 */
	public static boolean isDateOnlyInInterval(DateTime toCheck, DateTime start, DateTime end)
	{
		//check the day against start and end date
		boolean startInRange = ((toCheck.getYear() == start.getYear() && toCheck
				.getDayOfYear() >= start
				.getDayOfYear()) || start.getYear() < toCheck.getYear()) ? true
				: false;
		boolean endInRange = ((toCheck.getYear() == end.getYear() && toCheck
				.getDayOfYear() <= end
				.getDayOfYear()) || end.getYear() > toCheck.getYear()) ? true
				: false;
		return (startInRange && endInRange) ? true : false;
	}

	/**
	 * Fills the result from the first positive entry of values[0] to values[3]; for example, {0,
	 * 2, 5, 0} gives {"2", "05", "STD"}, and all zeros keep {"0", "", "SEK"}.
	 */
	public static String[] getTime( long[] values)
	{
		String[] data = {"0", "", "SEK"};
		if (values[0] > 0)
		{
			data[0] = String.valueOf(values[0]);
			data[2] = "TAGE";
		} else if (values[1] > 0)
		{
			data[0] = String.valueOf(values[1]);
			data[1] = leadingZero(values[2]);
			data[2] = "STD";
		} else if (values[2] > 0)
		{
			data[0] = String.valueOf(values[2]);
			data[2] = "MIN";
		} else if (values[3] > 0)
		{
			data[0] = String.valueOf(values[3]);
		}
		return data;
	}

	public static String dateAsString(DateTime date)
	{
		return dateFormat.print(date);
	}

	public static String dateNowFull()
	{
		return fullDateFormat.print(new DateTime(DateTimeZone.getDefault()));
	}

	public static String timeAsString(DateTime time)
	{
		return hourMinuteFormat.print(time);
	}

	public static String fullDateAsString(DateTime date)
	{
		return fullDateFormat.print(date);
	}

	/**
	 * Pads single digits, so 7 becomes "07" and 12 stays "12".
	 */
	public static String leadingZero(long remaining)
	{
		return remaining > 9 ? String.valueOf(remaining) : "0" + remaining;
	}

	public static int getIntervalMinutes(DateTime oldDate, DateTime newDate)
	{
		// Interval rejects a newDate earlier than oldDate, so callers must pass them in order.
		Interval interval = new Interval(oldDate, newDate);
		Minutes.minutesBetween(newDate, oldDate);
		// The period built from the duration keeps whole hours without folding them into days, so
		// 26 hours 5 minutes gives 1565.
		return interval.toDuration().toPeriod().getHours() * 60 + interval.toDuration().toPeriod().getMinutes();
	}

	public static boolean isTimeBefore(DateTime dt1, DateTime dt2)
	{
		return dt1.isBefore(dt2) ;
	}
}
