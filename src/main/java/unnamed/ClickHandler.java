/*
 * Picks an action from the bean's method string: an in-app web page, the system browser, a
 * feedback screen, a WeChat customer service chat, or the VIP screen. Matching is exact and case
 * sensitive. An unknown or null method does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lz.localgamefylxl.activity.CzVipActivity;
import com.lz.localgamefylxl.activity.FanKuiActivity;
import com.lz.localgamefylxl.activity.WebViewActivity;
import com.lz.localgamefylxl.bean.ClickBean;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Runs the action a ClickBean names in its method.
 */
public class ClickHandler {

    public static void handle(Context context, ClickBean bean) {
        String method = bean.getMethod();
        // Both web view methods pass the bean's config as the "config" extra.
        if ("WebView".equals(method) || "WebViewWithoutParams".equals(method)) {
            context.startActivity(new Intent(context, WebViewActivity.class).putExtra("config", bean.getConfig()));
        } else if ("Browser".equals(method)) {
            // The system chooses an app for the URL, and if none can handle it, startActivity
            // throws.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl())));
        } else if ("OpenFanKui".equals(method)) {
            context.startActivity(new Intent(context, FanKuiActivity.class));
        } else if ("OpenWxfk".equals(method)) {
            // A new API object is created on each click, and the request carries the fixed corp id
            // and URL set below.
            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_WX_CORP_ID";
            req.url = "YOUR_WX_KEFU_URL";
            api.sendReq(req);
        } else if ("czVip".equals(method)) {
            // Request code 1: the caller's onActivityResult runs its pending action after a payment.
            ((Activity) context).startActivityForResult(new Intent(context, CzVipActivity.class), 1);
        }
    }
}
