/*
 * Checks an unpacked W3C widget directory and, if it passes, builds a WidgetEntity from its
 * config.xml. validateWidget parses the config into a validWidgetEntity and runs the private
 * checks in a fixed order that stops at the first failure. It then copies the values into the
 * result; any failure or exception gives null. The checks share the parsed entity and may rewrite
 * its content and icon to fallbacks found on disk. The caller must set the widget package file
 * with setWidgetFile before validating.
 */
package com.neusoft.widgetmanager.common.util;

import android.util.Log;

import com.neusoft.widgetmanager.common.xml.XmlPullAppWidgetParserImplforCheck;
import com.neusoft.widgetmanager.entity.WidgetEntity;
import com.neusoft.widgetmanager.entity.validWidgetEntity;

import java.io.File;

public class CheckW3CFormat {
	private String filePath="";
	private File configFile=null;
	/**
	 * Null until validateWidget parses the config; every private check reads it, so they work only
	 * after that point.
	 */
	private validWidgetEntity validwidget=null;//用于获取xml配置信息
	private File iconFile=null;
	private File indexFile=null;
	private File widgetFile=null;
	/**
	 * Fallback start files, tried in this order when the config's content is not found.
	 */
	private static final String[] defaultIndexFileNameList={"index.htm","index.html","index.svg","index.xhtml","index.xht"};
	
	public CheckW3CFormat(String filePath) {
		super();
		this.setFilePath(filePath);
	}
	
	public File getWidgetFile() {
		return widgetFile;
	}

	public void setWidgetFile(File widgetFile) {
		this.widgetFile = widgetFile;
	}

	public File getIndexFile() {
		return indexFile;
	}

	public void setIndexFile(File indexFile) {
		this.indexFile = indexFile;
	}

	public File getIconFile() {
		return iconFile;
	}

	public void setIconFile(File iconFile) {
		this.iconFile = iconFile;
	}

	public File getConfigFile() {
		return configFile;
	}

