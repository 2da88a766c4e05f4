/*
 * Static helpers that show one modal popup at a time inside a container view supplied by the
 * caller. Each helper inflates a layout, adds it to the container, makes the container visible and
 * wires its buttons. A popup counts as open while the container has children, so each helper
 * returns without effect if the container is occupied, and each close icon hides the container and
 * removes all its views, which clears that guard. Choices go back to the caller through
 * ActionCallback with 0 or 1 naming the tapped row, or with no arguments for payment confirmation;
 * the login popup instead sends an authorization request through the WeChat SDK.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.bean.ClickBean;
import com.lz.localgamefylxl.view.CheckBoxView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatViewHelper {

    /**
     * Shows an amount and a description for a payment to confirm, and shows nothing if either is
     * null or empty. The close icon, fl_root and confirm all dismiss the popup, but only confirm
     * runs the callback.
     */
    public static void showConfirmPay(final Context context, final ViewGroup rootView
            , String money, String desc, final ActionCallback callback) {
        // A non-empty container means another popup is open, so this call is dropped rather than
        // stacking a second popup.
        if (context == null || rootView == null || rootView.getChildCount() > 0) {
            return;
        }
        if (TextUtils.isEmpty(money) || TextUtils.isEmpty(desc)) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        final View view = View.inflate(context, R.layout.view_confirm_pay_float, null);
        rootView.addView(view);
        final ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                rootView.setVisibility(View.GONE);
                rootView.removeAllViews();
            }
        });
        FrameLayout flRoot = (FrameLayout) view.findViewById(R.id.fl_root);
        flRoot.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Reuses the close icon's handler so that both dismissal paths run the same
                // hide-and-remove cleanup.
                ivClose.performClick();
            }
        });

        TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
        TextView tvDes = (TextView) view.findViewById(R.id.tv_des);
        tvMoney.setText(money);
        tvDes.setText(desc);

        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Closes the popup before calling back, so the container is empty when the
                // callback runs and the callback can open another popup in it.
                ivClose.performClick();
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
    }

    /**
     * Offers two ways to continue: the fl_more_chance row calls back with 0 and the ll_czvip row
     * calls back with 1. Neither row closes the popup, so further show calls on this container are
     * ignored until the user taps the close icon. No fl_root tap handler is set here.
     */
    public static void showNoTiliView(final Context context, final ViewGroup rootView, final ActionCallback callback) {
        if (context == null || rootView == null || rootView.getChildCount() > 0) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        final View view = View.inflate(context, R.layout.view_float_no_tili, null);
        rootView.addView(view);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                rootView.setVisibility(View.GONE);
                rootView.removeAllViews();
            }
        });

        LinearLayout flMoreChance = (LinearLayout) view.findViewById(R.id.fl_more_chance);
        flMoreChance.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    callback.onAction(0);
                }
            }
        });
        LinearLayout llCzVip = (LinearLayout) view.findViewById(R.id.ll_czvip);
        llCzVip.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    callback.onAction(1);
                }
            }
        });
    }

    /**
     * Variant with only the ll_czvip row, which calls back with 1 and leaves the popup open; only
     * the close icon dismisses it.
     */
    public static void showNoTiliVipView(final Context context, final ViewGroup rootView, final ActionCallback callback) {
        if (context == null || rootView == null || rootView.getChildCount() > 0) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        final View view = View.inflate(context, R.layout.view_float_no_tili_vip, null);
        rootView.addView(view);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                rootView.setVisibility(View.GONE);
                rootView.removeAllViews();
            }
        });

        LinearLayout llCzVip = (LinearLayout) view.findViewById(R.id.ll_czvip);
        llCzVip.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    callback.onAction(1);
                }
            }
        });
    }

    /**
     * 显示VIP解锁弹窗
     */
    public static void showVipUnlockView(final Context context, final ViewGroup rootView, final ActionCallback callback) {
        // Same single-row shape as showNoTiliVipView but with the view_float_vip_jiesuo layout:
        // the row reports 1, and the popup stays open until it is closed.
        if (context == null || rootView == null || rootView.getChildCount() > 0) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        final View view = View.inflate(context, R.layout.view_float_vip_jiesuo, null);
        rootView.addView(view);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                rootView.setVisibility(View.GONE);
                rootView.removeAllViews();
            }
        });

        LinearLayout llCzVip = (LinearLayout) view.findViewById(R.id.ll_czvip);
        llCzVip.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    callback.onAction(1);
                }
            }
        });
    }

    /**
     * Login popup: the user must tick the cb_xieyi box before tv_login sends an authorization
     * request. tv_yinsi and tv_xieyi each open a bundled HTML page, and the close icon or a tap on
     * fl_root dismisses the popup.
     */
    public static void showWxLoginView(final Context context, final ViewGroup rootView, final LoginCallback loginCallback) {
        if (context == null || rootView == null || rootView.getChildCount() > 0) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        final View view = View.inflate(context, R.layout.view_float_wx_login, null);
        rootView.addView(view);

        final CheckBoxView checkBoxView = (CheckBoxView) view.findViewById(R.id.cb_xieyi);

        TextView tvYinsi = (TextView) view.findViewById(R.id.tv_yinsi);
        tvYinsi.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Builds a ClickBean with method WebViewWithoutParams and a JSON config whose url
                // points at a bundled asset page, then passes it to ClickHandler. A JSONException
                // raised while building the config is only printed.
                try {
                    ClickBean clickBean = new ClickBean();
                    JSONObject config = new JSONObject();
                    clickBean.setMethod("WebViewWithoutParams");
                    config.put("url", "file:///android_asset/yinsizhengce.html");
                    clickBean.setConfig(config.toString());
                    ClickHandler.handle(context, clickBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        TextView tvXieyi = (TextView) view.findViewById(R.id.tv_xieyi);
        tvXieyi.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Same request as tv_yinsi, but for the other bundled page.
                try {
                    ClickBean clickBean = new ClickBean();
                    JSONObject config = new JSONObject();
                    clickBean.setMethod("WebViewWithoutParams");
                    config.put("url", "file:///android_asset/yonghuxieyi.html");
                    clickBean.setConfig(config.toString());
                    ClickHandler.handle(context, clickBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        TextView tvLogin = (TextView) view.findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The checks run in order, and each failure shows a toast and stops: first the
                // agreement box being unticked, then the com.tencent.mm package being absent.
                if (!checkBoxView.isChecked()) {
                    ToastUtil.show(context, "请先勾选同意用户协议与隐私政策");
                    return;
                }
                if (!AppFileUtils.isAppInstalled(context, "com.tencent.mm")) {
                    ToastUtil.show(context, "您的设备未安装微信客户端");
                    return;
                }
                // Hands loginCallback to the IndexActivity found in ActivityStack; if none is
                // found, the request is still sent and the callback is not stored anywhere.
                final Activity activity = ActivityStack.getInstance().findActivity(IndexActivity.class);
                if (activity != null) {
                    ((IndexActivity) activity).setLoginCallback(loginCallback);
                }
                // A new API object is created and registered with the app id on every tap.
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
                api.registerApp("YOUR_WECHAT_APP_ID");
                // After registration the SDK is asked again whether WeChat is installed; a
                // negative answer shows the same toast and sends nothing.
                if (!api.isWXAppInstalled()) {
                    ToastUtil.show(context, "您的设备未安装微信客户端");
                    return;
                }
                // Authorization request with scope snsapi_userinfo and a fixed state string.
                // sendReq passes it to the WeChat app, and this handler does not wait for a reply.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_login";
                api.sendReq(req);
            }
        });

        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                rootView.setVisibility(View.GONE);
                rootView.removeAllViews();
            }
        });

        // A tap on fl_root dismisses the popup through the close icon's handler.
        FrameLayout flRoot = (FrameLayout) view.findViewById(R.id.fl_root);
        flRoot.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                ivClose.performClick();
            }
        });

        FrameLayout flFloat = (FrameLayout) view.findViewById(R.id.fl_float);
        // The card, fl_float, animates in with R.anim.main_in only after all listeners are
        // attached.
        Animation openAnimation = AnimationUtils.loadAnimation(context, R.anim.main_in);
        flFloat.startAnimation(openAnimation);
    }

    /**
     * Same structure as showNoTiliView with the adlock layout: fl_more_chance reports 0, ll_czvip
     * reports 1, and neither row closes the popup.
     */
    public static void showAdLockView(final Context context, final ViewGroup rootView, final ActionCallback callback) {
        if (context == null || rootView == null || rootView.getChildCount() > 0) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        final View view = View.inflate(context, R.layout.view_float_adlock, null);
        rootView.addView(view);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                rootView.setVisibility(View.GONE);
                rootView.removeAllViews();
            }
        });

        LinearLayout flMoreChance = (LinearLayout) view.findViewById(R.id.fl_more_chance);
        flMoreChance.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    callback.onAction(0);
                }
            }
        });
        LinearLayout llCzVip = (LinearLayout) view.findViewById(R.id.ll_czvip);
        llCzVip.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    callback.onAction(1);
                }
            }
        });
    }

    /**
     * Share popup: the ll_copy row copies shareText to the clipboard and briefly shows
     * ll_success_des. Null or empty text shows nothing.
     */
    public static void showShareView(final Context context, final ViewGroup rootView, final String shareText) {
        if (context == null || rootView == null || rootView.getChildCount() > 0) {
            return;
        }
        if (TextUtils.isEmpty(shareText)) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        View view = View.inflate(context, R.layout.view_share_float, null);
        rootView.addView(view);

        final ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                rootView.setVisibility(View.GONE);
                rootView.removeAllViews();
            }
        });

        FrameLayout flRoot = (FrameLayout) view.findViewById(R.id.fl_root);
        flRoot.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                ivClose.performClick();
            }
        });
        // Success hint shown after each copy. It is set INVISIBLE rather than GONE, so it keeps
        // its space in the layout while hidden.
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_success_des);
        LinearLayout llCopy = (LinearLayout) view.findViewById(R.id.ll_copy);
        llCopy.setOnClickListener(new OnViewClickListener() {
            // One main-thread Handler per share popup, used only to schedule hiding the success
            // hint.
            public Handler handler = new Handler(Looper.getMainLooper());
            @Override
            public void onViewClick(View view) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // Copies the URL-decoded text, so "+" and "%20" become spaces. A malformed
                        // escape throws, the catch below takes it, and the hint is skipped.
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, URLDecoder.decode(shareText)));
                        if (clipboard.hasPrimaryClip()) {
                            ClipData primaryClip = clipboard.getPrimaryClip();
                            ClipData.Item itemAt = primaryClip.getItemAt(0);
                            CharSequence text = itemAt.getText();
                        }
                    }

                    // Cancels any pending hide first, so each copy restarts the window: taps at 0
                    // ms and 2000 ms keep the hint visible until 4500 ms.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    layout.clearAnimation();
                    layout.setVisibility(View.VISIBLE);
                    // The grid_in animation is shortened to 50 ms, so the hint appears almost at
                    // once.
                    final Animation alphaAnimation = AnimationUtils.loadAnimation(context, R.anim.grid_in);
                    alphaAnimation.setDuration(50);
                    layout.startAnimation(alphaAnimation);
                    // 2500 ms after the latest copy the hint becomes INVISIBLE; the popup itself
                    // stays open.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(layout != null) {
                                layout.setVisibility(View.INVISIBLE);
                            }

                        }
                    }, 2500);

                } catch (Exception e) {
                    // Any exception, including a decoding error, is only printed, and the popup
                    // stays open.
                    e.printStackTrace();
                }
            }
        });
    }
}
