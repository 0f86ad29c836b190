/*
 * Base activity that registers each instance with ActivityUtil from onCreate to onDestroy, and
 * marks it as the current focus in both ActivityUtil and CEventUtil whenever its window gains
 * focus. Each instance owns a CEventUtil with itself as the IEvent target: putEvent and
 * enableEvent forward to that helper, and onEvent receives the events back. Two global events are
 * handled. Sdcard-unmounted shows a process dialog and queues a delayed exit event. Exit stops the
 * update service if it is running and restarts the package. The other lifecycle overrides only
 * log.
 */
package com.neusoft.widgetmanager.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.WidgetManager;
import com.neusoft.widgetmanager.common.util.ActivityUtil;
import com.neusoft.widgetmanager.common.util.CEventUtil;
import com.neusoft.widgetmanager.service.UpdateWidgetService;
import com.neusoft.widgetmanager.common.util.Constants;

import java.util.ArrayList;

public class CActivityBase extends Activity implements CEventUtil.IEvent {
	private static final String TAG = "CActivityBase";
	private static final boolean LOG = true;

	/**
	 * Process dialog for the sdcard-unmounted message; null until that event first arrives.
	 */
	private WidgetManagerProcessDialog m_oProcessDialog;
	private CEventUtil m_oEventUtil;

	/**
	 * The event helper is created in the constructor, before onCreate, so enableEvent and putEvent
	 * have a target for the whole life of the object.
	 */
	public CActivityBase() {
		this.m_oProcessDialog = null;
		this.m_oEventUtil = new CEventUtil(this);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onCreate Enter|");

		// Paired with ActivityUtil.remove in onDestroy; a subclass overriding either method must
		// call super to keep the pair intact.
		ActivityUtil.add(this);

		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onCreate Leave|");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onRestart Enter|");
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onRestart Leave|");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onStart Enter|");
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onStart Leave|");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onStop Enter|");
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onStop Leave|");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onResume Enter|");
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onResume Leave|");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onPause Enter|");
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onPause Leave|");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onDestroy Enter|");

		ActivityUtil.remove(this);

		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onDestroy Leave|");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onLowMemory Enter|");


		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onLowMemory Leave|");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onWindowFocusChanged Enter|hasFocus=" + hasFocus);

		// Only gaining focus updates the current activity; losing it changes nothing, so the last
		// activity to gain focus stays current until another one does.
		if (hasFocus) {
			if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onWindowFocusChanged Debug|");
			CEventUtil.setCurrentFocus(this);
			ActivityUtil.setCurrentFocus(this);
		}

		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onWindowFocusChanged Leave|");
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onSizeChanged Enter|w=" + w + ", h=" + h + ", oldw=" + oldw + ", oldh=" + oldh);

		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onSizeChanged Leave|");
	}

	/**
	 * Handles only iWhat equal to EVENT_GLOBE, and returns true only for its exit and
	 * sdcard-unmounted sub-events given in iArg1; anything else returns false, meaning not
	 * handled. iArg2 is only logged and oArg is not read.
	 */
	public boolean onEvent(int iWhat, int iArg1, int iArg2, Object oArg) {
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onEvent Enter|iWhat=" + iWhat + ", iArg1=" + iArg1 + ", iArg2=" + iArg2);

		boolean bRet = false;

		if (Constants.EVENT_GLOBE == iWhat) {
			switch (iArg1) {
				case Constants.EVENT_GLOBE_EXIT:
					if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onEvent Debug|exit event");

					// With VersionReleaseIs22 set, exit stops UpdateWidgetService if it is among
					// the running services, restarts the package, brings the home screen forward
					// and ends the process; otherwise it only calls restartPackage.
					if(WidgetManager.VersionReleaseIs22) {
						if (this.isrunserviceWorked()) {
							Intent serviceIntent = new Intent(CActivityBase.this,
									UpdateWidgetService.class);
							stopService(serviceIntent);
						}
						ActivityManager activityManager = (ActivityManager) CActivityBase.this
								.getSystemService(ACTIVITY_SERVICE);
						activityManager.restartPackage(getPackageName());

						// Return to the home screen and end the process
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						// Runs after startActivity so the home intent is already sent; in this
						// branch bRet and the leave log are never reached.
						System.exit(0);
					}else{
						ActivityManager activityManager = (ActivityManager) CActivityBase.this
								.getSystemService(ACTIVITY_SERVICE);
						activityManager.restartPackage(getPackageName());
					}
					bRet = true;
					break;
				case Constants.EVENT_GLOBE_SDCARD_UNMOUNTED:
					if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onEvent Debug|sdcard unmounted");

					this.m_oProcessDialog = new WidgetManagerProcessDialog(this);
					this.m_oProcessDialog.show();
					this.m_oProcessDialog.setTitle(R.string.sdcard_unmounted);

					if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onEvent Debug|put exit event delayed");
					// Queues EVENT_GLOBE_EXIT with a delay value of 3000, so the exit case above
					// later runs through this same onEvent.
					this.putEvent(Constants.EVENT_GLOBE, Constants.EVENT_GLOBE_EXIT, 0, null, 3000);
					bRet = true;
					break;
			}
		}

		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "onEvent Leave|bRet=" + bRet);
		return (bRet);
	}

	public final boolean enableEvent(boolean bEnable) {
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "enableEvent Enter|bEnable=" + bEnable);

		boolean bRet = false;

		// Gives false when no helper exists, otherwise whatever the helper returns.
		if (null != this.m_oEventUtil) {
			bRet = this.m_oEventUtil.enableEvent(bEnable);
		}

		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "enableEvent Leave|bRet:" + bRet);
		return (bRet);
	}

	public final boolean putEvent(int iWhat, int iArg1, int iArg2, Object oArg,
			int iDelayed) {
		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "putEvent Enter|");

		boolean bRet = false;

		// iDelayed is passed through unchanged; the sdcard case above passes 3000.
		if (null != this.m_oEventUtil) {
			bRet = this.m_oEventUtil.putEvent(iWhat, iArg1, iArg2, oArg, iDelayed);
		}

		if (CActivityBase.LOG) Log.d(CActivityBase.TAG, "putEvent Leave|bRet=" + bRet);
		return (bRet);
	}

	/**
	 * Checks at most the first 30 running services returned by ActivityManager and stops at the
	 * first whose class name equals UpdateWidgetService's; for example, a match in the third entry
	 * returns true after three comparisons, and a service outside those 30 counts as not running.
	 */
	protected boolean isrunserviceWorked() {
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) this
				.getApplicationContext().getSystemService(ACTIVITY_SERVICE))
				.getRunningServices(30);
		boolean wasrunning = false;
		for (int i = 0; i < runningService.size(); i++) {
			String str = runningService.get(i).service.getClassName()
					.toString();
			if (str.equals(UpdateWidgetService.class.getName())) {
				wasrunning = true;
				break;
			}
		}
		return wasrunning;
	}
}
