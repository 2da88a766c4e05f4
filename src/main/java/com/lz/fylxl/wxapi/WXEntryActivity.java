/*
 * Completes a WeChat sign-in. The SDK hands this activity a SendAuth answer, and its code is
 * traded for an access token and openid. Those fetch the user profile, and the profile is posted
 * to LoginWeChat. Each step is an asynchronous request whose success callback starts the next one,
 * and every exit path, success or failure, finishes the activity. On success the server's user id
 * and token go to GamePrefs, and the waiting IndexActivity login callback is fired.
 */
package com.lz.fylxl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.bean.UserAccountBean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Request;
import unnamed.ActivityStack;
import unnamed.ApiClient;
import unnamed.GamePrefs;
import unnamed.ToastUtil;

/**
 * Opened by the WeChat SDK with the login (SendAuth) answer: the code gives the WeChat profile, which
 * logs in at the server (LoginWeChat); then IndexActivity's login callback runs once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate before any intent is handled, so onNewIntent can use it without a null
     * check.
     */
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // handleIntent reads the SDK extras from the intent and calls back onReq or onResp on this
        // object.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer answer rather than the intent
        // the activity was created with.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that come from WeChat are not served; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a successful sign-in answer goes on. Any other command type, or a cancelled or
        // denied sign-in, closes the activity without a message.
        if (baseResp.getType() != ConstantsAPI.COMMAND_SENDAUTH || baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        // The cast to SendAuth.Resp is valid only because the type check above has already passed.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
                + ((SendAuth.Resp) baseResp).code + "&grant_type=authorization_code";
        request(url, null, new Step() {
            @Override
            public void run(String response) throws Exception {
                JSONObject token = new JSONObject(response);
                // The token answer must hold access_token and openid. If WeChat sent an error
                // object instead, getString throws, and request shows 授权登录异常.
                request("https://api.weixin.qq.com/sns/userinfo?access_token=" + token.getString("access_token")
                        + "&openid=" + token.getString("openid"), null, new Step() {
                    @Override
                    public void run(String response) throws Exception {
                        // The whole profile object is passed on; loginWeChat picks out the fields
                        // it sends.
                        loginWeChat(new JSONObject(response));
                    }
                });
            }
        });
    }

    /**
     * One link of the chained login. Throwing from run ends the flow with a toast through request.
     */
    public interface Step {
        void run(String response) throws Exception;
    }

    /** Any failure (network, a WeChat error answer) ends the login with a message. */
    public final void request(String url, HashMap<String, String> params, final Step step) {
        // Every response reaches the step whatever its content, so each step decides success by
        // its own parsing.
        ApiClient.getInstance().sendRequest(this, url, params, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String response) {
                try {
                    // Any exception from the step is caught here, including a JSON or Gson parse
                    // failure or a null bean, so no step needs its own try block.
                    step.run(response);
                } catch (Exception e) {
                    ToastUtil.show(WXEntryActivity.this, "授权登录异常");
                    finish();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A failed connection closes the activity after the network message, and nothing
                // is retried.
                ToastUtil.show(WXEntryActivity.this, "微信登录异常，请检测网络");
                finish();
            }
        });
    }

    /** Sends the profile as WxQrLoginActivity does; the values go URL-encoded. */
    public final void loginWeChat(JSONObject info) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // optString gives an empty string for a missing key and text for numbers such as sex, so
        // all eight keys are always present in params.
        for (String key : new String[]{"openid", "nickname", "sex", "province", "city", "country", "headimgurl", "unionid"}) {
            params.put(key, Uri.encode(info.optString(key)));
        }
        JSONArray privilege = info.optJSONArray("privilege");
        // Example: privilege ["A","B"] joins to "A","B" with quotes, loses the quotes to give A,B,
        // and is sent as [A,B]. A missing or empty array sends an empty string. These values are
        // not passed through Uri.encode.
        params.put("privilege", privilege == null || privilege.length() == 0 ? "" : "[" + privilege.join(",").replace("\"", "") + "]");
        params.put("tuid", "");
        params.put("oauth_orgin", "1");
        request("https://app.example//webservice/base/LoginWeChat.ashx", params, new Step() {
            @Override
            public void run(String response) {
                UserAccountBean bean = new Gson().fromJson(response, UserAccountBean.class);
                // Any nonzero status is a refused login. The server message is shown if present,
                // and the activity closes without touching GamePrefs.
                if (bean.getStatus() != 0) {
                    if (!TextUtils.isEmpty(bean.getMsg())) {
                        // The message arrives URL-encoded and is decoded before it is shown.
                        ToastUtil.show(WXEntryActivity.this, URLDecoder.decode(bean.getMsg()));
                    }
                    finish();
                    return;
                }
                GamePrefs prefs = GamePrefs.getInstance(WXEntryActivity.this);
                // The login flag is set even when the answer has no user id or token. Empty values
                // leave the stored ones unchanged.
                prefs.setWxLogin(true);
                if (!TextUtils.isEmpty(bean.getUserid())) {
                    prefs.setGamePaltUserId(bean.getUserid());
                }
                if (!TextUtils.isEmpty(bean.getToken())) {
                    prefs.setGamePaltToken(bean.getToken());
                }
                ToastUtil.show(WXEntryActivity.this, "微信登录成功");
                // The cast holds because findActivity matches the exact class. Null means no
                // IndexActivity is alive, and the result is then only stored.
                IndexActivity index = (IndexActivity) ActivityStack.getInstance().findActivity(IndexActivity.class);
                if (index != null && index.getLoginCallback() != null) {
                    index.getLoginCallback().onLogin(bean);
                    // Clearing the callback stops a second answer from firing it again.
                    index.setLoginCallback(null);
                }
                finish();
            }
        });
    }
}
