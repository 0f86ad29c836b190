/*
 * Gives widget pages running in a WebView a native API and reports the results of long-running
 * work back to those pages. JavaScript calls come in through the JavaJsBridge set up in init() and
 * reach doJavascriptAction, which picks a method by action code. Simple requests are wrapped in a
 * JavaJsEvent and passed synchronously to the registered ICallback, whose return value 0 means
 * success. File transfers run in handler tasks kept per (objId, objNam) pair; their progress,
 * completion and failure callbacks post events to a Handler, and handlerEvent turns those events
 * into bridge.callJs calls. Object id 0 is handled apart: its download events become
 * "widget.update" broadcasts through the stored Context instead of going to JavaScript.
 */
package com.neusoft.widgetmanager.javajs;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.WidgetManager;
import com.neusoft.widgetmanager.activity.WebWidgetView;
import com.neusoft.widgetmanager.common.parcelable.ApplicationParcelable;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.event.JavaJsEvent;
import com.neusoft.widgetmanager.thread.handlerImpl.JavaJsDownloadHandlerImpl;
import com.neusoft.widgetmanager.thread.handlerImpl.JavaJsRangeDownloadHandlerImpl;
import com.neusoft.widgetmanager.thread.handlerImpl.JavaJsRangeUploadHandlerImpl;
import com.neusoft.widgetmanager.thread.handlerImpl.JavaJsUploadHandlerImpl;
import com.neusoft.widgetmanager.update.entity.EngineUpdateEntity;
import com.neusoft.widgetmanager.common.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

/**
 * An instance is built in one of two ways: with a Context and an EngineUpdateEntity for the objId
 * 0 update broadcasts, or with a WebView, script name and widget for the JavaScript bridge; each
 * constructor leaves the other mode's fields null.
 */
public class JavaJsApi
{
    /**
     * A compile-time constant, so every "if (LOG)" block below always runs; setting it to false
     * leaves out all the debug logging guarded by it.
     */
    private static final boolean LOG = true;
    private static final String TAG = "JavaJsApi";

    /**
     * Only used to build the JavaJsBridge in initWebView; it stays null on instances made with the
     * Context constructor.
     */
    private WidgetEntity widgetEntity = null;
    
    /**
     * Read only on the objId 0 completion path, which stores the downloaded file path in it and
     * sends it in a broadcast; only the Context constructor sets it.
     */
    private EngineUpdateEntity _engineUpdateEntity = null;
    private Context _context = null;
    /**
     * rangeDownloadFile writes these two fields, with the URL already %20-encoded and the resolved
     * local file, and the objId 0 retry in setDownloadOnFailed sends them back in. downloadFile
     * declares local variables of the same names.
     */
    String sHttpUrl = null;
    String sLocalUrl = null;
    /**
     * Counts objId 0 download retries in setDownloadOnFailed; after it reaches 10, failures are
     * broadcast instead of retried.
     */
    int count = 0;

    /**
     * Sets up the engine-update mode: no WebView or script name is stored, so a later init() gets
     * past initHandler but initWebView finds no WebView and returns false.
     */
    public JavaJsApi(Context context, EngineUpdateEntity engineUpdateEntity){
    	this._context = context;
    	this._engineUpdateEntity = engineUpdateEntity;
    }
    public Context get_context() {
		return _context;
	}
    
    /**
     * Contract between this API and the widget host: doJavaJsAction gets a filled-in event and
     * returns 0 on success. For queries, the result string is read back from the same event
     * through getStrRet.
     */
    public interface ICallback
    {
        public int doJavaJsAction(JavaJsEvent event);
    };

    /**
     * Stores the WebView and script name but does not register anything yet; init() must be called
     * before JavaScript can reach this object or callbacks can be delivered.
     */
    public JavaJsApi(WebView oWebView, String sJsName, WidgetEntity oWidgetEntity)
    { 
        this.widgetEntity = oWidgetEntity;
        
        setJsName(sJsName);
        setWebView(oWebView);
    }
    
    /**
     * The handler is set up first, then the WebView. If initHandler fails, the bridge is never
     * created and the method returns false.
     */
    public boolean init()
    {
        if (LOG)
        {
            Log.d(TAG, "init Enter|");
        }
        boolean bRet = false;
        
        if (initHandler())
        {
            bRet = initWebView();
        }
        
        if (LOG)
        {
            Log.d(TAG, "init Leave|bRet:" + bRet);
        }
        return bRet;
    }

    /**
     * objId and objNam are only logged. Returns "0" only when sUrl names an existing readable
     * regular file and the callback accepts the install event; every other case returns "-1".
     */
    public String installWidget(int objId, int objNam, String sUrl)
    {
        if (LOG)
        {
            Log.d(TAG, "installWidget Enter|objId:" + objId + ",objNam:" + objNam);
        }
        int iRet = -1;
        
        // The static flag is set before any checks, so it stays 1 even when the install is
        // rejected or the path is empty.
        WebWidgetView.StoreInstallWidget = 1;

        if (sUrl != null && sUrl.length() > 0)
        {
            try
            {
                // 1. check whether it is a readable normal file.
                File f = new File(sUrl);
                // Directories, missing files and unreadable files all fail here without calling
                // the callback.
                if (f != null && f.exists() && f.isFile() && f.canRead())
                {
                    // 2. install widget from local storage.
                    ICallback cb = getCallback();
                    if (cb != null)
                    {
                        // The single string slot set below carries the local package path to the
                        // host.
                        JavaJsEvent e = new JavaJsEvent(0, 1, 0);
                        e.setEventId(Constants.C_NEMS_INSTALL_WIDGET);
                        e.setAction(Constants.C_NEMS_INSTALL_WIDGET);
                        e.setStrArg(0, sUrl);
                        int iTmp = cb.doJavaJsAction(e);
                        // Any non-zero callback result, and any exception thrown on the way,
                        // leaves iRet at -1.
                        if (iTmp == 0)
                        {
                            iRet = 0;
                        }
                    }
                }
            }
            catch(Exception e)
            {
            }
        }

        if (LOG)
        {
            Log.d(TAG, "installWidget Leave|iRet:" + iRet);
        }
        // Results go back to JavaScript as decimal strings, "0" or "-1", because the bridge passes
        // strings.
        return "" + iRet;
    }
    
    /**
     * Lists a file or directory as '*'-separated pairs of absolute path and type flag, where '0'
     * marks a file and '1' a directory. A missing path, an exception or an empty directory all
     * give "".
     */
    public String getFolderFileNames(int objId, int objNam, String sUrl)
    {
        if (LOG)
        {
            Log.d(TAG, "getFolderFileNames Enter|objId:" + objId + ",objNam:" + objNam);
        }
        String sRet = "";
        
        // Prefixes such as "sdcard:" are turned into the configured base directory; an empty
        // string from the dispatcher maps to the widget path.
        String sLocUrl = getAbsolutePath(sUrl);

        if (sLocUrl != null && sLocUrl.length() > 0)
        {
            try
            {
                // 1. check whether the path exists.
                File f = new File(sLocUrl);
                if (f != null && f.exists())
                {
                    String sFileList = "";
                    // 1.1 if a normal file, return this file.
                    if (f.isFile())
                    {
                        // For a single file the result is one pair, for example "/data/w/a.txt*0".
                        sFileList += f.getAbsolutePath();
                        sFileList += '*';
                        sFileList += '0';
                    }
                    // 1.2 else if a folder, return current folder's all file .
                    else
                    {
                        // If listFiles throws or gives no usable array, the catch below leaves
                        // sRet as "".
                        File[] files = f.listFiles();
                        for (int i = 0 ; i < files.length ; i++)
                        {
                            if (files[i] != null && files[i].exists())
                            {
                                if (sFileList.length() > 0)
                                {
                                    sFileList += '*';
                                }
                                sFileList += files[i].getAbsolutePath();
                                sFileList += '*';
                                sFileList += files[i].isFile() ? '0' : '1';
                            }
                        }
                    }
                    sRet = sFileList;
                }
            }
            catch(Exception e)
            {
            }
        }
        
        if (LOG)
        {
            Log.d(TAG, "getFolderFileNames Leave|sRet:" + sRet);
        }
        return sRet;
    }

