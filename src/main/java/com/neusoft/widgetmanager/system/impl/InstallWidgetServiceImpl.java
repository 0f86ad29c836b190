/*
 * Installs and removes widgets on the file system and records them in the database. The archive
 * overload lowercases the name, drops its extension, picks a folder name not yet used in the
 * install directory and unzips there. The entity overload points the entity's icon and content
 * into that folder, stamps it and saves it through DatabaseHelper unless updating. The uninstall
 * overloads delete the install folder or the file and report true. Paths come from
 * SystemEnvironmentHolder, which must be configured first.
 */
package com.neusoft.widgetmanager.system.impl;

import android.util.Log;

import com.neusoft.widgetmanager.common.util.FileUtils;
import com.neusoft.widgetmanager.common.util.StringUtils;
import com.neusoft.widgetmanager.common.util.zip.CZipUtil;
import com.neusoft.widgetmanager.databasehelper.DatabaseHelper;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.exception.BusinessException;
import com.neusoft.widgetmanager.system.IInstallWidgetService;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;
import com.neusoft.widgetmanager.common.util.Constants;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 安装窗口服务实现类
 * 
 */
public class InstallWidgetServiceImpl implements IInstallWidgetService {

	/**
	 * Set by the entity install overload from a database lookup and read only there, to log an
	 * existing install; it belongs to the service instance, not to a widget.
	 */
	private boolean hasInstallationWidget = false;

	public String installWidget(File widgetStream, String strWidgetName)
			throws Exception {

		// 入力值检查
		if (null == widgetStream || StringUtils.isBlank(strWidgetName)) {
			Log.d("InstallWidgetServiceImpl.installWidget",
					"arrguments has null value.");
			return null;
		}
		String strAliasName = strWidgetName;
		// 删除文件后缀名
		strAliasName = strAliasName.toLowerCase();
		// Everything from the first dot on is dropped: 'My.Widget.zip' is lowercased to
		// 'my.widget.zip', the dot is found at 2, and the alias becomes 'my'.
		int intPlace = strAliasName.indexOf(".");
		strAliasName = strAliasName.substring(0, intPlace);

		Log.d("InstallWidgetServiceImpl.installWidget", "start install: "
				+ strAliasName);

		// 同名窗口安装到手机中名称为[窗口名],[窗口名(2)],[窗口名(3)]...
		String strInstallPath = SystemEnvironmentHolder.getInstance()
				.getStrSystemInstalledPath();
		Log.d("InstallWidgetServiceImpl.installWidget", "install path: "
				+ strInstallPath);
		File dirInstallPath = new File(strInstallPath);
		// 取得已存在的所有窗口名
		String[] arrFileName = dirInstallPath.list();
		try {
			// The listing is null or empty when the install directory is missing, unreadable or
			// has no entries, and in that case the alias is used unchanged.
			if ((arrFileName == null) || (arrFileName.length == 0)) {
				Log.d("InstallWidgetServiceImpl.installWidget",
						"no file in installed path,start unzip.");
				// 开始解压
				strInstallPath = FileUtils.appendDirSeparator(strInstallPath);
				CZipUtil.UnZip(widgetStream, strInstallPath + strAliasName);
				Log.d("InstallWidgetServiceImpl.installWidget",
						"unzip successfully.");
				return strInstallPath + strAliasName;
			} else {
				Log.d("InstallWidgetServiceImpl.installWidget",
						"there are file in installed dir,unique filename needed.");
				// 构造asList查找重名的窗口
				List<String> lstFilename = Arrays.asList(arrFileName);
				// 转换成小写字母
				for (int i = 0; i < lstFilename.size(); i++) {
					lstFilename.set(i, lstFilename.get(i).toLowerCase());
				}

				// Arrays.asList gives a fixed-size view of the array, so set works while add or
				// remove would throw. Entries are lowercased to match the lowercased alias, so
				// 'Clock' on disk blocks 'clock', and numbering starts at 2.
				strAliasName = generateNoDuplicateName(lstFilename,
						strAliasName, 2);
				Log.d("InstallWidgetServiceImpl.installWidget",
						"got unique filename: " + strAliasName);

				// 开始解压
				strInstallPath = FileUtils.appendDirSeparator(strInstallPath);
				CZipUtil.UnZip(widgetStream, strInstallPath + strAliasName);
				return strInstallPath + strAliasName;
			}
		}catch (Exception e) {
			Log.e("InstallWidgetServiceImpl.installWidget",
					"An error generate during installation.",
					e);
			// 删除文件夹
			File installFile = new File(FileUtils.appendDirSeparator(strInstallPath+strAliasName));
			// Whatever was unpacked under the chosen alias is removed before the failure is
			// rethrown as a BusinessException, which does not carry the original cause.
			FileUtils.deleteFile(installFile);
			throw new BusinessException(Constants.INSTALL_EXECEPTION_SYSTEM);
		}
	}

