/*
 * Carries one JavaScript call's arguments and its answer between JavaJsApi and the widget view.
 * The caller sizes three argument arrays and fills them by index, along with the action and object
 * fields. It reads strRet after the view has set it.
 */
package com.neusoft.widgetmanager.event;

/**
 * <p> The arguments of one JS call that JavaJsApi hands to the widget view (Handler / ICallback),
 * and the answer that the view sets back.
 * </p>
 */
public class JavaJsEvent {

	private int eventId;
	private int action;
	private int objectId;
	private int objectName;
	private int[] intArgs;
	private String[] strArgs;
	private Object[] objArgs;
	private String strRet;

	public JavaJsEvent(int nIntArgs, int nStrArgs, int nObjArgs) {
		// The sizes are fixed here, and an index outside them throws
		// ArrayIndexOutOfBoundsException; unset slots hold 0 or null.
		intArgs = new int[nIntArgs];
		strArgs = new String[nStrArgs];
		objArgs = new Object[nObjArgs];
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	public int getObjectId() {
		return objectId;
	}
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	public int getObjectName() {
		return objectName;
	}
	public void setObjectName(int objectName) {
		this.objectName = objectName;
	}
	public int getIntArg(int i) {
		return intArgs[i];
	}
	public void setIntArg(int i, int value) {
		intArgs[i] = value;
	}
	public String getStrArg(int i) {
		return strArgs[i];
	}
	public void setStrArg(int i, String value) {
		strArgs[i] = value;
	}
	public Object getObjArg(int i) {
		return objArgs[i];
	}
	public void setObjArg(int i, Object value) {
		objArgs[i] = value;
	}
	public String getStrRet() {
		// null until the view sets an answer.
		return strRet;
	}
	public void setStrRet(String strRet) {
		this.strRet = strRet;
	}
}
