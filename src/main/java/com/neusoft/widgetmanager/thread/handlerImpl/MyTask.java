/*
 * A timer task whose run does nothing; runTimer schedules one at a fixed period, then cancels the
 * timer immediately.
 */
package com.neusoft.widgetmanager.thread.handlerImpl;

import java.util.Timer;
import java.util.TimerTask;

class MyTask extends TimerTask {
    
	@Override
	public void run() {
    }
    //按指定间隔调度任务后立即取消计时器
    public void runTimer(long timeout){
    	Timer t = new java.util.Timer();
    	// Timer needs timeout above zero; zero or a negative value makes schedule throw
    	// IllegalArgumentException.
    	t.schedule(new MyTask(),0, timeout);
    	t.cancel();
    }
}
