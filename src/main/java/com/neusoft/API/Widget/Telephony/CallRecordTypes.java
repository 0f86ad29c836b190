/*
 * Names the three call types as lower-case strings, which TelephonyJS maps to and from CallLog
 * types; the getters return the same constants and the context is unused.
 */
package com.neusoft.API.Widget.Telephony;

import android.content.Context;

/*
 * CallRecordTypes: the type names a widget passes to the Telephony calls.
 */
public class CallRecordTypes {

	public static final String MISSED = "missed";
	public static final String OUTGOING = "outgoing";
	public static final String RECEIVED = "received";

	public CallRecordTypes(Context context) {
	}

	public String getMISSED() {
		return MISSED;
	}

	public String getOUTGOING() {
		return OUTGOING;
	}

	public String getRECEIVED() {
		return RECEIVED;
	}
}
