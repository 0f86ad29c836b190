/*
 * Drives the install paths through the real activities. A test writes .wgt files into the SD card
 * root, opens the file manager from the frame's options menu, and taps a file. runUntil then
 * starts the install service until a toast or dialog answers. The engine update and the SMS lock
 * each end with a new process and launch, so they test what the app keeps on disk across starts.
 * setUp mounts the card and gives ample free storage; a test that needs little storage lowers it
 * itself.
 */
package com.neusoft.widgetmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.widget.ListView;

import com.neusoft.widgetmanager.activity.FileManager;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/** Install from the SD card, engine update, lock by SMS, SD card removed and low memory. */
@RunWith(RobolectricTestRunner.class)
public class ManagerInstallTest {

    private Activity frame;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        // a device with its SD card mounted and free internal storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // At the 4 KB block size that makes 262144 blocks 1 GB, 50000 free blocks are about 195
        // MB; this replaces the figures newProcess registered.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        frame = AppHost.launch();
    }

    /** A .wgt in the SD card's root: a zip with config.xml, index.html and icon.png. */
    private static void wgt(String file, String id, String name) throws Exception {
        // The id and name go into config.xml, and the name also into index.html, so packages can
        // be told apart by either.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(sdCard(file)))) {
            zip.putNextEntry(new ZipEntry("config.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<widget xmlns=\"http://www.w3.org/ns/widgets\" id=\"" + id
                    + "\" version=\"1\">\n  <name short=\"" + name + "\">" + name + "</name>\n  <icon src=\"icon.png\"/>\n"
                    + "  <content src=\"index.html\"/>\n</widget>\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(("<html><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("icon.png"));
            zip.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
    }

    private static File sdCard(String name) {
        File root = Environment.getExternalStorageDirectory();
        // mkdirs makes sure the root exists before a FileOutputStream opens a file in it.
        root.mkdirs();
        return new File(root, name);
    }

    /** Options menu, Install: the file manager that the frame starts, with the SD card's .wgt files. */
    private FileManager openFileManager() {
        Menu menu = new RoboMenu(frame);
        frame.onCreateOptionsMenu(menu);
        frame.onOptionsItemSelected(menu.findItem(R.id.install));
        // The frame starts the file manager for a result; that recorded intent is consumed here
        // and used to build it.
        Intent started = shadowOf(frame).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FileManager.class, started).setup().get();
    }

    /** Taps the file in the list and runs the install service until the file manager answers with a toast or dialog. */
    private static void pick(FileManager files, String name) throws Exception {
        ListView list = files.getListView();
        int position = 0;
        // The name must be listed, because this search has no bound and otherwise runs past the
        // adapter's end.
        while (!name.equals(list.getAdapter().getItem(position))) {
            position++;
        }
        // Cleared first, so the wait below answers only to this tap's toast or dialog.
        ShadowToast.reset();
        ShadowDialog.reset();
        shadowOf(list).performItemClick(position);
        assertTrue(AppHost.runUntil(() -> ShadowToast.getLatestToast() != null || shadowOf(files).getLastShownDialogId() != null));
    }

    @Test
    public void installFromTheSdCardShowsTheNewWidgetsOnTheHomeScreen() throws Exception {
        wgt("news.wgt", "W3NeuNEWS0001", "News");
        wgt("clock-copy.wgt", "W3NeuCLOCK0001", "Clock");
        sdCard("notes.txt").createNewFile();
        FileManager files = openFileManager();
        // notes.txt is left out: only the two .wgt files are listed.
        assertEquals(2, files.getListView().getAdapter().getCount());

        pick(files, "news.wgt");
        assertEquals(files.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.runUntil(() -> AppHost.homeScreen(frame).equals("page 1: Store Clock News\n1 page(s)")));
        // The installed package drops out of the list, leaving clock-copy.wgt.
        assertEquals(1, files.getListView().getAdapter().getCount());

        pick(files, "clock-copy.wgt");
        // clock-copy.wgt carries the id of the Clock already installed, so it is refused and the
        // page rows stay at three: Store, Clock and News.
        assertEquals(files.getString(R.string.has_installation_body), ShadowToast.getTextOfLatestToast());
        assertEquals(3, DatabaseHelper.getInstance(null, null, null, 1).getWidgetEntitys("page").size());
    }

    @Test
    public void aBrokenPackageSaysTheInstallFailed() throws Exception {
        // Plain text under a .wgt name, so the file is listed but cannot be read as a zip.
        Files.write(sdCard("broken.wgt").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        FileManager files = openFileManager();

        pick(files, "broken.wgt");

        assertEquals(Integer.valueOf(15), shadowOf(files).getLastShownDialogId());
        assertEquals("page 1: Store Clock\n1 page(s)", AppHost.homeScreen(frame));
    }

    @Test
    public void engineUpdateDownloadsTheNewerApkAndHandsItToThePackageInstaller() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "standin");
        new File(folder, "engine").mkdirs();
        byte[] apk = "a newer engine".getBytes(StandardCharsets.UTF_8);
        // The apk sits beside a version file in the folder that the server below is started on.
        Files.write(new File(folder, "engine/widgetmanager.apk").toPath(), apk);
        Files.write(new File(folder, "engine/widgetmanager.apk.version").toPath(), "2".getBytes(StandardCharsets.UTF_8));
        StandInServer server = StandInServer.start(folder.toPath(), 80);
        try {
            // the next start of the app, in a new process: the first one's frame is gone
            new Instrumentation().callActivityOnDestroy(frame);
            AppHost.newProcess();
            Activity later = AppHost.launch();
            assertEquals(later.getString(R.string.is_Time_To_Update_Engine), ShadowToast.getTextOfLatestToast());
            assertTrue(DatabaseHelper.getInstance(null, null, null, 1).getWidgetManagerEntity().getStrUpdate().endsWith("DPI=320x480"));

            // Runs the looper and services until the new launcher has created dialog 32; its
            // positive button then leads to the installer intent checked below.
            assertTrue(AppHost.runUntil(() -> shadowOf(later).getDialogById(32) != null));
            AlertDialog dialog = (AlertDialog) shadowOf(later).getDialogById(32);
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            Intent[] installer = new Intent[1];
            // A one-element array lets the lambda keep the intent it consumed from the activity's
            // queue.
            assertTrue(AppHost.runUntil(() -> (installer[0] = shadowOf(later).getNextStartedActivity()) != null));
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            File copy = sdCard("nems_installation_path/widgetmanager.apk");
            assertEquals(Uri.fromFile(copy), installer[0].getData());
            // The installer is handed a copy on the SD card, and its bytes must equal the apk the
            // test wrote.
            assertArrayEquals(apk, Files.readAllBytes(copy.toPath()));
        } finally {
            // Stopped in finally, so port 80 is free for the next test even when an assertion
            // fails.
            server.stop();
        }
    }

    /** An incoming SMS as the telephony stack broadcasts it: one GSM SMS-DELIVER PDU, 7-bit text. */
    private static void receiveSms(String body) {
        // The last head byte is the text's length in characters (septets), not in bytes.
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x55, 0x45, 0x00, 0x00, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00,
                (byte) body.length()};
        // The text packs 7 bits per character, so it takes ceil(7n/8) bytes; NEMSLOCK's 8
        // characters take (56+7)/8 = 7 bytes.
        byte[] pdu = new byte[head.length + (body.length() * 7 + 7) / 8];
        System.arraycopy(head, 0, pdu, 0, head.length);
        for (int i = 0; i < body.length(); i++) {
            // Character i starts at bit 7i of the text, and & 0x7f keeps its low seven bits.
            int bit = i * 7, septet = body.charAt(i) & 0x7f;
            // Its low bits fill the byte at bit/8 from position bit%8 upward; the cast drops any
            // bits that do not fit.
            pdu[head.length + bit / 8] |= (byte) (septet << (bit % 8));
            // When bit%8 is 0 or 1, all seven bits fit in one byte; from 2 on, the top bits spill
            // into the next byte. For i=1, bit=7: one bit lands in byte 0 as septet<<7, and the
            // other six go to byte 1 as septet>>1.
            if (bit % 8 > 1) {
                pdu[head.length + bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu});
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Runs the main looper so registered receivers get the broadcast before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void nemsLockSmsLocksTheNextStartAndNemsUnlockFreesIt() throws Exception {
        receiveSms("NEMSLOCK");
        AppHost.newProcess();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.neusoft.widgetmanager");
        // Built directly rather than with launch(): a locked launcher starts nothing, and launch()
        // would wait its full 20 s for it.
        Activity locked = Robolectric.buildActivity(WidgetManager.class, launcher).setup().get();

        AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(locked.getString(R.string.lock_manager_title), shadowOf(lock).getTitle().toString());
        assertNull(shadowOf(locked).getNextStartedActivity());
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(locked.isFinishing());

        // The unlock word sits inside a longer text.
        receiveSms("Hello NEMSUNLOCK");
        // the unlock replaces the lock: one key is kept
        try (android.database.Cursor keys = DatabaseHelper.getInstance(null, null, null, 1).getReadableDatabase()
                .rawQuery("select lockkey from lockmanager", null)) {
            assertEquals(1, keys.getCount());
        }
        AppHost.newProcess();
        assertTrue(AppHost.launch() instanceof com.neusoft.widgetmanager.activity.WidgetManagerFrame);
    }

    @Test
    public void sdCardRemovedAndLowMemoryShowTheirDialogs() throws Exception {
        // The media-removed broadcast carries the card's path as its data.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
        ShadowLooper.idleMainLooper();
        // the exit that follows 3 s later is not run: it ends the process
        Dialog removed = ShadowDialog.getLatestDialog();
        assertTrue(removed.isShowing());
        assertEquals(frame.getString(R.string.sdcard_unmounted), shadowOf(removed).getTitle().toString());

        frame.onLowMemory();
        // The frame and, below, the file manager each show their own dialog 401 on low memory.
        AlertDialog low = (AlertDialog) shadowOf(frame).getDialogById(401);
        assertEquals(frame.getString(R.string.lowmenory_message), shadowOf(low).getTitle().toString());
        wgt("news.wgt", "W3NeuNEWS0001", "News");
        FileManager files = openFileManager();
        files.onLowMemory();
        low = (AlertDialog) shadowOf(files).getDialogById(401);
        assertEquals(frame.getString(R.string.lowmenory_message), shadowOf(low).getTitle().toString());

        // under 8 MB free: "Not enough memory", and once space is freed the list answers again
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 1000, 1000);
        // With 1000 free blocks, about 4 MB at 4 KB each, the same pick ends with dialog 22
        // instead of a toast.
        pick(files, "news.wgt");
        assertEquals(Integer.valueOf(22), shadowOf(files).getLastShownDialogId());
        // Restoring 50000 free blocks lets the same file install.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        pick(files, "news.wgt");
        // showedToast matches any toast since pick's reset, not only the latest.
        assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast(files.getString(R.string.success))));
    }
}
