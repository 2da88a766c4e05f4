/*
 * Drives the account page: login and logout, VIP status, user profile, and links to the agreement,
 * privacy, feedback, about and share screens. loadData calls refreshLoginState, which reads the
 * WeChat login flag in GamePrefs. When logged in, it fires two server requests whose callbacks
 * fill the avatar, nickname and VIP views; when logged out, it resets those views to defaults. The
 * login button either posts a WeChat auth request, after putting a callback on IndexActivity, or
 * posts a logout request. Each path sets the shared flag and calls refreshLoginState again, so the
 * page redraws after every change.
 */
package com.lz.localgamefylxl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.activity.AboutUsActivity;
import com.lz.localgamefylxl.activity.AccountActivity;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.bean.ClickBean;
import com.lz.localgamefylxl.bean.UserAccountBean;
import com.lz.localgamefylxl.bean.UserInfoBean;
import com.lz.localgamefylxl.bean.VipInfoBean;
import com.lz.localgamefylxl.view.CheckBoxView;
import com.lz.localgamefylxl.view.MyScrollViewWithListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityStack;
import unnamed.ApiClient;
import unnamed.AppFileUtils;
import unnamed.ClickHandler;
import unnamed.ErrorHandler;
import unnamed.FloatViewHelper;
import unnamed.GamePrefs;
import unnamed.ImageLoader;
import unnamed.JsonUtils;
import unnamed.LoginCallback;
import unnamed.OnViewClickListener;
import okhttp3.Request;
import unnamed.RewardManager;
import unnamed.ScrollAdapters;
import unnamed.RewardCallback;
import unnamed.TextFormatter;
import unnamed.ToastUtil;

