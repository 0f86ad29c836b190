/*
 * Uploads one local file as the streamed body of a single HTTP request, reporting progress,
 * completion and failure through three abstract callbacks. init checks the paths and builds an
 * anonymous JavaJsHandlerBase task that reads the URL, header and path once; start submits that
 * task to the shared ThreadPool. On the worker thread, onStart sends the request with a body typed
 * by the stored MIME string, and onSendContentStep copies the file in 10240-byte chunks while
 * reporting 10 to 90 percent. A non-null response finishes at 100, and cancel raises a flag that
 * the loop checks before each chunk.
 */
package com.neusoft.widgetmanager.thread.handlerImpl;

import com.neusoft.widgetmanager.common.util.HttpClientUtil;
import com.neusoft.widgetmanager.thread.ThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;

/**
 * 文件上传基础组件<br>
 */
public abstract class JavaJsUploadHandlerImpl
{
	private static final String TAG = "JavaJsUploadHandlerImpl";
    private static final boolean LOG = false;
    private String mUploadUrl = null;
    private Map<String, String> mUploadHeader = null;
    private String mLocalAddress = null;
    private String mMimiType = null;
    private int mObjectId = 0;
    private int mObjectName = 0;
    /**
     * Stays null until an init succeeds; start, cancel and isRunning depend on it.
     */
    private JavaJsHandlerBase mTaskBase = null;

