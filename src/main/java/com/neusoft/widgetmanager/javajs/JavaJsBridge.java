/*
 * Connects a WebView page and Java in both directions for file download and upload, cache, wap
 * push and framework calls. The constructor stores the WebView, the script name and the entity.
 * init then runs once per instance: it registers several Java objects as JavaScript interfaces,
 * including this bridge under the configured name, and loads a javascript: URL. That script
 * defines the page-side dispatcher and a global NEMS object. Page methods call NemsJsJavaBridge,
 * which reaches the subclass's doJsAction. Java answers later through callJs, which calls
 * NemsJavaJsBridge so the call is routed by object id to that page object's onCallback.
 */
package com.neusoft.widgetmanager.javajs;

import android.content.Context;
import android.webkit.WebView;

import com.neusoft.API.JSBridge.ApiJsBridge;
import com.neusoft.API.Widget.Device.DeviceStateInfo;
import com.neusoft.widgetmanager.activity.WebWidgetView;
import com.neusoft.API.Widget.Telephony.TelephonyJS;
import com.neusoft.API.common.Dummy;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.common.util.Constants;

/**
 * Subclasses supply doJsAction, which carries out each request made by page code; everything else
 * here builds and installs the page-side runtime and forwards callbacks into it.
 */
public abstract class JavaJsBridge {


	private final static String TAG = "JavaJsBridge";
	private final static boolean LOG = false;
	/**
	 * Static, so every bridge shares the telephony object set by the most recent init, which is
	 * also copied into WebWidgetView.varTelephonyJS.
	 */
	public static TelephonyJS varTelephonyJS = null;
	private DeviceStateInfo deviceStateInfo;
	
	// API功能所需参数
	private WidgetEntity widgetEntity = null;
	
	/** 是否需要初始化*/
	private boolean mIsNeedInit = true;
	
	/** JS对象名称*/
	private String mJsThisName = "";
	
	/** WebView*/
	private WebView	mWebView = null;

	
	/**
	 * Only stores state; nothing touches the WebView until init is called, so the WebView and name
	 * must be set here before init.
	 */
	public JavaJsBridge(WebView oWebView, String sJsName,WidgetEntity oWidgetEntity)
	{
		widgetEntity  = oWidgetEntity;
		setNeedInit(true);		
		setJsName(sJsName);
		setWebView(oWebView);
	}
	
	
	/**
	 * Returns true only on the first call that actually loads the init script; later calls return
	 * false because the need-init flag is already cleared.
	 */
	public boolean init()
	{
		boolean bRet = initWebView();
		
		return bRet;
	}
	
	/**
	 * objId is the calling page object's id, objNam its group number and objAct the requested
	 * action; the returned string reaches page code unchanged, and most page methods pass it
	 * through NemsJsCvParseInt, so a non-numeric result becomes -1.
	 */
	public abstract String doJsAction(int objId, int objNam, int objAct, String actArg1, String actArg2, String actArg3);
	
	static int precallstate=0;
	
	/**
	 * Only the six download and upload notification actions are forwarded; any other objAct is
	 * ignored and false is returned, so a new callback kind needs its own case here.
	 */
	public boolean callJs(int objId, int objNam, int objAct, String actArg1, String actArg2, String actArg3)
	{
		boolean bRet = false;
		switch(objAct)
		{
		case Constants.C_DOWNLOAD_ON_PROGRESS:
		case Constants.C_DOWNLOAD_ON_COMPLETE:
		case Constants.C_DOWNLOAD_ON_FAILED:
		case Constants.C_UPLOAD_ON_PROGRESS:
		case Constants.C_UPLOAD_ON_COMPLETE:
		case Constants.C_UPLOAD_ON_FAILED:
		{
			// Each argument becomes the JS literal null or a quoted, escaped string, so page
			// handlers receive a real null rather than the text null; for example "50" becomes
			// '50'.
			actArg1 = (null == actArg1)?"null":("'"+escapeJsArg(actArg1)+"'");
			actArg2 = (null == actArg2)?"null":("'"+escapeJsArg(actArg2)+"'");
			actArg3 = (null == actArg3)?"null":("'"+escapeJsArg(actArg3)+"'");

			String sJsStr = "javascript:NemsJavaJsBridge";
			// For example callJs(100, 20001, act, "50", null, null) produces
			// javascript:NemsJavaJsBridge(100,20001,act,'50',null,null); with act written as the
			// constant's int value.
			sJsStr += ("(" + objId + "," + objNam + "," + objAct + "," + actArg1 + "," + actArg2 + "," + actArg3 + ");");
			
			WebView oWebView = getWebView();
			oWebView.loadUrl(sJsStr);
			
			bRet = true;
			break;
		}
		default:
			break;
		}
		
		return bRet;
	}
	
