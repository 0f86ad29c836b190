/*
 * Drives the NEMS bridge of a freshly launched page widget as its page would, and checks both the
 * string each doJsAction call returns at once and the callback URLs the app later loads into the
 * WebView. setUp opens the first page widget, takes the bridge object its WebView registered, and
 * serves a folder holding 300000 seeded random bytes through StandInServer. awaitPage pumps the
 * main looper to collect callbacks from the app's transfer threads in order. Pause freezes a
 * transfer at a chosen progress step so a cancel or server stop lands mid-transfer, and
 * awaitIdleTransfers waits for the pool to drain when no callback will come. tearDown removes
 * Pause's log hook and stops the server, so the next test starts without either.
 */
package com.neusoft.widgetmanager.javajs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.neusoft.widgetmanager.AppHost;
import com.neusoft.widgetmanager.activity.WebWidgetView;
import com.neusoft.widgetmanager.activity.WidgetManagerFrame;
import com.neusoft.widgetmanager.activity.handwrite;
import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.common.util.WebViewStruct;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;
import com.neusoft.widgetmanager.thread.ThreadPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/**
 * window.NEMS as a widget page uses it: each call goes to the object that JavaJsBridge registers as NemsWidget,
 * with the object ids and codes of its init string (NEMS 100, HttpFileUpload 101, HttpFileDownload 102,
 * HttpRangeFileDownload 103, HttpRangeFileUpload 104, Cache 105); the callbacks are the
 * javascript:NemsJavaJsBridge(...) URLs that the Java side loads back.
 */
@RunWith(RobolectricTestRunner.class)
public class NemsJsTest {

    /**
     * Holds the served folder and any download target a test names; the cancelled download checks
     * that nothing but "served" is left in its root.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private WebWidgetView web;
    private WebView page;
    private JavaJsBridge nems;
    private StandInServer server;
    private Path served;
    private byte[] big;
    private String tmp;
    /**
     * Distinct URLs in the order awaitPage saw them; a URL equal to the one just before it is not
     * added again, and tests clear the list before a phase whose first callback they check by
     * index.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.launch();
        web = AppHost.startPageWidget(0);
        // The page is looked up only after startPageWidget(0), and the bridge is the object that
        // this WebView registered as NemsWidget.
        page = WebViewStruct.get("W3NeuCEAIR00STORE");
        nems = (JavaJsBridge) shadowOf(page).getJavascriptInterface("NemsWidget");
        // tmp ends in a separator, so tmp + "a.bin" gives the path that download callbacks report
        // and that upload tests write to.
        tmp = FileUtils.appendDirSeparator(SystemEnvironmentHolder.getInstance().getStrSystemTmpPath());
        served = temp.newFolder("served").toPath();
        Files.createDirectories(served.resolve("files"));
        big = new byte[300000];
        // The fixed seed makes the 300000 bytes the same on every run; transfer tests compare
        // whole files against big.
        new Random(7).nextBytes(big);
        Files.write(served.resolve("files/a.bin"), big);
        // Port 80 is HTTP's default, which the test URLs rely on by naming no port.
        server = StandInServer.start(served, 80);
    }

    @After
    public void tearDown() {
        // Clears a Pause that a failed test never released, so its hook cannot swallow or block
        // log lines in the next test.
        ShadowLog.stream = null;
        server.stop();
    }

    /** The page's NemsJsJavaBridge(objId, objNam, objAct, ...). */
    private String call(int objId, int objNam, int objAct, String arg1, String arg2, String arg3) {
        return nems.doJsAction(objId, objNam, objAct, arg1, arg2, arg3);
    }

