/*
 * Callback base for download tasks. Subclasses must handle pending, progress, block completion,
 * error, completion and retry events. The prepared, started, connected and warning hooks do
 * nothing unless overridden.
 */
package unnamed;

/**
 * 下载任务的回调
 */
public abstract class DownloadListener {

    public abstract void onPending(DownloadTask task);

    /**
     * The only hook declared to throw Throwable, so an override may throw checked exceptions here.
     */
    public void onPrepared(DownloadTask task) throws Throwable {
    }

    public void onStarted(DownloadTask task) {
    }

    public void onConnected(DownloadTask task, String server, boolean isResumable, int soFarBytes, int totalBytes) {
    }

    public abstract void onProgress(DownloadTask task, int soFarBytes, int totalBytes);

    public abstract void onBlockComplete(DownloadTask task, int blockIndex, int blockCount);

    /**
     * Defaults to false, so a subclass must override it to report that retrying is allowed.
     */
    public boolean canRetry() {
        return false;
    }

    public abstract void onError(DownloadTask task, Throwable e);

    public void onWarn(DownloadTask task, Throwable e, int curTryTime, int soFar) {
    }

    public abstract void onCompleted(DownloadTask task);

    public abstract void onRetry(DownloadTask task, int totalRetryTimes, int remainingRetryTimes
    );

}
