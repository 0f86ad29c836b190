/*
 * Plain holder for one widget download's progress: the widget id, the total byte count, the bytes
 * already downloaded (range) and the widget version as a long, with no checks between them.
 */
package com.neusoft.widgetmanager.entity;

/**
 * <p> widget下载信息对象
 * </p>
 */
public class DownLoadInfo {

	//widget id
	private String widgetId;
	//总的widget字节数
	private long totalSum;
	
	//已下载完成的widget字节数
	private long range;
	//当前widget版本号
	private long version;
	
	public String getWidgetId() {
		return widgetId;
	}
	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
	}
	public long getTotalSum() {
		return totalSum;
	}
	public void setTotalSum(long totalSum) {
		this.totalSum = totalSum;
	}
	public long getRange() {
		return range;
	}
	public void setRange(long range) {
		this.range = range;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
	
	
}
