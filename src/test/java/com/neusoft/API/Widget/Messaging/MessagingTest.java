/*
 * Drives SMS and MMS through the page's Messaging object against an in-memory SMS store registered
 * under the "sms" authority. A message is sent to two numbers, and sending runs on its own thread,
 * so results are waited for by polling. Incoming rows are inserted straight into the inbox, then
 * found, read by index, counted and deleted. The second test covers the other direction: a
 * received-SMS broadcast and failed sent-intents turn into javascript: URLs. Those URLs are then
 * replayed into the page, so the handlers it installs see both events.
 */
package com.neusoft.API.Widget.Messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.telephony.SmsManager;

import com.neusoft.API.WidgetJs;
import com.neusoft.widgetmanager.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * The phone's SMS store, which Robolectric lacks: sms/inbox, sent, draft and outbox are the messages of
     * types 1 to 4, sms/all all of them, sms/conversations/N those of thread N. Messages not in the inbox are read.
     */
    public static class SmsProvider extends ContentProvider {
        /**
         * The list index doubles as the message type: inbox 1, sent 2, draft 3, outbox 4, while
         * "all" sits at 0 and selects every row.
         */
        private static final List<String> BOXES = Arrays.asList("all", "inbox", "sent", "draft", "outbox");
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a database in memory only, so each provider instance, and thus
            // each test, starts with an empty table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER DEFAULT 1, address TEXT, subject TEXT,"
                    + " body TEXT, date INTEGER DEFAULT 0, type INTEGER, read INTEGER)");
            return true;
        }

        private static String where(Uri uri, String selection) {
            int box = BOXES.indexOf(uri.getPathSegments().get(0));
            String part = box > 0 ? "type = " + box : box == 0 ? "1 = 1" : "thread_id = " + Long.parseLong(uri.getPathSegments().get(1));
            // The caller's selection is wrapped in parentheses, so an OR inside it cannot widen
            // the query past the box or thread filter.
            return selection == null ? part : part + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            int box = BOXES.indexOf(uri.getPathSegments().get(0));
            // The box in the path always overrides any type the caller put in the values.
            values.put("type", box);
            if (!values.containsKey("read")) {
                // An explicit read flag is kept; otherwise only inbox rows start unread, matching
                // the class comment.
                values.put("read", box == 1 ? 0 : 1);
            }
            // The returned URI is the insert URI with the new row id appended.
            return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("sms", values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("sms", where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private WidgetJs page;
    private Messaging messaging;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        page = new WidgetJs("W3MSGTEST0001");
        messaging = page.js("Messaging");
    }

    /** The last SMS that SmsManager took, once its destination is the given one (sending runs on its own thread). */
    private static TextSmsParams sentTo(String destination) throws InterruptedException {
        // Polls until the newest message SmsManager recorded is the one for this destination. With
        // several recipients, an earlier number would otherwise satisfy the check too soon.
        assertTrue(AppHost.runUntil(() -> {
            TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
            return last != null && destination.equals(last.getDestinationAddress());
        }));
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /**
     * Inserts through the resolver into the inbox with an explicit read flag, so the provider's
     * unread default never applies here.
     */
    private void receive(String from, String body, int read) {
        ContentValues values = new ContentValues();
        values.put("address", from);
        values.put("body", body);
        values.put("read", read);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    @Test
    public void smsIsSentStoredFoundCountedAndDeleted() throws Exception {
        // A blank type gives no message, and a new message has no time until it is sent.
        assertEquals("sms", messaging.createMessage("sms").getMessageType());
        assertNull(messaging.createMessage(""));
        assertNull(messaging.createMessage("sms").getTime());
        // A null criteria string makes the search return null instead of an empty list.
        assertNull(messaging.findMessages(null, "inbox", 0, 9, "null"));

        // The destination field holds two numbers joined by ':'; waiting for the second proves
        // both were handed to SmsManager.
        messaging.sendMessage("null,null,1,null,null,5550101:5550102,false,null,false,sms,null,Hi,24", "See you at noon");
        assertEquals("See you at noon", sentTo("5550102").getText());
        // One sent-box row is stored per recipient, so two numbers give a count of 2 once the
        // sending thread finishes.
        assertTrue(AppHost.runUntil(() -> messaging.getMessageQuantities("sms", "sentbox").getTotalMessageCnt() == 2));

        receive("5550199", "Lunch?", 1);
        receive("5550199", "Where are you?", 0);
        receive("5550177", "Meeting moved", 0);
        // The criteria name the sender 5550199, so "Meeting moved" from 5550177 is excluded; the
        // test expects the unread message first.
        Message unread = (Message) messaging.findMessages("null,null,null,null,null,false,null,null,sms,5550199,null", "inbox", 0, 9, "null").get(0);
        assertEquals("Where are you? [5550199]", unread.getBody() + " " + unread.getAddress("source"));
        assertEquals("Lunch?", messaging.getMessage("sms", "inbox", 0).getBody());
        MessageQuantities inbox = messaging.getMessageQuantities("sms", "inbox");
        // The read flags given were 1, 0 and 0, hence 3 in total, 1 read and 2 unread.
        assertEquals("3 1 2", inbox.getTotalMessageCnt() + " " + inbox.getTotalMessageReadCnt() + " " + inbox.getTotalMessageUnreadCnt());

        // Deletes by the id the search result carries, leaving 2 of the 3 inbox rows.
        messaging.deleteMessage("sms", "inbox", unread.getMessageId());
        assertEquals(2, messaging.getMessageQuantities("sms", "inbox").getTotalMessageCnt());

        // an attachment is saved to a file that doesn't exist yet
        java.io.File photo = new java.io.File(app.getFilesDir(), "photo.jpg");
        // The source attachment holds three known bytes, so the copy can be compared byte for
        // byte.
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        Message mms = messaging.createMessage("mms");
        mms.addAttachment(photo.getPath());
        java.io.File copy = new java.io.File(app.getFilesDir(), "copy.jpg");
        mms.saveAttachment(copy.getPath(), mms.getAttachments().get(0));
        assertArrayEquals(new byte[] {1, 2, 3}, java.nio.file.Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void incomingSmsAndSendingFailureReachThePage() throws Exception {
        // The broadcast carries no PDUs; the page is still told that a message arrived.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        // The callback URL is loaded through the main looper, so its queue must be drained before
        // the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        String arrived = page.lastUrl();
        assertEquals("javascript:Messaging_onMessageArrived()", arrived);

        messaging.sendMessage("null,null,1,null,null,5550303,false,null,false,sms,null,Hi,24", "Running late");
        // Fires the PendingIntent SmsManager was given with a failure result code; the page
        // receives the constant's name as a string.
        sentTo("5550303").getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        shadowOf(Looper.getMainLooper()).idle();
        String failed = page.lastUrl();
        assertEquals("javascript:Messaging_onMessageSendingFailure('RESULT_ERROR_GENERIC_FAILURE')", failed);

        // A second failure with another code replaces the last URL, showing each result code is
        // reported on its own.
        sentTo("5550303").getSentIntent().send(app, SmsManager.RESULT_ERROR_RADIO_OFF, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:Messaging_onMessageSendingFailure('RESULT_ERROR_RADIO_OFF')", page.lastUrl());
        // an empty text is refused with a toast, which the sending thread lives to show
        messaging.sendMessage("null,null,1,null,null,5550404,false,null,false,sms,null,Hi,24", "");
        assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast("message Address or text can not empty")));

        // the page's handlers get both, and the message's prototype is in place
        assertEquals("arrived RESULT_ERROR_GENERIC_FAILURE function", page.run(
                "var got = []; Widget.Messaging.onMessageArrived = function() { got.push('arrived'); };"
                + "Widget.Messaging.onMessageSendingFailure = function(reason) { got.push(reason); };",
                arrived, failed, "got.join(' ') + ' ' + typeof new Widget.Messaging.Message().addAddress"));
    }
}
