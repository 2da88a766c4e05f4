/*
 * Shared base for the app's pages. Each page gets a Gson instance, a click filter created in
 * onCreate and a context with its font scale fixed at 1. checkVersion asks the server for the
 * latest version and opens the shared update dialog according to forceupdate. An APK install
 * continues through apkPath: request code 101 launches the installer from both the permission
 * result and the activity result. Code 102 answers a refused storage permission with a toast or
 * with a dialog that leads to settings.
 */
package com.lz.localgamefylxl.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lz.localgamefylxl.bean.VersionCheckBean;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import unnamed.AgreementDialogManager;
import unnamed.ApiClient;
import unnamed.AppFileUtils;
import unnamed.ActivityStack;
import unnamed.ClickFilter;
import unnamed.GamePrefs;
import okhttp3.Request;
import unnamed.ErrorHandler;
import unnamed.ToastUtil;

/**
 * Base for the app's pages. It registers each page in ActivityStack on create and removes it on
 * finish or destroy. It also fixes the font scale and continues an APK install after permission or
 * settings results.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Empty means no APK is pending, and both code-101 handlers check this before launching an
     * install.
     */
    public String apkPath = "";
    public ClickFilter clickFilter;
    /**
     * One Gson per page, used by subclass callbacks such as the version and user-info parsers.
     */
    public Gson gson = new Gson();

    // 固定字体缩放比例，不跟随系统字体大小
    public static Context withDefaultFontScale(Context baseContext) {
        Configuration config = baseContext.getResources().getConfiguration();
        config.fontScale = 1;
        return baseContext.createConfigurationContext(config);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The context is wrapped here, before any view is inflated, so every layout in the page
        // sees the fixed scale.
        super.attachBaseContext(withDefaultFontScale(newBase));
    }

    @Override
    public void finish() {
        // The removal is guarded so an ActivityStack error cannot stop the page from finishing.
        try {
            ActivityStack.getInstance().removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    /**
     * Unlike AboutUsActivity.checkVersion2, this has no in-flight guard and stays silent on
     * network failure.
     */
    public void checkVersion(){
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "versionCheck");
        ApiClient.getInstance().sendRequest(this, "https://server.example//webservice/base/VersionCheck.ashx", param, "", new ApiClient.RequestCallback() {

            @Override
            public void requestFailure(Request request, IOException e) {

            }

            @Override
            public void requestSuccess(String response) throws Exception {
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

                    // forceupdate must be an integer string. A value of 1 shows the dialog only if
                    // versionname differs from the version stored in GamePrefs, 2 always shows it,
                    // and any other number shows nothing. Example: value 1 with server "3.0" and
                    // stored "3.0" gives no dialog, while stored "2.9" shows it.
                    if (Integer.valueOf(forceupdate) == 1) {
                        // versionname is dereferenced directly, so the server must send it
                        // whenever forceupdate is 1.
                        if (!versionname.equals(GamePrefs.getInstance(BaseActivity.this).getNewVersion())) {
                            AgreementDialogManager.getInstance().showUpdateDialog(BaseActivity.this, forceupdate, versionname, note, url, dloadtype);
                        }
                    } else if (Integer.valueOf(forceupdate) == 2) {
                        AgreementDialogManager.getInstance().showUpdateDialog(BaseActivity.this, forceupdate, versionname, note, url, dloadtype);
                    }
                }else {
                    ErrorHandler.handle(BaseActivity.this, response);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in finish() or onDestroy(), so the stack holds pages that
        // have neither finished nor been destroyed.
        ActivityStack.getInstance().addActivity(this);
        // Subclasses can use clickFilter only after calling super.onCreate.
        clickFilter = new ClickFilter();
    }

    @Override
    public void onDestroy() {
        // The update dialog is shared. Only the page that owns it dismisses and releases it, so
        // closing another page leaves it up.
        if (AgreementDialogManager.getInstance().getDialog() != null && AgreementDialogManager.getInstance().getDialog().getOwnerActivity() != null
                && AgreementDialogManager.getInstance().getDialog().getOwnerActivity() == this) {
            AgreementDialogManager.getInstance().getDialog().dismiss();
            AgreementDialogManager.getInstance().dialog = null;
        }
        // A page destroyed without finish(), as on a configuration change, leaves the stack too.
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // grantResults are not checked in this case; the installer opens whenever code 101
            // returns with apkPath set.
            case 101:
                try {
                    if (TextUtils.isEmpty(apkPath)){
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the system installer start in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= 24){//在7.0安装应用
                        Uri uri = FileProvider.getUriForFile(this, AppFileUtils.getFileProviderAuthority(this), new File(apkPath));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    }else {
                        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    // A missing file or an unconfigured provider path ends here with only a stack
                    // trace.
                    e.printStackTrace();
                }
                break;
            case 102:
                // Only a refusal is handled here; a granted result does nothing in this handler.
                if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (permissions != null && permissions.length > 0) {
                        // Rationale true means the user refused without choosing never-ask-again,
                        // so a toast is enough. False after a refusal means the prompt can no
                        // longer appear, so the dialog points to the settings screen instead.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                            ToastUtil.show(this, "请先允许权限再下载！");
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("温馨提示");
                            builder.setMessage("请在设置界面打开储存权限！");
                            builder.setCancelable(false);
                            builder.setPositiveButton("任然拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // The negative button leads to settings and the positive one only
                            // closes the dialog. With setCancelable(false), one of the two must be
                            // tapped.
                            builder.setNegativeButton("去设置界面", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AppFileUtils.openInstallSettings(BaseActivity.this);
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 101 also arrives here as an activity result; a RESULT_OK return installs through
        // AppFileUtils.installApk with the same apkPath.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (!TextUtils.isEmpty(apkPath)) {
                AppFileUtils.installApk(this,new File(apkPath));
            }
        }
    }

    /**
     * Set this before code 101 fires; while apkPath is empty, both code-101 handlers do nothing.
     */
    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
