/*
 * Shows installed widgets as paged icon grids in a view flipper, plus a dock grid, and runs
 * launching, updating, uninstalling and engine self-update through UpdateWidgetService. User
 * actions such as taps, long presses, menu results and dialog buttons send command intents to the
 * service. The service answers with "widget.update" broadcasts, which WidgetManagerReceiver
 * handles by picking the next step. Next steps are dispatched by name through processEvent, which
 * uses reflection to find a method taking a HashMap, so every "eventflag" string must match a
 * method name in this class. Most state is static and outlives one activity instance; a non-null
 * mApplicationContext marks that one-time setup has already run.
 */
package com.neusoft.widgetmanager.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.neusoft.API.Widget.Device.ceair;
import com.neusoft.widgetmanager.R;
import com.neusoft.widgetmanager.WidgetManager;
import com.neusoft.widgetmanager.adapter.ImageAdapter;
import com.neusoft.widgetmanager.common.parcelable.ApplicationParcelable;
import com.neusoft.widgetmanager.common.util.ActivityUtil;
import com.neusoft.widgetmanager.common.util.CEventUtil;
import com.neusoft.widgetmanager.common.util.DateUtil;
import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.common.util.WebViewStruct;
import com.neusoft.widgetmanager.common.view.WidgetManagerViewFlipper;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;
import com.neusoft.widgetmanager.entity.WidgetContainerStruct;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.security.DecodeFiles;
import com.neusoft.widgetmanager.service.UpdateWidgetService;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;
import com.neusoft.widgetmanager.system.impl.InstallWidgetServiceImpl;
import com.neusoft.widgetmanager.update.EngineUpdate;
import com.neusoft.widgetmanager.update.entity.EngineUpdateEntity;
import com.neusoft.widgetmanager.common.util.Constants;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * class: WidgetManagerFrame
 * 
 * @Description: widget manager main activity, it will display all of installed widgets
 * 
 *               <p>
 *               Main flows as below , 1)update 2)unstall 3)Displays 4)driven widget
 * 
 *               Widget manager activity, It displays all installed widgets' icon. Also provides update and unstall menu feature. After
 *               click icon, it will start widget and invoked web view try to make widgets.
 */
public class WidgetManagerFrame extends CActivityBase implements GestureDetector.OnGestureListener {

    private static final String TAG = "WidgetManagerFrame";

    /**
     * Gates only the debug output in the init and lifecycle methods; the other log calls ignore
     * it.
     */
    private static final boolean LOG = true;

    // #region application context
    /**
     * application context
     */
    private static Context applicationContext = null;
    
    /**
     * WidgetManager database helper
     */
    private static DatabaseHelper databaseHelper = null;


    /**
     * WidgetManagerFrame
     */
    private static WidgetManagerFrame m_oWidgetManagerFrame = null;
    
    /**
     * old code temp definitio
     */
    private static int m_iCurrentPageNum = -1;
    
    /**
     * WidgetManager widget structure, it's inculded all widget information
     */
    private static WidgetContainerStruct mWidgetContainer = null;
    
    /**
     * use gridview to displays various icons for widget
     */
    private static GridView mPageGridView = null;
    
    /**
     * Dock grid, inflated in setListeners and added to the root layout; refreshPageDock later
     * swaps its adapter.
     */
    private static GridView mDockGridview = null;
    
    /**
     * similar to mWidgetContainer local variable
     */
    private static LinkedList<WidgetEntity> mLstPageEntity = null;
    
    /**
     * Dock entities read from the container in setViews and refreshPageDock; dock indexes from
     * clicks and menus are looked up in this list.
     */
    private static LinkedList<WidgetEntity> mLstDockEntity = null;
    
    /**
     * page information of the page widgets
     */
    private static Page mPage = null;
    
    private static String mManagerVersion = null;

    /**
     * Parcel that came with the service's latest broadcast; the update, install and start
     * follow-ups read their EngineUpdateEntity from it, so a broadcast must have set it before
     * they run.
     */
    private static ApplicationParcelable mApplicationParcelable  = null;
    
    /**
     * Application context; while it is null, onCreate has not yet done the one-time setup in this
     * process, and that is how onCreate decides isFirst.
     */
    private static Context mApplicationContext = null;
    
    /**
     * WidgetManager database helper
     */
    private static DatabaseHelper mDatabaseHelper = null;
       
    /**
     * Shared argument map for processEvent, used by the receiver and the dialogs; each caller
     * clears it before putting "eventflag", so keys left by an earlier event never reach the next
     * handler.
     */
    private static HashMap mHashMap = new HashMap();
    
    /**
     * Adapter of the page grid where the last accepted long press happened; it is notified after
     * an uninstall reply so that grid redraws.
     */
    private static ImageAdapter mImageAdapter = null;
  
    /**
     * Widget the current update or start flow works on; set by a page tap, a menu update request
     * or the engine check, and read later by the install, not-install and exit handlers.
     */
    private static WidgetEntity mUpdateWidgetEntity = null;
    
    /**
     * True while a page tap's check-before-start flow runs; the receiver uses it to decide whether
     * to start the widget after an update result, and startWidgetByWebView clears it.
     */
    private static boolean mAutoUpdate = false;
    
    /**
     * Records that a page tap showed the wait dialog because the widget was not cached; result 2
     * closes that dialog before showing the remote-updating one.
     */
    private static boolean isdialog = false;
    
    /**
     * Set while a widget is being started; the dock click handler ignores taps while it is true,
     * and most receiver results clear it again.
     */
    private static boolean mStartWidgetFlag = false;
    
    /**
     * True while the engine itself is being updated; result 2 then asks through
     * REMOTE_UPDATE_ENGINE_DIALOG, and result 4 goes to installWidgetManager instead of
     * remoteInstallWidgetVersion.
     */
    private static boolean mIsUpdatingNEMS = false;
    
    /**
     * Index into the whole mLstPageEntity of the tapped page widget, kept until
     * startWidgetByWebView runs after the service answers.
     */
    private static int mSelectedWidgetId = -1;
    // #endregion
    
    
    /**
     * 
     * get WidgetManager gridview 
     * 
     * @param -- in --- no paramters
     * @return GridView WidgetManager gridview
     */
    public static GridView getWidgetManagerGriView() {
    	// Each pass of the loop in setViews overwrites this field, so it holds the grid of the
    	// last page.
    	return mPageGridView;
    }
    
    /**
     * 
     * init this activity static variable

     * @param -- in --- no paramters

     * @return int
     *          0- normal,not 0 - exception
     */
    private int initStatic()
    {
    	if (LOG)
    	{
    		Log.d(TAG, "initStatic Enter|");
    	}
    	// Stays -1 when setup has already run in this process, becomes 0 after a full first setup
    	// and -2 if any step throws.
    	int iRet = -1;
    	try
    	{
    		// The static context doubles as a run-once flag, so the block below runs at most once
    		// per process.
    		if(null == applicationContext)
    		{
    			applicationContext = this.getApplicationContext();
    			
    			//databaseHelper
    			databaseHelper = DatabaseHelper.getInstance(null, null, null, -1);
    			
    			// The widget container comes from the shared holder, and the page list below is
    			// the same list the rest of the class indexes into.
    			mWidgetContainer = SystemEnvironmentHolder.getInstance()
		         .getWidgetContainerStruct();
			
				mLstPageEntity = mWidgetContainer.getLstPageEntity();
				String strKey = SystemEnvironmentHolder.getInstance().getStrSystemInstalledPath();
				DecodeFiles.delFilesByCtlsInPath(strKey);
			
				// Registers a receiver for the "Menu Context broadcast" action, which
				// MenuContextReceiver turns into uninstall or update requests.
				menuContextReceiver = new MenuContextReceiver();
				IntentFilter menuContext_intentFilter = new IntentFilter();
				menuContext_intentFilter.addAction("Menu Context broadcast");
				registerReceiver(menuContextReceiver, menuContext_intentFilter);
				
				//set activity focus
		        CEventUtil.setCurrentFocus(this);
		        ActivityUtil.setCurrentFocus(this);
			
				  // Check device firmware version!
		        PackageManager manager = getPackageManager();
		        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
		        String packageName = info.packageName; //package name
		        String versionName = info.versionName; //version string
				
				// With no stored manager entity this is the first run, so one built by
				// getManagerInfo is saved. Otherwise the stored entity is refreshed when the
				// installed versionName differs from the stored version. Only then is the
				// engine-update check made.
				if(databaseHelper.getWidgetManagerEntity() == null){
						Log.i(TAG,"initStatic Debug| the first initiallizing");
					if(this.getManagerInfo()!= null){
						databaseHelper.saveWidgetManagerEntity(this.getManagerInfo());
					}
				}else{
					String strVersion = databaseHelper.getWidgetManagerVersion();
				    if (versionName != null && strVersion != null) {
				    	if (!versionName.equals(strVersion)) {
				    		Log.i(TAG, "initStatic Debug| update version,date");
				    		if (this.getManagerInfo() != null) {
								databaseHelper.upDateWidgetManagerEntity(this.getManagerInfo());
				    		}
				        }
				    }
				    
				    // When an engine update is due, it flags the update, takes the stored manager
				    // entity as the target, deletes any old package on the SD card and calls
				    // updateWidgetVersion with no map.
				    if (this.isTimeToUpdateEngine()) {
				    	Toast.makeText(this,
						        R.string.is_Time_To_Update_Engine, Toast.LENGTH_SHORT)
				            .show();
				        this.isUpdatingNEMS = true;
				        this.updateWidgetEntity = this.databaseHelper
				            .getWidgetManagerEntity();
				        this.deleteSDcardAPKfile();
				        this.updateWidgetVersion(null);
					}
				}
    			
    			iRet = 0;
    		}
    	}
    	catch(Exception ex)
    	{
    		iRet = -2;
    		Log.e(TAG,"initStatic Error|ex=" + ex);
    	}
    	
    	if (LOG)
    	{
    		Log.d(TAG, "initStatic Leave|iRet=" + iRet);
    	}
    	return iRet;
    }
    
    /**
	 * 
	 * init this activity
	 * 
	 * <p>mainly chech if intent bundle has needed information.
	 * 
	 * @param -- in --- no paramters
	 * 
	 * @return int 0 seccuss
	 */
    private int initThis()
    {
    	if (LOG)
    	{
    		Log.d(TAG, "initThis Enter|");
    	}
    	int iRet = -1;
    	
    	boolean bExistFlag = false;
    	try
    	{
    		// Reads the current intent, which onNewIntent replaces. A "commond" extra equal to
    		// "refreshManagerFrame" makes the page grids rebuild from the container.
    		Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			if(null != bundle)
	        {
	          String sComd = bundle.getString("commond");
	          if(null != sComd)
	          {
	            bExistFlag = sComd.equals("refreshManagerFrame");
	          }
	        }
			if(bExistFlag)
			{
				this.installedRefreshPage();
			}
			
			//force GC
			System.gc();
    	}
    	catch(Exception ex)
    	{
    		iRet = -2;
    		Log.e(TAG,"initThis Error|ex=" + ex);
    }
    	
    	if(LOG)
    	{
    		Log.d(TAG,"initThis Leave|iRet=" + iRet);
    	}
    	return iRet;
	}
    
  /**
   * 
   * activity life method: once the activity is first created, create the main views and set onclick listeners for 
   * start/add new/delete/uninstall object.
   * 
   * @param savedInstanceState - in - activity saved bundle status, this variable is not used
   * @return void
   */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        // The layout must be set before the views it holds (root, flipper, page-sign layout) are
        // looked up.
        this.setContentView(R.layout.activity_animation);       
        
