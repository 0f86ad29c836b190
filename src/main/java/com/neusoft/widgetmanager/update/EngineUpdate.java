/*
 * Copies the app's data directory to an SD-card backup folder, and copies single files or a
 * folder's files between paths. It also deletes the temporary install file and the backup folder.
 * All work goes through one shared instance and the static recursive copy. backUp checks for the
 * SD card and creates the backup root, then calls updatingNEMS, which calls downloadNEMS with a
 * null URL. Every method catches its own exceptions and logs them rather than throwing.
 */
package com.neusoft.widgetmanager.update;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.update.entity.WidgetUpdateEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class EngineUpdate {

	/**
	 * The one shared instance; it stays null until the first getInstance call.
	 */
	private static EngineUpdate engineUpdate = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static EngineUpdate getInstance() {
		if (engineUpdate == null) {
			engineUpdate = new EngineUpdate();
		}
		return engineUpdate;
	}

	/**
	 * 备份应用程序
	 */
	public void backUpTheFile() {
		
		//先检查手机是否有Sd卡，如果没有，终止function
		if (FileUtils.getSdCardDir() == null) {
			// Without an SD card nothing is created or copied; the method only logs and returns.
			Log.v("FileUtils.getSdCardDir()==null", "please insert sd card");
		} else {

			// A null from createDir means the backup root could not be made, so the copy is
			// skipped.
			if (FileUtils.createDir(FileUtils.getSdCardDir()
					+ "/nems_backup_path") == null) {
				Log.v("Create NEMS back up path", " fail");
			} else {

				// 有sd卡，则建立Nems Engine需要的备份目录
				File destination_directoryFile = new File(
						FileUtils.getSdCardDir(),
						"nems_backup_path");
				// 起始目录
				String oldPath = "/data/data/com.neusoft.widgetmanager";
				// 备份文件夹名称
				String nems_backup_name = "NEMS_backUp";
				// 最终备份目标文件夹全路径
				String newPath = destination_directoryFile.getPath() + "/" + nems_backup_name;
				// The source folder is copied in under its own name, e.g.
				// /data/data/com.neusoft.widgetmanager ends up at
				// <sd>/nems_backup_path/NEMS_backUp/com.neusoft.widgetmanager.
				copyFolderWithSelf(oldPath, newPath);
			}

		}
	}
	

	/**
	 * 备份应用程序
	 */
	public void backUp() {
		
		Log.v("EngineUpdate backUp()", "begin engine back up");
		
		//先检查手机是否有Sd卡，如果没有，终止function
		if (FileUtils.getSdCardDir() == null) {
			Log.v("FileUtils.getSdCardDir()==null", "please insert sd card");
		} else {

			if (FileUtils.createDir(FileUtils.getSdCardDir()
					+ "/nems_backup_path") == null) {
				Log.v("Create NEMS back up path", " fail");
			} else {
				// Any exception in this block is logged with its message and not rethrown, so
				// callers cannot tell success from failure.
				try {

					// 有sd卡，则建立Nems Engine需要的备份目录
					File destination_directoryFile = new File(
							FileUtils.getSdCardDir(),
							"nems_backup_path");
					Log.i("destination_directory",
							destination_directoryFile.toString());

					// 起始目录
					String oldPath = "/data/data/com.neusoft.widgetmanager";
					// 文件夹名称
					String nems_backup_name = "NEMS_backUp";
					// 最终备份目标文件夹全路径
					String newPath = "/data/data/" + nems_backup_name;

					Log.i("oldPath", oldPath);
					Log.i("newPath", newPath);

					Log.i("copyFilesTonewPath", " begin copyFilesTonewPath");
					// 更新NEMS
					updatingNEMS();
					// updatingNEMS catches its own exceptions, so this log line runs whenever
					// updatingNEMS returns.
					Log.i("updatingNEMS();", " updating nems");

				} catch (Exception e) {

					Log.v("back up  ERROR", "ERROR :" + e.getMessage());
				}
			}

		}
	}

	/**
	 * 递归复制文件夹（包含文件夹本身）到指定新文件夹
	 * @param oldPath 原文件夹路径
	 * @param newPath 复制后路径
	 */
	public static void copyFolderWithSelf(String oldPath, String newPath)
			 {

		Log.v("copyFolderWithSelf", "recursively copy file");
		// The whole tree copy sits in one try, so the first failure logs and stops the rest of the
		// copy. Files already copied stay in place.
		try {
			//文件夹处理
			(new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
			File dir = new File(oldPath); // 获取原文件夹File类

			//完成旧文件夹的创建
			String soldCreatePath = newPath + File.separator + dir.getName();
			// The target folder keeps the source folder's name, e.g. newPath "/sd/b" and oldPath
			// "/data/x" give "/sd/b/x".
			File soldCreate = new File(soldCreatePath);

			// Only a directory source gets a target folder, and an existing target is reused
			// rather than recreated.
			if (dir.isDirectory() && !soldCreate.exists()) {
				soldCreate.mkdirs();
			}

			// list() returns null for a path that is not a directory or cannot be read. The loop
			// then throws, and the catch logs the error.
			String[] file = dir.list();

			File temp = null;

			//遍历旧文件夹内容，进行复制操作
			for (int i = 0; i < file.length; i++) {
				// Avoids a doubled separator when oldPath already ends with one.
				if (oldPath.endsWith(File.separator)) {
					temp = new File(oldPath + file[i]);
				} else {
					temp = new File(oldPath + File.separator + file[i]);
				}

				if (temp.isFile()) {
					FileInputStream input = new FileInputStream(temp);
					FileOutputStream output = new FileOutputStream(soldCreatePath
							+ "/" + (temp.getName()).toString());
					// Copies in 5120-byte chunks (1024 * 5), writing exactly len bytes each time
					// so the last partial chunk is not padded.
					byte[] b = new byte[1024 * 5];
					int len;
					while ((len = input.read(b)) != -1) {
						output.write(b, 0, len);
					}
					output.flush();
					output.close();
					input.close();
				}
				// 如果是子文件夹
				if (temp.isDirectory()) {
					// Passing soldCreatePath as the new parent nests each subfolder under its
					// copied parent, e.g. /data/x/sub becomes /sd/b/x/sub.
					copyFolderWithSelf(oldPath + "/" + file[i], soldCreatePath);
				}
			}

		} catch (Exception e) {

			Log.e("copyFolderWithSelf", "ERROR:" + e.getMessage());
			
		}

	}

	/**
	 * 卸载NEMS
	 */
	public void unstallNEMS() {

		// 通过程序的包名创建URI
		Uri packageURI = Uri.parse("package:com.neusoft.widgetmanager");
		// 创建Intent意图
		Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
	}

	/**
	 * 更新NEMS
	 */
	public void updatingNEMS() {

		// The result and any exception from downloadNEMS are ignored here.
		try {
			// 下载最新的NEMS 安装文件
			File getNEMSfile = downloadNEMS(null);
			
		} catch (Exception e) {

		}

	}

	/**
	 * 下载NEMS安装文件
	 */
	public File downloadNEMS(String downloadUrl) {

		Log.v("downloadNEMS", "down load installation file from remote server");
		// 终端存放NEMS安装包路径		
		String newPath = "/data/data" + "/nems_installation_file";
		File getNEMSfile = null;
		// If the install folder cannot be created, no entity is built and null is returned.
		if (FileUtils.createDir(newPath) == null) {
			Log.v("Create NEMS installation file ", " fail");
		} else {

			try {
				
				//封装一个WidgetUpdateEntity【更新】
				WidgetUpdateEntity widgetUpdateEntity = new WidgetUpdateEntity();
				// The given URL, null when called from updatingNEMS, is stored unchanged in the
				// update entity.
				widgetUpdateEntity.setDownloadUrl(downloadUrl);
				WidgetUpdateSupport widgetUpdateSupport = new WidgetUpdateSupport();

			} catch (Exception e) {
				Log.e("ERROR:downloadNEMS", e.getMessage());
			}

		}
		// Null on both shown paths, so callers must handle a null file.
		return getNEMSfile;
	}
	
	public void recoverAllData() {
		

	}

	/**
	 * 将原始文件夹中的文件复制到新的路径
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf/ff
	 */
	public void copyFilesTonewPath(final String oldPath,final String newPath) {

		// Copies only the regular files directly inside oldPath; subfolders are skipped. newPath
		// is never created here, so it must already exist, or FileOutputStream fails and the catch
		// prints the stack trace.
		try {

			File dir = new File(oldPath); // copy原文件夹
			System.out.println(dir.isDirectory());

			String[] file = dir.list();
			System.out.println(file.length);

			File temp = null;
			if (file != null) {
				for (int i = 0; i < file.length; i++) {
					if (oldPath.endsWith(File.separator)) {
						temp = new File(oldPath + file[i]);
					} else {
						temp = new File(oldPath + File.separator + file[i]);
					}
					System.out.println(temp.isFile());

					// 仅copy文件
					if (temp.isFile()) {

						System.out.println(temp.getName());
						FileInputStream input = new FileInputStream(temp);

						// The target keeps the source file name; FileOutputStream truncates any
						// existing file of that name.
						FileOutputStream output = new FileOutputStream(newPath
								+ "/" + (temp.getName()).toString());
						byte[] b = new byte[1024 * 5];
						int len;
						while ((len = input.read(b)) != -1) {
							output.write(b, 0, len);
						}
						output.flush();
						output.close();
						input.close();

					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * 将安装文件从临时目录拷贝到newPath
	 */
	public String copyAPKfromTMPtoNewPath(String oldPath, String newPath) {
	
		// Returns the full path of the copy, or null when the folder cannot be created or any step
		// throws.
		Log.v("copyAPKfromTMPtonewPath",
				"copy installation file from TMP to newPath");
	
		//newPath表示最终存放所复制文件的路径；
		String returnPath = null;

		try {

			if (FileUtils.createDir(newPath) == null) {
				Log.e("copyAPKfromTMPtoNewPath",
						" FileUtils.createDir(newPath) is  null");
			} else {

				// 拼装来源位置
				oldPath = FileUtils.appendDirSeparator(oldPath);
				// newPath is joined directly to fileName below, so the result relies on this call
				// to end it with a separator.
				newPath = FileUtils.appendDirSeparator(newPath);

				// java.io.File drops a trailing separator, so getName still yields the last
				// segment, e.g. "/tmp/a.apk/" gives "a.apk".
				File sourceFile = new File(oldPath);
				// 从文件中获取文件名 当做 最终文件名
				String fileName = sourceFile.getName();
				Log.i("File sourceFile=new File(oldPath+fileName);",
						sourceFile.toString());

				FileInputStream input = new FileInputStream(sourceFile);

				// 最终目标文件位置
				FileOutputStream output = new FileOutputStream(newPath
						+ fileName);

				byte[] b = new byte[1024 * 5];
				int len;
				while ((len = input.read(b)) != -1) {
					output.write(b, 0, len);
				}
				output.flush();
				output.close();
				input.close();
				// returnPath 由两部分拼装 最终得到目标文件路径
				returnPath = newPath + fileName;

			}

		} catch (Exception e) {

			Log.e("copyAPKfromTMPtonewPath", "ERROR: " + e.getMessage());
		}

		// returnPath is set only after the full copy finishes, so null always signals failure.
		return returnPath;

	}

	/**
	 * 删除临时安装文件
	 */
	public void deleteTMPapkFile(File deleteTarget) {

		Log.v("deleteTMPapkFile", "delete com.neusoft.manager.apk from files/tmp/");
		try {

			// Only an existing regular file is deleted; directories and missing paths are left
			// alone, and delete()'s boolean result is not checked.
			if ((deleteTarget.exists()) && (deleteTarget.isFile())) {
				deleteTarget.delete();
			}

		} catch (Exception e) {

			Log.e("deleteTMPapkFile",
					"delete " + deleteTarget.toString() + " ERROR: "
							+ e.getMessage());
		}

	}

	/**
	 * 删除备份文件夹
	 */
	public void deleteBackUpFile() {

		// Targets the same <sd>/nems_backup_path root that backUpTheFile fills, without first
		// checking for an SD card.
		FileUtils.deleteFile(new File(FileUtils.getSdCardDir()
				+ "/nems_backup_path" + "/"));

	}

}
