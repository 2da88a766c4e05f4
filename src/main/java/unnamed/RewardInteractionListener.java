/*
 * Relays a shown reward video's events to the AdCallback held by its RewardVideoCallback. Show and
 * error events pass straight through, and bar clicks add to that object's click count. The close
 * event reports the click count (when non-zero) and whether a reward was verified. Reward state
 * lives in this listener, while click counts live in RewardVideoCallback.
 */
package unnamed;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
  public final RewardVideoCallback rewardVideoCallback;
  /**
   * Stays false unless onRewardVerify reports a verified reward; once true it is never reset.
   */
  public boolean rewarded;

  public RewardInteractionListener(RewardVideoCallback rewardVideoCallback) {
    this.rewardVideoCallback = rewardVideoCallback;
    rewarded = false;
  }

  @Override
  public void onAdShow() {
    if (rewardVideoCallback.callback != null) {
      rewardVideoCallback.callback.onShow(rewardVideoCallback.codeId);
    }
  }

  @Override
  public void onAdVideoBarClick() {
    // 视频点击
    RewardVideoCallback.incrementClickCount(rewardVideoCallback);
  }

  @Override
  public void onAdClose() {
    if (rewardVideoCallback.callback != null) {
      // setClickCount is skipped when there were no clicks, so it is only called with a positive
      // count.
      if (RewardVideoCallback.getClickCount(rewardVideoCallback) > 0) {
        rewardVideoCallback.callback.setClickCount(rewardVideoCallback.codeId,
            RewardVideoCallback.getClickCount(rewardVideoCallback));
      }
      rewardVideoCallback.callback.onClose(rewarded,
          rewardVideoCallback.codeId);
    }
  }

  @Override
  public void onVideoComplete() {

  }

  @Override
  public void onVideoError() {
    if (rewardVideoCallback.callback != null) {
      rewardVideoCallback.callback.onFailed(rewardVideoCallback.codeId);
    }
  }

  // 标记已获得奖励
  @Override
  public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                             int errorCode, String errorMsg) {
    // A failed verification leaves an earlier true value untouched; amount, name and error details
    // are ignored.
    if (rewardVerify) {
      rewarded = true;
    }
  }

  @Override
  public void onRewardArrived(boolean b, int i, Bundle bundle) {

  }

  @Override
  public void onSkippedVideo() {

  }
}
