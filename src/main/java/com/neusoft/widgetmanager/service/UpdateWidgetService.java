/*
 * Hands each start command to the shared thread pool. onStartCommand logs the "commond" extra and
 * stores the intent in a field that getIntent returns. It then queues an UpdateHandlerImpl built
 * with this service. onBind returns null, so clients cannot bind.
 */
package com.neusoft.widgetmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.neusoft.widgetmanager.thread.ThreadPool;
import com.neusoft.widgetmanager.thread.handlerImpl.UpdateHandlerImpl;

/**
 * <p>Title:UpdateWidgetService </p><br/>
 * <p>Description: 更新widget服务类: each command (extra "commond") runs in UpdateHandlerImpl on the thread pool</p><br/>
 */
public class UpdateWidgetService extends Service {
    // the intent of the command being handled
    private Intent intent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("UpdateWidgetService", "onStartCommand|" + intent.getStringExtra("commond"));
        this.intent = intent;
        ThreadPool.getInstance().execute(new UpdateHandlerImpl(this));
        // The system does not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    public Intent getIntent() {
        return intent;
    }
}
