/*
 * Checks the first start, which installs the built-in widgets into the files folder and the
 * database, and a later start, which must build its home screen from the rows kept across
 * processes.
 */
package com.neusoft.widgetmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.neusoft.widgetmanager.activity.WidgetManagerFrame;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void firstRunInstallsTheBuiltInWidgetsAndOpensTheHomeScreen() throws Exception {
        Activity frame = AppHost.launch();

        assertTrue(frame instanceof WidgetManagerFrame);
        assertEquals("page 1: Store Clock\n1 page(s)", AppHost.homeScreen(frame));
        File installed = new File(frame.getFilesDir(), "installed");
        assertTrue(new File(installed, "store/icon.png").isFile());
        assertTrue(new File(installed, "notes/index.html").isFile());
        assertEquals("Notes", DatabaseHelper.getInstance(null, null, null, 1).getWidgetEntitys("dock").get(0).getStrName());
    }

    @Test
    public void laterRunOpensTheHomeScreenFromTheDatabase() throws Exception {
        AppHost.launch();
        // Deleting the Clock row between two processes shows that the later launch reads the
        // database instead of installing again, leaving only Store on the page.
        DatabaseHelper.getInstance(null, null, null, 1).deleteWidget("W3NeuCLOCK0001");
        AppHost.newProcess();

        Activity frame = AppHost.launch();

        assertEquals("page 1: Store\n1 page(s)", AppHost.homeScreen(frame));
    }
}
