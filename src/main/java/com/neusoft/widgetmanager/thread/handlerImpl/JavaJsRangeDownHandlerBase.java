/*
 * The same start, step and finish loop as JavaJsHandlerBase, with two differences. The loop never
 * checks the cancel flag, and action never calls onCancel. A status of ROB_COMPLETE ends the loop
 * without calling onDone or onError. Any other nonzero status, or an exception from onStart or
 * onStep, leads to onError.
 */
package com.neusoft.widgetmanager.thread.handlerImpl;

import com.neusoft.widgetmanager.thread.IThreadHandler;

/**
 * @ClassName: JavaJsRangeDownHandlerBase
 * @Description: 与JavaJsHandlerBase的区别在于onDone,onError可能不是异常情况，所以需要返回一个表示完成的值
 * 
 */
public abstract class JavaJsRangeDownHandlerBase implements IThreadHandler {
	/*
	 * Private variables
	 */
	private static final boolean LOG = false;
	private static final String TAG = "JavaJsHandlerBase";

	// status meaning finished without error; onError is skipped
	private static final int	ROB_COMPLETE = 2;
	/**
	 * Error code and message
	 */
	private int mErrno = 0;
	private String mError = null;

	/**
	 * Trigger
	 */
	private boolean mRunning = false;
	private boolean mDone = false;
	private boolean mCancel = false;

	/**
	 * Abstract function
	 */
	public abstract int onStart();

	public abstract int onStep();

	public abstract int onDone();

	public abstract int onCancel();

	public abstract int onError(int errno, String error);

	/**
	 * Override - IThreadHandler
	 * 
	 * @Title: action
	 */
	public void action() throws Throwable {
		/*
		 * Init all flags
		 */
		setRunning(true);
		setDone(false);
		setCancel(false);

		/*
		 * Start
		 */
		int iStatus = -1;
		try {
			iStatus = onStart();
		} catch (Exception e) {
		}

		/*
		 * Step
		 */
		while ((iStatus == 0) && !isDone()) {
			try {
				iStatus = onStep();
			} catch (Exception e) {
				iStatus = -1;
			}
		}
		/*
		 * Done or error
		 */
		if (iStatus == 0) {
			if (isDone()) {
				try {
					onDone();
				} catch (Exception e) {
				}
			}
		}else {
			// For example, if onStep returns 2, the loop exits and neither onDone nor onError
			// runs. If it returns -1, onError receives -1 and the current error text.
			if (ROB_COMPLETE != iStatus) {				
				try {
					onError(iStatus, getError());
				} catch (Exception e) {
				}
			}
		}

		/*
		 * Done flags
		 */
		setCancel(false);
		setDone(false);
		setRunning(false);
	}

	public final int getErrno() {
		return mErrno;
	}

	protected final void setErrno(int e) {
		mErrno = e;
	}

	public final String getError() {
		return mError;
	}

	protected final void setError(String s) {
		mError = s;
	}

	public final boolean isRunning() {
		return mRunning;
	}

	public final void setRunning(boolean b) {
		mRunning = b;
	}

	protected final boolean isDone() {
		return mDone;
	}

	protected final void setDone(boolean b) {
		mDone = b;
	}

	public final boolean isCancel() {
		return mCancel;
	}

	public final void setCancel(boolean b) {
		mCancel = b;
	}
}
