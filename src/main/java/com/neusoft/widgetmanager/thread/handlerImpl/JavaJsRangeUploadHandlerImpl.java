/*
 * Uploads one local file over HTTP and can resume from where an earlier attempt stopped, reporting
 * progress, completion and failure through three abstract callbacks. The constructor stores the
 * two object numbers, init checks the paths and builds an anonymous JavaJsHandlerBase task, and
 * start hands that task to the shared ThreadPool. On the worker thread, onStart asks the server
 * how far this file already got, skips that many bytes, and streams the rest as the request body.
 * onSendContentStep counts the bytes and records or clears progress in a local database through
 * DatabaseHelper. cancel only raises a flag that the send loop checks before each chunk, and start
 * does nothing until init has succeeded.
 */
package com.neusoft.widgetmanager.thread.handlerImpl;

import android.util.Log;

import com.neusoft.widgetmanager.common.util.HttpClientUtil;
import com.neusoft.widgetmanager.common.xml.XmlUploadStatusParserImpl;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;
import com.neusoft.widgetmanager.entity.UploadInfo;
import com.neusoft.widgetmanager.thread.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.message.BasicNameValuePair;

/**
 * 断点续传-文件上传基础组件<br>
 */
public abstract class JavaJsRangeUploadHandlerImpl
{
	/**
	 * Log tag; it is the same string the plain upload class uses, so lines from both classes share
	 * one tag.
	 */
	private static final String TAG = "JavaJsUploadHandlerImpl";
    /**
     * Compile-time switch for every Log.d call in this class, set to true here.
     */
    private static final boolean LOG = true;
    /**
     * Settings stored by init; the string getters turn null into an empty string.
     */
    private String mUploadUrl = null;
    private Map<String, String> mUploadHeader = null;
    private String mLocalAddress = null;
    private String mMimiType = null;
    /**
     * Opaque numbers passed back unchanged as the first two arguments of each callback.
     */
    private int mObjectId = 0;
    private int mObjectName = 0;
    /**
     * Task built by init; it stays null until an init succeeds, and start, cancel and isRunning do
     * nothing useful while it is null.
     */
    private JavaJsHandlerBase mTaskBase = null;

    /**
     * 初期化<br>
     * 
     * 
     * @param objId int WAC OBJECT ID
     * @param objNam int WAC OBJECT NAME
     */
    public JavaJsRangeUploadHandlerImpl(int objId, int objNam)
    {
        if (LOG) Log.d(TAG, "UploadTask Enter|objId:" + objId + ",objNam:" + objNam);
        setObjectId(objId);
        setObjectName(objNam);
        if (LOG) Log.d(TAG, "UploadTask Leave|");
    }

