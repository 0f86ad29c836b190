/*
 * Checked exception that carries an int key; its message is that key in decimal, so key 5 gives
 * "5".
 */
package com.neusoft.widgetmanager.exception;

/**
 * <p> 业务异常: carries the result key (see Constants) that goes out as the int extra "result"
 * </p>
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	private int key;

	public BusinessException(int key) {
		super(String.valueOf(key));
		this.key = key;
	}

	public int getKey() {
		return key;
	}
}
