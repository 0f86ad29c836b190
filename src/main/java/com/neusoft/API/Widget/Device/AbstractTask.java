/*
 * Base for network tasks: subclasses build the request body, start the work and parse the reply
 * bytes. The response handler calls parseResponseBody and then finishedCallback, which posts
 * TASK_FINISHED with the task to the Handler unless the task was cancelled. mContext is static, so
 * it is shared by all tasks and holds the context of the last one constructed.
 */
package com.neusoft.API.Widget.Device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public abstract class AbstractTask {
	/**
	 * Task no error occure.
	 */
	public static final int ERROR_NO_ERROR = 0;

	/**
	 * Task execute failed.
	 */
	public static final int ERROR_FAILED = 1;

	public static final int ERROR_RESQUEST_XML = 1001;

	/**
	 * Shares the value 1000 with TASK_FINISHED; one is an error code and the other a Handler
	 * message code.
	 */
	public static final int ERROR_RESPONSE_XML = 1000;

	private static final String TAG = "AbstractTask";

	/**
	 * Task message will be used when the task execute finished.
	 */
	public static final int TASK_FINISHED = 1000;

	protected static Context mContext = null;

	protected Handler mCallback = null;

	protected int mErrorCode = ERROR_NO_ERROR;

	protected String mErrorMsg = "";

	private boolean mIsCanceled = false;

	private int mTaskType = 0;

	public static final int RESPONSE_STATUS_SUCCESS = 0;
	
	

	public AbstractTask(Context context, Handler callback) {
		mContext = context;
		mCallback = callback;
		netConnect();

	}

	private void netConnect() {

		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (TelephonyManager.DATA_CONNECTED == mTelephonyMgr.getDataState()) {

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);

		}

	}

	public void run() {
	}

	protected abstract byte[] getRequestBody();

	protected abstract void parseResponseBody(byte[] bodyBytes) throws XmlPullParserException, IOException;

	public abstract void start();

	public void cancel() {
		if (mIsCanceled) {
		} else {
			mIsCanceled = true;
		}
	}

	/**
	 * The handler is cleared after sending, so only the first call posts a message, and
	 * getCallbackHandler returns null from then on.
	 */
	protected void finishedCallback() {
		if (null != mCallback && !isCanceled()) {
			Log.d(TAG, "finishedCallback");
			Message msg = mCallback.obtainMessage(TASK_FINISHED, this);
			mCallback.sendMessage(msg);
			mCallback = null;
		}
	}

	/**
	 * For example, a message of "timeout" with code 1 gives "timeout(1)".
	 */
	public String formatErrMsg() {
		return "" + mErrorMsg + "(" + mErrorCode + ")";
	}

	public Handler getCallbackHandler() {
		return mCallback;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public int getTaskType() {
		return mTaskType;
	}

	public boolean isCanceled() {
		return mIsCanceled;
	}

	protected void setError(int errorCode, String errMsg) {
		mErrorCode = errorCode;
		mErrorMsg = errMsg;
	}

	public void setTaskType(int taskType) {
		mTaskType = taskType;
	}

}
