/*
 * Exposes the call log and voice calls to a widget's JavaScript through one shared instance.
 * Call-log methods translate the type names of CallRecordTypes to CallLog.Calls types, then query
 * or delete through the content resolver. findCallRecords fills resultList and then posts a
 * javascript: URL. The script in that URL pulls the list back through onCallRecordsFound1. Call
 * events go to the page through the static webview.
 */
package com.neusoft.API.Widget.Telephony;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.util.Log;
import android.webkit.WebView;

import com.neusoft.API.common.JavaArrayJSWrapper;

import java.util.ArrayList;

/**
 * Widget.Telephony: the call log and voice calls, and the call events passed on to the page.
 */
public class TelephonyJS {
	private static TelephonyJS instance;
	private static String TAG = "TelephonyJS";
	public static WebView webview = null;
	private Context _context = null;
	/**
	 * Bound to the looper of the thread that builds the instance; findCallRecords posts its page
	 * callback there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The records of the latest findCallRecords, read by the page through onCallRecordsFound1.
	 */
	ArrayList<CallRecord> resultList = new ArrayList<CallRecord>();

	/**
	 * toCallRecord reads columns by these positions, so the order here and the indices there must
	 * match.
	 */
	public static final String[] CALL_PROJECTION = new String[] { Calls._ID, // 0
		Calls.NUMBER, // 1
		Calls.CACHED_NAME, // 2
		Calls.TYPE, // 3
		Calls.DURATION, // 4
		Calls.DATE, // 5
	};

	/**
	 * Turns the found records into plain objects and hands them to
	 * Widget.Telephony.onCallRecordsFound, as findAddressBookItemcallback does for the PIM.
	 */
	private static final String FOUND_CALLBACK = "javascript:(function(){"
			+ "var l=window.NeusoftTelephony.onCallRecordsFound1();"
			+ "var a=new Array(l.length());"
			+ "for(var i=0;i<a.length;i++){var r=l.get(i);"
			+ "a[i]={callRecordAddress:r.getCallRecordAddress(),callRecordId:r.getCallRecordId(),"
			+ "callRecordName:r.getCallRecordName(),callRecordType:r.getCallRecordType(),"
			+ "durationSeconds:r.getDurationSeconds(),startTime:new Date(r.getStartTime())};}"
			+ "Widget.Telephony.onCallRecordsFound(a);})()";

	private TelephonyJS(Context context) {
		_context = context;
	}

	/**
	 * webview is replaced on every call, as in PimJS, so the latest WebView receives the
	 * callbacks. The first context passed is kept.
	 */
	public static synchronized TelephonyJS getInstance(Context context, WebView webv) {
		TelephonyJS.webview = webv;
		if (instance == null)
			instance = new TelephonyJS(context);
		return instance;
	}

	/**
	 * A CallRecordTypes name as a CallLog.Calls type; 0, which no call has, for any other name.
	 */
	private static int toCallLogType(String callRecordType) {
		// Matching ignores case, and a null name matches nothing; the 0 returned then makes every
		// type filter below select no row.
		if (CallRecordTypes.RECEIVED.equalsIgnoreCase(callRecordType))
			return Calls.INCOMING_TYPE;
		if (CallRecordTypes.OUTGOING.equalsIgnoreCase(callRecordType))
			return Calls.OUTGOING_TYPE;
		if (CallRecordTypes.MISSED.equalsIgnoreCase(callRecordType))
			return Calls.MISSED_TYPE;
		return 0;
	}

	/**
	 * Any other CallLog type becomes a null type name.
	 */
	private static String toCallRecordType(int type) {
		switch (type) {
		case Calls.INCOMING_TYPE:
			return CallRecordTypes.RECEIVED;
		case Calls.OUTGOING_TYPE:
			return CallRecordTypes.OUTGOING;
		case Calls.MISSED_TYPE:
			return CallRecordTypes.MISSED;
		default:
			return null;
		}
	}

	private CallRecord toCallRecord(Cursor cur) {
		CallRecord record = new CallRecord(_context);
		record.callRecordId = cur.getString(0);
		record.callRecordAddress = cur.getString(1);
		record.callRecordName = cur.getString(2);
		record.callRecordType = toCallRecordType(cur.getInt(3));
		record.durationSeconds = cur.getLong(4);
		record.startTime = cur.getLong(5);
		return record;
	}

	private Cursor query(String selection, String[] selectionArgs) {
		return _context.getContentResolver().query(Calls.CONTENT_URI, CALL_PROJECTION, selection, selectionArgs,
				Calls.DEFAULT_SORT_ORDER);
	}

	public void deleteAllCallRecords(String callRecordType) {
		// An unknown type name deletes nothing, because type 0 matches no row.
		_context.getContentResolver().delete(Calls.CONTENT_URI, Calls.TYPE + " = ?",
				new String[] { String.valueOf(toCallLogType(callRecordType)) });
	}

