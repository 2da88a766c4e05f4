/*
 * Receives HttpDownloader events for an APK download started by ApkDownloadClickListener and
 * mirrors them in the update dialog. Every view and the activity are reached through the click
 * listener's layoutListener, and the label position uses the click listener's startMargin and
 * maxWidth. Progress moves the bar and the percentage label, success shows 100% and starts the
 * install, and failure returns the buttons.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

class ApkDownloadCallback implements HttpDownloader.DownloadListener {

    private final ApkDownloadClickListener clickListener;

    ApkDownloadCallback(ApkDownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDownloadProgress(DownloadTask task, int downloadedBytes, int contentLength) {
        // Progress is a whole percentage of the content length; for example, 512 of 2048 bytes
        // gives 25.
        int rate = (int) ((double) downloadedBytes / contentLength * 100.0);
        if (clickListener.layoutListener.progressBar != null)
            clickListener.layoutListener.progressBar.setProgress(rate);
        if (clickListener.layoutListener.progressText != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) clickListener.layoutListener.progressText.getLayoutParams();
            // The label slides right in step with the rate: with startMargin 72 and maxWidth 861,
            // 50% puts it at 72 + 430.5, which the cast makes 502.
            lp.leftMargin = (int) (clickListener.startMargin + clickListener.maxWidth * (rate / 100.0));
            clickListener.layoutListener.progressText.setLayoutParams(lp);
            clickListener.layoutListener.progressText.setText(rate + "%");
        }
    }

    @Override
    public void onDownloadSuccess(DownloadTask task) {
        // Completion forces the bar to 100, hides the progress row, brings back the buttons, puts
        // the label at its right end, and then installs the file at the task's path.
        if (clickListener.layoutListener.progressBar != null)
            clickListener.layoutListener.progressBar.setProgress(100);
        if (clickListener.layoutListener.progressLayout != null)
            clickListener.layoutListener.progressLayout.setVisibility(View.GONE);
        if (clickListener.layoutListener.actionLayout != null)
            clickListener.layoutListener.actionLayout.setVisibility(View.VISIBLE);
        if (clickListener.layoutListener.progressText != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) clickListener.layoutListener.progressText.getLayoutParams();
            lp.leftMargin = clickListener.startMargin + clickListener.maxWidth;
            clickListener.layoutListener.progressText.setLayoutParams(lp);
            clickListener.layoutListener.progressText.setText("100%");
        }
        //下载完成，开始安装
        AppFileUtils.installApk(clickListener.layoutListener.activity, new File(task.getFilePath()));
    }

    @Override
    public void onDownloadError(DownloadTask task, Throwable e) {
        // A failure only swaps the progress row back to the buttons, so the user can tap update
        // again; nothing is shown about the error.
        if (clickListener.layoutListener.progressLayout != null)
            clickListener.layoutListener.progressLayout.setVisibility(View.GONE);
        if (clickListener.layoutListener.actionLayout != null)
            clickListener.layoutListener.actionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing happens at start, because the click listener has already reset the bar and label to
     * 0% before the download is requested.
     */
    @Override
    public void onDownloadStart(DownloadTask task, int downloadedBytes, int contentLength) {
    }
}
