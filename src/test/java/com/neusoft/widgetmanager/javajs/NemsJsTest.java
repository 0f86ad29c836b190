package com.neusoft.widgetmanager.javajs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.neusoft.widgetmanager.AppHost;
import com.neusoft.widgetmanager.activity.WebWidgetView;
import com.neusoft.widgetmanager.common.util.WebViewStruct;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NemsJsTest {

    @Test
    public void explore() throws Exception {
        AppHost.newProcess();
        AppHost.launch();
        WidgetEntity w = SystemEnvironmentHolder.getInstance().getWidgetContainerStruct().getLstPageEntity().get(0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebWidgetView.class)
                .putExtra("widgeturl", new File(w.getStrContent()).toURL().toString())
                .putExtra("SelectedWidgetUUID", w.getStrUuid()).putExtra("SelectedWidgetIndex", 0);
        WebWidgetView web = Robolectric.buildActivity(WebWidgetView.class, i).setup().get();
        WebView page = WebViewStruct.get(w.getStrUuid());
        JavaJsBridge nems = (JavaJsBridge) shadowOf(page).getJavascriptInterface("NemsWidget");
        System.out.println("EXPLORE folder=" + nems.doJsAction(100, 10001, 10003, w.getStrInstalledFolder(), null, null));
        System.out.println("EXPLORE getValue=" + nems.doJsAction(100, 10001, 10006, "http://a/b", "k", null));
        System.out.println("EXPLORE readCache=" + nems.doJsAction(100, 150001, 150003, "http://a/b", "k", null));
        System.out.println("EXPLORE getPath=" + nems.doJsAction(100, 150001, 150004, null, null, null));
        System.out.println("EXPLORE last=" + shadowOf(page).getLastLoadedUrl());
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("standin");
        java.nio.file.Files.createDirectories(dir.resolve("files"));
        byte[] data = new byte[300000];
        new java.util.Random(1).nextBytes(data);
        java.nio.file.Files.write(dir.resolve("files/big.bin"), data);
        standin.StandInServer server = standin.StandInServer.start(dir, 80);
        try {
            String tmp = SystemEnvironmentHolder.getInstance().getStrSystemTmpPath();
            String src = tmp + "/big.bin";
            java.nio.file.Files.write(java.nio.file.Paths.get(src), data);
            Pause pause = new Pause(20);
            org.robolectric.shadows.ShadowLog.stream = pause;
            System.out.println("EXPLORE rul=" + nems.doJsAction(104, 30001, 40003, "http://upload.example/rangeupload", src, "bin"));
            pause.reached.await(20, java.util.concurrent.TimeUnit.SECONDS);
            server.stop();
            for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("stand-in")) t.join(5000);
            java.nio.file.Files.walk(dir).forEach(f -> System.out.println("EXPLORE file " + f + " " + f.toFile().length()));
            pause.released.countDown();
            awaitPage(page, "30006");
            server = standin.StandInServer.start(dir, 80);
            java.nio.file.Files.walk(dir).forEach(f -> System.out.println("EXPLORE file " + f + " " + f.toFile().length()));
            org.robolectric.shadows.ShadowLog.stream = null;
            System.out.println("EXPLORE rul2=" + nems.doJsAction(104, 30001, 40003, "http://upload.example/rangeupload", src, "bin"));
            System.out.println(awaitPage(page, "30005"));
            System.out.println("EXPLORE same=" + java.util.Arrays.equals(data, java.nio.file.Files.readAllBytes(java.nio.file.Files.list(java.nio.file.Files.list(dir.resolve("ranges")).findFirst().get()).findFirst().get())));
            pause = new Pause(0);
            org.robolectric.shadows.ShadowLog.stream = pause;
            System.out.println("EXPLORE rdl=" + nems.doJsAction(103, 20001, 40002, "http://download.example/files/big.bin?W3X&1", tmp + "/r/", null));
            pause.reached.await(20, java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("EXPLORE paused; cancel=" + nems.doJsAction(103, 20001, 40005, null, null, null));
            pause.released.countDown();
            Thread.sleep(2000);
            org.robolectric.shadows.ShadowLog.stream = null;
            System.out.println("EXPLORE partial " + new File(tmp + "/r/big.bin").length());
            System.out.println(awaitPage(page, "xxxx"));
            System.out.println("EXPLORE rdl2=" + nems.doJsAction(103, 20001, 40002, "http://download.example/files/big.bin?W3X&1", tmp + "/r/", null));
            System.out.println(awaitPage(page, "20005"));
            System.out.println("EXPLORE dsame=" + java.util.Arrays.equals(data, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(tmp + "/r/big.bin"))));
            java.nio.file.Files.walk(dir).forEach(f -> System.out.println("EXPLORE file " + f + " " + f.toFile().length()));
            org.robolectric.shadows.ShadowLog.stream = null;
            System.out.println("EXPLORE rul2=" + nems.doJsAction(104, 30001, 40003, "http://upload.example/rangeupload", src, "bin"));
            awaitPage(page, "30005");
            java.nio.file.Files.walk(dir).forEach(f -> System.out.println("EXPLORE file " + f + " " + f.toFile().length()));
        } finally {
            server.stop();
        }
    }

    static final class Pause extends java.io.PrintStream {
        final java.util.concurrent.CountDownLatch reached = new java.util.concurrent.CountDownLatch(1);
        final java.util.concurrent.CountDownLatch released = new java.util.concurrent.CountDownLatch(1);
        final int above;
        Pause(int above) { super(java.io.OutputStream.nullOutputStream()); this.above = above; }
        @Override public void println(String line) {
            int at = line.indexOf("OnProgress Enter|percent:");
            if (at >= 0 && reached.getCount() > 0) {
                int percent = Integer.parseInt(line.substring(at + 25).trim());
                if (percent > above && percent < 100) {
                    System.out.println("EXPLORE pausing at " + line);
                    reached.countDown();
                    try { released.await(20, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { }
                }
            }
        }
    }

    static java.util.List<String> awaitPage(WebView page, String end) throws InterruptedException {
        java.util.List<String> calls = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100; i++) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                String url = shadowOf(page).getLastLoadedUrl();
                if (calls.isEmpty() || !calls.get(calls.size() - 1).equals(url)) {
                    calls.add(url);
                    
                    if (url.contains(end)) {
                        return calls;
                    }
                }
            }
            Thread.sleep(50);
        }
        return calls;
    }
}
