/*
 * A fixed run loop for a stepwise task. action calls onStart, then calls onStep while the status
 * stays 0 and neither the done nor the cancel flag is set. It then calls exactly one of onCancel,
 * onDone or onError and resets every flag. Subclasses drive it by returning 0 to go on, returning
 * nonzero to fail, or calling setDone(true). Exceptions from any hook are swallowed.
 */
package com.neusoft.widgetmanager.thread.handlerImpl;

import android.util.Log;

import com.neusoft.widgetmanager.thread.IThreadHandler;

/**
 * @ClassName: JavaJsHandlerBase
 * 
 */
public abstract class JavaJsHandlerBase implements IThreadHandler {
	/*
	 * Private variables
	 */
	private static final boolean LOG = false;
	private static final String TAG = JavaJsHandlerBase.class.getSimpleName();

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
	/**
	 * Set from outside through setCancel; it is read only between steps, so a running onStep
	 * finishes first.
	 */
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
		// If onStart throws, the status stays -1 and onError runs with whatever error text was
		// set.
		try {
			iStatus = onStart();
		} catch (Exception e) {
		}

		/*
		 * Step
		 */
		while ((iStatus == 0) && !isDone() && !isCancel()) {
			try {
				// If onStep throws, the status becomes -1 and onError follows.
				iStatus = onStep();
			} catch (Exception e) {
				iStatus = -1;
			}
		}

		/*
		 * Done or error
		 */
		if (isCancel()) {
			try {
				onCancel();
			} catch (Exception e) {
			}
		} else {
			if (iStatus == 0) {
				if (isDone()) {
					try {
						onDone();
					} catch (Exception e) {
					}
				}
			} else {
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
		Log.d("getError", String.valueOf(mError));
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
