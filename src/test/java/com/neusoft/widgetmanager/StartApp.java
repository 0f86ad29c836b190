/*
 * Launches the app twice in one Robolectric process set up by AppHost.newProcess, so the second
 * launch finds whatever the first left behind. Each run prints the launched activity's class,
 * AppHost's home-screen text and the path of a screenshot named after the run.
 */
package com.neusoft.widgetmanager;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher icon, twice (first run, then a later run), prints what the home screen
 * shows and writes screenshots of it under target/. Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.newProcess();
        // The label heads the printed block and names the screenshot file.
        for (String run : new String[] {"first-run", "later-run"}) {
            Activity frame = AppHost.launch();
            System.out.println(run + ": " + frame.getClass().getSimpleName() + "\n" + AppHost.homeScreen(frame));
            System.out.println("screenshot: " + AppHost.screenshot(frame, run));
        }
    }
}
