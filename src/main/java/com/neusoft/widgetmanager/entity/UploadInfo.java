/*
 * Carries the server's state for one resumable upload: file id, file name, whether it is the first
 * upload, and the received byte count. Every value is kept as a string, so callers must parse pos
 * before using it as an offset.
 */
package com.neusoft.widgetmanager.entity;

/**
 * <p> 断点上传信息对象: what the upload server holds of one file
 * </p>
 */
public class UploadInfo {

	private String fileId;
	private String fileName;
	private String isFirst;
	//bytes the server has already received
	private String pos;

	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getIsFirst() {
		return isFirst;
	}
	public void setIsFirst(String isFirst) {
		this.isFirst = isFirst;
	}
	public String getPos() {
		return pos;
	}
	public void setPos(String pos) {
		this.pos = pos;
	}
}
