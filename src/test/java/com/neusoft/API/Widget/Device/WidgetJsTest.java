/*
 * Robolectric tests that start the Store page widget and call the objects registered on its
 * WebView, the way its page script would. Each test starts a fresh process, launches the home
 * activity, starts page widget 0 and picks the two interfaces off that WebView. Results are
 * checked where they land: activities started on the application, the page's last loaded URL,
 * files under the app's files directory, and the home grid's badges. Contact tests use a provider
 * backed by in-memory SQLite. The push test polls a local HTTP server and waits with
 * AppHost.runUntil.
 */
package com.neusoft.API.Widget.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.API.Service.PushService;
import com.neusoft.widgetmanager.AppHost;
import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.activity.WebWidgetView;
import com.neusoft.widgetmanager.activity.handwrite;
import com.neusoft.widgetmanager.common.util.WebViewStruct;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandInServer;

/**
 * window.Widget as a widget page uses it: the NeusoftWidget and Neusoftceair objects that ApiJsBridge registers
 * for the Store widget, started through WebWidgetView.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJsTest {

    private Activity frame;
    private WebWidgetView web;
    private WebView page;
    private NeusoftWidget widget;
    private ceair neuCeair;

    /** The phone's contacts, which Robolectric lacks: raw contacts and their data rows. */
    public static class ContactsProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database, so each provider instance starts empty.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, aggregation_mode INTEGER)");
            // data1 to data4 have no declared type, so each keeps the type of the value inserted.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1, data2, data3, data4)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The table is the URI's last path segment: Data.CONTENT_URI maps to "data" and the
            // RawContacts URI to "raw_contacts"; there is no grouping.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI, as a contacts provider answers an
            // insert.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getLastPathSegment(), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // delete and getType throw, so any call to them from the code under test fails the
            // test.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getType(Uri uri) {
            throw new UnsupportedOperationException();
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        frame = AppHost.launch();
        web = AppHost.startPageWidget(0);
        // WebViewStruct finds the started widget's WebView by its id.
        page = WebViewStruct.get("W3NeuCEAIR00STORE");
        widget = (NeusoftWidget) shadowOf(page).getJavascriptInterface("NeusoftWidget");
        neuCeair = (ceair) shadowOf(page).getJavascriptInterface("Neusoftceair");
    }

    /**
     * Takes the next activity started through the application; null when none was, which tests use
     * to show nothing opened.
     */
    private static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void preferencesAreKeptPerKey() {
        widget.setPreferenceForKey("city", "Dalian");
        widget.setPreferenceForKey("lang", "zh");

        assertEquals("Dalian", widget.preferenceForKey("city"));
        assertEquals("zh", widget.preferenceForKey("lang"));
        // An unknown key yields the string "undefined", not null.
        assertEquals("undefined", widget.preferenceForKey("none"));
        // an empty value from the page (never the interned "" literal) removes the key
        widget.setPreferenceForKey("city", new String(""));
        assertEquals("undefined", widget.preferenceForKey("city"));
    }

    @Test
    public void getScreenGivesTheWidthAndHeightOfTheScreen() {
        DisplayMetrics screen = web.getResources().getDisplayMetrics();
        // Width and height in pixels joined by "X", e.g. "480X800".
        assertEquals(screen.widthPixels + "X" + screen.heightPixels, widget.getScreen());
    }

    @Test
    public void openURLShowsThePageInTheBrowser() {
        // A browser intent: ACTION_VIEW, the URL as data, type text/html.
        widget.openURL("http://www.example.com/a");
        Intent shown = nextActivity();
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals(Uri.parse("http://www.example.com/a"), shown.getData());
        assertEquals("text/html", shown.getType());

        widget.openURL("www.example.com/b");
        assertEquals(Uri.parse("http://www.example.com/b"), nextActivity().getData());

        // a link that the page follows opens in the widget's own view
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///data/next.html"));
        assertEquals("file:///data/next.html", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Native graphics let the saved PNG hold real pixels that BitmapFactory can decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void handWriteDoneHandsTheSignatureToThePage() throws Exception {
        Intent pad = new Intent(web, handwrite.class);
        Activity signing = Robolectric.buildActivity(handwrite.class, pad).setup().get();
        ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
        points.add(new GesturePoint(10, 10, 0));
        points.add(new GesturePoint(120, 90, 10));
        Gesture gesture = new Gesture();
        // One stroke from (10,10) to (120,90), put on the overlay as if drawn.
        gesture.addStroke(new GestureStroke(points));
        ((GestureOverlayView) signing.findViewById(R.id.GestureOverlayView01)).setGesture(gesture);
        // Without a callback extra, Button01 saves the drawing under files/singal/ with a numeric
        // name and loads handWriteDoneCallBack with that path.
        signing.findViewById(R.id.Button01).performClick();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.matches("javascript:handWriteDoneCallBack\\('/data/data/com.neusoft.widgetmanager/files/singal/\\d+\\.png'\\)"));
        // the PNG holds the stroke drawn on the pad
        byte[] png = Files.readAllBytes(Paths.get(url.substring(url.indexOf('\'') + 1, url.length() - 2)));
        Bitmap signature = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] pixels = new int[signature.getWidth() * signature.getHeight()];
        signature.getPixels(pixels, 0, signature.getWidth(), 0, 0, signature.getWidth(), signature.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p != 0));
        // The pad closes itself after saving.
        assertTrue(signing.isFinishing());

        // With a "callback" extra the result goes to that function with '0', a base64-style string
        // and the path; idling lets the later URL load.
        Robolectric.buildActivity(handwrite.class, pad.putExtra("callback", "onSigned")).setup().get()
                .findViewById(R.id.Button01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.matches("javascript:onSigned\\('0','[A-Za-z0-9+/=]+','/data/data/.*\\.png'\\)"));

        Robolectric.buildActivity(handwrite.class, pad).setup().get().findViewById(R.id.Button02).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Button02 loads nothing: the last URL is still the onSigned call.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    /** The badge that the home screen shows on a widget's icon. */
    private CharSequence badge(int index) {
        // The grid is the first child of the details view; getView builds the item at the index,
        // and its ItemText01 holds the badge.
        GridView grid = (GridView) ((ViewGroup) frame.findViewById(R.id.details)).getChildAt(0);
        return ((TextView) grid.getAdapter().getView(index, null, grid).findViewById(R.id.ItemText01)).getText();
    }

    @Test
    public void setUnsettledNumPutsTheCountOnTheWidgetsIcon() throws Exception {
        neuCeair.setUnsettledNum("42");
        // Saved as the widget id, "{", the count and a newline, and shown on the first icon only.
        assertEquals("W3NeuCEAIR00STORE{42\n", new String(Files.readAllBytes(new File(web.getFilesDir(), "config/settledConfig.txt").toPath())));
        assertEquals("42", badge(0).toString());
        assertEquals("", badge(1).toString());

        neuCeair.setUnsettledNum("7");
        // A new count replaces the old one rather than adding to it.
        assertEquals("7", badge(0).toString());

        // a second widget's count is kept beside the first's
        new ceair(SystemEnvironmentHolder.getInstance().getWidgetContainerStruct().getLstPageEntity().get(1), page)
                .setUnsettledNum("3");
        // Each icon keeps its own count, so the second widget's entry leaves the first's 7 intact.
        assertEquals("7", badge(0).toString());
        assertEquals("3", badge(1).toString());
    }

    @Test
    public void openFileShowsTheFileInAViewerForItsType() throws Exception {
        File photo = new File(web.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2});
        neuCeair.openLocalFile(photo.getPath());
        Intent shown = nextActivity();
        assertEquals(Uri.fromFile(photo), shown.getData());
        assertEquals("image/*", shown.getType());

        File text = new File(web.getFilesDir(), "notes.txt");
        Files.write(text.toPath(), "hello".getBytes());
        neuCeair.openLocalFile(text.getPath());
        assertEquals("text/plain", nextActivity().getType());
        // Opening a text file puts a UTF-8 byte order mark in front of it. A second open finds the
        // mark already there and leaves the file as it is.
        assertArrayEquals(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'e', 'l', 'l', 'o'}, Files.readAllBytes(text.toPath()));
        neuCeair.openLocalFile(text.getPath());
        nextActivity();
        assertArrayEquals(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'e', 'l', 'l', 'o'}, Files.readAllBytes(text.toPath()));

        neuCeair.openLocalFile(new File(web.getFilesDir(), "none.pdf").getPath());
        // A file that doesn't exist starts no activity.
        assertNull(nextActivity());
    }

    /** The value of column of the data row of kind mimetype of the contact whose organization (company) is id. */
    private static String contact(String id, String mimetype, String column) {
        String raw = "(SELECT raw_contact_id FROM data WHERE mimetype = ? AND data1 = ?)";
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {column}, "mimetype = ? AND raw_contact_id = " + raw,
                new String[] {mimetype, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, id}, "data2")) {
            // Matching values are joined by single spaces in data2 order, "" when none; E2's
            // phones give "13900000002 0411000003 0411000004".
            StringBuilder values = new StringBuilder();
            while (c.moveToNext()) {
                values.append(values.length() > 0 ? " " : "").append(c.getString(0));
            }
            return values.toString();
        }
    }

    @Test
    public void addContactAddsOrUpdatesTheContactOfTheId() {
        // Registers the provider under the contacts authority so ContactsContract URIs reach it in
        // this test.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        // 0 means success; the id is stored as the organization's company, which ties later calls
        // to the same contact.
        assertEquals(0, neuCeair.addContact("E1", "Ann", "IT", "13900000001", "0411000001", "0411000002", "ann@example.com"));
        assertEquals(0, neuCeair.addContact("E2", "Bob", "HR", "13900000002", "0411000003", "0411000004", "bob@example.com"));
        assertEquals("Ann", contact("E1", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2"));
        assertEquals("13900000002 0411000003 0411000004", contact("E2", phone, "data1"));

        assertEquals(0, neuCeair.addContact("E1", "Anna", "Sales", "13900000009", "0411000001", "0411000002", "anna@example.com"));
        assertEquals("Anna", contact("E1", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data2"));
        assertEquals("Sales", contact("E1", ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "data4"));
        // Only the three new numbers come back, so repeating the id E1 replaced the old rows
        // instead of adding more beside them.
        assertEquals("13900000009 0411000001 0411000002", contact("E1", phone, "data1"));
        assertEquals("anna@example.com", contact("E1", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1"));

        // With the static flag false, addContact returns 1 and writes no rows; the flag is set
        // back to true afterwards.
        WebWidgetView.isManagerBack = false;
        assertEquals(1, neuCeair.addContact("E3", "Cy", "IT", "1", "2", "3", "cy@example.com"));
        assertEquals("", contact("E3", phone, "data1"));
        WebWidgetView.isManagerBack = true;
    }

    /**
     * Returns null for a missing file instead of throwing, so runUntil conditions can poll before
     * it exists.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            return null;
        }
    }

    @Test
    public void pushServicePollsThePushServerUntilStoppedAndStartsAtBoot() throws Exception {
        Path served = Files.createTempDirectory("push");
        Files.createDirectories(served.resolve("push"));
        // One item per line: alice has 2 and bob 3, so the first count is 2 + 3 = 5.
        Files.write(served.resolve("push/alice.txt"), "mail 1\nmail 2\n".getBytes());
        Files.write(served.resolve("push/bob.txt"), "task 1\ntask 2\ntask 3\n".getBytes());
        // Port 0 takes any free port; gone is started and stopped only to get a port where nothing
        // listens.
        StandInServer server = StandInServer.start(served, 0);
        File settled = new File(web.getFilesDir(), "config/settledConfig.txt");
        StandInServer gone = StandInServer.start(served, 0);
        gone.stop();
        try {
            // a poll that finds no server leaves the polling running
            neuCeair.setPushParam("http://push.example:" + gone.port() + "/push", "<user>alice</user><user>bob</user>", "0", "1", "1");
            neuCeair.startPush();
            // Waits until no service start is pending, then sleeps so several polls hit the dead
            // port before the URL changes.
            AppHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null);
            Thread.sleep(2500);
            neuCeair.setPushParam("http://push.example:" + server.port() + "/push", "<user>alice</user><user>bob</user>", "0", "1", "1");
            assertTrue(AppHost.runUntil(() -> "W3NeuCEAIR01MOA{5\n".equals(read(settled))));
            Files.write(served.resolve("push/alice.txt"), "mail 3\n".getBytes(), StandardOpenOption.APPEND);
            // One more line for alice raises the count to 6.
            assertTrue(AppHost.runUntil(() -> "W3NeuCEAIR01MOA{6\n".equals(read(settled))));
            // a one-minute interval: no poll within seconds
            neuCeair.setPushParam("http://push.example:" + server.port() + "/push", "<user>alice</user><user>bob</user>", "1", "1", "1");
            // The pause lets the one-minute interval take effect before the append, so three
            // seconds later the count is still 6.
            Thread.sleep(500);
            Files.write(served.resolve("push/alice.txt"), "mail 4\n".getBytes(), StandardOpenOption.APPEND);
            Thread.sleep(3000);
            assertEquals("W3NeuCEAIR01MOA{6\n", read(settled));

            // While push is on, boot completion starts PushService; after stopPush the same
            // broadcast starts nothing.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(PushService.class.getName(), started.getComponent().getClassName());
            neuCeair.stopPush();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        } finally {
            // Stopped again in finally so polling never outlives a failing test.
            neuCeair.stopPush();
            server.stop();
        }
    }
}