        Log.e(TAG,"onCreate Enter|");
        
        // Without a widget container no pages can be built, so this activity finishes and starts
        // WidgetManager. No receivers are registered on that path, which is why onDestroy checks
        // both for null.
        if(SystemEnvironmentHolder.getInstance().getWidgetContainerStruct() == null){
        	Log.e(TAG, "WidgetManagerFrame exception Enter|");
        	this.finish();
			Intent intent = new Intent(this,WidgetManager.class);
			this.startActivity(intent);
        	return;
        }
        
        //set activity focus
        CEventUtil.setCurrentFocus(this);
        ActivityUtil.setCurrentFocus(this);
        
        // Root layout that setListeners adds the dock grid to.
        mFrameLayoutRoot = (ViewGroup) this.findViewById(R.id.relativeLayout);
        
        //set menuContext receiver
        menuContextReceiver = new MenuContextReceiver();
        // Registered before the try block, so it exists even if the setup below throws; onDestroy
        // unregisters it.
        IntentFilter menuContext_intentFilter = new IntentFilter();
        menuContext_intentFilter.addAction("Menu Context broadcast");
        registerReceiver(menuContextReceiver, menuContext_intentFilter);
        
        
        try {
        	boolean isFirst = false;
            // The static context is null only on the first creation in the process. Later
            // creations skip straight to building views and refresh the page signs instead.
            if (null == mApplicationContext) {
               //  set flag to true
            	isFirst = true;
            	
                mApplicationContext = getApplicationContext();
                
                mWidgetContainer = SystemEnvironmentHolder.getInstance()
                        .getWidgetContainerStruct();
                
                mLstPageEntity = mWidgetContainer.getLstPageEntity();
              
                // mPage splits the page list into fixed-size pages and tracks the 1-based current
                // page; because it is static, a re-created activity keeps the same current page.
                mPage = new Page(mLstPageEntity);
                // create dbhelper
                mDatabaseHelper = DatabaseHelper.getInstance(null, null, null,
                        -1); 
                
                //judge if quickoffice is installed
                String packangString = null;
				List<PackageInfo> packs = this.getPackageManager().getInstalledPackages(0); 
			    // Sets WebWidgetView.isQuickofficeInstall to 1 when any installed package name
			    // contains "com.qo.android".
			    for(int i=0;i<packs.size();i++) 
			    { 
			        PackageInfo p = packs.get(i); 
			        if (p.packageName.contains("com.qo.android")) {
			        	WebWidgetView.isQuickofficeInstall = 1;
			        }
			        packangString += p.packageName + "\n"; 
			    } 
                
                // Check manager version!
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        this.getPackageName(), 0);
                String packageName = info.packageName; //package name
                int versionCode = info.versionCode; //revision number
                String versionName = info.versionName; //version string
         
                // Same sequence as initStatic: save on first run, refresh on a version change,
                // then check the engine update. Here mIsUpdatingNEMS is set, so
                // updateWidgetVersion ignores the null map and queries with the stored manager
                // entity.
                if(null == mDatabaseHelper.getWidgetManagerEntity()){
                	Log.i("null==mDatabaseHelper.getWidgetManagerEntity()", "the first initiallizing");
					if(this.getManagerInfo()!= null){
						mDatabaseHelper.saveWidgetManagerEntity(this.getManagerInfo());
					}
				}else{
					String strVersion = mDatabaseHelper.getWidgetManagerVersion();
				    if(versionName != null && strVersion != null){
				    	if(!versionName.equals(strVersion)){
				    		Log.i("WidgetManagerFrame", "update version,date");
				    		if(this.getManagerInfo() != null){
				    			mDatabaseHelper.upDateWidgetManagerEntity(this.getManagerInfo());
				    		}
				        }
				    }
				    if(this.isTimeToUpdateEngine()){
					    Toast.makeText(this,R.string.is_Time_To_Update_Engine,Toast.LENGTH_LONG).show();
					    mIsUpdatingNEMS = true;
					    this.mUpdateWidgetEntity =  mDatabaseHelper.getWidgetManagerEntity();
					    deleteSDcardAPKfile();
					    this.updateWidgetVersion(null);
					}
				}
            }
                
            //init GestureDetector
            mGestureDetector = new GestureDetector(this);
            // Long press is enabled so onLongPress can set mIsLongpress, which the page long-click
            // handler requires before opening the menu.
            mGestureDetector.setIsLongpressEnabled(true);
            
            //init receiver
            mWidgetManagerReceiver = new WidgetManagerReceiver();
            // "widget.update" broadcasts carry the service's "result" code to
            // WidgetManagerReceiver.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("widget.update");
            this.registerReceiver(mWidgetManagerReceiver, intentFilter);
            
            WidgetEntity entity = new WidgetEntity(); 
            // Order matters: setViews builds the page grids and sets mLstDockEntity and
            // mPageCountLayout, which setListeners and setPageSign then use.
            this.setViews(false);
            this.setListeners();
            this.setPageSign();
            // On a re-created activity the indicators must match the kept current page, so they
            // are refreshed; on the first creation, setPageSign's first-page highlight is already
            // right.
            if(!isFirst){
                this.refreshPageCount();
            }
            // The install menu sets StoreInstallWidget to 1 before opening FileManager; while it
            // is 1, the pages are rebuilt to pick up newly installed widgets.
            if(1 == WebWidgetView.StoreInstallWidget){
                this.installedRefreshPage();
            }
            // enable receive status broadcast.
            enableEvent(true);
            
            this.initThis();
            
        } catch (Exception e1) {
               
            	// On any setup failure, files under the "installed" folder of the app's files
            	// directory go through DecodeFiles.delFilesByCtlsInPath, and the system error
            	// dialog is shown.
            	String strRootPath = this.getApplicationContext().getFilesDir().getAbsolutePath();
		        DecodeFiles.delFilesByCtlsInPath(FileUtils.appendDirSeparator(strRootPath) + "installed");
        		showDialog(Constants.SYSTEM_ERROR);
            }
       
        
       Log.e(TAG,"onCreate Leave|");
    }

    /**
     * 
     * intent new intent object to current activity, without this method,if current activity is not finished,new intent object start other new activity, current
     * activity will never resume again.
     * 
     * @param intent - in - new intent object
     * 
     * @return void
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	
    	Log.e(TAG,"onNewIntent Enter|");
    	
    	// Stores the new intent, so later getIntent calls such as the one in initThis see its
    	// extras and not those of the first launch.
    	this.setIntent(intent);
    	
    	Log.e(TAG,"onNewIntent Leave|");
    }
 
    /**
     * 
     * get all information from engine
     * 
     * @param void
     * 
     * @return WidgetEntity
     */
	private WidgetEntity getManagerInfo() {
		// Builds the record the database keeps for the manager itself: package name, versionName,
		// fixed uuid "WidgetEngine", today's date, the "engine" marker and an update address. It
		// returns null on any failure, so callers skip saving.
		WidgetEntity managerEntity;
		try {
			 // Create a new entity  
            managerEntity = new WidgetEntity();
		} catch (Exception e) {
			return null;
		}
		try {
			
			// Check manager version!
	        PackageManager manager = this.getPackageManager();
	        PackageInfo info;
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String packageName = info.packageName; //package name
	        String versionName = info.versionName; //version string

            managerEntity.setStrName(packageName); 
            managerEntity.setStrVersion(versionName);
            managerEntity.setStrUuid("WidgetEngine"); 
            // java.sql.Date.toString yields yyyy-mm-dd, so the stored installation date has day
            // precision.
            Date nowDate = new Date(System.currentTimeMillis()); 
            managerEntity.setIntallationDate(nowDate.toString());
            managerEntity.setIsEngine("engine");
            // update url depends on the screen width
            int ScreenWidth = this.getScreen();
            // Only a width of exactly 320 picks the 320x480 DPI parameter; 480 and every other
            // width get 480x800.
            if (ScreenWidth == 320) {
            	managerEntity.setStrUpdate("http://mp.widgets.example/widgetIntf/InterfaceForDisplay.do?CMD=MANAGER_UPDATEWIDGETENGINE&DPI=320x480");
            } else if (ScreenWidth == 480) {
            	managerEntity.setStrUpdate("http://mp.widgets.example/widgetIntf/InterfaceForDisplay.do?CMD=MANAGER_UPDATEWIDGETENGINE&DPI=480x800");
            } else {
            	managerEntity.setStrUpdate("http://mp.widgets.example/widgetIntf/InterfaceForDisplay.do?CMD=MANAGER_UPDATEWIDGETENGINE&DPI=480x800");
            }
		} catch (Exception e) {
			return null;
		}
        return managerEntity;
	}
	
	/**
	 * 删除SD卡上存在的apk安装包（公共的）
	 * */
	private void deleteSDcardAPKfile() {
		// Deletes the "nems_installation_path" file in the SD card directory, the same path
		// updateNEMS copies the engine package to. Nothing happens when no SD card directory is
		// returned.
		if(FileUtils.getSdCardDir() != null){
			String path = FileUtils.appendDirSeparator(FileUtils.getSdCardDir().toString()) +"nems_installation_path";
			File apkFile = new File(path);
			FileUtils.deleteFile(apkFile);
		}
	}
	
	/**
     * Check the time of our engine to do update
     * 
     * @param void
     * 
     * @return  if it is time to update return true
     *          if it is not time to update return false
     */
    public boolean isTimeToUpdateEngine() {
    	Log.v("WidgetManager", "isTimeToUpdateEngine");
        boolean time_flag = false;
        int period = 0;
        try {
            // Compares the stored engine installation date with now; any failure, such as a
            // missing date, gives false.
            Date installationDate = this.mDatabaseHelper.getEngineInstallationDate();
            Log.i("installationDate", installationDate.toString());
            
            // long value for date comparison
            Date nowDate = new Date(System.currentTimeMillis()); 
            long sl=  installationDate.getTime();
            long el = nowDate.getTime();
            Log.i("isTimeToUpdateEngine", String.valueOf(el));
            // Whole days elapsed, truncated: an install 36 hours ago gives 129600000 / 86400000 =
            // 1 day.
            int days = (int)((el-sl)/(24*60*60*1000));
            Log.i("days", String.valueOf(days));
            	// The every-time period always gives true; day needs at least 1 day, week at least
            	// 7 and month at least 30. A period matching no case leaves false.
            	switch (period) {
                //everyday  
                case Constants.WEBVIEW_WIDGET_PERIOD_EVERY_TIME: time_flag = true;break;
                case Constants.WEBVIEW_WIDGET_PERIOD_DAY: if (days >= 1) time_flag = true; else time_flag = false;break;
                case Constants.WEBVIEW_WIDGET_PERIOD_WEEK: if (days >= 7) time_flag = true; else time_flag = false;break;
                case Constants.WEBVIEW_WIDGET_PERIOD_MONTH: if (days >= 30) time_flag = true; else time_flag = false;break;
            }
        } catch (Exception e) {
        	Log.e("isTimeToUpdateEngine", "ERROR " + e.getMessage());
            time_flag = false;
        }
        return time_flag;
    }
    
    /*************************************************************************/
    /******************【Memory Low Event trigger】****************/

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        showDialog(Constants.LOWMEMORY_MESSAGE);
    }

    /******************************************************/
    
    /*************************************************************************/
    /******************【Menu Item】****************/
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // install widget from sdcard.
        case R.id.install: 
        	// Opens FileManager with request code 2, for which onActivityResult rebuilds the
        	// pages. StoreInstallWidget = 1 also makes onCreate rebuild them if the activity is
        	// re-created.
        	Intent intent = new Intent(this.getApplicationContext(),FileManager.class);
        	WebWidgetView.StoreInstallWidget = 1;
        	this.startActivityForResult(intent, 2);
        	break;
        default:
            break;
        }
        return true;
    }

    
    /******************************************************/
    
    
    /*************************************************************************/
    /******************【activity life cycle】****************/
    
    @Override
    protected void onRestart()
    {
    	super.onRestart();
    	
    	if(LOG)
    	{
    		Log.d(TAG,"onRestart Enter|");
    	}
    	
    	if(LOG)
    	{
    		Log.d(TAG,"onRestart Leave|");
    	}
    	
    }
 
   
   
    @Override
    protected void onStart()
    { 
    	super.onStart();
    	
    	if(LOG)
    	{
    		Log.d(TAG,"onStart Enter|");
    	}
    	
    	if(LOG)
    	{
    		Log.d(TAG,"onStart Leave|");
    	}
    	
    }
    
    @Override
    protected void onStop()
    { 
    	super.onStop();
    	
    	if(LOG)
    	{
    		Log.d(TAG,"onStop Enter|");
    	}
    	
    	if(LOG)
    	{
    		Log.d(TAG,"onStop Leave|");
    	}
    	
    }
    
    @Override
    protected void onResume()
    { 
    	super.onResume();
    	
    	if(LOG)
    	{
    		Log.d(TAG,"onResume Enter|");
    	}
    	
    	if(LOG)
    	{
    		Log.d(TAG,"onResume Leave|");
    	}
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	
    	if(LOG)
    	{
    		Log.d(TAG,"onPause Enter|");
    	}
    	
    	if(LOG)
    	{
    		Log.d(TAG,"onPause Leave|");
    	}
    }
    
    @Override
    protected void onDestroy()
    { 
    	super.onDestroy();
    	
    	if(LOG)
    	{
    		Log.e(TAG,"onDestroy Enter|");
    	}
    	
    	// Either receiver can be null when onCreate left early, so only registered receivers are
    	// unregistered.
    	if(null != mWidgetManagerReceiver)
    	{
    		this.unregisterReceiver(mWidgetManagerReceiver);
    	}
    	
    	if(null != menuContextReceiver)
    	{
    		this.unregisterReceiver(menuContextReceiver);
    	}
    }

    // #region view components
    private ArrayList<String> arylistTask;

    private ArrayList<WidgetManagerGridView> mDataGridViewArrayList = new ArrayList<WidgetManagerGridView>();

    /**
     * Single wait-dialog reference: showProgressDialog replaces it, the receiver creates one on
     * demand to show progress titles, and closeProgressDialog dismisses the current one.
     */
    private WidgetManagerProcessDialog mProcessDialog = null;

    // Tell which view is selected while dialog showing
    private ViewGroup mCurrentSelectedView = null;
    
    // Tell which widget is selected while mPageGridView on item click....
    private int mPageWidgetIndex = 0;
    
    // Tell which widget is selected while m_dockGridView on item click....
    private int mDockWidgetIndex = 0;

    private WidgetManagerViewFlipper mViewFlipper = null;

    private GestureDetector mGestureDetector = null;
    
    private WidgetManagerReceiver mWidgetManagerReceiver = null;

    private ViewGroup mFrameLayoutRoot = null;

    private LinearLayout mPageCountLayout = null;

    private ArrayList<ImageView> mImageviewList = new ArrayList<ImageView>();

    // widget lists of each page
    private ArrayList<List<WidgetEntity>> mArrayListPage = new ArrayList<List<WidgetEntity>>();
    
    /**
     * Index i of this list, of mArrayListPage and of the flipper's children all refer to page i+1.
     * Uninstall shifting and empty-page removal keep the three aligned.
     */
    private ArrayList<ImageAdapter> mArrayListPageAdapter = new ArrayList<ImageAdapter>();
    
	private int mOnClickFlag = 0;
	
   private boolean mIsShaked = false;
   
   /**
    * Set by onLongPress and cleared by the page long-click handler, so the menu opens only after
    * the gesture detector has seen a real long press.
    */
   private boolean mIsLongpress = false;
  
   /**
    * intent for update widget
    */
   private Intent intent = null;
