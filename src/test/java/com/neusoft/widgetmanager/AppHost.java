/*
 * Acts as Android's process and launcher so tests can start the app as a device would.
 * newProcess() comes before each launch: it clears the static singletons in PROCESS_STATE and
 * WebViewStruct's views, while files and the database stay, so a second call models a restart.
 * launch() and nextStartedActivity() follow the chain of activities the app starts. runUntil()
 * pumps the main looper and starts queued services while worker threads finish. The remaining
 * helpers start a page widget, capture a window and read the home screen's names.
 */
package com.neusoft.widgetmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.widgetmanager.activity.WebWidgetView;
import com.neusoft.widgetmanager.common.util.WebViewStruct;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric: what Android gives the app on a device, and no more.
 */
public final class AppHost {

    /** Singletons that live as long as the app's process: a new process starts without them. */
    private static final String[][] PROCESS_STATE = {
        {"com.neusoft.widgetmanager.databasehelper.DatabaseHelper", "mDatabaseHelper"},
        {"com.neusoft.widgetmanager.system.SystemEnvironmentHolder", "systemEnvironmentHolder"},
        {"com.neusoft.widgetmanager.system.install.InstallMonitor", "installMonitor"},
        {"com.neusoft.widgetmanager.activity.WidgetManagerFrame", "mApplicationContext"},
        {"com.neusoft.widgetmanager.activity.WidgetManagerFrame", "databaseHelper"},
        {"com.neusoft.widgetmanager.common.util.SdCardUtil", "m_oContext"},
        {"com.neusoft.API.Widget.PIM.PimJS", "instance"},
        {"com.neusoft.API.Widget.Telephony.TelephonyJS", "instance"},
        {"com.neusoft.API.Widget.Messaging.SmsService", "sInstance"},
        {"com.neusoft.API.Widget.Messaging.MmsService", "mInstance"},
        {"com.neusoft.API.Widget.Messaging.EmailService", "mInstance"},
        {"com.neusoft.API.Widget.Device.Configuration", "_instance"},
        {"com.neusoft.API.Widget.Device.NetworkManager", "sInstance"},
        {"com.neusoft.API.Widget.Device.AccountInfo", "instance"},
        {"com.neusoft.API.Widget.Device.DataNetworkInfo", "instance"},
        {"com.neusoft.API.Widget.Device.DeviceInfo", "instance"},
        {"com.neusoft.API.Widget.Device.DeviceStateInfo", "instance"},
        {"com.neusoft.API.Widget.Device.NeusoftWidget", "sInstance"},
    };

    private AppHost() {
    }

    /**
     * A new process of the app: its data folder is /data/data/&lt;package&gt; as on a device (the app and its widget
     * list name that path), here a link to Robolectric's data folder; the engine's settings file is in the system
     * image at /system/webwidgets/config.xml (src/main/system holds it); the process's singletons start empty.
     */
    public static void newProcess() throws Exception {
        Path link = Paths.get("/data/data/com.neusoft.widgetmanager");
        Files.createDirectories(link.getParent());
        // The previous call's link is removed first because createSymbolicLink fails on an
        // existing path; deleting a link leaves its target, Robolectric's data folder, in place.
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());
        Files.createDirectories(Paths.get("/system/webwidgets"));
        // The source path is relative to the working directory, and REPLACE_EXISTING lets later
        // calls overwrite the earlier copy.
        Files.copy(Paths.get("src/main/system/webwidgets/config.xml"), Paths.get("/system/webwidgets/config.xml"),
                StandardCopyOption.REPLACE_EXISTING);
        for (String[] state : PROCESS_STATE) {
            // Every class and field in PROCESS_STATE must exist and be static and non-final. A
            // renamed entry fails here with ClassNotFoundException or NoSuchFieldException, and a
            // final field cannot be set. The null target works only because the fields are static.
            Field field = Class.forName(state[0]).getDeclaredField(state[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Running widget views are kept outside those singletons, so they are cleared separately.
        WebViewStruct.removeAll();
        // a device with 512 MB of its 1 GB internal storage free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 131072, 131072);
    }

    /** Taps the launcher icon and starts each activity that the app starts in turn; returns the last one. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.neusoft.widgetmanager");
        // setup() takes the activity through create, start and resume before its started intents
        // are read.
        Activity activity = Robolectric.buildActivity(WidgetManager.class, intent).setup().get();
        // Each next activity is built from the very intent the previous one started, so that
        // intent's extras reach it. The loop ends when nextStartedActivity answers null.
        while ((intent = nextStartedActivity(activity)) != null) {
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(next, intent).setup().get();
        }
        return activity;
    }

    /** The activity that the app started; the launcher gets up to 20 s, as it installs the built-in widgets on worker threads. */
    public static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        // 200 tries of 100 ms make the 20 s. Each try first runs the main looper, so work posted
        // from worker threads gets handled.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            // Only the WidgetManager launcher is waited for; any other activity that has started
            // nothing after one pass ends the chain at once.
            if (!(activity instanceof WidgetManager)) {
                return null;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Runs the main looper and each service that the app starts, as Android would, until done() holds or
     * 20 s have passed; answers done().
     */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // 400 tries of 50 ms make the 20 s. done() is checked after each idle and before services
        // start, so a condition that already holds returns without sleeping. On timeout the answer
        // is false, and the caller must assert it.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> cls;
                try {
                    // The method declares only InterruptedException, so the checked
                    // ClassNotFoundException is rethrown unchecked.
                    cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // Each queued service is created, then started with a fresh id from startId: 1 for
                // the first, then 2, and so on.
                Robolectric.buildService(cls, service).create().startCommand(0, ++startId);
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Shared by every runUntil call, so start ids keep rising across calls instead of restarting
     * at 1.
     */
    private static int startId;

    /** Shows the page widget at index in WebWidgetView, with the extras that the home screen hands it. */
    public static WebWidgetView startPageWidget(int index) throws Exception {
        // Needs a launched app, since the holder's page list is read here; an index past its end
        // throws.
        WidgetEntity widget = SystemEnvironmentHolder.getInstance().getWidgetContainerStruct().getLstPageEntity().get(index);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebWidgetView.class)
                .putExtra("widgeturl", new File(widget.getStrContent()).toURL().toString())
                .putExtra("SelectedWidgetUUID", widget.getStrUuid()).putExtra("SelectedWidgetIndex", index);
        return Robolectric.buildActivity(WebWidgetView.class, start).setup().get();
    }

    /** Draws the activity's window into a PNG. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the window must have been laid out
        // first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written under target, relative to the working directory. That folder must already exist
        // because FileOutputStream does not create it. PNG ignores the quality value of 100.
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The names that the home screen shows, one line a page, read from its grids' adapters. */
    public static String homeScreen(Activity frame) {
        StringBuilder text = new StringBuilder();
        ViewGroup flipper = (ViewGroup) frame.findViewById(R.id.details);
        for (int page = 0; page < flipper.getChildCount(); page++) {
            GridView grid = (GridView) flipper.getChildAt(page);
            text.append("page ").append(page + 1).append(':');
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Each cell is inflated fresh from the adapter instead of read from the grid's
                // children, so pages that are hidden or not laid out are read too.
                View cell = grid.getAdapter().getView(i, null, grid);
                text.append(' ').append(((TextView) cell.findViewById(R.id.ItemText)).getText());
            }
            text.append('\n');
        }
        // For one page holding Store and Clock, the text is "page 1: Store Clock", a newline, then
        // "1 page(s)".
        return text.append(flipper.getChildCount()).append(" page(s)").toString();
    }
}
