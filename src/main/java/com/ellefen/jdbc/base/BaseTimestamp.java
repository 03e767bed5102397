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

	/** The fields timestamp has in the zone of cal (the default zone without one). */
	public BaseTimestamp(Timestamp timestamp, Calendar cal) {
		Calendar zoneCalendar = cal == null ? Calendar.getInstance() : (Calendar) cal.clone();
		zoneCalendar.setTimeInMillis(timestamp.getTime());
		year = zoneCalendar.get(Calendar.YEAR);
		month = zoneCalendar.get(Calendar.MONTH);
		day = zoneCalendar.get(Calendar.DATE);
		hours = zoneCalendar.get(Calendar.HOUR_OF_DAY);
		minutes = zoneCalendar.get(Calendar.MINUTE);
		seconds = zoneCalendar.get(Calendar.SECOND);
		nanos = timestamp.getNanos();
		calendar = cal == null ? null : zoneCalendar;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDate() {
		return day;
	}

	public int getHours() {
		return hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getSeconds() {
		return seconds;
	}

	public int getNanos() {
		return nanos;
	}

	static long millis(Calendar calendar, int year, int month, int day, int hours, int minutes, int seconds, int nanos) {
		calendar.clear();
		calendar.set(year, month, day, hours, minutes, seconds);
		calendar.set(Calendar.MILLISECOND, nanos / 1000000);
		return calendar.getTimeInMillis();
	}

	/** The instant of the fields in the calendar's zone (the default zone without one). */
	public long getMillis() {
		Calendar zoneCalendar = calendar == null ? Calendar.getInstance() : (Calendar) calendar.clone();
		return millis(zoneCalendar, year, month, day, hours, minutes, seconds, nanos);
	}

	public Timestamp toTimestamp() {
		Timestamp timestamp = new Timestamp(millis(Calendar.getInstance(), year, month, day, hours, minutes, seconds, 0));
		timestamp.setNanos(nanos);
		return timestamp;
	}

	static void pad(StringBuilder builder, int number, int width) {
		String digits = Integer.toString(number);
		for (int i = digits.length(); i < width; i++) {
			builder.append('0');
		}
		builder.append(digits);
	}

	/** yyyy-mm-dd hh:mm:ss.f, the fraction without trailing zeros (at least one digit). */
	public String toString() {
		StringBuilder builder = new StringBuilder(29);
		pad(builder, year, 4);
		builder.append('-');
		pad(builder, month + 1, 2);
		builder.append('-');
		pad(builder, day, 2);
		builder.append(' ');
		pad(builder, hours, 2);
		builder.append(':');
		pad(builder, minutes, 2);
		builder.append(':');
		pad(builder, seconds, 2);
		builder.append('.');
		StringBuilder fraction = new StringBuilder();
		pad(fraction, nanos, 9);
		int end = fraction.length();
		while (end > 1 && fraction.charAt(end - 1) == '0') {
			end--;
		}
		builder.append(fraction, 0, end);
		return builder.toString();
	}
}
