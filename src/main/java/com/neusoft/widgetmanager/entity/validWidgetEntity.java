/*
 * Holds the values found in a widget package's config.xml so they can be checked. Every text value
 * stays null when the file lacks it. Height and width stay 0, and the update period stays -1,
 * until a setter runs, so a checker can tell a missing period from a given one.
 */
package com.neusoft.widgetmanager.entity;

/**
 * <p> config.xml of a widget package, as XmlPullAppWidgetParserImplforCheck reads it for CheckW3CFormat
 * </p>
 */
public class validWidgetEntity {

	private String content;
	private String decrypt_algorithm;
	private String decrypt_required;
	private String description;
	private String icon;
	private String license;
	/**
	 * Link of the license, kept apart from the license text.
	 */
	private String license_href;
	private String name;
	private String name_short;
	/**
	 * Address for updates, stored as given without any URL check.
	 */
	private String update_href;
	private String widget_id;
	private String widget_version;
	/**
	 * The view modes stay one string and are not split into separate modes.
	 */
	private String widget_viewmodes;
	/**
	 * Namespace of the widget element, as read.
	 */
	private String widget_xmlns;
	private String author_href;
	private String author_email;
	private String author;
	private int widget_height;
	private int widget_width;
	//-1: no update period
	private int peroid = -1;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDecrypt_algorithm() {
		return decrypt_algorithm;
	}
	public void setDecrypt_algorithm(String decrypt_algorithm) {
		this.decrypt_algorithm = decrypt_algorithm;
	}
	public String getDecrypt_required() {
		return decrypt_required;
	}
	public void setDecrypt_required(String decrypt_required) {
		this.decrypt_required = decrypt_required;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public String getLicense_href() {
		return license_href;
	}
	public void setLicense_href(String license_href) {
		this.license_href = license_href;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName_short() {
		return name_short;
	}
	public void setName_short(String name_short) {
		this.name_short = name_short;
	}
	public String getUpdate_href() {
		return update_href;
	}
	public void setUpdate_href(String update_href) {
		this.update_href = update_href;
	}
	public String getWidget_id() {
		return widget_id;
	}
	public void setWidget_id(String widget_id) {
		this.widget_id = widget_id;
	}
	public String getWidget_version() {
		return widget_version;
	}
	public void setWidget_version(String widget_version) {
		this.widget_version = widget_version;
	}
	public String getWidget_viewmodes() {
		return widget_viewmodes;
	}
	public void setWidget_viewmodes(String widget_viewmodes) {
		this.widget_viewmodes = widget_viewmodes;
	}
	public String getWidget_xmlns() {
		return widget_xmlns;
	}
	public void setWidget_xmlns(String widget_xmlns) {
		this.widget_xmlns = widget_xmlns;
	}
	public void setAuthor_href(String author_href) {
		this.author_href = author_href;
	}
	public void setAuthor_email(String author_email) {
		this.author_email = author_email;
	}
	public String getAuthor() {
		return author;
	}
	public int getWidget_height() {
		return widget_height;
	}
	public void setWidget_height(int widget_height) {
		// Height and width are plain ints, so a config that gives no size leaves 0.
		this.widget_height = widget_height;
	}
	public int getWidget_width() {
		return widget_width;
	}
	public void setWidget_width(int widget_width) {
		this.widget_width = widget_width;
	}
	public int getPeroid() {
		return peroid;
	}
	public void setPeroid(int peroid) {
		// Any int is stored, including 0 and values below -1; only the default marks no period.
		this.peroid = peroid;
	}
}
