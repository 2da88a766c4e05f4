/*
 * Builds and shows the app's full-screen modal dialogs: the privacy consent dialog, two follow-up
 * dialogs for a refusal, a version update dialog and a two-button logout dialog. Every show method
 * stores its dialog in the single shared dialog field and returns early while that dialog is still
 * showing, so only one of these dialogs is on screen at a time. The consent dialogs report the
 * choice through ActionCallback.onAction, with 0 for agree or the first button and 1 for disagree
 * or the second. The update dialog hands its download button to ApkDownloadLayoutListener, which
 * connects it to the download classes once the dialog has been laid out.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.activity.BaseActivity;
import com.lz.localgamefylxl.bean.ClickBean;
import com.lz.localgamefylxl.utils.html.HtmlTextUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗管理类
 */
public class AgreementDialogManager {
    /**
     * The most recent dialog opened by any show method; each method reads it to refuse a second
     * dialog and clears the screen with it on dismiss.
     */
    public Dialog dialog;
    public static AgreementDialogManager instance;
    /**
     * Creates the instance on the first call and returns that same instance afterwards, so every
     * caller shares one dialog field and one agreeChecked flag.
     */
    public static AgreementDialogManager getInstance(){
        if (instance == null)
            instance = new AgreementDialogManager();

        return instance;
    }
    /**
     * The checkbox state of the privacy dialog; showPrivacyDialog resets it to false and its agree
     * button refuses to continue until a tap sets it to true.
     */
    public boolean agreeChecked;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Debounces the update dialog's buttons; ApkDownloadClickListener also reaches this instance
     * through its manager reference.
     */
    public ClickFilter clickGuard = new ClickFilter();

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * 不同意要退出弹窗
     */
    public void showQuitDialog(final Activity activity, final ActionCallback callback) {
        // Does nothing without an activity, and also does nothing while any dialog from this
        // manager is still showing.
        if (activity == null) return;
        if (dialog != null && dialog.isShowing()) return;

        // show() runs before setContentView, so the inflated layout replaces the content that
        // AlertDialog installs when it is first shown.
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialog).create();
        dialog.show();
        dialog.setOwnerActivity(activity);

        Window window = dialog.getWindow();
        // Stretches the window over the whole screen so the layout can draw its own backdrop; the
        // root background is cleared just below.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View layout = View.inflate(activity, R.layout.dialog_disagree_xieyi, null);
        window.setContentView(layout);
        // Back and outside touches cannot close this dialog, so the user must pick one of its two
        // buttons.
        dialog.setCancelable(false);

        RelativeLayout mRlRoot = (RelativeLayout) layout.findViewById(R.id.rl_root);
        mRlRoot.setBackground(null);

        //初始化标题和内容
        //标题
        TextView mTvTitle = (TextView) layout.findViewById(R.id.tv_title);
        mTvTitle.setText("亲，要不再想想");

        TextView mTvDes = (TextView) layout.findViewById(R.id.tv_des);

