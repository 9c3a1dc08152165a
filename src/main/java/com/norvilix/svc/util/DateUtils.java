/*
 * Static date helpers built around a process-wide clock offset. setReferenceTime records how far
 * the system clock is from a given time, and currentTimeMillis, now, after and before subtract
 * that offset. Formatting uses FastDateFormat, parsing uses SimpleDateFormat in the default zone,
 * and utc and local shift values by the default zone offset. After disableReferenceTime, further
 * setReferenceTime calls are ignored, but an offset already set stays in effect.
 */
package com.norvilix.svc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.time.FastDateFormat;

public class DateUtils {
	
	private static Date referenceTime = null;
	/**
	 * Milliseconds subtracted from the system clock; it is 0 until setReferenceTime succeeds.
	 */
	private static long offset = 0;
	private static boolean disableReferenceTime;
	
	//  Test if the two Date objects 'represent' the same date (same millisecond value).
	//  Two nulls are regarded as equal.
	public static boolean equals(Date object1, Date object2) {
		if (object1 == object2)
			return true;

		if (object1 == null || object2 == null)
			return false;

		return object1.getTime() == object2.getTime();
	}
	
	public static long currentTimeMillis() {
		return System.currentTimeMillis() - offset;
	}
	public static Date now() {
		return new Date(currentTimeMillis());
	}
	
	public static Date getReferenceTime() {
		return referenceTime;
	}
	public static void setReferenceTime(Date _referenceTime) {
		if (disableReferenceTime)
			return;
		
		referenceTime = _referenceTime;
		// Example: system clock 1,000,000 and reference 400,000 give offset 600,000, so a later
		// system time of 1,005,000 reads as 405,000. referenceTime itself stays at the value
		// given.
		offset = System.currentTimeMillis() - _referenceTime.getTime();
	}
	public static void setReferenceTimeGMT(String _referenceTime) throws ParseException {
		// Parses the XML Schema dateTime form, honouring any zone offset written in the string.
		Calendar c = DatatypeConverter.parseDateTime(_referenceTime);
		setReferenceTime(c.getTime());
	}
	public static String format(String format, Date date) {
		return format(format, date.getTime());
	}
	public static String format(String format, long date) {
		// FastDateFormat instances are cached per pattern, safe to share across threads, and
		// format in the default time zone.
		return FastDateFormat.getInstance(format).format(date);
	}
	public static String stdFormat(Calendar calendar) {
		if (calendar == null)
			return "null";
		return format("yyyy-MM-dd HH:mm:ss", calendar.getTime());
	}
	public static String stdFormat(Date date) {
		if (date == null)
			return "null";
		return format("yyyy-MM-dd HH:mm:ss", date);
	}
	public static String stdFormat(long date) {
		return format("yyyy-MM-dd HH:mm:ss", new Date(date));
	}
	
	public static long utc(long local) {
		TimeZone z = TimeZone.getDefault();
		// Example: in a zone at +9 hours, a local value of 32,400,000 ms gives 0.
		int offset = z.getOffset(local);
		return local - offset;
	}
	public static long local(long utc) {
		TimeZone z = TimeZone.getDefault();
		int offset = z.getOffset(utc);
		return utc + offset;
	}
	public static long offset() {
		TimeZone z = TimeZone.getDefault();
		return z.getOffset(System.currentTimeMillis());
	}
	
	public static Date parse(String date) throws ParseException {
		return parse(date, "yyyy-MM-dd HH:mm:ss");
	}
	public static Date parse(String date, String format) throws ParseException {
		return new SimpleDateFormat(format).parse(date); // default is local machine time zone, when use utc() or local(), you must know what are you doing. 
	}
	
	public static long diff(Date f, Date g) {
		// The result is positive when f is later than g.
		return f.getTime()-g.getTime();
	}
	
	public static void disableReferenceTime() {
		disableReferenceTime = true;
	}
	
	/**
	 * Drops milliseconds from the offset-adjusted now before adding. Example: 12:00:05.700 with 10
	 * gives 12:00:15.000; negative seconds move back, which before relies on.
	 */
	public static Date after(int seconds) {		
		Calendar start = Calendar.getInstance();
		start.setTime(DateUtils.now());
		start.clear(Calendar.MILLISECOND);
		start.add(Calendar.SECOND, seconds);
		
    	return start.getTime();
	}
	public static Date before(int seconds) {
		return after(-seconds);
	}	
	
	public static Date afterOfDate(Date date, int seconds) {
		Calendar start = Calendar.getInstance();
		start.setTime(date);
		start.clear(Calendar.MILLISECOND);
		start.add(Calendar.SECOND, seconds);
		
    	return start.getTime();
	}
	public static Date beforeOfDate(Date date, int seconds) {
		return afterOfDate(date, -seconds);
	}
	
	public static Date min(Date a, Date b) {
		// When both times are equal, min returns a and max returns b.
		return (a.getTime() > b.getTime()) ? b : a;
	}
	public static Date max(Date a, Date b) {
		return (a.getTime() > b.getTime()) ? a : b;
	}
	
}