    /**
     * 初期化<br>
     * 
     * 
     * @param objId int WAC OBJECT ID
     * @param objNam int WAC OBJECT NAME
     */
    public JavaJsUploadHandlerImpl(int objId, int objNam)
    {
        setObjectId(objId);
        setObjectName(objNam);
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
        boolean bRet = false;
        // All three strings must be non-null and non-empty; oHeader is not checked and is passed
        // to the request unchanged.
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
            // The field initializers read the outer settings once, when the task is built, so
            // later setter calls do not reach this task.
            JavaJsHandlerBase oTaskBase = new JavaJsHandlerBase()
            {
                private String mHttpUrl = getUploadUrl();
                private Map<String, String> mHttpHeader = getUploadHeader();
                String mLocalUrl = getLocalAddress();
                private String mStrResponse = null;
                private int mPercent = 0;
                // Lengths are kept as long, so the percent arithmetic below needs no cast.
                long mTotalSum = 0;
                long mSendSum = 0;
                // Byte count of the last read; -2 means the read threw and -1 means end of file.
                int mCurrentsum = 0;
                @Override
                public int onStart()
                {
                    int iRet = -1;
                    ContentProducer cp = new ContentProducer()
                    {
                        public void writeTo(OutputStream oOut) throws IOException
                        {
                            // An empty path writes no body at all and returns normally.
                            if (mLocalUrl != null && mLocalUrl.length() > 0)
                            {
                                boolean bException = false;
                                try
                                {
                                    File oFile = new File(mLocalUrl);
                                    mTotalSum = oFile.length();
                                    mSendSum = 0;
                                    mCurrentsum = 0;
                                    FileInputStream fileInputStream = new FileInputStream(oFile);
                                    // onSendContent closes the stream whatever happens.
                                    onSendContent(oOut, fileInputStream);
                                }
                                catch (Exception e)
                                {
                                    bException = true;
                                }
                                // Throwing makes the body write fail, so a cancelled or failed
                                // send does not look like a complete upload.
                                if (isCancel() || bException || getError() != null)
                                {
                                    throw new IOException();
                                }
                            }
                        }
                    };
                    // With an empty URL no request is sent, so the result is -1 and the
                    // unknown-error text is set below.
                    if (mHttpUrl != null && mHttpUrl.length() > 0)
                    {
                        try
                        {
                            EntityTemplate oEntity = new EntityTemplate(cp);
                            // The MIME type is read from the outer field at send time, not when
                            // the task was built.
                            oEntity.setContentType(getMimiType());
                            mStrResponse = HttpClientUtil.processGetXml(mHttpUrl, mHttpHeader, oEntity);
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
                    if (mStrResponse != null)
                    {
                        iRet = 0;
                    }
                    // The task is marked done whatever the outcome, once the request has returned
                    // or failed.
                    setDone(true);
                    // Success reports 100; a failure with no error set yet gets the unknown-error
                    // text, so every failed run carries a message.
                    if (iRet == 0)
                    {
                        onPercent(100);
                    }
                    else if(getError() == null)
                    {
                        setError("未知错误");
                    }
                    return iRet;
                }
                // Calls onSendContentStep with one 10240-byte buffer until it returns false;
                // exceptions from a step are ignored and the loop tries again. It stops as soon as
                // the cancel flag is seen, then closes the input stream and ignores any close
                // error.
                public void onSendContent(OutputStream oOut, InputStream oIn)
                {
                	byte[] buffer = new byte[10240];
            		boolean bContinue = true;
            		if(oOut != null && oIn != null)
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
                                break;
                            }
                        }
                    }
                    try
                    {
                        oIn.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
                // Reads one chunk, writes it and adds it to mSendSum. It returns true only after a
                // successful write that leaves mSendSum below mTotalSum, and sets the
                // unknown-error text if reporting progress throws.
                public boolean onSendContentStep(OutputStream oOut, InputStream oIn, byte[] buffer)
                {
                    boolean bContinue = false;
                    boolean bAllOk = false;
                    boolean bReadOk = false;
                    boolean bWriteOk = false;
                    if (oIn != null)
                    {
                        try
                        {
                            // The -2 value survives only if read throws, so neither branch below
                            // matches and the loop stops after recording the read error.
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
                            mSendSum += mCurrentsum;
                            bWriteOk = true;
                        }
                        catch (Exception e)
                        {
                        	// mCurrentsum stays positive here, so no branch below matches and the
                        	// loop stops; writeTo then throws because an error is set.
                        	setError("网络异常");
                        }
                    }
                    try
                    {
                        // Progress runs from 10 to 90: 2500 of 10000 bytes gives 2500*80/10000+10
                        // = 30. When a write brings mSendSum up to mTotalSum, neither branch runs
                        // and the loop stops, so a file that fits in one chunk reports no percent
                        // until the 100 from onStart.
                        if (bWriteOk && mTotalSum > 0 && mSendSum < mTotalSum)
                        {
                            onPercent((int) (mSendSum * 80 / mTotalSum + 10));
                            bContinue = true;
                        }
                        else if (-1 == mCurrentsum)
                        {
                            // End of file reports 90; the remaining 10 arrive only through onStart
                            // once a response is received.
                            onPercent(90);
                            bContinue = false;
                        }
                        // Stays false only if onPercent, and with it onProgress, throws.
                        bAllOk = true;
                    }
                    catch (Exception e)
                    {
                    }
                    if(bAllOk == false && getError() == null)
                    {
                    	setError("未知错误");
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
                    int iRet = 0;
                    onComplete(getObjectId(), getObjectName(), mStrResponse);
                    return iRet;
                }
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
                    int iRet = 0;
                    onFailed(getObjectId(), getObjectName(), iErrno, sError);
                    return iRet;
                }
            };
            // The task is stored only after a successful init; a failed init leaves any earlier
            // task in place.
            setTaskBase(oTaskBase);
            bRet = true;
        }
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
        boolean bRet = false;
        JavaJsHandlerBase oTaskBase = getTaskBase();
        if (oTaskBase != null)
        {
            // Submits the stored task object to the shared pool, so calling start twice submits
            // the same object twice.
            ThreadPool.getInstance().execute(oTaskBase);
            bRet = true;
        }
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
        JavaJsHandlerBase o = getTaskBase();
        if (o != null)
        {
            // Only sets the flag; the send loop checks it before each chunk, and writeTo then
            // throws to end the request.
            o.setCancel(true);
        }
    }

    /**
     * 任务执行状态<br>
     * 
     * 
     * @return boolean true：执行中，false 非执行中
     */
    public boolean isRunning()
    {
        boolean bRet = false;
        JavaJsHandlerBase o = getTaskBase();
        if (o != null)
        {
            bRet = o.isRunning();
        }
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
