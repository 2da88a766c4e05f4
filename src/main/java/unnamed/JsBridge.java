/*
 * inject defines window.LDJSBridge in the page, so a call from the page becomes a navigation to an
 * ldjsbridge URL, and handleUrl acts on such a URL. handleUrl acts only on the close action, only
 * after pageUrl has been set, and only while the view still shows that page's origin. It then
 * branches on whether this WebView is the one AdController holds. dispatchEvent fires a named DOM
 * event in the loaded page.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Bridge of the lz ad pages. A page calls LDJSBridge.call("close", "reward=1"), which loads
 * ldjsbridge://close?reward=1: the reward page reports its close to AdController's callback and
 * ends, a splash's float page hides and the countdown goes on.
 */
public class JsBridge {
    public final WebView webView;
    public final ActivityInterface activityInterface;
    /** The ad page loaded into webView; a call while the view shows a page of another origin is ignored. */
    public String pageUrl;

    public JsBridge(WebView webView, ActivityInterface activityInterface, String configAsset) {
        this.webView = webView;
        this.activityInterface = activityInterface;
    }

    public void handleUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"close".equals(uri.getHost()) || pageUrl == null || !origin(pageUrl).equals(origin(webView.getUrl()))) {
            return;
        }
        AdController controller = AdController.getInstance();
        // A WebView other than AdController's takes the splash float path: the controller's
        // pending runnable runs, and the activity is not finished.
        if (webView != controller.getWebView()) {
            if (controller.getPendingRunnable() != null) {
                controller.getPendingRunnable().run();
            }
            return;
        }
        if (controller.getCallback() != null) {
            // The reward flag is true only for the exact query value "1"; the second argument is
            // always "0".
            controller.getCallback().onClose("1".equals(uri.getQueryParameter("reward")), "0");
        }
        // The activity finishes after the callback, so the callback runs while the activity is
        // still alive.
        Activity activity = activityInterface.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private static String origin(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return (uri.getScheme() + "://" + uri.getEncodedAuthority()).toLowerCase();
    }

    public void inject() {
        webView.evaluateJavascript("window.LDJSBridge={call:function(a,q){location.href='ldjsbridge://'+a+(q?'?'+q:'');}};", null);
    }

    public void dispatchEvent(String event) {
        // The event name goes inside a single-quoted JavaScript string as it stands, so it must
        // not contain quotes or backslashes.
        webView.evaluateJavascript("document.dispatchEvent(new Event('" + event + "'));", null);
    }
}
