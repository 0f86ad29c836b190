package com.neusoft.API;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.neusoft.widgetmanager.activity.WidgetManagerWidgetView;
import com.neusoft.widgetmanager.entity.WidgetEntity;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * A widget's page as the Java side sees it: a widget view that the program's own JavaJsApi / ApiJsBridge fill
 * with their Java objects. Robolectric's WebView runs no JavaScript, so a test calls those objects as the page
 * would and reads the javascript: URLs that the Java side loads back.
 */
public final class WidgetJs {

    public final Activity activity;
    public final WidgetManagerWidgetView view;

    public WidgetJs(String uuid) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File folder = new File(activity.getFilesDir(), "installed/" + uuid.toLowerCase());
        folder.mkdirs();
        WidgetEntity widget = new WidgetEntity();
        widget.setStrUuid(uuid);
        widget.setStrName(uuid);
        widget.setStrInstalledFolder(folder.getPath() + "/");
        widget.setStrContent(new File(folder, "index.html").getPath());
        view = new WidgetManagerWidgetView(activity);
        view.initWidget(widget, widget.getStrContent());
    }

    /** The Java object that the page reaches as window.NAME. */
    @SuppressWarnings("unchecked")
    public <T> T js(String name) {
        return (T) shadowOf(view).getJavascriptInterface(name);
    }

    /** The last javascript: (or page) URL that the Java side loaded. */
    public String lastUrl() {
        return shadowOf(view).getLastLoadedUrl();
    }
}
