package com.neusoft.widgetmanager.thread.handlerImpl;

import android.util.Log;

import com.neusoft.widgetmanager.common.util.Constants;
import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.common.util.HttpClientUtil;
import com.neusoft.widgetmanager.thread.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 下载文件客户端
 * @ClassName: JavaJsDownloadHandlerImpl
 */
public abstract class JavaJsDownloadHandlerImpl {
	private static final boolean LOG = false;
	private static final String TAG = JavaJsDownloadHandlerImpl.class.getSimpleName();
	
	/*
	 * Download
	 */
	private String mDownloadUrl = null;
	private Map<String,String> mDownloadHeader = null;
	private ArrayList<BasicNameValuePair> mDownloadEntity = null;
	private String mLocalAddress = null;
	private int mObjectId = 0;
	private int mObjectName = 0;
	
	/**
	 * Handler
	 */
	private JavaJsHandlerBase mTaskBase = null;

	/**
	 * @Title: JavaJsDownloadHandlerImpl
	 * @param objId
	 * @param objNam
	 */
	public JavaJsDownloadHandlerImpl(int objId, int objNam){
		setObjectId(objId);
		setObjectName(objNam);
	}
	
	/**
	 * 抽象方法 - 进程
	 * @Title: onProgress
	 * @param objectId
	 * @param objName
	 * @param progress
	 * @return
	 */
	public abstract boolean onProgress(int objectId, int objName, int progress);
	
	/**
	 * 抽象方法 - 完成
	 * @Title: onComplete
	 * @param objectId
	 * @param objName
	 * @param address
	 * @return
	 */
	public abstract boolean onComplete(int objectId, int objName, String address);

	/**
	 * 抽象方法 - 失败
	 * @Title: onFailed
	 * @param objectId
	 * @param objName
	 * @param errno
	 * @param error
	 * @return
	 */
	public abstract boolean onFailed(int objectId, int objName,int errno,String error);
	
