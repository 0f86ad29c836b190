package com.neusoft.widgetmanager.javajs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.neusoft.widgetmanager.AppHost;
import com.neusoft.widgetmanager.activity.WebWidgetView;
import com.neusoft.widgetmanager.common.util.WebViewStruct;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;
import com.neusoft.API.Widget.Device.NeusoftWidget;
import com.neusoft.API.Widget.Device.ceair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class Explore2Test {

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
        System.out.println("EXPLORE set=" + nems.doJsAction(100, 10001, 10007, "http://a/b?c", "k", "v1"));
        System.out.println("EXPLORE get=" + nems.doJsAction(100, 10001, 10006, "http://a/b?c", "k", null));
        System.out.println("EXPLORE get2=" + nems.doJsAction(100, 10001, 10006, "http://a/b?c", "nokey", null));
        System.out.println("EXPLORE wc=" + nems.doJsAction(105, 150001, 150002, "http://a/b?c", "k", "cached"));
        System.out.println("EXPLORE rc=" + nems.doJsAction(105, 150001, 150003, "http://a/b?c", "k", null));
        System.out.println("EXPLORE path=" + nems.doJsAction(105, 150001, 150004, null, null, null));
        System.out.println("EXPLORE wp=" + nems.doJsAction(106, 140001, 140002, null, null, null));
        System.out.println("EXPLORE exec=" + nems.doJsAction(100, 10001, 10005, "browser www.example.com", null, null));
        System.out.println("EXPLORE started=" + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        System.out.println("EXPLORE exec=" + nems.doJsAction(100, 10001, 10005, "handWriteSinature", null, null));
        System.out.println("EXPLORE started=" + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        System.out.println("EXPLORE ceair=" + nems.doJsAction(100, 10001, 10008, "signed", null, null));
        Intent st = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("EXPLORE started=" + st + " " + st.getExtras());
        NeusoftWidget widget = (NeusoftWidget) shadowOf(page).getJavascriptInterface("NeusoftWidget");
        widget.setPreferenceForKey("a", "1");
        widget.setPreferenceForKey("b", new String(""));
        System.out.println("EXPLORE pref=" + widget.preferenceForKey("a") + "," + widget.preferenceForKey("b") + "," + widget.preferenceForKey("c"));
        System.out.println("EXPLORE screen=" + widget.getScreen());
        widget.openURL("www.example.com");
        st = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("EXPLORE open=" + st);
        widget.handWriteDone("cb", 0, "QUJD", "/x.png");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EXPLORE hw=" + shadowOf(page).getLastLoadedUrl());
        ceair c = (ceair) shadowOf(page).getJavascriptInterface("Neusoftceair");
        c.setUnsettledNum("42");
        System.out.println("EXPLORE badge=" + new String(java.nio.file.Files.readAllBytes(new File(web.getFilesDir(), "config/settledConfig.txt").toPath())));
        File jpg = new File(web.getFilesDir(), "a.jpg"); jpg.createNewFile();
        c.openLocalFile(jpg.getPath());
        st = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("EXPLORE openfile=" + st);
        File txt = new File(web.getFilesDir(), "a.txt"); java.nio.file.Files.write(txt.toPath(), "hello".getBytes("UTF-16"));
        c.openLocalFile(txt.getPath());
        st = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("EXPLORE openfile=" + st + " " + java.util.Arrays.toString(java.nio.file.Files.readAllBytes(txt.toPath())));
        try { System.out.println("EXPLORE contact=" + c.addContact("E1", "Ann", "IT", "1", "2", "3", "a@x")); } catch (Throwable t) { System.out.println("EXPLORE contact " + t); }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EXPLORE boot service=" + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        c.setPushParam("http://push.example/push", "alice", "1", "1", "1");
        c.startPush();
        System.out.println("EXPLORE push service=" + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EXPLORE boot service=" + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        c.stopPush();
        System.out.println("EXPLORE quit=" + nems.doJsAction(100, 10001, 10004, null, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EXPLORE finishing=" + web.isFinishing() + " " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