//#endregion
  
  private boolean isUpdatingNEMS = false;
  
  private int intGetTastCounter = 30;
   
  private IntentFilter SDCardintentFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");

  public WidgetEntity updateWidgetEntity = null;
  
  /**
   * processEvent argument map used by onActivityResult and MenuContextReceiver, kept apart from
   * the static mHashMap.
   */
  private HashMap hashMap = new HashMap();
  
  /**
   * Menu-context intent kept from MENU_CONTEXT_UNINSTALL until the user confirms in
   * UNINSTALL_STATIC_DIALOG.
   */
  private Intent intentData = new Intent();
  
  /**
   * Widget described by DIALOG_ABOUT_WIDGET, set by an about request in onActivityResult.
   */
  private WidgetEntity widgetinfo = null;


  // #region Event Handler
/**
 * Get current selected widget page id. this is very important, for invoke which widget in future.
 * 
 * @param selectedWidgetId int selected widget id
 * 
 * @return WidgetEntity get current selected widget information
 */
  public WidgetEntity getWidgetinfo(int selectedWidgetId, String flag) {
	  // "page" selects the container's page list and any other flag the dock list.
	  // selectedWidgetId is an index into the whole list, and an out-of-range index throws.
	  InstallWidgetServiceImpl installWidgetServiceImpl = new InstallWidgetServiceImpl();
	  LinkedList<WidgetEntity>  listPage;
	  LinkedList<WidgetEntity>  lstDockEntity;
	  
	  WidgetContainerStruct widgetContainerStruct = SystemEnvironmentHolder.getInstance()
			    .getWidgetContainerStruct();
	  WidgetEntity widgetEntity;
	  if("page".equals(flag)){
		  listPage = widgetContainerStruct.getLstPageEntity();
		  widgetEntity = listPage.get(selectedWidgetId);
	  }else{
		  lstDockEntity = widgetContainerStruct.getLstDockEntity();
		  widgetEntity = lstDockEntity.get(selectedWidgetId);
	  }
	return widgetEntity;
   }

  
  
  /**
   * Returns the default display's width in pixels; getManagerInfo picks the update address from
   * it.
   */
  public int getScreen() {
		DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int displayMetricsWidth = dm.widthPixels;  
        int heightPixels = dm.heightPixels;
        
        return displayMetricsWidth;
	}
  
  /**
   * Background broast receiver handler
   * 
   */
  public class WidgetManagerReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
    	  
          // "result" defaults to -1, which matches no case, so such a broadcast only stops the
          // service.
          int msg = intent.getIntExtra("result", -1);
          Log.v("WidgetManagerReceiver", String.valueOf(msg));
          // Cases that return leave UpdateWidgetService running for its next step (download,
          // install, progress). Every case that breaks reaches stopService at the end.
          switch (msg) {
          // Results 0 and 204 close the wait dialog. In the tap-to-start flow they still start the
          // widget after an error toast; otherwise they report the widget as missing.
          case 0:
          case 204:
          {
        	  mApplicationParcelable = (ApplicationParcelable) intent
						.getParcelableExtra("application_parcelable");
			  closeProgressDialog();
			  mStartWidgetFlag = false;
			  if (mAutoUpdate) {
				  Toast.makeText(WidgetManagerFrame.this, R.string.start_before_update_error,Toast.LENGTH_SHORT).show();
				  mHashMap.clear();
				  mHashMap.put("eventflag", "startWidgetByWebView");
				  processEvent(mHashMap);
				  }
			  	else{
			  		Toast.makeText(WidgetManagerFrame.this,R.string.not_exists_widget,Toast.LENGTH_SHORT).show();
			  		}
          }
              break;
          // Result 1 starts the tapped widget through startWidgetByWebView.
          case 1:
              closeProgressDialog();
              mApplicationParcelable = (ApplicationParcelable) intent
						.getParcelableExtra("application_parcelable");
              mHashMap.clear();
			  mHashMap.put("eventflag", "startWidgetByWebView");
			  mStartWidgetFlag = false;
			  processEvent(mHashMap);
              break;
          // Result 2: for the engine, the user is asked first. For a widget, the download starts
          // through updateRemoteWidgetVersion; in the tap flow, the tap's wait dialog is closed
          // and a remote-updating dialog is shown first.
          case 2:
        	  mApplicationParcelable = (ApplicationParcelable) intent
						.getParcelableExtra("application_parcelable");
        	  		if (mIsUpdatingNEMS) {
        	  			showDialog(WidgetManagerFrame.REMOTE_UPDATE_ENGINE_DIALOG);
        	  		}
        	  		else {
        	  			if (mAutoUpdate) {
							if (isdialog) {
								closeProgressDialog();
							}
							isdialog = false;
        	  				if (mProcessDialog == null) {
        	  					mProcessDialog = new WidgetManagerProcessDialog(WidgetManagerFrame.this);
        	  				}
        	  				mProcessDialog.setTitle(R.string.remote_updating);
        			  			mProcessDialog.show();
        	  			  mHashMap.clear();
        				  mHashMap.put("eventflag", "updateRemoteWidgetVersion");
        				  processEvent(mHashMap);
        	  			}
			  			else {
			  				mHashMap.clear();
			  				mHashMap.put("eventflag", "updateRemoteWidgetVersion");
			  				processEvent(mHashMap);
			  			}
        	  			// the update service goes on with the download
        	  			return;
        	  		}
              break;
          // Result 3 clears the engine and start flags and reports the widget as missing.
          case 3:
        	  mIsUpdatingNEMS = false;
        	  mStartWidgetFlag = false;
			  closeProgressDialog();
			  Toast.makeText(WidgetManagerFrame.this,R.string.not_exists_widget,Toast.LENGTH_SHORT).show();
              break;
          // Result 4 goes on to install: the engine path installs the package through
          // installWidgetManager, and a widget path goes through remoteInstallWidgetVersion.
          case 4:
              mApplicationParcelable = (ApplicationParcelable) intent
						.getParcelableExtra("application_parcelable");
              mHashMap.clear();
              if (mIsUpdatingNEMS) {
            	  mHashMap.put("eventflag", "installWidgetManager");
            	  
              }
              else {
            	  mHashMap.put("eventflag", "remoteInstallWidgetVersion");
              }
              processEvent(mHashMap);
              // the update service goes on with the install
          	  return;
          // Result 5 clears the flags and, in the tap flow, starts the current version after an
          // error toast.
          case 5:
        	  mApplicationParcelable = (ApplicationParcelable) intent
						.getParcelableExtra("application_parcelable");
			  closeProgressDialog();
			  mStartWidgetFlag = false;
			  mIsUpdatingNEMS = false;
			  if (mAutoUpdate) {
				  closeProgressDialog();
				  Toast.makeText(WidgetManagerFrame.this, R.string.start_before_update_error,
			      		Toast.LENGTH_SHORT).show();
				  mHashMap.clear();
				  mHashMap.put("eventflag", "startWidgetByWebView");
				  processEvent(mHashMap);
			  		}
			  	else{
			  		closeProgressDialog();
			  		Toast.makeText(WidgetManagerFrame.this, R.string.start_before_update_error,
			  				Toast.LENGTH_SHORT).show();
			  		}
              break;
          // Result 6 rebuilds the pages from the container, reports success and, in the tap flow,
          // starts the widget.
          case 6:
              mApplicationParcelable = (ApplicationParcelable) intent
						.getParcelableExtra("application_parcelable");
              mLstPageEntity = mWidgetContainer.getLstPageEntity();
              installedRefreshPage();
              closeProgressDialog();
              mStartWidgetFlag = false;
			  if (mAutoUpdate) {
				  Toast.makeText(WidgetManagerFrame.this, R.string.update_success_message,
						  		Toast.LENGTH_SHORT).show();
				  mHashMap.clear();
				  mHashMap.put("eventflag", "startWidgetByWebView");
				  processEvent(mHashMap);
				  }
			  	else{
			  		Toast.makeText(WidgetManagerFrame.this, R.string.update_success_message,
			  				Toast.LENGTH_SHORT).show();
			  		}
              break;
          case 8:
            closeProgressDialog();
              break;
          case Constants.AREADY_INSTALLATION_THIS_WIDGET:
              closeProgressDialog();
              mApplicationParcelable = (ApplicationParcelable) intent
						.getParcelableExtra("application_parcelable");
              showDialog(INSTALL_LOCAL_WIDGETMANAGER);
              break;
          case Constants.SUCCESSFUL_INSTALLATION:
              mLstPageEntity = mWidgetContainer.getLstPageEntity();
              installedRefreshPage();
              closeProgressDialog();
              break;
          // After an uninstall reply, an empty current page that is not the first is dropped. For
          // example, emptying page 3 of 3 makes the flipper show the previous page, removes index
          // 2 from both lists and makes page 2 current.
          case Constants.REPLY_UNSTALL_CLOSE_DIALOG:
              mImageAdapter.notifyDataSetChanged();
              if (mArrayListPage.get(mPage.getCurrentPageNum() - 1)
                      .size() == 0
                      && mPage.getCurrentPageNum() != 1) {
                  mViewFlipper.showPrevious();
                  mArrayListPage.remove(mPage.getCurrentPageNum() - 1);
                  mArrayListPageAdapter.remove(mPage.getCurrentPageNum() - 1);
                  mPage.preCurrentPage();
              }
              refreshPageDock();
              closeProgressDialog();
              Toast.makeText(WidgetManagerFrame.this,R.string.installed,Toast.LENGTH_SHORT).show();
              break;
          // Refreshes the list and shows REFRESH_DOCK_DIALOG, whose creation refreshes the page
          // signs and the dock.
          case Constants.SUCCESSFUL_UNINSTALLATION:
              mLstPageEntity = mWidgetContainer.getLstPageEntity();
              closeProgressDialog();
              showDialog(REFRESH_DOCK_DIALOG);
              break;
          case Constants.REPLY_REMOTE_INSTALL_ERROR:
              mApplicationParcelable = (ApplicationParcelable) intent
						.getParcelableExtra("application_parcelable");
        	  closeProgressDialog();
        	  mStartWidgetFlag = false;
        	  if (mAutoUpdate) {
        		  mAutoUpdate = false;
        		  Toast.makeText(WidgetManagerFrame.this, R.string.start_before_update_error,
        		  		Toast.LENGTH_SHORT).show();
        		}
        	  	else{
        	  		Toast.makeText(WidgetManagerFrame.this, R.string.start_before_update_error,
        	  				Toast.LENGTH_SHORT).show();
        	  		}
              break;
          // Shows the web-view error, then still tries to start the widget.
          case Constants.WEBVIEW_ERROR_KEY_START:
        	  closeProgressDialog();
			  Toast.makeText(WidgetManagerFrame.this, R.string.start_before_update_error,
			  		Toast.LENGTH_SHORT).show();
        	  showDialog(WEBVIEW_ERROR_DIALOG);
              mApplicationParcelable = (ApplicationParcelable) intent
						.getParcelableExtra("application_parcelable");
              mHashMap.clear();
			  mHashMap.put("eventflag", "startWidgetByWebView");
			  mStartWidgetFlag = false;
			  processEvent(mHashMap);
              break;
          case Constants.REFRESH_FRAME:
              mStartWidgetFlag = false;
              mLstPageEntity = mWidgetContainer.getLstPageEntity();
              installedRefreshPage();
              break;
          // Progress broadcasts set the dialog title to a fixed text followed by the percent,
          // creating the dialog if none exists; the return keeps the service running.
          case Constants.ProgressDialog_callback_percent:
        	  // download progress, the update service keeps running
        	  int percent = intent.getIntExtra("percent", -1);
        	  if (mProcessDialog == null) {
        		  mProcessDialog = new WidgetManagerProcessDialog(WidgetManagerFrame.this);
        	  }
			  mProcessDialog.setTitle("更新中..." + percent + "%");
              return;
          case Constants.ProgressDialog_callback_complete:
        	  return;
          // A failed step switches the title to a waiting text, and the service keeps running.
          case Constants.ProgressDialog_callback_fail:
			  if (mProcessDialog == null) {
				  mProcessDialog = new WidgetManagerProcessDialog(WidgetManagerFrame.this);
			  }
			  mProcessDialog.setTitle("连接中...");
              return;
          // Result 203 ends the tap flow with an error toast and does not start the widget.
          case 203:
        	  mApplicationParcelable = (ApplicationParcelable) intent
						.getParcelableExtra("application_parcelable");
        	  closeProgressDialog();
        	  mStartWidgetFlag = false;
        	  if (mAutoUpdate) {
          		  mAutoUpdate = false;
          		  Toast.makeText(WidgetManagerFrame.this, R.string.start_before_update_error,
          		  		Toast.LENGTH_SHORT).show();
          		  mHashMap.clear();
          		}
          	  	else{
          	  		Toast.makeText(WidgetManagerFrame.this, R.string.start_before_update_error,
          	  	 			Toast.LENGTH_SHORT).show();
          	  		}
              break;
          // The SPACE_ERROR_DIALOG title depends on mIsUpdatingNEMS at the moment that dialog is
          // first created.
          case Constants.MOBILE_NO_SPACES:
        	  mIsUpdatingNEMS = false;
        	  closeProgressDialog();
        	  showDialog(SPACE_ERROR_DIALOG);
        	  break;
          case Constants.REMOTE_CLIENT_ERROR_KEY:
        	  mIsUpdatingNEMS = false;
   			  mStartWidgetFlag = false;
   			  mApplicationParcelable = (ApplicationParcelable) intent
						.getParcelableExtra("application_parcelable");
   			  closeProgressDialog();
   			  if (mAutoUpdate) {
        		  mAutoUpdate = false;
        		  Toast.makeText(WidgetManagerFrame.this, R.string.start_before_update_error,
        		  		Toast.LENGTH_SHORT).show();
        		}
        	  	else{
        	  		Toast.makeText(WidgetManagerFrame.this, R.string.start_before_update_error,
        	  				Toast.LENGTH_SHORT).show();
        	  		}
              break;
          case Constants.REMOTE_PARSE_ERROR_KEY:
        	  mIsUpdatingNEMS = false;
        	  closeProgressDialog();
        	  Toast.makeText(WidgetManagerFrame.this, R.string.remote_parse_error_key,
        	  		Toast.LENGTH_SHORT).show();
              break;
          // This case has no break and runs into default, which breaks and so also stops the
          // service.
          case Constants.WEBVIEW_ERROR_KEY:
        	  closeProgressDialog();
        	  showDialog(WEBVIEW_ERROR_DIALOG);
        	  mStartWidgetFlag = false;
          default:
              break;
          }
         // Every case that breaks ends here, so the service stops after any final result.
         Intent intent1 = new Intent(WidgetManagerFrame.this, UpdateWidgetService.class);
         WidgetManagerFrame.this.stopService(intent1);
      }

  }

  // Click widget of page event
  private View.OnTouchListener dataGridViewTouchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
    	  
    	  // Stores the touch point so the item click handler can check that the tap lay inside the
    	  // clicked item.
    	  m_onTouchX = event.getX();
    	  m_onTouchY = event.getY();
    	  
    	  Log.v("m_onTouchX",""+m_onTouchX);
    	  Log.v("m_onTouchY",""+m_onTouchY);
    	  
    	  Log.v("onTouch", "onTouch " + String.valueOf(event.getAction()));
    	  Log.v("rowx------",String.valueOf(event.getRawX()));
    	  boolean bret = false;
    	  // While flipperStatus is "start", which onFling sets during a page flip, touches are
    	  // consumed and never reach the grid; otherwise the gesture detector decides.
    	  if(mViewFlipper.flipperStatus.equals("start")) {
    		bret = true;
    	  } else {

    	    Log.v("onTouch", "Enter onTouch handle");
    	    bret = mGestureDetector.onTouchEvent(event);
    	    
    	    Log.v("onTouch", "Leave onTouch handle bret=" + bret);
    	  }
    	  return bret;       
      }
  };
  
  private float m_onTouchX = 0;
  private float m_onTouchY = 0;
  
  private AdapterView.OnItemClickListener dataGridViewOnItemClickListener = new AdapterView.OnItemClickListener(){

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		
		try{
			
		Log.v("m_onTouchX",""+m_onTouchX);
  	    Log.v("m_onTouchY",""+m_onTouchY);
  	    
		// Edges in the grid's coordinates: focusViewHeight and focusViewWidth hold the bottom and
		// right edges (top + height, left + width), matching the coordinates of the stored touch
		// point.
		float focusViewTop = view.getTop();
		float focusViewLeft = view.getLeft();
		float focusViewHeight = view.getTop() + view.getMeasuredHeight();
		float focusViewWidth =  view.getLeft() + view.getMeasuredWidth();
		
		Log.v("focusViewTop",""+focusViewTop);
		Log.v("focusViewLeft",""+focusViewLeft);
		Log.v("focusViewHeight",""+focusViewHeight);
		Log.v("focusViewWidth",""+focusViewWidth);
		
		boolean isInItem = false;
		
		// only react when the touch point lies inside the clicked item
		if(focusViewTop < m_onTouchY && focusViewHeight > m_onTouchY
				&& focusViewLeft < m_onTouchX && focusViewWidth > m_onTouchX){
			
			isInItem = true;
		}
		
		Log.v("isInItem",""+isInItem);
		
		if(isInItem){
			// Turns a position on the current page into an index in the whole page list: page p,
			// position i gives (p − 1) × Page.NUMDATA + i, so page 2, position 3 gives
			// Page.NUMDATA + 3.
			int iWidgetIndex = ((mPage.getCurrentPageNum() - 1) * Page.NUMDATA) + index;
			WidgetEntity oWidgetEntity = mLstPageEntity.get(iWidgetIndex);
			String sWidgetUuid = null;
			if(null != oWidgetEntity)
			{
				sWidgetUuid = oWidgetEntity.getStrUuid();
			}
			
			// When WebViewStruct is full and does not already hold this widget, starting another
			// is refused with LAUNCH_WIDGET_TOOMUCH.
			if(WebViewStruct.isFull() && !WebViewStruct.containsKey(sWidgetUuid))
			{
				showDialog(Constants.LAUNCH_WIDGET_TOOMUCH);
			}
			else
			{

  	    Log.v("widgetManagerGridView", "into widgetManagerGridView onClick");
  		// Marks the tap-to-start flow; the receiver reads mAutoUpdate to start the widget once the
  		// service's check answers, whatever the outcome.
  		mStartWidgetFlag = true;
  		mAutoUpdate = true;
  		mIsUpdatingNEMS = false;
  		
  		mCurrentSelectedView = (ViewGroup) view;
  		
  			  	// A widget already in WebViewStruct gets no wait dialog; isdialog records that one
  			  	// was shown.
  			  	if (!WebViewStruct.containsKey(sWidgetUuid)) {
  			  		showProgressDialog();
				  		isdialog = true;
				}
  					mSelectedWidgetId = iWidgetIndex;
  					// Sends "updateBeforeStartWebView" with uuid, version, update address and a
  					// parcel whose url is the widget's content path as a file URL. The answer
  					// arrives as a "widget.update" result.
  					Intent intent = new Intent(getApplicationContext(), UpdateWidgetService.class);
        			intent.putExtra("widget_update_id",
        					mLstPageEntity.get(iWidgetIndex).getStrUuid());
        			intent.putExtra("commond", "updateBeforeStartWebView");
        			intent.putExtra("widget_version_id", mLstPageEntity.get(iWidgetIndex).getStrVersion());
        			intent.putExtra("widget_update_url", mLstPageEntity.get(iWidgetIndex).getStrUpdate());
        			mUpdateWidgetEntity = mLstPageEntity.get(iWidgetIndex);
        			EngineUpdateEntity engineUpdateEntity = getEngineUpdateEntity(mUpdateWidgetEntity);
        			engineUpdateEntity.setWidgetAutoUpdate(true);
        			File fWidget = new File(mUpdateWidgetEntity.getStrContent());
        			engineUpdateEntity.setUrl(fWidget.toURL().toString());
                    ApplicationParcelable applicationParcelable = new ApplicationParcelable(engineUpdateEntity);
                    Log.v("widget url", mUpdateWidgetEntity.getStrContent());
                    Bundle bundle = new Bundle();           
                    bundle.putParcelable("application_parcelable",applicationParcelable);
                    bundle.putString("widgeturl", fWidget.toURL().toString());
                    bundle.putString("widget_update_id", mUpdateWidgetEntity.getStrUuid());
                    intent.putExtras(bundle);
        			startService(intent);  

            		}
		}
		}catch(Exception Ex){
			// Any failure while preparing the start closes the wait dialog and shows the system
			// error.
			closeProgressDialog();
			showDialog(Constants.SYSTEM_ERROR);
		}
	}
  };
  
  // click widget of bottom event

  private AdapterView.OnItemClickListener dockGridViewItemClickListener =  new AdapterView.OnItemClickListener(){

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index,
        long id) {
      // mStartWidgetFlag blocks repeated starts. Dock widgets open directly in WebWidgetView
      // without the update check; request code 3 makes onActivityResult rebuild the pages on
      // return.
      if(!mStartWidgetFlag ){
      mStartWidgetFlag = true;
      Log.v("widgetManagerGridView", "into widgetManagerGridView onClick");
      try {         
        Intent intent = new Intent(getApplicationContext(), WebWidgetView.class);
        
        WidgetEntity widgetEntity = mLstDockEntity.get(index);
        File fWidget = new File(widgetEntity.getStrContent());
        Log.v("widget url", widgetEntity.getStrContent());
        Bundle bundle = new Bundle();           
        bundle.putString("widgeturl", fWidget.toURL().toString()); 
        bundle.putString("SelectedWidgetUUID", widgetEntity.getStrUuid());
        bundle.putInt("SelectedWidgetIndex", index);
        bundle.putString("SelectedWidgetArea", "dock");
        intent.putExtras(bundle);
        WidgetManagerFrame.this.startActivityForResult(intent, 3); 
      } catch (Exception e) {
    	  showDialog(Constants.SYSTEM_ERROR);
      }
      }
    }
  };
  
  private AdapterView.OnItemLongClickListener dockGridViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener(){
	  @Override
      public boolean onItemLongClick(AdapterView<?> adapterView,
              View view, int index, long id) {
        try {
        Bundle bundle = new Bundle();
        // unstallFlag 2 marks a dock widget; the menu's result carries it back, so uninstall and
        // about look in the dock list.
        bundle.putByte("unstallFlag",(byte) 2);
        bundle.putInt("selectedWidgetId", index);	           
        Intent intent = new Intent(mApplicationContext, ManagerMenuContext.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
        } catch (Exception e) {
        	showDialog(Constants.SYSTEM_ERROR);
        }
        return true;
      }
  };   
  
  /*
   * When onItemLongClick , the intent pass the selected entity's information
   * to edit view
   */
  // Click widget of page for deleting event
  private AdapterView.OnItemLongClickListener dataGridViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View view,
              int index, long id) {
    	  Log.v("onItemLongClick--out", "onItemLongClick");
    	  try{
    		  // The menu opens only after a real long press and while the flipper is stopped.
    		  // mIsLongpress is reset, so the next long click needs a new press.
    		  if(mIsLongpress && mViewFlipper.flipperStatus.equals("stop"))
    	  {
    		  mIsLongpress = false;
    		  Log.v("onItemLongClick--in", "onItemLongClick");
			  mImageAdapter = (ImageAdapter) adapterView.getAdapter();
			  mPageWidgetIndex = ((mPage.getCurrentPageNum() - 1) * Page.NUMDATA) + index;
			  
			  // the store widget can not be uninstalled
			  WidgetEntity widget_selected = (WidgetEntity)mLstPageEntity.get(mPageWidgetIndex);
			  // The widget with this fixed uuid gets uninstall disabled in the menu.
			  boolean isStoreWidget = "W3NeuCEAIR00STORE".equals(widget_selected.getStrUuid())?true:false;
		      Bundle bundle = new Bundle();
		      // unstallFlag 1 marks a page widget; the adapter index lets unInstallWidget remove
		      // the entry from the current page's list.
		      bundle.putByte("unstallFlag",(byte) 1);
		      bundle.putInt("unstalladaterindex", index);
		      bundle.putInt("selectedWidgetId", mPageWidgetIndex);
		      
		      bundle.putBoolean("uninstall_is_enable",!isStoreWidget);
		      
		      bundle.putString("Menu Context : widget's id", widget_selected.getStrUuid());
		      Intent intent = new Intent(mApplicationContext, ManagerMenuContext.class);
		      intent.putExtras(bundle);
		      startActivityForResult(intent, 1);
    	  }
    	  }catch (Exception e) {
    		  showDialog(Constants.SYSTEM_ERROR);
    	  }
          return true;
      }
  };
  // #endregion
  
  /**
   * start local activity
   */
  @Override
  public void onBackPressed() {
	super.onBackPressed();
	// must be clear all widget cache
    WebViewStruct.removeAll();
    Log.v(TAG, "onBackPressed");
	// With VersionReleaseIs22 the service is stopped if running, the package restarted, the home
	// screen launched and the process exited; otherwise this activity finishes and restartPackage
	// is called.
	if(WidgetManager.VersionReleaseIs22){
		if(isrunserviceWorked())
		{
			Intent intent1 = new Intent(WidgetManagerFrame.this, UpdateWidgetService.class);
			stopService(intent1);
		}
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());
		Intent startMain = new Intent(Intent.ACTION_MAIN);
	     startMain.addCategory(Intent.CATEGORY_HOME);
	     startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      this.startActivity(startMain);
	      System.exit(0);
	}else{
		this.finish(); 
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());
	}  
  }

  /*************************************************************************/
  /*****************【 Analyse Click event entity】******************/

  /**
   * process all click event here
   * 
   * <p>sometimes, we use eventflag for process sub event. just like the sub dynamic function
   * @param hashMap - in - event callback value
   * 
   * @return void
   */
  public void processEvent(HashMap hashMap){

        // "eventflag" names the handler. getDeclaredMethod looks only on the runtime class for a
        // method taking exactly one HashMap, so "unInstallWidget" finds unInstallWidget(HashMap).
        // An unknown name, or an exception thrown inside the handler, shows SYSTEM_ERROR.
        String methodName = (String) hashMap.get("eventflag");//save last click event flag
        Class[] clazz = new Class[] { HashMap.class };//handle in every sub callback method
        try {
            final Method m = this.getClass().getDeclaredMethod(methodName, clazz);
            m.invoke(this, hashMap);
        } catch (Exception e) {
        	showDialog(Constants.SYSTEM_ERROR);
        }
    }

  /**
   * open the application settings when apps from unknown sources may not be installed
   */
  private void AllowInstallNotMarketApps() {
      // Reads INSTALL_NON_MARKET_APPS with 0 as default. At 0, the user is sent to the application
      // settings and this activity finishes.
      int result = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
      if (result == 0) {
          Log.i("INSTALL_NON_MARKET_APPS == 0", "Settings.ACTION_APPLICATION_SETTINGS ");
          Toast.makeText(this, R.string.engine_update_setting_body, Toast.LENGTH_LONG).show();
          closeProgressDialog();
          Intent intent = new Intent();
          intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
          startActivity(intent);
          finish();
      }
  }

  
  /**
   * Dialog ids for showDialog. They share onCreateDialog's switch with the Constants dialog ids,
   * where a duplicate label would not compile.
   */
  private static final int UNINSTALL_STATIC_DIALOG = 1;

  private static final int NONE_EXISTS_WIDGET_UNINSTALL_DIALOG = 3;


  private static final int REMOTE_EXISTS_WIDGET_DIALOG = 2;

