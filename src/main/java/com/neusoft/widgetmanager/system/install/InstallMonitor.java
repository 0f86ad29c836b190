package com.neusoft.widgetmanager.system.install;

import android.util.Log;

import com.neusoft.widgetmanager.entity.NotifyEntity;
import com.neusoft.widgetmanager.entity.WidgetEntity;

import java.util.Observable;

/**
 * 本类为安装操作的监视类实现，来自观察者模式Observer。<br>
 * -Observerに対してイベント通知<br>
 * -被監視者はこのクラスをextends<br>
 * -観察者はこのクラスをObserverインターフェースをimplements<br>
 * 
 * @ClassName: InstallMonitor
 * @Description: use the observer pattern.
 */
public class InstallMonitor extends Observable {
	/** this class's instance*/
	private static InstallMonitor installMonitor;
	/** store record's count*/
	private int intTempCount = 0;
	/** record total widget count which is installed.*/
	private int intWidgetCount;

	/**
	 * 本类为该系统唯一类，不能实例化此类。<br>
	 * 如果要取得对象，只能通过getInstance方法。<br>
	 * -privateコンストラクタ=外部から実例化NG（ThreadPoolと同様）<br>
	 * 
	 * @param no parameters.
	 * @return instance of this class.
	 */
	private InstallMonitor(){
	    
	}
	
	/**
	 * 取得对象。
	 * 
	 * @Title: getInstance
	 * @param  no parameters.
	 * @return this class's instance.
	 */
	public static InstallMonitor getInstance() {
		// Lazily creates the single shared monitor on first request; later calls return the same
		// object.
		if (installMonitor == null) {
			installMonitor = new InstallMonitor();
		}
		return installMonitor;
	}
	
	/**
	 * 记录结果。
	 * 
	 * @Title: recordResult
	 * @param recordObj need be recorded object.
	 * @return  no return value.
	 */
	public synchronized void recordResult(NotifyEntity recordObj) {
	    // A null entity is only logged and is not counted toward the batch total.
	    if(recordObj == null) {
	        Log.e("InstallMonitor.recordResult: ", "business obj is null.");
	        return;
	    }
	    // The business object must be a WidgetEntity, or this cast throws.
	    WidgetEntity widgetConfigEntity = (WidgetEntity) recordObj.getObjBusinessObj();
		//widgetの安裝状況を記録：SUCCESS
		if ("1".equals(recordObj.getStrStatus())) {
			Log.d("InstallMonitor.recordResult: ", "install widget [" + widgetConfigEntity.getStrName()
					+ "] successfuly.");
		}
		//widgetの安裝状況を記録：FAILING
		else if ("2".equals(recordObj.getStrStatus())) {
			Log.d("InstallMonitor.recordResult: ", "install widget [" + widgetConfigEntity.getStrName()
					+ "] failure.");
		}
		// Every recorded result counts, including statuses other than "1" and "2". When the count
		// reaches the expected total, observers are notified once and the counter restarts for the
		// next batch. A total of 0 never matches, because the count is at least 1 here.
		intTempCount++;
		if (intWidgetCount == intTempCount) {
			intTempCount = 0;
			this.setChanged();
			this.notifyObservers();
		}
	}

	/**
	 * 设置 widget 的个数。
	 * 
	 * @Title: setWidgetCount
	 * @param intWidgetCount need be set value.
	 * @return  no return value.
	 */
	public void setWidgetCount(int intWidgetCount) {
		// Set this before results arrive; the counter is compared against it after each recorded
		// result.
		this.intWidgetCount = intWidgetCount;
	}

}
