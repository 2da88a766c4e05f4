/*
 * Posts one Runnable on the main looper from the constructor, so the countdown starts as soon as
 * the object exists. When the Runnable fires, it sets timedOut and then notifies the listener.
 * cancel only removes a post that is still pending, so after a timeout has fired it changes
 * nothing and timedOut stays true.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot watchdog: starts at once and calls onTimeout on the main thread unless cancelled first.
 */
public class CountdownTimer {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable task;
    /**
     * Set before the listener is called, so a listener that asks isTimedOut already gets true.
     */
    public boolean timedOut;

    public CountdownTimer(long millis, final TimeoutListener listener) {
        task = new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        };
        handler.postDelayed(task, millis);
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }

    public interface TimeoutListener {
        void onTimeout();
    }
}
