package com.veldadex.jiangjiumeng.Uitls;

import android.os.Handler;
import android.os.Looper;

/**
 * Countdown on the main thread: after start, the first tick comes after delay and then one every
 * period; when ticks ticks have run, onTimeout is called once and the timer stops.
 */
public class CanResetTimer {

    public interface OnTimingListener {
        void onTimeout();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mDelay;
    private final long mPeriod;
    private final int mTicks;
    private int mCount;
    private OnTimingListener mListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mCount++;
            if (mCount < mTicks) {
                mHandler.postDelayed(this, mPeriod);
            } else if (mListener != null) {
                mListener.onTimeout();
            }
        }
    };

    public CanResetTimer(long delay, long period, int ticks) {
        mDelay = delay;
        mPeriod = period;
        mTicks = ticks;
    }

    public void setOnTimingListener(OnTimingListener listener) {
        mListener = listener;
    }

    /** (Re)starts the countdown from the beginning. */
    public void start() {
        stop();
        mCount = 0;
        mHandler.postDelayed(mTick, mDelay);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }

    /** Counts again from zero; a running timer keeps running, a stopped one stays stopped. */
    public void reset() {
        mCount = 0;
    }
}
