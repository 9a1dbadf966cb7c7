/*
 * Base for a debounced task: start() drops any pending post of this runnable and reposts run()
 * after mDelay milliseconds.
 */
package com.torvabex.slot.utils;

import android.os.Handler;

public abstract class DelayedCall implements Runnable {

    protected long mDelay;
    protected Handler mHandler = new Handler();

    public DelayedCall(long delay) {
        mDelay = delay;
    }

    public void start() {
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, mDelay);
    }
}
