package com.neusoft.API.Widget.Device;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    private static       Configuration _instance   = null;
    private static final String _xmlpath           = "/system/webwidgets/config.xml";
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
        synchronized (Configuration.class) {
            if (_instance == null) {
                _instance = new Configuration();
                _instance.init();
            }
            return _instance;
        }
    }
    
    private Configuration init() {
    	return null;
    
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