    /**
     * 初始化<br>
     * 
     * 
     * @param sUrl String 上传路径
     * @param sLoc String 本地路径
     * @param sTyp String 文件类型
     * @param oHeader Map<String, String> http header
     * @return boolen true：成功，false 失败
     */
    public boolean init(String sUrl
                            , String sLoc
                            , String sTyp
                            , Map<String, String> oHeader)
    {
        if (LOG) Log.d(TAG, "init Enter|");
        boolean bRet = false;
        // All three strings must be non-null and non-empty; oHeader is not checked here but must
        // be a writable map, because onStart puts fileId, filename and isFirst into it.
        if (sUrl != null
                && sLoc != null
                && sTyp != null
                && sUrl.length() > 0
                && sLoc.length() > 0
                && sTyp.length() > 0)
        {
            setUploadUrl(sUrl);
            setUploadHeader(oHeader);
            setLocalAddress(sLoc);
            setMimiType(sTyp);
            // The field initializers below read the outer settings once, when the task is built,
            // so setter calls made after init do not reach this task.
            JavaJsHandlerBase oTaskBase = new JavaJsHandlerBase()
            {
                // Used for the position query and as the gate for sending; the file body itself is
                // posted to a fixed address further down.
                private String mHttpUrl = getUploadUrl();
                private Map<String, String> mHttpHeader = getUploadHeader();
                String mLocalUrl = getLocalAddress();
                // Response text of the upload; non-null makes onStart return 0, and onDone passes
                // it to onComplete.
                private String mStrResponse = null;
                DatabaseHelper databaseHelper = null;
                UploadInfo uploadInfo = null;
                String filename = "";
                // Highest percent reported so far; onPercent forwards only larger values.
                private int mPercent = 0;
                int mTotalSum = 0;
                // Byte count of the last read; -2 marks a read that threw, and -1 marks end of
                // file or a failed write.
                int mCurrentsum = 0;
                // Absolute byte offset reached in the file: it starts at the position the server
                // reports and grows by each written chunk, so it equals mTotalSum once the file is
                // fully sent.
                private int alreadySendSum = 0;
                // Runs on the pool thread: it fetches the resume information, then sends a request
                // whose body comes from writeTo below. It returns 0 when a response string comes
                // back and -1 otherwise; setDone is called separately, inside onSendContentStep,
                // and only once the byte offset reaches the file length.
                @Override
                public int onStart()
                {
                    if (LOG) Log.d(TAG, "onStart Enter|");
                    int iRet = -1;
                    // 获取数据中已上传信息
                    databaseHelper = DatabaseHelper.getInstance(null, null, null, -1);
                    // Keeps the text after the last '/', so /sdcard/docs/a.zip gives a.zip; with
                    // no '/' lastIndexOf returns -1 and the whole path is kept.
                    filename = mLocalUrl.substring(mLocalUrl.lastIndexOf("/") + 1, mLocalUrl.length());
                    // This call also seeds alreadySendSum; when it fails the error is set, so
                    // writeTo throws after its send loop.
                    uploadInfo = getServerUploadInfo(filename);
                    // The producer runs when the request entity is written, so reading the file
                    // and counting progress happen while the body is being sent.
                    ContentProducer cp = new ContentProducer()
                    {
                        public void writeTo(OutputStream oOut) throws IOException
                        {
                            if (LOG) Log.d(TAG, "writeTo Enter|");
                            if (mLocalUrl != null && mLocalUrl.length() > 0)
                            {
                                boolean bException = false;
                                try
                                {
                                    File oFile = new File(mLocalUrl);
                                    // File length used for progress, stored as an int.
                                    mTotalSum = (int)oFile.length();
                                    if (LOG) Log.d(TAG, "mTotalSum=" + mTotalSum);
                                    mCurrentsum = 0;
                                    InputStream inputStream = new FileInputStream(oFile);
                                    //跳过已上传的部分
                                    try
                                    {
                                        // Resume point: skip the bytes the server says it already
                                        // has, so a position of 400 in a 1000-byte file leaves 600
                                        // bytes to send.
                                        if(uploadInfo != null
                                            && !"".equals(uploadInfo.getPos())
                                            && uploadInfo.getPos() != null)
                                        {
	                                        long pos = Long.parseLong(uploadInfo.getPos());
	                                        inputStream.skip(pos);
                                        }
                                    }
                                    catch(Exception e)
                                    {
                                    	// A bad position only records the error; the send below
                                    	// still runs, and the error check after it then makes
                                    	// writeTo throw.
                                    	setError("文件读写失败");
                                    }
									// Returns once the file is sent, cancelled, or a step stops
									// the loop; it closes inputStream itself.
									onSendContent(oOut, inputStream);
                                }
                                catch (Exception e)
                                {
                                    // A missing or unreadable file makes FileInputStream throw and
                                    // ends up here.
                                    bException = true;
                                }
                                // Throwing makes the body write fail, so a cancelled or failed
                                // send ends the request with an exception instead of a short body.
                                if (isCancel() || bException || getError() != null)
                                {
                                	if (LOG) Log.d(TAG, "writeTo Leave|throw exception");
                                    throw new IOException();
                                }
                            }
                            if (LOG) Log.d(TAG, "writeTo Leave|");
                        }
                    };
                    // An empty upload URL skips the request entirely, leaving mStrResponse null
                    // and the result -1.
                    if (mHttpUrl != null && mHttpUrl.length() > 0)
                    {
						try
						{
							//发送文件，更新上传的状态
							String fileId = "";
							String isFirst = "";
							// Without server info the fileId and isFirst headers are sent as empty
							// strings.
							if(uploadInfo != null)
							{
								fileId = uploadInfo.getFileId();
								isFirst = uploadInfo.getIsFirst();
							}
							// These entries go into the caller's own header map, because the task
							// holds the same reference that was passed to init.
							mHttpHeader.put("fileId", fileId);
							mHttpHeader.put("filename", filename);
							mHttpHeader.put("isFirst", isFirst);
							// The body is posted to this fixed address, not to mHttpUrl.
							String strUrl = "http://upload.example/Ability/file/fileAction!uploadFile.action";
							mStrResponse = HttpClientUtil.processGetXml(strUrl, mHttpHeader, new EntityTemplate(cp));
						}
						catch (Exception e)
						{
						    // Keeps a more specific error that was set during writing, and sets no
						    // error after a cancel.
						    if(!isCancel() && getError() == null)
						    {
						        setError("网络连接失败");
						    }
						}
                    }
                    if (LOG) Log.d(TAG, "mStrResponse:" + mStrResponse);
                    if (mStrResponse != null)
                    {
                        iRet = 0;
                    }
                    if (LOG) Log.d(TAG, "onStart Leave|iRet:" + iRet);
                    return iRet;
                }
                // Looks up the fileId stored for this file name; if the lookup returns an empty
                // string, it makes a new id from the current time in milliseconds. It then queries
                // mHttpUrl with only a fileId header and an empty parameter list, parses the XML
                // reply into uploadInfo, attaches the name, and uses the reported position as the
                // start of alreadySendSum. Any failure, including a null or non-numeric position,
                // sets the network error and returns whatever uploadInfo holds at that point.
                public UploadInfo getServerUploadInfo(String fileName)
                {
                    try
                    {
                        //获取文件ID
                        String fileId = databaseHelper.getUpLoadFileId(fileName);
                        if ("".equals(fileId))
                        {
                            Timestamp d = new Timestamp(System.currentTimeMillis());
                            fileId = String.valueOf(d.getTime());
                        }
                        Map<String, String> mpHeader = new HashMap<String, String>();
                        mpHeader.put("fileId", fileId);
                        //调用后台接口
                        ArrayList<BasicNameValuePair> lstData = new ArrayList<BasicNameValuePair>();
                        String xml = HttpClientUtil.processGetXml(mHttpUrl, mpHeader, lstData);
                        //返回结果解析
                        XmlUploadStatusParserImpl parserImpl = new XmlUploadStatusParserImpl();
                        parserImpl.setXml(xml);
                        uploadInfo = parserImpl.parse();
                        uploadInfo.setFileName(fileName);
						alreadySendSum = Integer.parseInt(uploadInfo.getPos());
                    }
                    catch(Exception e)
                    {
                        setError("网络连接失败");
                    }
                    return uploadInfo;
                }
                // Calls onSendContentStep with one 10240-byte buffer until it returns false; an
                // exception from a step is ignored and the loop simply tries again. On cancel it
                // saves uploadInfo before leaving, and it then closes the input stream, ignoring
                // any close error.
                public void onSendContent(OutputStream oOut, InputStream oIn)
                {
                    if (LOG) Log.d(TAG, "onSendContent Enter|");
                    byte[] buffer = new byte[10240];
                    boolean bContinue = true;
                    if (oOut != null && oIn != null)
                    {
                        while (bContinue)
                        {
                            if (isCancel() == false)
                            {
                                try
                                {
                                    bContinue = onSendContentStep(oOut, oIn, buffer);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                            else
                            {
                            	//onCancel后处理uploadInfo信息
                    	        saveUpLoadInfo();
                                break;
                            }
                        }
                    }
                    if (LOG) Log.d(TAG, "onSendContent Debug|close file input stream");
                    try
                    {
                        oIn.close();
                    }
                    catch (Exception e)
                    {
                    }
                    if (LOG) Log.d(TAG, "onSendContent Leave|");
                }
                // Reads one chunk, writes it, adds it to alreadySendSum and decides whether to go
                // on. It returns true only after a successful write that leaves the offset below
                // mTotalSum; a read that throws leaves mCurrentsum at -2, no branch matches, and
                // sending stops without saving anything.
                public boolean onSendContentStep(OutputStream oOut, InputStream oIn, byte[] buffer)
                {
                    boolean bContinue = false;
                    boolean bReadOk = false;
                    boolean bWriteOk = false;
                    if (oIn != null)
                    {
                        try
                        {
                            // The -2 value survives only if read throws, which keeps that case
                            // apart from end of file (-1) and from a real byte count.
                            mCurrentsum = -2;
                            mCurrentsum = oIn.read(buffer);
                            bReadOk = true;
                        }
                        catch (Exception e)
                        {
                        	setError("文件读写失败");
                        }
                    }
                    if (bReadOk && mCurrentsum > 0)
                    {
                        try
                        {
                            oOut.write(buffer, 0, mCurrentsum);
                            alreadySendSum += mCurrentsum;
                            bWriteOk = true;
                        }
                        catch (Exception e)
                        {
                        	setError("网络异常");
                        	// Turning a failed write into -1 sends it to the save-progress branch
                        	// below.
                        	mCurrentsum = -1;
                        }
                    }
                    if (LOG) Log.d(TAG, "mCurrentsum=" + mCurrentsum);
                    if (LOG) Log.d(TAG, "alreadySendSum=" + alreadySendSum);
                    if (LOG) Log.d(TAG, "mTotalSum=" + mTotalSum);
                    try
                    {
                        if (bWriteOk && mTotalSum > 0 && alreadySendSum < mTotalSum)
                        {
                            // Maps progress into the range 10 to 90: 500 of 1000 bytes gives
                            // 500*80/1000+10 = 50. The long cast keeps alreadySendSum*80 from
                            // overflowing an int.
                            onPercent((int) ((long) alreadySendSum * 80 / mTotalSum + 10));
                            bContinue = true;
                        }
                        else if (-1 == mCurrentsum)
                        {
                            // End of file, or a failed write, before the offset reached the file
                            // length: the current uploadInfo is inserted into or updated in the
                            // database.
                            if (LOG) Log.d(TAG, "alreadySendSum=" + alreadySendSum);
                            if (LOG) Log.d(TAG, "mTotalSum=" + mTotalSum);
                            //保存当前上传信息
                            saveUpLoadInfo();
                            bContinue = false;
                        }
                        else if (alreadySendSum == mTotalSum)
                        {
                            // Reached on the write that makes the offset equal the file length,
                            // for example position 400 plus 600 bytes in a 1000-byte file. The
                            // record is deleted, 100 is reported and the task is marked done;
                            // bContinue stays false, so the loop ends without reading end of file.
                            if (LOG) Log.d(TAG, "end alreadySendSum=" + alreadySendSum);
                            if (LOG) Log.d(TAG, "end mTotalSum=" + mTotalSum);
                            //删除数据库已上传信息
                            deleteUploadInfo();
                            onPercent(100);
                            setDone(true);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    return bContinue;
                }
                // Returns -1 without doing anything; the whole transfer happens inside onStart.
                @Override
                public int onStep()
                {
                    int iRet = -1;
                    return iRet;
                }
                // Forwards a value only when it is above the last one, so progress never goes back
                // and repeated values are dropped; it returns true in every case.
                public boolean onPercent(int percent)
                {
                    boolean bRet = true;
                    if (percent > mPercent)
                    {
                        mPercent = percent;
                        onProgress(getObjectId(), getObjectName(), percent);
                    }
                    return bRet;
                }
                // Passes the response text to onComplete, which is null if no response arrived.
                @Override
                public int onDone()
                {
                    if (LOG) Log.d(TAG, "onDone Enter|");
                    int iRet = 0;
                    onComplete(getObjectId(), getObjectName(), mStrResponse);
                    if (LOG) Log.d(TAG, "onDone Leave|iRet:" + iRet);
                    return iRet;
                }
                // Does nothing here; progress on cancel is saved inside the send loop instead.
                @Override
                public int onCancel()
                {
                    int iRet = 0;
                    return iRet;
                }
                // Passes the error code and message straight on to onFailed.
                @Override
                public int onError(int iErrno, String sError)
                {
                	if (LOG) Log.d(TAG, "onCancel Enter|iErrno=" + iErrno);
                    int iRet = 0;
                    onFailed(getObjectId(), getObjectName(), iErrno, sError);
                    if (LOG) Log.d(TAG, "onCancel Leave|iRet:" + iRet);
                    return iRet;
                }
                //新增更新当前已上传文件信息记录
                private void saveUpLoadInfo()
                {
                    // 如果更新进度没有记录 需要在数据库中新增一条记录
                    if (!databaseHelper.isAlreadyUpload(uploadInfo.getFileId()))
                    {
                        // The insert and the update both use fileId as the key, so uploadInfo must
                        // be non-null by the time this runs.
                        if (LOG) Log.d(TAG, "saveUpLoadInfo: FileId" + uploadInfo.getFileId());
                        databaseHelper.saveUpLoadInfo(uploadInfo);
                    }
                    else
                    {
                        // 更新进度 在数据库中更新当前上传记录
                        if (LOG) Log.d(TAG, "updateUpLoadInfo: FileId" + uploadInfo.getFileId());
                        databaseHelper.updateUpLoadInfo(uploadInfo);
                    }
                }
                //删除更新当前已上传文件信息记录
                private void deleteUploadInfo()
                {
                    // Called only after a complete send, so the finished file leaves no resume
                    // record behind.
                    if (LOG) Log.d(TAG, "deleteUploadInfo: FileId" + uploadInfo.getFileId());
                    // 需要在数据库中删除当前上传完成文件的进度信息
                    databaseHelper.deleteUpLoadInfo(uploadInfo.getFileId());
                }
            };
            // The task is stored only after a successful init; a failed init leaves any earlier
            // task in place.
            setTaskBase(oTaskBase);
            bRet = true;
        }
        if (LOG) Log.d(TAG, "init Leave|bRet:" + bRet);
        return bRet;
    }

    /**
     * 开始任务<br>
     * 
     * 
     * @return boolean true：成功，false 失败
     */
    public boolean start()
    {
        if (LOG) Log.d(TAG, "start Enter|");
        boolean bRet = false;
        JavaJsHandlerBase oTaskBase = getTaskBase();
        if (oTaskBase != null)
        {
            // Submits the stored task object to the shared pool, so calling start twice submits
            // the same object twice.
            ThreadPool.getInstance().execute(oTaskBase);
            bRet = true;
        }
        if (LOG) Log.d(TAG, "start Leave|bRet:" + bRet);
        return bRet;
    }

    /**
     * 取消任务<br>
     * 
     * 
     * @return 无
     */
    public void cancel()
    {
        if (LOG) Log.d(TAG, "cancel Enter|");
        JavaJsHandlerBase o = getTaskBase();
        if (o != null)
        {
            // Only sets the flag; the send loop checks it before each chunk, and writeTo then
            // throws to end the request.
            o.setCancel(true);
        }
        if (LOG) Log.d(TAG, "cancel Leave|");
    }

    /**
     * 任务执行状态<br>
     * 
     * 
     * @return boolean true：执行中，false 非执行中
     */
    public boolean isRunning()
    {
        if (LOG) Log.d(TAG, "isRunning Enter|");
        boolean bRet = false;
        JavaJsHandlerBase o = getTaskBase();
        if (o != null)
        {
            bRet = o.isRunning();
        }
        if (LOG) Log.d(TAG, "isRunning Leave|bRet:" + bRet);
        return bRet;
    }

    /**
     * 获取上传路径<br>
     * 
     * 
     * @return String 上传路径
     */
    public String getUploadUrl()
    {
        // Null becomes empty, so the task's length check treats an unset URL the same as an empty
        // one.
        return mUploadUrl == null ? "" : mUploadUrl;
    }

    /**
     * 设置上传路径<br>
     * 
     * 
     * @return 无
     */
    public void setUploadUrl(String s)
    {
        mUploadUrl = s;
    }

    /**
     * 获取HTTP头<br>
     * 
     * 
     * @return Map<String,String> HTTP头
     */
    public Map<String,String> getUploadHeader()
    {
        // Returns the stored map itself, not a copy.
        return mUploadHeader;
    }

    /**
     * 设置HTTP头<br>
     * 
     * 
     * @param Map<String,String> HTTP头
     * @return 无
     */
    public void setUploadHeader(Map<String,String> o)
    {
        mUploadHeader = o;
    }

    /**
     * 获取本地上传文件<br>
     * 
     * 
     * @return String 本地文件路径
     */
    public String getLocalAddress()
    {
        return mLocalAddress == null ? "" : mLocalAddress;
    }

    /**
     * 设置本地上传文件<br>
     * 
     * 
     * @param String 本地文件路径
     * @return 无
     */
    public void setLocalAddress(String s)
    {
        mLocalAddress = s;
    }

    /**
     * 获取文件类型<br>
     * 
     * 
     * @return String 文件类型
     */
    public String getMimiType()
    {
        return mMimiType == null ? "" : mMimiType;
    }

    /**
     * 设置文件类型<br>
     * 
     * 
     * @param String 文件类型
     * @return 无
     */
    public void setMimiType(String s)
    {
        mMimiType = s;
    }

    /**
     * 获取WAC OBJECT ID<br>
     * 
     * 
     * @return int WAC OBJECT ID
     */
    public int getObjectId()
    {
        return mObjectId;
    }

    /**
     * 设置WAC OBJECT ID<br>
     * 
     * 
     * @param int WAC OBJECT ID
     * @return 无
     */
    public void setObjectId(int id)
    {
        mObjectId = id;
    }

    /**
     * 获取WAC OBJECT NAME<br>
     * 
     * 
     * @return int WAC OBJECT NAME
     */
    public int getObjectName()
    {
        return mObjectName;
    }

    /**
     * 设置WAC OBJECT NAME<br>
     * 
     * 
     * @param int WAC OBJECT NAME
     * @return 无
     */
    public void setObjectName(int name)
    {
        mObjectName = name;
    }

    /**
     * 获取JAVA SCRIPT处理基础模块<br>
     * 
     * 
     * @return JavaJsHandlerBase
     */
    private JavaJsHandlerBase getTaskBase()
    {
        return mTaskBase;
    }

    /**
     * 设置JAVA SCRIPT处理基础模块<br>
     * 
     * 
     * @return 无
     */
    private void setTaskBase(JavaJsHandlerBase o)
    {
        mTaskBase = o;
    }

    /**
     * 处理成功回调<br>
     * 
     * 
     * @param int objId
     * @param int objName
     * @param String 服务器返回[不能用getData方法]
     * @return boolean WAC处理
     */
    public abstract boolean onComplete(int objId, int objName, String strData);

    /**
     * 进度回调<br>
     * 
     * 
     * @param int objId
     * @param int objName
     * @param int msg 进度[0-100]
     * @return boolean WAC处理
     */
    public abstract boolean onProgress(int objId, int objName, int progress);

    /**
     * 处理失败回调<br>
     * 
     * 
     * @param int objId
     * @param int objName
     * @param int erroco
     * @param String error
     * @return boolean WAC处理
     */
    public abstract boolean onFailed(int objId, int objName, int errorco, String error);
}
