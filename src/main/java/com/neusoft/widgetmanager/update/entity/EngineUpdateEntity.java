/*
 * Serializable holder for engine update information, which XmlRemoteStatusParserImpl fills from a
 * remote status reply. It holds status, message, version, download and install-path fields as
 * plain values with getters and setters. It adds a reference to the related WidgetEntity and a
 * flag for asynchronous update. Nothing here validates, converts or links fields; each accessor
 * only reads or writes its own field.
 */
package com.neusoft.widgetmanager.update.entity;

import com.neusoft.widgetmanager.entity.WidgetEntity;

import java.io.Serializable;

/**
 * 引擎更新的信息实体
 *
 */
public class EngineUpdateEntity implements Serializable {
	/**
	 * Kept at 1L; changing it makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 状态
	 */
	private String status = null;
	/**
	 * 提示
	 */
	private String msg = null;
	/**
	 * 版本信息
	 */
	private String versionLabel = null;
	/**
	 * 版本描述英文
	 */
	private String versionDesc = null;
	/**
	 * 版本描述中文
	 */
	private String chversionDesc = null;
	
	/**
	 * 下载路径
	 */
	private String downloadUrl = null;
	/**
	 * 下载大小
	 */
	private long intDownloadSize = 0;
	
	/**
	 * UUID
	 */
	private String strUUId = null;
	
	/**
	 * 本地url地址
	 */
	private String localurlpath = null;
	
	/**
	 * 引擎名称
	 */
	private String widgetName = null;
	/**
	 * 引擎版本
	 */
	private String version = null;
	
	/**
	 * 图标
	 */
	private String strIcon = null;
	
	/**
	 * Like every String field here, it starts as null and changes only through its setter.
	 */
	private String strContent = null;
	
	private String strFilename = null;
	
	private String locationpage = null;
	
	/**
	 * Boxed Integer, so an unset category stays null, unlike intDownloadSize, which defaults to 0.
	 */
	private Integer intCategoryId = null;
	
	private String strRating = null;
	
	private String currentversion = null;
	
	/**
	 * Held as a String despite the int prefix; this class never parses it as a number.
	 */
	private String intUpdateTimes = null;
	
	private String period = null;
	
	private String tempIcon = null;
	
	/**
	 * Stored apart from localurlpath; this class never copies one into the other.
	 */
	private String tempLocalurlpath = null;
	
	/**
	 * Independent of widgetInstallFolder; each has its own accessor pair.
	 */
	private String tempWidgetInstallFolder = null;

	/**
	 * 安装目录
	 */
	private String widgetInstallFolder = null;
	
	
	/**
	 *文件路径
	 */
	private String updateFilePath = null;
	
	/**
	 * 更新地址
	 */
	private String strUpdate = null;
		
	/**
	 * Separate from downloadUrl and strUpdate; nothing in this class ties the three together.
	 */
	private String url = null;
	
	// 对应的组件数据对象
	private WidgetEntity widgetEntity = null;
	
	// 异步更新的标记
	private boolean mIsWidgetAutoUpdate = false;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVersionLabel() {
		return versionLabel;
	}

	public void setVersionLabel(String versionLabel) {
		this.versionLabel = versionLabel;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getChversionDesc() {
		return chversionDesc;
	}

	public void setChversionDesc(String chversionDesc) {
		this.chversionDesc = chversionDesc;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Returns 0 until a size is set, since the field is a primitive long.
	 */
	public long getIntDownloadSize() {
		return intDownloadSize;
	}

	public void setIntDownloadSize(long intDownloadSize) {
		this.intDownloadSize = intDownloadSize;
	}

	public String getStrUUId() {
		return strUUId;
	}

	public void setStrUUId(String strUUId) {
		this.strUUId = strUUId;
	}

	public String getLocalurlpath() {
		return localurlpath;
	}

	public void setLocalurlpath(String localurlpath) {
		this.localurlpath = localurlpath;
	}

	public String getWidgetName() {
		return widgetName;
	}

	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getWidgetInstallFolder() {
		return widgetInstallFolder;
	}

	public void setWidgetInstallFolder(String widgetInstallFolder) {
		this.widgetInstallFolder = widgetInstallFolder;
	}

	public String getUpdateFilePath() {
		return updateFilePath;
	}

	public void setUpdateFilePath(String updateFilePath) {
		this.updateFilePath = updateFilePath;
	}

	public String getStrIcon() {
		return strIcon;
	}

	public void setStrIcon(String strIcon) {
		this.strIcon = strIcon;
	}

	public String getStrContent() {
		return strContent;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	public String getStrFilename() {
		return strFilename;
	}

	public void setStrFilename(String strFilename) {
		this.strFilename = strFilename;
	}

	public String getLocationpage() {
		return locationpage;
	}

	public void setLocationpage(String locationpage) {
		this.locationpage = locationpage;
	}

	/**
	 * May return null, so unboxing the result without a check can throw NullPointerException.
	 */
	public Integer getIntCategoryId() {
		return intCategoryId;
	}

	public void setIntCategoryId(Integer intCategoryId) {
		this.intCategoryId = intCategoryId;
	}

	public String getStrRating() {
		return strRating;
	}

	public void setStrRating(String strRating) {
		this.strRating = strRating;
	}

	public String getCurrentversion() {
		return currentversion;
	}

	public void setCurrentversion(String currentversion) {
		this.currentversion = currentversion;
	}

	/**
	 * Returns the raw String, so callers that need a count must parse it themselves.
	 */
	public String getIntUpdateTimes() {
		return intUpdateTimes;
	}

	public void setIntUpdateTimes(String intUpdateTimes) {
		this.intUpdateTimes = intUpdateTimes;
	}

	public String getTempIcon() {
		return tempIcon;
	}

	public void setTempIcon(String tempIcon) {
		this.tempIcon = tempIcon;
	}

	public String getTempLocalurlpath() {
		return tempLocalurlpath;
	}

	public void setTempLocalurlpath(String tempLocalurlpath) {
		this.tempLocalurlpath = tempLocalurlpath;
	}

	public String getTempWidgetInstallFolder() {
		return tempWidgetInstallFolder;
	}

	public void setTempWidgetInstallFolder(String tempWidgetInstallFolder) {
		this.tempWidgetInstallFolder = tempWidgetInstallFolder;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStrUpdate() {
		return strUpdate;
	}

	public void setStrUpdate(String strUpdate) {
		this.strUpdate = strUpdate;
	}

	/**
	 * Stores the reference itself, so later changes to that WidgetEntity show through
	 * getWidgetEntity.
	 */
	public void setWidgetEntity(WidgetEntity widgetEntity) {
		this.widgetEntity = widgetEntity;
	}

	public WidgetEntity getWidgetEntity() {
		return widgetEntity;
	}

	/**
	 * Reads mIsWidgetAutoUpdate, which is false until setWidgetAutoUpdate(true) is called.
	 */
	public boolean isWidgetAutoUpdate() {
		return mIsWidgetAutoUpdate;
	}

	public void setWidgetAutoUpdate(boolean isWidgetAutoUpdate) {
		this.mIsWidgetAutoUpdate = isWidgetAutoUpdate;
	}
}
