/*
 * Mutable holder for one widget download. downloadRemoteWidget reads downloadUrl, widgetUUID and
 * widgetVersion to build its request URL, and EngineUpdate.downloadNEMS sets only downloadUrl.
 */
package com.neusoft.widgetmanager.update.entity;

/**
 * 下载更新的实体
 */
public class WidgetUpdateEntity {

	/** 下载路径 */
	private String downloadUrl;

	/** widget UUID */
	private String widgetUUID;
	/**
	 * 版本
	 */
	private String widgetVersion;
	/** widget根目录下的路径 */
	private String localpath;
	
	/**
	 * Appended straight after a fixed host string, so it should start with "/" to form a path.
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getWidgetUUID() {
		return widgetUUID;
	}
	public void setWidgetUUID(String widgetUUID) {
		this.widgetUUID = widgetUUID;
	}
	public String getLocalpath() {
		return localpath;
	}
	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}
	/**
	 * Placed after "&" in the download query string, following the UUID.
	 */
	public String getWidgetVersion() {
		return widgetVersion;
	}
	public void setWidgetVersion(String widgetVersion) {
		this.widgetVersion = widgetVersion;
	}
	
	
}
