package com.neusoft.widgetmanager.entity;

/**
 * 通知类
 */
public class NotifyEntity extends BaseEntity {
	/** 序列化UID */
	private static final long serialVersionUID = 1L;

	/** 操作状态 */
	private String strStatus = null;

	/** 对象 */
	private Object objBusinessObj = null;

	/** 
	 * 得到strStatus的属性值
	 * 操作状态
	 */
	public String getStrStatus() {
		return strStatus;
	}

	/** 
	 * 设置strStatus的属性值
	 * @param strStatus
	 * 操作状态
	 */
	public void setStrStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	/** 
	 * 得到objBusinessObj的属性值
	 * 对象
	 */
	public Object getObjBusinessObj() {
		// Returned as Object, so callers cast to the type they stored. A mismatched cast fails
		// with ClassCastException at the caller.
		return objBusinessObj;
	}

	/** 
	 * 设置objBusinessObj的属性值
	 * @param objBusinessObj
	 * 对象
	 */
	public void setObjBusinessObj(Object objBusinessObj) {
		this.objBusinessObj = objBusinessObj;
	}

}
