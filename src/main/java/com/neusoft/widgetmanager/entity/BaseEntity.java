/*
 * Serializable abstract base for entities that gives each one a root node name string, which stays
 * null until set; subclasses declare their own serialVersionUID.
 */
package com.neusoft.widgetmanager.entity;

import java.io.Serializable;

/**
 * 
 * 所有对象的基类
 */
public abstract class BaseEntity implements Serializable {
	/** 序列化UID */
	private static final long serialVersionUID = 1L;

	/** 根节点名 */
	private String strRootName = null;

	/** 
	 * 得到strRootName的属性值
	 * 根节点名
	 */
	public String getStrRootName() {
		return strRootName;
	}

	/** 
	 * 设置strRootName的属性值
	 * @param strRootName
	 * 根节点名
	 */
	public void setStrRootName(String strRootName) {
		this.strRootName = strRootName;
	}

}
