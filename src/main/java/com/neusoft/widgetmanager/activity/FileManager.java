/*
 * Lists the .wgt files in the external storage root and, when one is tapped, passes its path to
 * UpdateWidgetService for installation while a process dialog shows. The service answers with a
 * widget.filemanager broadcast to the ManagerBroadcastReceiver registered in onCreate. That
 * receiver calls ReceiverCallback to release the click lock, close the dialog, store an
 * ApplicationParcelable, or delete the installed file and refresh the list. flagClick lets only
 * one install run at a time. The same EVENT_GLOBE exit and sdcard-unmounted handling as in
 * CActivityBase is repeated here, with a lighter exit on the VersionReleaseIs22 path.
 */
package com.neusoft.widgetmanager.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.WidgetManager;
import com.neusoft.widgetmanager.common.parcelable.ApplicationParcelable;
import com.neusoft.widgetmanager.common.util.ActivityUtil;
import com.neusoft.widgetmanager.common.util.CEventUtil;
import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.service.UpdateWidgetService;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;
import com.neusoft.widgetmanager.update.entity.EngineUpdateEntity;
import com.neusoft.widgetmanager.common.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManager extends ListActivity implements CEventUtil.IEvent, ManagerBroadcastReceiver.ICallback {
	private static final String TAG = "FileManager";
	private static final boolean LOG = true;

	/**
	 * Names of the listed .wgt files in display order, so a list position indexes directly into
	 * it; replaced whenever fillFileList gets a non-empty array.
	 */
	private List<String> items = null;

	private ManagerBroadcastReceiver widgetManagerReceiver = null;

	private WidgetEntity updateWidgetEntity = null;

	private CEventUtil mEventUtil;

	private boolean overIntallation = false;

	/**
	 * Click lock: set when a tap starts an install attempt, and cleared by the receiver's
	 * flagClick callback or by the low-memory branch; while it is true, taps are ignored.
	 */
	private boolean flagClick = false;

	/**
	 * Called by ManagerBroadcastReceiver with an action and a flag; several actions may arrive for
	 * one broadcast, so each check is an independent if, and actions not matched here, such as
	 * installwidget, are ignored.
	 */
	public void ReceiverCallback(String act, String flag, Intent intent) {
		if ("flagClick".equals(act)) {
			this.flagClick = "true".equals(flag);
		}
		// Assumes onListItemClick created and showed the dialog before the broadcast arrived.
		if ("dialog".equals(act) && "close".equals(flag)) {
			dialog.dismiss();
		}
		if ("applicationParcelable".equals(act)
				&& "setapplicationParcelable".equals(flag)) {
			this.applicationParcelable = (ApplicationParcelable) intent
					.getParcelableExtra("application_parcelable");
		}
		// After a successful install, the tapped file is deleted, the list is rebuilt from the
		// storage root and click_File is cleared.
		if ("fresh".equals(act)) {
			FileUtils.deleteFile(click_File);
			this.freshFileList();
			click_File = null;
		}
	}

	private WidgetManagerProcessDialog dialog;

	private DatabaseHelper dbHelper;

	/**
	 * Absolute path of the last tapped widget file, built as the storage root plus the item name.
	 */
	private String installPath;

	private ApplicationParcelable applicationParcelable = null;

	private IntentFilter intentFilter = new IntentFilter();

	/**
	 * File of the last tapped item; set in onListItemClick and deleted by the fresh callback.
	 */
	private File click_File = null;

	public FileManager() {
		mEventUtil = new CEventUtil(this);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.e(FileManager.TAG, "onCreate Enter|");
		// When SystemEnvironmentHolder has no widget container struct, the activity finishes and
		// opens WidgetManager in its place, so no receiver is registered on this path.
		if(SystemEnvironmentHolder.getInstance().getWidgetContainerStruct()==null){
			Log.e(FileManager.TAG, "FileManager exception Enter|");
			finish();
			Intent intent = new Intent(this,WidgetManager.class);
			startActivity(intent);
		}else {
		ActivityUtil.add(this);
		this.enableEvent(true);

		dbHelper = DatabaseHelper.getInstance(null, null, null, -1);

		setContentView(R.layout.directory_list);
		freshFileList();
		// The receiver gets both the callback, for state changes, and the activity, which it uses
		// to show dialogs and stop the service.
		widgetManagerReceiver = new ManagerBroadcastReceiver();
		widgetManagerReceiver.setCallback(this);
		widgetManagerReceiver.setActivity(this);
		// Listens only for widget.filemanager, the same string sent to the service as broadflag in
		// onListItemClick.
		intentFilter.addAction("widget.filemanager");
		registerReceiver(widgetManagerReceiver, intentFilter);
		}
	}

	/**
	 * Lists the storage root; if listFiles gives null or an empty array, fillFileList returns
	 * early and the current list stays as it was.
	 */
	private void freshFileList() {
		String strRootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		File file = new File(strRootPath);

		Log.d("FileList.onCreate: ", "root path " + strRootPath);
		Log.d("FileList.onCreate: ", "file exist? " + file.exists());
		Log.d("FileList.onCreate: ", "file is directory? " + file.isDirectory());

		File[] arrFile = file.listFiles();

		fillFileList(arrFile);
	}

	public void onConfigurationChanged(Configuration cfg) {
		super.onConfigurationChanged(cfg);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (FileManager.LOG)
			Log.d(FileManager.TAG, "onWindowFocusChanged Enter|hasFocus="
					+ hasFocus);

		if (hasFocus) {
			if (FileManager.LOG)
				Log.d(FileManager.TAG, "onWindowFocusChanged Debug|");
			CEventUtil.setCurrentFocus(this);
			ActivityUtil.setCurrentFocus(this);
		}

		if (FileManager.LOG)
			Log.d(FileManager.TAG, "onWindowFocusChanged Leave|");
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.v(FileManager.TAG, "finalize");
	}

	@Override
	public void onLowMemory() {
		Log.v(FileManager.TAG, "onLowMemory");
		super.onLowMemory();
		// Shows the LOWMEMORY_MESSAGE dialog, which onCreateDialog builds the first time it is
		// needed.
		showDialog(Constants.LOWMEMORY_MESSAGE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case Constants.AREADY_INSTALLATION_THIS_WIDGET: {
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.has_installation)
					.setMessage(R.string.has_installation_body).create();
		}
			break;
		case Constants.SUCCESSFUL_INSTALLATION: {
			dialog = new AlertDialog.Builder(this).setTitle(R.string.success)
					.setMessage(R.string.success_message).create();
		}
			break;
		case Constants.WRONG_WIDGET: {
			dialog = new AlertDialog.Builder(this).setTitle(R.string.fail)
					.setMessage(R.string.wrong_widget).create();
		}
			break;
		case Constants.MIN_MEMORY_SIZE_FLAG: {
			dialog = new AlertDialog.Builder(this).setTitle(R.string.size)
					.setMessage(R.string.size_message).create();
		}
			break;
		case Constants.LOWMEMORY_MESSAGE:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.lowmenory_message).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.v("FileManager------------", "onItemClick");
		Log.v("FileManager------NativeHeapSize",
				String.valueOf(Debug.getNativeHeapSize()));
		Log.v("FileManager------NativeHeapAllocatedSize",
				String.valueOf(Debug.getNativeHeapAllocatedSize()));
		Log.v("FileManager------NativeHeapFreeSize",
				String.valueOf(Debug.getNativeHeapFreeSize()));
		// flagClick is set before any other work, so a second tap during an install is dropped.
		if (!this.flagClick) {
			flagClick = true;
			int selectionRowID = position;

			// Free internal memory, compared against the minimum below and also sent to the
			// service as size.
			long totalSize = FileUtils.getAvailableInternalMemorySize();
			File file = new File(items.get(selectionRowID));

			if (file.isDirectory()) {
				fillFileList(file.listFiles());
			} else {

				String filname = items.get(selectionRowID);
				String strRootPath = Environment
						.getExternalStorageDirectory().getAbsolutePath();

				// For example, root /mnt/sdcard and item clock.wgt give /mnt/sdcard/clock.wgt.
				strRootPath = strRootPath + "/" + filname;
				installPath = strRootPath;
				click_File = new File(installPath);

				// Installation needs at least 8 MB of free internal memory
				if (totalSize < 8192 * 1024L) {
					// 8192 * 1024 is 8388608; with 5000000 free, this shows the size dialog and
					// releases the lock here, because no service reply will come.
					showDialog(Constants.MIN_MEMORY_SIZE_FLAG);
					flagClick = false;
				} else {

					// The dialog stays up until the receiver's dialog close callback; the service
					// gets the installFromFileManager command, the path, the free size and the
					// action to broadcast its reply on.
					this.dialog = new WidgetManagerProcessDialog(this);

					dialog.show();
					Intent updateservceIntent = new Intent(this,
							UpdateWidgetService.class);
					updateservceIntent.putExtra("commond",
							"installFromFileManager");
					updateservceIntent.putExtra("filepath", strRootPath);
					updateservceIntent.putExtra("size", totalSize);
					updateservceIntent
							.putExtra("broadflag", "widget.filemanager");
					startService(updateservceIntent);
				}
			}
		}
	}

	/**
	 * Copies fields from updateWidgetEntity into a new EngineUpdateEntity, fixing the current
	 * version to 0 and the location page to page; updateWidgetEntity must be non-null before this
	 * is called.
	 */
	private EngineUpdateEntity getEngineUpdateEntity() {
		EngineUpdateEntity engineUpdateEntity = new EngineUpdateEntity();
		engineUpdateEntity.setWidgetEntity(this.updateWidgetEntity);
		engineUpdateEntity.setVersionLabel(updateWidgetEntity.getStrVersion());
		engineUpdateEntity.setWidgetName(updateWidgetEntity.getStrName());
		engineUpdateEntity.setStrUUId(updateWidgetEntity.getStrUuid());
		engineUpdateEntity.setPeriod(updateWidgetEntity.getPeriod());
		engineUpdateEntity.setStrContent(updateWidgetEntity.getStrContent());
		engineUpdateEntity.setStrFilename(updateWidgetEntity.getStrFilename());
		engineUpdateEntity.setWidgetInstallFolder(updateWidgetEntity
				.getStrInstalledFolder());
		engineUpdateEntity.setDownloadUrl(updateWidgetEntity.getStrUpdate());
		engineUpdateEntity.setVersionLabel(updateWidgetEntity.getStrVersion());
		engineUpdateEntity.setCurrentversion("0");
		engineUpdateEntity.setLocationpage("page");

		return engineUpdateEntity;
	}

	/**
	 * Same listing as freshFileList: reads the storage root and passes its entries to
	 * fillFileList.
	 */
	private void fillFromRoot() {
		String name = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		Log.d("FileList.onCreate: ", "name path " + name);
		String strRootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		File file = new File(name);

		Log.d("FileList.onCreate: ", "root path " + strRootPath);
		Log.d("FileList.onCreate: ", "file exist? " + file.exists());
		Log.d("FileList.onCreate: ", "file is directory? " + file.isDirectory());

		File[] arrFile = file.listFiles();

		fillFileList(arrFile);
	}

	/**
	 * Keeps only regular files whose text from the last dot onward is .wgt, ignoring case, so
	 * Clock.WGT is kept but a.wgt.bak and names without a dot are dropped; directories are never
	 * added.
	 */
	private void fillFileList(File[] files) {
		if (null == files || 0 == files.length) {
			Log.e("FileBrowser.fillFileList", "target file is null.");
			return;
		}

		items = new ArrayList<String>();
		for (File file : files) {
			if (file.isFile()) {
				int dotPos = file.getName().lastIndexOf(".");
				if (dotPos >= 0) {
					String sFileext = file.getName()
							.substring(dotPos, file.getName().length());
					if (null != sFileext && ".wgt".equalsIgnoreCase(sFileext)) {
						items.add(file.getName());
					}	
				}
			}
		}
		ArrayAdapter<String> fileAdapter = new ArrayAdapter<String>(this,
				R.layout.file_row, items);
		setListAdapter(fileAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.e(FileManager.TAG, "onDestroy Enter|");

		// Null when onCreate took the early-finish path, so the receiver is unregistered only if
		// it was registered.
		if (null != widgetManagerReceiver) {
			unregisterReceiver(widgetManagerReceiver);
		}

		ActivityUtil.remove(this);

		Log.e(FileManager.TAG, "onDestroy Leave|");
	}

	@Override
	public void onBackPressed() {
		Log.v("FileManager-------", "onBackPressed");
		// Sets result code 2 with no data for the activity that started this one, then finishes.
		setResult(2, null);
		super.onBackPressed();
		finish();
	}

	/**
	 * Matches CActivityBase.onEvent, except that on the VersionReleaseIs22 path exit only brings
	 * the home screen forward and finishes this activity.
	 */
	public boolean onEvent(int iWhat, int iArg1, int iArg2, Object oArg) {
		if (FileManager.LOG)
			Log.d(FileManager.TAG, "onEvent Enter|iWhat=" + iWhat + ", iArg1="
					+ iArg1 + ", iArg2=" + iArg2);

		boolean bRet = false;

		if (Constants.EVENT_GLOBE == iWhat) {
			switch (iArg1) {
			case Constants.EVENT_GLOBE_EXIT:
				if (FileManager.LOG)
					Log.d(FileManager.TAG, "onEvent Debug|exit event");
				if (WidgetManager.VersionReleaseIs22) {
					
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
					this.finish();
				}else{
				ActivityManager activityManager = (ActivityManager) FileManager.this
						.getSystemService(ACTIVITY_SERVICE);
				activityManager.restartPackage(getPackageName());
				}
				bRet = true;
				break;
			case Constants.EVENT_GLOBE_SDCARD_UNMOUNTED:
				if (FileManager.LOG)
					Log.d(FileManager.TAG, "onEvent Debug|sdcard unmounted");

				this.dialog = new WidgetManagerProcessDialog(this);
				this.dialog.show();
				this.dialog.setTitle(R.string.sdcard_unmounted);

				if (FileManager.LOG)
					Log.d(FileManager.TAG,
							"onEvent Debug|put exit event delayed");
				// The delayed exit event comes back through mEventUtil into this method and runs
				// the exit case above.
				this.putEvent(Constants.EVENT_GLOBE, Constants.EVENT_GLOBE_EXIT, 0,
						null, 3000);
				bRet = true;
				break;
			}
		}

		if (FileManager.LOG)
			Log.d(FileManager.TAG, "onEvent Leave|");
		return bRet;
	}

	/**
	 * Same forwarding as in CActivityBase: false when there is no helper.
	 */
	public final boolean enableEvent(boolean bEnable) {
		if (FileManager.LOG)
			Log.d(FileManager.TAG, "enableEvent Enter|bEnable=" + bEnable);

		boolean bRet = false;

		if (null != mEventUtil) {
			bRet = mEventUtil.enableEvent(bEnable);
		}

		if (FileManager.LOG)
			Log.d(FileManager.TAG, "enableEvent Leave|bRet:" + bRet);
		return bRet;
	}

	public final boolean putEvent(int iWhat, int iArg1, int iArg2, Object oArg,
			int iDelayed) {
		if (FileManager.LOG)
			Log.d(FileManager.TAG, "putEvent Enter|");

		boolean bRet = false;

		if (null != mEventUtil) {
			bRet = mEventUtil.putEvent(iWhat, iArg1, iArg2, oArg, iDelayed);
		}

		if (FileManager.LOG)
			Log.d(FileManager.TAG, "putEvent Leave|bRet=" + bRet);
		return bRet;
	}
}
