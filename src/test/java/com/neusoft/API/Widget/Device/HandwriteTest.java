package com.neusoft.API.Widget.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.webkit.WebView;

import com.neusoft.API.common.Dummy;
import com.neusoft.widgetmanager.AppHost;
import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.activity.handwrite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwriteTest {

    @Test
    public void doneSavesTheSignatureAsPngAndHandsItToTheWidgetCallback() throws Exception {
        AppHost.newProcess();
        WebView page = new WebView(RuntimeEnvironment.getApplication());
        Dummy.webview = page;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), handwrite.class).putExtra("callback", "signed");
        Activity pad = Robolectric.buildActivity(handwrite.class, intent).setup().get();
        ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
        points.add(new GesturePoint(10, 10, 0));
        points.add(new GesturePoint(120, 90, 10));
        points.add(new GesturePoint(220, 30, 20));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        ((GestureOverlayView) pad.findViewById(R.id.GestureOverlayView01)).setGesture(gesture);

        pad.findViewById(R.id.Button01).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:signed('0','"));
        String path = url.substring(url.lastIndexOf(",'") + 2, url.length() - 2);
        assertTrue(path, path.startsWith("/data/data/com.neusoft.widgetmanager/files/singal/") && path.endsWith(".png"));
        byte[] png = Files.readAllBytes(Paths.get(path));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        Bitmap signature = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] pixels = new int[signature.getWidth() * signature.getHeight()];
        signature.getPixels(pixels, 0, signature.getWidth(), 0, 0, signature.getWidth(), signature.getHeight());
        assertTrue("the stroke is drawn", Arrays.stream(pixels).anyMatch(p -> p != 0));
        assertTrue(pad.isFinishing());
    }
}
