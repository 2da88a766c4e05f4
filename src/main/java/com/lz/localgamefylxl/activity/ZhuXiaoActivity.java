/*
 * Runs the account deletion flow: a confirmation dialog, then a WriteOff request, then a success
 * dialog. Confirming that last dialog clears the local login state and returns RESULT_OK to the
 * caller. Clicks on the back row and the start button go through one listener to handleClick,
 * which drops fast repeats.
 */
package com.lz.localgamefylxl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamefylxl.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ActionCallback;
import unnamed.AgreementDialogManager;
import unnamed.ApiClient;
import unnamed.GamePrefs;
import unnamed.OnViewClickListener;
import okhttp3.Request;
import unnamed.ScrollAdapters;

/**
 * 注销
 */
public class ZhuXiaoActivity extends BaseActivity {

    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuxiao);
        //初始化界面
        initViews();
    }

    /**
     * 初始化界面
     */
    public final void initViews() {
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(clickListener);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        ScrollAdapters.wrap(scrollView);

        TextView startButton = (TextView) findViewById(R.id.tv_start_zhuxiao);
        startButton.setOnClickListener(clickListener);
    }

    /**
     * 处理单击事件
     */
    public final void handleClick(View v) {
        //快速点击不处理
        if (clickFilter.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.rl_back) {
            finish();
        } else if (id == R.id.tv_start_zhuxiao) {
            //开始注销
            AgreementDialogManager.getInstance().showLogoutDialog(ZhuXiaoActivity.this
                    , "温馨提示"
                    , "请谨记：注销帐号，你将无法再使用本帐号或找回你添加或绑定的任何内容或信息!"
                    , "开始注销"
                    , "取消注销"
                    , true, new ActionCallback() {
                        @Override
                        public void onAction(Object... params) {
                            // The dialog reports the chosen button as an Integer in the first
                            // parameter. Only index 0 starts the request; any other value, or no
                            // parameters, leaves the account as it is.
                            if (params != null && params.length > 0 && ((Integer) params[0]).intValue() == 0) {
                                //开始注销
                                requestWriteOff();
                            }
                        }
                    });

        }
    }

    /**
     * Sends the WriteOff action and acts only on status 0. A body without a status key is read as
     * -1. That case, a non-zero status, an empty body and a network failure all end silently with
     * the screen left open.
     */
    public final void requestWriteOff() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("action", "WriteOff");
        ApiClient.getInstance().sendRequest(this, "https://app.example//webservice/account/account.ashx", requestParams, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String responseData) throws Exception {
                if (!TextUtils.isEmpty(responseData)) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int status = -1;
                    if (jsonObject.has("status")) {
                        status = jsonObject.getInt("status");
                    }
                    if (status == 0) {
                        // Unlike the confirmation dialog, this one passes false and an empty
                        // second label. The session is cleared only when its callback reports
                        // index 0.
                        AgreementDialogManager.getInstance().showLogoutDialog(ZhuXiaoActivity.this, "温馨提示", "感谢使用，您的账号已注销成功！", "知道了", "", false, new ActionCallback() {
                            @Override
                            public void onAction(Object... params) {
                                if (params != null && params.length > 0 && ((Integer) params[0]).intValue() == 0) {
                                    // Local state is cleared before the result is set. The caller
                                    // therefore sees a logged-out GamePrefs when it handles
                                    // RESULT_OK with the zhuxiao_status extra set to true.
                                    GamePrefs.getInstance(ZhuXiaoActivity.this).setWxLogin(false);
                                    GamePrefs.getInstance(ZhuXiaoActivity.this).resetTransientState();
                                    Intent intent = new Intent();
                                    intent.putExtra("zhuxiao_status", true);
                                    ZhuXiaoActivity.this.setResult(Activity.RESULT_OK, intent);
                                    ZhuXiaoActivity.this.finish();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }
}