public class FragmentMine extends BaseLazyFragment {
    public TextView tv_yjfk_title;
    public ImageView iv_user_head;
    public ImageView iv_user_vip_icon;
    public TextView tvLoginLogoutBtn;
    public TextView tv_nickname;
    public TextView mTextVipInfo;
    public CheckBoxView cb_xieyi;
    public LinearLayout linear_xieyi;
    public LinearLayout grzlLayout;
    /**
     * Blocks a second logout request while one is pending; it is set before the request and
     * cleared in both callbacks.
     */
    public boolean inLogoutCall;
    public TextView tv_grzl;
    /**
     * Sends every clickable view through onViewClick, so all of them share the same fast-click
     * filter.
     */
    public OnViewClickListener onViewClickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            FragmentMine.this.onViewClick(v);
        }
    };
    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initViews(View view) {
        iv_user_head = view.findViewById(R.id.iv_user_head);
        iv_user_vip_icon = view.findViewById(R.id.iv_user_vip_icon);
        tv_grzl = view.findViewById(R.id.tv_grzl);
        tv_nickname = view.findViewById(R.id.tv_nickname);
        mTextVipInfo = view.findViewById(R.id.mTextVipInfo);
        tvLoginLogoutBtn = view.findViewById(R.id.tv_login_logout_btn);
        tvLoginLogoutBtn.setOnClickListener(onViewClickListener);
        cb_xieyi = view.findViewById(R.id.cb_xieyi);
        linear_xieyi = view.findViewById(R.id.linear_xieyi);
        grzlLayout = view.findViewById(R.id.fl_grzl);
        tv_yjfk_title = view.findViewById(R.id.tv_yjfk_title);

        // A channel id of 10 in the manifest meta-data shows the complaint title and any other
        // value shows the feedback title. A missing key reads as 0. A missing meta-data bundle
        // leaves metaData null, and the exception that follows is caught, which keeps the layout's
        // own title.
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            int channelId = info.metaData.getInt("LZ_CHANNEL_ID");

            if (channelId == 10){
                tv_yjfk_title.setText("投诉举报");
            }else {
                tv_yjfk_title.setText("意见反馈");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }



        final View titleBg = view.findViewById(R.id.viewTitleBg);
        final MyScrollViewWithListener svContent = view.findViewById(R.id.scrollview);

        final int maxSlide =dp2px(30);
        svContent.setOnScrollListener(new MyScrollViewWithListener.OnScrollListener() {
            @Override
            public void onScroll(int y) {
                // The title background fades in over the first 30 dp of scroll. For example, at a
                // density of 3 maxSlide is 90 px, so y = 45 gives alpha 0.5, and y = 90 or more
                // gives full alpha.
                if (y <= 0) {
                    titleBg.setAlpha(0);
                } else if (y < maxSlide) {
                    float scale =  (float)y / maxSlide;
                    titleBg.setAlpha(scale);
                } else {
                    titleBg.setAlpha(1f);
                }
            }

        });
        ScrollAdapters.wrap(svContent);

        view.findViewById(R.id.fl_vip_content).setOnClickListener(onViewClickListener);
        view.findViewById(R.id.tv_yonghuxieyi).setOnClickListener(onViewClickListener);
        view.findViewById(R.id.ll_yhxy).setOnClickListener(onViewClickListener);
        view.findViewById(R.id.tv_yinsizhengce).setOnClickListener(onViewClickListener);
        view.findViewById(R.id.ll_yszc).setOnClickListener(onViewClickListener);
        view.findViewById(R.id.ll_yjfk).setOnClickListener(onViewClickListener);
        view.findViewById(R.id.ll_about_us).setOnClickListener(onViewClickListener);
        grzlLayout.setOnClickListener(onViewClickListener);
        view.findViewById(R.id.iv_share).setOnClickListener(onViewClickListener);
    }


    public final void onViewClick(View view) {
        // Quick repeated taps on a view are dropped before any branch runs.
        if (clickFilter.isFastClick(view)) {
            return;
        }
        int viewId = view.getId();
        if (R.id.tv_login_logout_btn == viewId) {
            // While logged in, the same button logs out; the flag is cleared only after the server
            // reports success.
            if (GamePrefs.getInstance(activity).isWxLogin()) {
                logout(new RewardCallback() {

                    @Override
                    public void onSuccess() {
                        GamePrefs.getInstance(activity).setWxLogin(false);
                        refreshLoginState();
                    }
                });
                return;
            }
            // Login is refused until the agreement checkbox is ticked; refreshLoginState unticks
            // it on every logout.
            if (!cb_xieyi.isChecked()) {
                ToastUtil.show(activity, "请先勾选同意用户协议与隐私政策");
                return;
            }
            if (!AppFileUtils.isAppInstalled(activity, "com.tencent.mm")) {
                ToastUtil.show(activity, "您的设备未安装微信客户端");
                return;
            }
            // The callback is placed on the IndexActivity found on the stack before the request
            // goes out. If no such activity exists, the auth request is still sent but nothing
            // here sets the login flag.
            Activity act = ActivityStack.getInstance().findActivity(IndexActivity.class);
            if (act != null) {
                IndexActivity indexActivity = (IndexActivity) act;
                indexActivity.setLoginCallback(new LoginCallback() {
                    @Override
                    public void onLogin(UserAccountBean userAccountBean) {
                        GamePrefs.getInstance(activity).setWxLogin(true);
                        refreshLoginState();
                    }
                });
            }
            IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
            api.registerApp("YOUR_WECHAT_APP_ID");
            // A second install check, this time through the WeChat SDK after registering the app
            // id, before any request is sent.
            boolean wxInstalled = api.isWXAppInstalled();
            if (!wxInstalled) {
                ToastUtil.show(activity, "您的设备未安装微信客户端");
                return;
            }
            // Asks WeChat for authorization with the user-info scope; the state string goes along
            // with the request.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login";
            api.sendReq(req);
        } else if(R.id.fl_grzl == viewId){
            // The profile screen opens only while logged in, which matches grzlLayout being made
            // non-clickable on logout.
            if (!GamePrefs.getInstance(activity).isWxLogin()) {
                return;
            }
            Intent intent = new Intent(activity, AccountActivity.class);
            // Started from the host activity, so the result goes to that activity's
            // onActivityResult with request code 0, not to this fragment.
            activity.startActivityForResult(intent,0);

        } else if (R.id.fl_vip_content == viewId) {
            RewardManager.getInstance().openVip(null);
        } else if (R.id.tv_yonghuxieyi == viewId || R.id.ll_yhxy == viewId) {
            try {
                // ClickHandler receives a method name plus a JSON config string that holds the
                // local asset URL of the agreement page.
                ClickBean bean = new ClickBean();
                JSONObject json = new JSONObject();
                bean.setMethod("WebViewWithoutParams");
                json.put("url","file:///android_asset/yonghuxieyi.html");
                bean.setConfig(json.toString());
                ClickHandler.handle(activity, bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (R.id.tv_yinsizhengce == viewId || R.id.ll_yszc == viewId) {
            try {
                ClickBean bean = new ClickBean();
                JSONObject json = new JSONObject();
                bean.setMethod("WebViewWithoutParams");
                json.put("url", "file:///android_asset/yinsizhengce.html");
                bean.setConfig(json.toString());
                ClickHandler.handle(activity, bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (R.id.ll_yjfk == viewId){
            // The feedback action is sent with only a method name and no config.
            ClickBean bean = new ClickBean();
            bean.setMethod("OpenFanKui");
            ClickHandler.handle(activity,bean);
        }else if (R.id.ll_about_us == viewId){
           startActivity(new Intent(activity, AboutUsActivity.class));
        }else if (R.id.iv_share == viewId){
            // The share view is placed in the host's float container, using the host's share text.
            FloatViewHelper.showShareView(activity,activity.getFloatContainer(),activity.getShareText());
        }
    }


    /**
     * Posts a logout request with no parameters and calls onLogout only when the reply has status
     * 0. Other statuses go to ErrorHandler, and network failures show a toast. The caller's
     * callback is what clears the local login flag.
     */
    public final void logout(final RewardCallback onLogout) {
        if (inLogoutCall) {
            return;
        }
        inLogoutCall = true;
        ApiClient.getInstance().sendRequest(getContext(), "https://server.example//webservice/account/LoginOut.ashx", null,
                "",
                new ApiClient.RequestCallback() {
                    @Override
                    public void requestSuccess(String json) throws Exception {
                        // The guard is cleared before parsing, so malformed JSON that throws
                        // cannot leave logout blocked.
                        inLogoutCall = false;
                        JSONObject resp = new JSONObject(json);
                        // A reply with no status field reads as -1 and is treated as an error.
                        int status = JsonUtils.getInt(resp, "status", -1);
                        if (status == 0) {
                            if (onLogout != null)
                                onLogout.onSuccess();
                        } else {
                            ErrorHandler.handle(getContext(), json);
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        ToastUtil.show("请检查当前网络!");
                        inLogoutCall = false;
                    }
                });
    }

    @Override
    public void loadData() {
        // The version check runs only after the host reports that its splash has been shown.
        if (activity.isSplashShown())
            activity.checkVersion();
        refreshLoginState();
    }

    /**
     * Sets every login-dependent view from the stored flag alone, then refreshes VIP and user
     * details from the server if logged in.
     */
    public void refreshLoginState() {
        if (GamePrefs.getInstance(activity).isWxLogin()) {
            tvLoginLogoutBtn.setText("退出登录");
            tv_grzl.setText("个人资料");
            linear_xieyi.setVisibility(View.INVISIBLE);
            grzlLayout.setClickable(true);
            // 加载会员信息
            loadVipInfo();
            // 加载用户信息
            loadUserInfo();
        } else {
            linear_xieyi.setVisibility(View.VISIBLE);
            iv_user_head.setImageResource(R.mipmap.mine_mrtx);
            tv_nickname.setText("未登录");
            cb_xieyi.setChecked(false);
            tv_grzl.setText("提升专注力注意力");
            mTextVipInfo.setText("立即开通畅享权益");
            tvLoginLogoutBtn.setText("立即登录");
            iv_user_vip_icon.setImageResource(R.mipmap.mine_v_wkt);
            grzlLayout.setClickable(false);
        }
    }

    public void loadUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserInfo");
        ApiClient.getInstance().sendRequest(activity, "https://server.example//webservice/account/UserInfo.ashx", params, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String response) throws Exception {
                // An empty reply is ignored and the current avatar and nickname stay as they are.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                UserInfoBean result = gson.fromJson(response, UserInfoBean.class);
                if (result.getStatus() == 0) {

                    String headUrl = result.getHeadurl();
                    if (!TextUtils.isEmpty(headUrl)) {
                        // The avatar URL and nickname come URL-encoded and are decoded before use;
                        // an empty field leaves its view unchanged.
                        ImageLoader.load(activity, iv_user_head,  URLDecoder.decode(headUrl));
                    }
                    String nickname = result.getNickname();
                    if (!TextUtils.isEmpty(nickname)){
                        tv_nickname.setText(TextFormatter.format(URLDecoder.decode(nickname)));
                    }




                } else {
                    ErrorHandler.handle(activity, response);
                }
            }

            // A failed request is ignored, leaving whatever the views showed before.
            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    public final void loadVipInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserVipInfo");
        ApiClient.getInstance().sendRequest(activity, "https://server.example//miniapp/com/vip/vip.ashx", params, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String response) throws Exception {

                if (TextUtils.isEmpty(response)) {
                    return;
                }
                VipInfoBean result = gson.fromJson(response, VipInfoBean.class);
                if (result.getStatus() == 0) {
                    String isvip = result.getIsvip();
                    // Only the string "1" counts as VIP; any other value, including null, stores
                    // and shows non-VIP.
                    GamePrefs.getInstance(activity).setVip("1".equals(isvip));

                    if ("1".equals(isvip)) {
                        // 是VIP,显示到期日期
                        iv_user_vip_icon.setImageResource(R.mipmap.mine_v_kt);
                        String expireDate = result.getExpire_date();
                        // Concatenating the parsed HTML with a string keeps only its text, so any
                        // markup in the expiry date is dropped and the suffix is appended.
                        mTextVipInfo.setText(Html.fromHtml(expireDate)+"到期");
                    } else {
                        iv_user_vip_icon.setImageResource(R.mipmap.mine_v_wkt);
                        mTextVipInfo.setText("升级尊享专属权益");
                    }

                } else {
                    ErrorHandler.handle(activity, response);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

}
