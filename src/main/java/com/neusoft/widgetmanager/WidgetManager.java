/*
 * Launcher activity that prepares the widget environment under the app's files directory and then
 * opens WidgetManagerFrame. On first run it creates the directories, copies the widget XML from
 * assets, reads the page and dock widget lists, saves them to the database and installs the
 * built-in widgets. On later runs it compares the app's versionName with the stored version of the
 * store widget. If the app is newer, it repeats that setup after uninstalling the old store
 * folder; otherwise it only sets the paths, cleans the installed folder and reloads the lists from
 * the database. Every path ends in update(), which shows a blocking lock dialog instead of the
 * frame when the database holds the lock keyword.
 */
package com.neusoft.widgetmanager;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.neusoft.API.Service.PushService;
import com.neusoft.widgetmanager.activity.CActivityBase;
import com.neusoft.widgetmanager.activity.WidgetManagerFrame;
import com.neusoft.widgetmanager.common.util.Constants;
import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.common.util.HttpClientUtil;
import com.neusoft.widgetmanager.common.util.SdCardUtil;
import com.neusoft.widgetmanager.common.util.WidgetManagerEnvironmentUtil;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;
import com.neusoft.widgetmanager.entity.WidgetContainerStruct;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.security.DecodeFiles;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;
import com.neusoft.widgetmanager.system.impl.InstallWidgetServiceImpl;
import com.neusoft.widgetmanager.system.install.InstallMonitor;
import com.neusoft.widgetmanager.update.entity.WidgetManagerEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public class WidgetManager extends CActivityBase implements Observer {

	private static final String TAG = "WidgetManager";
	private static final boolean LOG=true;
	
	/**
	 * Set in onCreate: false when Build.VERSION.RELEASE contains "2.1" (for example "2.1-update1")
	 * and true for any other release string.
	 */
	public static boolean VersionReleaseIs22 = false;
	
	private DatabaseHelper databaseHelper;
	/**
	 * Overwritten by each lookup in saveWidgetToDatabase, so it only holds the result for the last
	 * entity saved.
	 */
	private boolean haswidget = true;
	private String updatetime = "";

	/**
	 * For each entity, the flag "page" sets location "page" and any other flag sets "dock". It
	 * then resets currentversion to "0", stamps the current time in milliseconds and either
	 * updates the row with the same uuid or inserts a new one. A null or empty list does nothing.
	 */
	private void  saveWidgetToDatabase(LinkedList<WidgetEntity> lstEntity, String flag) {
		if (lstEntity == null || lstEntity.size() == 0) {
			return;
		}
		WidgetEntity widgetEntity;
		for (int i = 0; i < lstEntity.size(); i++) {
			widgetEntity = lstEntity.get(i);
			if ("page".equals(flag)) {
				widgetEntity.setLocationflag("page");
			} else {
				widgetEntity.setLocationflag("dock");
			}
			widgetEntity.setCurrentversion("0");
			// A new timestamp is taken for each entity, so entities in one call can get different
			// update times.
			Date date = new Date();
			updatetime = String.valueOf(date.getTime());
			widgetEntity.setIntUpdateTimes(updatetime);

			String period = widgetEntity.getPeriod();
			widgetEntity.setPeriod(period);
			
			// This uuid check decides between update and insert, so running setup again for a
			// known uuid updates its row instead of adding a second one.
			haswidget = databaseHelper.hasInstallationWidget(widgetEntity.getStrUuid());
			if (haswidget) {

				databaseHelper.updateWidgetEntityVersion(widgetEntity, widgetEntity.getStrUuid(), updatetime);
			} else {

				databaseHelper.saveWidgetEntity(widgetEntity);
			}
		}
	}
	
	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WidgetManagerEntity widgetManagerEntity = new WidgetManagerEntity();
		widgetManagerEntity.setName("widgetManager");
		widgetManagerEntity.setVersion(1);
		widgetManagerEntity.setWidgetId("1111");
		// The database name is "widgetManager" and its version comes from the entity set above
		// (1).
		databaseHelper = DatabaseHelper.getInstance(this, "widgetManager", null, widgetManagerEntity.getVersion());
		// initalize the application context.
		HttpClientUtil.initalize(getApplicationContext());
		SdCardUtil.initalize(getApplicationContext());
		
		// The check is a substring test, not a comparison of versions.
		if (Build.VERSION.RELEASE.contains("2.1")) {
			WidgetManager.VersionReleaseIs22 = false;
		} else {
			WidgetManager.VersionReleaseIs22 = true;
		}
		
		// widgetmanager system install directory.
		// get the files dir path from the context.
		String strRootPath = getApplicationContext().getFilesDir().getAbsolutePath();

		// append the directory separator.
		strRootPath = FileUtils.appendDirSeparator(strRootPath);

		// check the system installed status
		if (!WidgetManagerEnvironmentUtil.isInstalled(strRootPath)) {
			if (LOG)Log.d(TAG + ".onCreate: ", "start create system environment.");
			// set the root path.
			SystemEnvironmentHolder.getInstance().setStrRootPath(strRootPath);
			// create the environment of the system.
			WidgetManagerEnvironmentUtil.createEnvironmentDirs();
			// copy the installed widget xml from assets to config directory.
			WidgetManagerEnvironmentUtil.copyXmlInstalledWidget(getAssets());
			if (LOG)Log.d(TAG + ".onCreate: ", "create environment successfully.");
			if (LOG)Log.d(TAG + ".onCreate: ", "ready to install build-in widgets.");
			// read the widget info from the config directory.
			try {
				// let the current activity observe the install monitor
				InstallMonitor.getInstance().addObserver(this);
				// Reading the XML fills the WidgetContainerStruct in SystemEnvironmentHolder that
				// the next lines read. initDataBase runs before those lists are saved.
				WidgetManagerEnvironmentUtil.acuqireWidgetInfoFromXml();
				databaseHelper.initDataBase();
				LinkedList<WidgetEntity> lstPageEntity = SystemEnvironmentHolder.getInstance().getWidgetContainerStruct().getLstPageEntity();
				LinkedList<WidgetEntity> lstDockEntity = SystemEnvironmentHolder.getInstance().getWidgetContainerStruct().getLstDockEntity();
				saveWidgetToDatabase(lstPageEntity, "page");
				saveWidgetToDatabase(lstDockEntity, "dock");
				// install the build-in widgets.
				boolean bInstallResult = WidgetManagerEnvironmentUtil.installBuildInWidget(getAssets());
				// A false result opens the frame at once. With a true result, the frame opens only
				// if InstallMonitor notifies this observer.
				if (!bInstallResult) {
					update(null, null);
				}
			} catch (IOException e) {
				Log.e(TAG + ".onCreate: ", "got exception.", e);
				// Rethrown unchecked, so activity creation fails instead of going on with a partly
				// built environment.
				throw new RuntimeException(e);
			}
		} else {

			String versionName = "";

			try {
				PackageManager manager = WidgetManager.this.getPackageManager();
				PackageInfo info = manager.getPackageInfo(WidgetManager.this.getPackageName(), 0);
				versionName = info.versionName;
				// If no store widget is found, the rest of this branch is skipped and no frame is
				// opened.
				WidgetEntity store = databaseHelper.getWidgetEntityByWidgetId("W3NeuCEAIR00STORE");
				if (store != null) {
				String version = store.getStrVersion();
				// Both values are parsed as whole numbers. A value such as "1.0" throws
				// NumberFormatException, which is caught below and only printed, so the frame is
				// not opened.
				int enginevesion = Integer.parseInt(String.valueOf(versionName));
				int storeversion = Integer.parseInt(String.valueOf(version));

				if (versionName!=null) {
					// For example, app version 3 and store version 2 take the reinstall path,
					// while equal or lower values take the path that reuses existing data.
					if(enginevesion > storeversion){
						
							// The root path is stored here because the first-run branch, which
							// otherwise sets it, did not run.
							SystemEnvironmentHolder.getInstance().setStrRootPath(strRootPath);
							// create the environment of the system.
							WidgetManagerEnvironmentUtil.createEnvironmentDirs();
							// copy the installed widget xml from assets to config directory.
							WidgetManagerEnvironmentUtil.copyXmlInstalledWidget(getAssets());
							
							InstallMonitor.getInstance().addObserver(this);
							WidgetManagerEnvironmentUtil.acuqireWidgetInfoFromXml();
							
							LinkedList<WidgetEntity> lstPageEntity = SystemEnvironmentHolder.getInstance().getWidgetContainerStruct().getLstPageEntity();
							LinkedList<WidgetEntity> lstDockEntity = SystemEnvironmentHolder.getInstance().getWidgetContainerStruct().getLstDockEntity();
							
							InstallWidgetServiceImpl installWidgetServiceImpl = new InstallWidgetServiceImpl();
							// remove the outdated store widget before reinstalling
							installWidgetServiceImpl.UnInstallWidget(store.getStrInstalledFolder());
							
							saveWidgetToDatabase(lstPageEntity, "page");
							saveWidgetToDatabase(lstDockEntity, "dock");
							
							boolean bInstallResult = WidgetManagerEnvironmentUtil.installBuildInWidget(getAssets());
							// The container is rebuilt from the database rows after the save,
							// replacing the lists read from the XML in the holder.
							WidgetContainerStruct widgetContainerStruct = new WidgetContainerStruct();
							widgetContainerStruct.setLstPageEntity(databaseHelper.getWidgetEntitys("page"));
							widgetContainerStruct.setLstDockEntity(databaseHelper.getWidgetEntitys("dock"));
							SystemEnvironmentHolder.getInstance().setWidgetContainerStruct(widgetContainerStruct);
							// as on first run, a false result opens the frame here
							if (!bInstallResult) {
								update(null, null);
							}
					}else{
						
							// set the system config path.
							String strConfigPath = strRootPath + Constants.CONF_PATH;
							strConfigPath = FileUtils.appendDirSeparator(strConfigPath);
							SystemEnvironmentHolder.getInstance().setStrSystemConfPath(strConfigPath);
							// set the system installed path.
							String installedPath = strRootPath + Constants.INSTALLED_PATH;
							installedPath = FileUtils.appendDirSeparator(installedPath);
							SystemEnvironmentHolder.getInstance().setStrSystemInstalledPath(installedPath);
							// set the system temporary path.
							String strTmpPath = strRootPath + Constants.TMP_PATH;
							strTmpPath = FileUtils.appendDirSeparator(strTmpPath);
							SystemEnvironmentHolder.getInstance().setStrSystemTmpPath(strTmpPath);
			
							try {
								// The installed folder is cleaned before the page and dock lists
								// are reloaded from the database and the frame is opened.
								DecodeFiles.delFilesByCtlsInPath(SystemEnvironmentHolder.getInstance().getStrSystemInstalledPath());
								WidgetContainerStruct widgetContainerStruct = new WidgetContainerStruct();
								widgetContainerStruct.setLstPageEntity(databaseHelper.getWidgetEntitys("page"));
								widgetContainerStruct.setLstDockEntity(databaseHelper.getWidgetEntitys("dock"));
								SystemEnvironmentHolder.getInstance().setWidgetContainerStruct(widgetContainerStruct);
								update(null, null);
							} catch (Exception e) {
								Log.e(TAG + ".onCreate: ", "got exception.", e);
								// This RuntimeException is itself caught by the outer catch below,
								// so it is only printed and onCreate returns normally.
								throw new RuntimeException(e);
							}
						}
					}
				}
				} catch (Exception e) {
					// Any failure in this branch, such as a missing package entry or a version
					// that does not parse, is printed and no frame is opened.
					e.printStackTrace();
				}
		}
	}
    /**
     * Scans at most 30 running services and returns true on the first one whose class name matches
     * PushService.
     */
    protected boolean isPushserviceWorked() {

		// check whether the push service is running
		boolean isExist = false;
        
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
        
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(30); 
        
        for(int i = 0; i<runningService.size(); i++) 
        {
            String classname = runningService.get(i).service.getClassName().toString();
          
            if (classname.equals(PushService.class.getName())) 
            { 
              isExist = true; 
              return isExist; 
            }
        }

		return isExist;
	}
    
	/**
	 * The lock is on when the stored keyword equals Constants.MANAGER_LOCK. Then the dialog is
	 * shown and true is returned. An exception while reading the keyword is swallowed and counts
	 * as unlocked.
	 */
	private boolean lockManager() {
		Log.v(TAG, "lockManager");
		try {
			String keyword = databaseHelper.getLockKeyWord();
			Log.i("lockManager", keyword);
			if (Constants.MANAGER_LOCK.toString().equals(keyword)) {
				Dialog();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void Dialog() {
		// The dialog cannot be cancelled, and its only button finishes the activity, so a locked
		// manager never reaches the frame from here.
		new AlertDialog.Builder(WidgetManager.this).setTitle(R.string.lock_manager_title).setMessage(R.string.lock_manager_body)
				.setPositiveButton(R.string.lock_manager_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).setCancelable(false).show();
		return;
	}

	/**
	 *  Opens the widget manager frame unless the manager is locked.
	 */
	public void update(Observable observable, Object data) {
		if (LOG)Log.d("WidgetManagerFrame.update: ", "notify the build-in widget has been installed completely.");

		
		// Notifications from InstallMonitor and direct calls from onCreate both pass through this
		// check; the observable and data arguments are not used.
		if(!lockManager()){
			Intent intent = new Intent(WidgetManager.this, WidgetManagerFrame.class);
			startActivity(intent);
		}

	}
	
	/**
	 * Like the lifecycle overrides below, this only calls super and logs the event at error level.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("onRestart----", "onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("onStart----", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("onStop----", "onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume----", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause----", "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("onDestroy----", "onDestroy");
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// No extra handling of configuration changes is done beyond what the superclass does.
		super.onConfigurationChanged(config);
	}

}
