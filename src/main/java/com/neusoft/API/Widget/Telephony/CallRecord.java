/*
 * Holds one call-log entry. TelephonyJS fills the package-visible fields directly from a cursor,
 * and the page reads them through the getters. Used as a search filter, a null or empty string or
 * a zero number means that field is not compared.
 */
package com.neusoft.API.Widget.Telephony;

import android.content.Context;

/*
 * One call-log entry. As the comparison record of findCallRecords, every field that is set
 * narrows the search.
 */
public class CallRecord {

	String callRecordAddress = null;
	String callRecordId = null;
	String callRecordName = null;
	/**
	 * One of the CallRecordTypes names.
	 */
	String callRecordType = null;
	/**
	 * Seconds the call lasted; 0 also means no duration filter in findCallRecords.
	 */
	long durationSeconds = 0;
	/**
	 * Milliseconds since the epoch.
	 */
	long startTime = 0;

	/**
	 * The context is not used.
	 */
	public CallRecord(Context context) {
	}

	public String getCallRecordAddress() {
		return callRecordAddress;
	}

	public void setCallRecordAddress(String value) {
		callRecordAddress = value;
	}

	public String getCallRecordId() {
		return callRecordId;
	}

	public void setCallRecordId(String value) {
		callRecordId = value;
	}

	public String getCallRecordName() {
		return callRecordName;
	}

	public void setCallRecordName(String value) {
		callRecordName = value;
	}

	public String getCallRecordType() {
		return callRecordType;
	}

	public void setCallRecordType(String value) {
		callRecordType = value;
	}

	public long getDurationSeconds() {
		return durationSeconds;
	}

	public void setDurationSeconds(long value) {
		durationSeconds = value;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long value) {
		startTime = value;
	}
}
