/*
 * Sets up the widget manager's on-disk working environment and loads its installed-widget list.
 * createEnvironmentDirs builds config, installed and tmp directories under the root path held by
 * the SystemEnvironmentHolder singleton and stores their paths back in it. copyXmlInstalledWidget
 * and the no-argument acuqireWidgetInfoFromXml read the stored config path, so
 * createEnvironmentDirs has to run before them. Built-in widget archives from the assets are each
 * handed to an InstallHandlerImpl on the ThreadPool, and the parsed widget container is stored in
 * the holder.
 */
package com.neusoft.widgetmanager.common.util;

import android.content.res.AssetManager;
import android.util.Log;

import com.neusoft.widgetmanager.common.xml.BaseParser;
import com.neusoft.widgetmanager.common.xml.XmlPullWidgetParserImpl;
import com.neusoft.widgetmanager.entity.WidgetContainerStruct;
import com.neusoft.widgetmanager.system.SystemEnvironmentHolder;
import com.neusoft.widgetmanager.system.install.InstallMonitor;
import com.neusoft.widgetmanager.thread.ThreadPool;
import com.neusoft.widgetmanager.thread.handlerImpl.InstallHandlerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用于WidgetManager系统需要的环境，目录等
 */
public class WidgetManagerEnvironmentUtil {
	
	
	/**
	 * 创建必需目录
	 * 1，设置目录
	 * 2，安装目录
	 * 3，临时目录
	 * @return
	 */
	public static boolean createEnvironmentDirs(){
		Log.d("WidgetManagerEnvironmentUtil.createEnvironmentDirs: ", "ready create system dirs.");
		// The root path is joined directly to "config", "installed" and "tmp", so it has to end
		// with a separator for these to be subdirectories. For example, "/data/wm/" gives
		// "/data/wm/config".
		String strBasePath = SystemEnvironmentHolder.getInstance().getStrRootPath();
		if(StringUtils.isBlank(strBasePath)){
			Log.d("WidgetManagerEnvironmentUtil.createEnvironmentDirs: ", "base path is null.");
			return false;
		}
		
		//config
		String strConfigPath = strBasePath + "config";
		// The result of createDir is not checked, so returning true means only that a root path
		// was set.
		FileUtils.createDir(strConfigPath);
		// The separator-terminated form is what gets stored, because callers append file names
		// straight onto it (config path + "InstalledWidgetList.xml").
		strConfigPath = FileUtils.appendDirSeparator(strConfigPath);
		SystemEnvironmentHolder.getInstance().setStrSystemConfPath(strConfigPath);
		Log.d("WidgetManagerEnvironmentUtil.createEnvironmentDirs: ", "create conf dir successfully.");
		//installed
		String strInstalledPath = strBasePath + "installed";
		FileUtils.createDir(strInstalledPath);
		strInstalledPath = FileUtils.appendDirSeparator(strInstalledPath);
		SystemEnvironmentHolder.getInstance().setStrSystemInstalledPath(strInstalledPath);
		Log.d("WidgetManagerEnvironmentUtil.createEnvironmentDirs: ", "create installed dir successfully.");	
		//tmp
		String strTmpPath = strBasePath + "tmp";
		FileUtils.createDir(strTmpPath);
		strTmpPath = FileUtils.appendDirSeparator(strTmpPath);
		SystemEnvironmentHolder.getInstance().setStrSystemTmpPath(strTmpPath);
		Log.d("WidgetManagerEnvironmentUtil.createEnvironmentDirs: ", "create tmp dir successfully.");
		
		return true;
	}
	
	/**
	 * check系统是否已经安装过W2.0插件
	 * @return true, 安装完毕
	 *         false，还没安装
	 */
	public static boolean isInstalled(String strBasePath){
		// The base path is passed in rather than read from the holder, so this check can run
		// before createEnvironmentDirs. The presence of config/InstalledWidgetList.xml under that
		// base is taken as the installed marker.
		String strInstalledPath = strBasePath + "config";
		strInstalledPath = FileUtils.appendDirSeparator(strInstalledPath);
		strInstalledPath = strInstalledPath + "InstalledWidgetList.xml";
		
		File fXmlInstalledWidget = new File(strInstalledPath);
		if(fXmlInstalledWidget.exists()){
			Log.d("WidgetManagerEnvironmentUtil.isInstalled: ", "Installed WidgetList.");
			return true;
		}else{
			Log.d("WidgetManagerEnvironmentUtil.isInstalled: ", "Havn't Installe.");
			return false;
		}
	}
	
