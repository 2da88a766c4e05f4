/*
 * Shows the signed-in user's id, avatar and nickname, and offers account cancellation. initViews
 * reads the user id from GamePrefs and closes at once if it is empty. Otherwise it binds the views
 * and fetches the profile, and refreshViews fills them once the reply is decoded. A status-0 reply
 * with an empty avatar, nickname or bindwx also closes the page. When the cancellation page
 * reports success, this page passes that result on to its own caller and finishes.
 */
package com.lz.localgamefylxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.UserInfoBean;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ApiClient;
import unnamed.GamePrefs;
import unnamed.ImageLoader;
import unnamed.OnViewClickListener;
import okhttp3.Request;
import unnamed.ErrorHandler;

// 个人账户
public class AccountActivity extends BaseActivity {

    public ImageView headImage;
    public TextView userIdText;
    public TextView nicknameText;

    public String userId;   // 用户编号
    public String nickname;
    public String headUrl;
    public String bindWx;

    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            handleClick(view);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without an intent, as when the cancellation page closes without setting a
        // result, leaves this page open.
        if (data == null){
            return;
        }
        // 注销成功
        if (requestCode == 0 && resultCode == RESULT_OK && data.getBooleanExtra("zhuxiao_status", false)){
            // The caller receives the same zhuxiao_status flag, so a cancellation is passed one
            // page further up.
            Intent intent = new Intent();
            intent.putExtra("zhuxiao_status", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initViews();
    }

    public final void loadUserInfo(){
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "getUserInfo");
        ApiClient.getInstance().sendRequest(this, "https://server.example//webservice/account/UserInfo.ashx",
                param, "", new ApiClient.RequestCallback() {
                    // Failures are ignored and the page stays without profile data.
                    @Override
                    public void requestFailure(Request request, IOException e) {

                    }

                    @Override
                    public void requestSuccess(String response) throws Exception {
                        if (TextUtils.isEmpty(response)){
                            return;
                        }
                        UserInfoBean infoBean = gson.fromJson(response, UserInfoBean.class);
                        if (infoBean == null){
                            return;
                        }
                        if (infoBean.getStatus() == 0){
                            headUrl = infoBean.getHeadurl();
                            nickname = infoBean.getNickname();
                            bindWx = infoBean.getBindwx();
                            // All three fields must be present before decoding; any empty one
                            // closes the page instead of showing partial data.
                            if (TextUtils.isEmpty(bindWx) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(headUrl)) {
                                finish();
                                return;
                            }
                            // The one-argument URLDecoder.decode uses the platform default
                            // charset. The nickname can still hold literal backslash-u sequences
                            // afterwards, which refreshViews resolves through decodeUnicode.
                            nickname = URLDecoder.decode(nickname);
                            headUrl = URLDecoder.decode(headUrl);
                            bindWx = URLDecoder.decode(bindWx);
                            refreshViews();
                        }else {
                            ErrorHandler.handle(AccountActivity.this, response);
                        }
                    }
                });
    }

    public final void refreshViews(){
        ImageLoader.load(this, headImage, headUrl);
        // userId comes from GamePrefs, not from the server reply.
        userIdText.setText(userId);
        nicknameText.setText(decodeUnicode(nickname));
    }

    public final void initViews(){
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        userId = GamePrefs.getInstance(this).getGamePaltUserId();
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        headImage = findViewById(R.id.iv_head);
        userIdText = findViewById(R.id.tv_userid);
        nicknameText = findViewById(R.id.et_nickname);

        LinearLayout zhuxiaoLayout = findViewById(R.id.ll_zhuxiao);
        zhuxiaoLayout.setOnClickListener(clickListener);
        loadUserInfo();
    }

    public final void handleClick(View view){
        if (clickFilter.isFastClick(view)){
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_back){
            finish();
            return;
        }
        if (id == R.id.ll_zhuxiao){
            Intent intent = new Intent(this, ZhuXiaoActivity.class);
            // Request code 0 is the one onActivityResult checks for the cancellation result.
            startActivityForResult(intent, 0);
            return;
        }
    }

    // 将字符串中的 \\uXXXX 转义序列还原为对应字符
    public final String decodeUnicode(String unicode) {
        if (TextUtils.isEmpty(unicode)){
            return "";
        }
        String tmp = unicode;
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{2,4}))");
        Matcher matcher = pattern.matcher(tmp);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            tmp = tmp.replace(matcher.group(1), ch + "");
        }
        return tmp;
    }
}