private static final int SPACE_ERROR_DIALOG = 205;

  private static final int REMOTE_EXISTS_WIDGET_INSTALLED_DIALOG = 4;

  private static final int UPDATE_SUCCESS_DIALOG = 6;

  private static final int INSTALL_LOCAL_WIDGETMANAGER = 12;
  
  private static final int NONE_INSTALLED_LOCAL_WIDGETMANAGER = 34;

  private static final int INSTALL_ERROR_DIALOG = 30;
  
  private static final int REMOTE_UPDATE_ENGINE_DIALOG = 32;

  private static final int REMOTE_UPDATE_ERROR_DIALOG = 31;

  private static final int REMOTE_CLIENT_ERROR_DIALOG = 301;

  private static final int REMOTE_PARSE_ERROR_DIALOG = 302;

  private static final int REFRESH_DOCK_DIALOG = 16;
  
private static final int WEBVIEW_ERROR_DIALOG = 501;

  private static final int DIALOG_ABOUT_WIDGET = 78;

  
  /**
   * create all dialog here
   * 
   * @param id - in - alert dialog id
   * 
   * @return Dialog - display alert dialog
   */
  @Override
  protected Dialog onCreateDialog(int id) {
	  // onCreateDialog runs the first time showDialog uses an id, and the dialog is reused until
	  // removeDialog, so any text chosen here is fixed at first show. Unknown ids give null.
	  Dialog dlg = null;
      switch (id) {
      case UNINSTALL_STATIC_DIALOG:
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.Uninstall_is_or_not).setPositiveButton(
                  R.string.Uninstall_is_or_not_yes,
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which){
                          // Confirming shows the wait dialog, then runs unInstallWidget with the
                          // menu intent stored in intentData.
                          showProgressDialog();
                          mHashMap.clear();
                          mHashMap.put("eventflag", "unInstallWidget");
                          mHashMap.put("intent", intentData);
                          processEvent(mHashMap);
                      }
                      }).setNegativeButton(R.string.Uninstall_is_or_not_no,
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                              int whichButton) {
                      }
                      }).setCancelable(false).create();
          break;
      case REMOTE_EXISTS_WIDGET_DIALOG: {
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.remote_exists_widget).setPositiveButton(
                  R.string.alert_dialog_ok,
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int whichButton) {
                          showProgressDialog();
                          mHashMap.clear();
                          mHashMap.put("eventflag", "updateRemoteWidgetVersion");
                          mHashMap.put("DialogInterface", dialog);
                          mHashMap.put("witchbutton", whichButton);
                          processEvent(mHashMap);
                      }
                      }).setNegativeButton(R.string.alert_dialog_cancel,
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                              int whichButton) {
                      }
                      }).create();
      }
          break;
      case NONE_EXISTS_WIDGET_UNINSTALL_DIALOG:
          dlg = new AlertDialog.Builder(this)
                  .setTitle(R.string.not_exists_widget).create();
          break;
      case REMOTE_EXISTS_WIDGET_INSTALLED_DIALOG: {
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.remote_install_widget).setPositiveButton(
                  R.string.alert_dialog_ok,
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog,
                              int whichButton) {
                          mHashMap.clear();
                          mHashMap.put("eventflag", "remoteInstallWidgetVersion");
                          mHashMap.put("DialogInterface", dialog);
                          mHashMap.put("witchbutton", whichButton);
                          processEvent(mHashMap);
                      }
                      }).setNegativeButton(R.string.alert_dialog_cancel,
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog,
                              int whichButton) {
                          mHashMap.clear();
                          mHashMap.put("eventflag", "remoteNotInstallWidgetVersion");
                          mHashMap.put("DialogInterface", dialog);
                          mHashMap.put("witchbutton", whichButton);
                          processEvent(mHashMap);
                      }
                      }).create();
      }
          break;
      case UPDATE_SUCCESS_DIALOG:
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.update_success_message).setMessage(
                  R.string.update_success_message).create();
          break;
      case INSTALL_LOCAL_WIDGETMANAGER: {
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.has_installation).setPositiveButton(
                  R.string.alert_dialog_ok,
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog,
                              int whichButton) {
                          showProgressDialog();
                          mHashMap.clear();
                          mHashMap.put("eventflag", "installLocalWidgetVersion");
                          mHashMap.put("DialogInterface", dialog);
                          mHashMap.put("witchbutton", whichButton);                          
                          processEvent(mHashMap);
                      }
                      }).setNegativeButton(R.string.alert_dialog_cancel,
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                              int whichButton) {                           
                      }
                      }).create();
      }
          break;
      case REFRESH_DOCK_DIALOG:
          refreshPageDock();
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.success_uninstallation).setMessage(
                  R.string.success_message).create();
          break;
      case INSTALL_ERROR_DIALOG:
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.install_error).create();
          break;
      // remote engine update.
      case REMOTE_UPDATE_ENGINE_DIALOG: {
    	  // Engine update prompt: the wait dialog is closed, and the prompt is not cancelable, so
    	  // the user must pick a button.
    	  this.closeProgressDialog();
    	  dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.engine_update_dialog_title).setMessage(
                          R.string.engine_update_dialog_body).setPositiveButton(
                  R.string.alert_dialog_update,
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog,
                              int which) {
                          
                          // The download needs mounted external storage; without it, the engine
                          // flag is cleared and a toast shown.
                          if(!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
                          {
                              mIsUpdatingNEMS = false;
                              Toast.makeText(WidgetManagerFrame.this, R.string.sdcard_engine_failure, Toast.LENGTH_LONG).show(); 
                          }
                          else
                          {
                              WidgetManagerFrame.this.showProgressDialog();
                              WidgetManagerFrame.this.updateRemoteWidgetVersion(null);
                          }
                      }
                              
                      }).setNegativeButton(R.string.alert_dialog_cancel,
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,
                              int whichButton) {
                          // Cancel resets the engine installation date to today, so
                          // isTimeToUpdateEngine counts the period again from now.
                          mIsUpdatingNEMS = false;
                          WidgetManagerFrame.this.updateManagerInstallationDate();
                      }
                      }).setCancelable(false).create();
      }
          break;
      case REMOTE_UPDATE_ERROR_DIALOG:
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.remote_update_error_message).create();
          break;
      case NONE_INSTALLED_LOCAL_WIDGETMANAGER: {
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.remote_exists_widget).setPositiveButton(
                  R.string.installed_ok,
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog,
                              int which) {
                          showProgressDialog();
                          mHashMap.clear();
                          mHashMap.put("eventflag", "updateRemoteWidgetVersion");
                          processEvent(mHashMap);
                      }
                      }).setNegativeButton(R.string.alert_dialog_exit,
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog,
                              int whichButton) {
                          // Exit skips the update, stamps the widget's date in the database with
                          // the current time and starts the current version.
                          mHashMap.clear();
                          mHashMap.put("eventflag", "startWidgetByWebView");     
                          mStartWidgetFlag = false;
                          
                          String widgetId = mUpdateWidgetEntity.getStrUuid();          
            			  mDatabaseHelper.updateWidgetEntityDate(widgetId, 
            					  String.valueOf(DateUtil.getCurrentTime()));
            			  
                          processEvent(mHashMap);
                      }
                      }).setCancelable(false).create();
      }
          break;
      case REMOTE_CLIENT_ERROR_DIALOG:
          mIsUpdatingNEMS = false;
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.remote_client_error_message).create();
          break;
      case REMOTE_PARSE_ERROR_DIALOG:
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.remote_parse_error_key).create();
          break;
      case WEBVIEW_ERROR_DIALOG:
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.webview_error).create();
          break;
      case SPACE_ERROR_DIALOG:
          dlg = new AlertDialog.Builder(this).create();
          if (mIsUpdatingNEMS) {
              dlg.setTitle(R.string.mobile_angine_update_no_spaces);
          } else {
              dlg.setTitle(R.string.mobile_no_spaces);
          }
          break;
      case Constants.LAUNCH_WIDGET_TOOMUCH:
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.launch_widget_toomuch).create();
          break; 
      case Constants.LOWMEMORY_MESSAGE:
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.lowmenory_message).create();
          break;   
      // display about widget.
      case DIALOG_ABOUT_WIDGET:
    	  // Without an entity or version, a no-info message is shown; otherwise the version text
    	  // is shown.
    	  if (this.widgetinfo == null || this.widgetinfo.getStrVersion() == null) {
    		  dlg = new AlertDialog.Builder(this).setTitle(
                      R.string.about_widget).setMessage(R.string.no_about_widget_Message).create();
    	  }else {
    		  dlg = new AlertDialog.Builder(this).setTitle(
    				  R.string.about_widget).setMessage("版本号："+this.widgetinfo.getStrVersion()).create();
    	  }
    	  break;
      case Constants.SYSTEM_ERROR:
          dlg = new AlertDialog.Builder(this).setTitle(
                  R.string.system_error).create();
          break;
      }
      	return dlg;
  }

  /**
   * show wait progress dialog
   * 
   * <p>Display a dialog,and rotation hour glass until download widget
   * @param void
   * 
   * @return void
   */
  private void showProgressDialog() {
      // Creates and shows a new wait dialog and stores it as the one closeProgressDialog
      // dismisses.
      mProcessDialog = new WidgetManagerProcessDialog(this);
      mProcessDialog.show();
  }
  
  private void showProgressDialogupdate() {
      mProcessDialog = new WidgetManagerProcessDialog(this, R.string.processTitleupdate);
      mProcessDialog.show();
  }

  /**
   * close wait progress dialog
   * 
   * <p>check download finish or network timeout invoke
   * @param void
   * 
   * @return void
   */
  private void closeProgressDialog() {
      // Failures from dismiss are only logged.
      if (mProcessDialog != null) {
		try{
	          mProcessDialog.dismiss();
		}catch (Exception e) {
			Log.v("NULL POINT EXCEPTION", "closeProgressDialog");
		}
      }
  }

  // reset the installation date of the engine when the update is cancelled
  private void updateManagerInstallationDate() {
	  Log.v("WidgetManagerFrame", "updateManagerInstallationDate");
      try {
          //Get manager entity from database.
          WidgetEntity managerEntity;
          // Any exception is swallowed, so a missing manager entity leaves the stored date
          // unchanged.
          managerEntity = this.mDatabaseHelper.getWidgetManagerEntity();
          
          // Update the installation date.
          Date nowDate = new Date(System.currentTimeMillis()); 
          managerEntity.setIntallationDate(nowDate.toString());
          
          // Save to database.
          this.mDatabaseHelper.upDateWidgetManagerEntity(managerEntity);
      } catch (Exception e) {
          
      }
  }

  /** 
   * get back data from other activity
   *
   *@param Intent - in - we critical save some data in bundle
   */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG,"onActivityResult Enter|requestCode=" + requestCode + ", resultCode=" + resultCode);
		
		// Request 1 comes from ManagerMenuContext: result 1 uninstalls, 3 updates and 4 shows the
		// about dialog. Requests 2 (FileManager) and 3 (dock widget view) only rebuild the pages.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case 1:
			    showProgressDialog();

			    hashMap.clear();
			    hashMap.put("eventflag", "unInstallWidget");
			    hashMap.put("intent", data);
			    processEvent(hashMap);
                break;
			case 3:
			    hashMap.clear();
			    hashMap.put("eventflag", "updateWidgetVersion");
				hashMap.put("intent", data);
				mIsUpdatingNEMS = false;
				processEvent(hashMap);
				break;
			case 4:
				int selectedWidgetId = data.getExtras().getInt("selectedWidgetId");
				// unstallFlag 2 selects the dock list and any other value the page list.
				// removeDialog forces the about dialog to be rebuilt with the new widgetinfo.
				this.widgetinfo = getWidgetinfo(selectedWidgetId, data.getExtras().getByte("unstallFlag") == 2 ? "dock" : "page");
				this.removeDialog(DIALOG_ABOUT_WIDGET);
				showDialog(DIALOG_ABOUT_WIDGET);
		        break;
			default:
				break;
		    }
			break;
		case 2:
			installedRefreshPage();
			break;
		case 3:
			installedRefreshPage();
			break;
		default:
			break;
	    }
		Log.e(TAG,"onActivityResult Leave|");
	}
	
	/**
   * 
   * Get value of task enties.
   */
 private String getUnsettledWidgetUuid(){
	 // Asks ceair for a widget count. When the count is positive, it reads a count × 2 table and
	 // returns column 0 of the last row; otherwise the result is null.
	 String UnsettledWidgetUuid = null;
    ceair tmpCeair = new ceair();
    int widgetNumhaveThings = tmpCeair.getWidgetNum();
    if(widgetNumhaveThings > 0)
    {
	    int[] is = new int[] { widgetNumhaveThings ,2};
	    // Preallocates a String[count][2] of nulls. It is kept if getUnsettledNum throws
	    // IOException, and the result is then null.
	    String[][] _thingNum = (String[][]) Array.newInstance(
	            String.class, is);
	    try
	    {
	        _thingNum = tmpCeair.getUnsettledNum();
	    } catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    for(int i = 0;i<_thingNum.length;i++)
	    {
	    	UnsettledWidgetUuid = _thingNum[i][0];
	    }
	    return UnsettledWidgetUuid;
    }
	return UnsettledWidgetUuid;
 }


  /**
   * 
   * @param map - in - HashMap
   * @return - boolean - always true
   */
  private boolean unInstallWidget(HashMap hashMap) {
	  
	  Log.e("WidgetManagerFrame----", "unInstallWidget");
	  
	  try{
	      final Intent data = (Intent) hashMap.get("intent");
	      Bundle bundle = data.getExtras();
	      // selectedWidgetId is an index into the whole list, unstalladaterindex the position on
	      // the current page, and unstallFlag 1 for page or 2 for dock.
	      final int selectedWidgetId = bundle.getInt("selectedWidgetId");
	      final int adapterIndex = bundle.getInt("unstalladaterindex");
	      byte unstallFlag = bundle.getByte("unstallFlag");
	      
	      Intent intent = new Intent(this, UpdateWidgetService.class);
	        
	      int beginIndex = mPage.getCurrentPageNum() - 1;
	      
	      // A page widget is removed from the current page's list at once so the grid can update
	      // before the service finishes; a dock widget is only looked up.
	      WidgetEntity widgetEntity = unstallFlag == 2 ? mLstDockEntity.get(selectedWidgetId)
	              : mArrayListPage.get(beginIndex).remove(adapterIndex);
	      
	      // settledConfig.txt is deleted when it exists and the uninstalled widget's uuid equals
	      // the one from getUnsettledWidgetUuid.
	      File file = new File("/data/data/com.neusoft.widgetmanager/files/config/settledConfig.txt");
	      if(file.exists()){
	      	String strUuid = widgetEntity.getStrUuid();
	      	if(strUuid.equals(getUnsettledWidgetUuid()) && file.isFile()){        			
	          	file.delete();
	      	}
	      }
	      
	      // move the first widget of each following page to the page before it
	      for(int index = beginIndex;unstallFlag == 1 && index < mPage.getPageSize();index++)
	      {
	      	List<WidgetEntity> currListPage = mArrayListPage.get(index);
	      	
	      	int nextPageIndex = index + 1;
	      	if((nextPageIndex) != mPage.getPageSize())
	      	{
	      		List<WidgetEntity> nextListPage = mArrayListPage.get(nextPageIndex);
	      		mArrayListPageAdapter.get(nextPageIndex).notifyDataSetChanged();	
	      		if(nextListPage.size() != 0)
	      		{
	      			WidgetEntity widgetEntityTemp = nextListPage.remove(0);
	      			currListPage.add(widgetEntityTemp);
	      		}
	      	}
	      	
	      }
	        
	    	// The service gets the area and the index into the whole list; flags other than 1 and
	    	// 2 start nothing.
	    	switch (unstallFlag) {
	        case 1:
	            intent.putExtra("commond", "unstallWidget");
	            intent.putExtra("unstallWidgetAreaFlag", "page");
	            intent.putExtra("unstallWidget", selectedWidgetId);
	            startService(intent);
	        break;
	        case 2:
	          intent.putExtra("commond", "unstallWidget");
	          intent.putExtra("unstallWidgetAreaFlag", "dock");
	          intent.putExtra("unstallWidget", selectedWidgetId);
	          startService(intent);
	          break;
	        }
	      	        	        	
      	// Broadcasts "frame-status" with the uninstall action and the widget's uuid.
      	Intent intent_frameUninstallWidget = new Intent("frame-status");
      	intent_frameUninstallWidget.putExtra("frame-status : action", Constants.FRAME_STAUTS_UNINSTALL_WIDGET);
      	intent_frameUninstallWidget.putExtra("frame-status : uninstall widgt id", widgetEntity.getStrUuid());
      	this.sendBroadcast(intent_frameUninstallWidget);
	  }catch(Exception e){
		  Log.e("WidgetManagerFrame", "unInstallWidget ERROR | e : " + e.getMessage());
      }
      
	// Returns true even after an error, which is only logged.
	return true;  
  }



  /**
   * 更新本地engine
   */
  public void updateNEMS(String filePath){
  	 Log.v("updatingNEMS()", "updatingNEMS");
  	 String oldPath = filePath;
  	 // Fallback target used when no SD card directory is returned.
  	 String newPath = "/sdcard/nems_installation_path";
  	 	if(FileUtils.getSdCardDir() != null){
  	 		newPath = FileUtils.appendDirSeparator(FileUtils.getSdCardDir().toString()) + "nems_installation_path";
  	 	}
  	 // Copies the downloaded package from filePath to the install path; a null name is treated as
  	 // lack of space.
  	 String installation_Name = EngineUpdate.getInstance().copyAPKfromTMPtoNewPath(oldPath,newPath);
  	 if(installation_Name==null){
  		  closeProgressDialog();
  		  mIsUpdatingNEMS = false;
  		  Toast.makeText(WidgetManagerFrame.this, R.string.mobile_no_spaces, Toast.LENGTH_SHORT).show(); 
  	 }else{
  	Log.i("fileName", installation_Name);
  	Uri uri = Uri.fromFile(new File(installation_Name));
  	      	 
  	//开始安装应用程序
  	Log.i("URI", uri.toString());
  	// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
  	Intent updata_intent = new Intent(Intent.ACTION_VIEW);
  	updata_intent.setDataAndType(uri, "application/vnd.android.package-archive");
  	Log.i(" to startActivity(intent);", "start");
  	closeProgressDialog();
  	mIsUpdatingNEMS = false;
  	startActivity(updata_intent);
  	Log.i("finish updata", "finish updata");
   }
  }

  /**
   * ask UpdateWidgetService to download the remote widget package
   * 
   * @param hashMap - in - event callback value
   * @return void
   */
  public void updateRemoteWidgetVersion(HashMap hashMap) {
      Log.e("WidgetManagerFrame----", "updateRemoteWidgetVersion");
      // Sends "downloadRemoteWidget" with the parcel from the latest broadcast; progress and
      // completion arrive as "widget.update" broadcasts.
      Intent intentReomte = new Intent(this, UpdateWidgetService.class);
      intentReomte.putExtra("commond", "downloadRemoteWidget");
      intentReomte.putExtra("application_parcelable", mApplicationParcelable);
      
      startService(intentReomte);

  }

  /**
   * install the downloaded widget package
   * 
   * @param void --- in ---^
   * @return void
   */
  public void remoteInstallWidgetVersion(HashMap hashMap) {
      Log.e("WidgetManagerFrame----", "remoteInstallWidgetVersion");
      // Sets the target install folder and uuid from mUpdateWidgetEntity on the parcel's
      // EngineUpdateEntity, then sends "installRemoteVersion" with the parcel.
      EngineUpdateEntity engineUpdateEntity = mApplicationParcelable
              .getEngineUpdateEntity();
      engineUpdateEntity.setWidgetInstallFolder(mUpdateWidgetEntity.getStrInstalledFolder());
      engineUpdateEntity.setStrUUId(mUpdateWidgetEntity.getStrUuid());
      Intent intentReomte = new Intent(this, UpdateWidgetService.class);
      intentReomte.putExtra("application_parcelable", mApplicationParcelable);
      intentReomte.putExtra("commond", "installRemoteVersion");
      startService(intentReomte);

  }
  
  /**
   * install the downloaded engine package
   * 
   * @param void --- in ---^
   * @return void
   */
  public void installWidgetManager(HashMap hashMap) {
      Log.v("WidgetManagerFrame----", "installWidgetManager");
      EngineUpdateEntity engineUpdateEntity = mApplicationParcelable
			  .getEngineUpdateEntity();
      // The local path of the downloaded engine package goes to updateNEMS, which copies it and
      // opens the installer.
      String filePath = engineUpdateEntity.getLocalurlpath();
      updateNEMS(filePath);
  }

  /**
   * 
   * @param void --- in ---^
   * @return void
   */
  public void remoteNotInstallWidgetVersion(HashMap hashMap) {
      Log.e("WidgetManagerFrame----", "remoteNotInstallWidgetVersion");
      Intent intentReomte = new Intent(this, UpdateWidgetService.class);      
      EngineUpdateEntity engineUpdateEntity = mApplicationParcelable
              .getEngineUpdateEntity();      
      // Tags the parcel's entity with the widget's uuid and sends "downLoadAfterSaveToDatabase".
      engineUpdateEntity.setStrUUId(mUpdateWidgetEntity.getStrUuid());
      intentReomte.putExtra("application_parcelable", mApplicationParcelable);
      intentReomte.putExtra("commond", "downLoadAfterSaveToDatabase");
      startService(intentReomte);
  }


  // #endregion
  /*****************************************************************/

  /**
   * update widget version
   */
  private void updateWidgetVersion(HashMap hashMap) {
      Log.v("WidgetManagerFrame----", "updateWidgetVersion");
      try {
    	showProgressDialogupdate();
    	
    	// An engine update uses the mUpdateWidgetEntity the caller set and never reads the map. A
    	// widget update reads gridviewflag (0 page, 1 dock) and the index upwidgetid; other flags
    	// keep the previous entity.
    	if(!mIsUpdatingNEMS) {
    		final Intent data = (Intent) hashMap.get("intent");
	        Bundle bundle = data.getExtras();
	        int flag = bundle.getInt("gridviewflag", -1);
	        int widgetSelected = bundle.getInt("upwidgetid", -1);
	        switch (flag) {
				case 0:
	    			mUpdateWidgetEntity = mLstPageEntity.get(widgetSelected);
					break;
				case 1:
					mUpdateWidgetEntity = mLstDockEntity.get(widgetSelected);
					break;
				default:
					break;
				}
    	}
        
        // Sends "queryRemoteWidget" with version, update address and uuid; the answer comes back
        // as result broadcasts.
        Intent intentReomte = new Intent(this, UpdateWidgetService.class);
        intentReomte.putExtra("commond", "queryRemoteWidget");
        intentReomte.putExtra("widget_version_id", mUpdateWidgetEntity.getStrVersion());
        intentReomte.putExtra("widget_update_url", mUpdateWidgetEntity.getStrUpdate());
        intentReomte.putExtra("widget_update_id", mUpdateWidgetEntity.getStrUuid());

        startService(intentReomte);
        
      } catch (Exception e) {
		e.printStackTrace();
      }

  }

  // #region realize component of main system
  
  /**
   * set page grid view, 
   * @param void --- in ---^
   * @return void
   */
  private void setViews(boolean flag) throws Exception
  {
    Log.d(TAG,"setViews Enter|flag=" + flag);
    int resmanagerID;
    resmanagerID = (R.layout.manager_bg);
    
    Log.e(TAG, "setViews Debug|mLstPageEntity=" + mLstPageEntity.size());
    mViewFlipper = (WidgetManagerViewFlipper) this.findViewById(R.id.details);
    // Clears the flipper and both parallel lists before rebuilding, so their indexes match the
    // flipper's children again.
    mViewFlipper.removeAllViews(); 
    
    mArrayListPage.clear(); 
    mArrayListPageAdapter.clear();
    
    for (int i = 0; i < mPage.getPageSize(); i++) {
        mPageGridView = (GridView) getLayoutInflater().inflate(
                R.layout.manager_datagridview, null);
        
        // getPageData takes a 1-based page number.
        List<WidgetEntity> linkedList = mPage.getPageData(i + 1, mLstPageEntity);
        Log.e(TAG, "setViews Enter|linkedList=" + linkedList.size());
        mArrayListPage.add(linkedList);
        ImageAdapter iadapter = new ImageAdapter(this,resmanagerID,linkedList);
        mArrayListPageAdapter.add(iadapter);
        
        mPageGridView.setAdapter(iadapter); 
        // Every page grid shares the same touch, click and long-click listeners.
        mPageGridView.setOnTouchListener(dataGridViewTouchListener);
        mPageGridView.setOnItemClickListener(dataGridViewOnItemClickListener);
        mPageGridView.setOnItemLongClickListener(dataGridViewOnItemLongClickListener);
        
        mViewFlipper.addView(mPageGridView);
    }
    
    mLstDockEntity = mWidgetContainer.getLstDockEntity();

    // flag true moves the current page forward to the last one, calling showLast each step. With
    // current 2 of 4: i=2 gives page 3, i=3 gives page 4, and at i=4 nothing more happens.
    if (flag) {
    	int begin = mPage.getCurrentPageNum();
    	Log.d(TAG, "setViews Debug|begin=" + begin);
        for (int i = begin; i <= mPage.getPageSize(); i++) {
            if (i != mPage.getPageSize()) {
                mPage.nextCurrentPage();
                mViewFlipper.showLast(); //show the last flipper
            }
        }
    } else {
    	// flag false calls showLast current − 1 times without changing mPage.
    	int current = mPage.getCurrentPageNum();
    	Log.d(TAG, "setViews Debug|current=" + current);
        for (int i = 1; i < current; i++) {
            mViewFlipper.showLast(); //show the last flipper
        }
    }
    
    // Found here, so setPageSign and refreshPageCount must run after setViews.
    mPageCountLayout = (LinearLayout) findViewById(R.id.pagesignLayout);
    
    Log.d(TAG,"setViews Leave|");
  }

  /**
   * set other listeners
   */
  private void setListeners() {
      // Inflated with the root for layout params but not attached, then added explicitly.
      mDockGridview = (GridView) getLayoutInflater().inflate(R.layout.manager_doc, mFrameLayoutRoot, false);
      mDockGridview.setAdapter(new ImageAdapter(this, R.layout.manager_bg, mLstDockEntity));
      mDockGridview.setOnItemClickListener(dockGridViewItemClickListener);
      mDockGridview.setOnItemLongClickListener(dockGridViewOnItemLongClickListener);
      mFrameLayoutRoot.addView(mDockGridview);
  }

  /**
   * start the selected widget in the web view
   */
  public void startWidgetByWebView(HashMap hashMap){
	   Log.v("start run widget", "in");
	   try {
		// Uses mSelectedWidgetId from the last page tap and passes the content path as a file URL.
		// This activity finishes after the start. Other exceptions go back to processEvent, which
		// shows the system error.
		mUpdateWidgetEntity = mLstPageEntity.get(mSelectedWidgetId);
        Intent intent = new Intent(getApplicationContext(), WebWidgetView.class);
        File fWidget = new File(mUpdateWidgetEntity.getStrContent());
        Log.v("widget url", mUpdateWidgetEntity.getStrContent());
        Bundle bundle = new Bundle();           
        bundle.putString("widgeturl", fWidget.toURL().toString()); 
        bundle.putString("SelectedWidgetUUID", mUpdateWidgetEntity.getStrUuid());
        bundle.putInt("SelectedWidgetIndex", mSelectedWidgetId);
        intent.putExtras(bundle);
  	    mAutoUpdate = false;
        startActivity(intent);
        finish();
		} catch (MalformedURLException e) {
			showDialog(Constants.SYSTEM_ERROR);
		}
  }
   
  private EngineUpdateEntity getEngineUpdateEntity(WidgetEntity widgetEntity) {
	  // Copies uuid, version, update address, update times, period and content path into a new
	  // entity for the service parcel.
	  EngineUpdateEntity engineUpdateEntity = new EngineUpdateEntity();
	  engineUpdateEntity.setStrUUId(widgetEntity.getStrUuid());
	  engineUpdateEntity.setVersionLabel(widgetEntity.getStrVersion());
	  engineUpdateEntity.setStrUpdate(widgetEntity.getStrUpdate());
	  engineUpdateEntity.setIntUpdateTimes(widgetEntity.getIntUpdateTimes());
	  engineUpdateEntity.setPeriod(widgetEntity.getPeriod());
	  engineUpdateEntity.setStrContent(widgetEntity.getStrContent());
	  return engineUpdateEntity;
  }
  
  private View createImageView() {
      // Inflates manager_page and returns only its pageId ImageView; mApplicationContext must
      // already be set.
      LayoutInflater inflater = (LayoutInflater) mApplicationContext
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.manager_page, null);
      ImageView imageview = (ImageView) view.findViewById(R.id.pageId);

      return imageview;
  }

  private void setPageSign() {
	  // One indicator per page, with the first lit.
	  Log.d(TAG, "setPageSign Enter|PageSize=" + mPage.getPageSize());
      
      for (int i = 0; i < mPage.getPageSize(); i++) {
          ImageView imageview = (ImageView) createImageView();
          if (i == 0) {
              imageview.setImageResource(R.drawable.pagesign_on);
          } else {
              imageview.setImageResource(R.drawable.pagesign_off);
          }
          mPageCountLayout.addView(imageview);
          mImageviewList.add(imageview);
      }  
      
      Log.d(TAG, "setPageSign Leave|");
  }



  /**
   * refresh page sign information after install or uninstall
   */
  private void refreshPageCount() {
      Log.d(TAG, "refreshPageCount Enter|");
      // Re-reads the page list and recomputes the pages before comparing counts.
      mLstPageEntity = mWidgetContainer.getLstPageEntity();
      mPage.refreshPage(mLstPageEntity);
      
      Log.d(TAG, "refreshPageCount Debug|PageSize=" + mPage.getPageSize());
      Log.d(TAG, "refreshPageCount Debug|size=" + mImageviewList.size());
      Log.d(TAG, "refreshPageCount Debug|current=" + mPage.getCurrentPageNum());
      Log.d(TAG, "refreshPageCount Debug|mLstPageEntity=" + mLstPageEntity.size());
      
      if (mPage.getPageSize() == 0) {
          this.mPageCountLayout.removeAllViews();
          this.mImageviewList.clear();
          Log.d(TAG, "refreshPageCount Leave|zero");
      } else {
          // With the same page count, only the current page's indicator is lit. With a different
          // count, all indicators are rebuilt and the last is lit: 2 indicators and 3 pages give
          // three new ones, the third lit.
          if (mPage.getPageSize() == this.mImageviewList.size()) {
              for (ImageView v : this.mImageviewList) {
                  v.setImageResource(R.drawable.pagesign_off);
              }
              this.mImageviewList.get(mPage.getCurrentPageNum() - 1).setImageResource(R.drawable.pagesign_on);
          } else if (mPage.getPageSize() != this.mImageviewList.size()) {
              this.mPageCountLayout.removeAllViews();
              this.mImageviewList.clear();
              for (int i = 0; i < mPage.getPageSize(); i++) {
                  if (this.mImageviewList.size() < mPage.getPageSize()) {
                      ImageView imageview = (ImageView) createImageView();
                      this.mImageviewList.add(imageview);
                      if (mPage.getPageSize() - 1 == i) {
                          this.mImageviewList.get(this.mImageviewList.size() - 1).setImageResource(R.drawable.pagesign_on);
                      } else {
                          this.mImageviewList.get(this.mImageviewList.size() - 1).setImageResource(R.drawable.pagesign_off);
                      }
                      this.mPageCountLayout.addView(this.mImageviewList.get(this.mImageviewList.size() - 1));
                  }
              }
          }
          Log.d(TAG, "refreshPageCount Leave|");
      }
  }

  /**
   * refresh dock and page view information
   */
  private void refreshPageDock() {
      mLstPageEntity = mWidgetContainer.getLstPageEntity();
      mPage.refreshPage(mLstPageEntity);
      this.refreshPageCount();
      mLstDockEntity = mWidgetContainer.getLstDockEntity();
      // A new adapter over the fresh dock list makes the dock grid show changes.
      mDockGridview.setAdapter(new ImageAdapter(this, R.layout.manager_bg, mLstDockEntity));
  }


  /**
   * refresh page view if it has been widget packages install, remove or update
   */
  private void installedRefreshPage() {
      try {
          // Reloads the container and builds a new Page from it; setViews(true) moves to the last
          // page, then refreshPageCount lights the indicators. Errors show the system error.
          mWidgetContainer = SystemEnvironmentHolder.getInstance()
              .getWidgetContainerStruct();
          mLstPageEntity = mWidgetContainer.getLstPageEntity();
          mPage = new Page(mLstPageEntity);
          this.setViews(true);
          this.refreshPageCount();
      } catch (Exception e) {
        showDialog(Constants.SYSTEM_ERROR);
      }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
      Log.v("onWindowFocusChanged--------------------",
              "onWindowFocusChanged " + String.valueOf(hasFocus));
      
      super.onWindowFocusChanged(hasFocus);
  }
  // #endregion
   
   private MenuContextReceiver menuContextReceiver = null;
   
   @Override
   public boolean onDown(MotionEvent e) {
	   Log.v("onDown", "onDown");
	   return false;
   }


   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
           float velocityY) {
	   boolean result = false;
	   Log.v("onFling", String.valueOf(mOnClickFlag));
	   // A right-to-left fling (start x larger than end x) moves to the next page if one exists;
	   // left-to-right moves back while the current page is above 1. From page 2 of 3 going left,
	   // page 3 becomes current and indicators 1 off, 2 on.
	   if(e1.getX() > e2.getX() && mPage.getCurrentPageNum() + 1 <= mPage.getPageSize()){
		   
		   // Setting "start" makes the touch listener swallow touches during the flip.
		   mViewFlipper.flipperStatus = "start";
		   Log.v("onFling", "left");
		   mPage.nextCurrentPage();
		   mViewFlipper.setInAnimation(getApplicationContext(), R.anim.slide_left_in);
		   mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.slide_left_out);
		   mViewFlipper.getCurrentView().setFocusable(false);
		   mViewFlipper.showNext();
		   if(mPage.getCurrentPageNum()-1<mImageviewList.size()){
		   mImageviewList.get(mPage.getCurrentPageNum() - 2).setImageResource(R.drawable.pagesign_off);
		   mImageviewList.get(mPage.getCurrentPageNum() - 1).setImageResource(R.drawable.pagesign_on);
		   }
		   result = true;
	    } else if(e2.getX() > e1.getX() && mPage.getCurrentPageNum() - 1 >= 1){

	      mViewFlipper.flipperStatus = "start";
	      
	      Log.v("onFling", "right");
	      
	      mViewFlipper.setInAnimation(getApplicationContext(), R.anim.slide_right_in);
	      mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.slide_right_out);
		  mViewFlipper.getCurrentView().setFocusable(false);
		  mViewFlipper.showPrevious();
		  // The page number is lowered after showPrevious; going from 3 to 2 lights indicator 1
		  // and dims indicator 2.
		  mPage.preCurrentPage();
		  if(mPage.getCurrentPageNum()>0){
		  mImageviewList.get(mPage.getCurrentPageNum() - 1).setImageResource(R.drawable.pagesign_on);
		  mImageviewList.get(mPage.getCurrentPageNum()).setImageResource(R.drawable.pagesign_off);
		  }
		  result = true;
	    }
	   		return result;
	  
   }


   /* (non-Javadoc)
    * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
    */
   @Override
   public void onConfigurationChanged(Configuration config) {
   	super.onConfigurationChanged(config);
   }


   @Override
   public void onLongPress(MotionEvent e) {
	   Log.v("onLongPress", "onLongPress");
	   // Recorded for dataGridViewOnItemLongClickListener, which acts only after this is set.
	   mIsLongpress = true;
   }


   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
           float distanceY) {
	   // Returns false, so scrolling is not consumed.
	   return false;
   }


   @Override
   public void onShowPress(MotionEvent e) {
	   Log.v("onShowPress", "onShowPress");
   }


   @Override
   public boolean onSingleTapUp(MotionEvent e) {
	   return false;
   }
   
   /**
    * The uninstall action stores the intent and asks for confirmation. The update action passes
    * the intent straight to updateWidgetVersion, which reads gridviewflag and upwidgetid from it.
    */
   private class MenuContextReceiver extends BroadcastReceiver {

       @Override
       public void onReceive(Context context, Intent intent) {
           Bundle data = intent.getExtras();
           int msg = intent.getIntExtra("Menu Context : action", -1);
           Log.v("WidgetManagerFrame", "MenuContextReceiver Enter | msg " + String.valueOf(msg));
           switch (msg) {
               case Constants.MENU_CONTEXT_UNINSTALL: {
            	   Log.v("WidgetManagerFrame", "MenuContextReceiver Enter | MENU_CONTEXT_UNINSTALL");
            	   intentData = intent;
                   showDialog(UNINSTALL_STATIC_DIALOG);
               }
                   break;
               case Constants.MENU_CONTEXT_UPDATE: {
                   Log.v("WidgetManagerFrame", "MenuContextReceiver Enter | MENU_CONTEXT_UPDATE");
                   hashMap.clear();
                   hashMap.put("eventflag", "updateWidgetVersion");
                   hashMap.put("intent", intent);
                   processEvent(hashMap);
               }
                   break;
           }
       }
   }
}
