/*
 * Collects free-text feedback and posts it to the feedback endpoint, then closes on a success
 * status. A text watcher keeps a character counter and the submit button's colour in step with the
 * input. The submitting flag keeps a second request from starting while one is in flight.
 */
package com.lz.localgamefylxl.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lz.localgamefylxl.R;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.JsonUtils;
import unnamed.OnViewClickListener;
import okhttp3.Request;
import unnamed.ToastUtil;

/**
 * 反馈界面
 */
public class FanKuiActivity extends BaseActivity {

    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleClick(v);
        }
    };

    public TextView uploadButton;
    public EditText feedbackEdit;
    public TextView textLengthView;

    /**
     * The keyboard is hidden after super.finish, using the edit field's window token; the manager
     * is looked up once and cached.
     */
    @Override
    public void finish() {
        super.finish();
        //finish的时候隐藏当前界面的键盘
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(feedbackEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
        initViews();
    }

    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(clickListener);

        uploadButton = findViewById(R.id.tv_upload);
        uploadButton.setOnClickListener(clickListener);
        // The background must be a GradientDrawable, because its colour is changed in place to
        // show the pale inactive state until text is typed.
        GradientDrawable gradientDrawable = (GradientDrawable) uploadButton.getBackground();
        gradientDrawable.setColor(Color.parseColor("#cadffa"));
        uploadButton.setBackground(gradientDrawable);

        textLengthView = findViewById(R.id.tv_text_length);
        textLengthView.setText("0");

        feedbackEdit = findViewById(R.id.et_fankui);
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    textLengthView.setText("0");
                } else {
                    // The counter shows the raw length, spaces included, while the button colour
                    // uses the trimmed text. For example, "  ab " shows 5 and turns the button
                    // active.
                    textLengthView.setText("" + text.length());
                }
                //去除首尾空格后
                String trimmed = text.trim();
                GradientDrawable gradientDrawable = (GradientDrawable) uploadButton.getBackground();
                if (TextUtils.isEmpty(trimmed)) {
                    gradientDrawable.setColor(Color.parseColor("#cadffa"));
                } else {
                    gradientDrawable.setColor(Color.parseColor("#3193f4"));
                }
                uploadButton.setBackground(gradientDrawable);
            }
        });
    }

    /**
     * Back closes the page. Upload hides the keyboard, trims the input and submits only non-empty
     * text.
     */
    public final void handleClick(View v) {
        if (clickFilter.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_upload) {
            //提交意见和建议
            if (feedbackEdit == null) {
                return;
            }
            //隐藏键盘
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.hideSoftInputFromWindow(feedbackEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            String text = feedbackEdit.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtil.show("意见和建议不能为空");
                return;
            }
            submitFeedback(text);
        }
    }

    public InputMethodManager inputMethodManager;
    /**
     * Set when a request starts and cleared by either callback, so repeat taps during a request
     * are ignored.
     */
    public boolean submitting;

    /**
     * The empty check repeats here because this method may be called apart from handleClick.
     */
    public final void submitFeedback(final String fankui) {
        if (TextUtils.isEmpty(fankui)) {
            ToastUtil.show("意见和建议不能为空");
            return;
        }
        if (submitting) {
            return;
        }
        submitting = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "addFeedback");
        //意见和建议内容
        params.put("content", URLEncoder.encode(fankui));
        ApiClient.getInstance().sendRequest(this, "https://app.service.example//miniapp/com/feedback.ashx", params, "",
                new ApiClient.RequestCallback() {
                    @Override
                    public void requestSuccess(String content) throws Exception {
                        // Cleared before parsing, so a reply that fails to parse still leaves
                        // submitting open for a retry.
                        submitting = false;
                        JSONObject jsonObject = new JSONObject(content);
                        // A missing status defaults to -1, which counts as failure and keeps the
                        // page open.
                        int status = JsonUtils.getInt(jsonObject, "status", -1);
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.show(URLDecoder.decode(msg));
                        }
                        //后台判断是否提交成功
                        if (status == 0) {
                            //提交成功，关闭当前窗口
                            finish();
                        }
                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        submitting = false;
                    }
                });
    }
}
