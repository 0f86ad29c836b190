/*
 * Implements IThreadHandler with a no-argument constructor and an action() whose body is empty, so
 * running it changes no state.
 */
package com.neusoft.widgetmanager.thread.handlerImpl;

import com.neusoft.widgetmanager.thread.IThreadHandler;

/**
 * 卸载应用执行类
 */
public class UninstallHandlerImpl implements  IThreadHandler {

	/**
	 * 构造
	 */
	public UninstallHandlerImpl() {
		
	}

	public void action() throws Throwable {
		
	}
}
