/*
 * Handles a tap on the update button, built by ApkDownloadLayoutListener with the measured start
 * margin and slide width. The open type chooses between opening the URL in a browser and
 * downloading the APK in the app, which resets the progress views and passes an
 * ApkDownloadCallback to HttpDownloader.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.net.URLDecoder;
import java.net.URLEncoder;

class ApkDownloadClickListener extends OnViewClickListener {

    /**
     * Holds the dialog views, URL and version that the ApkDownloadLayoutListener captured;
     * ApkDownloadCallback reads them through this field.
     */
    final ApkDownloadLayoutListener layoutListener;
    final int startMargin;
    final int maxWidth;

    ApkDownloadClickListener(ApkDownloadLayoutListener layoutListener, int startMargin, int maxWidth) {
        this.layoutListener = layoutListener;
        this.startMargin = startMargin;
        this.maxWidth = maxWidth;
    }

    @Override
    public void onViewClick(View v) {
        // Ignores taps that the manager's shared ClickFilter rejects as too fast.
        if (layoutListener.manager.clickGuard.isFastClick(v)) return;
        //如果是外部浏览器
        if ("1".equals(layoutListener.openType)) {
            // With open type "1", the decoded URL goes to an ACTION_VIEW intent; if launching it
            // throws, the error is only printed and the dialog stays as it is.
            try {
                //打开系统默认浏览器
                Uri uri = Uri.parse(URLDecoder.decode(layoutListener.downloadUrl));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                layoutListener.activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before the download starts, the buttons are hidden, the progress row is shown, and
            // the bar and label are reset to 0% at the start margin.
            if (layoutListener.progressLayout != null) layoutListener.progressLayout.setVisibility(View.VISIBLE);
            if (layoutListener.actionLayout != null) layoutListener.actionLayout.setVisibility(View.GONE);
            if (layoutListener.progressBar != null) layoutListener.progressBar.setProgress(0);
            if (layoutListener.progressText != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutListener.progressText.getLayoutParams();
                lp.leftMargin = startMargin;
                layoutListener.progressText.setLayoutParams(lp);
                layoutListener.progressText.setText("0%");
            }

            String appName = AdPreferences.getInstance(layoutListener.activity)
                    .getAppName();
            // The file name is the URL-encoded app name followed by the encoded version, for
            // example Game and 1.2.0 give Game1.2.0.apk; either part becomes empty when blank.
            String encodeAppname = TextUtils.isEmpty(appName) ? "" : URLEncoder.encode(appName);
            //版本号
            String versionNo = TextUtils.isEmpty(layoutListener.versionName) ? "" : URLEncoder.encode(layoutListener.versionName);
            String fileName = encodeAppname + versionNo + ".apk";
            //拿到apk的保存路径
            String apkFile = AppFileUtils.getAdFilePath(layoutListener.activity, fileName);
            // When AppFileUtils gives no path, the method returns with the progress row already
            // showing and no download started.
            if (TextUtils.isEmpty(apkFile)) return;

            //下载
            HttpDownloader.download(URLDecoder.decode(layoutListener.downloadUrl), apkFile, "", new ApkDownloadCallback(this));
        }
    }


}
