/*
 * Shows a WeChat QR code that a user scans on another device, then turns that authorization into a
 * platform login. onCreate calls initViews, which calls initQrLogin; that makes a fresh
 * IDiffDevOAuth and starts requestQrcode, which requests an access token and an SDK ticket, signs
 * them and asks the SDK for a QR image. When the scan finishes, onAuthFinish exchanges the code
 * for the user's profile on a worker thread, and handleUserInfo sends it to the platform, stores
 * the returned user id and token in GamePrefs and fires IndexActivity's one-shot login callback.
 * diffDevOAuth is shared by start, refresh and stop, so stopQrAuth runs before each restart, and
 * loadingDialog is dismissed on every path that ends a login attempt.
 */
package com.lz.localgamefylxl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.UserAccountBean;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DisplayUtils;
import unnamed.ApiClient;
import unnamed.StatusBarUtils;
import unnamed.ActivityStack;
import unnamed.GamePrefs;
import unnamed.ToastUtil;
import unnamed.OnViewClickListener;
import unnamed.ClickFilter;
import okhttp3.Request;

/**
 * 处理微信扫码登录后，平台同步数据
 */
public class WxQrLoginActivity extends BaseActivity {

    /**
     * Replaced on every initQrLogin call; stopQrAuth dereferences it, and initViews sets it during
     * onCreate before onDestroy or a refresh click can reach stopQrAuth.
     */
    public IDiffDevOAuth diffDevOAuth;
    /**
     * Stays null until the first onAuthFinish, which is why every dismiss is guarded by a null
     * check.
     */
    public Dialog loadingDialog;
    public ImageView qrcodeView;
    public TextView messageView;
    public ImageView refreshView;

    /**
     * Returns the lowercase hex SHA-1 of the UTF-8 bytes of data, or null if SHA-1 or UTF-8 is
     * unavailable. Each of the 20 digest bytes becomes exactly two characters, so a non-null
     * result is always 40 characters long.
     */
    public static String sha1Hex(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] result = md.digest(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte item : result) {
                // %02x pads to two digits and prints a Byte as unsigned, so 0x05 gives "05" and -1
                // gives "ff", keeping every byte at a fixed width.
                sb.append(String.format("%02x", item));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Performs a GET on the URL after passing it through ApiClient.serverUrl and returns the whole
     * body as one string. Every caller in this class passes null headers, and the check below
     * skips them. Connection and read errors propagate to the caller as exceptions.
     */
    public static String fetchUrl(String url, @NonNull Map<String, String> headers) throws Exception {
        URL requestUrl = new URL(ApiClient.serverUrl(url));
        URLConnection connection = requestUrl.openConnection();
        // Only the connect timeout is set here, at 6000 ms.
        connection.setConnectTimeout(6000);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // If getInputStream throws, the method exits before the try block, so the finally block
        // closes only streams that were actually opened.
        InputStream is = connection.getInputStream();
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // readLine strips line terminators, so a multi-line body arrives joined into a single
            // line with no separators, which is still valid for the JSON the callers parse.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
            isr.close();
            is.close();
        }
        return sb.toString();
    }

