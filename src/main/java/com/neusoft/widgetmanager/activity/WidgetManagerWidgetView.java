/*
 * Hosts a widget's HTML page in a WebView with JavaScript on, zoom off, a black background and
 * links loaded in place. initWidget must run before loadWidget. It turns the entity's content path
 * into a file URL and builds the JavaJsApi bridge under the name "NemsWidget" with system,
 * package, widget, temp and SD card paths. When the entity asks for it, it also runs DecodeFiles
 * on the widget's root folder. close shuts the bridge, releases the decoded files and destroys the
 * view. After that isAlive stays false and every load is ignored.
 */
package com.neusoft.widgetmanager.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.common.util.StringUtils;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.javajs.JavaJsApi;
import com.neusoft.widgetmanager.security.DecodeFiles;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;

import java.io.File;

/**
 * @ClassName WidgetManagerWidgetView.java
 * @Description 功能组件显示的WebView
 * 
 */
public class WidgetManagerWidgetView extends WebView {
	private static final boolean LOG = true;
	private static final String TAG = "WidgetManagerWidgetView";
	/**
	 * Shared by all instances; it loads each navigated URL back into the same view and returns
	 * true so the navigation is not handed elsewhere.
	 */
	private static final WebViewClient mWebViewClient = new WebViewClient() {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};

	/**
	 * Cleared only by close; loadUrl and loadWidget both check it so nothing is loaded into a
	 * destroyed WebView.
	 */
	private boolean isAlive = true;
	/**
	 * JavaScript调用的API
	 */
	private JavaJsApi mJavaJsApi = null;
	/**
	 * 安全处理句柄
	 */
	private DecodeFiles mDecodeFiles = null;

	/**
	 * 模型
	 */
	private WidgetEntity mWidgetEntity = null;

	/**
	 * 模型程序URL
	 */
	private String mWidgetUrl = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 */
	public WidgetManagerWidgetView(Context context) {
		super(context);
		if (LOG)
			Log.v(TAG, "WidgetManagerWidgetView1");
		init();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public WidgetManagerWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (LOG)
			Log.v(TAG, "WidgetManagerWidgetView2");
		init();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 * @param defStyle
	 */
	public WidgetManagerWidgetView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (LOG)
			Log.v(TAG, "WidgetManagerWidgetView3");
		init();
	}

	/**
	 * init 初始化函数
	 * 
	 * @param void
	 * 
	 * @return boolean false
	 * 
	 * @exception void
	 */
	public boolean init() {
		if (LOG)
			Log.d(TAG, "init Enter|");

		WebSettings webSettings = this.getSettings();
		if (null != webSettings) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webSettings.setSavePassword(false);
			// 不保存表单数据
			webSettings.setSaveFormData(false);
			// 设置是否允许运行JavaScript
			webSettings.setJavaScriptEnabled(true);
			// 设置WebView是否使用其内置的变焦机制
			webSettings.setSupportZoom(false);
			// 设置WebView默认是否打开新的窗口
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			
			this.setScrollBarStyle(4);
		}

		this.setBackgroundColor(Color.BLACK);

		// 设置WebChrome回调事件
		this.setWebChromeClient(new WebChromeClient());
		this.setWebViewClient(mWebViewClient);
		if (LOG)
			Log.d(TAG, "init Leave|");