	/**
	 * 初始化
	 * @Title: init
	 * @param sUrl
	 * @param sLoc
	 * @param oHeader
	 * @param oEntity
	 * @return
	 */
	public boolean init(String sUrl, String sLoc, Map<String,String> oHeader,ArrayList<BasicNameValuePair> oEntity) {
		/*
		 * Check parameters
		 */
		if((sUrl == null || sLoc == null)
		|| (sUrl.length() <= 0 || sLoc.length() <=0)){
			// A null or empty URL or local path creates no task, so start later returns false.
			return false;
		}
		
		/*
		 * Save data
		 */
		setDownloadUrl(sUrl);
		setDownloadHeader(oHeader);
		setDownloadEntity(oEntity);
		setLocalAddress(sLoc);
		/*
		 * Create Task base
		 */
		JavaJsHandlerBase oTaskBase = new JavaJsHandlerBase()
		{
			/*
			 * Private variables
			 */
			private String mHttpUrl = getDownloadUrl();
			// Field initializers run when this task is created, so later setter calls on the outer
			// object do not change it.
			private Map<String,String> mHttpHeader = getDownloadHeader();
			private ArrayList<BasicNameValuePair> mHttpEntity =  getDownloadEntity();
			private HttpClientUtil mHttpClient = null;
			private InputStream mInputStream = null;
			private String mLocalUrl = getLocalAddress();
			private File mLocalFile = null;
			private FileOutputStream mOutputStream = null;			
			private int mTotalSum = 0;
			private int mReceiveSum = 0;
			private int mCurrentsum = 0;
			private byte[] mDataBuffer = null;
			
			/*
			 * Override
			 * @see com.neusoft.widgetmanager.thread.handlerImpl.JavaJsHandlerBase#onStart()
			 */
			@Override
			public int onStart() {
				// Each stage leaves its result null on failure, which skips every later stage and
				// keeps the status at -1.
				int iRet = -1;
				/*
				 * Create temporary file
				 */
				if(mLocalUrl != null && mHttpUrl != null
				&& mLocalUrl.length() > 0 && mHttpUrl.length() > 0){
					try{
						File targetFile = new File(mLocalUrl);
						File targetDir = targetFile.getParentFile();
						// The temp file is created beside the target so the final rename stays in
						// one directory. A target with no parent directory puts it in the default
						// temp directory.
						mLocalFile = File.createTempFile(Constants.C_STR_DOWNLOAD_PREFIX, Constants.C_STR_DOWNLOAD_SUFFIX, targetDir);
						mOutputStream = new FileOutputStream(mLocalFile);
					}catch(Exception e){
						Log.e(TAG, e.getMessage());
						setError("创建本地文件失败");
					}
				}
				
				/*
				 * Connect 
				 */
				if(mOutputStream != null){
					try{
						mHttpClient = new HttpClientUtil();
						mInputStream = mHttpClient.processGetInputStream(mHttpUrl, mHttpHeader, mHttpEntity);					
					}catch(Exception e){
						setError("网络连接失败");
					}
				}
				
				/*
				 * Prepare to read
				 */
				if(mInputStream != null){
					// The content length drives progress and the completeness check; 0 or less
					// counts as unknown.
					mTotalSum = mHttpClient.getContentLength();
					mDataBuffer = new byte[10240];
					iRet = 0;
				}

				/*
				 * On progress
				 */
				if(iRet == 0){
					// Connecting reports 10, steps report 10 to 99, and completion reports 100.
					onProgress(getObjectId(), getObjectName(), 10);
				}
				else{
					if(getError() == null){
						// A fallback message ensures onError always receives text.
						setError("网络连接失败");
					}
				}
				return iRet;
			}

			/*
			 * Override
			 * @see com.neusoft.widgetmanager.thread.handlerImpl.JavaJsHandlerBase#onStep()
			 */
			@Override
			public int onStep() {
				int iRet = -1;
				boolean bReadOk = false;
				boolean bWriteOk = false;
				boolean bSizeIsZore = false;
				/*
				 * Get data
				 */
				if(mInputStream != null) {
					try{
						// If read throws, -2 remains, so a failure is never mistaken for end of
						// stream (-1).
						mCurrentsum = -2;
						mCurrentsum = mInputStream.read(mDataBuffer);
						bReadOk = true;
					}catch(Exception e){
						setError("网络异常");
					}
				}
				
				/*
				 * check mCurrentsum
				 */
				if(bReadOk && mCurrentsum > 0) {
					try{
						mReceiveSum += mCurrentsum;
						mOutputStream.write(mDataBuffer,0,mCurrentsum);	
						mOutputStream.flush();
						bWriteOk = true;
					}catch(Exception e){
						setError("文件读写失败");
					}
				}

				/*
				 * Processing data
				 */
				try{
					// An unknown length, or a received count that has reached the total, skips
					// progress and falls through to the end-of-stream check.
					if(bWriteOk && mTotalSum > 0 && mReceiveSum < mTotalSum) {
					    //在这里显示进度，大于等于10且小于100
						onProgress(getObjectId(), getObjectName(),(mReceiveSum * 90 / mTotalSum)+10);
						iRet = 0;
					}
					else if(-1 == mCurrentsum) {
						boolean isDownloadOK = false;
						if(mTotalSum > 0) {
							// Success requires the received count to equal the content length
							// exactly. With an unknown length the download always ends with
							// "下载失败".
							if(mReceiveSum == mTotalSum) {
								isDownloadOK = true;
							}
						}
						else {
							bSizeIsZore = true;
						}
						if(isDownloadOK){
							/*
							 * Close stream
							 */
							closeStream();	
							/*
							 * Rename file
							 */
							mLocalFile.renameTo(new File(mLocalUrl));
							// The temp path no longer exists after the rename, so it is cleared
							// and never deleted later.
							mLocalFile = null;
							/*
							 * On progress
							 */
							onProgress(getObjectId(), getObjectName(), 100);
							/*
							 * Set done
							 */
							setDone(true);						
							// setDone ends the base class's step loop, which then calls onDone and
							// reports the target path.
							iRet = 0;
						}
						else {
							if(bSizeIsZore) {
								setError("下载失败");
							}
							else {
								setError("网络异常");
							}
						}
					}
					else {
						// A zero-byte read keeps the loop reading; a read that threw, or bytes
						// that could not be written, end the download with the error set above.
						iRet = (bReadOk && (mCurrentsum == 0 || bWriteOk)) ? 0 : -1;
					}
				}
				catch(Exception e){
					
				}
				// Any non-zero status gets a message, so onError never receives null.
				if(iRet != 0 && getError() == null){
					setError("未知错误");
				}
				return iRet;
			}

			/*
			 * Override
			 * @see com.neusoft.widgetmanager.thread.handlerImpl.JavaJsHandlerBase#onDone()
			 */
			@Override
			public int onDone(){
				int iRet = 0;
									
				/*
				 * On complete
				 */
				onComplete(getObjectId(), getObjectName(), getLocalAddress());
				return iRet;
			}
			
			/*
			 * Override
			 * @see com.neusoft.widgetmanager.thread.handlerImpl.JavaJsHandlerBase#onCancel()
			 */
			@Override
			public int onCancel(){
				/*
				 * Close stream
				 */
				closeStream();
				
				/*
				 * Delete temporary file
				 */
				FileUtils.deleteFile(mLocalFile);
				// Only the temp file is removed; the target path is left untouched.
				mLocalFile = null;
				
				/*
				 * Return
				 */
				return 0;
			}
			
			/*
			 * Override
			 * @see com.neusoft.widgetmanager.thread.handlerImpl.JavaJsHandlerBase#onError(int, java.lang.String)
			 */
			@Override
			public int onError(int iErrno, String sError){
				/*
				 * Close stream
				 */
				closeStream();				
				
				/*
				 * Delete temporary file
				 */
				FileUtils.deleteFile(mLocalFile);
				mLocalFile = null;
								
				/*
				 * On failed
				 */
				onFailed(getObjectId(), getObjectName(), iErrno, sError);
				return 0;
			}
			
			/*
			 * Private function
			 */
			private void closeStream(){
				// Each resource is closed on its own, so one failure does not leave the others
				// open. Nulling each field makes repeated calls do nothing.
				if(mInputStream != null){
					try{
						mInputStream.close();
					}catch(Exception e){
						
					}
					mInputStream = null;
				}
				if(mOutputStream != null){
					try{
						mOutputStream.close();
					}catch(Exception e){
						
					}
					mOutputStream = null;
				}
				if(mHttpClient != null){
					try{
						mHttpClient.shutdown();
					}catch(Exception e){
						
					}
					mHttpClient = null;
				}
			}
		};
		
		
		/*
		 * Set to downloader
		 */
		setTaskBase(oTaskBase);
		
		/*
		 * Return
		 */
		return true;
	}
	
