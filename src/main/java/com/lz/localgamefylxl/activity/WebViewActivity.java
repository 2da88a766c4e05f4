/*
 * Full-screen page viewer with a back button that closes it. The url comes from the "config"
 * extra, parsed as JSON.
 */
package com.lz.localgamefylxl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lz.localgamefylxl.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OnViewClickListener;

/**
 * Shows the page whose url is in the "config" extra, a JSON object {"url": ...}.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The back button closes the activity instead of going back in the page history.
        findViewById(R.id.iv_back).setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of in an external
        // browser.
        webView.setWebViewClient(new WebViewClient());
        try {
            // A config with no url key, or text that is not JSON, throws JSONException. The
            // exception is only logged, and the WebView stays empty.
            webView.loadUrl(new JSONObject(getIntent().getStringExtra("config")).getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
