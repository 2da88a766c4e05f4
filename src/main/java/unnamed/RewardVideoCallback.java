/*
 * Receives the SDK's reward video load result for one request started by
 * AdManager.loadRewardVideoAd. Each result clears the manager's loading flag. It then stops if the
 * caller's timer or the internal timer already timed out, and otherwise cancels them. A loaded ad
 * gets a RewardInteractionListener and is shown via ShowRewardVideoTask; errors and a null ad
 * report onFailed.
 */
package unnamed;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardVideoCallback implements TTAdNative.RewardVideoAdListener {
  public final AdManager adManager;
  public final CountdownTimer callerTimer;
  public final CountdownTimer timeoutTimer;
  public final AdCallback callback;
  public final String codeId;
  public final Activity activity;
  /**
   * Raised by RewardInteractionListener on each video bar click and read when the ad closes.
   */
  public int clickCount;

  public RewardVideoCallback(AdManager adManager, CountdownTimer callerTimer,
                             CountdownTimer timeoutTimer, AdCallback callback,
                             String codeId, Activity activity) {
    this.adManager = adManager;
    this.callerTimer = callerTimer;
    this.timeoutTimer = timeoutTimer;
    this.callback = callback;
    this.codeId = codeId;
    this.activity = activity;
    clickCount = 0;
  }

  @Override
  public void onError(int i, String s) {
    // The flag is cleared before the timeout checks, so even a result that arrives too late frees
    // the manager for a new request.
    AdManager.setLoading(adManager, false);
    if (callerTimer != null) {
      // Once either timer has timed out the result is dropped; otherwise the timers are cancelled
      // so they cannot report later.
      if (callerTimer.isTimedOut()) return;
      callerTimer.cancel();
    }
    if (timeoutTimer.isTimedOut()) return;
    timeoutTimer.cancel();
    if (callback != null) {
      callback.onFailed(codeId);
    }
  }

  @Override
  public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
    AdManager.setLoading(adManager, false);
    if (callerTimer != null) {
      if (callerTimer.isTimedOut()) return;
      callerTimer.cancel();
    }
    if (timeoutTimer.isTimedOut()) return;
    timeoutTimer.cancel();
    // A null ad after a successful load still ends in onFailed.
    if (ttRewardVideoAd == null) {
      if (callback != null) {
        callback.onFailed(codeId);
      }
      return;
    }
    ttRewardVideoAd
        .setRewardAdInteractionListener(new RewardInteractionListener(this));
    // runOnUiThread posts the show to the activity's UI thread, or runs it at once if already on
    // that thread.
    activity.runOnUiThread(new ShowRewardVideoTask(this, ttRewardVideoAd));
  }

  @Override
  public void onRewardVideoCached() {
    // The cache events only clear the flag and stop the timers; showing is left to
    // onRewardVideoAdLoad.
    AdManager.setLoading(adManager, false);
    if (callerTimer != null) {
      if (callerTimer.isTimedOut()) return;
      callerTimer.cancel();
    }
    if (timeoutTimer.isTimedOut()) return;
    timeoutTimer.cancel();
  }

  @Override
  public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
    AdManager.setLoading(adManager, false);
    if (callerTimer != null) {
      if (callerTimer.isTimedOut()) return;
      callerTimer.cancel();
    }
    if (timeoutTimer.isTimedOut()) return;
    timeoutTimer.cancel();
  }

  public static int getClickCount(RewardVideoCallback rewardVideoCallback) {
    return rewardVideoCallback.clickCount;
  }

  /**
   * Returns the count as it was before the increment.
   */
  public static int incrementClickCount(RewardVideoCallback rewardVideoCallback) {
    return rewardVideoCallback.clickCount++;
  }
}
