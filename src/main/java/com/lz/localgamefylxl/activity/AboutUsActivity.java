package com.lz.localgamefylxl.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamefylxl.R;
import com.lz.localgamefylxl.bean.ClickBean;
import com.lz.localgamefylxl.bean.VersionCheckBean;

import java.io.IOException;
import java.util.HashMap;

import unnamed.AgreementDialogManager;
import unnamed.ApiClient;
import unnamed.AppFileUtils;
import unnamed.ClickHandler;
import unnamed.GamePrefs;
import unnamed.OnViewClickListener;
import okhttp3.Request;
import unnamed.ErrorHandler;
import unnamed.ToastUtil;

//  关于我们
public class AboutUsActivity extends BaseActivity {

    /**
     * Set when a version request starts and cleared first in both callbacks, before any early
     * return, so a failed or empty reply never blocks later checks.
     */
    public boolean checkingUpdate;
    /**
     * Installed version name, or null if the package lookup failed; checkVersion2 compares the
     * server's latest name against it.
     */
    public String versionName;

    public OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View view) {
            handleClick(view);
        }
    };

    public final void initViews(){
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.iv_icon)).setImageResource(R.mipmap.mine_icon);
        ((TextView) findViewById(R.id.tv_app_name)).setText(GamePrefs.getInstance(this).getAppName());
        TextView versionText = findViewById(R.id.tv_app_version);
        try {
            // Any failure here leaves versionName null and the version text unset.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = pi.versionName;
            versionText.setText("V" + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.fl_check_version).setOnClickListener(clickListener);
        findViewById(R.id.fl_kefu).setOnClickListener(clickListener);
        TextView beianText = findViewById(R.id.tv_beian);
        beianText.setText(GamePrefs.getInstance(this).getCompany() + "（版权所有）" + "\n" + "APP备案号：" + getResources().getString(R.string.app_beian));
        beianText.setOnClickListener(clickListener);
    }

    public final void handleClick(View view){
        // Rapid repeat taps are dropped by the filter that BaseActivity.onCreate creates.
        if (clickFilter.isFastClick(view)){
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_back){
            finish();
        }
        if (id == R.id.fl_check_version){
            checkVersion2();
            return;
        }
        if (id == R.id.fl_kefu){
            // Customer service opens in WeChat, so without that package the user only gets a
            // toast.
            if (!AppFileUtils.isAppInstalled(this, "com.tencent.mm")){
                ToastUtil.show(this, "您的设备未安装微信客户端");
                return;
            }
            //启动微信客服
            ClickBean bean = new ClickBean();
            bean.setMethod("OpenWxfk");
            ClickHandler.handle(this, bean);
            return;
        }
        if (id == R.id.tv_beian){
            ClickBean bean = new ClickBean();
            bean.setMethod("Browser");
            bean.setUrl("https://beian.miit.gov.cn/");
            ClickHandler.handle(this, bean);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
    }

    public void checkVersion2(){
        if (checkingUpdate){
            return;
        }
        checkingUpdate = true;
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "versionCheck");
        ApiClient.getInstance().sendRequest(this, "https://server.example//webservice/base/VersionCheck.ashx", param, "", new ApiClient.RequestCallback() {
            @Override
            public void requestFailure(Request request, IOException e) {
                checkingUpdate = false;
                ToastUtil.show("请检查当前网络!");
            }

            @Override
            public void requestSuccess(String response) throws Exception {
                checkingUpdate = false;
                if (TextUtils.isEmpty(response)){
                    return;
                }
                VersionCheckBean checkBean = gson.fromJson(response, VersionCheckBean.class);
                if (checkBean == null){
                return;
                }

                if (checkBean.getStatus() == 0){
                    String versionname = checkBean.getVersionname();//当前最新版本版本号
                    String forceupdate = checkBean.getForceupdate();
                    String note = checkBean.getNote();//更新说明
                    String url = checkBean.getUrl();//最新版本链接
                    String dloadtype = checkBean.getDloadtype();//更新方式

                    // Only an exact string match counts as current. Server "2.1.0" with installed
                    // "2.1.0" gives the toast, while "2.1.1", a null installed name or an empty
                    // server name opens the dialog.
                    if (!TextUtils.isEmpty(versionname) && versionname.equals(versionName)) {
                        ToastUtil.show(AboutUsActivity.this, "当前已是最新版本");
                    } else {
                        // The force flag passed is always "1" here, whatever forceupdate the
                        // server sent, unlike BaseActivity.checkVersion, which branches on it.
                        AgreementDialogManager.getInstance().showUpdateDialog(AboutUsActivity.this, "1", versionname, note, url, dloadtype);
                    }
                }else {
                    // A nonzero status hands the raw response to ErrorHandler.
                    ErrorHandler.handle(AboutUsActivity.this, response);
                }
            }
        });
    }
}
