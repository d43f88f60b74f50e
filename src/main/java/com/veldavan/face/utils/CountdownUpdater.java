/*
 * Posts a tick to the main looper once a second, and each tick lowers the counter. Each remaining
 * second is reported, then completion when the counter reaches zero. startCountDown is the only
 * way to build one. cleanup removes the pending tick and is what stops further callbacks.
 */
package com.veldavan.face.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts whole seconds down on the main thread.
 */
public class CountdownUpdater {

    public interface Callback {
        void onCountDownUpdate(int secondsLeft);

        void onCountdownCompleted();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;
    private final Callback callback;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With 3 seconds, ticks report 2, then 1, and the third tick reaches 0 and completes,
            // so no update is sent for 0. A start of 0 or less completes on the first tick.
            secondsLeft--;
            if (secondsLeft > 0) {
                callback.onCountDownUpdate(secondsLeft);
                handler.postDelayed(this, 1000);
            } else {
                callback.onCountdownCompleted();
            }
        }
    };

    private CountdownUpdater(int seconds, Callback callback) {
        this.secondsLeft = seconds;
        this.callback = callback;
    }

    /**
     * The first tick comes one second after the start, so the starting value itself is never
     * reported.
     */
    public static CountdownUpdater startCountDown(int seconds, Callback callback) {
        CountdownUpdater updater = new CountdownUpdater(seconds, callback);
        updater.handler.postDelayed(updater.tick, 1000);
        return updater;
    }

    public void cleanup() {
        handler.removeCallbacks(tick);
    }
}
