/*
 * Exercises the home screen's own jobs through the real activities: paging, the dock, starting and
 * closing widgets, the long-press menu, uninstall and update. The helpers act as the user and the
 * system. They send touch events and item clicks to the frame's grids, and nextActivity() picks up
 * what the app started. choose() returns the menu's result to the frame, which then acts on it.
 * frame is replaced whenever the app comes back to a new frame, so page() and dock() always read
 * the newest one. Each test starts from what launch installs: Store and Clock on the page, Notes
 * in the dock.
 */
package com.neusoft.widgetmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.API.Widget.Device.ceair;
import com.neusoft.widgetmanager.activity.ManagerMenuContext;
import com.neusoft.widgetmanager.activity.WebWidgetView;
import com.neusoft.widgetmanager.activity.WidgetManagerFrame;
import com.neusoft.widgetmanager.activity.WidgetManagerWidgetView;
import com.neusoft.widgetmanager.common.util.WebViewStruct;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;
import com.neusoft.widgetmanager.entity.WidgetEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ManagerJobsTest {

    private Activity frame;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        frame = AppHost.launch();
    }

    private GridView page() {
        ViewGroup flipper = (ViewGroup) frame.findViewById(R.id.details);
        for (int i = 0; i < flipper.getChildCount(); i++) {
            // The current page is the flipper's only visible child; the answer is null if none is
            // visible.
            if (flipper.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (GridView) flipper.getChildAt(i);
            }
        }
        return null;
    }

    private GridView dock() {
        ViewGroup root = (ViewGroup) frame.findViewById(R.id.relativeLayout);
        // Relies on the dock being the layout's last child; a view added after it would be taken
        // instead.
        return (GridView) root.getChildAt(root.getChildCount() - 1);
    }

    /** A finger on the cell, then the grid's click, as a tap gives. */
    private void tap(GridView grid, int index) {
        View cell = grid.getChildAt(index);
        // The down event comes first, so the grid sees a finger on the cell before the click, as a
        // real tap delivers.
        touch(grid, MotionEvent.ACTION_DOWN, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
        grid.performItemClick(cell, index, index);
    }

    private static void touch(View view, int action, float x, float y) {
        // Robolectric's SystemClock.sleep advances the virtual clock, so each event is 20 ms after
        // the last. The fling below thus moves 150 px per 20 ms, which is 7500 px/s.
        SystemClock.sleep(20);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private Intent nextActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array carries out the intent the lambda consumed; the assertion fails if
        // nothing starts within 20 s.
        assertTrue(AppHost.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return started[0];
    }

    /** Starts the widget at index of the grid and answers its running view, as WebWidgetView shows it. */
    private WebWidgetView startWidget(GridView grid, int index) throws InterruptedException {
        tap(grid, index);
        return Robolectric.buildActivity(WebWidgetView.class, nextActivity()).setup().get();
    }

    /** Long-press on a cell opens the widget's menu; answers it. */
    private ManagerMenuContext menu(GridView grid, int index) throws InterruptedException {
        View cell = grid.getChildAt(index);
        touch(grid, MotionEvent.ACTION_DOWN, cell.getLeft() + 5, cell.getTop() + 5);
        // One second of virtual time runs everything posted after the down, past Android's
        // long-press delay; the long-click listener is then called directly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(index), index, index);
        return Robolectric.buildActivity(ManagerMenuContext.class, nextActivity()).setup().get();
    }

    /** Hands the menu's answer back to the frame, as Android does when the menu finishes. */
    private void choose(ManagerMenuContext menu, int item) {
        menu.findViewById(item).performClick();
        // getNextStartedActivityForResult gives the request the frame made when it opened the
        // menu, so the frame gets the result under its own request code.
        shadowOf(frame).receiveResult(shadowOf(frame).getNextStartedActivityForResult().intent,
                shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    /** Back in the running widget with the dialog's answer; the frame that it starts, once the refresh is broadcast. */
    private void backToTheFrame(WebWidgetView web, int answer) throws Exception {
        web.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        // The frame comes back through a started intent, and the services started by the answer
        // are run until none is queued before the new frame is built.
        Intent back = nextActivity();
        assertTrue(AppHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null));
        // frame now points at the new frame, which page() and dock() read from here on.
        frame = Robolectric.buildActivity(WidgetManagerFrame.class, back).setup().get();
    }

    @Test
    public void homeScreenShowsBadgesPageDotsAndFlingsToTheNextPage() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(null, null, null, 1);
        // Fifteen copies of the Clock row under new ids make 17 page widgets, enough for the two
        // pages counted below.
        for (int i = 0; i < 15; i++) {
            WidgetEntity widget = db.getWidgetEntityByWidgetId("W3NeuCLOCK0001");
            widget.setStrUuid("W3EXTRA" + i);
            widget.setStrName("Extra" + i);
            db.saveWidgetEntity(widget);
        }
        try (FileWriter out = new FileWriter(new File(frame.getFilesDir(), "config/settledConfig.txt"))) {
            // A settledConfig line is the uuid, a { and the count, so the Clock's cell should show
            // 3.
            out.write("W3NeuCLOCK0001{3\n");
        }
        // A new process makes the frame read the rows and the file afresh.
        AppHost.newProcess();
        frame = AppHost.launch();

        assertEquals(2, ((ViewGroup) frame.findViewById(R.id.pagesignLayout)).getChildCount());
        GridView first = page();
        TextView badge = (TextView) first.getAdapter().getView(1, null, first).findViewById(R.id.ItemText01);
        assertEquals("3", badge.getText().toString());
        // A leftward drag from x 400 to x 100 is a fling to the next page.
        touch(first, MotionEvent.ACTION_DOWN, 400, 100);
        touch(first, MotionEvent.ACTION_MOVE, 250, 100);
        touch(first, MotionEvent.ACTION_UP, 100, 100);
        // The result is not asserted here; the next line fails if no other page became visible.
        AppHost.runUntil(() -> page() != first);
        assertEquals("Extra14", ((WidgetEntity) page().getAdapter().getItem(0)).getStrName());
    }

    @Test
    public void dockShowsItsWidgetsStartsEachAsItselfAndOpensItsMenu() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(null, null, null, 1);
        WidgetEntity memo = db.getWidgetEntityByWidgetId("W3NeuNOTES0001");
        memo.setStrUuid("W3NeuMEMO0001");
        memo.setStrName("Memo");
        // Version 3 is what the About dialog below must end with.
        memo.setStrVersion("3");
        db.saveWidgetEntity(memo);
        AppHost.newProcess();
        frame = AppHost.launch();
        GridView dock = dock();
        assertEquals("Notes", ((WidgetEntity) dock.getAdapter().getItem(0)).getStrName());

        dock.performItemClick(dock.getChildAt(0), 0, 0);
        Intent start = nextActivity();
        assertTrue(start.getStringExtra("widgeturl").endsWith("/installed/notes/index.html"));
        ActivityController<WebWidgetView> web = Robolectric.buildActivity(WebWidgetView.class, start).setup();
        ((ceair) shadowOf(WebViewStruct.get("W3NeuNOTES0001")).getJavascriptInterface("Neusoftceair")).setUnsettledNum("2");
        // Setting the count through the view's ceair object, as the page would, writes it to
        // settledConfig.txt in the uuid{count form.
        assertEquals("W3NeuNOTES0001{2\n", new String(Files.readAllBytes(new File(frame.getFilesDir(), "config/settledConfig.txt").toPath())));
        // Back, No: the view is kept and a new frame comes back
        backToTheFrame(web.get(), AlertDialog.BUTTON_POSITIVE);

        dock().performItemClick(dock().getChildAt(1), 1, 1);
        // The dock's second item goes to the same WebWidgetView, so its intent is delivered with
        // newIntent instead of building a new activity.
        web.newIntent(nextActivity());
        // The Notes view was kept, so two views are running.
        assertEquals(2, WebViewStruct.size());
        assertEquals("W3NeuMEMO0001", ((WidgetManagerWidgetView) web.get().findViewById(R.id.webview)).getWidgetEntity().getStrUuid());
        // Back, Yes: only this one closes, and the dock starts it again
        backToTheFrame(web.get(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(WebViewStruct.get("W3NeuMEMO0001"));
        assertNotNull(WebViewStruct.get("W3NeuNOTES0001"));
        dock().performItemClick(dock().getChildAt(1), 1, 1);
        assertEquals("W3NeuMEMO0001", nextActivity().getStringExtra("SelectedWidgetUUID"));

        ManagerMenuContext menu = menu(dock(), 1);
        assertEquals(2, menu.getIntent().getByteExtra("unstallFlag", (byte) 0));
        choose(menu, R.id.menuabout);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().endsWith("3"));
    }

    @Test
    public void tapStartsTheWidgetWithItsJavaObjectsAndAFifthIsRefused() throws Exception {
        WebWidgetView web = startWidget(page(), 1);

        // WebViewStruct maps a widget's uuid to its running view.
        WidgetManagerWidgetView view = WebViewStruct.get("W3NeuCLOCK0001");
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/installed/clock/index.html"));
        assertNotNull(shadowOf(view).getJavascriptInterface("NeusoftPIM"));
        assertNotNull(shadowOf(view).getJavascriptInterface("NemsWidget"));
        // The running view is shown inside WebWidgetView's window as its webview.
        assertTrue(view.getParent() != null && web.getWindow().getDecorView().findViewById(R.id.webview) == view);

        for (int i = 0; i < 3; i++) {
            // Three more running views make four with the Clock, so tapping the Store would start
            // a fifth.
            WebViewStruct.add(new WidgetManagerWidgetView(frame), "W3RUNNING" + i);
        }
        tap(page(), 0);
        // Waits the full 20 s, because the assertion passes only when no activity starts.
        assertFalse(AppHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(Integer.valueOf(600), shadowOf(frame).getLastShownDialogId());
    }

    @Test
    public void backInARunningWidgetAsksThenKeepsItOrClosesIt() throws Exception {
        WebWidgetView web = startWidget(page(), 1);

        web.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive answer keeps the view running; idling lets the frame's start be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WidgetManagerFrame.class.getName(), nextActivity().getComponent().getClassName());
        assertNotNull(WebViewStruct.get("W3NeuCLOCK0001"));

        web.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative answer closes the widget and removes its view.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(WebViewStruct.get("W3NeuCLOCK0001"));
    }

    @Test
    public void menuOffersNoUninstallForTheStoreAndShowsAbout() throws Exception {
        ManagerMenuContext menu = menu(page(), 0);
        // The Store is item 0, and its menu offers no uninstall.
        assertFalse(menu.findViewById(R.id.menuuninstall).isEnabled());

        choose(menu, R.id.menuabout);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
    }

    @Test
    public void uninstallRemovesFolderRowCellAndRunningView() throws Exception {
        // The Clock is started first, so uninstall must also finish its running activity and drop
        // its view.
        WebWidgetView web = startWidget(page(), 1);
        ManagerMenuContext menu = menu(page(), 1);
        choose(menu, R.id.menuuninstall);

        DatabaseHelper db = DatabaseHelper.getInstance(null, null, null, 1);
        // The rows are polled until only the Store is left on the page.
        assertTrue(AppHost.runUntil(() -> db.getWidgetEntitys("page").size() == 1));
        assertFalse(new File(frame.getFilesDir(), "installed/clock").exists());
        assertEquals(1, page().getAdapter().getCount());
        assertTrue(web.isFinishing());
        assertNull(WebViewStruct.get("W3NeuCLOCK0001"));

        // Uninstalling the dock's Notes empties the dock and leaves the page's Store in place.
        choose(menu(dock(), 0), R.id.menuuninstall);
        assertTrue(AppHost.runUntil(() -> db.getWidgetEntitys("dock").isEmpty()));
        assertEquals(0, dock().getAdapter().getCount());
        assertEquals("Store", ((WidgetEntity) page().getAdapter().getItem(0)).getStrName());
    }

    @Test
    public void updateFromTheUpdateUrlInstallsTheNewVersion() throws Exception {
        // The package is held under files/standin/widgets, and the server below is started on
        // files/standin.
        File held = new File(frame.getFilesDir(), "standin/widgets");
        held.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(held, "clock.wgt")))) {
            zip.putNextEntry(new ZipEntry("config.xml"));
            // Version 2 with a new name, so the update shows in both the row and the cell.
            zip.write(("<widget xmlns=\"http://www.w3.org/ns/widgets\" id=\"W3NeuCLOCK0001\" version=\"2\">"
                    + "<name>Clock 2</name><content src=\"index.html\"/></widget>").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html><body>2</body></html>".getBytes("UTF-8"));
        }
        StandInServer server = StandInServer.start(held.getParentFile().toPath(), 80);
        try {
            boolean[] downloaded = new boolean[1];
            frame.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Set only when a result 4 broadcast arrives while the downloaded package is
                    // in files/tmp; |= keeps it true once seen.
                    downloaded[0] |= intent.getIntExtra("result", -1) == 4 && new File(frame.getFilesDir(), "tmp/clock.wgt").isFile();
                }
            }, new IntentFilter("widget.update"));
            // Drains the service stops left from launch, so the count below sees only this
            // update's.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
            }
            choose(menu(page(), 1), R.id.menuupdate);
            DatabaseHelper db = DatabaseHelper.getInstance(null, null, null, 1);
            assertTrue(AppHost.runUntil(() -> "2".equals(db.getWidgetEntityByWidgetId("W3NeuCLOCK0001").getStrVersion())));
            // the version table answers for each widget alone
            assertNull(db.getLocalUpdateWidgetPath("W3NeuCEAIR00STORE"));
            assertNull(db.getLocalUpdateWidgetVersion("W3NeuCEAIR00STORE"));

            List<Integer> results = new ArrayList<>();
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                results.add(sent.getIntExtra("result", -1));
            }
            // Results 123 and 125 are set aside, and distinct keeps first appearances in order, so
            // 2, 4 and 6 must first appear in that order.
            assertEquals(Arrays.asList(2, 4, 6), results.stream().filter(r -> r != 123 && r != 125).distinct().collect(Collectors.toList()));
            assertTrue(results.contains(123));
            assertTrue(downloaded[0]);
            assertTrue(AppHost.runUntil(() -> "Clock 2".equals(((WidgetEntity) page().getAdapter().getItem(1)).getStrName())));
            // the update service runs on through the download and the install: the frame stops it once, at the end
            int stops = 0;
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
                stops++;
            }
            assertEquals(1, stops);

            // up to date now: the server holds nothing newer
            choose(menu(page(), 1), R.id.menuupdate);
            assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast(frame.getString(R.string.not_exists_widget))));
            // the dock's Notes asks its own update URL too
            ShadowToast.reset();
            choose(menu(dock(), 0), R.id.menuupdate);
            assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast(frame.getString(R.string.not_exists_widget))));
            // the menu context's update broadcast asks too
            ShadowToast.reset();
            // The broadcast asks with action 60003, grid flag 0 and item 1 as extras, and must
            // meet the same answer as the menu.
            frame.sendBroadcast(new Intent("Menu Context broadcast").putExtra("Menu Context : action", 60003)
                    .putExtra("gridviewflag", 0).putExtra("upwidgetid", 1));
            assertTrue(AppHost.runUntil(() -> ShadowToast.showedToast(frame.getString(R.string.not_exists_widget))));
        } finally {
            // Stopped in finally, so port 80 is free for the next test.
            server.stop();
        }
    }
}
