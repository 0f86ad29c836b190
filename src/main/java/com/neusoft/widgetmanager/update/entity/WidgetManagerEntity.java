/*
 * Plain data holder with no logic: name, version, widget id and installation date, each reached
 * only through its accessor and never validated.
 */
package com.neusoft.widgetmanager.update.entity;

/**
 * <p> widget manager版本信息对象
 * </p>
 */
public class WidgetManagerEntity {

	private String name;
	private int version;
	private String widgetId;
	private String installationDate;

	public void setName(String name) {
		this.name = name;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getWidgetId() {
		return widgetId;
	}
	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
	}
	public String getInstallationDate() {
		return installationDate;
	}
}