	/**
	 * 启动
	 * @Title: start
	 * @return
	 */
	public boolean start(){
		boolean bRet = false;
		JavaJsHandlerBase oTaskBase = getTaskBase();
		if(oTaskBase != null){
			// Returning true means only that the task was submitted; outcomes arrive through the
			// callbacks. Under the pool's caller-runs policy, the download may run on this thread.
			ThreadPool.getInstance().execute(oTaskBase);
			bRet = true;
		}
		return bRet;
	}

	/**
	 * 取消
	 * @Title: cancel
	 */
	public void cancel(){
		JavaJsHandlerBase o = getTaskBase();
		if(o != null){
			// Only a flag is set. The step loop checks it between steps, so a read already in
			// progress finishes first.
			o.setCancel(true);
		}
	}

	/**
	 * @Title: isRunning
	 * @return
	 */
	public boolean isRunning(){
		boolean bRet = false;
		JavaJsHandlerBase o = getTaskBase();
		if(o != null){
			// False before init and after action has returned.
			bRet = o.isRunning();
		}
		return bRet;
	}
	
	/**
	 * @Title: getDownloadUrl
	 * @return
	 */	
	public String getDownloadUrl() { return mDownloadUrl == null? "" : mDownloadUrl; }

	/**
	 * @Title: setDownloadUrl
	 * @param s
	 */	
	public void setDownloadUrl(String s) { mDownloadUrl = s; }

	/**
	 * @Title: getDownloadHeader
	 * @return
	 */	
	public Map<String,String> getDownloadHeader() { return mDownloadHeader; }
	
	/**
	 * @Title: setDownloadHeader
	 * @param o
	 */	
	public void setDownloadHeader(Map<String,String> o) { mDownloadHeader = o; }
	
	/**
	 * @Title: getDownloadEntity
	 * @return
	 */	
	public ArrayList<BasicNameValuePair> getDownloadEntity() { return mDownloadEntity; }

	/**
	 * @Title: setDownloadEntity
	 * @param o
	 */	
	public void setDownloadEntity(ArrayList<BasicNameValuePair> o) { mDownloadEntity = o; }

	/**
	 * @Title: getLocalAddress
	 * @return
	 */	
	public String getLocalAddress() { return mLocalAddress == null? "" : mLocalAddress; }

	/**
	 * @Title: setLocalAddress
	 * @param s
	 */	
	public void setLocalAddress(String s) { mLocalAddress = s; }

	/**
	 * @Title: getObjectId
	 * @return
	 */	
	public int getObjectId() { return mObjectId; }

	/**
	 * @Title: setObjectId
	 * @param id
	 */	
	public void setObjectId(int id) { mObjectId = id; }
	
	/**
	 * @Title: getObjectName
	 * @return
	 */
	public int getObjectName() { return mObjectName; }
	
	/**
	 * @Title: setObjectName
	 * @param name
	 */
	public void setObjectName(int name) { mObjectName = name; }
	
	/**
	 * @Title: getTaskBase
	 * @return
	 */
	private JavaJsHandlerBase getTaskBase() { return mTaskBase; }
	
	/**
	 * @Title: setTaskBase
	 * @param o
	 */
	private void setTaskBase(JavaJsHandlerBase o) { mTaskBase = o; }
	
}
