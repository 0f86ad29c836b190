package com.neusoft.widgetmanager.thread;

/**
 * @ClassName: IThreadHandler
 * @Description: 线程池接口支持的最小元素
 * 
 */
public interface IThreadHandler {
    /**
     * @Title: action
     * @Description: 动作执行函数
     * @param 无
     * @return 无
     */
    public void action() throws Throwable;
}
