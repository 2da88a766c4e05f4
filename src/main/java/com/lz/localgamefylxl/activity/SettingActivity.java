/*
 * Shows the settings screen and switches its header and bottom bar between a logged-in and a
 * logged-out look, based on the WeChat login flag kept in GamePrefs. initViews binds every view
 * and sends all their clicks through one listener to handleClick. onResume then calls
 * updateLoginUi, so the views must be bound first. While logged in, updateLoginUi starts two
 * requests whose callbacks fill in the avatar, nickname and VIP row and store the VIP flag.
 * handleClick starts WeChat authorisation, opens the agreement, feedback, about and account pages,
 * and clears the local login flag on logout.
 */
package com.lz.localgamefylxl.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ClickBean;
import com.lz.localgamefylxl.bean.UserAccountBean;
import com.lz.localgamefylxl.bean.UserInfoBean;
import com.lz.localgamefylxl.bean.VipInfoBean;
import com.lz.localgamefylxl.view.CheckBoxView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ActivityStack;
import unnamed.AppFileUtils;
import unnamed.ClickHandler;
import unnamed.DisplayUtils;
import unnamed.ErrorHandler;
import unnamed.FloatViewHelper;
import unnamed.GamePrefs;
import unnamed.ImageLoader;
import unnamed.LoginCallback;
import unnamed.OnViewClickListener;
import okhttp3.Request;
import unnamed.RewardManager;
import unnamed.StatusBarUtils;
import unnamed.TextFormatter;
import unnamed.ToastUtil;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    /**
     * Read from the launching intent's "share_info" extra in initViews and passed unchanged to the
     * share view. It is null when the extra is absent.
     */
    public String shareInfo;//分享信息
    public FrameLayout floatContainer;
    public FrameLayout headLayout;
    public ImageView userHeadImage;
    public TextView nicknameText;
    public TextView fylxlText;
    public LinearLayout editInfoLayout;
    public TextView feedbackTitleText;
    public LinearLayout vipClickLayout;

    public TextView vipOpenText;
    public TextView vipDateText;
    public LinearLayout notLoginLayout;
    public CheckBoxView agreementCheckBox;
    public TextView logoutButton;

    /**
     * Reads the login flag each time it runs, so calling it after login, after logout or on resume
     * brings the screen back in line. The logged-in branch leaves the nickname, avatar and VIP
     * texts as they are until the two requests answer. The logged-out branch resets them to
     * placeholders at once. Every view field is used here, so initViews must have run first.
     */
    public final void updateLoginUi() {
        if (GamePrefs.getInstance(SettingActivity.this).isWxLogin()) {
            logoutButton.setVisibility(View.VISIBLE);
            notLoginLayout.setVisibility(View.GONE);
            fylxlText.setVisibility(View.GONE);
            editInfoLayout.setVisibility(View.VISIBLE);
            loadVipInfo();
            loadUserInfo();
        } else {
            vipDateText.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            notLoginLayout.setVisibility(View.VISIBLE);
            nicknameText.setText("未登录");
            vipOpenText.setText("开通");
            userHeadImage.setImageResource(R.mipmap.mine_mrtx);
            fylxlText.setVisibility(View.VISIBLE);
            editInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One shared listener for every clickable view. All dispatch goes through handleClick, which
     * first applies the fast-click filter.
     */
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        //初始化布局
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen comes back to the foreground, for
        // example after AccountActivity closes. The login state is therefore re-read, and the
        // profile and VIP info refetched, every time.
        updateLoginUi();
    }

    /**
     * Asks the server for the profile. On status 0 it shows the URL-decoded avatar and nickname,
     * and a blank field keeps what is already shown. An empty body is ignored. A non-zero status
     * is handed to ErrorHandler along with the raw body.
     */
    public void loadUserInfo() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("action", "getUserInfo");
        ApiClient.getInstance().sendRequest(this, "https://app.example//webservice/account/UserInfo.ashx", requestParams, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String responseData) throws Exception {
                if (!TextUtils.isEmpty(responseData)) {
                    UserInfoBean userInfoBean = gson.fromJson(responseData, UserInfoBean.class);
                    if (userInfoBean.getStatus() == 0) {
                        String headurl = userInfoBean.getHeadurl();
                        if (!TextUtils.isEmpty(headurl)) {
                            ImageLoader.load(SettingActivity.this, userHeadImage, URLDecoder.decode(headurl));
                        }
                        String nickname = userInfoBean.getNickname();
                        if (!TextUtils.isEmpty(nickname)) {
                            nicknameText.setText(TextFormatter.format(URLDecoder.decode(nickname)));
                        }
                    } else {
                        ErrorHandler.handle(SettingActivity.this, responseData);
                    }
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    /**
     * Fetches the VIP state, stores it in GamePrefs and updates the VIP row. Only the exact string
     * "1" counts as VIP: it stores true, shows the expiry line and changes the button text. Any
     * other value, including null, stores false and hides the expiry line.
     */
    public final void loadVipInfo() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("action", "getUserVipInfo");
        ApiClient.getInstance().sendRequest(this, "https://app.example//miniapp/com/vip/vip.ashx", requestParams, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String responseData) throws Exception {
                if (!TextUtils.isEmpty(responseData)) {
                    VipInfoBean vipInfoBean = gson.fromJson(responseData, VipInfoBean.class);
                    if (vipInfoBean.getStatus() == 0) {
                        String isvip = vipInfoBean.getIsvip();
                        // Written before the UI branch, so the stored flag is refreshed on every
                        // status-0 answer.
                        GamePrefs.getInstance(SettingActivity.this).setVip("1".equals(isvip));
                        if ("1".equals(isvip)) {
                            String expire_date = vipInfoBean.getExpire_date();
                            vipDateText.setText("到期: " + expire_date);
                            vipDateText.setVisibility(View.VISIBLE);
                            vipOpenText.setText("查看");
                        } else {
                            vipDateText.setText("");
                            vipDateText.setVisibility(View.GONE);
                            vipOpenText.setText("开通");
                        }
                    } else {
                        ErrorHandler.handle(SettingActivity.this, responseData);
                    }
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    /**
     * 初始化界面
     */
    public final void initViews() {
        DisplayUtils.setupScreen(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarDarkMode(this, true);

        //分享信息
        Intent intent = getIntent();
        shareInfo = intent.getStringExtra("share_info");

        floatContainer = (FrameLayout) findViewById(R.id.fl_float);
        ImageView backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setOnClickListener(clickListener);
        ImageView shareImage = (ImageView) findViewById(R.id.iv_share);
        shareImage.setOnClickListener(clickListener);

        headLayout = (FrameLayout) findViewById(R.id.fl_head);
        userHeadImage = (ImageView) findViewById(R.id.iv_user_head);
        headLayout.setOnClickListener(clickListener);
        nicknameText = (TextView) findViewById(R.id.tv_user_nickname);
        fylxlText = (TextView) findViewById(R.id.tv_user_fylxl);

        editInfoLayout = (LinearLayout) findViewById(R.id.ll_user_editzl);
        editInfoLayout.setOnClickListener(clickListener);

        feedbackTitleText = (TextView) findViewById(R.id.tv_yjfk_title);
        // The feedback row's title depends on the LZ_CHANNEL_ID meta-data. The value 10 picks the
        // first title, and any other value picks the second, including 0, which is what an absent
        // key reads as. If the app has no meta-data bundle at all, the lookup throws, the catch
        // logs it, and the title from the layout stays.
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            int channelId = applicationInfo.metaData.getInt("LZ_CHANNEL_ID");
            if (channelId == 10) {
                feedbackTitleText.setText("投诉举报");
            } else {
                feedbackTitleText.setText("意见反馈");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        vipClickLayout = (LinearLayout) findViewById(R.id.ll_vip_click);
        vipClickLayout.setOnClickListener(clickListener);
        vipOpenText = (TextView) findViewById(R.id.tv_vip_kt);
        vipDateText = (TextView) findViewById(R.id.tv_vip_date);

        FrameLayout yhxyLayout = (FrameLayout) findViewById(R.id.fl_yhxy);
        yhxyLayout.setOnClickListener(clickListener);
        FrameLayout ysszcLayout = (FrameLayout) findViewById(R.id.fl_yszc);
        ysszcLayout.setOnClickListener(clickListener);
        FrameLayout fkyjLayout = (FrameLayout) findViewById(R.id.fl_fkyj);
        fkyjLayout.setOnClickListener(clickListener);
        FrameLayout gywmLayout = (FrameLayout) findViewById(R.id.fl_gywm);
        gywmLayout.setOnClickListener(clickListener);

        notLoginLayout = (LinearLayout) findViewById(R.id.ll_bottom_not_login);
        TextView loginButton = (TextView) findViewById(R.id.tv_bottom_login);
        loginButton.setOnClickListener(clickListener);
        agreementCheckBox = (CheckBoxView) findViewById(R.id.cb_xieyi);
        TextView yhxyxyButton = (TextView) findViewById(R.id.tv_yonghuxieyi);
        TextView yszcButton = (TextView) findViewById(R.id.tv_yinsizhengce);
        yhxyxyButton.setOnClickListener(clickListener);
        yszcButton.setOnClickListener(clickListener);

        logoutButton = (TextView) findViewById(R.id.tv_bottom_logout);
        logoutButton.setOnClickListener(clickListener);

    }

    /**
     * 处理单击事件
     */
    public final void handleClick(View v) {
        //快速点击不处理
        if (clickFilter.isFastClick(v)) {
            return;
        }
        // Each view given the listener in initViews has its own branch below.
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_share) {
            //分享
            FloatViewHelper.showShareView(this, floatContainer, shareInfo);
        } else if (id == R.id.ll_vip_click) {
            // The VIP row's texts are not changed here. They are refreshed by the next
            // loadVipInfo, which runs on resume while logged in.
            RewardManager.getInstance().openVip(null);
        } else if (id == R.id.tv_bottom_login || id == R.id.fl_head) {
            // Both the head image and the login button take this path. Login is attempted only
            // when not already logged in and only when the agreement box is ticked.
            boolean wxLogin = GamePrefs.getInstance(SettingActivity.this).isWxLogin();
            if (wxLogin) {
                return;
            }
            boolean checked = agreementCheckBox.isChecked();
            if (!checked) {
                ToastUtil.show(SettingActivity.this, "请先勾选同意用户协议与隐私政策");
                return;
            }
            // Checks for the WeChat package before touching the SDK. The SDK's own
            // isWXAppInstalled check below repeats this, and either one failing shows the same
            // toast.
            boolean appInstalled = AppFileUtils.isAppInstalled(this, "com.tencent.mm");
            if (!appInstalled) {
                //您的设备未安装微信客户端
                ToastUtil.show(SettingActivity.this, "您的设备未安装微信客户端");
            } else {
                // The login result reaches this screen only through a callback stored on
                // IndexActivity. If IndexActivity is not on the activity stack, the authorisation
                // request is still sent, but nothing here sets the login flag or refreshes the UI.
                Activity indexActivity = ActivityStack.getInstance().findActivity(IndexActivity.class);
                if (indexActivity != null) {
                    IndexActivity index = (IndexActivity) indexActivity;
                    //设置回调
                    index.setLoginCallback(new LoginCallback() {
                        @Override
                        public void onLogin(UserAccountBean userAccountBean) {
                            // The flag must be set before updateLoginUi, because that method reads
                            // it to choose the logged-in branch and start the profile and VIP
                            // requests.
                            GamePrefs.getInstance(SettingActivity.this).setWxLogin(true);
                            SettingActivity.this.updateLoginUi();
                        }
                    });
                }
                // 通过WXAPIFactory工厂，获取IWXAPI的实例
                IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
                // The app is registered with the SDK before the installed check and sendReq use
                // the instance.
                wxapi.registerApp("YOUR_WX_APP_ID");
                boolean wxInstalled = wxapi.isWXAppInstalled();
                if (!wxInstalled) {
                    //您的设备未安装微信客户端
                    ToastUtil.show(SettingActivity.this, "您的设备未安装微信客户端");
                    return;
                }
                // 发送授权请求
                SendAuth.Req req = new SendAuth.Req();
                //授权读取用户信息
                req.scope = "snsapi_userinfo";
                //自定义信息
                req.state = "wechat_sdk_login";
                // 调用api接口发送授权请求
                wxapi.sendReq(req);
            }
        } else if (id == R.id.tv_yonghuxieyi || id == R.id.fl_yhxy) {
            // Both entry points for this agreement build the same kind of ClickBean: method
            // WebViewWithoutParams, with a JSON config whose single "url" key points to the
            // bundled page. The privacy branch below differs only in the page.
            try {
                ClickBean clickBean = new ClickBean();
                JSONObject config = new JSONObject();
                clickBean.setMethod("WebViewWithoutParams");
                config.put("url", "file:///android_asset/yonghuxieyi.html");
                clickBean.setConfig(config.toString());
                ClickHandler.handle(SettingActivity.this, clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.tv_yinsizhengce || id == R.id.fl_yszc) {
            try {
                ClickBean clickBean = new ClickBean();
                JSONObject config = new JSONObject();
                clickBean.setMethod("WebViewWithoutParams");
                config.put("url", "file:///android_asset/yinsizhengce.html");
                clickBean.setConfig(config.toString());
                ClickHandler.handle(SettingActivity.this, clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.fl_fkyj) {
            // Feedback uses a ClickBean that carries only a method name and no config.
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("OpenFanKui");
            ClickHandler.handle(SettingActivity.this, clickBean);
        } else if (id == R.id.fl_gywm) {
            //关于我们
            Intent intent = new Intent(this, AboutUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.ll_user_editzl) {
            // Editing the profile is allowed only while logged in. A tap while logged out does
            // nothing.
            boolean wxLogin = GamePrefs.getInstance(SettingActivity.this).isWxLogin();
            if (!wxLogin) {
                return;
            }
            //跳转到个人中心
            Intent intent = new Intent(this, AccountActivity.class);
            // Opened for a result with request code 0. Whatever it returns, onResume runs
            // afterwards and calls updateLoginUi.
            startActivityForResult(intent, 0);
        } else if (id == R.id.tv_bottom_logout) {
            // Logout only clears the local flag and sends no request. updateLoginUi then shows the
            // logged-out placeholders and the login bar.
            GamePrefs.getInstance(SettingActivity.this).setWxLogin(false);
            updateLoginUi();
        }
    }

}
