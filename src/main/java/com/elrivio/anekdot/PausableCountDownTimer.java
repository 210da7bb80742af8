package com.elrivio.anekdot;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown driven by a Handler bound to the Looper of the constructing thread. It must be created
 * on a thread with a Looper, and onTick and onFinish run on that thread.
 */
public abstract class PausableCountDownTimer
{
    /**
     * Duration of the countdown in millis.
     */
    private final long mMillisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long mCountdownInterval;

    /**
     * Absolute end time on elapsedRealtime, which wall-clock changes do not affect.
     */
    private long mStopTimeInFuture;

    /**
     * boolean representing if the timer was cancelled
     */
    private boolean mCancelled = false;

    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public PausableCountDownTimer(long millisInFuture, long countDownInterval)
    {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel()
    {
        // The flag is also checked in handleMessage, because a message already being handled
        // cannot be removed.
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }


    /**
     * Start the countdown.
     */
    public synchronized final PausableCountDownTimer start()
    {
        mCancelled = false;
        // A zero or negative duration calls onFinish synchronously inside start, with no ticks.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // The first message is sent at once, so the first onTick gets almost the full duration.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    private static final int MSG = 1;


    // handles counting down
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {

            // Synchronized with start and cancel, so a cancel cannot slip in between the flag
            // check and the reschedule.
            synchronized (PausableCountDownTimer.this)
            {
                if (mCancelled)
                {
                    return;
                }

                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0)
                {
                    onFinish();
                }
                else if (millisLeft < mCountdownInterval)
                {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                }
                else
                {
                    // The next delay subtracts the time onTick took and skips whole missed
                    // intervals. Example: interval 1000 and onTick taking 2300 gives -1300, then
                    // -300, then 700.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }

        }
    };
}
