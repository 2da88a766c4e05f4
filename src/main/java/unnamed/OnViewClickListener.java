/*
 * Remembers the last accepted view and the time it was accepted on SystemClock.elapsedRealtime,
 * which wall-clock changes do not move. A click on a different view always passes. Subclasses put
 * their click work in onViewClick.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a second click on the same view within 500 ms.
 */
public abstract class OnViewClickListener implements View.OnClickListener {
    private View lastView;
    private long lastTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // The window counts from the last accepted click, because dropped clicks do not update
        // lastTime. Taps at 0, 300 and 600 ms pass, drop and pass.
        if (v == lastView && now - lastTime < 500) {
            return;
        }
        lastView = v;
        lastTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
