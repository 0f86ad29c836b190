/*
 * A ViewFlipper whose showNext and showPrevious start a Handler loop. The loop re-posts message 1
 * every mFlipInterval milliseconds until both the in and out animations report they have ended,
 * and then sets the public flipperStatus field to "stop". showLast flips forward without starting
 * that loop.
 */
package com.neusoft.widgetmanager.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

/**
 * 
 * @ClassName: WidgetManagerViewFlipper
 * @Description: 自动切换View
 * 
 */
public class WidgetManagerViewFlipper extends ViewFlipper {
    private boolean mKeepFlipping = false;

    /**
     * The delay in milliseconds between animation checks, as given to sendMessageDelayed. A value
     * of 1 makes the loop poll almost continuously.
     */
    private int mFlipInterval = 1;

    public String flipperStatus = "stop";

    public WidgetManagerViewFlipper(Context context) {
        super(context);
    }

    public WidgetManagerViewFlipper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void showNext() {
        Log.v("WidgetManagerViewFlipper", "into showNext");
        super.showNext();
        Message msg = mHandler.obtainMessage(1);
        mHandler.sendMessageDelayed(msg, mFlipInterval);
    }

    public void showLast() {
        Log.v("WidgetManagerViewFlipper", "into showLast");
        super.showNext();
    }

    @Override
    public void showPrevious() {
        Log.v("WidgetManagerViewFlipper", "into showPrevious");
        super.showPrevious();
        Message msg = mHandler.obtainMessage(1);
        mHandler.sendMessageDelayed(msg, mFlipInterval);
    }

    /**
     * 動畫是否結束
     * 
     * @return
     */
    public boolean hasEnd() {
        // Returns false when either animation is unset. Without both animations set, the loop
        // started by showNext therefore keeps re-posting itself.
        Animation inanimation = this.getInAnimation();
        Animation outanimation = this.getOutAnimation();
        if (inanimation != null && outanimation != null) {
            if (inanimation.hasEnded() && outanimation.hasEnded()) { return true; }
        }
        return false;
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * view.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v("handleMessage", String.valueOf(hasEnd()));
            if (msg.what == 1) {
                if (!hasEnd()) {
                    sendMessageDelayed(obtainMessage(1), mFlipInterval);
                }
            }
            // Checked for every message, not only for what == 1, so the message that finds both
            // animations finished records "stop".
            if (hasEnd()) {
                flipperStatus = "stop";
            }
            Log.v("handleMessage", flipperStatus);
        }
    };
}
