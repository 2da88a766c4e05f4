/*
 * A lazily created singleton that keeps the latest callback in a public field and opens
 * CzVipActivity from ActivityStack's current activity. Each openVip replaces the stored callback,
 * even when there is no activity to start the page from.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.lz.localgamefylxl.activity.CzVipActivity;

/** Opens the VIP page and keeps the caller's callback, which CzVipActivity runs once VIP is bought. */
public class RewardManager {
    public static RewardManager instance;
    public RewardCallback callback;

    public static RewardManager getInstance() {
        if (instance == null) instance = new RewardManager();
        return instance;
    }

    public void openVip(RewardCallback callback) {
        this.callback = callback;
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null) activity.startActivity(new Intent(activity, CzVipActivity.class));
    }

    public RewardCallback getCallback() {
        return callback;
    }
}