    /**
     * Maps the WeChat profile JSON into form parameters for the platform login, sending each value
     * URI-encoded or as an empty string. A missing key makes getString, getInt or getJSONArray
     * throw, and the catch block reports the failure. It is called on the worker thread started in
     * onAuthFinish, and the outcome arrives later through ApiClient.RequestCallback.
     */
    public final void handleUserInfo(JSONObject resultData) {
        if (resultData == null) {
            showMessage("授权失败");
            if (loadingDialog != null) loadingDialog.dismiss();
            return;
        }
        try {
            String unionid = resultData.getString("unionid");
            String openid = resultData.getString("openid");
            String nickname = resultData.getString("nickname");
            // sex is read as an int and turned into text by concatenation, so a value of 1 is sent
            // as "1".
            String sex = resultData.getInt("sex") + "";
            String headimgurl = resultData.getString("headimgurl");
            String language = resultData.getString("language");
            String city = resultData.getString("city");
            String province = resultData.getString("province");
            String country = resultData.getString("country");
            JSONArray privilege = resultData.getJSONArray("privilege");
            Map<String, String> paramsMap = new HashMap<>();
            if (TextUtils.isEmpty(openid)) {
                paramsMap.put("openid", "");
            } else {
                paramsMap.put("openid", Uri.encode(openid));
            }
            if (TextUtils.isEmpty(nickname)) {
                paramsMap.put("nickname", "");
            } else {
                paramsMap.put("nickname", Uri.encode(nickname));
            }
            if (TextUtils.isEmpty(sex)) {
                paramsMap.put("sex", "");
            } else {
                paramsMap.put("sex", Uri.encode(sex));
            }
            if (TextUtils.isEmpty(province)) {
                paramsMap.put("province", "");
            } else {
                paramsMap.put("province", Uri.encode(province));
            }
            if (TextUtils.isEmpty(city)) {
                paramsMap.put("city", "");
            } else {
                paramsMap.put("city", Uri.encode(city));
            }
            if (TextUtils.isEmpty(country)) {
                paramsMap.put("country", "");
            } else {
                paramsMap.put("country", Uri.encode(country));
            }
            if (TextUtils.isEmpty(headimgurl)) {
                paramsMap.put("headimgurl", "");
            } else {
                paramsMap.put("headimgurl", Uri.encode(headimgurl));
            }
            // String entries are joined without quotes inside brackets, so ["A","B"] is sent as
            // "[A,B]"; a missing or empty array is sent as an empty string. Unlike the other
            // fields, this value is not URI-encoded.
            if (privilege != null && privilege.length() > 0) {
                StringBuffer privBuffer = new StringBuffer();
                privBuffer.append("[");
                for (int pii = 0; pii < privilege.length(); pii++) {
                    if ((privilege.get(pii) == null || privilege.get(pii) == "")) {
                        if (pii == (privilege.length() - 1)) {
                            privBuffer.append("]");
                        }
                    } else {
                        if (privilege.get(pii) instanceof String) {
                            privBuffer.append(privilege.get(pii));
                            if (pii == (privilege.length() - 1)) {
                                privBuffer.append("]");
                            } else {
                                privBuffer.append(",");
                            }
                        }
                    }
                }
                String privilegeStr = privBuffer.toString();
                paramsMap.put("privilege", privilegeStr);
            } else {
                paramsMap.put("privilege", "");
            }
            if (TextUtils.isEmpty(unionid)) {
                paramsMap.put("unionid", "");
            } else {
                paramsMap.put("unionid", Uri.encode(unionid));
            }
            // In this QR flow, tuid is always sent empty and oauth_orgin is always "1".
            paramsMap.put("tuid", "");
            paramsMap.put("oauth_orgin", "1");
            // The paramsMap assembled above goes to the platform's WeChat login endpoint; the
            // callbacks below decide the result and close the screen.
            ApiClient.getInstance().sendRequest(this, "https://app.example//webservice/base/LoginWeChat.ashx", paramsMap, "", new ApiClient.RequestCallback() {
                @Override
                public void requestSuccess(String response) throws Exception {
                    if (TextUtils.isEmpty(response)) {
                        showMessage("授权登录异常");
                        if (loadingDialog != null) loadingDialog.dismiss();
                        return;
                    }
                    Gson gson = new Gson();
                    // The reply is parsed into UserAccountBean. Status 0 means success; any other
                    // status shows the server message, if there is one, and closes the screen
                    // without saving anything.
                    UserAccountBean userAccountBean = gson.fromJson(response, UserAccountBean.class);
                    if (userAccountBean == null) {
                        showMessage("授权登录异常！");
                        if (loadingDialog != null) loadingDialog.dismiss();
                        return;
                    }
                    if (userAccountBean.getStatus() != 0) {
                        String msg = userAccountBean.getMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            // The server message is URL-decoded with the platform default charset
                            // before it is shown.
                            msg = URLDecoder.decode(msg);
                            showMessage(msg);
                        }
                        if (loadingDialog != null) loadingDialog.dismiss();
                        WxQrLoginActivity.this.finish();
                        return;
                    }
                    // 微信登录成功
                    GamePrefs.getInstance(WxQrLoginActivity.this).setWxLogin(true);
                    showMessage("微信登录成功");

                    // 更新用户资料
                    String userId = userAccountBean.getUserid();
                    // The user id and token are overwritten only when the server returns non-empty
                    // values, so an empty field leaves the previously stored value in place.
                    String token = userAccountBean.getToken();
                    if (!TextUtils.isEmpty(userId)) {
                        GamePrefs.getInstance(WxQrLoginActivity.this).setGamePaltUserId(userId);
                    }
                    if (!TextUtils.isEmpty(token)) {
                        GamePrefs.getInstance(WxQrLoginActivity.this).setGamePaltToken(token);
                    }

                    // 完成，回调
                    if (loadingDialog != null) loadingDialog.dismiss();
                    // 通知登录成功的回调
                    Activity indexActivity = ActivityStack.getInstance().findActivity(IndexActivity.class);
                    if (indexActivity != null) {
                        IndexActivity index = (IndexActivity) indexActivity;
                        if (index.getLoginCallback() != null) {
                            index.getLoginCallback().onLogin(userAccountBean);
                            index.setLoginCallback(null);
                        }
                    }
                    WxQrLoginActivity.this.finish();
                }

                @Override
                public void requestFailure(Request request, IOException e) {
                    showMessage("微信登录异常，请检测网络");
                    if (loadingDialog != null) loadingDialog.dismiss();
                    WxQrLoginActivity.this.finish();
                }
            });
        } catch (Exception e) {
            // Catches JSON errors while reading the profile and any exception thrown while the
            // request is being started; the message is posted to the UI thread through
            // showAuthFailed.
            showAuthFailed();
        }
    }

    /** Called from a worker thread when sign-in fails after the scan: message and loading end on the UI thread. */
    private void showAuthFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage("授权失败");
                if (loadingDialog != null) loadingDialog.dismiss();
            }
        });
    }

    /**
     * A single listener serves both the back and refresh views and forwards to onViewClick.
     */
    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            WxQrLoginActivity.this.onViewClick(view);
        }
    };

    public final void onViewClick(final View v) {
        // ClickFilter.isFastClick drops rapid repeat taps. A refresh stops the current session
        // before initQrLogin creates a new IDiffDevOAuth and requests a new code.
        if (ClickFilter.isFastClick(v)) return;
        int v_id = v.getId();
        if (v_id == R.id.iv_back) {
            finish();
        } else if (v_id == R.id.iv_refresh_qrcode) {
            stopQrAuth();
            initQrLogin();
        }
    }

    public final void stopQrAuth() {
        // Listeners are removed first, so callbacks from the session being stopped do not reach
        // this screen's views.
        diffDevOAuth.removeAllListeners();
        diffDevOAuth.stopAuth();
    }

    /**
     * Writes to messageView and shows a toast, so it touches views and is meant for the UI thread.
     */
    public final void showMessage(String message) {
        messageView.setText(message);
        ToastUtil.show(message);
    }

    /**
     * Runs the network chain on a new thread: an app access token, then an SDK ticket of type 2
     * obtained with that token, then a signature over both. Any failure before the SDK call skips
     * auth entirely, and the QR code never appears.
     */
    public final void requestQrcode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = "YOUR_WX_APP_ID";
                    String appSecret = "YOUR_WX_APP_SECRET";
                    String url_1 = "https://api.weixin.qq.com/cgi-bin/token?"
                            + "grant_type=client_credential&appid=" + appId + "&secret=" + appSecret;
                    String result = fetchUrl(url_1, null);

                    final JSONObject resultData_1 = new JSONObject(result);
                    String accessToken = resultData_1.getString("access_token");

                    String url_2 = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?"
                            + "access_token=" + accessToken + "&type=2";
                    String result_2 = fetchUrl(url_2, null);

                    final JSONObject resultData_2 = new JSONObject(result_2);
                    String sdkTicket = resultData_2.getString("ticket");
                    StringBuilder sb0 = new StringBuilder();
                    // Builds an eight-digit decimal nonce, for example "40718263", by drawing one
                    // random digit per pass.
                    for (int i = 0; i < 8; i++) {
                        sb0.append(new Random().nextInt(10));
                    }
                    String nonceStr = sb0.toString();
                    // The first ten digits of the 13-digit millisecond clock equal the Unix time
                    // in seconds.
                    String timestamp = Long.toString(System.currentTimeMillis()).substring(0, 10);
                    // The keys appear in alphabetical order: appid, noncestr, sdk_ticket,
                    // timestamp. The same nonce and timestamp are then passed to auth, so the SDK
                    // request matches the signature.
                    String signStr = String.format("appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s", appId, nonceStr, sdkTicket, timestamp);
                    String signature = sha1Hex(signStr);

                    // Requests a QR code for the snsapi_userinfo scope. The listener first gets
                    // the image in onAuthGotQrcode, then onQrcodeScanned, and finally onAuthFinish
                    // with the result.
                    diffDevOAuth.auth(appId, "snsapi_userinfo", nonceStr, timestamp, signature, new OAuthListener() {
                        //授权回调
                        @Override
                        public void onAuthFinish(OAuthErrCode oAuthErrCode, String authCode) {
                            // The loading dialog is shown for every outcome, so each non-OK branch
                            // below has to dismiss it.
                            showLoadingDialog();
                            if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_OK) {
                                // On success, a new thread exchanges authCode for a user access
                                // token and openid, then fetches the profile and passes it to
                                // handleUserInfo. Any network or JSON failure along the way
                                // reports through showAuthFailed.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String url_3 = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                                                    + "appid=" + appId
                                                    + "&secret=" + appSecret
                                                    + "&code=" + authCode
                                                    + "&grant_type=authorization_code";
                                            String result_3 = fetchUrl(url_3, null);
                                            JSONObject resultData_3 = new JSONObject(result_3);
                                            String openId = resultData_3.getString("openid");
                                            String accessToken = resultData_3.getString("access_token");

                                            String url_4 = "https://api.weixin.qq.com/sns/userinfo?"
                                                    + "access_token=" + accessToken
                                                    + "&openid=" + openId;
                                            String result_4 = fetchUrl(url_4, null);
                                            JSONObject resultData_4 = new JSONObject(result_4);
                                            handleUserInfo(resultData_4);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            showAuthFailed();
                                        }
                                    }
                                }).start();
                            } else if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_Timeout) {
                                // Timeout, cancel, network error and all other codes each show a
                                // message and reveal the refresh icon, so the user can start a new
                                // session through onViewClick.
                                showMessage("二维码已过期，请点击刷新");
                                refreshView.setVisibility(View.VISIBLE);
                                if (loadingDialog != null) loadingDialog.dismiss();
                            } else if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_Cancel) {
                                showMessage("用户取消授权，请点击刷新");
                                refreshView.setVisibility(View.VISIBLE);
                                if (loadingDialog != null) loadingDialog.dismiss();
                            } else if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_NetworkErr) {
                                showMessage("网络错误，请点击刷新");
                                refreshView.setVisibility(View.VISIBLE);
                                if (loadingDialog != null) loadingDialog.dismiss();
                            } else {
                                showMessage("授权失败，请点击刷新");
                                refreshView.setVisibility(View.VISIBLE);
                                if (loadingDialog != null) loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onAuthGotQrcode(String s, byte[] bytes) {
                            // Decodes the image bytes supplied by the SDK; decodeByteArray returns
                            // null if the bytes are not a decodable image.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, new BitmapFactory.Options());
                            qrcodeView.setImageBitmap(bitmap);
                            //展示提示信息
                            qrcodeView.setVisibility(View.VISIBLE);
                            messageView.setVisibility(View.VISIBLE);
                            // The refresh icon stays hidden while a live code is on screen and
                            // returns only in the failure branches of onAuthFinish.
                            refreshView.setVisibility(View.GONE);
                            messageView.setText("使用微信扫一扫授权登录");
                        }

                        @Override
                        public void onQrcodeScanned() {
                            showMessage("已扫码，请在手机上点击授权登录");
                        }
                    });
                } catch (final Exception e) {
                    // Errors in the token, ticket or signing steps, such as a network failure or a
                    // missing JSON key, are shown on the UI thread with the exception message
                    // appended.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage("获取授权二维码异常！" + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_qr_login);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ending the SDK session here keeps its callbacks from touching the views of a destroyed
        // activity.
        stopQrAuth();
    }

    /**
     * Creates a new dialog on each call and overwrites the previous reference. It fills the screen
     * width and height, and because it is not cancelable, only code can close it.
     */
    public final void showLoadingDialog() {
        loadingDialog = new AlertDialog.Builder(WxQrLoginActivity.this, R.style.AlertDialog).create();
        loadingDialog.show();
        Window loWindow = loadingDialog.getWindow();
        loWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(WxQrLoginActivity.this));
        loWindow.setContentView(R.layout.view_login_loading);
        loadingDialog.setCancelable(false);
    }

    public final void initQrLogin() {
        // Always creates a new IDiffDevOAuth rather than reusing the stopped one, then starts the
        // request chain.
        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        requestQrcode();
    }

    /**
     * The QR, message and refresh views are looked up before initQrLogin because the SDK callbacks
     * use them. They stay hidden until onAuthGotQrcode shows them.
     */
    public final void initViews() {
        DisplayUtils.setupScreen(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarDarkMode(this, true);

        findViewById(R.id.iv_back).setOnClickListener(clickListener);

        qrcodeView = (ImageView) findViewById(R.id.iv_qrcode);
        messageView = (TextView) findViewById(R.id.tv_msg);
        qrcodeView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);

        refreshView = (ImageView) findViewById(R.id.iv_refresh_qrcode);
        refreshView.setVisibility(View.GONE);
        refreshView.setOnClickListener(clickListener);

        initQrLogin();
    }
}
