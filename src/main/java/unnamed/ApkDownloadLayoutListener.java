/*
 * Waits for the update dialog's first layout pass so it can read the real width of the floating
 * progress area, then attaches the update button's click handler. It carries every view and string
 * that the download path needs, and ApkDownloadClickListener and ApkDownloadCallback reach them
 * through this object.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lz.localgamefylxl.activity.BaseActivity;

/**
 * 拿到最小的leftMargin
 * 获取监听一次以后，一定要进行删除，再加观察者,不然经常会重复调用的
 */
class ApkDownloadLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final AgreementDialogManager manager;
    final LinearLayout layout;
    final BaseActivity activity;
    final TextView downloadButton;
    final String openType;
    final String downloadUrl;
    final LinearLayout progressLayout;
    final LinearLayout actionLayout;
    final ProgressBar progressBar;
    final TextView progressText;
    final String versionName;

    ApkDownloadLayoutListener(AgreementDialogManager manager, LinearLayout layout, BaseActivity activity, TextView downloadButton, String openType, String downloadUrl, LinearLayout progressLayout, LinearLayout actionLayout, ProgressBar progressBar, TextView progressText, String versionName) {
        this.manager = manager;
        this.layout = layout;
        this.activity = activity;
        this.downloadButton = downloadButton;
        this.openType = openType;
        this.downloadUrl = downloadUrl;
        this.progressLayout = progressLayout;
        this.actionLayout = actionLayout;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.versionName = versionName;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver viewTreeObserver = layout.getViewTreeObserver();
        // Removing the listener right away means the width is read only once and the click handler
        // is attached only once.
        viewTreeObserver.removeOnGlobalLayoutListener(this);
        //设置最小的
        int minLeftMargin = DisplayUtils.dp2px(activity, 24);
        // The label may move from 24 dp up to 73 dp short of the right edge; for example, a 1080
        // px layout at 3x density gives a minimum of 72 and a value of 861, which is passed on as
        // maxWidth.
        int maxLeftMargin = layout.getWidth() - DisplayUtils.dp2px(activity, 73);
        //添加立即更新的点击监听，为了设置leftMargin的移动变化
        downloadButton.setOnClickListener(new ApkDownloadClickListener(this, minLeftMargin, maxLeftMargin));
    }
}
