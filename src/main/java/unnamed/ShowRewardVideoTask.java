/*
 * Runnable that RewardVideoCallback posts to the UI thread to show a loaded reward video on the
 * activity that requested it.
 */
package unnamed;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class ShowRewardVideoTask implements Runnable {
  public final RewardVideoCallback rewardVideoCallback;
  public final TTRewardVideoAd ad;
  
  @Override
  public void run() {
    this.ad.showRewardVideoAd(this.rewardVideoCallback.activity);
  }
  
  public ShowRewardVideoTask(RewardVideoCallback rewardVideoCallback, TTRewardVideoAd ad) {
    this.rewardVideoCallback = rewardVideoCallback;
    this.ad = ad;
  }
}
