package com.ellefen.jdbc.base;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A TIMESTAMP value as its fields: the full year, a 0-based month, the day, hours, minutes,
 * seconds and nanos. The calendar, when given, names the zone of the fields; getMillis reads them
 * there (in the default zone without one). toTimestamp gives a java.sql.Timestamp with the same
 * fields in the default zone, and toString the JDBC escape form yyyy-mm-dd hh:mm:ss.f.
 */
public class BaseTimestamp {

	int year, month, day, hours, minutes, seconds, nanos;
	Calendar calendar;

	public BaseTimestamp(int year, int month, int day, int hours, int minutes, int seconds, int nanos, Calendar cal) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.nanos = nanos;
		calendar = cal == null ? null : (Calendar) cal.clone();
	}

	/** The fields ts has in the zone of cal (the default zone without one). */
	public BaseTimestamp(Timestamp ts, Calendar cal) {
		Calendar c = cal == null ? Calendar.getInstance() : (Calendar) cal.clone();
		c.setTimeInMillis(ts.getTime());
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		hours = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);
		seconds = c.get(Calendar.SECOND);
		nanos = ts.getNanos();
		calendar = cal == null ? null : c;
	}

	public int getYear() { return year; }
	public int getMonth() { return month; }
	public int getDate() { return day; }
	public int getHours() { return hours; }
	public int getMinutes() { return minutes; }
	public int getSeconds() { return seconds; }
	public int getNanos() { return nanos; }

	static long millis(Calendar c, int year, int month, int day, int hours, int minutes, int seconds, int nanos) {
		c.clear();
		c.set(year, month, day, hours, minutes, seconds);
		c.set(Calendar.MILLISECOND, nanos / 1000000);
		return c.getTimeInMillis();
	}

	/** The instant of the fields in the calendar's zone (the default zone without one). */
	public long getMillis() {
		Calendar c = calendar == null ? Calendar.getInstance() : (Calendar) calendar.clone();
		return millis(c, year, month, day, hours, minutes, seconds, nanos);
	}

	public Timestamp toTimestamp() {
		Timestamp t = new Timestamp(millis(Calendar.getInstance(), year, month, day, hours, minutes, seconds, 0));
		t.setNanos(nanos);
		return t;
	}

	static void pad(StringBuilder b, int v, int width) {
		String s = Integer.toString(v);
		for (int i = s.length(); i < width; i++) b.append('0');
		b.append(s);
	}

	/** yyyy-mm-dd hh:mm:ss.f, the fraction without trailing zeros (at least one digit). */
	public String toString() {
		StringBuilder b = new StringBuilder(29);
		pad(b, year, 4);
		b.append('-');
		pad(b, month + 1, 2);
		b.append('-');
		pad(b, day, 2);
		b.append(' ');
		pad(b, hours, 2);
		b.append(':');
		pad(b, minutes, 2);
		b.append(':');
		pad(b, seconds, 2);
		b.append('.');
		StringBuilder f = new StringBuilder();
		pad(f, nanos, 9);
		int end = f.length();
		while (end > 1 && f.charAt(end - 1) == '0') end--;
		b.append(f, 0, end);
		return b.toString();
	}
}