        // Tapping the link opens the bundled privacy policy page by passing a WebViewWithoutParams
        // ClickBean, with the asset URL in its JSON config, to ClickHandler; a JSON error is only
        // printed.
        ClickableSpan mClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    ClickBean clickBean = new ClickBean();
                    //构建 Config 数据
                    JSONObject config = new JSONObject();
                    //设置点击方法名称
                    clickBean.setMethod("WebViewWithoutParams");
                    config.put("url", "file:///android_asset/yinsizhengce.html");
                    clickBean.setConfig(config.toString());
                    //用 ClickHandler 去处理点击事件
                    ClickHandler.handle(activity, clickBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String des = "      根据相关法律规定，请您同意《隐私政策》的条款内容后再开始使用我们的应用服务。";

        SpannableString spannableString = new SpannableString(des);
        // The offsets cover the 《隐私政策》 title: six leading spaces plus 根据相关法律规定，请您同意 (13
        // characters) put 《 at index 19, and the six characters of the title end before index 25.
        spannableString.setSpan(mClickableSpan, 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //去掉默认的下划线
        spannableString.setSpan(new HtmlTextUtil.NoUnderlineSpan(), 0, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#bff138"));
        spannableString.setSpan(mForegroundColorSpan, 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvDes.setText(spannableString);
        // LinkMovementMethod is what makes the ClickableSpan receive taps; without it the title
        // would only be coloured.
        mTvDes.setMovementMethod(LinkMovementMethod.getInstance());


        //同意
        TextView mTvAgree = (TextView) layout.findViewById(R.id.tv_know);
        mTvAgree.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Agreeing records the consent in GamePrefs, dismisses, and reports 0; unlike the
                // disagree dialog, refusing here never calls the callback.
                GamePrefs.getInstance(activity).setAgreedPolicy(true);
                if (dialog != null) dialog.dismiss();
                if (callback != null)
                    callback.onAction(0);
            }
        });

        //不同意
        TextView mTvNoAgree = (TextView) layout.findViewById(R.id.tv_noagree);
        mTvNoAgree.setText("退出应用");
        mTvNoAgree.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Refusing a second time dismisses the dialog and ends the app through
                // ActivityStack, without notifying the callback.
                if (dialog != null) dialog.dismiss();
                //退出应用
                ActivityStack.getInstance().exitApp();
            }
        });
    }


    /**
     * 不同意时的提示弹窗
     */
    public void showDisagreeDialog(final Activity activity, final ActionCallback callback) {
        if (activity == null) return;
        if (dialog != null && dialog.isShowing()) return;
        // Uses the same layout and link text as showQuitDialog; the differences are the title, a
        // refusal that reports 1 instead of exiting, and a toast shown once the dialog is built.
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialog).create();
        dialog.show();
        dialog.setOwnerActivity(activity);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View layout = View.inflate(activity, R.layout.dialog_disagree_xieyi, null);
        window.setContentView(layout);
        dialog.setCancelable(false);

        RelativeLayout mRlRoot = (RelativeLayout) layout.findViewById(R.id.rl_root);
        mRlRoot.setBackground(null);

        //初始化标题和内容
        //标题
        TextView mTvTitle = (TextView) layout.findViewById(R.id.tv_title);
        mTvTitle.setText("温馨提示");

        TextView mTvDes = (TextView) layout.findViewById(R.id.tv_des);

        ClickableSpan mClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    ClickBean clickBean = new ClickBean();
                    //构建 Config 数据
                    JSONObject config = new JSONObject();
                    //设置点击方法名称
                    clickBean.setMethod("WebViewWithoutParams");
                    config.put("url", "file:///android_asset/yinsizhengce.html");
                    clickBean.setConfig(config.toString());
                    //用 ClickHandler 去处理点击事件
                    ClickHandler.handle(activity, clickBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String des = "      根据相关法律规定，请您同意《隐私政策》的条款内容后再开始使用我们的应用服务。";

        SpannableString spannableString = new SpannableString(des);
        // The same offsets 19 to 25 as in showQuitDialog, valid only while this string stays
        // identical to that one.
        spannableString.setSpan(mClickableSpan, 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //去掉默认的下划线
        spannableString.setSpan(new HtmlTextUtil.NoUnderlineSpan(), 0, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#bff138"));
        spannableString.setSpan(mForegroundColorSpan, 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvDes.setText(spannableString);
        mTvDes.setMovementMethod(LinkMovementMethod.getInstance());


        //同意
        TextView mTvAgree = (TextView) layout.findViewById(R.id.tv_know);
        mTvAgree.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                GamePrefs.getInstance(activity).setAgreedPolicy(true);
                if (dialog != null) dialog.dismiss();
                if (callback != null)
                    callback.onAction(0);
            }
        });

        //不同意
        TextView mTvNoAgree = (TextView) layout.findViewById(R.id.tv_noagree);
        mTvNoAgree.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (dialog != null) dialog.dismiss();
                // Reports 1 so the caller decides what happens after a repeated refusal; the
                // dialog itself exits nothing.
                if (callback != null)
                    callback.onAction(1);
            }
        });

        //Toast提示
        ToastUtil.show(activity, "同意后可继续使用");
    }

    /**
     * 版本更新弹窗
     * @param baseActivity 当前页面
     * @param mIsForce 为1时显示取消按钮
     * @param newVersion 新版本号
     * @param mMsg 更新说明
     * @param url 下载地址
     * @param mIsDialog 为1时用浏览器打开下载地址
     */
    public void showUpdateDialog(final BaseActivity baseActivity, final String mIsForce, final String newVersion, final String mMsg,
                                 final String url, final String mIsDialog) {
        if (baseActivity == null) return;
        // The force flag, version and URL must all be non-empty or no dialog appears; an empty
        // message is allowed and shows as blank text.
        if (TextUtils.isEmpty(mIsForce) || TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(url)) return;
        if (dialog != null && dialog.isShowing()) return;

        dialog = new AlertDialog.Builder(baseActivity, R.style.AlertDialog).create();
        dialog.show();
        dialog.setOwnerActivity(baseActivity);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View layout = View.inflate(baseActivity, R.layout.dialog_update_version, null);
        window.setContentView(layout);
        dialog.setCancelable(false);

        LinearLayout mLlRoot = (LinearLayout) layout.findViewById(R.id.ll_root);
        mLlRoot.setBackground(null);

        TextView mTvVerisonCheckReleasenotes = (TextView) layout.findViewById(R.id.tv_verison_check_releasenotes);
        // The release notes arrive URL-encoded; they are decoded and then turned into styled text
        // by HtmlTextUtil.fromUrlTag, and the movement method makes any links in them tappable.
        mTvVerisonCheckReleasenotes.setText(HtmlTextUtil.fromUrlTag(baseActivity, TextUtils.isEmpty(mMsg) ? "" : URLDecoder.decode(mMsg)));
        mTvVerisonCheckReleasenotes.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout llProgress = (LinearLayout) layout.findViewById(R.id.ll_progress);
        TextView tvProgress = (TextView) layout.findViewById(R.id.tv_progress);
        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.pb_versin_check);
        // The progress row starts hidden; ApkDownloadClickListener shows it and hides the button
        // row while a download is running.
        llProgress.setVisibility(View.GONE);

        LinearLayout llVersionBtn = (LinearLayout) layout.findViewById(R.id.ll_version_btn);
        //立即更新
        TextView tvNowUpdate = (TextView) layout.findViewById(R.id.tv_verison_startupdate);

        //等会说
        TextView tvLaterSay = (TextView) layout.findViewById(R.id.tv_verison_quxiao);
        tvLaterSay.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                //防抖动
                if (clickGuard.isFastClick(v)) return;
                // Choosing "later" stores the offered version in GamePrefs before it closes the
                // dialog.
                GamePrefs.getInstance(baseActivity).setNewVersion(newVersion);
                if (dialog != null) dialog.dismiss();
            }
        });
        //如果是1，非强制更新
        if ("1".equals(mIsForce)) {
            // Only "1" shows the later button; any other value hides it and makes it unclickable,
            // which leaves the update button as the only way out.
            tvLaterSay.setVisibility(View.VISIBLE);
            tvLaterSay.setClickable(true);
        } else {
            tvLaterSay.setVisibility(View.GONE);
            tvLaterSay.setClickable(false);
        }

        //显示按钮
        llVersionBtn.setVisibility(View.VISIBLE);

        LinearLayout llFloat = (LinearLayout) layout.findViewById(R.id.ll_float);
        //拿到最小的leftMargin
        ViewTreeObserver viewTreeObserver = llFloat.getViewTreeObserver();
        // The update button gets no click handler here: the listener waits for the first layout
        // pass to measure llFloat, then attaches ApkDownloadClickListener with the margins it
        // measured.
        viewTreeObserver.addOnGlobalLayoutListener(new ApkDownloadLayoutListener(this, llFloat,
                baseActivity, tvNowUpdate, mIsDialog, url, llProgress, llVersionBtn, progressBar, tvProgress,
                newVersion));
    }

    /**
     * 隐私弹窗
     */
    public void showPrivacyDialog(final Activity activity, final ActionCallback callback) {
        // Same show-once guard and full-screen, non-cancelable setup as the other consent dialogs,
        // but with its own layout and a checkbox that must be ticked before agreeing.
        if (activity == null) return;
        if (dialog != null && dialog.isShowing()) return;

        dialog = new AlertDialog.Builder(activity, R.style.AlertDialog).create();
        dialog.show();
        dialog.setOwnerActivity(activity);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View layout = View.inflate(activity, R.layout.dialog_yinsixieyi, null);
        window.setContentView(layout);
        dialog.setCancelable(false);

        FrameLayout mFlRoot = (FrameLayout) layout.findViewById(R.id.fl_root);
        mFlRoot.setBackground(null);

        ScrollView mScrollView = layout.findViewById(R.id.scrollview);
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
        // The scrolling text is fixed at a quarter of the screen height, for example 600 px on a
        // 2400 px screen, whatever the length of the description.
        mLayoutParams.height = (int) (DisplayUtils.getScreenHeight(activity) * 0.25f);
        mScrollView.setLayoutParams(mLayoutParams);

        //显示同意的勾选和间距
        LinearLayout mLlToggle = (LinearLayout) layout.findViewById(R.id.ll_toggle);
        mLlToggle.setVisibility(View.VISIBLE);
        FrameLayout mFlStatus = (FrameLayout) layout.findViewById(R.id.fl_status);
        ImageView mIvStatus = (ImageView) layout.findViewById(R.id.iv_stauts);
        final View mViewStatusBg = layout.findViewById(R.id.view_status_bg);

        // Starts unchecked: the tick image is cleared and agreeChecked is reset, so a choice made
        // in an earlier dialog never carries over.
        mIvStatus.setImageDrawable(null);
        //  默认不同意
        agreeChecked = false;

        // The unchecked look is a stroked oval at 15 dp; the checked look is a filled oval at 17
        // dp plus the tick image, and each tap switches between the two.
        GradientDrawable closeDrawable = new GradientDrawable();
        closeDrawable.setShape(GradientDrawable.OVAL);
        closeDrawable.setStroke(DisplayUtils.dp2px(activity, 1), Color.parseColor("#d4fffaeb"));
        closeDrawable.setColor(Color.parseColor("#d43193f4"));

        GradientDrawable openDrawable = new GradientDrawable();
        openDrawable.setShape(GradientDrawable.OVAL);
        openDrawable.setColor(Color.parseColor("#9bd544"));

        final int closeSize = DisplayUtils.dp2px(activity, 15);
        final int openSize = DisplayUtils.dp2px(activity, 17);

        ViewUtils.setSize(mViewStatusBg, closeSize, closeSize, null);
        mViewStatusBg.setBackground(closeDrawable);

        //监听变化
        mFlStatus.setOnClickListener(new OnViewClickListener() {
            // The branch tests the state before the tap and then draws the opposite state, so
            // after the flip the circle always matches agreeChecked.
            @Override
            public void onViewClick(View v) {
                //如果是同意的
                if (agreeChecked) {
                    mIvStatus.setImageDrawable(null);
                    mViewStatusBg.setBackground(closeDrawable);
                    ViewUtils.setSize(mViewStatusBg, closeSize, closeSize, null);
                } else {
                    mIvStatus.setImageResource(R.mipmap.g);
                    mViewStatusBg.setBackground(openDrawable);
                    ViewUtils.setSize(mViewStatusBg, openSize, openSize, null);
                }
                // The flip comes after drawing, so agreeChecked always holds the state now on
                // screen.
                agreeChecked = !agreeChecked;
            }
        });

        ClickableSpan mClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    ClickBean clickBean = new ClickBean();
                    //构建 Config 数据
                    JSONObject config = new JSONObject();
                    //设置点击方法名称
                    clickBean.setMethod("WebViewWithoutParams");
                    config.put("url", "file:///android_asset/yinsizhengce.html");
                    clickBean.setConfig(config.toString());
                    //用 ClickHandler 去处理点击事件
                    ClickHandler.handle(activity, clickBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        TextView mTvAgreeDes = (TextView) layout.findViewById(R.id.tv_agree_des);
        SpannableString mSpannableString = new SpannableString("阅读并同意隐私政策");
        // 阅读并同意 takes five characters, so the link covers indices 5 to 9, the four characters of
        // 隐私政策.
        mSpannableString.setSpan(mClickableSpan, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableString.setSpan(new HtmlTextUtil.NoUnderlineSpan(), 0, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#bff138"));
        mSpannableString.setSpan(mForegroundColorSpan, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvAgreeDes.setText(mSpannableString);
        mTvAgreeDes.setMovementMethod(LinkMovementMethod.getInstance());


        TextView mTvDes = (TextView) layout.findViewById(R.id.tv_des);

        // The app name from AdPreferences is inserted three times, so the offset of the policy
        // title changes with the length of the name.
        String description = "      感谢您安装使用" +  AdPreferences.getInstance(activity).getAppName() + "！在您使用前请仔细阅读《隐私政策》的条款内容，"+  AdPreferences.getInstance(activity).getAppName() +"将严格遵守相关法律与政策收集使用您的个人信息。"
                + "\n\n        "   +  AdPreferences.getInstance(activity).getAppName() +"将严格保护您的个人信息为了您享受本平台的优质服务，使用过程中可能需要开启手机以下权限，否则可能会导致本平台功能缺失。  \n"
                + "\n  网络状态：提供网络服务，为了正常使用此互联网软件app，我们需要此权限功能"
                + "\n"
                + "\n    安装应用：app在版本管理，升级安装的时候，需要申请此权限"
                + "\n"
                + "\n   如您已经阅读并同意用户协议和隐私政策的相关服务说明，请点击下方同意并继续按钮开始使用吧！";


        String importantStr = "《隐私政策》";
        // The title's position is found with indexOf rather than fixed numbers because the app
        // name inserted before it has a variable length; the first match is the one made tappable.
        int start = description.indexOf(importantStr);
        int len = importantStr.length();
        SpannableString spannableString = new SpannableString(description);
        spannableString.setSpan(mClickableSpan, start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //去掉默认的下划线
        spannableString.setSpan(new HtmlTextUtil.NoUnderlineSpan(), 0, start + len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#bff138")), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvDes.setText(spannableString);
        mTvDes.setMovementMethod(LinkMovementMethod.getInstance());



        //同意
        TextView mTvAgree = (TextView) layout.findViewById(R.id.tv_know);
        mTvAgree.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Agreeing without ticking the box only shows a toast and keeps the dialog open;
                // the consent is saved and 0 is reported only after the box is ticked.
                if (!agreeChecked) {
                    ToastUtil.show(activity, "请先勾选同意隐私政策");
                    return;
                }
                GamePrefs.getInstance(activity).setAgreedPolicy(true);
                if (dialog != null) dialog.dismiss();
                if (callback != null)
                    callback.onAction(0);
            }
        });

        //不同意
        TextView mTvNoAgree = (TextView) layout.findViewById(R.id.tv_noagree);
        mTvNoAgree.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Refusing closes the dialog and reports 1 whether or not the box was ticked.
                if (dialog != null) dialog.dismiss();
                if (callback != null)
                    callback.onAction(1);
            }
        });
    }

    /**
     * 注销弹窗
     * @param activity 当前页面
     * @param title 可以自定义标题
     * @param des 描述
     * @param btnText1 第一个按钮的文字
     * @param btnText2 第二个按钮的文字，为空时隐藏该按钮
     * @param cancelAble 是否可以用返回键关闭
     * @param callback 按钮回调，0为第一个按钮，1为第二个按钮
     */
    public void showLogoutDialog(final Activity activity, String title, String des, String btnText1, String btnText2, boolean cancelAble, final ActionCallback callback) {
        // Unlike the consent dialogs, the window height is the screen height in pixels, and
        // whether back can close it is chosen by the caller.
        if (activity == null) return;
        if (dialog != null && dialog.isShowing()) return;
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialog).create();
        dialog.show();
        dialog.setOwnerActivity(activity);

        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(activity));
        View layout = View.inflate(activity, R.layout.dialog_zhuxiao, null);
        window.setContentView(layout);
        dialog.setCancelable(cancelAble);

        RelativeLayout mRlRoot = (RelativeLayout) layout.findViewById(R.id.rl_root);
        // A tap on the root area dismisses the dialog without calling the callback, even when
        // cancelAble is false.
        mRlRoot.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                //点击空白的地方关闭
                if (dialog != null) dialog.dismiss();
            }
        });

        TextView mTvTitle = (TextView) window.findViewById(R.id.tv_title);
        // An empty title or description keeps the text already in the layout instead of clearing
        // it.
        if (!TextUtils.isEmpty(title))
            mTvTitle.setText(title);

        TextView mTvDes = (TextView) window.findViewById(R.id.tv_des);
        if (!TextUtils.isEmpty(des))
            mTvDes.setText(des);

        TextView mTvBtn1 = (TextView) layout.findViewById(R.id.tv_btn1);
        if (!TextUtils.isEmpty(btnText1)) {
            mTvBtn1.setText(btnText1);
        }
        mTvBtn1.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (dialog != null) dialog.dismiss();
                if (callback != null)
                    callback.onAction(0);
            }
        });
        TextView mTvBtn2 = (TextView) layout.findViewById(R.id.tv_btn2);
        // An empty second label hides that button, so only onAction(0) can be reported; the first
        // button keeps its layout text when its label is empty.
        if (!TextUtils.isEmpty(btnText2)) {
            mTvBtn2.setText(btnText2);
        } else {
            mTvBtn2.setVisibility(View.GONE);
        }
        mTvBtn2.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (dialog != null) dialog.dismiss();
                if (callback != null)
                    callback.onAction(1);
            }
        });
    }
}