    /**
     * Passes this instance's WebView as the event's object argument, so the host can tell which
     * widget view is quitting; returns "0" only if the callback returns 0.
     */
    public String quitWidget(int objId, int objNam)
    {
        if (LOG)
        {
            Log.d(TAG, "quitWidget Enter|objId:" + objId + ",objNam:" + objNam);
        }
        int iRet = -1;
        
        ICallback cb = getCallback();
        if (cb != null)
        {
            JavaJsEvent e = new JavaJsEvent(0, 0, 1);
            e.setEventId(Constants.C_NEMS_QUIT_WIDGET);
            e.setAction(Constants.C_NEMS_QUIT_WIDGET);
            e.setObjArg(0, getWebView());
            int iTmp = cb.doJavaJsAction(e);
            if (iTmp == 0)
            {
                iRet = 0;
            }
        }
        
        if (LOG)
        {
            Log.d(TAG, "quitWidget Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }


    /**
     * Forwards sCmd unchanged as the event's string argument; this class neither reads nor checks
     * the command.
     */
    public String exec(int objId, int objNam, String sCmd)
    {
        if (LOG)
        {
            Log.d(TAG, "exec Enter|objId:" + objId + ",objNam:" + objNam);
        }
        int iRet = -1;
        
        ICallback cb = getCallback();
        if (cb != null)
        {
            JavaJsEvent e = new JavaJsEvent(0, 1, 0);
            e.setEventId(Constants.C_NEMS_EXEC);
            e.setAction(Constants.C_NEMS_EXEC);
            e.setStrArg(0, sCmd);
            int iTmp = cb.doJavaJsAction(e);
            if (iTmp == 0)
            {
                iRet = 0;
            }
        }
        
        if (LOG)
        {
            Log.d(TAG, "exec Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }
    
    /**
     * Built the same way as exec but uses the C_NEMS_CEAIR action; its log lines reuse the "exec"
     * text, so logs alone do not tell the two apart.
     */
    public String ceair(int objId, int objNam, String sCmd)
    {
        if (LOG)
        {
            Log.d(TAG, "exec Enter|objId:" + objId + ",objNam:" + objNam);
        }
        int iRet = -1;
        
        ICallback cb = getCallback();
        if (cb != null)
        {
            JavaJsEvent e = new JavaJsEvent(0, 1, 0);
            e.setEventId(Constants.C_NEMS_CEAIR);
            e.setAction(Constants.C_NEMS_CEAIR);
            e.setStrArg(0, sCmd);
            int iTmp = cb.doJavaJsAction(e);
            if (iTmp == 0)
            {
                iRet = 0;
            }
        }
        
        if (LOG)
        {
            Log.d(TAG, "exec Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }

    /**
     * Starts a download of sUrl into a local file worked out from sLoc, using the task for (objId,
     * objNam). Returns "0" once the task has started. Any failure in resolving or starting goes
     * through setDownloadOnFailed before "-1" is returned.
     */
    public String downloadFile(int objId, int objNam, String sUrl, String sLoc)
    {
        if (LOG)
        {
            Log.d(TAG, "downloadFile Enter|objId:" + objId + ",objNam:" + objNam);
        }
        
        int iRet = -1;
        
        // A destination containing "sdcard" fails at once when external storage is not mounted,
        // before any file is touched.
        if(sLoc.contains("sdcard") && !"mounted".equals(Environment.getExternalStorageState())){
        	setDownloadOnFailed(objId, objNam, -1, "SD卡不存在，创建本地文件失败");
        	return "" + iRet;
        }
        
        // local values here, the fields are left untouched
        String sHttpUrl = null;
        String sLocalUrl = null;
        // Calls from doJavascriptAction never pass null here, because it turns null arguments into
        // empty strings.
        if (sUrl != null && sUrl.length() > 0)
        {
            try
            {

                String sFileName = null;
                // 3. dest is a path.
                if (sLoc == null)
                {
                    // A null destination means the package directory. If that path is unset,
                    // getPackagePath gives "" and the slash below turns it into "/".
                    sLoc = getPackagePath();
                    if (!sLoc.endsWith("/"))
                    {
                        sLoc += "/";
                    }
                }
                else if (sLoc.length() == 0)
                {
                    // An empty destination means the widget download directory, again with a
                    // trailing slash added.
                    sLoc = getPackageWidgetDownloadPath();
                    if (!sLoc.endsWith("/"))
                    {
                        sLoc += "/";
                    }
                }

                // 4. check dest.
                File oLocObject = new File(sLoc);
                if (oLocObject != null && oLocObject.isDirectory())
                {
                    if (!sLoc.endsWith("/"))
                    {
                        sLoc += "/";
                    }
                    // Both MIME arguments are null, so the guess depends on the URL alone.
                    String sUrlFilename = URLUtil.guessFileName(sUrl, null, null);
                    if (sUrlFilename != null && sUrlFilename.length() > 0)
                    {
                        String s1 = sLoc + sUrlFilename;
                        
                        File oFile = new File(s1);
                        // createNewFile makes an empty file when none exists; an existing file is
                        // also accepted and will be overwritten by the task.
                        if (oFile != null && (oFile.createNewFile() || oFile.exists()))
                        {
                            sFileName = s1;
                        }
                    }
                    if (sFileName == null)
                    {
                        // Used when no name can be guessed or the guessed file cannot be created.
                        sFileName = sLoc + "download.wgt";
                    }
                }
                // 5. dest is a file exists.
                else if (oLocObject != null && oLocObject.isFile())
                {
                    // An existing regular file is used as the target path as given.
                    sFileName = sLoc;
                }
                // 6. dest not a exists file, and abslute?
                else if (oLocObject != null && oLocObject.isAbsolute())
                {
                    // A path that does not exist yet is accepted only if it is absolute and its
                    // parent directory exists. A relative path that does not exist leaves
                    // sFileName null, and the download fails.
                    String sPath = oLocObject.getParent();
                    if (sPath != null && sPath.length() > 0)
                    {
                        File oPathObject = new File(sPath);
                        if (oPathObject != null && oPathObject.isDirectory())
                        {
                            sFileName = sLoc;
                        }
                    }
                }
                sHttpUrl = sUrl.replaceAll(" ", "%20");
                if (sFileName != null && sFileName.length() > 0)
                {
                    sLocalUrl = sFileName;
                }
                else
                {
                    sLocalUrl = null;
                }
            }
            catch(Exception e)
            {
            }
        }
        
        if (sHttpUrl != null && sLocalUrl != null)
        {
            // Every request sends a User-Agent of "android" and an empty entity list.
            java.util.HashMap<String, String> oHeader = new HashMap<String, String>();
            java.util.ArrayList<BasicNameValuePair> oEntity = new ArrayList<BasicNameValuePair>();

            if (WidgetManager.VersionReleaseIs22)
            {
                oHeader.put("User-Agent", "android");
            }
            else
            {
                oHeader.put("User-Agent", "android");
            }
            
            // Reuses the task already stored for this (objId, objNam) pair, or creates and stores
            // one, so a second download for the same pair starts on the same object.
            JavaJsDownloadHandlerImpl oTask = getDownloadTask(objId, objNam);
            if (oTask != null && oTask.init(sHttpUrl, sLocalUrl, oHeader, oEntity) )
            {
                if( oTask.start() )
                {
                    iRet = 0;
                }
            }
        }
        
        // A single failure report covers every reason: unresolved target, task init failing, or
        // start returning false.
        if (iRet != 0)
        {
        	setDownloadOnFailed(objId, objNam, -1, "创建本地文件失败");
        }
        if (LOG)
        {
            Log.d(TAG, "downloadFile Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }
    
    /**
     * Works like downloadFile but uses the range download task and creates the destination
     * directory when it is missing. It writes the instance fields sHttpUrl and sLocalUrl, which
     * the objId 0 retry replays.
     */
    public String rangeDownloadFile(int objId, int objNam, String sUrl, String sLoc)
    {
        if (LOG)
        {
            Log.d(TAG, "rangeDownloadFile Enter|objId:" + objId + ",objNam:" + objNam);
        }
        
        int iRet = -1;
        
        // Unlike downloadFile, this check allows a null sLoc. It also shows a Toast, which needs
        // the Context from the first constructor.
        if(sLoc != null && sLoc.contains("sdcard") && !"mounted".equals(Environment.getExternalStorageState())){
        	setDownloadOnFailed(objId, objNam, -1, "SD卡不存在，创建本地文件失败");
        	// Both the failure callback and the Toast run before the early return, so the caller
        	// gets the failure event as well as "-1".
        	Toast.makeText(_context, R.string.sdcard_on_found, Toast.LENGTH_SHORT).show();
        	return "" + iRet;
        }
        
        if (sUrl != null && sUrl.length() > 0){
            try
            {
                String sFileName = null;
                // 3. dest is a path.
                if (sLoc == null)
                {
                    sLoc = getPackagePath();
                    if (!sLoc.endsWith("/"))
                    {
                        sLoc += "/";
                    }
                }
                else if (sLoc.length() == 0)
                {
                    sLoc = getPackageWidgetDownloadPath();
                    if (!sLoc.endsWith("/"))
                    {
                        sLoc += "/";
                    }
                }

                // 4. check dest.
                File oLocObject = new File(sLoc);
                // mkdirs runs on the path before the type checks, so a missing destination path is
                // created as a directory.
                if(!oLocObject.exists()){
                	oLocObject.mkdirs();
                }
                File oLocObject1 = new File(sLoc);
                if (oLocObject1 != null && oLocObject1.isDirectory()){
                	
                    if (!sLoc.endsWith("/")){
                        sLoc += "/";
                    }
                    String sUrlFilename = URLUtil.guessFileName(sUrl, null, null);
                    if (sUrlFilename != null && sUrlFilename.length() > 0)
                    {
                        String s1 = sLoc + sUrlFilename;
                        
                        File oFile = new File(s1);
                        if (oFile != null && (oFile.createNewFile() || oFile.exists()))
                        {
                            sFileName = s1;
                        }
                    }
                    if (sFileName == null)
                    {
                        sFileName = sLoc + "download.wgt";
                    }
                }
                // 5. dest is a file exists.
                else if (oLocObject1 != null && oLocObject1.isFile())
                {
                    sFileName = sLoc;
                }
                // 6. dest not a exists file, and abslute?
                else if (oLocObject1 != null && oLocObject1.isAbsolute())
                {
                    String sPath = oLocObject1.getParent();
                    if (sPath != null && sPath.length() > 0)
                    {
                        File oPathObject = new File(sPath);
                        if (oPathObject != null && oPathObject.isDirectory())
                        {
                            sFileName = sLoc;
                        }
                    }
                }
                // These assignments go to the fields, so the values stay in place after the call
                // for a later retry.
                sHttpUrl = sUrl.replaceAll(" ", "%20");
                
                if (sFileName != null && sFileName.length() > 0){
                    sLocalUrl = sFileName;
                }
                else{
                    sLocalUrl = null;
                }
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            }
        }
        // Because these are fields, this check sees the last values stored, not only values set in
        // this call.
        if (sHttpUrl != null && sLocalUrl != null){
            java.util.HashMap<String, String> oHeader = new HashMap<String, String>();
            java.util.ArrayList<BasicNameValuePair> oEntity = new ArrayList<BasicNameValuePair>();

            oHeader.put("User-Agent", "android");
            
            JavaJsRangeDownloadHandlerImpl oTask = getRangeDownloadTask(objId, objNam);
            if (oTask != null && oTask.init(sHttpUrl, sLocalUrl, oHeader, oEntity) ){
                if( oTask.start() ){
                    iRet = 0;
                }
            }
        }
        if (iRet != 0){
        	setDownloadOnFailed(objId, objNam, -1, "创建本地文件失败");
        }
        if (LOG){
            Log.d(TAG, "rangeDownloadFile Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }

    /**
     * getDownloadTask creates and stores a task when none exists for the pair, so this always
     * finds a task and returns "0".
     */
    public String downloadFileCancel(int objId, int objNam)
    {
        if (LOG)
        {
            Log.d(TAG, "downloadFileCancel Enter|objId:" + objId + ",objNam:" + objNam);
        }
        
        int iRet = -1;
        
        JavaJsDownloadHandlerImpl oTask = getDownloadTask(objId, objNam);
        if (oTask != null)
        {
            oTask.cancel();
            iRet = 0;
        }
        
        if (LOG)
        {
            Log.d(TAG, "downloadFileCancel Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }
    
    /**
     * Same shape as downloadFileCancel but for the range download list; a task is created if none
     * exists, so the result is always "0".
     */
    public String rangeDownloadFileCancel(int objId, int objNam)
    {
        if (LOG)
        {
            Log.d(TAG, "downloadFileCancel Enter|objId:" + objId + ",objNam:" + objNam);
        }
        
        int iRet = -1;
        
        JavaJsRangeDownloadHandlerImpl oTask = getRangeDownloadTask(objId, objNam);
        if (oTask != null)
        {
            oTask.cancel();
            iRet = 0;
        }
        
        if (LOG)
        {
            Log.d(TAG, "downloadFileCancel Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }

    /**
     * Uploads the readable regular file at sLoc to sUrl and sends the file name and parent
     * directory name as headers. Returns "0" once the upload task has started. Otherwise
     * setUploadOnFailed is called and "-1" is returned.
     */
    public String uploadFile(int objId, int objNam, String sUrl, String sLoc, String sTyp)
    {
        if (LOG)
        {
            Log.d(TAG, "uploadFile Enter|objId:" + objId + ",objNam:" + objNam);
        }
        
        int iRet = -1;
        boolean bIsOk = false;
        String sLocName = null;
        String sLocPath = null;
        // iTitle is always 0 here, so the check further down always sets sMessageID to "" and the
        // message-id header is always empty.
        int iTitle = 0;
        String sMessageID = null;
        
        if (sLoc != null && sUrl != null && sLoc.length() > 0 && sUrl.length() > 0)
        {
            try
            {
                File f = new File(sLoc);
                if (f != null && f.exists() && f.isFile() && f.canRead())
                {
                    sLocName = f.getName();
                    // When sLoc has no parent component, getParent returns null, new File(null)
                    // throws, and the catch leaves bIsOk false, so the upload fails.
                    File parent = new File(f.getParent());
                    if (parent == null)
                    {
                        sLocPath = null;
                    }
                    else
                    {
                        sLocPath = parent.getName();
                    }
                    bIsOk = true;//file ready ok
                }
            }
            catch(Exception e)
            {
            }
        }
        
        if (bIsOk)
        {
            if (sLocName  == null){ sLocName = "";}else{ sLocName = sLocName.trim();}
            if (sLocPath  == null){ sLocPath = "";}else{ sLocPath = sLocPath.trim();}
            // The else branch is never taken, because iTitle stays 0.
            if (iTitle    == 0){ sMessageID = "";}else{ sMessageID = sMessageID.trim();}
            java.util.HashMap<String, String> oHeader = new HashMap<String, String>();
            
            oHeader.put("User-Agent", "android");
            
            // The "file-imei" header carries only the name of the parent directory. For
            // "/sdcard/up/a.jpg" the headers are file-name "a.jpg" and file-imei "up".
            oHeader.put("file-name", sLocName);
            oHeader.put("file-imei", sLocPath);
            oHeader.put("message-id", sMessageID);
            
            JavaJsUploadHandlerImpl oTask = getUploadTask(objId, objNam);
            // sTyp is passed to the task unchanged; when called from the dispatcher it is ""
            // rather than null.
            if (oTask != null && oTask.init(sUrl, sLoc, sTyp, oHeader))
            {
                if (oTask.start())
                {
                    iRet = 0;
                }
            }
        }
        
        if (iRet != 0)
        {
            setUploadOnFailed(objId, objNam, -1, "文件读写失败");
        }
        
        if (LOG)
        {
            Log.d(TAG, "uploadFile Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }
    
    /**
     * Same checks and headers as uploadFile but uses the range upload task list. When called from
     * doJavascriptAction, sTyp may be null, because that argument is not defaulted there.
     */
    public String rangeUploadFile(int objId, int objNam, String sUrl, String sLoc, String sTyp)
    {
        if (LOG)
        {
            Log.d(TAG, "rangeUploadFile Enter|objId:" + objId + ",objNam:" + objNam);
        }
        
        int iRet = -1;
        boolean bIsOk = false;
        String sLocName = null;
        String sLocPath = null;
        int iTitle = 0;
        String sMessageID = null;
        
        if (sLoc != null && sUrl != null && sLoc.length() > 0 && sUrl.length() > 0)
        {
            try
            {
                File f = new File(sLoc);
                if (f != null && f.exists() && f.isFile() && f.canRead())
                {
                    sLocName = f.getName();
                    File parent = new File(f.getParent());
                    if (parent == null)
                    {
                        sLocPath = null;
                    }
                    else
                    {
                        sLocPath = parent.getName();
                    }
                    bIsOk = true;//file ready ok
                }
            }
            catch(Exception e)
            {
            }
        }
        
        if (bIsOk)
        {
            if (sLocName  == null){ sLocName = "";}else{ sLocName = sLocName.trim();}
            if (sLocPath  == null){ sLocPath = "";}else{ sLocPath = sLocPath.trim();}
            if (iTitle    == 0){ sMessageID = "";}else{ sMessageID = sMessageID.trim();}
            java.util.HashMap<String, String> oHeader = new HashMap<String, String>();
           
            oHeader.put("User-Agent", "android");
            
            oHeader.put("file-name", sLocName);
            oHeader.put("file-imei", sLocPath);
            oHeader.put("message-id", sMessageID);
            
            JavaJsRangeUploadHandlerImpl oTask = getRangeUploadTask(objId, objNam);
            if (oTask != null && oTask.init(sUrl, sLoc, sTyp, oHeader))
            {
                if (oTask.start())
                {
                    iRet = 0;
                }
            }
        }
        
        if (iRet != 0)
        {
            setUploadOnFailed(objId, objNam, -1, "文件读写失败");
        }
        
        if (LOG)
        {
            Log.d(TAG, "rangeUploadFile Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }

    /**
     * getUploadTask creates a task if the pair has none, so this always returns "0".
     */
    public String uploadFileCancel(int objId, int objNam)
    {
        if (LOG)
        {
            Log.d(TAG, "uploadFileCancel Enter|objId:" + objId + ",objNam:" + objNam);
        }
        
        int iRet = -1;
        
        JavaJsUploadHandlerImpl t = getUploadTask(objId, objNam);
        if (t != null)
        {
            t.cancel();
            iRet = 0;
        }
        
        if (LOG)
        {
            Log.d(TAG, "uploadFileCancel Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }
    
    /**
     * Looks in the range upload list, creating an entry if needed, so the result is always "0".
     */
    public String rangeUploadFileCancel(int objId, int objNam)
    {
        if (LOG)
        {
            Log.d(TAG, "uploadFileCancel Enter|objId:" + objId + ",objNam:" + objNam);
        }
        
        int iRet = -1;
        
        JavaJsRangeUploadHandlerImpl t = getRangeUploadTask(objId, objNam);
        if (t != null)
        {
            t.cancel();
            iRet = 0;
        }
        
        if (LOG)
        {
            Log.d(TAG, "uploadFileCancel Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }

    /**
     * Cancels every task in all four lists, but the lists are not cleared, so later calls for the
     * same pair get back the cancelled objects.
     */
    public void close()
    {
        if (LOG)
        {
            Log.d(TAG, "close Enter|");
        }
        
        ArrayList<JavaJsDownloadHandlerImpl> oDownloadTasks = getDownloadTasks();
        if (oDownloadTasks != null)
        {
            for (int i = 0 ; i < oDownloadTasks.size() ; i++)
            {
                JavaJsDownloadHandlerImpl oDownloadHandlerImpl = oDownloadTasks.get(i);
                if (oDownloadHandlerImpl != null)
                {
                    oDownloadHandlerImpl.cancel();
                }
            }
        }

        ArrayList<JavaJsUploadHandlerImpl> oUploadTasks = getUploadTasks();
        if (oUploadTasks != null)
        {
            for (int i = 0 ; i < oUploadTasks.size() ; i++)
            {
                JavaJsUploadHandlerImpl oUploadHandlerImpl = oUploadTasks.get(i);
                if (oUploadHandlerImpl != null)
                {
                    oUploadHandlerImpl.cancel();
                }
            }
        }
        
        ArrayList<JavaJsRangeDownloadHandlerImpl> oRangeDownloadTasks = getRangeDownloadTasks();
        if (oRangeDownloadTasks != null)
        {
            for (int i = 0 ; i < oRangeDownloadTasks.size() ; i++)
            {
                JavaJsRangeDownloadHandlerImpl oRangeDownloadHandlerImpl = oRangeDownloadTasks.get(i);
                if (oRangeDownloadHandlerImpl != null)
                {
                    oRangeDownloadHandlerImpl.cancel();
                }
            }
        }
        
        ArrayList<JavaJsRangeUploadHandlerImpl> oRangeUploadTasks = getRangeUploadTasks();
        if (oRangeUploadTasks != null)
        {
            for (int i = 0 ; i < oRangeUploadTasks.size() ; i++)
            {
                JavaJsRangeUploadHandlerImpl oRangeUploadHandlerImpl = oRangeUploadTasks.get(i);
                if (oRangeUploadHandlerImpl != null)
                {
                    oRangeUploadHandlerImpl.cancel();
                }
            }
        }
        
        if (LOG)
        {
            Log.d(TAG, "close Leave|");
        }
    }
    
    /**
     * Builds the Handler that moves task callbacks onto a looper thread. The current thread's
     * looper is used when there is one, otherwise the main looper, so handlerEvent and the
     * JavaScript calls it makes run there.
     */
    private boolean initHandler()
    {
        if (LOG)
        {
            Log.d(TAG, "initHandler Enter|");
        }
        boolean bRet = false;
        
        // Looper.myLooper returns null on a thread without a looper, which is why the main looper
        // is the fallback.
        Looper looper = Looper.myLooper();
        if (looper == null)
        {
            Log.d(TAG, "initHandler 100");
            looper = Looper.getMainLooper();
        }
        Log.d(TAG, "initHandler 200");
        if (looper != null)
        {
            Log.d(TAG, "initHandler 300");
            Handler oHandler = new Handler(looper)
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (LOG)
                    {
                        Log.d(TAG, "handleMessage Enter|");
                    }
                    if (msg != null)
                    {
                        // Every message posted in this class carries a JavaJsEvent with what, arg1
                        // and arg2 all 0, so only the event decides what happens.
                        handlerEvent(msg.what, msg.arg1, msg.arg2, (JavaJsEvent) msg.obj);
                    }
                    if (LOG)
                    {
                        Log.d(TAG, "handleMessage Leave|");
                    }
                }
            };
            setHandler(oHandler);
            bRet = true;
        }

        if (LOG)
        {
            Log.d(TAG, "initHandler Leave|bRet:" + bRet);
        }
        return bRet;
    }
    
    /**
     * Needs a WebView and a non-empty script name. The bridge subclass sends each JavaScript call
     * to doJavascriptAction and turns a null result into "", so the page always gets a string.
     */
    private boolean initWebView()
    {
        if (LOG)
        {
            Log.d(TAG, "initWebView Enter|");
        }
        boolean bRet = false;
        
        JavaJsBridge oBridge = null;
        WebView oWebView = getWebView();
        String sJsName = getJsName();
        
        if (oWebView != null && sJsName != null && sJsName.length() > 0)
        {
            oBridge = new JavaJsBridge(getWebView(), getJsName(),widgetEntity)
            {
                @Override
                public String doJsAction(int objId, int objNam, int objAct, String actArg1, String actArg2,
                        String actArg3)
                {
                    if (LOG)
                    {
                        Log.d("JavaJsBridge", "doJsAction Enter|objId:" + objId + ",objNam:" + objNam + ",objAct:" + objAct);
                    }
                    
                    // The call runs on whatever thread the bridge delivers it on; the blocking
                    // callback calls inside the handlers run there too.
                    String sRet = JavaJsApi.this.doJavascriptAction(objId, objNam, objAct, actArg1, actArg2, actArg3);
                    if (sRet == null)
                    {
                        sRet = "";
                    }
                    
                    if (LOG)
                    {
                        Log.d("JavaJsBridge", "doJsAction Leave|sRet=" + sRet);
                    }
                    return sRet;
                }
            };
        }
        
        // The bridge is stored even when its init returns false, so handlerEvent can still try to
        // call into JavaScript.
        if (oBridge != null)
        {
            bRet = oBridge.init();
            setBridge(oBridge);
        }
        
        if (LOG)
        {
            Log.d(TAG, "initWebView Leave|bRet:" + bRet);
        }
        return bRet;
    }

    /**
     * Turns a posted task event into one JavaScript callback. Progress becomes a decimal percent
     * string, completion passes the file path or response, and failure passes only the error text.
     */
    private void handlerEvent(int iWhat, int iArg1, int iArg2, JavaJsEvent oEvent)
    {
        if (LOG)
        {
            Log.d(TAG, "handlerEvent Enter|");
        }
        if (oEvent != null)
        {
            int objId = oEvent.getObjectId();
            int objNam = oEvent.getObjectName();
            int objAct = oEvent.getAction();
            String actArg1 = null;
            
            switch (objAct)
            {
                // download / upload progress
                case Constants.C_DOWNLOAD_ON_PROGRESS:
                case Constants.C_UPLOAD_ON_PROGRESS:
                {
                    // Progress is sent as text, for example a percent of 42 becomes "42".
                    actArg1 = "" + oEvent.getIntArg(0);
                }
                    break;
                // download / upload complete
                case Constants.C_DOWNLOAD_ON_COMPLETE:
                case Constants.C_UPLOAD_ON_COMPLETE:
                {
                    // For downloads this is the local file path; for uploads it is the server
                    // response.
                    actArg1 = oEvent.getStrArg(0);
                }
                    break;
                // download / upload failed
                case Constants.C_DOWNLOAD_ON_FAILED:
                case Constants.C_UPLOAD_ON_FAILED:
                {
                    // The error number set with setIntArg is not forwarded; JavaScript receives
                    // only the message text.
                    actArg1 = oEvent.getStrArg(0);
                }
                    break;
                    
                default:
                {
                    // Marking unknown actions as -1 makes the check below skip the JavaScript
                    // call.
                    objAct = -1;
                }
                    break;
            }
            
            JavaJsBridge bridge = getBridge();
            if (-1 != objAct && bridge != null)
            {
                bridge.callJs(objId, objNam, objAct, actArg1, null, null);
            }
        }

        if (LOG)
        {
            Log.d(TAG, "handlerEvent Leave|");
        }
    }
    
    /**
     * Maps a JavaScript action code to a method and returns its string result. Unknown codes
     * return "-1". Most null arguments are replaced by "" first, so the handlers below never see
     * null for them.
     */
    private String doJavascriptAction(int objId, int objNam, int objAct, String actArg1, String actArg2, String actArg3)
    {
        if (LOG)
        {
            Log.d(TAG, "doJavascriptAction Enter|objId:" + objId + ",objNam:" + objNam + ",objAct:" + objAct);
        }
        
        // Stays "-1" only for unmatched codes. Getters such as readCache, getValue and getPath can
        // return null, which the bridge wrapper turns into "".
        String sRet = "-1";

        switch(objAct)
        {
            case Constants.C_NEMS_INSTALL_WIDGET:
                sRet = installWidget(objId, objNam, actArg1 == null ? "" : actArg1);
                break;
            case Constants.C_NEMS_GET_FOLDERFILENAMES:
                sRet = getFolderFileNames(objId, objNam, actArg1 == null ? "" : actArg1);
                break;
            case Constants.C_NEMS_QUIT_WIDGET:
                sRet = quitWidget(objId, objNam);
                break;
            case Constants.C_NEMS_EXEC:
                sRet = exec(objId, objNam, actArg1 == null ? "" : actArg1);
                break;
            case Constants.C_NEMS_GETVALUE:
                sRet = getValue(objId, objNam, actArg1 == null ? "" : actArg1, actArg2 == null ? "" : actArg2);
                break;
            case Constants.C_NEMS_SETVALUE:
                sRet = setValue(objId, objNam, actArg1 == null ? "" : actArg1, actArg2 == null ? "" : actArg2, actArg3 == null ? "" : actArg3);
                break;
                
            case Constants.C_DOWNLOAD_DOWNLOAD_FILE:
                sRet = downloadFile(objId, objNam, actArg1 == null ? "" : actArg1, actArg2 == null ? "" : actArg2);
                break;
            case Constants.C_UPLOAD_UPLOAD_FILE:
                sRet = uploadFile(objId, objNam, actArg1 == null ? "" : actArg1, actArg2 == null ? "" : actArg2, actArg3 == null ? "" : actArg3);
                break;
            case Constants.C_DOWNLOAD_DOWNLOAD_FILE_CANCEL:
                sRet = downloadFileCancel(objId, objNam);
                break;
            case Constants.C_UPLOAD_UPLOAD_FILE_CANCEL:
                sRet = uploadFileCancel(objId, objNam);
                break;

            case Constants.C_RANGE_DOWNLOAD_DOWNLOAD_FILE:
                sRet = rangeDownloadFile(objId, objNam, actArg1 == null ? "" : actArg1, actArg2 == null ? "" : actArg2);
                break;
                
            case Constants.C_RANGE_UPLOAD_UPLOAD_FILE:
                // actArg3 is the only argument passed here without the null-to-"" mapping.
                sRet = rangeUploadFile(objId, objNam, actArg1 == null ? "" : actArg1, actArg2 == null ? "" : actArg2, actArg3);
                break;
                
            case Constants.C_RANGE_UPLOAD_UPLOAD_FILE_CANCEL:
                sRet = rangeUploadFileCancel(objId, objNam);
                break;
                
            case Constants.C_RANGE_DOWNLOAD_DOWNLOAD_FILE_CANCEL:
                sRet = rangeDownloadFileCancel(objId, objNam);
                break;
                
            case Constants.C_WAPPUSH_START_WAP_PUSH:
            	sRet = startWapPush(objId, objNam);
            	break;
            case Constants.C_WAPPUSH_STOP_WAP_PUSH:
            	sRet = stopWapPush(objId, objNam);
            	break;
            case Constants.C_WAPPUSH_REG_WAP_PUSH:
            	sRet = regWapPush(objId, objNam,actArg1 == null ? "" : actArg1);
            	break;

            case Constants.C_CACHE_WRITE_CACHE:
                sRet = writeCache(objId, objNam, actArg1 == null ? "" : actArg1, actArg2 == null ? "" : actArg2, actArg3 == null ? "" : actArg3);
                break;
            case Constants.C_CACHE_READ_CACHE:
                sRet = readCache(objId, objNam, actArg1 == null ? "" : actArg1, actArg2 == null ? "" : actArg2);
                break;
            case Constants.C_CACHE_GET_PATH:
                sRet = getPath(objId, objNam);
                break;
            case Constants.C_NEMS_CEAIR:
            	sRet = ceair(objId, objNam, actArg1 == null ? "" : actArg1);
            	break;
            default:
                break;
        }
        
        if (LOG)
        {
            Log.d(TAG, "doJavascriptAction Leave|sRet:" + sRet);
        }
        return sRet;
    }

    /**
     * objId 0 is reported through a broadcast, not to JavaScript. For other ids, returns true only
     * if a Handler exists to take the event, which means init() must have succeeded.
     */
    public boolean setDownloadOnProgress(int objId, int objNam, int percent)
    {
        if (LOG)
        {
            Log.d(TAG, "setDownloadOnProgress Enter|percent:" + percent);
        }
        boolean bRet = false;
        // object id 0 is the engine update download
        if(objId == 0){
        	setUpdateOnProgress(objId, objNam, percent);
        	bRet = true;
        }else{
        JavaJsEvent e = new JavaJsEvent(1, 0, 0);
        if (e != null)
        {
            e.setEventId(Constants.C_DOWNLOAD_ON_PROGRESS);
            e.setObjectId(objId);
            e.setObjectName(objNam);
            e.setAction(Constants.C_DOWNLOAD_ON_PROGRESS);
            e.setIntArg(0, percent);
            Handler oHandler = getHandler();
            if (oHandler != null)
            {
                // Posting lets the download thread return at once; the event reaches JavaScript
                // later on the handler's looper thread.
                oHandler.sendMessage(oHandler.obtainMessage(0, 0, 0, e));
                bRet = true;
            }
        }
        if (LOG)
        {
            Log.d(TAG, "setDownloadOnProgress Leave|bRet:" + bRet);
        }
       }
        return bRet;
    }
    
    /**
     * Sends the percent to "widget.update" receivers with the progress result code; this needs the
     * Context from the first constructor.
     */
    public void setUpdateOnProgress(int objId, int objNam, int percent) {
		
    	Intent result = new Intent("widget.update");
    	result.putExtra("result", Constants.ProgressDialog_callback_percent);
    	result.putExtra("percent", percent);
    	_context.sendBroadcast(result);
		
	}

    /**
     * For objId 0 the downloaded path is stored in the engine update entity, which is sent as a
     * parcelable broadcast; any other id is queued for JavaScript as a completion event.
     */
    public boolean setDownloadOnComplete(int objId, int objNam, String sFilepath)
    {
        if (LOG)
        {
            Log.d(TAG, "setDownloadOnComplete Enter|sFilepath:" + sFilepath);
        }
        boolean bRet = false;
        if(objId == 0){
        	Intent result = new Intent("widget.update");
        	result.putExtra("result", Constants.ProgressDialog_callback_complete);
        	_engineUpdateEntity.setLocalurlpath(sFilepath);
        	ApplicationParcelable parcelable = new ApplicationParcelable(_engineUpdateEntity);
			result.putExtra("application_parcelable",parcelable);
			// This second put replaces the "result" extra set above, so receivers get 4 rather
			// than the complete constant.
			result.putExtra("result", 4);
        	_context.sendBroadcast(result);
			bRet = true;
        }else{
        JavaJsEvent e = new JavaJsEvent(0, 1, 0);
        if (e != null)
        {
            e.setEventId(Constants.C_DOWNLOAD_ON_COMPLETE);
            e.setObjectId(objId);
            e.setObjectName(objNam);
            e.setAction(Constants.C_DOWNLOAD_ON_COMPLETE);
            e.setStrArg(0, sFilepath);
            Handler oHandler = getHandler();
            if (oHandler != null)
            {
                oHandler.sendMessage(oHandler.obtainMessage(0, 0, 0, e));
                bRet = true;
            }
        }
        if (LOG)
        {
            Log.d(TAG, "setDownloadOnComplete Leave|bRet:" + bRet);
        }
       }
        return bRet;
    }
    
    /**
     * For objId 0, failures are retried by restarting the range download, up to 10 times, and then
     * a final result code 203 is broadcast. Other ids post a failure event with the error number
     * and message.
     */
    public boolean setDownloadOnFailed(int objId, int objNam, int iErrno, String sError)
    {
        if (LOG)
        {
            Log.d(TAG, "setDownloadOnFailed Enter|error:" + iErrno);
        }
        boolean bRet = false;
        if(objId == 0){
        	// retry the engine update download up to 10 times
        	if(count < 10){
        		// The retry runs synchronously. If rangeDownloadFile fails again at once, it calls
        		// back here with count raised by one, so at most ten nested retries happen; when
        		// count is already 10, the next failure broadcasts 203.
        		count += 1;
        		Intent result = new Intent("widget.update");
            	result.putExtra("result", Constants.ProgressDialog_callback_fail);
            	_context.sendBroadcast(result);
            	// Reuses the URL and file kept in the fields by the last rangeDownloadFile call;
            	// the file path is passed as the destination argument.
            	rangeDownloadFile(objId, objNam, sHttpUrl, sLocalUrl);
            	bRet = true;
        	}else{
        	Intent result = new Intent("widget.update");
        	result.putExtra("result", 203);
        	_context.sendBroadcast(result);
			bRet = true;
			}
        }else{
        JavaJsEvent e = new JavaJsEvent(1, 1, 0);
        if (e != null)
        {
            e.setEventId(Constants.C_DOWNLOAD_ON_FAILED);
            e.setObjectId(objId);
            e.setObjectName(objNam);
            e.setAction(Constants.C_DOWNLOAD_ON_FAILED);
            e.setIntArg(0, iErrno);
            e.setStrArg(0, sError);
            Handler oHandler = getHandler();
            if (oHandler != null)
            {
                oHandler.sendMessage(oHandler.obtainMessage(0, 0, 0, e));
                bRet = true;
            }
        }
        if (LOG)
        {
            Log.d(TAG, "setDownloadOnFailed Leave|bret:" + bRet);
        }
       }
        return bRet;
    }
    
    /**
     * Posts the percent for JavaScript; there is no objId 0 special case for uploads.
     */
    public boolean setUploadOnProgress(int objId, int objNam, int percent)
    {
        if (LOG)
        {
            Log.d(TAG, "setUploadOnProgress Enter|percent:" + percent);
        }
        boolean bRet = false;
        JavaJsEvent e = new JavaJsEvent(1, 0, 0);
        if (e != null)
        {
            e.setEventId(Constants.C_UPLOAD_ON_PROGRESS);
            e.setObjectId(objId);
            e.setObjectName(objNam);
            e.setAction(Constants.C_UPLOAD_ON_PROGRESS);
            e.setIntArg(0, percent);
            Handler oHandler = getHandler();
            if (oHandler != null)
            {
                oHandler.sendMessage(oHandler.obtainMessage(0, 0, 0, e));
                bRet = true;
            }
        }
        if (LOG)
        {
            Log.d(TAG, "setUploadOnProgress Leave|bRet:" + bRet);
        }
        return bRet;
    }
    
    
    /**
     * The server response string goes to JavaScript as the completion argument.
     */
    public boolean setUploadOnComplete(int objId, int objNam, String sResponse)
    {
        if (LOG)
        {
            Log.d(TAG, "setUploadOnComplete Enter|");
        }
        boolean bRet = false;
        JavaJsEvent e = new JavaJsEvent(0, 1, 0);
        if (e != null)
        {
            e.setEventId(Constants.C_UPLOAD_ON_COMPLETE);
            e.setObjectId(objId);
            e.setObjectName(objNam);
            e.setAction(Constants.C_UPLOAD_ON_COMPLETE);
            e.setStrArg(0, sResponse);
            Handler oHandler = getHandler();
            if (oHandler != null)
            {
                oHandler.sendMessage(oHandler.obtainMessage(0, 0, 0, e));
                bRet = true;
            }
        }
        if (LOG)
        {
            Log.d(TAG, "setUploadOnComplete Leave|bRet:" + bRet);
        }
        return bRet;
    }

    /**
     * Posts the error number and message, but handlerEvent passes only the message on to
     * JavaScript.
     */
    public boolean setUploadOnFailed(int objId, int objNam, int iErrno, String sError)
    {
        if (LOG)
        {
            Log.d(TAG, "setUploadOnFailed Enter|error:" + iErrno);
        }
        boolean bRet = false;
        JavaJsEvent e = new JavaJsEvent(1, 1, 0);
        if (e != null)
        {
            e.setEventId(Constants.C_UPLOAD_ON_FAILED);
            e.setObjectId(objId);
            e.setObjectName(objNam);
            e.setAction(Constants.C_UPLOAD_ON_FAILED);
            e.setIntArg(0, iErrno);
            e.setStrArg(0, sError);
            Handler oHandler = getHandler();
            if (oHandler != null)
            {
                oHandler.sendMessage(oHandler.obtainMessage(0, 0, 0, e));
                bRet = true;
            }
        }
        if (LOG)
        {
            Log.d(TAG, "setUploadOnFailed Leave|bret:" + bRet);
        }
        return bRet;
    }
    
    /**
     * Turns a destination string into a path. A prefix is replaced by the matching base directory
     * and anything after it is dropped, so "sdcard:foo" becomes just the SD card path. Any string
     * without a known prefix is returned as it is.
     */
    private String getAbsolutePath(String sPath)
    {
        String sRet = null;
        
        // 1. dest path null means package path.
        if (sPath == null)
        {
            sRet = getPackagePath();
        }
        // 2. dest path == "" means widget_path.
        else if (sPath.length() == 0)
        {
            sRet = getPackageWidgetPath();
        }
        // 3. dest path == prefix means custom path.
        else if (sPath.startsWith("system:"))
        {
            // An unset base path gives "", which File treats as a path that does not exist.
            sRet = getSystemPath();
        }
        else if (sPath.startsWith("package:"))
        {
            sRet = getPackagePath();
        }
        else if (sPath.startsWith("widget:"))
        {
            sRet = getPackageWidgetPath();
        }
        else if (sPath.startsWith("sdcard:"))
        {
            sRet = getSdCardPath();
        }
        // 4. else return absolute path.
        else
        {
            sRet = sPath;
        }
        
        return sRet;
    }
    
    /**
     * The host sets this with setCallback. While it is null, every callback-based method returns
     * "-1" or null without doing anything.
     */
    private ICallback mCallback = null;
    public void setCallback(ICallback cb)
    {
        mCallback = cb;
    }
    public ICallback getCallback()
    {
        return mCallback;
    }
    
    /**
     * Each list holds one task per (objId, objNam) pair. Tasks are added lazily by the matching
     * get method and never removed by this class, so a pair reuses its task for the life of this
     * instance.
     */
    private ArrayList<JavaJsDownloadHandlerImpl> mDownloadTasks = new ArrayList<JavaJsDownloadHandlerImpl>();
    private ArrayList<JavaJsDownloadHandlerImpl> getDownloadTasks()
    {
        return mDownloadTasks;
    }
    private ArrayList<JavaJsUploadHandlerImpl> mUploadTasks = new ArrayList<JavaJsUploadHandlerImpl>();
    private ArrayList<JavaJsUploadHandlerImpl> getUploadTasks()
    {
        return mUploadTasks;
    }
    
    /**************************For Range_Upload***********************************************/
    private ArrayList<JavaJsRangeUploadHandlerImpl> mRangeUploadTasks = new ArrayList<JavaJsRangeUploadHandlerImpl>();
    private ArrayList<JavaJsRangeUploadHandlerImpl> getRangeUploadTasks()
    {
        return mRangeUploadTasks;
    }
    
    private ArrayList<JavaJsRangeDownloadHandlerImpl> mRangeDownloadTasks = new ArrayList<JavaJsRangeDownloadHandlerImpl>();
    private ArrayList<JavaJsRangeDownloadHandlerImpl> getRangeDownloadTasks()
    {
        return mRangeDownloadTasks;
    }
    
    /**
     * Linear search by object id and name. When nothing matches, a task is created whose callbacks
     * send progress, completion and failure into this instance's setDownloadOn* methods, and it is
     * stored before being returned.
     */
    private JavaJsDownloadHandlerImpl getDownloadTask(int objId, int objNam)
    {
        JavaJsDownloadHandlerImpl oRet = null;
        for (int i = 0 ; i < mDownloadTasks.size() ; i++)
        {
            JavaJsDownloadHandlerImpl oTask = mDownloadTasks.get(i);
            if (oTask != null && objId == oTask.getObjectId() && objNam == oTask.getObjectName())
            {
                oRet = oTask;
                break;
            }
        }
        if (oRet == null)
        {
            // Each anonymous task holds a reference to this JavaJsApi, which it needs to post its
            // events through the shared Handler.
            oRet = new JavaJsDownloadHandlerImpl(objId, objNam)
            {
                @Override
                public boolean onProgress(int objId, int objNam, int percent)
                {
                    return setDownloadOnProgress(objId, objNam, percent);
                }

                @Override
                public boolean onComplete(int objId, int objNam, String sFilepath)
                {
                    return setDownloadOnComplete(objId, objNam, sFilepath);
                }

                @Override
                public boolean onFailed(int objId, int objNam, int iErrno, String sError)
                {
                    return setDownloadOnFailed(objId, objNam, iErrno, sError);
                }
            };
            setDownloadTask(objId, objNam, oRet);
        }
        return oRet;
    }
    /**
     * objId and objNam are not used here; the task already carries them from its constructor.
     */
    private void setDownloadTask(int objId, int objNam, JavaJsDownloadHandlerImpl t)
    {
        mDownloadTasks.add(t);
    }
    private JavaJsUploadHandlerImpl getUploadTask(int objId, int objNam)
    {
        JavaJsUploadHandlerImpl oRet = null;
        for (int i = 0 ; i < mUploadTasks.size() ; i++)
        {
            JavaJsUploadHandlerImpl oTask = mUploadTasks.get(i);
            if (oTask != null && objId == oTask.getObjectId() && objNam == oTask.getObjectName())
            {
                oRet = oTask;
                break;
            }
        }
        if (oRet == null)
        {
            oRet = new JavaJsUploadHandlerImpl(objId, objNam)
            {
                @Override
                public boolean onProgress(int objId, int objNam, int percent)
                {
                    return setUploadOnProgress(objId, objNam, percent);
                }

                @Override
                public boolean onComplete(int objId, int objNam, String sResponse)
                {
                    return setUploadOnComplete(objId, objNam, sResponse);
                }

                @Override
                public boolean onFailed(int objId, int objNam, int iErrno, String sError)
                {
                    return setUploadOnFailed(objId, objNam, iErrno, sError);
                }
            };
            setUploadTask(objId, objNam, oRet);
        }
        return oRet;
    }
    private void setUploadTask(int objId, int objNam, JavaJsUploadHandlerImpl t)
    {
        mUploadTasks.add(t);
    }
    
    /**************************For Range_Upload***********************************************/
    private void setRangeUploadTask(int objId, int objNam, JavaJsRangeUploadHandlerImpl t)
    {
        mRangeUploadTasks.add(t);
    }
    
    /**
     * Same lookup-or-create as getUploadTask, but on the range upload list; the callbacks use the
     * same upload event methods, so JavaScript cannot tell range uploads from plain ones.
     */
    private JavaJsRangeUploadHandlerImpl getRangeUploadTask(int objId, int objNam)
    {
        JavaJsRangeUploadHandlerImpl oRet = null;
        for (int i = 0 ; i < mRangeUploadTasks.size() ; i++)
        {
            JavaJsRangeUploadHandlerImpl oTask = mRangeUploadTasks.get(i);
            if (oTask != null && objId == oTask.getObjectId() && objNam == oTask.getObjectName())
            {
                oRet = oTask;
                break;
            }
        }
        if (oRet == null)
        {
            oRet = new JavaJsRangeUploadHandlerImpl(objId, objNam)
            {
                @Override
                public boolean onProgress(int objId, int objNam, int percent)
                {
                    return setUploadOnProgress(objId, objNam, percent);
                }

                @Override
                public boolean onComplete(int objId, int objNam, String sResponse)
                {
                    return setUploadOnComplete(objId, objNam, sResponse);
                }

                @Override
                public boolean onFailed(int objId, int objNam, int iErrno, String sError)
                {
                    return setUploadOnFailed(objId, objNam, iErrno, sError);
                }
            };
            setRangeUploadTask(objId, objNam, oRet);
        }
        return oRet;
    }
    /**************************For Range_Download***********************************************/
    
    private JavaJsRangeDownloadHandlerImpl getRangeDownloadTask(int objId, int objNam)
    {
        // Range download tasks report through the same setDownloadOn* methods, so objId 0 range
        // downloads also go through the broadcast and retry logic there.
        JavaJsRangeDownloadHandlerImpl oRet = null;
        for (int i = 0 ; i < mRangeDownloadTasks.size() ; i++)
        {
            JavaJsRangeDownloadHandlerImpl oTask = mRangeDownloadTasks.get(i);
            if (oTask != null && objId == oTask.getObjectId() && objNam == oTask.getObjectName())
            {
                oRet = oTask;
                break;
            }
        }
        if (oRet == null)
        {
            oRet = new JavaJsRangeDownloadHandlerImpl(objId, objNam)
            {
                @Override
                public boolean onProgress(int objId, int objNam, int percent)
                {
                    return setDownloadOnProgress(objId, objNam, percent);
                }

                @Override
                public boolean onComplete(int objId, int objNam, String sFilepath)
                {
                    return setDownloadOnComplete(objId, objNam, sFilepath);
                }

                @Override
                public boolean onFailed(int objId, int objNam, int iErrno, String sError)
                {
                    return setDownloadOnFailed(objId, objNam, iErrno, sError);
                }
            };
            setRangeDownloadTask(objId, objNam, oRet);
        }
        return oRet;
    }
    private void setRangeDownloadTask(int objId, int objNam, JavaJsRangeDownloadHandlerImpl t)
    {
        mRangeDownloadTasks.add(t);
    }
    
    /**
     * Set by initWebView; handlerEvent skips JavaScript calls while this is null.
     */
    private JavaJsBridge mBridge = null;
    private JavaJsBridge getBridge()
    {
        return mBridge;
    }
    private void setBridge(JavaJsBridge o)
    {
        mBridge = o;
    }

    /**
     * Stored by the WebView constructor and also passed to the host as the quitWidget object
     * argument.
     */
    private WebView mWebView = null;
    private void setWebView(WebView o)
    {
        mWebView = o;
    }
    private WebView getWebView()
    {
        return mWebView;
    }
    
    private String mJsName = null;
    private void setJsName(String s)
    {
        mJsName = s;
    }
    /**
     * Returns "" for null, so initWebView's length check rejects a missing name.
     */
    private String getJsName()
    {
        return mJsName == null ? "" : mJsName;
    }
    
    /**
     * Set only by initHandler. The set*On* callbacks return false while it is null, so events sent
     * before init() are dropped.
     */
    private Handler mHandler = null;
    private void setHandler(Handler o)
    {
        mHandler = o;
    }
    private Handler getHandler()
    {
        return mHandler;
    }
    
    /**
     * Each path setter stores a base directory given by the host. The private getters return ""
     * instead of null, so the string handling in getAbsolutePath and the download methods does not
     * need null checks.
     */
    private String mSystemPath = null;
    public void setSystemPath(String s)
    {
        mSystemPath = s;
    }
    private String getSystemPath()
    {
        return mSystemPath == null ? "" : mSystemPath;
    }
    private String mSystemTmpPath = null;
    public void setSystemTmpPath(String s)
    {
        mSystemTmpPath = s;
    }
    private String getSystemTmpPath()
    {
        return mSystemTmpPath == null ? "" : mSystemTmpPath;
    }
    
    private String mPackagePath = null;
    public void setPackagePath(String s)
    {
        mPackagePath = s;
    }
    private String getPackagePath()
    {
        return mPackagePath == null ? "" : mPackagePath;
    }
    private String mPackageTmpPath = null;
    public void setPackageTmpPath(String s)
    {
        mPackageTmpPath = s;
    }
    public String getPackageTmpPath()
    {
        return mPackageTmpPath == null ? "" : mPackageTmpPath;
    }
    private String mPackageWidgetPath = null;
    public void setPackageWidgetPath(String s)
    {
        mPackageWidgetPath = s;
    }
    private String getPackageWidgetPath()
    {
        return mPackageWidgetPath == null ? "" : mPackageWidgetPath;
    }
    private String mPackageWidgetTmpPath = null;
    public void setPackageWidgetTmpPath(String s)
    {
        mPackageWidgetTmpPath = s;
    }
    private String getPackageWidgetTmpPath()
    {
        return mPackageWidgetTmpPath == null ? "" : mPackageWidgetTmpPath;
    }
    private String mPackageWidgetDownloadPath = null;
    public void setPackageWidgetDownloadPath(String s)
    {
        mPackageWidgetDownloadPath = s;
    }
    private String getPackageWidgetDownloadPath()
    {
        return mPackageWidgetDownloadPath == null ? "" : mPackageWidgetDownloadPath;
    }
    private String mPackageWidgetUploadPath = null;
    public void setPackageWidgetUploadPath(String s)
    {
        mPackageWidgetUploadPath = s;
    }
    private String getPackageWidgetUploadPath()
    {
        return mPackageWidgetUploadPath == null ? "" : mPackageWidgetUploadPath;
    }
    
    private String mSdCardPath = null;
    public void setSdCardPath(String s)
    {
        mSdCardPath = s;
    }
    private String getSdCardPath()
    {
        return mSdCardPath == null ? "" : mSdCardPath;
    }
    private String mSdCardTmpPath = null;
    public void setSdCardTmpPath(String s)
    {
        mSdCardTmpPath = s;
    }
    private String getSdCardTmpPath()
    {
        return mSdCardTmpPath == null ? "" : mSdCardTmpPath;
    }
    private String mSdCardWidgetPath = null;
    public void setSdCardWidgetPath(String s)
    {
        mSdCardWidgetPath = s;
    }
    private String getSdCardWidgetPath()
    {
        return mSdCardWidgetPath == null ? "" : mSdCardWidgetPath;
    }
    private String mSdCardWidgetTmpPath = null;
    public void setSdCardWidgetTmpPath(String s)
    {
        mSdCardWidgetTmpPath = s;
    }
    private String getSdCardWidgetTmpPath()
    {
        return mSdCardWidgetTmpPath == null ? "" : mSdCardWidgetTmpPath;
    }
    private String mSdCardWidgetDownloadPath = null;
    public void setSdCardWidgetDownloadPath(String s)
    {
        mSdCardWidgetDownloadPath = s;
    }
    private String getSdCardWidgetDownloadPath()
    {
        return mSdCardWidgetDownloadPath == null ? "" : mSdCardWidgetDownloadPath;
    }
    private String mSdCardWidgetUploadPath = null;
    public void setSdCardWidgetUploadPath(String s)
    {
        mSdCardWidgetUploadPath = s;
    }
    private String getSdCardWidgetUploadPath()
    {
        return mSdCardWidgetUploadPath == null ? "" : mSdCardWidgetUploadPath;
    }
    
    /**
     * Stores sVal under sKey for a cache entry keyed by the cleaned URL; returns "0" only if the
     * host callback returns 0.
     */
    public String writeCache(int objId, int objNam, String sUrl, String sKey, String sVal) {
      
    	if (LOG) {
    		Log.d(TAG, "writeCache Enter|objId:" + objId + ",objNam:" + objNam);
    	}
    	if (LOG) {
    		Log.d(TAG, "writeCache Enter|objId:" + objId + ",objNam:" + objNam);
    	}
    	int iRet = -1;

    	ICallback cb = getCallback();
    	if (cb != null) {
    		JavaJsEvent e = new JavaJsEvent(0, 3, 0);
    		e.setEventId(Constants.C_CACHE_WRITE_CACHE);
    		e.setAction(Constants.C_CACHE_WRITE_CACHE);
    		// The URL goes through handleString before it is sent, so readCache must get the same
    		// raw URL to find the same entry.
    		e.setStrArg(0, handleString(sUrl));
    		e.setStrArg(1, sKey);
    		e.setStrArg(2, sVal);
    		int iTmp = cb.doJavaJsAction(e);
    		if (iTmp == 0) {
    			iRet = 0;
    		}
    	}

    	if (LOG) {
    		Log.d(TAG, "writeCache Leave|iRet:" + iRet);
    	}
    	return "" + iRet;
    }

    /**
     * Returns the stored string, or null when there is no callback or the callback fails; the
     * bridge turns null into "".
     */
    public String readCache(int objId, int objNam, String sUrl, String sKey) {
    	if (LOG) {
    		Log.d(TAG, "readCache Enter|objId:" + objId + ",objNam:" + objNam);
    	}

    	String sRet = askString(Constants.C_CACHE_READ_CACHE, sUrl, sKey);

    	if (LOG) {
    		Log.d(TAG, "readCache Leave|sRet:" + sRet);
    	}
    	return sRet;
    }

    /**
     * Asks the widget view for the string that action keeps under url and key: null when there is no view
     * or the view fails.
     */
    private String askString(int action, String sUrl, String sKey) {
    	String sRet = null;

    	ICallback cb = getCallback();
    	if (cb != null) {
    		// The two string slots carry the cleaned URL and the key; the answer is read from the
    		// event after the call returns.
    		JavaJsEvent e = new JavaJsEvent(0, 2, 0);
    		e.setEventId(action);
    		e.setAction(action);
    		e.setStrArg(0, handleString(sUrl));
    		e.setStrArg(1, sKey);
    		int iTmp = cb.doJavaJsAction(e);
    		if (iTmp == 0) {
    			sRet = e.getStrRet();
    		}
    	}
    	return sRet;
    }

    /**
     * Asks the host for a path string with an event that has no arguments; the result is null when
     * there is no callback or it returns non-zero.
     */
    public String getPath(int objId, int objNam) {
    	String sRet = null;

    	ICallback cb = getCallback();
    	if (cb != null) {
    		JavaJsEvent e = new JavaJsEvent(0, 0, 0);
    		e.setEventId(Constants.C_CACHE_GET_PATH);
    		e.setAction(Constants.C_CACHE_GET_PATH);
    		int iTmp = cb.doJavaJsAction(e);
    		if (iTmp == 0) {
    			sRet = e.getStrRet();
    		}
    	}
    	Log.v(TAG, "System Path is : " + sRet);
    	return sRet;
    }

    /**
     * Same event layout as writeCache but with the C_NEMS_SETVALUE action, so the host stores the
     * value under the cleaned URL and key.
     */
    public String setValue(int objId, int objNam, String sUrl, String sKey, String sVal) {
    	if (LOG) {
    		Log.d(TAG, "setValue Enter|objId:" + objId + ",objNam:" + objNam);
    	}
    	int iRet = -1;

    	ICallback cb = getCallback();
    	if (cb != null) {
    		JavaJsEvent e = new JavaJsEvent(0, 3, 0);
    		e.setEventId(Constants.C_NEMS_SETVALUE);
    		e.setAction(Constants.C_NEMS_SETVALUE);
    		e.setStrArg(0, handleString(sUrl));
    		e.setStrArg(1, sKey);
    		e.setStrArg(2, sVal);
    		int iTmp = cb.doJavaJsAction(e);
    		if (iTmp == 0) {
    			iRet = 0;
    		}
    	}

    	if (LOG) {
    		Log.d(TAG, "setValue Leave|iRet:" + iRet);
    	}
    	return "" + iRet;
    }

    /**
     * Shares askString with readCache and differs only in the action code sent to the host.
     */
    public String getValue(int objId, int objNam, String sUrl, String sKey) {
    	if (LOG) {
    		Log.d(TAG, "getValue Enter|objId:" + objId + ",objNam:" + objNam);
    	}

    	String sRet = askString(Constants.C_NEMS_GETVALUE, sUrl, sKey);

    	if (LOG) {
    		Log.d(TAG, "getValue Leave|sRet:" + sRet);
    	}
    	return sRet;
    }

    /**
     * Sends an event with no arguments; "0" means the host accepted it.
     */
    public String startWapPush(int objId, int objNam) {
    	if (LOG) {
        	Log.d(TAG, "startWapPush Enter|objId:" + objId + ",objNam:" + objNam);
        }
        int iRet = -1;
        
        ICallback cb = getCallback();
        if (cb != null) {
            JavaJsEvent e = new JavaJsEvent(0, 0, 0);
            e.setEventId(Constants.C_WAPPUSH_START_WAP_PUSH);
            e.setAction(Constants.C_WAPPUSH_START_WAP_PUSH);
            int iTmp = cb.doJavaJsAction(e);
            if (iTmp == 0) {
                iRet = 0;
            }
        }
        
        if (LOG) {
            Log.d(TAG, "startWapPush Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }

    /**
     * Built like startWapPush; only the action code differs.
     */
    public String stopWapPush(int objId, int objNam) {
    	if (LOG) {
        	Log.d(TAG, "stopWapPush Enter|objId:" + objId + ",objNam:" + objNam);
        }
        int iRet = -1;
        
        ICallback cb = getCallback();
        if (cb != null) {
            JavaJsEvent e = new JavaJsEvent(0, 0, 0);
            e.setEventId(Constants.C_WAPPUSH_STOP_WAP_PUSH);
            e.setAction(Constants.C_WAPPUSH_STOP_WAP_PUSH);
            int iTmp = cb.doJavaJsAction(e);
            if (iTmp == 0) {
                iRet = 0;
            }
        }
        
        if (LOG) {
            Log.d(TAG, "stopWapPush Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }

    /**
     * Passes sUrl unchanged, without handleString, as the single string argument; its leave log
     * line is labelled setValue.
     */
    public String regWapPush(int objId, int objNam, String sUrl) {
    	if (LOG) {
        	Log.d(TAG, "regWapPush Enter|objId:" + objId + ",objNam:" + objNam);
        }
        int iRet = -1;
        
        ICallback cb = getCallback();
        if (cb != null) {
            JavaJsEvent e = new JavaJsEvent(0, 1, 0);
            e.setEventId(Constants.C_WAPPUSH_REG_WAP_PUSH);
            e.setAction(Constants.C_WAPPUSH_REG_WAP_PUSH);
            e.setStrArg(0, sUrl);
            int iTmp = cb.doJavaJsAction(e);
            if (iTmp == 0) {
                iRet = 0;
            }
        }
        
        if (LOG) {
            Log.d(TAG, "setValue Leave|iRet:" + iRet);
        }
        return "" + iRet;
    }

    private String handleString(String str) 
    {
        return str.replaceAll(":", "").replaceAll("\\?", "").replaceAll("/", "").replaceAll("&", "").replaceAll("\\.", "");
    }
}
