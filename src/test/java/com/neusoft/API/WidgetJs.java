/*
 * Lets a test drive a widget page's Java side without a browser engine. The constructor builds a
 * widget view on a bare activity and records the javascript: URLs loaded while the view is set up.
 * A test takes a registered Java object from js(), calls it as the page would, and reads what came
 * back with lastUrl(). run() replays the recorded setup scripts in a new Rhino scope on every
 * call, so no script state carries from one run() to the next.
 */
package com.neusoft.API;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.neusoft.widgetmanager.activity.WidgetManagerWidgetView;
import com.neusoft.widgetmanager.entity.WidgetEntity;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A widget's page as the Java side sees it: a widget view that the program's own JavaJsApi / ApiJsBridge fill
 * with their Java objects. Robolectric's WebView runs no JavaScript, so a test calls those objects as the page
 * would and reads the javascript: URLs that the Java side loads back; run() executes those in a JavaScript engine.
 */
public final class WidgetJs {

    public final Activity activity;
    public final WidgetManagerWidgetView view;
    /** The javascript: URLs that the Java side loaded into the page as it was set up, in their order. */
    private final List<String> scripts = new ArrayList<>();
    private boolean setUp;

    public WidgetJs(String uuid) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File folder = new File(activity.getFilesDir(), "installed/" + uuid.toLowerCase());
        folder.mkdirs();
        WidgetEntity widget = new WidgetEntity();
        widget.setStrUuid(uuid);
        widget.setStrName(uuid);
        widget.setStrInstalledFolder(folder.getPath() + "/");
        widget.setStrContent(new File(folder, "index.html").getPath());
        view = new WidgetManagerWidgetView(activity) {
            @Override
            public void loadUrl(String url) {
                // setUp is false only while the constructor runs, so only setup scripts are
                // recorded.
                if (!setUp && url.startsWith("javascript:")) {
                    scripts.add(url);
                }
                // Every URL still reaches the view, so lastUrl() sees the ones loaded after setup,
                // but run() does not replay them.
                super.loadUrl(url);
            }
        };
        view.initWidget(widget, widget.getStrContent());
        setUp = true;
    }

    /** The Java object that the page reaches as window.NAME. */
    @SuppressWarnings("unchecked")
    public <T> T js(String name) {
        // The cast is unchecked, so a wrong T fails with a ClassCastException where the caller
        // assigns the result, not here.
        return (T) shadowOf(view).getJavascriptInterface(name);
    }

    /**
     * Runs the page in a JavaScript engine: the scripts loaded as it was set up, in their order, then each of
     * the given javascript: URLs or page statements in turn; answers the value of the last, as a string.
     */
    public String run(String... urls) {
        Context cx = Context.enter();
        try {
            // -1 makes Rhino interpret the scripts instead of compiling them into Java classes,
            // and VERSION_ES6 admits ES6 syntax in them.
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            Scriptable window = cx.initStandardObjects();
            // The global scope is its own window property, so window.NAME and a bare NAME reach
            // the same variable.
            window.put("window", window, window);
            Object value = null;
            for (String url : scripts) {
                cx.evaluateString(window, url.substring("javascript:".length()), url.substring(0, 40), 1, null);
            }
            for (String url : urls) {
                // Takes a javascript: URL or a bare statement alike; only the value of the last
                // item is kept.
                value = cx.evaluateString(window, url.replaceFirst("^javascript:", ""), url, 1, null);
            }
            return Context.toString(value);
        } finally {
            // Pairs with enter(), releasing the context bound to this thread even when a script
            // throws.
            Context.exit();
        }
    }

    /** The last javascript: (or page) URL that the Java side loaded. */
    public String lastUrl() {
        return shadowOf(view).getLastLoadedUrl();
    }
}
