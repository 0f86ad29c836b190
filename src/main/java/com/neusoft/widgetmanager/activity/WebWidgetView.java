/*
 * Full-screen activity that shows one widget's web view, picked by the extras of the launching
 * intent. widgetStart reuses the view cached in WebViewStruct under the widget uuid, or builds and
 * loads a new one, then lays it out either centered at the widget's fixed size or filling the
 * screen. JavaScript requests arrive through doJavaJsAction, which handles installs, external
 * commands, key-value storage and cache files; a quit request is posted through mHandler so that
 * doBackAction runs on the handler's looper. Install progress is shown in a dialog that the
 * broadcast receiver's callback closes, while touch, configuration and call-state changes are
 * forwarded to DeviceStateInfo and the static TelephonyJS. Back opens a dialog that chooses
 * between keeping the view cached and discarding it.
 */
package com.neusoft.widgetmanager.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.neusoft.API.Widget.Device.DeviceStateInfo;
import com.neusoft.API.Widget.Device.ceair;
import com.neusoft.API.Widget.Telephony.TelephonyJS;
import com.neusoft.API.common.Dummy;
import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.WidgetManager;
import com.neusoft.widgetmanager.common.parcelable.ApplicationParcelable;
import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.common.util.HttpClientUtil;
import com.neusoft.widgetmanager.common.util.WebViewStruct;
import com.neusoft.widgetmanager.entity.WidgetContainerStruct;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.event.JavaJsEvent;
import com.neusoft.widgetmanager.javajs.JavaJsApi;
import com.neusoft.widgetmanager.service.UpdateWidgetService;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;
import com.neusoft.widgetmanager.common.util.Constants;

import java.io.File;

/**
 * @Package Name : com.neusoft.widgetmanager.activity
 * @Program Name : WebWidgetView.java
 * @Class Name : WebWidgetView
 */