	public void setConfigFile(File configFile) {
		this.configFile = configFile;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	//是否加密
	private boolean isLegalDecrypy(){
		// Stays true unless decryption is required ("true" in any case) and the algorithm is not
		// "gf" in any case; an exception keeps the default true.
		boolean flag=true;
		try{
			if("true".equalsIgnoreCase(validwidget.getDecrypt_required())){
					if("gf".equalsIgnoreCase(validwidget.getDecrypt_algorithm())){
						flag=true;
					}else{
						flag=false;
					}
			}

		}catch (Exception e) {
		}
		Log.d("isLegalDecrypy", String.valueOf(flag));
		return flag;
	}
	//文件后缀是否合法
	private boolean isLegalFileName(){
		// Takes the text from the last dot of the package file name: "clock.WGT" gives ".WGT",
		// which passes because the match ignores case. A missing dot gives false; a null
		// widgetFile makes validateWidget return null.
		boolean flag=false;
		String sFileext = null;
		try {
			String sWidgetFileName = widgetFile.getName();
			if(sWidgetFileName != null) {
				int dotPos = sWidgetFileName.lastIndexOf(".");
				if(-1 < dotPos) {
					sFileext = sWidgetFileName.substring(dotPos,sWidgetFileName.length());
				}
			}
			if(sFileext != null && ".wgt".equalsIgnoreCase(sFileext)) {
				Log.i("CheckW3CFormat", "legal widget file postfix");
				flag = true;
			}
		} catch (Exception e) {
			Log.e("CheckW3CFormat", e.getMessage());
		}
		
		Log.d("CheckW3CFormat", "isLegalFileName Leave|flag=" + flag);
		
		return flag;
	}
	
	/**
	 * The extension runs from the last dot, so "logo.PNG" matches ".png"; a name without a dot
	 * makes substring throw, which is caught and yields false.
	 */
	private boolean isIconFile(File iconFile){
		boolean flag=false;
		try{
			String []iconExtensionName={"png","svg","ico","gif","jpg"};
			int dotPos = iconFile.getName().lastIndexOf(".");
			String File_extension_name=iconFile.getName().substring(dotPos,iconFile.getName().length());
			for(int i=0;i<iconExtensionName.length;i++){
				if(("."+iconExtensionName[i]).equalsIgnoreCase(File_extension_name)){
					flag=true;
					Log.i("CheckW3CFormat", "legal icon file postfix");
					return flag;
				}
			}
		}catch(Exception e){
			flag=false;
		}
		return flag;
	}
		
    private boolean isZipFile(){//此处对压缩文件不做校验
    	boolean flag=true;
		return flag;
	}
    //配置文件槽及校验
	private boolean isLegelConfig() {
		// The File constructor never returns null, so this is true unless building the path
		// throws.
		boolean flag=false;
		try{
			setConfigFile(new File(FileUtils.appendDirSeparator(filePath)+"config.xml"));
			if(getConfigFile()!=null)
				flag=true;
		}catch(Exception e){
			flag=false;
		}
		return flag;
	}
//命名空间
	private boolean isLegalNamespace(){
		// Compares the config's xmlns attribute with the W3C widgets namespace, ignoring case; a
		// missing attribute gives false.
		boolean flag=false;
		try{
				flag="http://www.w3.org/ns/widgets".equalsIgnoreCase(validwidget.getWidget_xmlns());
		}catch(Exception e){
			flag=false;
		}
		return flag;
	}
	//icon槽及校验
	private boolean isLegalIcon(){
		// Reports success whenever the entity is set. A declared icon counts if it is a regular
		// file with an icon extension. Otherwise the first existing icon.svg, .ico, .png, .gif or
		// .jpg is written back into the entity; if none exists, the icon becomes "".
		try{
			if(validwidget.getIcon()!=null){
				File iconFile =new File(FileUtils.appendDirSeparator(filePath)+validwidget.getIcon());
				if(!iconFile.isDirectory()&&isIconFile(iconFile)){
					if(iconFile.isFile())
						return true;
				}
			}
			File [] iconFileArray={
					new File(FileUtils.appendDirSeparator(filePath)+"icon.svg"),
					new File(FileUtils.appendDirSeparator(filePath)+"icon.ico"),
					new File(FileUtils.appendDirSeparator(filePath)+"icon.png"),
					new File(FileUtils.appendDirSeparator(filePath)+"icon.gif"),
					new File(FileUtils.appendDirSeparator(filePath)+"icon.jpg")
			};
			for(File file:iconFileArray){
				if(file.exists()){
					validwidget.setIcon(file.getName());
					Log.i("CheckW3CFormat", "legal icon file");
					return true;
				}
			}
		}catch(Exception e){
			Log.e("CheckW3CFormat", e.getMessage());
		}
		validwidget.setIcon("");
		return true;
	}
	
	//index命名限制
		private boolean isIndexFile(File indexFile){
			boolean flag=false;
			try{
				String []indexExtensionName={"htm","html","svg","xhtml","xht"};
				int dotPos = indexFile.getName().lastIndexOf(".");
				String File_extension_name=indexFile.getName().substring(dotPos,indexFile.getName().length());
				for(int i=0;i<indexExtensionName.length;i++){
					if(("."+indexExtensionName[i]).equalsIgnoreCase(File_extension_name)){
						flag=true;
						Log.i("CheckW3CFormat", "legal index file postfix");
						return flag;
					}
				}
			}catch(Exception e){
				flag=false;
			}

			return flag;
		}
		//索引文件
	private boolean isLegalIndex(){
		// Tries the content attribute first, then each default name in order, and writes the first
		// name found back as the content; with no content but index.html present, content becomes
		// index.html.
		boolean flag=false; 
		try{
			boolean decrypt_required=false;
			String sourceFileName=validwidget.getContent();
			if("true".equalsIgnoreCase(validwidget.getDecrypt_required())){
				decrypt_required=true;
			}
	        flag=isSourceFileNameExist(sourceFileName,decrypt_required);//content属性很明确地规定了index文件的ContentType值，后缀也无任何要求，故不对后缀重新进行校验
	        if(!flag){
			   for(int i=0;i<defaultIndexFileNameList.length;i++){
				     flag=isSourceFileNameExist(defaultIndexFileNameList[i],decrypt_required);
				     if(flag){
				    	 validwidget.setContent(defaultIndexFileNameList[i]);
				    	break;
				     }
			   }
			}
		}catch(Exception e){
			Log.e("CheckW3CFormat", "illegal index file");
		}
    Log.d("index file", String.valueOf(flag));
    return flag;
	}
	
	/**
	 * True when the name under filePath is a regular file; if it is not and decrypt_required is
	 * set, the same name with ".nems" appended is tried, for example index.htm.nems.
	 */
	private boolean isSourceFileNameExist(String defultFileName,boolean decrypt_required){
		boolean flag=false;
		try{
			File indexFile=new File(FileUtils.appendDirSeparator(filePath)+defultFileName);
			if(indexFile.exists()&&indexFile.isFile()){
				flag=true;
			}else{
				flag=false;
			}
			if(!flag&&decrypt_required){
				 String indexFileName = defultFileName + ".nems";
	             File nemsIndexFile = new File(FileUtils.appendDirSeparator(filePath) + indexFileName);
	             if((nemsIndexFile.exists())&&(nemsIndexFile.isFile())){
	            	 flag=true;
	             }else{
					 flag=false;
				 }	
				}
		}catch(Exception e){
			flag=false;
		}
		return flag;
	}
	//对id进行校验
	public boolean isLegalId(){
		// Checks only that the config gave an id; the id's format is not examined.
		try{
			if(validwidget.getWidget_id()!=null){
				return true;
			}

		}catch (Exception e) {
			Log.e("CheckW3CFormat", e.getMessage());
		}
		Log.e("CheckW3CFormat", "illgal id");
		return false;
	}
	
	//校验Widget
	public WidgetEntity validateWidget(){
		WidgetEntity widgetEntity=new WidgetEntity();
		try{
			setConfigFile(new File(FileUtils.appendDirSeparator(filePath)+"config.xml"));
			if(getConfigFile().exists()&&getConfigFile().canRead()){					
				XmlPullAppWidgetParserImplforCheck xmlPullAppWidgetParserImplforCheck=new XmlPullAppWidgetParserImplforCheck();			
				xmlPullAppWidgetParserImplforCheck.setFileUrl(configFile.toURL());
				validwidget=xmlPullAppWidgetParserImplforCheck.parse();	//有问题没办法提示
				if(validwidget==null){
					return null;
				}else{
					// Order matters: the index and icon checks may replace the content and icon
					// that are copied below, and any false stops the chain and turns the result
					// into null.
					if(isLegalIndex()&&isLegalIcon()&&isLegalId()
							&&isLegalFileName()
							&&isLegelConfig()&&isLegalNamespace()&&isLegalDecrypy()){
						if(validwidget.getWidget_version()!=null){
							widgetEntity.setStrVersion(validwidget.getWidget_version());
						}
						widgetEntity.setIntWidth(validwidget.getWidget_width());
						widgetEntity.setIntHeight(validwidget.getWidget_height());
						if(validwidget.getWidget_id()!=null){
							widgetEntity.setStrUuid(validwidget.getWidget_id());
						}else{
							return null;
						}
						// The short name wins over the full name; if neither is set, the name is
						// "".
						if(validwidget.getName_short()!=null){
							widgetEntity.setStrName(validwidget.getName_short());
						}else if(validwidget.getName()!=null){
							widgetEntity.setStrName(validwidget.getName());
						}else{
							widgetEntity.setStrName("");
						}
						if(validwidget.getIcon()!=null){
							widgetEntity.setStrIcon(validwidget.getIcon());
						}
						if(validwidget.getContent()!=null){
							widgetEntity.setStrContent(validwidget.getContent());
						}
						// The period is copied only when it is between 0 and 3; 5 or -1 leaves the
						// entity's period unset.
						if(validwidget.getPeroid()>=0&&4>validwidget.getPeroid()){
							widgetEntity.setPeriod(String.valueOf(validwidget.getPeroid()));
						}
						if(validwidget.getUpdate_href()!=null){
							widgetEntity.setStrUpdate(validwidget.getUpdate_href());
						}
						if(validwidget.getDecrypt_required()!=null){
							widgetEntity.setDecrypt_required(validwidget.getDecrypt_required());
						}
						
						if(validwidget.getDecrypt_algorithm()!=null){
							widgetEntity.setDecrypt_algorithm(validwidget.getDecrypt_algorithm());
						}
						widgetEntity.setIntWidth(validwidget.getWidget_width());
						widgetEntity.setIntHeight(validwidget.getWidget_height());
					}else{
						widgetEntity=null;					
					}
				}		
			}else{
				Log.e("CheckW3CFormat", "config file do not exist");
				widgetEntity=null;
			}
		}catch(Exception e){
			widgetEntity=null;
		}
		return widgetEntity;
	}
	
}
