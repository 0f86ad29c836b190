package com.neusoft.widgetmanager.thread.handlerImpl;

import android.util.Log;

import com.neusoft.widgetmanager.common.util.StringUtils;
import com.neusoft.widgetmanager.entity.NotifyEntity;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.system.IInstallWidgetService;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;
import com.neusoft.widgetmanager.system.impl.InstallWidgetServiceImpl;
import com.neusoft.widgetmanager.system.install.InstallMonitor;
import com.neusoft.widgetmanager.thread.IThreadHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * widget安裝線（handler）
 * 
 * @ClassName: InstallHandlerImpl
 */
public class InstallHandlerImpl implements IThreadHandler {
	// define input stream
	private InputStream inputStream = null;
	// alias name
	private String strWidgetName = null;
	// define install widget service
	private IInstallWidgetService installWidgetService;

	/**
	 * Description: handle the work
	 * 
	 * @param no
	 *            parameter.
	 * @return no return value.
	 */
	@Override
	public void action() throws Throwable {
	    // Both a stream and a non-blank name are required. Otherwise no result is recorded, and
	    // the monitor's batch count does not advance.
	    if(inputStream != null && (!StringUtils.isBlank(strWidgetName))) {
	        installWidgetService = new InstallWidgetServiceImpl();
	        //  create a temp file.
	        File tempFile = getTempFile();
	        String strInstallDir = null;
	        // A null temp file, from a name resolving outside the tmp path, is reported as failure
	        // with status "2".
	        if (tempFile != null) {
	            // A null install directory means the install failed.
	            strInstallDir = installWidgetService.installWidget(tempFile, strWidgetName);
	            //  delete temp file.
	            tempFile.delete();
	        }
	        Log.v("InstallHandlerImpl.getTempFile", "delete temp file " + strWidgetName);
	        Log.d("InstallHandlerImpl.action: ", "install widget [" + strWidgetName + "] completely. result: "
	                + ((strInstallDir != null) ? "successfully" : "failure"));
	        Log.d("InstallHandlerImpl.action: ", "notify monitor install completely.");
	        // notification entity
	        NotifyEntity notifyEntity = new NotifyEntity();
	        // widget entity
	        WidgetEntity widgetConfigEntity = new WidgetEntity();
	        //  create successful notification.
	        if (strInstallDir != null) {
	            // install successful.
	            notifyEntity.setStrStatus("1");
	            Log.d("InstallHandlerImpl.action: ", "successful notifation.");
	        } else {
	            // install failure.
	            notifyEntity.setStrStatus("2");
	            Log.d("InstallHandlerImpl.action: ", "fail notifation.");
	        }
	        // set widget name.
	        widgetConfigEntity.setStrName(strWidgetName);
	        // set business object.
	        notifyEntity.setObjBusinessObj(widgetConfigEntity);
	        // record install results.
	        InstallMonitor.getInstance().recordResult(notifyEntity);
	    } else {
	        Log.d("InstallHandlerImpl.action: ", "inputStream or inputStream is null.");
	        return;
	    }
	}

	/**
	 * Description: set input stream.
	 * 
	 * @param inputStream
	 *            need be set value.
	 * @return no return value.
	 */
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * Description: set alias name.
	 * 
	 * @param strWidgetName
	 *            need be set value.
	 * @return no return value.
	 */
	public void setStrWidgetName(String strWidgetName) {
		this.strWidgetName = strWidgetName;
	}

	/**
	 * create a temp file.<br>
	 * -write the input stream to a file under the system's tmp path.<br>
	 * 
	 * @Title: getTempFile
	 * @param no
	 *            parameters.
	 * @return a file's instance, or null if the name does not lie under the tmp path
	 */
	private File getTempFile() {
	    Log.v("InstallHandlerImpl.getTempFile", "create temp file " + strWidgetName);
		String strTmpPath = SystemEnvironmentHolder.getInstance().getStrSystemTmpPath();
		File file = new File(strTmpPath + "/"
				+ strWidgetName); // temp file path and name
		// The name is appended to the tmp path, so ".." or separators in it could resolve
		// elsewhere. This check rejects such names before anything is written.
		if (!isInsideDirectory(new File(strTmpPath + "/"), file)) {
			Log.e("InstallHandlerImpl.getTempFile", "invalid widget name " + strWidgetName);
			return null;
		}
		// package the inputStream
		BufferedInputStream in = new BufferedInputStream(inputStream);
		OutputStream out = null;
		try {
			// An existing file is kept by createNewFile, but FileOutputStream then truncates it.
			file.createNewFile();
			out = new BufferedOutputStream(new FileOutputStream(file), 32768); // cashing 32k
			int iData = 0;
			byte[] bs = new byte[32768];
			// Only the iData bytes actually read are written. Once fewer than 32768 bytes remain
			// available, the buffer shrinks to that size; with 5000 bytes left, the next buffer
			// holds 5000.
			while (((iData = in.read(bs)) != -1)) {
				out.write(bs, 0, iData);
				out.flush();
				// check the last bytes of data, if necessary(last byte's
				// length < 32k), reset the byte length.
				if (in.available() < 32768
						&& in.available() != 0)
					bs = new byte[in.available()];
			}
		} catch (Exception e) {
			// a partly written file is not installed
			file.delete();
			file = null;
		} finally {
			// This handler closes the stream it was given, so a caller cannot reuse it.
			if (in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * A separator is appended to the base so that siblings sharing a prefix fail the test. With
	 * base "/data/tmp", the file "/data/tmp2/x" would otherwise pass. The base directory itself
	 * also fails, because "/data/tmp" does not start with "/data/tmp/".
	 */
	private static boolean isInsideDirectory(File base, File file) {
		try {
			String strBase = base.getCanonicalPath();
			if (!strBase.endsWith(File.separator)) {
				strBase = strBase + File.separator;
			}
			return file.getCanonicalPath().startsWith(strBase);
		} catch (IOException e) {
			// A path that cannot be canonicalized is treated as outside the base.
			return false;
		}
	}
}
