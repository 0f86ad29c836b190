/*
 * Stores widget-manager data in a local SQLite database through one shared helper. The data covers
 * widget rows (one of them marked as the engine by isEngine = 'engine'), per-widget pending-update
 * rows, a lock key, resumable-download progress keyed by widget id and total size, and upload
 * file-id/name pairs. getInstance creates the helper once, and onCreate builds all five tables the
 * first time the database is opened. Nearly every data method opens the database from the shared
 * instance, runs one statement or query, copies cursor columns into entity setters, and closes in
 * a finally block, so no connection is held between calls. Failures are mostly logged and turned
 * into false, null or empty results rather than thrown, and the list and WidgetManagerEntity
 * fields are in-memory state that none of the SQL methods read or write.
 */
package com.neusoft.widgetmanager.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.neusoft.widgetmanager.entity.DownLoadInfo;
import com.neusoft.widgetmanager.entity.UploadInfo;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.update.entity.EngineUpdateEntity;
import com.neusoft.widgetmanager.update.entity.WidgetManagerEntity;
import com.neusoft.widgetmanager.update.entity.WidgetUpdateEntity;

import java.sql.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 插件信息数据库维护
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";

	/**
	 * Holds the single helper. The constructor is private and called only from getInstance, which
	 * assigns the result here, so every use of mDatabaseHelper inside instance methods refers to
	 * this same object.
	 */
	private static DatabaseHelper mDatabaseHelper = null;

	/**
	 * 分页列表数据
	 */
	private LinkedList<WidgetEntity> lstPageEntity = null;
	/**
	 * 底部列表数据
	 */
	private LinkedList<WidgetEntity> lstDockEntity = null;
	/**
	 * Engine版本信息
	 */
	private WidgetManagerEntity widgetManagerEntity = null;
	/**
	 * Widget table. Most columns, including intUpdateTimes, period and intallationDate, are
	 * VARCHAR and travel as strings; only ID, intCategoryId, intHeight and intWidth are INTEGER.
	 * ID is an INTEGER PRIMARY KEY, so SQLite assigns it because no insert here supplies it.
	 * strUuid has no UNIQUE constraint, so the same UUID can appear in several rows, and lookups
	 * by strUuid then see all of them.
	 */
	private String sqlWidget = "CREATE TABLE IF NOT EXISTS widget" + " (ID INTEGER PRIMARY KEY,"
			+ " strName VARCHAR,strUuid VARCHAR," + "intCategoryId INTEGER ,strRating VARCHAR,"
			+ "strIcon VARCHAR,strContent VARCHAR,strFilename VARCHAR,strInstalledFolder VARCHAR,"
			+ "localpath VARCHAR,strUpdate VARCHAR,intUpdateTimes VARCHAR,"
			+ " strVersion VARCHAR,locationflag VARCHAR,currentversion VARCHAR,period VARCHAR,"
			+ "intallationDate VARCHAR,isEngine VARCHAR,decrypt_required VARCHAR, "
			+ "decrypt_algorithm VARCHAR, intHeight INTEGER, intWidth INTEGER);";
	private static final String WIDGET_VERSION_TABLE_NAME = "widgetversion";
	/**
	 * Pending-update table keyed only by the auto ID. widgetid is not unique, so saving twice for
	 * one widget leaves two rows, and the path and version getters read whichever row the query
	 * returns first.
	 */
	private static final String sqlWidgetVersion = "CREATE TABLE IF NOT EXISTS " + WIDGET_VERSION_TABLE_NAME
			+ " (ID INTEGER PRIMARY KEY, widgetid VARCHAR, version VARCHAR,localupdatepath VARCHAR);";
	/**
	 * Download progress table. The composite primary key (widgetId, totalSum) allows one row per
	 * widget and file size, so a second insert for the same pair fails with a constraint error.
	 * totalSum, range and version have NUMERIC affinity, so bound text such as '1024' is stored
	 * and compared as the number 1024.
	 */
	private String sqlDownLoadInfo = "CREATE TABLE IF NOT EXISTS downLoadInfo" +
			" (widgetId VARCHAR(500), totalSum " +
			"numeric , range numeric, version numeric," +
		 "PRIMARY KEY(widgetId,totalSum))";
	// 断点上传信息表
	private static final String sqlUpLoadInfo = "CREATE TABLE IF NOT EXISTS upLoadInfo (fileId VARCHAR(500), fileName VARCHAR(500))";
	// 存放锁key的表
	private static final String sqlLockManager = "CREATE TABLE IF NOT EXISTS lockmanager" + " (ID INTEGER PRIMARY KEY,"
			+ " lockkey VARCHAR);";

	/**
	 * 私有化的构造方法
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// SQLiteOpenHelper does not open anything here; the file is opened and onCreate runs on
		// the first getReadableDatabase or getWritableDatabase call.
		super(context, name, factory, version);
	}

	/**
	 * getInstance生成实例对象信息
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 * @return 实例化的DatabaseHelper对象
	 */
	public static DatabaseHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The arguments matter only on the first call; later calls return the existing helper
		// whatever context, name, factory or version they pass.
		if (mDatabaseHelper == null) {
			mDatabaseHelper = new DatabaseHelper(context, name, factory, version);
		}
		return mDatabaseHelper;
	}

	/**
	 * 创建数据库时建立数据表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS on every statement means re-running this against a database that already
		// has a table leaves that table and its rows in place.
		db.execSQL(sqlWidget);
		db.getPath();
		db.execSQL(sqlWidgetVersion);
		db.execSQL(sqlLockManager);
		db.execSQL(sqlDownLoadInfo);
		db.execSQL(sqlUpLoadInfo);
	}

	/**
	 * 取得lockmanager表中保存的key
	 * 
	 * @return String
	 */
	public String getLockKeyWord() {
		// Reads every lockmanager row and keeps the lockkey of the last row the cursor yields.
		// With no rows, or on any exception, it returns null.
		Log.v(TAG, "getLockKeyWord");
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String strRet = null;
		try {
			db = mDatabaseHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from lockmanager ", null);
			int lockkey = cursor.getColumnIndex("lockkey");
			while (cursor.moveToNext()) {
				strRet = cursor.getString(lockkey);
				Log.e("getLockKeyWord", "lock key read");
			}
		} catch (Exception e) {
			Log.e("getLockKeyWord", e.getMessage());
		} finally {
			// The cursor is closed before the database, and each close has its own guard, so a
			// failure in one still lets the other run.
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return strRet;

	}

	/**
	 * 将key存入lockmanager表
	 * 
	 * @param keyWord
	 * @return Boolean
	 */
	public boolean saveLockKeyWord(String keyWord) {
		// Replaces rather than appends: existing rows are cleared first, then one row is inserted.
		// This keeps lockmanager at a single row as long as writes go through this method. Returns
		// true only when the insert itself completes.
		Log.v(TAG, "saveLockKeyWord");
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			// Must finish before the writable handle below is taken, because the clear step opens
			// and closes the database itself. Errors inside it are swallowed there, so the insert
			// still runs even if the delete did not.
			this.clearLockKeyWord();
			db = mDatabaseHelper.getWritableDatabase();
			db.execSQL("insert into lockmanager(lockkey) values(?)", new Object[] { keyWord });
			bRet = true;
		} catch (Exception e) {
			Log.e("saveLockKeyWord", e.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;

	}

	/**
	 * 清除已保存的key
	 */
	private void clearLockKeyWord() {
		// Deletes all lockmanager rows, but only when a key was found. Exceptions are ignored, so
		// the caller cannot tell whether anything was removed.
		SQLiteDatabase db = null;
		try {
			// read before opening: getLockKeyWord closes the database it opens
			boolean hasKey = this.getLockKeyWord() != null;
			db = mDatabaseHelper.getWritableDatabase();
			// 如果有数据则先删除
			if (hasKey)
				db.execSQL("delete from lockmanager");
		} catch (Exception e) {
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 从Engine的数据库记录中返回Engine安装日期的年、月、日
	 * 
	 * @return Date
	 */
	public Date getEngineInstallationDate() {

		// Requires exactly one engine row. With none or several it returns null without reading
		// the date column.
		Log.v(TAG, "getEngineInstallationDate");

		Cursor cursor = null;
		SQLiteDatabase db = null;
		Date date = null;
		String tmpDate = null;

		try {
			db = mDatabaseHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from widget where isEngine=?", new String[] { "engine" });

			Log.i("getEngineInstallationDate", " the count of data: intallationDate is "
					+ String.valueOf(cursor.getCount()));

			// Both the zero-row and the multi-row cases take this early return; the finally block
			// still closes the cursor and database.
			if (1 != cursor.getCount()) {
				Log.i("getEngineInstallationDate", "no data or too much data");
				return date;
			}

			int ColumnIndex = cursor.getColumnIndex("intallationDate");
			Log.i("ColumnIndex", String.valueOf(ColumnIndex));
			cursor.moveToNext();
			tmpDate = cursor.getString(ColumnIndex);
			Log.i("cursor.getString(ColumnIndex)", tmpDate);
			// Date.valueOf accepts only text shaped yyyy-[m]m-[d]d. Any other stored text throws
			// IllegalArgumentException, which the catch below logs, leaving the result null.
			date = Date.valueOf(tmpDate);
			Log.v("getEngineInstallationDate", date.toString());

		} catch (Exception e) {
			Log.e("getEngineInstallationDate", "ERROR " + e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
			}
			try {
				if (db != null)
					db.close();
			} catch (Exception e) {
			}
		}

		return date;
	}

	/**
	 * 从Engine的数据库记录中返回Engine的版本号
	 * 
	 * @return String
	 */
	public String getWidgetManagerVersion() {

		// Reads strVersion from the first engine row. With no engine row, moveToNext returns false
		// and getString on the unpositioned cursor throws; the catch logs this and the method
		// returns null.
		Cursor cursor = null;
		SQLiteDatabase db = null;
		String version = null;

		try {
			db = mDatabaseHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from widget where isEngine=?", new String[] { "engine" });

			int ColumnIndex = cursor.getColumnIndex("strVersion");
			Log.i("ColumnIndex", String.valueOf(ColumnIndex));
			cursor.moveToNext();
			version = cursor.getString(ColumnIndex);

		} catch (Exception e) {
			Log.e("isTheLastVersionEngine", "ERROR " + e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
			}
			try {
				if (db != null)
					db.close();
			} catch (Exception e) {
			}
		}

		return version;
	}

	/**
	 * 向插件信息信息表中插入一条更新后的插件数据
	 * 
	 * @param widgetUpdate
	 * @return boolean
	 */
	public boolean saveWidgetVersion(WidgetUpdateEntity widgetUpdate) {
		// Adds one widgetversion row holding the update's UUID, version and local path. It does
		// not replace an earlier row for the same widget; deleteWidgetVersion removes rows by id.
		// Only SQLException is caught, so a null argument throws to the caller.
		Log.v(TAG, "saveWidgetVersion");
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			db.execSQL("insert into " + WIDGET_VERSION_TABLE_NAME
					+ "(widgetid,version,localupdatepath) values(?,?,?)", new Object[] {
					widgetUpdate.getWidgetUUID(), widgetUpdate.getWidgetVersion(), widgetUpdate.getLocalpath() });
			bRet = true;
		} catch (SQLException ex) {
			Log.v("saveWidgetManagerEntity", ex.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 插入一条Engine的版本信息
	 * 
	 * @param widgetManagerEntity
	 * @return boolean
	 */
	public boolean saveWidgetManagerVersion(WidgetManagerEntity widgetManagerEntity) {
		// Returns true only when the insert completes. A SQLException is logged and gives false,
		// and the engine row in the widget table is not touched here.
		Log.v(TAG, "saveWidgetManagerVersion");
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			db.execSQL("insert into " + WIDGET_VERSION_TABLE_NAME
					+ "(widgetid,intallationDate,isEngine) values(?,?,?)", new Object[] {
					widgetManagerEntity.getWidgetId(), widgetManagerEntity.getInstallationDate(), "engine" });
			bRet = true;
		} catch (SQLException ex) {
			Log.v("saveWidgetManagerVersion", ex.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 向插件信息存放表中插入一条信息
	 * 
	 * @param widgetManagerEntity
	 * @return boolean
	 */
	public boolean saveWidgetManagerEntity(WidgetEntity widgetManagerEntity) {
		// Inserts an engine row from the entity's name, UUID, version, installation date and
		// strUpdate, with isEngine forced to 'engine' so the engine queries find it. It does not
		// check for an existing engine row. Once two exist, getEngineInstallationDate returns null
		// and getWidgetManagerEntity returns the last one read.
		Log.v(TAG, "saveWidgetManagerEntity");
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			Log.d("DatabaseHelper", widgetManagerEntity.getStrUpdate());
			db.execSQL(
					"insert into widget(strName,strUuid,strVersion,intallationDate,strUpdate,isEngine) values(?,?,?,?,?,?)",
					new Object[] { widgetManagerEntity.getStrName(), widgetManagerEntity.getStrUuid(),
							widgetManagerEntity.getStrVersion(), widgetManagerEntity.getIntallationDate(),
							widgetManagerEntity.getStrUpdate(), "engine" });
			bRet = true;
		} catch (SQLException ex) {
			Log.e("saveWidgetManagerEntity", ex.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 更新插件信息内容
	 * 
	 * @param widgetManagerEntity
	 * @return boolean
	 */
	public boolean upDateWidgetManagerEntity(WidgetEntity widgetManagerEntity) {
		// Overwrites the five listed columns on every row whose isEngine is 'engine'; all other
		// columns keep their values. The affected-row count from update is ignored, so with no
		// engine row nothing changes and it still returns true.
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("strName", widgetManagerEntity.getStrName());
			values.put("strUuid", widgetManagerEntity.getStrUuid());
			values.put("strVersion", widgetManagerEntity.getStrVersion());
			values.put("strUpdate", widgetManagerEntity.getStrUpdate());
			values.put("intallationDate", widgetManagerEntity.getIntallationDate());
			db.update("widget", values, "isEngine=?", new String[] {
				"engine"
			});
			bRet = true;
		} catch (Exception e) {
			Log.e("DatabaseHelper upDateWidgetManagerEntity", "ERROR " + e.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}

		return bRet;
	}

	/**
	 * 插入一条插件信息数据
	 * 
	 * @param widgetEntity
	 * @return boolean
	 */
	public boolean saveWidgetEntity(WidgetEntity widgetEntity) {
		// Inserts a full widget row. Binding is positional, so the 19 column names and the 19
		// values must stay in the same order: intWidth comes before intHeight here, and the names,
		// not the table's declared order, decide which column receives each value. isEngine and
		// intallationDate are left null, so the engine queries never match this row.
		Log.v(TAG, "saveWidgetEntity");
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			db.execSQL(
					"insert into widget(strName , strUuid ,intCategoryId  ,strRating ,strIcon , strContent ,strFilename ,strInstalledFolder ,"
							+ "localpath ,strUpdate ,intUpdateTimes ,strVersion,locationflag,currentversion,period,"
							// 解密及分辨率相关字段
							+ "decrypt_required,decrypt_algorithm, intWidth, intHeight) "					
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { widgetEntity.getStrName(), widgetEntity.getStrUuid(),
							widgetEntity.getIntCategoryId(), widgetEntity.getStrRating(), widgetEntity.getStrIcon(),
							widgetEntity.getStrContent(), widgetEntity.getStrFilename(),
							widgetEntity.getStrInstalledFolder(), widgetEntity.getLocalpath(), widgetEntity.getStrUpdate(),
							widgetEntity.getIntUpdateTimes(), widgetEntity.getStrVersion(),
							widgetEntity.getLocationflag(), widgetEntity.getCurrentversion(),
							// 插件检测更新周期
							widgetEntity.getPeriod(),
							// 解密及分辨率信息
							widgetEntity.getDecrypt_required(), widgetEntity.getDecrypt_algorithm(),
							widgetEntity.getIntWidth(), widgetEntity.getIntHeight()});
			bRet = true;
		} catch (SQLException ex) {
			Log.v("saveWidgetManagerEntity", ex.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 插入一条插件数据
	 * 
	 * @param widgetEntity
	 * @return boolean
	 */
	public boolean saveWidgetEntity(EngineUpdateEntity widgetEntity) {
		// Maps an engine-update entity onto widget columns using 15 positional values.
		// getDownloadUrl goes into strUpdate, getVersionLabel into strVersion, getLocationpage
		// into locationflag and getLocalurlpath into localpath. The decrypt and size columns are
		// not written and stay null.
		Log.v(TAG, "saveWidgetEntity");
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			db.execSQL("insert into widget(strName , strUuid ,intCategoryId  ,strRating ,strIcon , strContent ,"
					+ "strFilename ,strInstalledFolder ,localpath ,strUpdate ,intUpdateTimes ,strVersion,locationflag,"
					+ "currentversion,period) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { widgetEntity.getWidgetName(), widgetEntity.getStrUUId(),
							widgetEntity.getIntCategoryId(), widgetEntity.getStrRating(), widgetEntity.getStrIcon(),
							widgetEntity.getStrContent(), widgetEntity.getStrFilename(),
							widgetEntity.getWidgetInstallFolder(), widgetEntity.getLocalurlpath(),
							widgetEntity.getDownloadUrl(), widgetEntity.getIntUpdateTimes(),
							widgetEntity.getVersionLabel(), widgetEntity.getLocationpage(),
							widgetEntity.getCurrentversion(), widgetEntity.getPeriod() });
			bRet = true;
		} catch (SQLException ex) {
			Log.v("saveWidgetManagerEntity", ex.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 更新数据库内插件的版本信息
	 * 
	 * @param widgetEntity
	 * @param widgetUUID
	 * @param intUpdateTimes
	 * @return boolean
	 */
	public boolean updateWidgetEntityVersion(WidgetEntity widgetEntity, String widgetUUID, String intUpdateTimes) {
		// widgetEntity must be non-null, because this log call dereferences it before the try
		// block. The row is chosen by the separate widgetUUID argument, not the entity's own UUID,
		// and intUpdateTimes also comes from the argument.
		Log.v(TAG, "updateWidgetEntityVersion " + widgetEntity.getStrVersion() + " " + widgetUUID);
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("strName", widgetEntity.getStrName());
			values.put("strIcon", widgetEntity.getStrIcon());
			values.put("strVersion", widgetEntity.getStrVersion());
			values.put("intUpdateTimes", intUpdateTimes);
			values.put("strInstalledFolder", widgetEntity.getStrInstalledFolder());
			values.put("strContent", widgetEntity.getStrContent());

			// Updates every row carrying that UUID. The affected count is not checked, so zero
			// matches still yields true.
			db.update("widget", values, "strUuid=?", new String[] { widgetUUID });

			bRet = true;
		} catch (SQLException ex) {
			Log.v("saveWidgetManagerEntity", ex.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 更新数据库内插件的版本时间信息
	 * 
	 * @param widgetUUID
	 * @param intUpdateTimes
	 * @return boolean
	 */
	public boolean updateWidgetEntityDate(String widgetUUID, String intUpdateTimes) {
		// Changes only intUpdateTimes for rows with the UUID and leaves version, name and paths as
		// they were. Like the version update, it reports true even when no row matched.
		Log.v(TAG, "updateWidgetEntityVersion " + intUpdateTimes + " " + widgetUUID);
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("intUpdateTimes", intUpdateTimes);
			db.update("widget", values, "strUuid=?", new String[] { widgetUUID });

			bRet = true;
		} catch (SQLException ex) {
			Log.v("saveWidgetManagerEntity", ex.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 通过插件显示的位置标志读取相应插件的信息并返回
	 * 
	 * @param sysInd
	 * @return LinkedList<WidgetEntity>
	 */
	public LinkedList<WidgetEntity> getWidgetEntitys(String sysInd) {
		// Builds one new WidgetEntity per widget row whose locationflag equals sysInd, in query
		// order. The returned list is never null: on an exception it holds the rows added before
		// the failure, possibly none.
		Log.v(TAG, "getWidgetEntitys " + sysInd);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		LinkedList<WidgetEntity> lstWidgetEntity = new LinkedList<WidgetEntity>();
		try {
			db = mDatabaseHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from widget where locationflag=? ", new String[] {
				sysInd
			});
			Log.v(TAG, "cursor.getCount: " + cursor.getCount());
			// The reset to position -1 guarantees the moveToNext loop below starts at the first
			// row even if the cursor was not already before it.
			boolean bb = cursor.isBeforeFirst();
			if (!bb) {
				cursor.moveToPosition(-1);
				Log.v(TAG, "cursor.moveToPosition(-1):success ");
			}

			// Indexes are looked up once and reused for every row. intallationDate and isEngine
			// are not mapped, so entities from this method leave those fields unset.
			int strName = cursor.getColumnIndex("strName");
			int strUuid = cursor.getColumnIndex("strUuid");

			int intCategoryId = cursor.getColumnIndex("intCategoryId");

			int strRating = cursor.getColumnIndex("strRating");

			int strIcon = cursor.getColumnIndex("strIcon");
			int strContent = cursor.getColumnIndex("strContent");
			int strFilename = cursor.getColumnIndex("strFilename");
			int strInstalledFolder = cursor.getColumnIndex("strInstalledFolder");
			int localpath = cursor.getColumnIndex("localpath");
			int strUpdate = cursor.getColumnIndex("strUpdate");

			int intUpdateTimes = cursor.getColumnIndex("intUpdateTimes");

			int strVersion = cursor.getColumnIndex("strVersion");
			int locationflag = cursor.getColumnIndex("locationflag");
			int currentversion = cursor.getColumnIndex("currentversion");
			// 插件检测更新周期字段
			int period = cursor.getColumnIndex("period");
			
			// 解密及分辨率相关字段
			int decrypt_required = cursor.getColumnIndex("decrypt_required");
			int decrypt_algorithm=cursor.getColumnIndex("decrypt_algorithm");
			int intWidth = cursor.getColumnIndex("intWidth");
			int intHeight = cursor.getColumnIndex("intHeight");
			
			// Each iteration creates a separate entity, so the list holds independent objects
			// rather than one reused instance.
			while (cursor.moveToNext()) {
				WidgetEntity widgetEntity = new WidgetEntity();
				widgetEntity.setStrName(cursor.getString(strName));
				widgetEntity.setStrUuid(cursor.getString(strUuid));
				widgetEntity.setIntCategoryId(cursor.getInt(intCategoryId));
				widgetEntity.setStrRating(cursor.getString(strRating));
				widgetEntity.setStrIcon(cursor.getString(strIcon));
				widgetEntity.setStrContent(cursor.getString(strContent));
				widgetEntity.setStrFilename(cursor.getString(strFilename));
				widgetEntity.setStrInstalledFolder(cursor.getString(strInstalledFolder));
				widgetEntity.setLocalpath(cursor.getString(localpath));
				widgetEntity.setStrUpdate(cursor.getString(strUpdate));
				widgetEntity.setIntUpdateTimes(cursor.getString(intUpdateTimes));

				widgetEntity.setStrVersion(cursor.getString(strVersion));
				widgetEntity.setLocationflag(cursor.getString(locationflag));
				widgetEntity.setCurrentversion(cursor.getString(currentversion));
				// 插件检测更新周期
				widgetEntity.setPeriod(cursor.getString(period));
				
				// 解密及分辨率相关字段赋值
				widgetEntity.setDecrypt_required(cursor.getString(decrypt_required));
				widgetEntity.setDecrypt_algorithm(cursor.getString(decrypt_algorithm));
				widgetEntity.setIntWidth(cursor.getInt(intWidth));
				widgetEntity.setIntHeight(cursor.getInt(intHeight));
				
				Log.v(TAG, "cursor: " + cursor.getString(strName));
				Log.v(TAG, "cursor: " + cursor.getString(strUuid));
				Log.v(TAG, "cursor: " + cursor.getString(strUpdate));

				lstWidgetEntity.add(widgetEntity);
			}

		} catch (SQLException ex) {
			Log.v("getWidgetEntitys", ex.getMessage());
		} catch (Exception e) {
			Log.v("getWidgetEntitys", e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}

		return lstWidgetEntity;
	}

	/**
	 * 通过插件的id号取得对应插件的信息并返回
	 * 
	 * @param widgetID
	 * @return WidgetEntity
	 */
	public WidgetEntity getWidgetEntityByWidgetId(String widgetID) {
		// Always returns an entity. When no row matches, it is the empty one created below with no
		// setters called.
		Log.v(TAG, "getWidgetEntityByWidgetId " + widgetID);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		WidgetEntity widgetEntity = new WidgetEntity();
		try {
			db = mDatabaseHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from widget where strUuid=?", new String[] { widgetID });

			int strName = cursor.getColumnIndex("strName");
			int strUuid = cursor.getColumnIndex("strUuid");

			int intCategoryId = cursor.getColumnIndex("intCategoryId");

			int strRating = cursor.getColumnIndex("strRating");

			int strIcon = cursor.getColumnIndex("strIcon");
			int strContent = cursor.getColumnIndex("strContent");
			int strFilename = cursor.getColumnIndex("strFilename");
			int strInstalledFolder = cursor.getColumnIndex("strInstalledFolder");
			int localpath = cursor.getColumnIndex("localpath");
			int strUpdate = cursor.getColumnIndex("strUpdate");

			int intUpdateTimes = cursor.getColumnIndex("intUpdateTimes");

			int strVersion = cursor.getColumnIndex("strVersion");
			int locationflag = cursor.getColumnIndex("locationflag");
			int currentversion = cursor.getColumnIndex("currentversion");
			// 插件检测更新周期字段
			int period = cursor.getColumnIndex("period");
			// 解密相关字段 decrypt_required decrypt_algorithm
			int decrypt_required = cursor.getColumnIndex("decrypt_required");
			int decrypt_algorithm=cursor.getColumnIndex("decrypt_algorithm");
			
			int intWidth = cursor.getColumnIndex("intWidth");
			int intHeight = cursor.getColumnIndex("intHeight");
			
			// The same object is filled on every iteration, so if several rows share the UUID, the
			// last row read overwrites the earlier ones.
			while (cursor.moveToNext()) {
				widgetEntity.setStrName(cursor.getString(strName));
				widgetEntity.setStrUuid(cursor.getString(strUuid));
				widgetEntity.setIntCategoryId(cursor.getInt(intCategoryId));
				widgetEntity.setStrRating(cursor.getString(strRating));
				widgetEntity.setStrIcon(cursor.getString(strIcon));
				widgetEntity.setStrContent(cursor.getString(strContent));
				widgetEntity.setStrFilename(cursor.getString(strFilename));
				widgetEntity.setStrInstalledFolder(cursor.getString(strInstalledFolder));
				widgetEntity.setLocalpath(cursor.getString(localpath));
				widgetEntity.setStrUpdate(cursor.getString(strUpdate));
				widgetEntity.setIntUpdateTimes(cursor.getString(intUpdateTimes));

				widgetEntity.setStrVersion(cursor.getString(strVersion));
				widgetEntity.setLocationflag(cursor.getString(locationflag));
				widgetEntity.setCurrentversion(cursor.getString(currentversion));
				
				// 插件检测更新周期
				widgetEntity.setPeriod(cursor.getString(period));
				
				// 解密及分辨率相关字段赋值
				widgetEntity.setDecrypt_required(cursor.getString(decrypt_required));
				widgetEntity.setDecrypt_algorithm(cursor.getString(decrypt_algorithm));
				
				widgetEntity.setIntWidth(cursor.getInt(intWidth));
				widgetEntity.setIntHeight(cursor.getInt(intHeight));
			}

		} catch (SQLException ex) {
			// Only SQLException is caught here, so other runtime errors from the cursor propagate
			// after the finally block closes everything.
			Log.e("getWidgetEntitys", ex.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
			try {
				if (db != null)
					db.close();
			}

			catch (Exception e2) {
			}
		}
		return widgetEntity;
	}

	/**
	 * 将插件信息列表存入数据库
	 * 
	 * @param lstWidgetEntitys
	 * @return boolean
	 */
	public boolean saveWidgetEntitys(LinkedList<WidgetEntity> lstWidgetEntitys) {
		// Writes only strName and strUuid per element, one statement each, with no surrounding
		// transaction. A failure part-way leaves the earlier rows inserted and returns false. An
		// empty list inserts nothing and returns true.
		Log.v(TAG, "saveWidgetEntitys");
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			for (int i = 0; i < lstWidgetEntitys.size(); i++) {
				WidgetEntity widgetEntity = lstWidgetEntitys.get(i);
				db.execSQL("insert into widget(strName,strUuid) values(?,?)",
						new Object[] { widgetEntity.getStrName(), widgetEntity.getStrUuid() });
			}
			bRet = true;
		} catch (SQLException ex) {
			Log.v("saveWidgetEntitys", ex.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 通过插件id删除更新插件记录条目
	 * 
	 * @param widgetId
	 * @return boolean
	 */
	public boolean deleteWidgetVersion(String widgetId) {
		// Removes every widgetversion row for the id and returns true even when none existed.
		Log.v(TAG, "deleteWidgetVersion");
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			db.execSQL("delete from " + WIDGET_VERSION_TABLE_NAME + " where widgetid=?", new Object[] { widgetId });

			bRet = true;
		} catch (SQLException ex) {
			Log.v("saveWidgetManagerEntity", ex.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 通过UUID删除插件数据库内的插件信息
	 * 
	 * @param widgetId
	 * @return boolean
	 */
	public boolean deleteWidget(String widgetId) {
		Log.v("deleteWidget", "widgetId");
		boolean bRet = false;
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			// Deletes every widget row with that strUuid, including an engine row if its UUID
			// matches.
			db.execSQL("delete from widget where strUuid=?", new Object[] { widgetId });
			bRet = true;
		} catch (SQLException ex) {
			Log.v("deleteWidget", ex.getMessage());
		} finally {
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 取得未更新前，插件下载后的路径文件夹路径
	 * 
	 * @param widgetId
	 * @return String
	 */

	public String getLocalUpdateWidgetPath(String widgetId) {
		// Returns localupdatepath from the first widgetversion row for the id. It returns null
		// when there is no row or the query throws a SQLException.
		Log.v(TAG, "getLocalUpdateWidgetPath" + widgetId);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String strRet = null;
		try {
			db = mDatabaseHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from widgetversion where widgetid=?", new String[] { widgetId });

			int strName = cursor.getColumnIndex("localupdatepath");
			if (cursor.moveToNext()) {
				strRet = cursor.getString(strName);
			}
			Log.v(TAG, "getLocalUpdateWidgetPath: " + strRet);
		} catch (SQLException ex) {
			Log.v("saveWidgetEntitys", ex.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}

		return strRet;
	}

	/**
	 * 通过插件id去取得对应id的标记版本信息
	 * 
	 * @param widgetId
	 * @return String
	 */
	public String getLocalUpdateWidgetVersion(String widgetId) {
		// Same lookup as getLocalUpdateWidgetPath but reads the version column. Together they
		// return the version and path that saveWidgetVersion stored.
		Log.v(TAG, "getLocalUpdateWidgetPath");
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String strRet = null;
		try {
			db = mDatabaseHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from widgetversion where widgetid=?", new String[] { widgetId });

			int strName = cursor.getColumnIndex("version");
			if (cursor.moveToNext()) {
				strRet = cursor.getString(strName);
			}
			Log.v(TAG, "getLocalUpdateWidgetPath: " + strRet);
		} catch (SQLException ex) {
			Log.v("saveWidgetEntitys", ex.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return strRet;
	}

	/**
	 * 判断是否存在通过UUID来识别Widget的记录
	 * 
	 * @param UUid
	 * @return boolean
	 */
	public boolean hasInstallationWidget(String UUid) {
		// Fetches only the strUuid column and treats any count above zero as installed.
		Log.v(TAG, "hasInstallationWidget");
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean bRet = false;
		try {
			db = mDatabaseHelper.getReadableDatabase();

			String[] column = {
				"strUuid"
			};
			// String.valueOf turns a null argument into the text "null", so a null UUID is
			// compared against that string instead of failing.
			cursor = db.query("widget", column, "strUuid=?", new String[] { String.valueOf(UUid) }, null, null, null);

			Integer count = cursor.getCount();

			if (count > 0) {
				bRet = true;
			} else {
				bRet = false;
			}
		} catch (SQLException ex) {
			Log.v("hasInstallationWidget", ex.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 通过插件id查询是否在本地存在对应插件的版本标记记录条目
	 * 
	 * @param widgetId
	 * @return boolean
	 */
	public boolean hasLocalWidgetVersionEntity(String widgetId) {
		// Same existence check against widgetversion by widgetid. It is true after
		// saveWidgetVersion stores a row for the id, until deleteWidgetVersion removes it.
		Log.v(TAG, "hasLocalWidgetEntity");
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean bRet = false;
		try {
			db = mDatabaseHelper.getReadableDatabase();

			String[] column = {
				"widgetid"
			};
			cursor = db.query(WIDGET_VERSION_TABLE_NAME, column, "widgetid=?", new String[] { String.valueOf(widgetId) }, null, null, null);

			Integer count = cursor.getCount();

			if (count > 0) {
				bRet = true;
			} else {
				bRet = false;
			}
		} catch (SQLException ex) {
			Log.v("saveWidgetEntitys", ex.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return bRet;
	}

	/**
	 * 数据库更新版本
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version changes do no schema work: no table is altered or recreated, so passing a higher
		// version to getInstance keeps the existing tables as they are.
		Log.v(TAG, "onUpgrade");

	}

	/**
	 * 初始化插件数据和引擎信息
	 * 
	 */
	public void initDataBase() {
		Log.v("initDataBase", "initDataBase");
		// Opening the writable database runs onCreate on first use, which creates the tables.
		// Unlike the data methods, this leaves the handle open.
		mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * The page and dock lists live only on the shared helper, so every holder of getInstance sees
	 * the same objects; nothing here loads them from or saves them to the database.
	 */
	public LinkedList<WidgetEntity> getLstPageEntity() {
		return lstPageEntity;
	}

	public void setLstPageEntity(LinkedList<WidgetEntity> lstPageEntity) {
		this.lstPageEntity = lstPageEntity;
	}

	public LinkedList<WidgetEntity> getLstDockEntity() {
		return lstDockEntity;
	}

	public void setLstDockEntity(LinkedList<WidgetEntity> lstDockEntity) {
		this.lstDockEntity = lstDockEntity;
	}

	/**
	 * 获取Engine的插件信息
	 * 
	 * @return WidgetEntity
	 */
	public WidgetEntity getWidgetManagerEntity() {
		// Returns null only when there is no engine row. Otherwise it builds a new entity for each
		// engine row and returns the last one.
		Log.v(TAG, "getWidgetManagerEntity ");
		WidgetEntity ret = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// The starting empty entity is what gets returned if a SQLException occurs before any row
		// is read, so an error gives an empty entity rather than null.
		WidgetEntity widgetManagerEntity = new WidgetEntity();
		try {
			db = mDatabaseHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from widget where isEngine=?", new String[] { "engine" });

			int strName = cursor.getColumnIndex("strName");
			int strUuid = cursor.getColumnIndex("strUuid");

			int intCategoryId = cursor.getColumnIndex("intCategoryId");

			int strRating = cursor.getColumnIndex("strRating");

			int strIcon = cursor.getColumnIndex("strIcon");
			int strContent = cursor.getColumnIndex("strContent");
			int strFilename = cursor.getColumnIndex("strFilename");
			int strInstalledFolder = cursor.getColumnIndex("strInstalledFolder");
			int localpath = cursor.getColumnIndex("localpath");
			int strUpdate = cursor.getColumnIndex("strUpdate");

			int intUpdateTimes = cursor.getColumnIndex("intUpdateTimes");

			int strVersion = cursor.getColumnIndex("strVersion");
			int locationflag = cursor.getColumnIndex("locationflag");
			int currentversion = cursor.getColumnIndex("currentversion");

			int intallationDate = cursor.getColumnIndex("intallationDate");
			int isEngine = cursor.getColumnIndex("isEngine");
			
			int intWidth = cursor.getColumnIndex("intWidth");
			int intHeight = cursor.getColumnIndex("intHeight");
			
			
			// Checked after the column lookups. This early return still passes through the finally
			// block that closes the cursor and database.
			if (cursor.getCount() == 0) {
				return ret;
			}

			// Unlike the widget lookups, this maps intallationDate and isEngine but not period or
			// the decrypt columns.
			while (cursor.moveToNext()) {
				widgetManagerEntity = new WidgetEntity();
				widgetManagerEntity.setStrName(cursor.getString(strName));
				widgetManagerEntity.setStrUuid(cursor.getString(strUuid));
				widgetManagerEntity.setIntCategoryId(cursor.getInt(intCategoryId));
				widgetManagerEntity.setStrRating(cursor.getString(strRating));
				widgetManagerEntity.setStrIcon(cursor.getString(strIcon));
				widgetManagerEntity.setStrContent(cursor.getString(strContent));
				widgetManagerEntity.setStrFilename(cursor.getString(strFilename));
				widgetManagerEntity.setStrInstalledFolder(cursor.getString(strInstalledFolder));
				widgetManagerEntity.setLocalpath(cursor.getString(localpath));
				widgetManagerEntity.setStrUpdate(cursor.getString(strUpdate));
				widgetManagerEntity.setIntUpdateTimes(cursor.getString(intUpdateTimes));

				widgetManagerEntity.setStrVersion(cursor.getString(strVersion));
				widgetManagerEntity.setLocationflag(cursor.getString(locationflag));
				widgetManagerEntity.setCurrentversion(cursor.getString(currentversion));

				widgetManagerEntity.setIntallationDate(cursor.getString(intallationDate));
				widgetManagerEntity.setIsEngine(cursor.getString(isEngine));
				
				widgetManagerEntity.setIntWidth(cursor.getInt(intWidth));
				widgetManagerEntity.setIntHeight(cursor.getInt(intHeight));
			}
			Log.i("getWidgetManagerEntity", widgetManagerEntity.toString());
		} catch (SQLException ex) {
			Log.v("getWidgetManagerEntity", ex.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e2) {
			}
			try {
				if (db != null)
					db.close();
			} catch (Exception e2) {
			}
		}
		return widgetManagerEntity;
	}

	/**
	 * Stores the given update-side entity in the field. getWidgetManagerEntity does not return it,
	 * because that method fills a local variable of the same name from the database.
	 */
	public void setWidgetManagerEntity(WidgetManagerEntity widgetManagerEntity) {
		this.widgetManagerEntity = widgetManagerEntity;
	}

	/**
	 * 保存本次下载的插件相关信息
	 * 
	 */
	public void saveDownLoadInfo(DownLoadInfo downLoadInfo) {
		// Creates a new progress row. Because (widgetId, totalSum) is the primary key, saving the
		// same pair again throws a constraint exception, which is logged here; advancing an
		// existing row is done through updateDownLoadInfo.
		Log.v(TAG, "saveDownLoadInfo enter");
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			db.execSQL("insert into downLoadInfo(widgetId, totalSum, range, version)" +
					" values(?,?,?,?)",
			new Object[] { downLoadInfo.getWidgetId(),downLoadInfo.getTotalSum(),
					downLoadInfo.getRange(), downLoadInfo.getVersion()});

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.v("saveDownLoadInfo", ex.getMessage());
		} finally {
			db.close();
		}
		Log.v(TAG, "saveDownLoadInfo leave");
	}

	/**
	 * 按插件id和文件总大小检索下载信息
	 * 无记录时status为"0"；版本相同时status为"1"并带有downLoadInfo；
	 * 传入版本更新时status为"2"
	 * 
	 * @param widgetId
	 * @param totalSum
	 * @param version
	 * @return Map
	 */
	public Map queryDownLoadInfo(String widgetId, String totalSum, long version) {
		// If several rows match, the last one read decides. For example, with a stored version of
		// 3: passing 4 gives status "2", passing 3 gives "1" with the row, and passing 2 gives an
		// empty map with no status key. A SQLException makes the method return null.
		Log.v(TAG, "queryDownLoadInfo ");
		SQLiteDatabase db = null;
		
		Map mpDownLoadInfo = new HashMap();
		try {
			db = mDatabaseHelper.getReadableDatabase();
			String args[] = new String[1];
			
			args[0] = totalSum;			
			// SQLite table names are case-insensitive, so DownLoadInfo reads the downLoadInfo
			// table. totalSum is bound as text, and NUMERIC affinity on the column converts it for
			// the comparison.
			Cursor cursor = db.rawQuery("select * from DownLoadInfo where widgetId=? and totalSum=?",
					new String[] { widgetId,totalSum });

			int intWidgetId = cursor.getColumnIndex("widgetId");
			int intWidgetName = cursor.getColumnIndex("widgetName");
			int intRange = cursor.getColumnIndex("range");
			int intTotalSum = cursor.getColumnIndex("totalSum");
			int intVersion = cursor.getColumnIndex("version");

			DownLoadInfo downLoadInfo = null;			
			while (cursor.moveToNext()) {
				downLoadInfo = new DownLoadInfo();
				downLoadInfo.setWidgetId(cursor.getString(intWidgetId));
				downLoadInfo.setTotalSum(cursor.getLong(intTotalSum));
				downLoadInfo.setRange(cursor.getLong(intRange));
				downLoadInfo.setVersion(cursor.getLong(intVersion));
			}
			
			// This branch runs only when at least one row matched; otherwise status "0" is
			// returned.
			if(downLoadInfo != null) {
				long tmpVersion = downLoadInfo.getVersion();
				if(version > tmpVersion) {
					mpDownLoadInfo.put("status", "2");
					return mpDownLoadInfo;
				}else if(version == tmpVersion){
					mpDownLoadInfo.put("status", "1");
					mpDownLoadInfo.put("downLoadInfo", downLoadInfo);
					return mpDownLoadInfo;					
				}else {
					return mpDownLoadInfo;
				}
			}else {
				mpDownLoadInfo.put("status", "0");
				return mpDownLoadInfo;
			}
		} catch (SQLException ex) {
			Log.v("queryDownLoadInfo", ex.getMessage());
		} finally {
			db.close();
		}
		return null;
	}

	/**
	 * 删除指定插件的下载信息
	 */
	public void deleteDownLoadInfo(String widgetId, String totalSum) {
		// Removes only the row for this widgetId and totalSum; rows for the same widget with other
		// sizes remain.
		Log.v(TAG, "deleteDownLoadInfo enter");
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			db.execSQL("delete from downLoadInfo where widgetId=? and totalSum=?", new Object[] { widgetId,totalSum });
		} catch (SQLException ex) {
			Log.v("deleteDownLoadInfo", ex.getMessage());
		} finally {
			db.close();
		}
		Log.v(TAG, "deleteDownLoadInfo leave");
	}
	
	/**
	 * 更新数据
	 * @param downLoadInfo
	 */
	public void updateDownLoadInfo(DownLoadInfo downLoadInfo) {
		// Writes the new range and version to the row keyed by the entity's widgetId and totalSum,
		// with totalSum converted to text for binding. If no such row exists, update changes
		// nothing and raises no error, so the row has to come from saveDownLoadInfo first.
		Log.v(TAG, "updateDownLoadInfo enter");
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();			
			values.put("range", downLoadInfo.getRange());
			values.put("version", downLoadInfo.getVersion());
			db.update("downLoadInfo", values, "widgetId=? and totalSum=? ", new String[] { downLoadInfo.getWidgetId(),String.valueOf(downLoadInfo.getTotalSum())});

		} catch (SQLException ex) {
			Log.v("saveWidgetManagerEntity", ex.getMessage());
		} finally {
			db.close();
		}
		Log.v(TAG, "updateDownLoadInfo leave");
	}
	
	/*
	 * 判断此文件是否上传过，若上传过就会有fileId，没上传过就没有
	 * 若没有fileId则需要重新上传
	 */
	public String  getUpLoadFileId(String fileName){
		// Returns the fileId of the last upLoadInfo row with that file name, or the empty string
		// when there is none or a SQLException occurs. A matching row whose fileId is null yields
		// null rather than "".
		Log.v(TAG, "getUPLoadFileId ");
		SQLiteDatabase db = null;
		String fileId = "";
		
		try {
			db = mDatabaseHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from upLoadInfo where fileName=?",
					new String[] { fileName});

			int intFileId = cursor.getColumnIndex("fileId");			
			while (cursor.moveToNext()) {
				fileId = cursor.getString(intFileId);
			}
			
			return fileId;
		} catch (SQLException ex) {
			Log.v("getUpLoadFileId", ex.getMessage());
		} finally {
			db.close();
		}
		return "";
	}
	
	/**
	 * True only when the last row with that fileId has a non-empty fileName; a null or empty name,
	 * no row, or an exception all give false.
	 */
	public boolean isAlreadyUpload(String fileId){
		
		Log.v(TAG, "isAlreadyUpload enter");
		SQLiteDatabase db = null;
		boolean isAlreadyUpload = false;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from upLoadInfo where fileId=?",
					new String[] { fileId});
			
			int intFileName = cursor.getColumnIndex("fileName");
			
			String fileName = "";
			while (cursor.moveToNext()) {
				fileName = cursor.getString(intFileName);
			}
			if(fileName == null || "".equals(fileName)){
				isAlreadyUpload = false;
			}else {
				isAlreadyUpload = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.v("saveDownLoadInfo", ex.getMessage());
		} finally {
			db.close();
		}
		Log.v(TAG, "isAlreadyUpload leave");
		return isAlreadyUpload;
	}
	
	/**
	 * 保存上传信息
	 */
	public void saveUpLoadInfo(UploadInfo uploadInfo) {
		// upLoadInfo has no key or uniqueness constraint, so saving the same fileId or fileName
		// twice adds a second row, and the lookups then use the last row they read.
		Log.v(TAG, "saveUpLoadInfo enter");
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			db.execSQL("insert into upLoadInfo(fileId, fileName)" +
					" values(?,?)",
			new Object[] { uploadInfo.getFileId(),uploadInfo.getFileName()});

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.v("saveUpLoadInfo", ex.getMessage());
		} finally {
			db.close();
		}
		Log.v(TAG, "saveUpLoadInfo leave");
	}
	
	/**
	 * 更新数据
	 * @param uploadInfo
	 */
	public void updateUpLoadInfo(UploadInfo uploadInfo) {
		Log.v(TAG, "updateUpLoadInfo enter");
		SQLiteDatabase db = null;
		try {
			ContentValues values = new ContentValues();		
			// SQLite column names are case-insensitive, so the "filename" key writes the fileName
			// column. Every row with the given fileId is updated.
			values.put("filename", uploadInfo.getFileName());
			db = mDatabaseHelper.getWritableDatabase();
			db.update("upLoadInfo", values, "fileId=?", new String[] { uploadInfo.getFileId()});

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.v("updateUpLoadInfo", ex.getMessage());
		} finally {
			db.close();
		}
		Log.v(TAG, "updateUpLoadInfo leave");
	}
	
	/**
	 * 删除上传信息
	 * @param fileId
	 */
	public void deleteUpLoadInfo(String fileId){
		// Removes all rows for the fileId, after which isAlreadyUpload returns false for it and
		// getUpLoadFileId no longer finds it by name.
		Log.v(TAG, "deleteUpLoadInfo enter");
		SQLiteDatabase db = null;
		try {
			db = mDatabaseHelper.getWritableDatabase();
			db.execSQL("delete from upLoadInfo where fileId=?", new Object[] { fileId });
		} catch (SQLException ex) {
			Log.v("deleteDownLoadInfo", ex.getMessage());
		} finally {
			db.close();
		}
		Log.v(TAG, "deleteUpLoadInfo leave");
	}
}
