package com.neusoft.widgetmanager.thread.handlerImpl;

import android.util.Log;

import com.neusoft.widgetmanager.common.util.FileAccess;
import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.common.util.HttpClientUtil;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;
import com.neusoft.widgetmanager.entity.DownLoadInfo;
import com.neusoft.widgetmanager.thread.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * @brief JavaScript download request May repeated requests.
             For repeated destruction.

 */
public abstract class JavaJsRangeDownloadHandlerImpl
{
	private static final String TAG = "JavaJsRangeDownloadHandlerImpl";

	private static final boolean LOG = true;

	/**
	 * @brief Download complete.
	 */
	public abstract boolean onComplete(int iObjId, int iObjNam, String sLocalPath);

	/**
	 * @brief Download fail.
	 */
	public abstract boolean onFailed(int iObjId, int iObjNam, int iError, String sDescription);

	/**
	 * @brief Download progress.
	 */
	public abstract boolean onProgress(int iObjId, int iObjNam, int iProgress);

	private String mDownloadUrl                                = null;        ///< Download URL
	private Map<String, String>mDownloadHeader             = null;        ///< HttpHeader 
	private ArrayList<BasicNameValuePair> mDownloadEntity   = null;        ///< HttpEntity
	private String mLocalAddress                                   = null;        ///< Local address
	private int        mObjectId                                        = 0;         ///< Object ID
	private int        mObjectName                                      = 0;         ///< Object type
	private JavaJsRangeDownHandlerBase mTaskBase             = null;        ///< Task base class
	
	/**
	 * @brief Download thread.
	 * @param objId Object ID
	 * @param objNam Object type
	 */
	public JavaJsRangeDownloadHandlerImpl (int objId, int objNam)
	{
		if (LOG) Log.d (TAG, "DownloadTask Enter|objId:" + objId + ",objNam:" + objNam);

		//Initialization parameters
		setObjectId (objId);
		setObjectName (objNam);

		if (LOG) Log.d (TAG, "DownloadTask Leave|");
	}
	
