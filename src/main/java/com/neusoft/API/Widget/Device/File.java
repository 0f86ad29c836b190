/*
 * Wraps a java.io.File for one path: each getter re-reads the wrapped file and overwrites its
 * field, so a value set through a setter lasts only until the matching getter runs; createDate
 * alone is never filled from the file.
 */
package com.neusoft.API.Widget.Device;

import java.sql.Date;

public class File {
	Date createDate;
	String fileName;
	String filePath;
	Number fileSize;
	String fullName;
	Boolean isDirectory;
	java.io.File file;
	long lastModifyDate;
	// constructor method
	public File(String pathnames){
		java.io.File file=new java.io.File(pathnames);
		this.file=file;
	}
	
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getFileName() {		
		this.fileName=file.getName();
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		this.filePath=file.getPath();
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * length is 0 for a missing file and is boxed as a Long.
	 */
	public Number getFileSize() {
		this.fileSize=file.length();
		return fileSize;
	}

	public void setFileSize(Number fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Same path string as getFilePath, not an absolute path.
	 */
	public String getFullName() {
		this.fullName=file.getPath();
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public Boolean getIsDirectory() {
		if(file.isDirectory()){
			this.isDirectory=true;			
		}else{
			this.isDirectory=false;
		}		
		return isDirectory;
	}

	public void setIsDirectory(Boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	/**
	 * Milliseconds since the epoch, 0 when the file does not exist.
	 */
	public long getLastModifyDate() {
		lastModifyDate = file.lastModified();
		return lastModifyDate;
	}

	public void setLastModifyDate(long lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

}
