/*
 * Carries one widget's stored data between the parts of the widget manager, as read from the
 * widget table or from the installed-widget and config XML files. Almost every value is a string,
 * including intUpdateTimes and period, so callers parse them. Only category, height, width and
 * size are numeric.
 */
package com.neusoft.widgetmanager.entity;

/**
 * <p> widget信息对象: one row of table widget, or one widget of InstalledWidgetList.xml / config.xml
 * </p>
 */
public class WidgetEntity extends BaseEntity {

	/**
	 * Fixed so that a serialized instance stays readable after fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String strName;
	private String strUuid;
	/**
	 * An Integer, so it can be null when no category is known, unlike height and width.
	 */
	private Integer intCategoryId;
	private String strRating;
	private String strIcon;
	private String strContent;
	private String strFilename;
	private String strInstalledFolder;
	private String localpath;
	private String strUpdate;
	private String intUpdateTimes;
	private String strVersion;
	private String locationflag;
	private String currentversion;
	private String period;
	private String intallationDate;
	private String isEngine;
	private String decrypt_required;
	private String decrypt_algorithm;
	//0 = full screen
	private int intHeight;
	/**
	 * Starts at 0, like height, until setIntWidth runs.
	 */
	private int intWidth;
	/**
	 * Held as a long, so sizes beyond the int range fit.
	 */
	private long lSize;

	public String getStrName() {
		return strName;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	public String getStrUuid() {
		return strUuid;
	}
	public void setStrUuid(String strUuid) {
		this.strUuid = strUuid;
	}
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
	public String getStrInstalledFolder() {
		return strInstalledFolder;
	}
	public void setStrInstalledFolder(String strInstalledFolder) {
		this.strInstalledFolder = strInstalledFolder;
	}
	public String getLocalpath() {
		return localpath;
	}
	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}
	public String getStrUpdate() {
		return strUpdate;
	}
	public void setStrUpdate(String strUpdate) {
		this.strUpdate = strUpdate;
	}
	public String getIntUpdateTimes() {
		return intUpdateTimes;
	}
	public void setIntUpdateTimes(String intUpdateTimes) {
		this.intUpdateTimes = intUpdateTimes;
	}
	public String getStrVersion() {
		return strVersion;
	}
	public void setStrVersion(String strVersion) {
		this.strVersion = strVersion;
	}
	public String getLocationflag() {
		return locationflag;
	}
	public void setLocationflag(String locationflag) {
		this.locationflag = locationflag;
	}
	public String getCurrentversion() {
		return currentversion;
	}
	public void setCurrentversion(String currentversion) {
		this.currentversion = currentversion;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public String getIntallationDate() {
		return intallationDate;
	}
	public void setIntallationDate(String intallationDate) {
		// The installation date is kept as given, with no parsing or format check.
		this.intallationDate = intallationDate;
	}
	public void setIsEngine(String isEngine) {
		this.isEngine = isEngine;
	}
	public String getDecrypt_required() {
		return decrypt_required;
	}
	public void setDecrypt_required(String decrypt_required) {
		// decrypt_required and decrypt_algorithm are stored as given; nothing here checks them
		// against each other.
		this.decrypt_required = decrypt_required;
	}
	public String getDecrypt_algorithm() {
		return decrypt_algorithm;
	}
	public void setDecrypt_algorithm(String decrypt_algorithm) {
		this.decrypt_algorithm = decrypt_algorithm;
	}
	public int getIntHeight() {
		return intHeight;
	}
	public void setIntHeight(Integer intHeight) {
		// A null height, as when the source gives none, is stored as 0, the full-screen value;
		// unboxing null directly would throw.
		this.intHeight = intHeight == null ? 0 : intHeight;
	}
	public int getIntWidth() {
		return intWidth;
	}
	public void setIntWidth(Integer intWidth) {
		// Same null-to-0 rule as setIntHeight.
		this.intWidth = intWidth == null ? 0 : intWidth;
	}
	public long getLSize() {
		return lSize;
	}
	public void setLSize(long lSize) {
		// The value is not checked; a negative size is stored as is.
		this.lSize = lSize;
	}
}
