/*
 * Handles a rendered splash ad's events for SplashLoadCallback. Show is passed on and clicks are
 * counted. The first close reports the click count when non-zero, calls onClose(true, codeId) and
 * empties the ad container. The closed flag turns any later close into a no-op.
 */
package unnamed;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

public class SplashInteractionListener implements CSJSplashAd.SplashAdListener {
  public final SplashLoadCallback splashLoadCallback;

  public SplashInteractionListener(SplashLoadCallback splashLoadCallback) {
    this.splashLoadCallback = splashLoadCallback;
    clickCount = 0;
    closed = false;
  }

  @Override
  public void onSplashAdShow(CSJSplashAd ad) {
    if (splashLoadCallback.callback != null) {
      splashLoadCallback.callback.onShow(splashLoadCallback.codeId);
    }
  }

  @Override
  public void onSplashAdClick(CSJSplashAd ad) {
    clickCount++;
  }

  @Override
  public void onSplashAdClose(CSJSplashAd ad, int type) {
    // onClose always reports true for splash ads; the container is emptied only on this first
    // close.
    if (splashLoadCallback.callback != null && !closed) {
      if (clickCount > 0) {
        splashLoadCallback.callback.setClickCount(splashLoadCallback.codeId, clickCount);
      }
      splashLoadCallback.callback.onClose(true, splashLoadCallback.codeId);
      ViewGroup container = splashLoadCallback.adContainer;
      if (container != null) {
        container.removeAllViews();
      }
    }
    // Set even when no callback exists, so any later close event is ignored.
    closed = true;
  }

  public int clickCount;
  public boolean closed;
}