		// Always returns false, so callers get no success signal from it.
		return false;

	}

	/**
	 * setCallback 设置回调
	 * 
	 * @param cb
	 * 
	 * @return void
	 * 
	 * @exception void
	 */
	public void setCallback(JavaJsApi.ICallback cb) {
		// mJavaJsApi exists only after initWidget, so a callback set before that is dropped.
		if (mJavaJsApi != null) {
			mJavaJsApi.setCallback(cb);
		}
	}

	/**
	 * initWidget 初始化WebWidget函数
	 * 
	 * @param oWidgetEntity
	 * @param sUrl
	 * 
	 * @return void
	 * 
	 * @exception void
	 */
	public void initWidget(WidgetEntity oWidgetEntity, String sUrl) {
		if (LOG)
			Log.d(TAG, "initJavaJsApi Enter|" + "sUrl:" + sUrl);

		// sUrl is only logged here; the page URL is derived from the entity's content path
		// instead.
		mWidgetEntity = oWidgetEntity;

		try {
			// URL序列化
			File fWidget = new File(mWidgetEntity.getStrContent());
			// An absolute path such as "/data/w/index.html" becomes a URL string such as
			// "file:/data/w/index.html".
			mWidgetUrl = fWidget.toURL().toString();

			
		} catch (Exception ex) {
			// URL序列化异常处理
			if (LOG)
				Log.e(TAG, "initWidget Error|" + "ex=" + ex);
			
		}

		mJavaJsApi = new JavaJsApi(this, "NemsWidget", mWidgetEntity);
		mJavaJsApi.init();
		mJavaJsApi.setPackageWidgetDownloadPath(SystemEnvironmentHolder
				.getInstance().getStrSystemTmpPath());
		// The app's files directory is used for both the system path and the package path.
		String strRootPath = FileUtils.appendDirSeparator(getContext().getFilesDir().getAbsolutePath());
		mJavaJsApi.setSystemPath(strRootPath);
		mJavaJsApi.setPackagePath(strRootPath);
		mJavaJsApi.setPackageWidgetPath(mWidgetEntity.getStrInstalledFolder());
		mJavaJsApi.setSdCardPath(Environment.getExternalStorageDirectory().getPath());

		// 解密信息处理
		if (mDecodeFiles != null) {
			mDecodeFiles.delFiles();
			mDecodeFiles = null;
		}

		String sIsDecrypt = null;
		if (oWidgetEntity != null)
			sIsDecrypt = oWidgetEntity.getDecrypt_required();
		// "true" in any letter case turns decryption on; null or any other value leaves it off.
		boolean isDecrypt = sIsDecrypt != null && sIsDecrypt.equalsIgnoreCase("true");

		if (mWidgetUrl != null && isDecrypt) {
			// 含有组件首页URL的解密信息
			if (mWidgetUrl.regionMatches(0, "file:", 0,
					"file:".length())) {
				String sWidgetFilePath = mWidgetUrl
						.substring("file:".length());

				String sWidgetInstallPath = SystemEnvironmentHolder
						.getInstance().getStrSystemInstalledPath();
				String sWidgetRootPath = StringUtils.getWidgetRootPath(
						sWidgetInstallPath, sWidgetFilePath);
				// A null or empty root path from getWidgetRootPath skips decoding.
				if (sWidgetRootPath != null && sWidgetRootPath.length() > 0) {
					// 解密
					mDecodeFiles = new DecodeFiles();
					if (mDecodeFiles != null)
						mDecodeFiles.decode(sWidgetRootPath,
								"GF", null);
				}
			}
		}

		if (LOG)
			Log.d(TAG, "initJavaJsApi Leave|");

	}

	/**
	 * loadUrl 设置WebView的URL
	 * 
	 * @param sUrl
	 * 
	 * @return void
	 * 
	 * @exception void
	 */
	@Override
	public void loadUrl(String sUrl) {
		if (LOG)
			Log.d(TAG, "loadUrl Enter|" + "sUrl:" + sUrl);
		// After close every call is ignored, including the ones made by the shared WebViewClient.
		if (isAlive) {
			super.loadUrl(sUrl);
		}
		if (LOG)
			Log.d(TAG, "loadUrl Leave|");
	}

	/**
	 * loadWidget 加载功能组件首页
	 * 
	 * @param sUrl
	 * 
	 * @return void
	 * 
	 * @exception void
	 */
	public void loadWidget(String sUrl) {
		if (LOG)
			Log.d(TAG, "loadWidget Enter|" + "mWidgetUrl:" + mWidgetUrl);

		// mWidgetUrl only gates the load; the page actually loaded is sUrl, so initWidget with a
		// valid content path must come first.
		if (mWidgetUrl != null && mWidgetUrl.length() > 0 && isAlive) {
			loadUrl(sUrl);
		}
		if (LOG)
			Log.d(TAG, "loadWidget Leave|");
	}

	/**
	 * getWidgetEntity 取得组件实体
	 * 
	 * @param void
	 * 
	 * @return WidgetEntity
	 * 
	 * @exception void
	 */
	public WidgetEntity getWidgetEntity() {

		return mWidgetEntity;
	}

	/**
	 * close 关闭处理
	 * 
	 * @param void
	 * 
	 * @return void
	 * 
	 * @exception void
	 */
	public void close() {
		if (LOG)
			Log.d(TAG, "close Enter|");

		// The bridge and decoded files are released and isAlive is cleared before destroy, so any
		// later loadUrl call is ignored.
		if (mJavaJsApi != null) {
			mJavaJsApi.close();
		}

		if (mDecodeFiles != null) {
			mDecodeFiles.delFiles();
			mDecodeFiles = null;
		}
		isAlive = false;
		destroy();

		if (LOG)
			Log.d(TAG, "close Leave|");

	}

}
