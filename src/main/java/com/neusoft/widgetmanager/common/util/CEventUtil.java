/*
 * Lets an object receive (what, arg1, arg2, obj) events on a looper thread. enableEvent(true)
 * creates a Handler, putEvent posts messages to it, and the handler's handleMessage calls onEvent,
 * which forwards to the IEvent callback given at construction. putEvent does nothing until
 * enableEvent(true) has run. A static current-focus IEvent is kept separately for callers to
 * share.
 */
package com.neusoft.widgetmanager.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class CEventUtil {
	private final static boolean	LOG				= true;
	private final static String		TAG				= "CEventUtil";
	
	private static IEvent					m_oCurrentFocus	= null;

	public static IEvent getCurrentFocus() {
		return m_oCurrentFocus;
	}

	public static void setCurrentFocus(IEvent m_oCurrentFocus) {
		CEventUtil.m_oCurrentFocus = m_oCurrentFocus;
	}

	/** 事件侦听接口 */
	public static interface IEvent {
		/** 是否（侦听事件的情况下）可以启动handler */
		public boolean enableEvent(boolean bEnable);

		/** call back function, should not call it directly */
		public boolean onEvent(int iWhat, int iArg1, int iArg2, Object oArg);

		/** [manual public function] put a single event */
		public boolean putEvent(int iWhat, int iArg1, int iArg2, Object oArg, int iDelayed);
	}

	/**
	 * Callback target; it may be null, in which case onEvent drops events. The handler field below
	 * stays null until enableEvent(true), is set to null again by enableEvent(false), and is
	 * checked by putEvent.
	 */
	private IEvent		m_oIEvent			= null;

	/** 事件处理 */
	private Handler		m_oEventHandler		= null;

	/** [constructor] */
	public CEventUtil(IEvent cb) {
		m_oIEvent = cb;
	}

	/** [event callback] 来自IEvent的回调 */
	public void onEvent(int iWhat, int iArg1, int iArg2, Object oArg) {
		if (LOG)
			Log.d(TAG, "onEvent Enter|");
		// Reads the field once into a local so that the null check and the call see the same
		// reference.
		IEvent cb = m_oIEvent;

		if (cb != null) {
			cb.onEvent(iWhat, iArg1, iArg2, oArg);
		}

		if (LOG)
			Log.d(TAG, "onEvent Leave|");
	}

	/** 是否（侦听事件的情况下）可以启动handler */
	public final boolean enableEvent(boolean bEnable) {
		if (LOG)
			Log.d(TAG, "enableEvent Enter|bEnable=" + bEnable);
		boolean bRet = initHandler(bEnable);

		if (LOG)
			Log.d(TAG, "enableEvent Leave|bRet:" + bRet);
		return bRet;
	}

	/** [manual public function] put a single event */
	public final boolean putEvent(int iWhat, int iArg1, int iArg2, Object oArg, int iDelayed) {
		if (LOG)
			Log.d(TAG, "putEvent Enter|");
		boolean bRet = false;
		// Returns false when no handler exists. iDelayed is in milliseconds, and zero or a
		// negative value posts at once. Returns true once a message is obtained, whatever the send
		// calls return.
		Handler oHandler = m_oEventHandler;
		if (oHandler != null) {
			Message oMsg = oHandler.obtainMessage(iWhat, iArg1, iArg2, oArg);
			if (oMsg != null) {
				if (iDelayed > 0) {
					oHandler.sendMessageDelayed(oMsg, iDelayed);
				} else {
					oHandler.sendMessage(oMsg);
				}

				bRet = true;
			}
		}

		if (LOG)
			Log.d(TAG, "putEvent Leave|bRet=" + bRet);
		return bRet;
	}

	/**
	 * [init] init handler
	 * 
	 * @param bEnable
	 *            - false=exit, true=start
	 * @return [true]-succ, [false]-fail
	 */
	private final boolean initHandler(boolean bEnable) {
		if (LOG)
			Log.d(TAG, "initHandler Enter|bEnable=" + bEnable);
		boolean bRet = false;
		if (bEnable) {
			// Binds to the calling thread's looper and falls back to the main looper when that
			// thread has none, so enabling from a thread without a looper delivers events on the
			// main thread.
			Looper looper = Looper.myLooper();
			if (looper == null) {
				if(LOG) Log.d(TAG, "initHandler Debug|100");
				looper = Looper.getMainLooper();
			}

			if(LOG) Log.d(TAG, "initHandler Debug|200");
			if (looper != null) {
				if(LOG) Log.d(TAG, "initHandler Debug|300");
				Handler oHandler = new Handler(looper) {
					@Override
					public void handleMessage(Message msg) {
						if (LOG)
							Log.d(TAG, "handleMessage Enter|");
						if (msg != null) {
							// Exceptions from the callback are caught and logged so that one
							// failing event does not end the looper's message loop.
							try {
								onEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
							} catch (Exception ex) {
								if (LOG)
									Log.e(TAG, "handleMessage Error|ex=" + ex);
							}
						}

						if (LOG)
							Log.d(TAG, "handleMessage Leave|");
					}
				};
				m_oEventHandler = oHandler;

				bRet = true;
			}
		} else {
			m_oEventHandler = null;

			bRet = true;
		}

		if (LOG)
			Log.d(TAG, "initHandler Leave|bRet:" + bRet);
		return bRet;
	}
}
