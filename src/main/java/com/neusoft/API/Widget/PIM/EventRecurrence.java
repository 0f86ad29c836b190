/*
 * Parses a recurrence rule string into a frequency and a list of BYDAY entries, then answers two
 * pattern questions about it. parse must run before the questions, and each call clears the
 * previous result.
 */
package com.neusoft.API.Widget.PIM;

import java.util.Arrays;

/**
 * Reads the FREQ and BYDAY parts of an RFC 2445 RRULE such as
 * "FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR"; other parts are ignored.
 */
public class EventRecurrence {
	public static final int SECONDLY = 1;
	public static final int MINUTELY = 2;
	public static final int HOURLY = 3;
	public static final int DAILY = 4;
	public static final int WEEKLY = 5;
	public static final int MONTHLY = 6;
	public static final int YEARLY = 7;

	/**
	 * Ordered so that index + 1 is the matching constant: "WEEKLY" is at index 4, so freq becomes
	 * 5.
	 */
	private static final String[] FREQS = { "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY" };

	/**
	 * One of the constants above, or 0 when the rule names no known frequency.
	 */
	public int freq = 0;

	/**
	 * The BYDAY entries as written, e.g. "MO" or "-1FR"; empty when there is no BYDAY.
	 */
	private String[] byday = new String[0];

	/**
	 * A null rule, as an event that does not repeat has, names no frequency.
	 */
	public void parse(String recur) {
		freq = 0;
		byday = new String[0];
		// String.valueOf turns null into "null", which has no FREQ part, so freq stays 0;
		// upper-casing lets "freq=daily" match too.
		for (String part : String.valueOf(recur).toUpperCase().split(";")) {
			if (part.startsWith("FREQ=")) {
				String value = part.substring(5);
				for (int i = 0; i < FREQS.length; i++) {
					if (FREQS[i].equals(value))
						freq = i + 1;
				}
			} else if (part.startsWith("BYDAY=")) {
				byday = part.substring(6).split(",");
			}
		}
	}

	/**
	 * True for a weekly rule on exactly Monday to Friday.
	 */
	public boolean repeatsOnEveryWeekDay() {
		// The length check together with containsAll means exactly the five weekdays:
		// "MO,TU,WE,TH,MO" has five entries but lacks FR.
		if (freq != WEEKLY || byday.length != 5)
			return false;
		return Arrays.asList(byday).containsAll(Arrays.asList("MO", "TU", "WE", "TH", "FR"));
	}

	/**
	 * True for a monthly rule on one numbered weekday, e.g. "BYDAY=2TU" (the second Tuesday).
	 */
	public boolean repeatsMonthlyOnDayCount() {
		// A plain day code is two letters, so a longer entry carries a count such as "2TU" or
		// "-1FR".
		return freq == MONTHLY && byday.length == 1 && byday[0].length() > 2;
	}
}