	/**
	 * 功能描述：转义JS单引号字符串中的特殊字符
	 * @param sArg 原始参数
	 * @return 转义后的参数
	 */
	private static String escapeJsArg(String sArg)
	{
		// Backslashes are doubled first, because doing it after the quote step would also double
		// the backslash just placed before each quote; line breaks are escaped since a raw one
		// would end the quoted literal.
		return sArg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * 功能描述：初始化Java对象实例
	 * @return 成功:true 失败:false
	 */	
	private boolean initWebView()
	{
		boolean bRet = false;
	
		if(isNeedInit())
		{
			// Cleared before any registration, so a later call does nothing even if this one stops
			// part way.
			setNeedInit(false);
			
			WebView oWebView = getWebView();
			
			Context _context = mWebView.getContext();
			
			// Dummy.context is static, so it holds the context of whichever WebView was
			// initialised last.
			Dummy.context = mWebView.getContext();
			
			// 初始化ApiJsBridge对象
			ApiJsBridge apiJsBr = new ApiJsBridge(mWebView,_context, widgetEntity);
			// ApiJsBridge adds its interfaces here but loads its own script only after the
			// telephony and device objects are registered.
			apiJsBr.addApiJsInterface();
	    	
			WebWidgetView.varTelephonyJS = varTelephonyJS = TelephonyJS.getInstance(_context, oWebView);
			oWebView.addJavascriptInterface(TelephonyJS.getInstance(_context, oWebView),"NeusoftTelephony");
			deviceStateInfo = DeviceStateInfo.generateInstance(oWebView);
			oWebView.addJavascriptInterface(DeviceStateInfo.generateInstance(oWebView), "NeusoftDeviceStateInfo");
			apiJsBr.loadJavaScript();
			if(null != oWebView){
				// Registers this bridge under the trimmed name, which is the identifier the
				// generated NemsJsJavaBridge uses to reach doJsAction.
				oWebView.addJavascriptInterface(this, getJsName());
				
				String initStr = makeInitStr();
				// An empty script means no name was set; then nothing is loaded and init reports
				// false.
				if(initStr.length() > 0)
				{
					oWebView.loadUrl(initStr);
					bRet = true;
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * Builds the whole page-side runtime as one javascript: URL; it is empty when the name is
	 * empty, so no script refers to an object that was never registered.
	 */
	private String makeInitStr()
	{
		String sRet = "";
		
		if((null==getJsName())||(getJsName().length()<1))
		{
			return sRet;
		}
		
		sRet = "javascript:";
		// Ids start at 100 and each page object takes the next one as it pushes itself onto
		// NemsObjectManager, so id minus 100 is its index; the first object created gets id 100
		// and index 0.
		sRet += "var NemsObjectId=100;";	//请求ID控制，防止冲突
		sRet += "var NemsObjectManager=[];";	//全部javascript对象管理器
		sRet += "function NemsJavaJsBridge(objId,objNam,objAct,actArg1,actArg2,actArg3){";	//JavaJS桥
		sRet += "var curId=objId-100;";	//转换为下标
		sRet += "if((0>curId)||(curId>=NemsObjectManager.length))return;";	//越界判断
		sRet += "NemsObjectManager[curId].onCallback(objId,objNam,objAct,actArg1,actArg2,actArg3);";	//调用回调
		sRet += "}";
		sRet += "function NemsJsJavaBridge(objId,objNam,objAct,actArg1,actArg2,actArg3){";	//JSJava桥
		// The name is inserted as a bare identifier, so it must be a valid JavaScript name
		// matching the interface registration.
		sRet += "return "+getJsName()+".doJsAction(objId,objNam,objAct,actArg1,actArg2,actArg3);";
		sRet += "}";
		// parseInt in base 10; NaN, including from null, becomes -1, so '42abc' gives 42 and 'abc'
		// gives -1.
		sRet += "function NemsJsCvParseInt(v){var t=parseInt(v,10);return (isNaN(t))?-1:t;}";	//用于转换值
		// null gives [''], and any other value is split on '*', so 'a*b' gives ['a','b'].
		sRet += "function NemsJsCvSplitStr(v){var t=(null==v)?'':''+v;return t.split('*');}";	//用于转换值
        //java对象实现开始
		//自定义文件下载对象
		sRet += "function NemsHttpFileDownload()";	//文件下载
		sRet += "{";
		// The object pushes itself before defining its methods, so its index in the manager is
		// fixed at construction.
		sRet +=    "var isCanceled=false;var thisId=NemsObjectId++;NemsObjectManager.push(this);";
		sRet +=    "this.onProgress=function(percent){};this.onComplete=function(saveFile){};this.onFailed=function(error){};";
		sRet +=	   "this.onCallback=function(objId,objNam,objAct,actArg1,actArg2,actArg3)";
		// After cancel, progress and failure are suppressed but completion is still delivered;
		// calls carrying another id or group number are ignored.
		sRet +=	   "{if((objId!=thisId)||(20001!=objNam))return;if((!isCanceled)&&(20004==objAct)){this.onProgress(NemsJsCvParseInt(actArg1));}else if(20005==objAct){this.onComplete(actArg1);}else if((!isCanceled)&&(20006==objAct)){this.onFailed(actArg1);}else{}};";
		// Starting a download clears the cancel flag, so a reused object reports progress again.
		sRet += "this.downloadFile=function(url,loc){isCanceled=false;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,20001,20002,url,loc,null));};";
        sRet += "this.cancel=function(){isCanceled=true;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,20001,20003,null,null,null));};";
        sRet += "}";
        //断点续传文件下载对象
        sRet += "function NemsHttpRangeFileDownload()";	//文件下载
        sRet += "{";
        sRet +=    "var isCanceled=false;var thisId=NemsObjectId++;NemsObjectManager.push(this);";
        sRet +=    "this.onProgress=function(percent){};this.onComplete=function(saveFile){};this.onFailed=function(error){};";
        sRet +=	   "this.onCallback=function(objId,objNam,objAct,actArg1,actArg2,actArg3)";
        // Checks the same group number 20001 as the plain download object and differs only in the
        // action numbers it sends.
        sRet +=	   "{if((objId!=thisId)||(20001!=objNam))return;if((!isCanceled)&&(20004==objAct)){this.onProgress(NemsJsCvParseInt(actArg1));}else if(20005==objAct){this.onComplete(actArg1);}else if((!isCanceled)&&(20006==objAct)){this.onFailed(actArg1);}else{}};";
        sRet += "this.rangeDownloadFile=function(url,loc){isCanceled=false;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,20001,40002,url,loc,null));};";
        sRet += "this.cancel=function(){isCanceled=true;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,20001,40005,null,null,null));};";
        sRet += "}";
		//文件上传对象
		sRet += "function NemsHttpFileUpload()";		//文件上传
		sRet += "{";
		sRet +=    "var isCanceled=false;var thisId=NemsObjectId++;NemsObjectManager.push(this);";
		sRet +=    "this.onProgress=function(percent){};this.onComplete=function(response){};this.onFailed=function(error){};";
		sRet +=	   "this.onCallback=function(objId,objNam,objAct,actArg1,actArg2,actArg3)";
		// Same pattern with group 30001; uploadFile also passes typ through to doJsAction as
		// actArg3.
		sRet +=	   "{if((objId!=thisId)||(30001!=objNam))return;if((!isCanceled)&&(30004==objAct)){this.onProgress(NemsJsCvParseInt(actArg1));}else if(30005==objAct){this.onComplete(actArg1);}else if((!isCanceled)&&(30006==objAct)){this.onFailed(actArg1);}else{}};";
		sRet += "this.uploadFile=function(url,loc,typ){isCanceled=false;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,30001,30002,url,loc,typ));};";
        sRet += "this.cancel=function(){isCanceled=true;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,30001,30003,null,null,null));};";
        sRet += "}";
		//断点续传文件上传对象
        sRet += "function NemsHttpRangeFileUpload()";		//文件上传
        sRet += "{";
        sRet +=    "var isCanceled=false;var thisId=NemsObjectId++;NemsObjectManager.push(this);";
        sRet +=    "this.onProgress=function(percent){};this.onComplete=function(response){};this.onFailed=function(error){};";
        sRet +=	   "this.onCallback=function(objId,objNam,objAct,actArg1,actArg2,actArg3)";
        // Shares group 30001 with the plain upload object; only the start and cancel action
        // numbers differ.
        sRet +=	   "{if((objId!=thisId)||(30001!=objNam))return;if((!isCanceled)&&(30004==objAct)){this.onProgress(NemsJsCvParseInt(actArg1));}else if(30005==objAct){this.onComplete(actArg1);}else if((!isCanceled)&&(30006==objAct)){this.onFailed(actArg1);}else{}};";
        sRet += "this.rangeUploadFile=function(url,loc,typ){isCanceled=false;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,30001,40003,url,loc,typ));};";
        sRet += "this.cancel=function(){isCanceled=true;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,30001,40004,null,null,null));};";
        sRet += "}";
		//自定义缓存对象
        sRet += "function NemsCache()";
		sRet += "{";
        sRet +=    "var isCanceled=false;var thisId=NemsObjectId++;NemsObjectManager.push(this);";
        // writeCache parses its result as an int, while readCache and getPath return the Java
        // string unparsed.
        sRet += "this.writeCache=function(url,loc,val){isCanceled=false;return NemsJsCvParseInt(NemsJsJavaBridge(thisId,150001,150002,url,loc,val));};";
        sRet += "this.readCache=function(url,loc){isCanceled=false;return NemsJsJavaBridge(thisId,150001,150003,url,loc,null);};";
        sRet += "this.getPath=function(){isCanceled=false;return NemsJsJavaBridge(thisId,150001,150004,null,null,null);};";
        sRet += "}";
        //wap push对象
        sRet += "function NemsWapPush()";
		sRet += "{";
        sRet +=    "var isCanceled=false;var thisId=NemsObjectId++;NemsObjectManager.push(this);";
        sRet +=    "this.onFileNotify=function(str){};";
        sRet +=	   "this.onCallback=function(objId,objNam,objAct,actArg1,actArg2,actArg3)";
        // Only action 140004 on group 140001 is handled, delivering actArg1 to onFileNotify.
        sRet +=	   "{if((objId!=thisId)||(140001!=objNam))return;if((!isCanceled)&&(140004==objAct)){this.onFileNotify(actArg1);}else{}};";
        sRet += "this.startWapPush=function(){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,140001,140002,null,null,null));};";
        sRet += "this.stopWapPush=function(){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,140001,140003,null,null,null));};";
        sRet += "this.regWapPush=function(url){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,140001,140005,url,null,null));};";
        sRet += "}";
        //NEMS框架对象
        sRet += "function NemsNems()";
		sRet += "{";
        // Takes its id before creating its children, so NEMS gets 100, then HttpFileUpload 101,
        // HttpFileDownload 102, HttpRangeFileDownload 103, HttpRangeFileUpload 104, Cache 105 and
        // WapPush 106.
        sRet +=    "var isCanceled=false;var thisId=NemsObjectId++;NemsObjectManager.push(this);"; //对象请求ID
		sRet += 	"this.HttpFileUpload=new NemsHttpFileUpload();this.HttpFileDownload=new NemsHttpFileDownload();this.HttpRangeFileDownload=new NemsHttpRangeFileDownload();";//插入子对象
		sRet +=		"this.HttpRangeFileUpload=new NemsHttpRangeFileUpload();";
		sRet += 	"this.Cache=new NemsCache();";
		sRet += 	"this.WapPush=new NemsWapPush();";
		// Java callbacks addressed to the NEMS id itself land in this handler.
		sRet +=		"this.onCallback=function(objId,objNam,objAct,actArg1,actArg2,actArg3){};";	//回调函数，需要由用户置入
		sRet +=     "this.installWidget=function(loc){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,10001,10002,loc,null,null));};";
		// The Java result is split on '*', so 'a.txt*b.txt' gives two names, and an empty or null
		// result gives one empty name.
		sRet +=     "this.getFolderFileNames=function(url){return NemsJsCvSplitStr(NemsJsJavaBridge(thisId,10001,10003,url,null,null));};";
		sRet +=     "this.quitWidget=function(){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,10001,10004,null,null,null));};";
		sRet +=     "this.exec=function(cmd){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,10001,10005,cmd,null,null));};";
		sRet +=     "this.getValue=function(url,key){return NemsJsJavaBridge(thisId,10001,10006,url,key,null);};";
		sRet +=     "this.setValue=function(url,key,val){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,10001,10007,url,key,val));};";
		sRet +=     "this.ceair=function(cmd){return NemsJsCvParseInt(NemsJsJavaBridge(thisId,10001,10008,cmd,null,null));};";
        sRet += "}";
		//生成NEMS框架对象
		sRet += "var NEMS=new NemsNems();";
		//java对象实现结束
		return sRet;
	}

	/**
	 * 功能描述：是否需要初始化
	 * @return 是否需要初始化
	 */
	private boolean isNeedInit() {
		return mIsNeedInit;
	}

	
	/**
	 * 功能描述：设置是否需要初始化
	 * @param isNeedInit 是否需要初始化
	 */
	private void setNeedInit(boolean isNeedInit) {
		this.mIsNeedInit = isNeedInit;
	}
	
	/**
	 * 功能描述：设置JS对象名称
	 * @param sJsName JS对象名称
	 */
	private void setJsName(String sJsName)
	{
		// Surrounding spaces are trimmed, so the name is registered and referenced in the script
		// without them.
		mJsThisName = (null==sJsName)?"":sJsName.trim();
	}
	
	/**
	 * 功能描述：获得JS对象名称
	 * @return js对象名称
	 */
	private String getJsName() {
		return mJsThisName;
	}

	/**
	 * 功能描述：获取WebView
	 * @return webview对象
	 */
	private WebView getWebView() {
		return mWebView;
	}

	/**
	 * 功能描述：设置WebView
	 * @param webView webview对象
	 */
	private void setWebView(WebView webView) {
		this.mWebView = webView;
	}


}