	public void deleteCallRecord(String callRecordType, String id) {
		_context.getContentResolver().delete(Calls.CONTENT_URI, Calls._ID + " = ? AND " + Calls.TYPE + " = ?",
				new String[] { id, String.valueOf(toCallLogType(callRecordType)) });
	}

	/**
	 * Returns null when no record of that type has the id.
	 */
	public CallRecord getCallRecord(String callRecordType, String id) {
		CallRecord record = null;
		// The type must match as well as the id, so an id that belongs to a different type gives
		// null.
		Cursor cur = query(Calls._ID + " = ? AND " + Calls.TYPE + " = ?",
				new String[] { id, String.valueOf(toCallLogType(callRecordType)) });
		if (cur.moveToFirst())
			record = toCallRecord(cur);
		cur.close();
		return record;
	}

	public int getCallRecordCnt(String callRecordType) {
		// Counts by fetching the matching rows and reading the cursor's size.
		Cursor cur = query(Calls.TYPE + " = ?", new String[] { String.valueOf(toCallLogType(callRecordType)) });
		int count = cur.getCount();
		cur.close();
		return count;
	}

	/**
	 * Every field set in comparisonRecord narrows the search: address and name match as
	 * substrings, the others exactly. The records from startInx to endInx (both included, newest
	 * first) are kept in resultList and handed to the page by callback.
	 */
	public void findCallRecords(CallRecord comparisonRecord, int startInx, int endInx) {
		// Starting from an always-true condition lets each filter below be appended with " AND "
		// whichever came before. args grows in the same order as the ? placeholders.
		String selection = "1 = 1";
		ArrayList<String> args = new ArrayList<String>();
		if (comparisonRecord.callRecordAddress != null && comparisonRecord.callRecordAddress.length() > 0) {
			selection += " AND " + Calls.NUMBER + " LIKE ?";
			// The % on both sides makes a substring match; a % or _ inside the address also acts
			// as a wildcard.
			args.add("%" + comparisonRecord.callRecordAddress + "%");
		}
		if (comparisonRecord.callRecordName != null && comparisonRecord.callRecordName.length() > 0) {
			selection += " AND " + Calls.CACHED_NAME + " LIKE ?";
			args.add("%" + comparisonRecord.callRecordName + "%");
		}
		if (comparisonRecord.callRecordId != null && comparisonRecord.callRecordId.length() > 0) {
			selection += " AND " + Calls._ID + " = ?";
			args.add(comparisonRecord.callRecordId);
		}
		if (comparisonRecord.callRecordType != null && comparisonRecord.callRecordType.length() > 0) {
			selection += " AND " + Calls.TYPE + " = ?";
			args.add(String.valueOf(toCallLogType(comparisonRecord.callRecordType)));
		}
		if (comparisonRecord.durationSeconds != 0) {
			selection += " AND " + Calls.DURATION + " = ?";
			args.add(String.valueOf(comparisonRecord.durationSeconds));
		}
		if (comparisonRecord.startTime != 0) {
			selection += " AND " + Calls.DATE + " = ?";
			args.add(String.valueOf(comparisonRecord.startTime));
		}

		// Cleared first, so the page only ever sees the latest search.
		resultList.clear();
		Cursor cur = query(selection, args.toArray(new String[args.size()]));
		// Positions count from 0 in newest-first order. moveToPosition fails past the end or below
		// 0, which ends the loop. With startInx 0, endInx 9 and 4 matches, records 0 to 3 are
		// kept.
		for (int i = startInx; i <= endInx && cur.moveToPosition(i); i++) {
			resultList.add(toCallRecord(cur));
		}
		cur.close();
		Log.d(TAG, "findCallRecords found " + resultList.size());

		// Posted rather than called directly, so loadUrl runs on the handler's thread after the
		// list is complete.
		mHandler.post(new Runnable() {
			public void run() {
				webview.loadUrl(FOUND_CALLBACK);
			}
		});
	}

	public JavaArrayJSWrapper onCallRecordsFound1() {
		// toArray makes a fresh array, so the wrapper does not change when a later search clears
		// the list.
		return new JavaArrayJSWrapper(resultList.toArray());
	}

	public void initiateVoiceCall(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		// Needed to start an activity from a context that is not an Activity; ACTION_CALL places
		// the call without a dialer confirmation step.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}

	/**
	 * type is "incoming" or "outgoing".
	 */
	public void onCallEvent(String type, String number) {
		// Loads the script on the calling thread, unlike findCallRecords.
		webview.loadUrl("javascript:Widget.Telephony.onCallEvent('" + type + "','" + number + "')");
	}

	public void onCallStateChange(int state) {
		webview.loadUrl("javascript:Widget.Telephony.onCallStateChange(" + state + ")");
	}
}