public class WebWidgetView extends CActivityBase implements
        ManagerBroadcastReceiver.ICallback, JavaJsApi.ICallback {

    /**
     * log switch
     */
    private final static boolean LOG = true;

    /**
     * TAG WebWidgetView
     */
    private static final String TAG = "WebWidgetView";

    /**
     * the variable of TelephonyJS
     */
    public static TelephonyJS varTelephonyJS = null;
    
    /**
     *  Widget State
     */
    public static int StoreInstallWidget = 0;

    /**
     * Handler
     */
    private Handler mHandler = null;

    /**
     * phone call status
     */
    static int precallstate = 0;

    /**
     * layoutParent Content
     */
    private ViewGroup mLayoutParent = null;

    /**
     * widget web view
     */
    private WidgetManagerWidgetView mWebview = null;

    /**
     * scaleInPercent
     */
    private static final int scaleInPercent = 100;
    
    /**
     * ceair
     */
    public static ceair CEair = null;
    
    /**
     * device state info
     */
    private DeviceStateInfo deviceStateInfo;

    /**
     * the width of the phone
     */
    public static int displayMetricsWidth = 0;

    /**
     * the height of the phone
     */
    public static int displayMetricsHeight = 0;

    /**
     * quick office install status
     */
    public static int isQuickofficeInstall = 0;

    /**
     * check Manager is close
     */
    public static boolean isManagerBack = true;

    /**
     * Is there a Widget run
     */
    private boolean isRunWidget = false;

    /**
     * the entity of the running widget
     */
    private WidgetEntity widgetEntity = null;

    /**
     * the object of app
     */
    private ApplicationParcelable applicationParcelable = null;

    /**
     * widget receiver
     */
    private ManagerBroadcastReceiver widgetViewReceiver = null;

    /**
     * the object of dialog
     */
    private WidgetManagerProcessDialog dialog = null;

    /**
     * touchListener
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Reports every touch to deviceStateInfo as a state code plus integer coordinates.
        // deviceStateInfo is assigned in widgetStart, which also attaches this listener, so it is
        // set before any event arrives.
        public boolean onTouch(View v, MotionEvent event) {
            /** variable of pointerState */
            int pointerState;
            float prex = event.getXPrecision();
            float prey = event.getYPrecision();
            float x = event.getX();
            // Each coordinate is scaled by one plus the event's precision; for example, precision
            // 1.0 and a raw x of 100 give 200, and precision 0 leaves x unchanged.
            x = prex * x + x;
            float y = event.getY();
            y = prey * y + y;
            int xPos = (int) x;
            int yPos = (int) y;
            // The codes are 1 for down, 2 for move and 8 for up; any other action, such as cancel,
            // is reported as 4.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pointerState = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                pointerState = 2;
                break;
            case MotionEvent.ACTION_UP:
                pointerState = 8;
                break;
            default:
                pointerState = 4;
                break;
            }
            deviceStateInfo.onTouchEvent(pointerState, xPos, yPos);

            // Returning false leaves the event unconsumed, so the WebView still scrolls and clicks
            // as usual.
            return false;
        }
    };

    /**
     * To initialize Handler
     * 
     * @return Unidirectional failure at handling
     */
    private boolean initHandler() {
        if (LOG) {
            Log.d(TAG, "initHandler Enter|");
        }
        boolean bRet = false;
        // get the looper of the current thread
        Looper looper = Looper.myLooper();
        // onCreate calls this on the main thread, so myLooper normally returns the main looper;
        // the fallback covers a thread that has no looper.
        if (null == looper) {
            if (LOG) {
                Log.d(TAG, "initHandler 100");
            }
            // get the main Looper
            looper = Looper.getMainLooper();
        }
        if (LOG) {
            Log.d(TAG, "initHandler 200");
        }
        if (null != looper) {
            if (LOG) {
                Log.d(TAG, "initHandler 300");
            }
            // dispatch the received messages to handlerEvent
            Handler oHandler = new Handler(looper) {
                public void handleMessage(Message msg) {
                    if (LOG) {
                        Log.d(TAG, "handleMessage Enter|");
                    }
                    if (msg != null) {
                        // msg.obj is cast straight to JavaJsEvent, so every message sent to this
                        // handler must carry a JavaJsEvent or null; doJavaJsAction is the only
                        // sender and passes its event.
                        handlerEvent(msg.what, msg.arg1, msg.arg2,
                                (JavaJsEvent) msg.obj);
                    }
                    if (LOG) {
                        Log.d(TAG, "handleMessage Leave|");
                    }
                }
            };
            // mHandler stays null when no looper is found, and doJavaJsAction then drops quit
            // requests.
            mHandler = oHandler;
            bRet = true;
        }
        if (LOG) {
            Log.d(TAG, "initHandler Leave|bRet:" + bRet);
        }
        return bRet;
    }

    /**
     * To distribute messages
     * 
     * @param iWhat
     *            the identify of message
     * @param iArg1
     *            the identify of message
     * @param iArg2
     *            the identify of message
     * @param oEvent
     *            Messages to the server object
     */
    private void handlerEvent(int iWhat, int iArg1, int iArg2,
            JavaJsEvent oEvent) {
        if (LOG) {
            Log.d(TAG, "handlerEvent Enter|");
        }
        // Only C_NEMS_QUIT_WIDGET is acted on; it always exits and discards the cached view,
        // because it passes true.
        if (oEvent != null) {
            switch (oEvent.getAction()) {
            case Constants.C_NEMS_QUIT_WIDGET:
                // real-time view display class object
                WidgetManagerWidgetView objArg = (WidgetManagerWidgetView) oEvent
                        .getObjArg(0);
                doBackAction(true);
                break;
            default:
                break;
            }

        }
        if (LOG) {
            Log.d(TAG, "handlerEvent Leave|");
        }
    }

    /**
     * reconstruction onCreate method
     * 
     * @param icicle
     *            icicle
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Publishes this activity through the static Dummy holder so that code outside the
        // activity can reach it.
        Dummy.webviewActivity = this;
        if (LOG) {
            Log.d(TAG, "onCreate Enter|");
        }
        // get the object of container
        SystemEnvironmentHolder holder = SystemEnvironmentHolder.getInstance();
        WidgetContainerStruct containerStruct = holder
                .getWidgetContainerStruct();
        // Without a container struct there is no widget to look up, so the activity closes itself
        // and opens the WidgetManager screen instead.
        if (null == containerStruct) {
            finish();
            Intent intent = new Intent(WebWidgetView.this, WidgetManager.class);
            startActivity(intent);
        } else {
            mLayoutParent = (ViewGroup) getLayoutInflater().inflate(
                    R.layout.webview_layout, null);
            mLayoutParent.setBackgroundColor(Color.BLACK);
            // Called before setContentView and before any widget is started.
            enableEvent(true);
            this.setContentView(mLayoutParent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            // initialize Handler
            initHandler();
            // initialize ReceiverView
            widgetViewReceiver = new ManagerBroadcastReceiver();
            // The receiver calls ReceiverCallback on this activity when an install result comes
            // back.
            widgetViewReceiver.setCallback(this);
            widgetViewReceiver.setActivity(this);
            /** variable of filter */
            IntentFilter filter = new IntentFilter();
            // The install request in installwidget passes "widget.webview" as its broadcast flag,
            // which matches this action.
            filter.addAction("widget.webview");
            this.registerReceiver(widgetViewReceiver, filter);
            StoreInstallWidget = 0;
            // iType 0 marks a first start and 1 marks a restart from onNewIntent; widgetStart only
            // logs these values.
            widgetStart(0, 0);
            if (LOG) {
                Log.d(TAG, "onCreate Leave|");
            }
        }
    }

    /**
     * override onNewIntent method
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (LOG) {
            Log.d(TAG, "onNewIntent Enter|");
        }
        setIntent(intent);
        // setIntent must come first, because widgetStart and the getWidget* helpers read their
        // extras from getIntent().
        widgetStart(0, 1);
        if (LOG) {
            Log.d(TAG, "onNewIntent Leave|");
        }
    }

    /**
     * To start the Widget
     * 
     * @param iFrom
     *            the identifies of from
     * @param iType
     *            the identifies of type
     * @return result
     */
    private int widgetStart(int iFrom, int iType) {
        // Stays true unless doBackAction later discards a cached view.
        isManagerBack = true;
        if (LOG) {
            Log.d(TAG, "widgetStart Enter|iFrom=" + iFrom + ", iType=" + iType);
        }
        int iRet = 0;
        try {
            // get the object of widgetEntity
            int iWidgetIndex = getWidgetIndex();

            SystemEnvironmentHolder holder = SystemEnvironmentHolder
                    .getInstance();
            WidgetContainerStruct widgetContainerStruct = holder
                    .getWidgetContainerStruct();
            // the dock hands "dock" as SelectedWidgetArea; the page path hands none
            String strArea = getWidgetStrData(getIntent().getExtras(), "SelectedWidgetArea");
            // Any failure in the lookup is caught below, and widgetEntity then keeps its earlier
            // value.
            widgetEntity = widgetContainerStruct.getWidgetByCategoryId(iWidgetIndex, null == strArea ? "page" : strArea);
            if (LOG) {
                Log.d(TAG, "widgetStart Debug|widgetEntity.widgetUuid="
                        + widgetEntity.getStrUuid());
            }
        } catch (Exception ex) {
            if (LOG) {
                Log.e(TAG, "widgetStart Debug|ex=" + ex);
            }
        }
        // get uuid
        String strUuid = getWidgetUuid();
        if (LOG) {
            Log.d(TAG, "widgetStart Debug|widgetUuid=" + strUuid);
        }
        // A view cached under this uuid is reused as it is, keeping its loaded page and script
        // state; only a missing view is created and loaded.
        mWebview = WebViewStruct.get(strUuid);
        if (null == mWebview) {
            // Get the Url
            String sUrl = getWidgetUrl();
            // To new a LayoutInflater
            LayoutInflater inflater = getLayoutInflater();
            // Parsing current XML file
            ViewGroup layout = (ViewGroup) inflater.inflate(
                    R.layout.webwidgetview, null);
            mWebview = (WidgetManagerWidgetView) layout
                    .findViewById(R.id.webview);

            // initialize into web view
            // widget view is setup
            mWebview.initWidget(widgetEntity, sUrl);
            // To set the WebView to support JavaScript
            mWebview.getSettings().setJavaScriptEnabled(true);
            // To set the WebChromeClient
            mWebview.setWebChromeClient(new MyWebChromeClient());
            // To assign the context
            Dummy.context = getApplicationContext();
            // To create TelephonyManager
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // To acquire telephone object
            MyphoneCallListener myphoneCallListener = new MyphoneCallListener();
            // To register the PhoneStateListener
            tm.listen(myphoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
            
            // Read by nothing in this class.
            _context = getApplicationContext();
            
            // To load the URL
            mWebview.loadUrl(sUrl);
        }

        // first clear the layout
        mLayoutParent.removeAllViews();

        // register the callback
        mWebview.setCallback(this);
        // The callback and touch listener are set again on every start, because doBackAction
        // clears the callback before hiding the view.
        mWebview.setOnTouchListener(touchListener);
        // A new DeviceStateInfo is built for the current view on each start, replacing the one
        // that the touch listener and onConfigurationChanged use.
        deviceStateInfo = DeviceStateInfo.generateInstance(mWebview);
        mWebview.setVisibility(View.VISIBLE);

        // Get the width and height of the screen
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size is stored in static fields and refreshed on every widget start.
        displayMetricsWidth = dm.widthPixels;
        displayMetricsHeight = dm.heightPixels;

        int widgetHeight = widgetEntity.getIntHeight();
        int widgetWidth = widgetEntity.getIntWidth();

        if (LOG) {
            Log.d(TAG, "height is " + widgetHeight + "width is " + widgetWidth);
        }
        // An initial scale of 100 percent shows the page at one-to-one zoom.
        mWebview.setInitialScale(scaleInPercent);

        // For example, a widget of height 300 and width 200 is placed as a centered 200 by 300
        // box, while a zero in either dimension makes the view fill the parent.
        if (isMiddle(widgetHeight, widgetWidth) == true) {
            // Added WebView to the center of the screen

            /** variable of relativeLayoutWebView */
            RelativeLayout.LayoutParams relativeLayoutWebView = new RelativeLayout.LayoutParams(
                    widgetWidth, widgetHeight);
            // In RelativeLayout, -1 is the value for TRUE, which switches the centering rule on.
            relativeLayoutWebView.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            relativeLayoutWebView.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            mLayoutParent.addView(mWebview, relativeLayoutWebView);
        } else {
            // show the web view
            mLayoutParent.addView(mWebview, android.view.ViewGroup.LayoutParams.FILL_PARENT,
                    android.view.ViewGroup.LayoutParams.FILL_PARENT);
        }

        // The view is recorded under its uuid even when it came from the cache, so a later start
        // with the same uuid finds it.
        WebViewStruct.add(mWebview, strUuid);

        if (LOG) {
            Log.d(TAG, "onNewIntent Leave|iRet=" + iRet);
        }
        return iRet;
    }

    /**
     * Whether the widget has a fixed size and is shown centered
     * 
     * @param widgetHeight
     * @param widgetWidth
     * @return
     */
    private boolean isMiddle(int widgetHeight, int widgetWidth) {
        // Returns true only when both dimensions are nonzero; negative values also count as fixed
        // sizes.
        boolean isCenter = false;
        if (widgetHeight != 0 && widgetWidth != 0) {
            isCenter = true;
        } else {
            isCenter = false;
        }
        return isCenter;
    }

    /**
     * To reset OnStart
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (LOG) {
            Log.d(TAG, "onStart Enter|");
        }
        if (LOG) {
            Log.d(TAG, "onStart Leave|");
        }
    }

    /**
     * To reset onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (LOG) {
            Log.d(TAG, "onResume Enter|");
        }
        // message notification is valid
        WebView.enablePlatformNotifications();

        // get the current proxy
        HttpClientUtil.ProxyInfo oProxyInfo = HttpClientUtil
                .getCurrentProxyInfo();
        // The proxy credentials are applied on every resume, so a proxy change made while paused
        // takes effect; nothing happens without a proxy, a view or a non-empty host.
        if (null != oProxyInfo && null != mWebview) {
            String sHost = oProxyInfo.getHost();
            int iPort = oProxyInfo.getPort();
            String sUser = oProxyInfo.getUser();
            String sPasswd = oProxyInfo.getPasswd();

            if (null != sHost && sHost.length() > 0) {
                // The empty realm makes the stored credentials belong to the host under that realm
                // name.
                mWebview.setHttpAuthUsernamePassword(sHost, "", sUser, sPasswd);
            }
        }
        if (LOG) {
            Log.d(TAG, "onResume Leave|");
        }
    }

    /**
     * To reset onStop
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * To reset onPause
     */
    @Override
    protected void onPause() {
        // Paired with enablePlatformNotifications in onResume, so platform notifications reach the
        // WebView only while this activity is in the foreground.
        super.onPause();
        if (LOG) {
            Log.d(TAG, "onPause Enter|");
        }
        // message notification is invalid
        WebView.disablePlatformNotifications();
        if (LOG) {
            Log.d(TAG, "onPause Leave|");
        }
    }

    /**
     * To reset onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (LOG) {
            Log.e(TAG, "onDestroy Enter|");
        }

        // mWebview may also have been closed earlier by doBackAction.
        if (mWebview != null) {
            mWebview.close();
        }
        // The receiver is registered in onCreate only when a container struct exists; in that case
        // it is non-null here and gets unregistered.
        if (null != widgetViewReceiver) {
            this.unregisterReceiver(widgetViewReceiver);
        }
        if (LOG) {
            Log.e(TAG, "onDestroy Leave|");
        }
    }

    /**
     * View layout Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        /** variable of windowManager */
        WindowManager windowManager = getWindowManager();
        /** variable of display */
        Display display = windowManager.getDefaultDisplay();
        int tempWidth = display.getWidth();
        int tempHeight = display.getHeight();
        // The new display size and orientation are passed on before the framework handles the
        // change; orientation is 0 for portrait and 1 for anything else.
        deviceStateInfo.onScreenChangeDimensions(tempWidth, tempHeight);
        deviceStateInfo.onScreenOrientationChange(
                config.orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1);
        super.onConfigurationChanged(config);
    }

    /**
     * doJavaJsAction
     * 
     * @param e
     *            the object of JavaJsEvent
     * @return doJavaJsAction result
     */
    public int doJavaJsAction(JavaJsEvent e) {
        if (LOG) {
            Log.d(TAG, "doJavaJsAction Enter|");
        }
        /** iRet javascript return value */
        int iRet = 0;
        // Runs on whatever thread the JavaScript bridge calls from; only the quit case moves work
        // to mHandler's looper. Results go back to the page through e.setStrRet, or through the
        // returned int for cache writes.
        switch (e.getAction()) {
        // mClickFile is recorded after the install request, and ReceiverCallback deletes that file
        // when any broadcast result arrives.
        case Constants.C_NEMS_INSTALL_WIDGET:
            // the first string argument: the widget file
            String sWidget = e.getStrArg(0);
            // is widget is installed
            installwidget(sWidget);
            // Click on the file
            mClickFile = new File(sWidget);
            break;
        case Constants.C_NEMS_QUIT_WIDGET:
            if(LOG){
                Log.v(TAG, "doJavaJsAction Debug|C_NEMS_QUIT_WIDGET Enter");
            }
            // Posting defers the quit, which tears down the view, to the looper thread instead of
            // running it inside the call that came from the page.
            if (null != mHandler) {
                // by generating a new message content, thread communication
                Message className = mHandler.obtainMessage(0, 0, 0, e);
                // send a message header
                mHandler.sendMessage(className);
            }
            if(LOG){
                Log.v(TAG, "doJavaJsAction Debug|C_NEMS_QUIT_WIDGET Leave");
            }
            break;
        case Constants.C_NEMS_EXEC:
            if(LOG){
                Log.v(TAG, "doJavaJsAction Debug|C_NEMS_EXEC Enter");
            }
            // Default Browser URL
            String sCmd = e.getStrArg(0);
            // a command without parameter has no separating space
            int iSpace = sCmd.indexOf(" ");
            // A command with no space takes the whole string as the command; for example, "browser
            // abc" splits at index 7 into "browser" and "abc", while "handWriteSinature" gives
            // itself and an empty parameter.
            if (iSpace < 0) {
                iSpace = sCmd.length();
            }
            // Parsing command and URL
            String cmdANDparam[] = { (String) sCmd.subSequence(0, iSpace),
                    (String) sCmd.subSequence(iSpace, sCmd.length()) };

            // Trimming removes the leading space that the second substring always starts with when
            // a space was found.
            cmdANDparam[0] = cmdANDparam[0].trim();
            cmdANDparam[1] = cmdANDparam[1].trim();

            Log.d(cmdANDparam[0], cmdANDparam[0]);
            // Both command names are matched without regard to case; any other command is ignored
            // without error.
            if ("browser".equalsIgnoreCase(cmdANDparam[0])) {
                // Default Browser
                loadDefaultBrowser(cmdANDparam[1]);
            } else if ("handWriteSinature".equalsIgnoreCase(cmdANDparam[0])) {

                Intent i = new Intent(WebWidgetView.this, handwrite.class);
                startActivity(i);
            }
            if (LOG) {
                Log.v(TAG, "doJavaJsAction Debug|C_NEMS_EXEC Leave");
            }
            break;
			
        case Constants.C_NEMS_CEAIR:
        	if (LOG) {
            Log.v(TAG, "doJavaJsAction Debug|C_NEMS_EXEC Enter");
        }
       	
    	// The first string argument is handed to the handwrite activity as its "callback" extra.
    	String strUrl = e.getStrArg(0);
      //call to the next window
        Intent intent = new Intent(WebWidgetView.this,handwrite.class);
        Bundle bundle = new Bundle();
        bundle.putString("callback", strUrl);
        //the bundle,then put to intent
        intent.putExtras(bundle);
        startActivity(intent);
     if (LOG) {
          Log.v(TAG, "doJavaJsAction Debug|C_NEMS_EXEC Leave");
      }
    break;
        // The first argument names a private preferences file and the second names the key; the
        // page gets null when the key is absent. SETVALUE writes the third argument with commit,
        // which finishes before the call returns.
        case Constants.C_NEMS_GETVALUE:
            // NEMS.getValue(url, key): the url (made a plain name by JavaJsApi) names the preferences
            e.setStrRet(getSharedPreferences(e.getStrArg(0), MODE_PRIVATE).getString(e.getStrArg(1), null));
            break;
        case Constants.C_NEMS_SETVALUE:
            getSharedPreferences(e.getStrArg(0), MODE_PRIVATE).edit().putString(e.getStrArg(1), e.getStrArg(2)).commit();
            break;
        // The file name joins url and key with no separator, so url "a" with key "b" and url "ab"
        // with an empty key both use the file "ab"; a successful save returns 0 and a failed one
        // returns -1.
        case Constants.C_CACHE_WRITE_CACHE:
            // NEMS.Cache: one file per url and key in the cache folder that getPath gives
            iRet = FileUtils.saveStrToFile(new File(getCacheDir(), e.getStrArg(0) + e.getStrArg(1)).getPath(), e.getStrArg(2)) ? 0 : -1;
            break;
        case Constants.C_CACHE_READ_CACHE:
            // The read uses the same joined name as the write.
            e.setStrRet(FileUtils.loadStrFromFile(new File(getCacheDir(), e.getStrArg(0) + e.getStrArg(1)).getPath()));
            break;
        case Constants.C_CACHE_GET_PATH:
            // Gives the page the cache directory that the read and write cases use.
            e.setStrRet(getCacheDir().getPath());
            break;
        }
        if (LOG) {
            Log.d(TAG, "doJavaJsAction Leave|");
        }
        return iRet;
    }

    /**
     *  the variable of context
     */
    private Context _context;

    /**
     * install Widget
     * 
     * @param path
     *            path
     */
    public void installwidget(String path) {
        // The progress dialog is kept in a field so that ReceiverCallback can dismiss it.
        dialog = new WidgetManagerProcessDialog(WebWidgetView.this);
        dialog.show();
        // Set back to 0 in onCreate.
        StoreInstallWidget = 1;
        // get the remaining amount
        long size = FileUtils.getAvailableInternalMemorySize();
        /** install service */
        Intent intent1 = new Intent(WebWidgetView.this, UpdateWidgetService.class);
        // The free internal memory is measured here and sent along, so the service receives the
        // size together with the file path.
        intent1.putExtra("commond", "installFromFileManager");
        intent1.putExtra("filepath", path);
        intent1.putExtra("size", size);
        intent1.putExtra("broadflag", "widget.webview");
        startService(intent1);
    }

    /**
     * load the default browser
     * 
     * @param strUrl
     *            url
     */
    public void loadDefaultBrowser(String strUrl) {
        Log.v("loadDefaultBrowser", strUrl);
        try {
            /** variable of Uri */
            Uri uri = Uri.parse(strUrl);
            /** variable of intent */
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A new-task flag is needed because the activity is started from the application
            // context rather than from this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Receiver callback
     * 
     * @param receiveName
     *            receiveName
     * @param values
     *            values
     * @param intent
     *            intent
     */
    public void ReceiverCallback(String receiveName, String values,
            Intent intent) {
        // Delete uninstalled packaged files
        FileUtils.deleteFile(mClickFile);
        // The clicked package file is deleted on every callback before the message is checked,
        // whatever the message is.
        mClickFile = null;

        // Turn off the Dialog
        if ("dialog".equals(receiveName)
                && "close".equals(values)) {
            // dialog is created only by installwidget or set through setDialog.
            dialog.dismiss();
        }
        if ("applicationParcelable".equals(receiveName)
                && "setapplicationParcelable".equals(values)) {
            // Keeps the parcelable sent with the broadcast; getApplicationParcelable exposes it.
            applicationParcelable = (ApplicationParcelable) intent
                    .getParcelableExtra("application_parcelable");
        }
    }

    /**
     * the file of clickFile
     */
    private File mClickFile = null;

    /**
     * the object of javaJsApi
     */
    private JavaJsApi mJavaJsApi = null;

    /**
     * the string type data
     * 
     * @param bundle
     *            the object of bundle return
     * @param sId
     *            the value of sId
     * @return sRet
     */
    private static String getWidgetStrData(Bundle bundle, String sId) {
        if (LOG) {
            Log.d(TAG, "getWidgetStrData Enter|");
        }
        String sRet = null;
        // A null bundle or key gives null; widgetStart then uses the "page" area, and
        // getWidgetUuid makes doBackAction skip removing the view from the cache.
        if (null != bundle && null != sId) {
            sRet = bundle.getString(sId);
        }
        if (LOG) {
            Log.d(TAG, "getWidgetStrData Leave|sRet=" + sRet);
        }
        return sRet;
    }

    /**
     * the int type data
     * 
     * @param bundle
     *            the object of bundle return
     * @param sId
     *            the value of sId
     * @return iRet return the value
     */
    private static int getWidgetIntData(Bundle bundle, String sId) {
        if (LOG) {
            Log.d(TAG, "getWidgetIntData Enter|");
        }
        // Returns 0 when the intent has no extras.
        int iRet = 0;
        if (null != bundle && null != sId) {
            iRet = bundle.getInt("SelectedWidgetIndex");
        }
        if (LOG) {
            Log.d(TAG, "getWidgetIntData Leave|iRet=" + iRet);
        }
        return iRet;
    }

    /**
     * Get the URL of currently run widget
     * 
     * @return the URL of currently run widget
     */
    private String getWidgetUrl() {
        /** variable of data */
        Bundle data = getIntent().getExtras();
        // The URL is read only when no cached view exists for the uuid.
        return getWidgetStrData(data, "widgeturl");
    }

    /**
     * the widget of uuid
     * 
     * @return string of uuid
     */
    private String getWidgetUuid() {
        /** variable of data */
        Bundle data = getIntent().getExtras();
        return getWidgetStrData(data, "SelectedWidgetUUID");
    }

    /**
     * the widget of index
     * 
     * @return int of index
     */
    private int getWidgetIndex() {
        /** variable of data */
        Bundle data = getIntent().getExtras();
        return getWidgetIntData(data, "SelectedWidgetIndex");
    }

    /**
     * to Click on the menu to return to the index widget page and close
     * 
     * @param isExit
     *            boolean
     */
    private void doBackAction(boolean isExit) {
        // With isExit false the view is only detached and hidden, stays in WebViewStruct and is
        // reused by the next start with the same uuid.
        if (LOG) {
            Log.d(TAG, "doBackAction Enter|isRemove=" + isExit);
        }
        // first clear the layout
        mWebview.setCallback(null);
        // Removing the view from the parent comes first, so a cached view has no parent when it is
        // added to a layout again.
        mLayoutParent.removeAllViews();
        mWebview.setVisibility(View.INVISIBLE);
        // On exit, the cached view is removed from WebViewStruct, closed and has its cache
        // cleared, and isManagerBack is set to false.
        if (isExit) {
            // get the task of uuid
            String strUuid = getWidgetUuid();
            if (null != strUuid) {
                // get the object of mWebview
                WidgetManagerWidgetView mWebview = WebViewStruct.get(strUuid);
                if (null != mWebview) {
                    WebViewStruct.remove(strUuid);
                    isManagerBack = false;
                    this.mWebview.clearCache(true);
                    mWebview.close();
                }
            }
            // Calls the inherited back handling, because the override in this class only opens the
            // confirm dialog.
            super.onBackPressed();
        }
        // CLEAR_TOP brings an existing WidgetManagerFrame to the front and clears the activities
        // above it; then the service is asked to refresh that screen.
        Intent backintent = new Intent(WebWidgetView.this, WidgetManagerFrame.class);
        backintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backintent);

        Intent intentReomte = new Intent(WebWidgetView.this, UpdateWidgetService.class);
        intentReomte.putExtra("commond", "refreshManagerFrame");
        startService(intentReomte);
        if (LOG) {
            Log.d(TAG, "doBackAction Leave|");
        }
    }

    /**
     * Whether there is a page run widget
     * 
     * @return isRunWidget
     */
    public boolean getIsRunWidget() {
        return isRunWidget;
    }

    /**
     * 
     * override onBackPressed method
     * 
     */
    public void onBackPressed() {
        // Back never closes the activity directly; the RUN_WIDGET_FLAG dialog chooses how
        // doBackAction leaves.
        if (LOG) {
            Log.d(TAG, "onBackPressed Enter|");
        }
        // Turn off the page operation prompts
        showDialog(Constants.RUN_WIDGET_FLAG);
        if (LOG) {
            Log.d(TAG, "onBackPressed Leave|");
        }
    }

    /**
     * 
     * @param id
     *            id
     * @return onCreateDialog return the object of dialog
     */
    protected Dialog onCreateDialog(int id) {
        if (LOG) {
            Log.d(TAG, "onCreateDialog Enter|id=" + id);
        }
        Dialog dialog = null;
        switch (id) {
        // The button labeled "no" keeps the view cached (doBackAction(false)) and the one labeled
        // "yes" discards it (doBackAction(true)); both leave for WidgetManagerFrame.
        case Constants.RUN_WIDGET_FLAG:
            /** Popup dialog boxes, the user selects the "OK" button in the dialog box */
            dialog = new AlertDialog.Builder(WebWidgetView.this).setTitle(R.string.exit_widget_run)
                    .setView(getLayoutInflater().inflate(R.layout.tipmessage, null))
                    .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            doBackAction(false);
                        }
                    }).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        /**
                         * After the selection of "OK "button, jump to the index widget page.
                         * 
                         * @param dialog
                         *            dialog
                         * @param whichButton
                         *            whichButton
                         */
                        public void onClick(DialogInterface dialog, int whichButton) {
                            doBackAction(true);
                        }
                    }).create();
            break;
        // If you want to install the program has been installed
        case Constants.AREADY_INSTALLATION_THIS_WIDGET:
            dialog = new AlertDialog.Builder(WebWidgetView.this).setTitle(R.string.has_installation)
                    .setMessage(R.string.has_installation_body).create();
            break;
        case Constants.SUCCESSFUL_INSTALLATION:
            dialog = new AlertDialog.Builder(WebWidgetView.this).setTitle(R.string.success)
                    .setMessage(R.string.success_message).create();
            break;
        case Constants.WRONG_WIDGET:
            dialog = new AlertDialog.Builder(WebWidgetView.this).setTitle(R.string.fail)
                    .setMessage(R.string.wrong_widget).create();
            break;
        case Constants.MIN_MEMORY_SIZE_FLAG:
            dialog = new AlertDialog.Builder(WebWidgetView.this).setTitle(R.string.size).setMessage(
                    R.string.size_message).create();
            break;
        case Constants.MOBILE_NO_SPACES:
            dialog = new AlertDialog.Builder(WebWidgetView.this).setTitle(R.string.mobile_no_spaces)
                    .create();
            break;
        // An unknown id returns null, which makes showDialog fail for that id.
        default:
            if (LOG) {
                Log.d(TAG, "onCreateDialog Leave|");
            }
            dialog = null;
            break;
        }
        return dialog;
    }

    /**
     * final class MyWebChromeClient extends WebChromeClient
     * 
     */
    final class MyWebChromeClient extends WebChromeClient {
        /**
         * override onJsAlert method
         * 
         * @param view
         *            view
         * @param url
         *            url
         * @param message
         *            message
         * @param result
         *            result
         * @return onJsAlert
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result){
        	// Returning false leaves the alert unhandled here, so the WebView's default alert
        	// behavior applies.
        	return false;
        	}
	}

	/**
	 * Turns phone call-state changes into TelephonyJS events, using the static precallstate to
	 * tell incoming calls from outgoing ones.
	 */
	public class MyphoneCallListener extends PhoneStateListener {
    /**
     * override the OnCallStateChanged method
     */
    @Override
    public void onCallStateChanged(int State, String incomingNumber) {
        // 0, 1 and 2 are the TelephonyManager idle, ringing and off-hook states.
        switch (State) {
        case 0:
            precallstate = 0;
            break;
        // Ringing is reported as an incoming call and remembered, so a following off-hook counts
        // as answering.
        case 1:
            precallstate = 1;
            // to Varify events
            varTelephonyJS.onCallEvent("incoming", incomingNumber);
            break;
        // Off-hook after idle is reported as an outgoing call; off-hook after ringing is reported
        // as a state change with code 1.
        case 2:
            if (precallstate == 0) {
                varTelephonyJS.onCallEvent("outgoing", incomingNumber);
            } else if (precallstate == 1) {
                varTelephonyJS.onCallStateChange(1);
            }
            break;
        default:
            break;

        }
    }
}

    /**
     * Holds the value ReceiverCallback stores from the "application_parcelable" extra.
     */
    public ApplicationParcelable getApplicationParcelable() {
        return applicationParcelable;
    }

    public void setApplicationParcelable(ApplicationParcelable applicationParcelable) {
        this.applicationParcelable = applicationParcelable;
    }

    /**
     * The same progress dialog that installwidget creates and ReceiverCallback dismisses.
     */
    public WidgetManagerProcessDialog getDialog() {
        return dialog;
    }

    public void setDialog(WidgetManagerProcessDialog dialog) {
        this.dialog = dialog;
    }

}
