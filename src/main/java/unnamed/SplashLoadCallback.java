/*
 * Receives the splash load and render results for one AdManager.loadSplashAd request. Failures and
 * render success first stop if the caller's timer or the internal timer already timed out, and
 * otherwise cancel them; failures then report onFailed. On render success the splash view replaces
 * the container's contents. A SplashInteractionListener then takes over show, click and close
 * events.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;

public class SplashLoadCallback implements TTAdNative.CSJSplashAdListener {
  public final CountdownTimer callerTimer;
  public final CountdownTimer timeoutTimer;
  public final AdCallback callback;
  public final String codeId;
  public final ViewGroup adContainer;
  
  /**
   * Nothing happens on load success; the timers keep running until a render result arrives.
   */
  @Override
  public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
  
  }
  
  @Override
  public void onSplashLoadFail(CSJAdError csjAdError) {
    // After either timer has timed out the failure is dropped; otherwise the timers are cancelled
    // before onFailed.
    if (callerTimer != null) {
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
  public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
    if (callerTimer != null) {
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
  public void onSplashRenderSuccess(CSJSplashAd ad) {
    if (callerTimer != null) {
      if (callerTimer.isTimedOut()) return;
      callerTimer.cancel();
    }
    if (timeoutTimer.isTimedOut()) return;
    timeoutTimer.cancel();
    // A null ad or a missing splash view counts as a failure, even though rendering reported
    // success.
    if (ad == null) {
      if (callback != null) {
        callback.onFailed(codeId);
      }
      return;
    }
    View splashView = ad.getSplashView();
    if (splashView == null) {
      if (callback != null) {
        callback.onFailed(codeId);
      }
      return;
    }
    // Earlier children are removed so the container holds only this splash view.
    adContainer.removeAllViews();
    adContainer.addView(splashView);
    // The interaction listener reads the callback, code ID and container from this object.
    ad.setSplashAdListener(new SplashInteractionListener(this));
  }
  
  public SplashLoadCallback(AdManager adManager, CountdownTimer callerTimer,
                            CountdownTimer timeoutTimer, AdCallback callback,
                            String codeId, ViewGroup adContainer) {
    this.adManager = adManager;
    this.callerTimer = callerTimer;
    this.timeoutTimer = timeoutTimer;
    this.callback = callback;
    this.codeId = codeId;
    this.adContainer = adContainer;
  }
  
  public final AdManager adManager;
}
