/*
 * Robolectric tests that call the Device JavaScript objects of a widget directly through the
 * WidgetJs helper and then check what reached the page or the emulated system services. Each test
 * gets a fresh process and widget from startWidget, plus the TelephonyManager whose shadow the
 * tests change before asking the API. Events the API sends to the page arrive as javascript: URLs.
 * lastUrlAfterIdle runs pending main-looper work before reading the last URL. run executes page
 * script and then such a URL, to show that the page-side handler receives the values. The account
 * test serves a temporary folder over HTTP on port 80 while it runs.
 */
package com.neusoft.API.Widget.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.neusoft.API.WidgetJs;
import com.neusoft.API.common.JavaArrayJSWrapper;
import com.neusoft.widgetmanager.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The Device objects a widget page reaches (window.NeusoftDevice and its neighbours), called as the page would. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJSTest {

    private WidgetJs w;
    private DeviceJS device;
    private TelephonyManager phone;

    @Before
    public void startWidget() throws Exception {
        // Runs before every test, so each test works on its own WidgetJs and Device object.
        AppHost.newProcess();
        w = new WidgetJs("W3DEVICETEST");
        device = w.js("NeusoftDevice");
        // The same TelephonyManager the API reads: the tests set IMEI, SIM serial, network type,
        // roaming, data state and line number on its shadow.
        phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Copies a JavaScript array wrapper into a Java list by index so it can be compared or sorted;
     * each element is cast to String, so a non-string element throws ClassCastException.
     */
    private static List<String> names(JavaArrayJSWrapper array) {
        String[] names = new String[array.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) array.get(i);
        }
        return Arrays.asList(names);
    }

    /**
     * Idles the main looper first so that anything the API posted there has run and loaded its URL
     * before the last one is read.
     */
    private String lastUrlAfterIdle(WidgetJs widget) {
        shadowOf(Looper.getMainLooper()).idle();
        return widget.lastUrl();
    }

    @Test
    public void filesAreWrittenReadSeekedCopiedMovedAndDeleted() throws Exception {
        java.io.File dir = new java.io.File(w.activity.getFilesDir(), "docs");
        dir.mkdirs();
        String a = dir + "/a.txt", b = dir + "/b.txt", c = dir + "/c.txt";

        java.io.File file = device.openFile(a, 0, "UTF-8");
        // The result 13 is the length of "Hello, widget", the count requested.
        assertEquals(13, device.writeFile(file, "Hello, widget", 13));
        device.closeFile(file);

        file = device.openFile(a, 0, "UTF-8");
        assertEquals(10L, device.seekFile(file, 7, 0)); // 3 bytes of byte order mark, then "Hello, "
        assertFalse(device.atEndOfFile(file));
        // Reading 6 characters from position 10 gives "widget" and leaves the position at the end,
        // so atEndOfFile turns true.
        assertEquals("widget", device.readFile(file, 6));
        assertTrue(device.atEndOfFile(file));
        device.closeFile(file);

        // The copy a→b and then the move b→c leave only a and c; sorting the listing removes any
        // dependence on directory order.
        assertTrue(device.copyFile(a, b));
        assertTrue(device.moveFile(b, c));
        assertEquals(Arrays.asList("a.txt", "c.txt"), names(device.getDirectoryFileNames(dir.getPath())).stream().sorted().toList());
        // 16 bytes are the 3-byte UTF-8 byte order mark plus the 13 ASCII bytes written.
        assertEquals(16L, device.getFile(c).getFileSize());
        assertEquals(c, device.getFile(c).getFullName());
        // getFile answers null for a directory and records -8 as the last file error; deleting a
        // file already gone returns false and records -4.
        assertNull(device.getFile(dir.getPath()));
        assertEquals(-8, device.getLastFileError());
        assertTrue(device.deleteFile(c));
        assertFalse(device.deleteFile(c));
        assertEquals(-4, device.getLastFileError());

        // a GBK file holds the text in GBK: two bytes a Chinese character
        String fruit = "\u82f9\u679c,\u68a8";
        file = device.openFile(dir + "/fruit.txt", 0, "GBK");
        // The count is in characters, not bytes: the four characters of fruit take seven GBK
        // bytes.
        assertEquals(4, device.writeFile(file, fruit, 4));
        device.closeFile(file);
        // The file equals the plain GBK bytes, so unlike UTF-8 no byte order mark is written.
        assertArrayEquals(fruit.getBytes("GBK"), Files.readAllBytes(Paths.get(dir + "/fruit.txt")));
        file = device.openFile(dir + "/fruit.txt", 0, "GBK");
        assertEquals(fruit, device.readFile(file, 4));
        device.closeFile(file);
        // an encoding name that the API doesn't know writes GBK
        file = device.openFile(dir + "/other.txt", 0, "latin");
        assertEquals(4, device.writeFile(file, fruit, 4));
        device.closeFile(file);
        assertArrayEquals(fruit.getBytes("GBK"), Files.readAllBytes(Paths.get(dir + "/other.txt")));

        // contains rather than equals, since other roots may be listed.
        assertTrue(names(device.getFileSystemRoots()).contains("data"));
        // The directory gets 100 blocks in total, 40 free and 30 available; the answers 100 and 40
        // show that the spare size follows the free count, not the available one.
        ShadowStatFs.registerStats(dir, 100, 40, 30);
        assertEquals(100L, device.getFileSystemSize(dir.getPath()));
        assertEquals(40L, device.GetStorageSpareSize(dir.getPath()));
        assertEquals(-1, device.getFileSystemSize(dir + "/missing"));

        // the search starts at "/" and every name holds "": it stops after the first two paths it meets
        device.findFiles("", 0, 1);
        String url = lastUrlAfterIdle(w);
        // The callback gets one quoted string of comma-joined absolute paths, not an array; the
        // pattern requires exactly two entries, each starting with '/'.
        assertTrue(url, url.matches("javascript:findfilescallback\\('/[^,']+,/[^,']+'\\)"));
        // indexOf('(') + 2 skips "('" and length - 2 drops "')". The page handler onFilesFound
        // must receive that same string unchanged.
        assertEquals(url.substring(url.indexOf('(') + 2, url.length() - 2),
                w.run("var found; Widget.Device.onFilesFound = function(files) { found = files; };", url, "found"));
    }

    @Test
    public void applicationsAreListedAndLaunchedThePhoneVibratesAndTheClipboardHoldsText() throws Exception {
        // A path on the machine running the test; the existence check lets the test run again
        // without FileAlreadyExistsException.
        Path apps = Files.createDirectories(Paths.get("/system/app"));
        for (String app : new String[] {"Alpha.apk", "Beta.apk"}) {
            if (!Files.exists(apps.resolve(app))) {
                Files.createFile(apps.resolve(app));
            }
        }
        // containsAll, because the directory may hold other files.
        assertTrue(names(device.getAvailableApplications()).containsAll(Arrays.asList("Alpha.apk", "Beta.apk")));

        // "Dialer" opens the dial screen with a tel: URI of the argument. "sendsms" turns
        // "5551,5552" into "smsto:5551;5552". A name it doesn't handle starts nothing, so the next
        // started activity is null.
        device.launchApplication("Dialer", "10086");
        Intent dial = shadowOf(w.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        device.launchApplication("sendsms", "5551,5552");
        assertEquals("smsto:5551;5552", shadowOf(w.activity).getNextStartedActivity().getDataString());
        device.launchApplication("Calculator", "");
        assertNull(shadowOf(w.activity).getNextStartedActivity());

        // The duration is given in seconds: 2 → 2000 ms. The value may land after vibrate returns,
        // so the loop polls up to 100 × 50 ms, five seconds.
        device.vibrate(2);
        Vibrator vibrator = (Vibrator) w.activity.getSystemService(Context.VIBRATOR_SERVICE);
        for (int i = 0; i < 100 && shadowOf(vibrator).getMilliseconds() != 2000; i++) {
            Thread.sleep(50);
        }
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());

        device.setClipboardString("copied from a widget");
        assertEquals("copied from a widget", device.getClipboardString());
        ClipboardManager clipboard = (ClipboardManager) w.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied from a widget", clipboard.getPrimaryClip().getItemAt(0).getText());
        // A styled clip proves getClipboardString returns plain text and reads whatever clip is
        // current, not only its own.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("", new android.text.SpannableString("styled")));
        assertEquals("styled", device.getClipboardString());
    }

    @Test
    public void deviceInfoAnswersAndStateEventsReachTheWidgetOnScreen() throws Exception {
        DeviceInfo info = w.js("NeusoftDeviceInfo");
        // assertSame: the registered object is the very one getDeviceInfo returns.
        assertSame(info, device.getDeviceInfo());
        // "N/A" while no SIM serial is set; once the shadow values are set, the next calls return
        // them.
        assertEquals("N/A", info.getSIM1());
        shadowOf(phone).setDeviceId("356938035643809");
        shadowOf(phone).setSimSerialNumber("89860000000000000001");
        assertEquals("356938035643809", info.getIMEI());
        assertEquals("89860000000000000001", info.getSIM1());

        // A sticky broadcast reaches a receiver registered later too; level 40 of scale 50 gives
        // 40 × 100 / 50 = 80 percent.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals(80, device.getPowerInfo().getPercentRemaining());
        // Loading myCallBack(80) must hand 80 on to the page's onChargeLevelChange handler.
        assertEquals("80", w.run("var level; Widget.Device.PowerInfo.onChargeLevelChange = function(l) { level = l; };",
                "myCallBack(80)", "level"));

        DeviceStateInfo state = w.js("NeusoftDeviceStateInfo");
        assertSame(state, device.getDeviceStateInfo());
        // Each state event becomes a javascript: URL that calls a DS… function with its arguments
        // in order.
        state.onTouchEvent(1, 10, 20);
        assertEquals("javascript:DSInfoTouchEvent(1,10,20)", lastUrlAfterIdle(w));
        state.onScreenOrientationChange(1);
        assertEquals("javascript:DSScreenOrientationChange(1)", lastUrlAfterIdle(w));

        // a second widget on screen gets the events from then on
        WidgetJs second = new WidgetJs("W3DEVICESECOND");
        state.onScreenChangeDimensions(800, 480);
        assertEquals("javascript:DSInfoScreenChangeDimensions(800,480)", lastUrlAfterIdle(second));
        // The first widget's last URL is still the orientation event, so the dimension change went
        // only to the second.
        assertEquals("javascript:DSScreenOrientationChange(1)", w.lastUrl());
    }

    /**
     * Altitude and accuracy are fixed at 50 and 5, so only position and time differ between fixes.
     */
    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(50);
        location.setAccuracy(5);
        location.setTime(time);
        return location;
    }

    /**
     * newInstance sets type and state but not the type name, so mTypeName is written by
     * reflection; getNetworkConnectionType reports these names.
     */
    private static NetworkInfo network(int type, String name, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @Test
    public void positionRadioAndDataNetworkAreReported() throws Exception {
        DeviceStateInfo state = w.js("NeusoftDeviceStateInfo");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9042, 116.4074, 1000));
        state.requestPositionInfo("gps");
        String first = lastUrlAfterIdle(w);
        // Latitude, longitude and altitude reach the page multiplied by 1,000,000: 39.9042 →
        // 39904200, 50 → 50000000. Accuracy stays 5.0 and time 1000 passes unchanged.
        assertEquals("javascript:DSInfoPosInfoEvent(5.0,50000000,0,0,39904200,116407400,1000,\"gps\")", first);
        // The handler's parameter order puts the two zeros in altitudeAccuracy and cellID;
        // JavaScript prints 5.0 as 5 in the join.
        assertEquals("5 39904200 116407400 gps", w.run("var at; Widget.Device.DeviceStateInfo.onPositionRetrieved ="
                + " function(accuracy, altitude, altitudeAccuracy, cellID, latitude, longitude, timeStamp, method) {"
                + " at = [accuracy, latitude, longitude, method].join(' '); };", first, "at"));
        state.requestPositionInfo("agps"); // the network provider was off when the widget started: no event
        assertEquals(first, lastUrlAfterIdle(w));
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.2304, 121.4737, 2000));
        state.requestPositionInfo("gps");
        assertEquals("javascript:DSInfoPosInfoEvent(5.0,50000000,0,0,31230400,121473700,2000,\"gps\")", lastUrlAfterIdle(w));
        // PositionInfo keeps the latest fix in the same scaled units.
        PositionInfo position = w.js("PositionInfo");
        assertEquals(31230400, position.getLatitude());
        assertEquals(121473700, position.getLongitude());
        Location high = fix(29.6500, 91.1000, 3000);
        high.setAltitude(3650);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, high);
        state.requestPositionInfo("gps");
        // 3650 × 1,000,000 = 3,650,000,000, above Integer.MAX_VALUE, so the altitude must be kept
        // as a long.
        assertEquals(3650000000L, position.getAltitude());

        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(phone).setIsNetworkRoaming(true);
        RadioInfoJS radio = w.js("RadioInfo");
        // Read again on each call: EDGE now, UMTS once the shadow changes.
        assertEquals("EDGE", radio.getRadioSignalSource());
        assertTrue(device.getRadioInfo().getIsRoaming());
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals("UMTS", device.getRadioInfo().getRadioSignalSource());

        DataNetworkInfo network = w.js("DataNetworkInfo");
        shadowOf(phone).setNetworkOperatorName("ExampleNet");
        // "radio" gives the operator name, "wifi" the SSID as WifiInfo reports it with its quotes,
        // and any other kind "invalid type".
        assertEquals("ExampleNet", network.getNetworkConnectionName("radio"));
        assertEquals("invalid type", device.getDataNetworkInfo().getNetworkConnectionName("satellite"));
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("OfficeWiFi");
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("\"OfficeWiFi\"", network.getNetworkConnectionName("wifi"));
        shadowOf(phone).setDataState(TelephonyManager.DATA_CONNECTED);
        assertTrue(device.getDataNetworkInfo().getIsDataNetworkConnected());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing first leaves only the three networks below; the DISCONNECTED ETHERNET one is
        // left out, so MOBILE and WIFI remain.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, network(ConnectivityManager.TYPE_ETHERNET, "ETHERNET", NetworkInfo.State.DISCONNECTED));
        assertEquals(Arrays.asList("MOBILE", "WIFI"), names(network.getNetworkConnectionType()).stream().sorted().toList());
    }

    @Test
    public void accountInfoAsksTheNrServerNamedInTheEngineSettings() throws Exception {
        Path folder = Files.createTempDirectory("nr");
        // Each line holds a phone number, a balance, a flag and a token. As asserted below, flag
        // true reads as "prepaid" and false as "postpaid", and the token taken is the last line's.
        Files.write(folder.resolve("accounts.txt"), Arrays.asList(
                "13800000001 12.50 true T-1", "13800000002 3.75 false T-2", "example_user 0 false TOKEN-example"));
        // Stopped in finally, so port 80 is freed even when an assertion fails.
        StandInServer nr = StandInServer.start(folder, 80);
        try {
            AccountInfo account = device.getAccountInfo();
            // The line number is read per request, so changing it changes the account asked about.
            shadowOf(phone).setLine1Number("13800000001");
            assertEquals(12.5, account.getUserAccountBalance().doubleValue(), 0);
            assertEquals("prepaid", account.getUserSubscriptionType());
            assertEquals("TOKEN-example", GetSecurityTokenTask.token); // mobile data is down: the request carries a token

            shadowOf(phone).setLine1Number("13800000002");
            assertEquals(3.75, account.getUserAccountBalance().doubleValue(), 0);
            assertEquals("postpaid", account.getUserSubscriptionType());

            shadowOf(phone).setLine1Number("13899999999"); // unknown to the server: errorCode
            assertEquals(9.221120237041091E18, account.getUserAccountBalance().doubleValue(), 0);
            // The failed lookup marks the balance invalid, yet GetBalancesInterface still holds
            // the last good value, 3.75, and the subscription type turns null.
            assertFalse(GetBalancesInterface.getBalanceIsValid());
            assertEquals(3.75, GetBalancesInterface.getUserAccountBalance(), 0);
            assertNull(account.getUserSubscriptionType());
        } finally {
            nr.stop();
        }
    }
}