    /** Runs the main looper one message at a time, noting each URL the Java side loads, until one contains part. */
    private String awaitPage(String part) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Up to 400 rounds with a 50 ms sleep after each, about 20 seconds of idle waiting before
        // failing with every URL seen so far.
        for (int i = 0; i < 400; i++) {
            while (!looper.isIdle()) {
                // Running one task at a time and reading the last loaded URL after each catches a
                // callback even when a later task in the same batch loads another URL over it.
                looper.runOneTask();
                String url = shadowOf(page).getLastLoadedUrl();
                if (calls.isEmpty() || !url.equals(calls.get(calls.size() - 1))) {
                    calls.add(url);
                }
                if (url.contains(part)) {
                    return url;
                }
            }
            // The sleep gives the background transfer threads time to post their next message to
            // the looper.
            Thread.sleep(50);
        }
        throw new AssertionError("no " + part + " in " + calls);
    }

    /** Waits until the app's transfer threads have ended (a cancelled transfer tells the page nothing). */
    private static void awaitIdleTransfers() throws Exception {
        // The pool field is private, so it is read by reflection and cast to ThreadPoolExecutor to
        // watch its active count until it reaches 0.
        Field pool = ThreadPool.class.getDeclaredField("pool");
        pool.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(ThreadPool.getInstance());
        assertTrue(AppHost.runUntil(() -> executor.getActiveCount() == 0));
    }

    /**
     * Holds the transfer thread in the app's log line for its first progress step above a percent, so that the
     * page (or the network) can act mid-transfer; release() lets it go on.
     */
    private static final class Pause extends PrintStream {
        /**
         * reached tells the test the step was hit; released keeps the logging thread waiting
         * inside println until release().
         */
        private final CountDownLatch reached = new CountDownLatch(1);
        private final CountDownLatch released = new CountDownLatch(1);
        private final int above;

        Pause(int above) {
            // Nothing is printed while the hook is installed; lines are only inspected for the
            // progress marker.
            super(OutputStream.nullOutputStream());
            this.above = above;
            // Installing itself here means a Pause must be created before the call that starts the
            // transfer, or early progress lines pass unseen.
            ShadowLog.stream = this;
        }

        @Override
        public void println(String line) {
            // 25 is the length of the marker text, so the number after it is parsed. With above
            // 10, a line reporting 10 passes and the first reporting 11 or more blocks; once
            // reached is 0, no later line blocks.
            int at = line.indexOf("OnProgress Enter|percent:");
            if (at >= 0 && reached.getCount() > 0 && Integer.parseInt(line.substring(at + 25).trim()) > above) {
                reached.countDown();
                try {
                    // The 20-second limit lets the thread go on by itself if the test fails before
                    // release().
                    released.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        void awaitReached() throws InterruptedException {
            assertTrue(reached.await(20, TimeUnit.SECONDS));
        }

        void release() {
            // The hook is removed before the thread is let go, so its later log lines get
            // ShadowLog's default handling.
            ShadowLog.stream = null;
            released.countDown();
        }
    }

    /** The onComplete callback (code objNam + 4) that the page's object objId gets with result. */
    private static String complete(int objId, int objNam, String result) {
        // Example: complete(102, 20001, "x") gives
        // javascript:NemsJavaJsBridge(102,20001,20005,'x',null,null); since 20001 + 4 = 20005.
        return "javascript:NemsJavaJsBridge(" + objId + "," + objNam + "," + (objNam + 4) + ",'" + result + "',null,null);";
    }

    @Test
    public void installWidgetInstallsThePackagesThePageNames() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(null, null, null, 1);
        File wgt = new File(web.getFilesDir(), "w3nemsone.wgt");
        // The package holds only a config.xml whose root carries id and version, and an
        // index.html.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(wgt))) {
            zip.putNextEntry(new ZipEntry("config.xml"));
            zip.write("<widget xmlns=\"http://www.w3.org/ns/widgets\" id=\"W3NEMSONE\" version=\"1\"><name>W3NEMSONE</name></widget>".getBytes());
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html/>".getBytes());
        }
        // Action 10002 answers "0" at once and installs in the background, so the test waits until
        // the database has W3NEMSONE and the package file is gone; a missing package answers "-1"
        // straight away.
        assertEquals("0", call(100, 10001, 10002, wgt.getPath(), null, null));
        assertTrue(AppHost.runUntil(() -> "W3NEMSONE".equals(db.getWidgetEntityByWidgetId("W3NEMSONE").getStrUuid()) && !wgt.exists()));
        assertEquals("-1", call(100, 10001, 10002, new File(web.getFilesDir(), "none.wgt").getPath(), null, null));
    }

    @Test
    public void getFolderFileNamesListsAFolderOrAFile() throws Exception {
        File folder = temp.newFolder("listed");
        File file = new File(folder, "a.txt");
        Files.write(file.toPath(), "a".getBytes());
        new File(folder, "sub").mkdir();

        // The answer alternates a path and a flag, split by "*", with 0 for a file and 1 for a
        // folder; it is compared as a set because listing order is not fixed.
        String[] names = call(100, 10001, 10003, folder.getPath(), null, null).split("\\*");
        assertEquals(new HashSet<String>(Arrays.asList(file.getPath(), "0", folder.getPath() + "/sub", "1")),
                new HashSet<String>(Arrays.asList(names)));
        // A plain file lists as itself with flag 0; a path that does not exist gives an empty
        // answer.
        assertEquals(file.getPath() + "*0", call(100, 10001, 10003, file.getPath(), null, null));
        assertEquals("", call(100, 10001, 10003, folder.getPath() + "/none", null, null));

        // the prefixes name the store's own folder, the app's files and the SD card
        assertTrue(call(100, 10001, 10003, "widget:", null, null).contains("/installed/store/index.html*0"));
        assertTrue(call(100, 10001, 10003, "package:", null, null).contains(web.getFilesDir() + "/installed*1"));
        // package: and system: name the same folder, so their listings match.
        assertEquals(call(100, 10001, 10003, "package:", null, null), call(100, 10001, 10003, "system:", null, null));
        Files.write(Environment.getExternalStorageDirectory().toPath().resolve("song.mp3"), "a".getBytes());
        assertTrue(call(100, 10001, 10003, "sdcard:", null, null).contains("/song.mp3*0"));
    }

    @Test
    public void quitWidgetClosesTheWidgetAndShowsTheHomeScreen() {
        // Quitting answers "0" and posts its work, so the looper is idled before checking that the
        // activity finishes, its WebView is destroyed and WidgetManagerFrame starts.
        assertEquals("0", call(100, 10001, 10004, null, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(web.isFinishing());
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertEquals(WidgetManagerFrame.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void execOpensTheBrowserOrTheSignaturePad() {
        // The command word comes first and the URL follows a space; the intent carries that URL,
        // query included, as its data.
        assertEquals("0", call(100, 10001, 10005, "browser http://www.example.com/a?b=1", null, null));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://www.example.com/a?b=1"), browser.getData());

        // The pad started through exec gets no callback extra, unlike action 10008.
        assertEquals("0", call(100, 10001, 10005, "handWriteSinature", null, null));
        Intent pad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(handwrite.class.getName(), pad.getComponent().getClassName());
        assertFalse(pad.hasExtra("callback"));

        // An unknown command starts no activity; its return value is not checked.
        call(100, 10001, 10005, "nosuchcommand", null, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void ceairStartsTheSignaturePadForThePagesCallback() {
        // The first argument becomes the pad's callback extra unchanged.
        assertEquals("0", call(100, 10001, 10008, "onSigned", null, null));
        Intent pad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(handwrite.class.getName(), pad.getComponent().getClassName());
        assertEquals("onSigned", pad.getStringExtra("callback"));
    }

    @Test
    public void httpFileDownloadReportsProgressCompletesCancelsAndFails() throws Exception {
        // An empty second argument stores the file in tmp under its name from the URL; the
        // completion reports that path, and a progress step of exactly 10 must have been seen.
        assertEquals("0", call(102, 20001, 20002, "http://download.example/files/a.bin", "", null));
        assertEquals(complete(102, 20001, tmp + "a.bin"), awaitPage("20005"));
        assertTrue(calls.contains("javascript:NemsJavaJsBridge(102,20001,20004,'10',null,null);"));
        assertArrayEquals(big, Files.readAllBytes(new File(tmp, "a.bin").toPath()));

        // The download is held at its first step above 10 percent and cancelled there with action
        // 20003.
        Pause pause = new Pause(10);
        File cancelled = new File(temp.getRoot(), "c.bin");
        call(102, 20001, 20002, "http://download.example/files/a.bin", cancelled.getPath(), null);
        pause.awaitReached();
        assertEquals("0", call(102, 20001, 20003, null, null, null));
        pause.release();
        // A cancelled download loads no callback, so the test waits for the pool to drain instead
        // of a URL.
        awaitIdleTransfers();
        // The partial file at the named target is removed, and nothing else was written into the
        // temporary folder.
        assertFalse(cancelled.exists());
        assertEquals(Arrays.asList("served"), Arrays.asList(temp.getRoot().list()).stream().sorted().toList());

        call(102, 20001, 20002, "http://download.example/files/none.bin", "", null);
        // A file the server does not hold ends in callback 20006 with the network failure text.
        assertEquals("javascript:NemsJavaJsBridge(102,20001,20006,'网络连接失败',null,null);", awaitPage("20006"));
    }

    @Test
    public void httpRangeFileDownloadResumesWhereTheCancelledDownloadStopped() throws Exception {
        Pause pause = new Pause(50);
        // The range download is held past half and stopped with action 40005; unlike the plain
        // cancel, the partial a.bin stays in tmp with some but not all of the bytes.
        call(103, 20001, 40002, "http://download.example/files/a.bin?W3NEMSA&1", tmp, null);
        pause.awaitReached();
        assertEquals("0", call(103, 20001, 40005, null, null, null));
        pause.release();
        awaitIdleTransfers();
        long held = new File(tmp, "a.bin").length();
        assertTrue(held > 0 && held < big.length);

        // Idling first flushes callbacks still queued from the stopped run, so calls only holds
        // the second run.
        shadowOf(Looper.getMainLooper()).idle();
        calls.clear();
        assertEquals("0", call(103, 20001, 40002, "http://download.example/files/a.bin?W3NEMSA&1", tmp, null));
        assertEquals(complete(103, 20001, tmp + "a.bin"), awaitPage("20005"));
        // The second run reports 0 and then jumps above 50, which shows it went on from the held
        // bytes; split("'")[1] takes the quoted percent out of the URL.
        assertEquals("javascript:NemsJavaJsBridge(103,20001,20004,'0',null,null);", calls.get(0));
        assertTrue(calls.get(1), Integer.parseInt(calls.get(1).split("'")[1]) > 50);
        assertArrayEquals(big, Files.readAllBytes(new File(tmp, "a.bin").toPath()));

        call(103, 20001, 40002, "http://download.example/files/none.bin?W3NEMSC&1", tmp, null);
        assertEquals("javascript:NemsJavaJsBridge(103,20001,20006,'网络连接失败',null,null);", awaitPage("20006"));
    }

    @Test
    public void httpFileUploadSendsTheFilesCancelsAndFails() throws Exception {
        File a = new File(tmp, "a.bin");
        Files.write(a.toPath(), big);
        // The arguments are upload URL, local file and "bin"; the completion hands the server's
        // XML answer to the page unchanged, progress reaches 100, and the server holds the same
        // bytes under uploads/.
        assertEquals("0", call(101, 30001, 30002, "http://upload.example/upload", a.getPath(), "bin"));
        assertEquals(complete(101, 30001, "<result><fileName>a.bin</fileName><size>300000</size></result>"), awaitPage("30005"));
        assertTrue(calls.contains("javascript:NemsJavaJsBridge(101,30001,30004,'100',null,null);"));
        assertArrayEquals(big, Files.readAllBytes(served.resolve("uploads/a.bin")));

        Pause pause = new Pause(10);
        calls.clear();
        call(101, 30001, 30002, "http://upload.example/upload", a.getPath(), "bin");
        pause.awaitReached();
        assertEquals("0", call(101, 30001, 30003, null, null, null));
        pause.release();
        awaitIdleTransfers();
        shadowOf(Looper.getMainLooper()).idle();
        // After a cancel, the last loaded URL must be neither 30005 nor 30006, since a cancelled
        // upload reports no end.
        assertFalse(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches(".*3000[56].*"));

        // A missing local file answers "-1" at once and also sends 30006 with the file failure
        // text.
        assertEquals("-1", call(101, 30001, 30002, "http://upload.example/upload", tmp + "none.bin", "bin"));
        assertEquals("javascript:NemsJavaJsBridge(101,30001,30006,'文件读写失败',null,null);", awaitPage("30006"));
    }

    @Test
    public void httpRangeFileUploadResumesWhereTheCutUploadStopped() throws Exception {
        File a = new File(tmp, "a.bin");
        Files.write(a.toPath(), big);
        Pause pause = new Pause(10);
        call(104, 30001, 40003, "http://upload.example/rangeupload", a.getPath(), "bin");
        pause.awaitReached();
        File[] held = new File[1];
        // Waits until the server holds a non-empty part under ranges/<fileId>/; held[0] keeps that
        // file for later checks.
        assertTrue(AppHost.runUntil(() -> (held[0] = heldUpload()) != null && held[0].length() > 0));
        server.stop();
        Field executor = StandInServer.class.getDeclaredField("executor");
        executor.setAccessible(true);
        // Waiting for the server's executor to end means no handler is still appending, so the
        // held length is final before the thread is released into a dead connection and reports
        // 30006.
        assertTrue(((ExecutorService) executor.get(server)).awaitTermination(20, TimeUnit.SECONDS));
        pause.release();
        assertEquals("javascript:NemsJavaJsBridge(104,30001,30006,'网络异常',null,null);", awaitPage("30006"));

        long kept = held[0].length();
        server = StandInServer.start(served, 80);
        calls.clear();
        assertEquals("0", call(104, 30001, 40003, "http://upload.example/rangeupload", a.getPath(), "bin"));
        // The fileId is the name of the folder the server stored the part in.
        String fileId = held[0].getParentFile().getName();
        assertEquals(complete(104, 30001, "<result><fileId>" + fileId + "</fileId><isFirst>false</isFirst><pos>300000</pos></result>"),
                awaitPage("30005"));
        // Example: kept 30000 gives (40240 * 80) / 300000 = 10 in integer division, plus 10, so
        // the first progress expected is '20'.
        assertEquals("javascript:NemsJavaJsBridge(104,30001,30004,'" + ((kept + 10240) * 80 / big.length + 10) + "',null,null);",
                calls.get(0));
        assertArrayEquals(big, Files.readAllBytes(held[0].toPath()));

        assertEquals("-1", call(104, 30001, 40003, "http://upload.example/rangeupload", tmp + "none.bin", "bin"));
        assertEquals("javascript:NemsJavaJsBridge(104,30001,30006,'文件读写失败',null,null);", awaitPage("30006"));
    }

    /** The file that the upload server holds for a range upload, if any. */
    private File heldUpload() {
        // listFiles gives null when ranges does not exist; both levels fall back to null when
        // empty, and only the first id folder and its first file are looked at.
        File[] ids = served.resolve("ranges").toFile().listFiles();
        File[] held = ids == null || ids.length == 0 ? null : ids[0].listFiles();
        return held == null || held.length == 0 ? null : held[0];
    }

    @Test
    public void getValueAnswersWhatSetValueStoredForTheUrlAndKey() {
        // Values are kept per URL and key, so one key under two URLs holds two values; a key never
        // set reads back as "".
        assertEquals("0", call(100, 10001, 10007, "http://a.example/app?x=1", "user", "ann"));
        assertEquals("0", call(100, 10001, 10007, "http://b.example/app", "user", "bob"));

        assertEquals("ann", call(100, 10001, 10006, "http://a.example/app?x=1", "user", null));
        assertEquals("bob", call(100, 10001, 10006, "http://b.example/app", "user", null));
        assertEquals("", call(100, 10001, 10006, "http://b.example/app", "none", null));
    }

    @Test
    public void cacheReadsBackWhatWasWrittenUnderItsPath() {
        String path = call(105, 150001, 150004, null, null, null);
        // Action 150004 answers the path of the widget's cache folder, where the entries below are
        // written.
        assertEquals(web.getCacheDir().getPath(), path);
        assertEquals("0", call(105, 150001, 150002, "http://a.example/list", "page1", "[1,2]"));
        assertEquals("0", call(105, 150001, 150002, "http://a.example/list", "page2", "[3]"));

        assertEquals("[1,2]", call(105, 150001, 150003, "http://a.example/list", "page1", null));
        assertEquals("[3]", call(105, 150001, 150003, "http://a.example/list", "page2", null));
        // The listing holds httpaexamplelistpage1: the URL and key run together with their
        // punctuation dropped.
        assertTrue(Arrays.asList(new File(path).list()).contains("httpaexamplelistpage1"));
        // Writing an empty value answers "-1" and leaves the earlier value readable.
        assertEquals("-1", call(105, 150001, 150002, "http://a.example/list", "page1", ""));
        assertEquals("[1,2]", call(105, 150001, 150003, "http://a.example/list", "page1", null));
    }
}