	/**
	 * @brief JavaJsRangeDownloadHandlerImpl Initialization.
	 * @param sUrl Download URL
	 * @param sLoc Local save path
	 * @param oHeader HttpHeader
	 * @param oEntity HttpEntity
	 */
	public boolean init (String sUrl, String sLoc, Map<String, String> oHeader, ArrayList<BasicNameValuePair> oEntity)
	{
		if (LOG) Log.d (TAG, "init Enter|");
		if(LOG)Log.d(TAG, "sUrl="+sUrl);
		//Initialization parameters
		boolean bRet = false;

		// Both the URL and the local path must be non-empty; otherwise no task is built and
		// start() later returns false.
		if (null != sUrl && null != sLoc && 0 < sUrl.length () && 0 < sLoc.length ())
		{
			setDownloadUrl (sUrl);
			setDownloadHeader (oHeader);
			setDownloadEntity (oEntity);
			setLocalAddress (sLoc);
	
			//DownloadTaskBase instance Get
			JavaJsRangeDownHandlerBase oTaskBase = new JavaJsRangeDownHandlerBase()
			{
				// These field initializers read the outer getters when the task object is created
				// in init, so setters called after init do not reach this task.
				private String mHttpUrl                                         = JavaJsRangeDownloadHandlerImpl.this.getDownloadUrl ();
				private Map<String, String> mHttpHeader               = JavaJsRangeDownloadHandlerImpl.this.getDownloadHeader ();
				private ArrayList<BasicNameValuePair> mHttpEntity   = JavaJsRangeDownloadHandlerImpl.this.getDownloadEntity ();
				private HttpClientUtil mHttpClient                      = null;
				private InputStream mInputStream                            = null;
				private String mLocalUrl                                        = JavaJsRangeDownloadHandlerImpl.this.getLocalAddress ();
				private File mLocalFile                                             = null;
				private FileOutputStream mOutputStream                = null;
				private FileAccess fileAccess                                     = null;
				DatabaseHelper databaseHelper                        = null;
				private String downloadStatus                      = "";
				private String widgetID                                       = "";
				private String version                                          = "";
				private boolean first                                                    = true;
				private int mTotalSum                                         = 0;
				private int mReceiveSum                                    = 0;
				private int mCurrentsum                                     = 0;

				private byte[] mDataBuffer                                     = null;

				/**
				 * @brief Download preparation operations.
				 * @return
				 */
				@Override
				public int onStart()
				{
					if (LOG) Log.d (TAG, "onStart Enter|");

					int iRet = -1;

					try
					{
						// URL carries "?widgetID&version"
						if(mHttpUrl != null && !"".equals(mHttpUrl) && mHttpUrl.contains("?")){
							String []httpUrl = mHttpUrl.split("\\?");
							mHttpUrl         = httpUrl[0];
							String []params  = httpUrl[1].split("&"); 
							widgetID         = params[0].trim();
							version          = params[1].trim();
						}
						
						databaseHelper   = DatabaseHelper.getInstance (null, null, null, -1);
						mHttpClient = new HttpClientUtil ();
						// This first request, from offset 0, only learns the total length. It is
						// closed before the saved record is looked up, and the real request is
						// reopened at the chosen range further down.
						mInputStream = mHttpClient.getRangeFileInputStream (mHttpUrl, 0);
						
						if (null != mInputStream)
						{
							if(mTotalSum==0) {
								mTotalSum = mHttpClient.getContentLength ();
							}
							closeStream (); 
							// 1.dataSerach totalSum,widgetID,version by condition
							String Sum = mTotalSum+"";
							// A record is keyed by widgetID, the total length as text and the
							// version. A changed file size therefore never matches an old record.
							Map mpDownLoadInfo   =databaseHelper.queryDownLoadInfo(widgetID, Sum, Long.parseLong(version));
							downloadStatus = (String)mpDownLoadInfo.get("status");
							Log.d(TAG, "status="+downloadStatus);
							Log.d(TAG, "widgetID="+widgetID);
							Log.d(TAG, "version="+version);
							long range =0;
							// 2.traversing result
							// "0" new download
							if ("0".equals(downloadStatus)) {
								FileUtils.deleteFile (mLocalUrl);
								fileAccess = new FileAccess(mLocalUrl, 0); 
							}
							// "1" in activity
							else if ("1".equals(downloadStatus)) {
								//Restart if the local file size differs from the saved range, otherwise resume
								File tmp = new File(mLocalUrl);
								long receiveSum = 0;
								if(tmp.exists()){
									receiveSum = tmp.length();
								}
								DownLoadInfo downLoadInfo = (DownLoadInfo)mpDownLoadInfo.get ("downLoadInfo");
								mReceiveSum = Integer.parseInt (String.valueOf(downLoadInfo.getRange()));
								if(receiveSum!=mReceiveSum){
									databaseHelper.deleteDownLoadInfo(widgetID, Sum);
									FileUtils.deleteFile (mLocalUrl);
									downloadStatus = "0";
									mReceiveSum = 0;
									range = 0;
									fileAccess = new FileAccess(mLocalUrl, range); 
								}else{
									range = downLoadInfo.getRange();
									// range length
									mTotalSum = Integer.parseInt (String.valueOf(downLoadInfo.getTotalSum()));
									//fileAccess init range
									fileAccess = new FileAccess(mLocalUrl, range); 
								}
							}
							// "2" interrupt
							else if ("2".equals(downloadStatus)) {
								// An interrupted record is discarded and the file restarts from 0.
								// The status stays "2" so onStep's first write turns it into an
								// insert.
								DownLoadInfo info = (DownLoadInfo)mpDownLoadInfo.get ("downLoadInfo");
								databaseHelper.deleteDownLoadInfo(widgetID, Sum);
								FileUtils.deleteFile (mLocalUrl);
								fileAccess = new FileAccess(mLocalUrl, 0); 
							}
							mHttpClient = new HttpClientUtil ();
							mInputStream = mHttpClient.getRangeFileInputStream (mHttpUrl, range);
						}
						else
						{
							closeStream ();
							setError ("网络连接失败");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						setError ("网络连接失败");
					}

					//HttpClient fetch failure will return
					if (null != mInputStream)
					{
						//totalSum has not return
						if(mTotalSum==0) {
							mTotalSum = mHttpClient.getContentLength ();
						}

						// The buffer size must cover the 10*1024 bytes requested by each read in
						// onStep.
						mDataBuffer    = new byte[10*1024];
						iRet                = 0;
					}

					if (0 == iRet)
					{
						//Return download progress
						JavaJsRangeDownloadHandlerImpl.this.onProgress (JavaJsRangeDownloadHandlerImpl.this.getObjectId (), JavaJsRangeDownloadHandlerImpl.this.getObjectName (), 0);
					}
					else if (null == getError ())
					{
						setError ("网络连接失败");
					}

					if (LOG) Log.d (TAG, "onStart Leave|iRet:" + iRet);

					return iRet;
				}

				/**
				 * @brief Download content
				 * @return
				 */
				@Override
				public int onStep()
				{
					int iRet = -1;

					boolean bReadOk = false;
					boolean bWriteOk = false;

					if (null != mInputStream)
					{
						try
						{
							//Read data not directly access mReceiveSum
							mCurrentsum = -2;
							// ObjectId 0: report an error if the read takes longer than 10 seconds
							if(JavaJsRangeDownloadHandlerImpl.this.getObjectId()==0){
								final Timer t = new Timer();
								t.schedule(new TimerTask() {
									public void run() {
										onError(100, "连接中...");
									}
						        }, 10000);
								mCurrentsum = mInputStream.read (mDataBuffer, 0, 10 * 1024);
								t.cancel();
								
							}
							else{
								// Other objects check the network before each read and save the
								// record, so the download can resume later.
								if (-1 == HttpClientUtil.isNetAvailable (false))
								{
									// Network abnormal exit error
									saveOrUpdateOrDelete ();
									setError ("网络异常");
									return -1;
								}
								mCurrentsum = mInputStream.read (mDataBuffer, 0, 10 * 1024);
								
							}
							// Data read successfully
							bReadOk = true;
						}
						catch (Exception e)
						{
							// Data read failure
							closeStream ();
							setError ("网络异常");
						}
					}

					// Cancel is only seen after a read that returned data. The record is saved
					// before closing, but onCancel deletes the file, so the next start finds a
					// length mismatch and restarts.
					if (true == bReadOk && 0 < mCurrentsum)
					{
						if (true == isCancel ())
						{
							// Whether the user cancel Setting 2
							saveOrUpdateOrDelete ();

							closeStream ();

							// Returning before setError means a cancel never carries an error
							// text.
							return 2; 
						}

						try
						{
							// Received bytes are counted before the write, so a failed write
							// leaves mReceiveSum ahead of the file. The record still uses the file
							// length.
							mReceiveSum += mCurrentsum;
							
							fileAccess.write(mDataBuffer, 0, mCurrentsum);
							
							bWriteOk = true;
							// Only the first write after a new or interrupted start keeps status
							// "0", which inserts a record. Every later write uses "1", which
							// updates it.
							if(!("0".equals(downloadStatus) || "2".equals(downloadStatus)) || !first) 
								downloadStatus="1";
							else{
								first=false;
								downloadStatus="0";
							}
								
							// saveOrUpdateDeleteLoadInfo
							saveOrUpdateOrDelete ();
						}
						catch (Exception e)
						{
							closeStream ();
							saveOrUpdateOrDelete ();
							setError ("文件读写失败");
						}
					}
					try
					{
						if(LOG) Log.d(TAG, "mTotalSum:"+mTotalSum);
						if(LOG) Log.d(TAG, "mReceiveSum:"+mReceiveSum);

						// The long cast keeps the product from overflowing int. For example, 51200
						// of 204800 bytes gives 25. When received equals total, this branch is
						// skipped and the next read's -1 finishes the download.
						if (true == bWriteOk && 0 < mTotalSum && mReceiveSum < mTotalSum)
						{
							//Return download progress
							JavaJsRangeDownloadHandlerImpl.this.onProgress (JavaJsRangeDownloadHandlerImpl.this.getObjectId (), JavaJsRangeDownloadHandlerImpl.this.getObjectName (), (int) ((long) mReceiveSum * 100 / mTotalSum));

							iRet = 0;
						}
						else if (-1 == mCurrentsum)
						{
							// At end of stream, a known total must match exactly. An unknown total
							// (0 or less) counts as done whenever the network is up.
							boolean isDownloadOK = false;
							if (0 < mTotalSum)
							{
								if(mReceiveSum==mTotalSum){
									isDownloadOK = true;
								}
								
							}
							else if (-1 == HttpClientUtil.isNetAvailable (false))
							{
								isDownloadOK = false;
							}
							else
							{
								/** File transfer abnormal may lead to mReceiveSum != mTotalSum finally need to process**/
								isDownloadOK = true;
							}

							if(isDownloadOK)
							{
								closeStream ();
								// This uses the same key text as the lookup in onStart, so the
								// finished record is removed.
								databaseHelper.deleteDownLoadInfo(widgetID, String.valueOf(mTotalSum));
								JavaJsRangeDownloadHandlerImpl.this.onProgress (JavaJsRangeDownloadHandlerImpl.this.getObjectId (), JavaJsRangeDownloadHandlerImpl.this.getObjectName (), 100);
								setDone(true);
								first=true;
								iRet = 0;
							}
							else
							{
								// Download error
								closeStream ();
								saveOrUpdateOrDelete ();
								setError ("网络异常");
							}
						}
						else
						{
							//To automatically retry
							iRet = 0;
						}
					}
					catch (Exception e)
					{
					}

					// Every non-zero return leaves an error set.
					if (0 != iRet && null == getError ())
					{
						//Download error
						closeStream ();
						setError ("未知错误");
					}

					return iRet;
				}

				/**
				 * @brief Download completed preparations
				 * @return
				 */
				@Override
				public int onDone()
				{
					if (LOG) Log.d (TAG, "onDone Enter|");

					JavaJsRangeDownloadHandlerImpl.this.onComplete (JavaJsRangeDownloadHandlerImpl.this.getObjectId (), JavaJsRangeDownloadHandlerImpl.this.getObjectName (), JavaJsRangeDownloadHandlerImpl.this.getLocalAddress());
					int iRet = 0;

					if (LOG) Log.d (TAG, "onDone Leave|iRet:" + iRet);

					return iRet;
				}

				/**
				 * @brief Download cancelled
				 * @return
				 */
				@Override
				public int onCancel()
				{
					//Returns a cancel handle function
					if (LOG) Log.d (TAG, "onCancel Enter|");

					closeStream ();

					FileUtils.deleteFile (mLocalUrl);
					mLocalFile = null;

					int iRet = 0;

					if (LOG) Log.d (TAG, "onCancel Leave|iRet:" + iRet);

					return iRet;
				}

				/**
				 * @brief Download error
				 * @return
				 */
				@Override 
				public int onError(int iErrno, String sError)
				{
					if (LOG) Log.d (TAG, "onCancel Enter|iErrno=" + iErrno);
					//Download error
					closeStream ();

					mLocalFile = null;
					JavaJsRangeDownloadHandlerImpl.this.onFailed (JavaJsRangeDownloadHandlerImpl.this.getObjectId (), JavaJsRangeDownloadHandlerImpl.this.getObjectName (), iErrno, sError);
					
					int iRet = 0;

					if (LOG) Log.d (TAG, "onCancel Leave|iRet:" + iRet);
					return iRet;
				}

				/**
				 * @brief Close streams connections
				 */
				public void closeStream ()
				{
					// closeStream can run several times for one task. The client and stream are
					// nulled here, so later calls skip them. The client's connection is
					// cleared too.
					if (null != mHttpClient)
					{
						try
						{
							mHttpClient.shutdown ();
							mHttpClient.mHttpConnection.disconnect(); 

						}
						catch (Exception e)
						{
						}
						mHttpClient.mHttpConnection=null;
						mHttpClient = null;
					}

					if (null != mInputStream)
					{
						try
						{
							mInputStream=null;
						}
						catch (Exception e)
						{
						}
						mInputStream = null;
					}

					if(null!=fileAccess&&fileAccess.getOSavedFile()!=null)
					{
						try{
							fileAccess.getOSavedFile().close();
						}catch(Exception e){
							
						}
						
					}
				}
				
				/**
				 * @brief Save, update or delete the download record according to status and local file size
				 */
				private void saveOrUpdateOrDelete (){
					// The saved range is the file length on disk, not mReceiveSum, so it matches
					// the check onStart makes when resuming.
					File tmpFileFile = new File(mLocalUrl);
					long receiveSum = 0;
					if(tmpFileFile.exists()){
						receiveSum = tmpFileFile.length();
					}
					DownLoadInfo downLoadInfo = new DownLoadInfo ();
					downLoadInfo.setWidgetId (widgetID);
					downLoadInfo.setTotalSum (mTotalSum);
					downLoadInfo.setRange (receiveSum);
					downLoadInfo.setVersion (Long.parseLong (version));
					Log.d(TAG, "mLocalUrl:"+mLocalUrl);
					// Status "0" inserts and "1" updates while the file is short. A complete file
					// under "1" deletes the record. Any other case, including status "2", writes
					// nothing.
					if ("0".equals(downloadStatus) && receiveSum<mTotalSum) {
						Log.d(TAG, "insert");
						databaseHelper.saveDownLoadInfo (downLoadInfo);
					}
					else if ("1".equals(downloadStatus) && receiveSum<mTotalSum) {
						Log.d(TAG, "update");
						databaseHelper.updateDownLoadInfo(downLoadInfo);
					}
					else if ("1".equals(downloadStatus) && receiveSum==mTotalSum) {
						Log.d(TAG, "delete");
						databaseHelper.deleteDownLoadInfo(widgetID, String.valueOf(mTotalSum));
						
					}
					
					
				}
			};

			//Store the task instance
			setTaskBase (oTaskBase);

			bRet = true;
		}

		if (LOG) Log.d (TAG, "init Leave|bRet:" + bRet);

		return bRet;
	}

	/**
	 * @brief Start download
	 */
	public boolean start ()
	{
		if (LOG) Log.d (TAG, "start Enter|");

		boolean bRet = false;
		JavaJsRangeDownHandlerBase oTaskBase = getTaskBase ();
		
		if (null != oTaskBase)
		{
			// The task runs on the shared pool. This is false when init has not built a task.
			ThreadPool.getInstance ().execute (oTaskBase);
			bRet = true;
		}

		if (LOG) Log.d (TAG, "start Leave|bRet:" + bRet);
		return bRet;
	}

	/**
	 * @brief Cancel Download
	 */
	public void cancel ()
	{
		if (LOG) Log.d (TAG, "cancel Enter|");
		JavaJsRangeDownHandlerBase o = getTaskBase ();
		if (null != o)
		{
			// This only sets a flag; onStep acts on it after its next read that returns data.
			o.setCancel (true);
		}
		if (LOG) Log.d (TAG, "cancel Leave|");
	}

	/**
	 * @brief Determine whether the task is running
	 */
	public boolean isRunning ()
	{
		if (LOG) Log.d (TAG, "isRunning Enter|");

		boolean bRet = false;
		JavaJsRangeDownHandlerBase o = getTaskBase ();
		if (null != o)
		{
			bRet = o.isRunning ();
		}

		if (LOG) Log.d (TAG, "isRunning Leave|bRet:" + bRet);
		return bRet;
	}

	//Exportable functions
	/**
	 * @brief Get download URL
	 * @return URL
	 */
	public String getDownloadUrl ()
	{
		return (null == mDownloadUrl) ? null : mDownloadUrl;
	}

	/**
	 * @brief Set download URL
	 * @param sUrl download URL
	 */
	public void setDownloadUrl (String sUrl)
	{
		mDownloadUrl = sUrl;
	}

	/**
	 * @brief Get Header 
	 * @return HttpHeader
	 */
	public Map<String, String> getDownloadHeader ()
	{
		return mDownloadHeader;
	}

	/**
	 * @brief Set Header
	 * @param oHeader HttpHeader 
	 */
	public void setDownloadHeader (Map<String, String> oHeader)
	{
		mDownloadHeader = oHeader;
	}

	/**
	 * @brief Get Entity
	 * @return HttpEntity
	 */
	public ArrayList<BasicNameValuePair> getDownloadEntity ()
	{
		return mDownloadEntity;
	}

	/**
	 * @brief Set Entity
	 * @param oEntity HttpEntity
	 */
	public void setDownloadEntity (ArrayList<BasicNameValuePair> oEntity)
	{
		mDownloadEntity = oEntity;
	}

	/**
	 * @brief Get local address
	 * @return Local Address
	 */
	public String getLocalAddress ()
	{
		// A null path is returned as "", so callbacks never receive null.
		return (null == mLocalAddress) ? "" : mLocalAddress;
	}

	/**
	 * @brief Set local address
	 * @param sLoc Local address
	 */
	public void setLocalAddress (String sLoc)
	{
		mLocalAddress = sLoc;
	}

	/**
	 * @brief Get object ID
	 * @return Object ID
	 */
	public int getObjectId ()
	{
		return mObjectId;
	}

	/**
	 * @brief Set object ID
	 * @param oid Object ID
	 */
	public void setObjectId (int oid)
	{
		mObjectId = oid;
	}

	/**
	 * @brief Get object type
	 * @return Object type
	 */
	public int getObjectName ()
	{
		return mObjectName;
	}

	/**
	 * @brief Set object type
	 * @param onam Object type
	 */
	public void setObjectName (int onam)
	{
		mObjectName = onam;
	}

	/**
	 * @brief Get task base
	 */
	private JavaJsRangeDownHandlerBase getTaskBase ()
	{
		return mTaskBase;
	}

	/**
	 * @brief Set Task base
	 * @param o Task base
	 */
	private void setTaskBase (JavaJsRangeDownHandlerBase o)
	{
		mTaskBase = o;
	}
}
