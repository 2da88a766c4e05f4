// Stand-in for the CSJ/Pangle ad SDK's CSJSplashAd, not the real SDK: a plain view that reports
// shown, then closed after a few seconds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class CSJSplashAd {
    private final View view;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.rgb(0xDD, 0xE6, 0xF0));
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        // Reports show at once and close at 3 s, not on actual display.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.onSplashAdShow(this));
        handler.postDelayed(() -> listener.onSplashAdClose(this, 1), 3000);
    }
}
