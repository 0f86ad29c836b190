/*
 * Loads widget-engine settings from a fixed XML file once, when the shared instance is first
 * requested, and serves them through plain getters afterwards. Each XPath in the static list is
 * evaluated against the parsed document, and an expression's position in that list is the index
 * init uses to route its text into a field. Fields start with built-in defaults, and the file
 * overrides only those values it supplies.
 */
package com.neusoft.API.Widget.Device;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class Configuration {
    private static       Configuration _instance   = null;
    private static final String _xmlpath           = "/system/webwidgets/config.xml";
    /**
     * Order matters: init reads results by index, so inserting or reordering an entry shifts which
     * field each value lands in.
     */
    private static final List mXpath  = new ArrayList();
    static {
        mXpath.add("/WidgetEngine/EnableLog");
        mXpath.add("/WidgetEngine/EnableAccessControl");
        mXpath.add("/WidgetEngine/NRServer");
        mXpath.add("/WidgetEngine/WidgetManager/PreloadWidgetDir");
        mXpath.add("/WidgetEngine/WidgetManager/GalleryServer");
        mXpath.add("/WidgetEngine/WidgetManager/HttpConnectionType");
        mXpath.add("/WidgetEngine/WidgetEngineVersion");
        mXpath.add("/WidgetEngine/Version");
        mXpath.add("/WidgetEngine/WidgetManager/GalleryEnable");
        mXpath.add("/WidgetEngine/WidgetManager/WidgetFormat/JilEnableCertificate");
        mXpath.add("/WidgetEngine/WidgetManager/WidgetFormat/JilRejectUnsignedWidget");
    }

    private boolean mAccessControlEnable = true;
    private boolean mGalleryEnable       = true;
    private String  mDataConnection      = "cmnet";
    private String  mGalleryServer       = "http://www.gallery.example";
    private String  mNRServer            = "";
    private String  mPreloadWidgetDir    = "/system/webwidgets";
    private String  mWidgetEngineVersion = "";   

    private static final String TAG = "WidgetConfiguration";

    public static Configuration getConfigurationSigleTon() {
        // Locking on the class makes creation and init happen once even when threads race, and
        // init finishes before any caller sees the instance.
        synchronized (Configuration.class) {
            if (_instance == null) {
                _instance = new Configuration();
                _instance.init();
            }
            return _instance;
        }
    }
    
    private Configuration init() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(_xmlpath));
            XPath xpath = XPathFactory.newInstance().newXPath();
            // Every expression is evaluated before any field is set, so an exception during
            // parsing or evaluation leaves all fields at their defaults.
            String[] value = new String[mXpath.size()];
            for (int i = 0; i < value.length; i++) {
                value[i] = xpath.evaluate((String) mXpath.get(i), doc).trim();
            }
            // an element the file leaves out keeps its default
            if (value[1].length() > 0) mAccessControlEnable = Boolean.parseBoolean(value[1]);
            if (value[2].length() > 0) mNRServer = value[2];
            if (value[3].length() > 0) mPreloadWidgetDir = value[3];
            if (value[4].length() > 0) mGalleryServer = value[4];
            if (value[5].length() > 0) mDataConnection = value[5];
            if (value[6].length() > 0) mWidgetEngineVersion = value[6];
            // Boolean.parseBoolean treats only a case-insensitive true as true, so any other
            // non-empty text, such as yes, turns the flag off.
            if (value[8].length() > 0) mGalleryEnable = Boolean.parseBoolean(value[8]);
        } catch (Exception e) {
            // Failures are logged and swallowed, and the instance is still returned with whatever
            // field values it holds.
            Log.e(TAG, "cannot read " + _xmlpath + ": " + e);
        }
        return this;
    }

    public String getDataConnectionType() {
        return mDataConnection;
    }

    public String getGalleryServer() {
        return mGalleryServer;
    }

    public String getNRServer() {
        return mNRServer;
    }

    public String getPreloadWidgetDir() {
        return mPreloadWidgetDir;
    }

    public String getWidgetEngineVersion() {
        return mWidgetEngineVersion;
    }

    public boolean isAccessControlEnable() {
        return mAccessControlEnable;
    }

    public boolean isGalleryEnable() {
        return mGalleryEnable;
    }
}