	/**
	 * 复制预制的xml文件
	 * @param assetManager
	 * @return
	 */
	public static boolean copyXmlInstalledWidget(AssetManager assetManager){
		InputStream in = null;
		FileOutputStream out = null;
		
		try{
			String strConfigPath = SystemEnvironmentHolder.getInstance().getStrSystemConfPath();
			if(StringUtils.isBlank(strConfigPath)){
				Log.d("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ", "config path is null.");
				return false;
			}
			
			File fXmlInstalledWidget = new File(strConfigPath + "InstalledWidgetList.xml");
			if(fXmlInstalledWidget.exists()){
				Log.d("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ", "InstalledWidgetList.xml is exist.");
				//如果已经存在了，就删除
				fXmlInstalledWidget.delete();
			}
			Log.d("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ", "InstalledWidgetList.xml will be copied.");
			in = assetManager.open("config/InstalledWidgetList.xml");
			out = new FileOutputStream(strConfigPath + "InstalledWidgetList.xml");
			
			byte[] data = new byte[1024];
			int readLen = 0;
			// Copies in 1024-byte chunks and writes only readLen bytes each time, so a final
			// partial chunk is written at its true length.
			while((readLen = in.read(data, 0, 1024)) != -1){
				out.write(data, 0, readLen);
			}
			
			in.close();
			out.close();
			Log.d("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ", "copy file InstalledWidgetList.xml successfully.");
			
		}catch(IOException  ioe){
			Log.e("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ", "copy file error", ioe);
			// I/O failures surface as an unchecked exception, so false is returned only when the
			// config path is blank.
			throw new RuntimeException(ioe);
		}finally{
			// Closes the streams again here, which covers the path where an exception skips the
			// closes in the try block.
			try {
				if(in!=null){
					in.close();
				}
				if(out!=null){
					out.close();
				}
			}catch (Exception e) {
				Log.e("WidgetManagerEnvironmentUtil.copyXmlInstalledWidget: ", "close stream error.", e);
			}
		}
		
		return true;
	}
	
	/**
	 * 安装预制的W2.0Widget
	 * @return
	 */
	public static boolean installBuildInWidget(AssetManager assetManager)throws IOException{
		// Lists the file names in the "biwidgets" asset directory. If the list is empty, the
		// method returns false and InstallMonitor is not touched.
		String[] arrFilename = assetManager.list("biwidgets");
		Log.d("WidgetManagerEnvironmentUtil.installBuildInWidget: ", "build-in widget count: " + arrFilename.length);
		if(arrFilename.length == 0){
			Log.i("WidgetManagerEnvironmentUtil.installBuildInWidget: ", "there are no build-in widget");
			return false;
		}
		// The total is set before any task is submitted, so it is in place before any handler can
		// run.
		InstallMonitor.getInstance().setWidgetCount(arrFilename.length);
		InstallHandlerImpl installHandler = null;
		for(String strFilename : arrFilename ){
			installHandler = new InstallHandlerImpl();
			installHandler.setStrWidgetName(strFilename);
			// Each asset stream is opened on the calling thread and handed to its handler, and it
			// is not closed here. If open throws, handlers already queued keep running.
			installHandler.setInputStream(assetManager.open("biwidgets/"+strFilename));
			
			ThreadPool.getInstance().execute(installHandler);
		}
		
		// True means every install was queued, not that any install finished.
		return true;
	}
	
	
	/**
	 * 解析Installed的Widget的配置文件信息
	 * @return
	 * @throws IOException
	 */
	public static boolean acuqireWidgetInfoFromXml() throws IOException {
		Log.d("WidgetManagerEnvironmentUtil.acuqireWidgetInfoFromXml: ", "start parse InstalledWidgetList.xml.");
		String strInstalledWidgetXmlPath = SystemEnvironmentHolder.getInstance().getStrSystemConfPath();
		strInstalledWidgetXmlPath = strInstalledWidgetXmlPath + "InstalledWidgetList.xml";
		
		return acuqireWidgetInfoFromXml(strInstalledWidgetXmlPath);
	}
	
	/**
	 * 解析Installed的Widget的配置文件信息
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static boolean acuqireWidgetInfoFromXml(String path) throws IOException {
		Log.d("WidgetManagerEnvironmentUtil.acuqireWidgetInfoFromXml(String path): ", "start parse InstalledWidgetList.xml.");
		File fInstalledWidgetXml = new File(path);
		// A missing or unreadable file returns false.
		if(!fInstalledWidgetXml.exists()){
			Log.e("WidgetManagerEnvironmentUtil.acuqireWidgetInfoFromXml: ", "can not find InstalledWidgetList.xml.");
			
			return false;
		}

		BaseParser xmlPullWidgetParser = new XmlPullWidgetParserImpl();
		// The parser reads the file through its URL.
		xmlPullWidgetParser.setFileUrl(fInstalledWidgetXml.toURL());
		WidgetContainerStruct widgetContainerStruct = null;
		try {
			// Any exception from parsing returns false, and the struct already in the holder is
			// left unchanged.
			widgetContainerStruct = (WidgetContainerStruct) xmlPullWidgetParser.parse();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The container struct is replaced only after a successful parse.
		SystemEnvironmentHolder.getInstance().setWidgetContainerStruct(widgetContainerStruct);
		Log.e("WidgetManagerEnvironmentUtil.acuqireWidgetInfoFromXml(String path): ", "parse InstalledWidgetList.xml successfully.");
		return true;
	}

}