	/**
	 * Requires the container structure in SystemEnvironmentHolder; if it or the looked-up entity
	 * is null, a NullPointerException follows at the next dereference.
	 */
	public boolean UnInstallWidget(Integer intCategoryId, String strArea) {
		// 根据Widget的ID和area找到当前已安装Widget的安装目录
		WidgetEntity widgetEntity = SystemEnvironmentHolder.getInstance()
				.getWidgetContainerStruct()
				.getWidgetByCategoryId(intCategoryId, strArea);

		String strInstallFolder = widgetEntity.getStrInstalledFolder();
		// 删除安装文件夹
		File dirInstall = new File(strInstallFolder);
		// A missing folder, or a path that is a plain file, is left alone and still reported as
		// success.
		if (dirInstall.isDirectory() && dirInstall.exists()) {
			FileUtils.deleteFile(dirInstall);
			// 写入日志
			Log.d("InstallWidgetServiceImpl.UnInstallWidget", "delete widget "
					+ widgetEntity.getStrName() + " install folder successfully.");
		}

		return true;
	}

	public boolean UnInstallWidget(WidgetEntity widgetEntity) {
		String strInstallFolder = widgetEntity.getStrInstalledFolder();
		// 删除安装文件夹
		File dirInstall = new File(strInstallFolder);
		if (dirInstall.isDirectory() && dirInstall.exists()) {
			FileUtils.deleteFile(dirInstall);
			// 写入日志
			Log.d("InstallWidgetServiceImpl.UnInstallWidget", "delete widget "
					+ widgetEntity.getStrName() + " install folder successfully.");
		}

		return true;
	}

	public boolean UnInstallWidget(String strInstallFolder) {
		// 删除安装文件夹
		File dirInstall = new File(strInstallFolder);
		if (dirInstall.isDirectory() && dirInstall.exists()) {
			FileUtils.deleteFile(dirInstall);
			// 写入日志
			Log.d("InstallWidgetServiceImpl.UnInstallWidget", "delete widget "
					+ strInstallFolder + " install folder successfully.");
		}

		return true;
	}

	@Override
	public boolean UnInstallWidget(File file) {
		// 删除窗口文件
		file.delete();
		return true;
	}

