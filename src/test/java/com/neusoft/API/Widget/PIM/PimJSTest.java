/*
 * Tests contacts, groups and calendar items through the page's PIM object against one in-memory
 * provider serving the contacts, com.android.contacts and calendar authorities. The provider maps
 * a URI path to a table: the last segment of a three-part path, or the first otherwise. The middle
 * segment becomes a person filter or a row filter. Searches report through a javascript: callback
 * URL, and the page pulls the results with onAddressBookItemsFound1, which serves calendar
 * searches as well. Updates and deletes are checked by reading items back, and for calendar items
 * by querying the raw event and reminder tables.
 */
package com.neusoft.API.Widget.PIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.neusoft.API.WidgetJs;
import com.neusoft.API.common.JavaArrayJSWrapper;
import com.neusoft.widgetmanager.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PimJSTest {

    /**
     * One minute in milliseconds, for building times relative to NINE.
     */
    private static final long MINUTE = 60000L;
    /** 2025-01-15 09:00 UTC. */
    private static final long NINE = 1736931600000L;

    /**
     * The phone's contacts (old and new API) and calendar, which Robolectric lacks: a table a path, as
     * people/5/phones (the phones of person 5) or events/7 (row 7); contacts and raw_contacts are the people.
     */
    public static class PimProvider extends ContentProvider {
        /**
         * Created in memory in onCreate, so every test starts with empty tables.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, name TEXT, notes TEXT)");
            db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, person INTEGER, type INTEGER, number TEXT, label TEXT, number_key TEXT)");
            db.execSQL("CREATE TABLE organizations (_id INTEGER PRIMARY KEY, person INTEGER, type INTEGER, company TEXT, title TEXT, label TEXT)");
            db.execSQL("CREATE TABLE contact_methods (_id INTEGER PRIMARY KEY, person INTEGER, kind INTEGER, type INTEGER, data TEXT, isprimary INTEGER)");
            db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, name TEXT, system_id TEXT)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT,"
                    + " allDay INTEGER, hasAlarm INTEGER, dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT, rrule TEXT,"
                    + " _sync_id TEXT, transparency INTEGER, visibility INTEGER)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            return true;
        }

        /**
         * Traced: people/5/phones has three segments and gives "phones"; events/7 gives "events".
         * raw_contacts/3 gives "raw_contacts", which ends in "contacts" and so maps to "people".
         */
        private static String table(Uri uri) {
            List<String> path = uri.getPathSegments();
            String table = path.get(path.size() == 3 ? 2 : 0);
            return table.endsWith("contacts") ? "people" : table;
        }

        private static String where(Uri uri, String selection) {
            // the legacy provider joins each row to its person, which the app names person._id
            selection = selection == null ? null : selection.replace("person._id", "person");
            List<String> path = uri.getPathSegments();
            if (path.size() == 1) {
                return selection;
            }
            // With three segments the number is an owner, so people/5/phones gives "person = 5".
            // With two it is a row, so events/7 gives "_id = 7"; a non-numeric segment throws.
            String row = (path.size() == 3 ? "person = " : "_id = ") + Long.parseLong(path.get(1));
            return selection == null ? row : row + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPathSegments().size() == 3) {
                // A nested insert takes its owner from the path, overriding any person value
                // passed in.
                values.put("person", uri.getPathSegments().get(1));
            }
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private PimJS pim;
    private WidgetJs page;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        // Several authorities separated by ';' make this single instance answer all three URI
        // families, so contacts and calendar share one database.
        Robolectric.buildContentProvider(PimProvider.class).create("contacts;com.android.contacts;calendar");
        page = new WidgetJs("W3PIMTEST0001");
        pim = page.js("NeusoftPIM");
    }

    /**
     * Null fields print as "null", which the expected strings rely on for the missing home phone.
     */
    private static String describe(AddressBookItem c) {
        return c.getfullName() + " " + c.getmobilePhone() + " " + c.gethomePhone() + " " + c.getcompany() + " " + c.gettitle()
                + " " + c.geteMail() + " " + c.getaddress();
    }

    @Test
    public void contactsAndGroupsAreAddedFoundReadCountedAndDeleted() {
        AddressBookItem alice = pim.createAddressBookItem();
        alice.setfullName("Alice Smith");
        alice.setmobilePhone("5550101");
        alice.setcompany("Acme");
        alice.settitle("Engineer");
        alice.seteMail("alice@example.com");
        alice.setaddress("1 Main St");
        pim.addAddressBookItem(alice);
        AddressBookItem bob = pim.createAddressBookItem();
        bob.setfullName("Bob Jones");
        bob.sethomePhone("5550202");
        bob.setcompany("Acme");
        bob.seteMail("bob@example.org");
        pim.addAddressBookItem(bob);
        assertEquals(2, pim.getAddressBookItemsCount());

        AddressBookItem match = pim.createAddressBookItem();
        match.setcompany("Acme");
        match.seteMail("example.com");
        pim.findAddressBookItems(match, 0, 9);

        // Search results are not returned directly: the page is told via this callback, then
        // fetches them with onAddressBookItemsFound1.
        assertEquals("javascript:findAddressBookItemcallback()", page.lastUrl());
        JavaArrayJSWrapper found = pim.onAddressBookItemsFound1();
        assertEquals(1, found.length());
        String aliceId = ((AddressBookItem) found.get(0)).getaddressBookItemId();
        String aliceText = "Alice Smith 5550101 null Acme Engineer alice@example.com 1 Main St";
        assertEquals(aliceText, describe((AddressBookItem) found.get(0)));
        assertEquals(aliceText, describe(pim.getAddressBookItem(aliceId)));
        // every criterion must hold: nobody at Acme has this mail
        match.seteMail("nobody.example");
        pim.findAddressBookItems(match, 0, 9);
        assertEquals(0, pim.onAddressBookItemsFound1().length());
        // an update writes the phones, organization and mail rows of the contact
        AddressBookItem changed = pim.getAddressBookItem(aliceId);
        changed.setmobilePhone("5550999");
        changed.settitle("Lead");
        changed.seteMail("alice@example.net");
        // The phone, title and mail changes all show up on the next read, so update rewrites the
        // contact's phone, organization and mail rows.
        changed.update();
        assertEquals("Alice Smith 5550999 null Acme Lead alice@example.net 1 Main St", describe(pim.getAddressBookItem(aliceId)));
        pim.deleteAddressBookItem(aliceId);
        assertEquals(1, pim.getAddressBookItemsCount());
        // After deletion the count drops to 1 and a lookup by the old id gives null instead of
        // throwing.
        assertNull(pim.getAddressBookItem(aliceId));

        pim.createAddressBookGroup("Friends");
        pim.createAddressBookGroup("Work");
        // Adding an existing group name again stores no second entry, so the list stays
        // "Friends,Work".
        pim.createAddressBookGroup("Friends");
        assertEquals("Friends,Work", pim.getAvailableAddressGroupNames().toString());
        pim.deleteAddressBookGroup("Work");
        assertEquals("Friends", pim.getAvailableAddressGroupNames().toString());
    }

    @Test
    public void calendarItemsKeepTheirRecurrenceAndAlarm() {
        CalendarItem standup = pim.createCalendarItem();
        standup.setEventName("Standup");
        standup.setEventStartTime(NINE);
        standup.setEventEndTime(NINE + 15 * MINUTE);
        standup.setEventRecurrence("FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR");
        // The alarm is 10 minutes before the start; read back it is stored as minutes before the
        // event.
        standup.setAlarmDate(NINE - 10 * MINUTE);
        standup.setAlarmed(true);
        pim.addCalendarItem(standup);
        CalendarItem dentist = pim.createCalendarItem();
        dentist.setEventName("Dentist");
        dentist.setEventStartTime(NINE + 180 * MINUTE);
        dentist.setEventEndTime(NINE + 240 * MINUTE);
        dentist.setEventRecurrence("FREQ=MONTHLY;BYMONTHDAY=15");
        // Dentist's alarm is set to 0 and never enabled; the read-back below shows its alarm date
        // equal to its start.
        dentist.setAlarmDate(0);
        pim.addCalendarItem(dentist);

        CalendarItem match = pim.createCalendarItem();
        match.setEventStartTime(NINE);
        // The search window spans one day from NINE; Dentist starts 180 minutes in, so both items
        // fall inside.
        match.setEventEndTime(NINE + 1440 * MINUTE);
        pim.findCalendarItems(match, 0, 9);

        StringBuilder found = new StringBuilder();
        JavaArrayJSWrapper items = pim.onAddressBookItemsFound1();
        for (int i = 0; i < items.length(); i++) {
            CalendarItem item = (CalendarItem) items.get(i);
            found.append(item.getEventName()).append(' ').append(item.getEventRecurrence()).append(' ').append(item.getAlarmed())
                    .append(' ').append((item.getEventStartTime().getTime() - item.getAlarmDate().getTime()) / MINUTE).append(';');
        }
        // Recurrence rules come back as names: the weekly BYDAY rule as WEEKLY_ON_DAY, the monthly
        // BYMONTHDAY rule as MONTHLY_ON_DAY. Offsets trace as (NINE − (NINE − 10·MINUTE)) / MINUTE
        // = 10 for Standup and 0 for Dentist, whose alarm date equals its start.
        assertEquals("Standup WEEKLY_ON_DAY true 10;Dentist MONTHLY_ON_DAY false 0;", found.toString());
        // a found item is updated in place: only its own event row changes, and its new reminder is in minutes before the start
        CalendarItem moved = (CalendarItem) items.get(0);
        moved.setEventName("Standup, moved");
        moved.update();
        String movedId = moved.getCalendarItemId();
        assertEquals("Standup, moved", pim.getCalendarItem(movedId).getEventName());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        StringBuilder events = new StringBuilder();
        // Reads the raw table in insertion order to show Dentist's row was untouched. hasAlarm is
        // 1 for the alarmed Standup and 0 for Dentist.
        try (Cursor rows = resolver.query(Uri.parse("content://calendar/events"), new String[] {"title", "hasAlarm"}, null, null, "_id")) {
            while (rows.moveToNext()) {
                events.append(rows.getString(0)).append(' ').append(rows.getInt(1)).append(';');
            }
        }
        assertEquals("Standup, moved 1;Dentist 0;", events.toString());
        // Newest reminder first. A count of 1 shows update replaced the event's reminder instead
        // of adding another, and 10 is the minutes before the start.
        try (Cursor reminder = resolver.query(Uri.parse("content://calendar/reminders"), new String[] {"minutes"}, "event_id = ?",
                new String[] {movedId}, "_id DESC")) {
            reminder.moveToFirst();
            assertEquals(10, reminder.getLong(0));
            assertEquals(1, reminder.getCount());
        }
        pim.deleteCalendarItem(movedId);
        assertNull(pim.getCalendarItem(movedId));
    }
}
