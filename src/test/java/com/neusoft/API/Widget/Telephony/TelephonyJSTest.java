/*
 * Tests the telephony bridge against an in-memory call log registered under CallLog's authority.
 * One test builds a page directly, searches by a partial number and reads the result after the
 * page is told through a callback script. The other starts the host with a page widget and reads
 * the bridge from that widget's view. It counts, reads and deletes records by type, then checks
 * that a voice call starts an ACTION_CALL activity. Finally it checks that phone state changes
 * reach the page as javascript: URLs through a listener the widget's view registered.
 */
package com.neusoft.API.Widget.Telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.neusoft.API.WidgetJs;
import com.neusoft.API.common.JavaArrayJSWrapper;
import com.neusoft.widgetmanager.AppHost;
import com.neusoft.widgetmanager.activity.WebWidgetView;
import com.neusoft.widgetmanager.common.util.WebViewStruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelephonyJSTest {

    /** The phone's call log, which Robolectric lacks: one table behind the CallLog authority. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER, duration INTEGER, date INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("calls", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Update changes nothing and always reports 0 rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Returns the new row's id as text, taken from the URI the insert hands back, for use as a
     * record id.
     */
    private static String insertCall(Context context, String number, String name, int type, long duration, long date) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.CACHED_NAME, name);
        values.put(Calls.TYPE, type);
        values.put(Calls.DURATION, duration);
        values.put(Calls.DATE, date);
        return context.getContentResolver().insert(Calls.CONTENT_URI, values).getLastPathSegment();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void findCallRecordsHandsTheMatchingRecordsToThePage() throws Exception {
        // Registered before the page is built, so the bridge resolves Calls.CONTENT_URI to this
        // table.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        insertCall(context, "5551234", "Alice", Calls.INCOMING_TYPE, 60, 1000L);
        insertCall(context, "5559999", "Bob", Calls.MISSED_TYPE, 0, 2000L);
        WidgetJs page = new WidgetJs("W3TELTEST0001");
        TelephonyJS telephony = page.js("NeusoftTelephony");
        CallRecord comparison = new CallRecord(context);
        // A partial number: "1234" matches 5551234 and not 5559999, so one record is expected.
        comparison.setCallRecordAddress("1234");

        telephony.findCallRecords(comparison, 0, 9);
        // The callback script is loaded through the main looper, so it is drained before the URL
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        String url = page.lastUrl();
        // The URL is a longer script ending in a function that calls the page's onCallRecordsFound
        // with the result array; only that tail is compared.
        assertEquals("Widget.Telephony.onCallRecordsFound(a);})()", url.substring(url.lastIndexOf("Widget.")));
        JavaArrayJSWrapper found = telephony.onCallRecordsFound1();
        assertEquals(1, found.length());
        CallRecord record = (CallRecord) found.get(0);
        // Calls.INCOMING_TYPE is reported as "received"; duration and start time pass through as
        // 60 and 1000.
        assertEquals("5551234 Alice received 60 1000", record.getCallRecordAddress() + " " + record.getCallRecordName() + " "
                + record.getCallRecordType() + " " + record.getDurationSeconds() + " " + record.getStartTime());
    }

    @Test
    public void callRecordsCallsAndCallEventsReachTheWidget() throws Exception {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        insertCall(context, "5551234", "Alice", Calls.INCOMING_TYPE, 60, 1000L);
        // Bob's row id is kept to read and delete that record by id.
        String bob = insertCall(context, "5559999", "Bob", Calls.MISSED_TYPE, 0, 2000L);
        insertCall(context, "5550000", "Carol", Calls.MISSED_TYPE, 0, 3000L);
        AppHost.launch();
        WebWidgetView web = AppHost.startPageWidget(1);
        WebView page = WebViewStruct.get("W3NeuCLOCK0001");
        TelephonyJS telephony = (TelephonyJS) shadowOf(page).getJavascriptInterface("NeusoftTelephony");

        // Two of the three rows are missed calls, Bob and Carol.
        assertEquals(2, telephony.getCallRecordCnt("missed"));
        assertEquals("Bob", telephony.getCallRecord("missed", bob).getCallRecordName());
        // A record is looked up within its type, so Bob's id under "received" gives null.
        assertNull(telephony.getCallRecord("received", bob));
        telephony.deleteCallRecord("missed", bob);
        assertEquals(1, telephony.getCallRecordCnt("missed"));
        telephony.deleteAllCallRecords("missed");
        // Clearing missed calls leaves the one received call untouched.
        assertEquals("0 1", telephony.getCallRecordCnt("missed") + " " + telephony.getCallRecordCnt("received"));

        telephony.initiateVoiceCall("5551234");
        // The call intent is started from the widget's view, so it is read from that view's
        // shadow.
        Intent call = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:5551234", call.getAction() + " " + call.getData());
        // the phone rings, then the call is taken: the listener that the widget's view registered tells the page
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        shadowOf(Looper.getMainLooper()).idle();
        // Ringing is reported as an 'incoming' event carrying the caller's number.
        assertEquals("javascript:Widget.Telephony.onCallEvent('incoming','5551234')", shadowOf(page).getLastLoadedUrl());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
        shadowOf(Looper.getMainLooper()).idle();
        // Going off-hook is reported as a state change with the value 1.
        assertEquals("javascript:Widget.Telephony.onCallStateChange(1)", shadowOf(page).getLastLoadedUrl());
    }
}