	/**
	 * 安装文件
	 * 
	 * @param fIn
	 * @return
	 * @throws BusinessException
	 */
	public WidgetEntity installWidget(File fIn, boolean isUpdate,
			WidgetEntity widgetEntity) throws Exception {
		if (fIn == null) {
			Log.e("InstallWidgetServiceImpl.installWidget",
					"target file is null.");
		}
		// fIn is taken as the already unpacked widget folder, and its path with a trailing
		// separator prefixes every stored file path.
		try {
			// 安装路径
			String strInstallDir = fIn.getPath();

			Log.d("InstallWidgetServiceImpl.installWidget",
					"finish unzip widget " + fIn.getName());
			// 检查配置文件config.xml
			strInstallDir = FileUtils.appendDirSeparator(strInstallDir);

			Log.d("InstallWidgetServiceImpl.installWidget",
					"config xml path: " + strInstallDir + "config.xml");

			File fConfigXml = new File(strInstallDir + "config.xml");
			// A missing config.xml is only logged, and installation continues.
			if (!fConfigXml.exists()) {
				Log.e("InstallWidgetServiceImpl.installWidget",
						"widget " + fIn.getName() + " has no config.xml.");
			}

			// 是否对应特定页面的flag
			widgetEntity.setLocationflag("page");
			Log.d("InstallWidgetServiceImpl.installWidget",
					"finish loading config.xml of " + fIn.getName());
			SystemEnvironmentHolder.getInstance().getWidgetContainerStruct();

			widgetEntity.setLSize(fIn.length());
			widgetEntity.setStrFilename(fIn.getName());
			widgetEntity.setStrInstalledFolder(strInstallDir);
			// Icon and content are treated as relative to the widget folder, so icon 'icon.png'
			// with folder '/w/clock/' becomes '/w/clock/icon.png'.
			widgetEntity.setStrIcon(strInstallDir + widgetEntity.getStrIcon());
			widgetEntity.setStrContent(strInstallDir + widgetEntity.getStrContent());
			widgetEntity.setPeriod(widgetEntity.getPeriod());

			Date date = new Date();
			// The current time in milliseconds, as a decimal string, becomes the update stamp.
			String id = String.valueOf(date.getTime());
			widgetEntity.setIntUpdateTimes(id);

			hasInstallationWidget = DatabaseHelper.getInstance(null, null, null, -1).hasInstallationWidget(widgetEntity.getStrUuid());
			
			// 更新widget到数据库
			if (!isUpdate) {
				// On update nothing is written here; only a fresh install saves the entity.
				DatabaseHelper.getInstance(null, null, null, -1).saveWidgetEntity(
						widgetEntity);
			}
			if (hasInstallationWidget) {
				Log.d("InstallWidgetServiceImpl.installWidget", "Aready installation this Widget");
			}
			Log.d("InstallWidgetServiceImpl.installWidget",
					"finish append widget " + fIn.getName() + " to environment holder");
			return widgetEntity;
		} catch (Exception e) {
			// Any failure inside the try is logged and rethrown as a BusinessException without the
			// original cause.
			Log.e("InstallWidgetServiceImpl.installWidget", "file [" + fIn.getName()
					+ "] is not found.", e);
			throw new BusinessException(Constants.INSTALL_EXECEPTION_SYSTEM);
		}
	}

	/**
	 * Appends or replaces a bracketed counter until the name is absent from the list, raising
	 * index each round. With 'clock' and 'clock(2)' taken, 'clock' first becomes 'clock(2)'. That
	 * name ends in a bracketed number, so its digits are replaced, giving 'clock(3)'.
	 */
	public String generateNoDuplicateName(List lstFilename,
			String strWidgetName, int index) {
		Log.d("InstallWidgetServiceImpl.generateNoDuplicateName",
				"original filename: " + strWidgetName);
		String filename = strWidgetName;
		while (lstFilename.contains(filename)) {
			// 窗口名(4)情形
			if (filename.matches(".*\\(\\d+\\)")) {
				// Only names ending in '(digits)' get this swap, which keeps the text up to the
				// first '(' and from the first ')' on.
				String beforeBracket = filename.substring(0, filename.indexOf("(") + 1);
				String afterBracket = filename.substring(filename.indexOf(")"));
				filename = beforeBracket + index + afterBracket;

			} else {
				filename += "(" + index + ")";
			}
			index += 1;
		}

		Log.d("InstallWidgetServiceImpl.generateNoDuplicateName",
				"finally filename: " + filename);
		return filename;
	}

	@Override
	public boolean hasInstallationWidget(String uuid) {
		boolean flag = DatabaseHelper.getInstance(null, null, null, -1).hasInstallationWidget(
				uuid);
		return flag;
	}

}
