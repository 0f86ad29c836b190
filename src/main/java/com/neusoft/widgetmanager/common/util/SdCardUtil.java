/*
 * Tracks whether external storage is mounted, using static state shared across the process.
 * initalize must run first: it stores the context, registers one broadcast receiver for media
 * events and seeds the flag from Environment.getExternalStorageState. The receiver then flips
 * m_bSdCardMounted as events arrive, and isSdCardMount reads that flag. uninitalize unregisters
 * the receiver and clears all three fields, so a later initalize can register again.
 */
package com.neusoft.widgetmanager.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

/**
 * <p>Title: 获取SD卡存储状态类</p>
 * <p>Description: 获取SD卡存储状态类</p>
 */
public class SdCardUtil
{
    private static final String TAG = "SdCardUtil";
    private static final boolean LOG = false;

    /**
     * A non-null context marks the class as initialised. initalize refuses a second call until
     * uninitalize clears this field.
     */
    private static Context m_oContext = null;
    private static BroadcastReceiver m_oSdCardReceiver = null;
    /**
     * Written by the receiver's onReceive and read by isSdCardMount; it stays false until
     * initalize runs.
     */
    private static boolean m_bSdCardMounted = false;

    /**
    * 初始化，启用SD卡监听Receiver，监听SD卡是否存在
    * 
    * @param oContext: 上下文
    * @return true，成功；false，失败
    */
    public static boolean initalize(Context oContext)
    {
        boolean bRet = false;
        // Returns false on a repeat call or for a null context, so at most one receiver is
        // registered per initalize and uninitalize pair.
        if (null == m_oContext && null != oContext)
        {
            m_oContext = oContext;

            if (null == m_oSdCardReceiver)
            {
                m_oSdCardReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent) 
                    {
                        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) 
                        {
                            Log.v("sd card is available","sd card is available");
                            m_bSdCardMounted = true;
                        }
                        else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
                                || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                                || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                                || intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)
                                || intent.getAction().equals(Intent.ACTION_UMS_CONNECTED)
                                || intent.getAction().equals(Intent.ACTION_MEDIA_SHARED))

                        {
                            Log.v("sd card is available", "sd card is unavailable");
                            // Only the removal side raises an event; a mount just sets the flag.
                            m_bSdCardMounted = false;
                            // The focused target, if there is one, receives the SD card event. With no
                            // focus, only the flag changes.
                            CEventUtil.IEvent focus = CEventUtil.getCurrentFocus();
                            if (null != focus)
                            {
                                focus.putEvent(Constants.EVENT_GLOBE, Constants.EVENT_GLOBE_SDCARD_UNMOUNTED, 0,
                                             null, 0);
                            }
                        }
                    }
                };
            }

            IntentFilter oIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);

            if (null != oIntentFilter && null != m_oSdCardReceiver)
            {
                oIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                oIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
                oIntentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
                oIntentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                oIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
                // Media broadcasts carry a file: URI, so without this data scheme the filter would
                // match none of them.
                oIntentFilter.addDataScheme("file");

                oContext.registerReceiver(m_oSdCardReceiver, oIntentFilter);
            }
            
            // 检测初始化状态
            String sState = Environment.getExternalStorageState();
            // The receiver reports only changes, so the current state is read once here. Without
            // this, a card mounted before initalize would read as false.
            m_bSdCardMounted = (null != sState && sState.equals(Environment.MEDIA_MOUNTED));

            bRet = true;
        }

        return bRet;
    }// initalize

    /**
    * 反初始化，注销SD卡监听Receiver，不再监听SD卡是否存在 
    * 
    * @return 始终返回false
    */
    public static boolean uninitalize()
    {
        boolean bRet = false;
        if (null != m_oContext)
        {
            // The receiver is unregistered from the same context that registered it.
            m_oContext.unregisterReceiver(m_oSdCardReceiver);
        }
        m_oSdCardReceiver = null;
        m_oContext = null;
        m_bSdCardMounted = false;
        
        return bRet;
    }//uninitalize

    /**
    * 是否安装了SD卡
    * @return true，已安装；false，未安装
    */
    public static boolean isSdCardMount()
    {
        return m_bSdCardMounted;
    }
}
