/*
 * Binder endpoint of the download service: remote clients register FileDownloadCallback listeners
 * and call task operations, which are forwarded to the TaskManager. Progress flows the other way,
 * because the constructor makes this object the SnapshotFlow receiver and each snapshot is
 * broadcast to every registered callback. Foreground start and stop requests go to a
 * FileDownloadService that is held only weakly.
 */
package unnamed;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.liulishuo.filedownloader.message.MessageSnapshot;
import com.liulishuo.filedownloader.model.FileDownloadHeader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.lang.ref.WeakReference;

public class DownloadServiceStub
        extends DownloadIpcService.Stub
        implements SnapshotFlow.Receiver, DownloadServiceHandler {

    /**
     * Held weakly, so the stub does not keep the service reachable; a null reference or a cleared
     * referent turns the foreground calls into no-ops.
     */
    public final WeakReference<FileDownloadService> serviceRef;
    public final TaskManager taskManager;

    /**
     * Stores both fields, then registers this stub as the SnapshotFlow receiver. Java runs field
     * initializers before the constructor body, so callbacks is ready for the first snapshot even
     * though it is declared further down.
     */
    public DownloadServiceStub(WeakReference<FileDownloadService> service
            , TaskManager taskManager) {
        this.serviceRef = service;
        this.taskManager = taskManager;
        // 接受进度的变更
        SnapshotFlow.getInstance().setReceiver(this);
    }

    /**
     * Registered client callbacks; RemoteCallbackList drops an entry when its client process dies
     * and allows only one open broadcast at a time.
     */
    public final RemoteCallbackList<FileDownloadCallback> callbacks =
            new RemoteCallbackList<FileDownloadCallback>();

    /**
     * Synchronized because RemoteCallbackList rejects a beginBroadcast while another broadcast is
     * open. Returns how many callbacks were listed at the start, counting those whose delivery
     * failed; with no clients it returns 0 and sends nothing.
     */
    public final synchronized int broadcastSnapshot(final MessageSnapshot snapshot) {
        int n = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                // One client's RemoteException is logged and the others still get the snapshot.
                try {
                    callbacks.getBroadcastItem(i).callback(snapshot);
                } catch (RemoteException e) {
                    FileLog.error(this, e, "callback error");
                }
            }
        } finally {
            // finishBroadcast must follow every beginBroadcast, even when the loop ends early.
            callbacks.finishBroadcast();
        }
        return n;
    }

    @Override
    public void onSnapshot(MessageSnapshot snapshot) {
        broadcastSnapshot(snapshot);
    }

    @Override
    public void registerCallback(FileDownloadCallback cb) throws RemoteException {
        callbacks.register(cb);
    }

    @Override
    public void unregisterCallback(FileDownloadCallback cb) throws RemoteException {
        callbacks.unregister(cb);
    }

    /**
     * This method and the query and control methods below pass their arguments unchanged to the
     * shared TaskManager, so the rules for ids, paths and duplicates are enforced there.
     */
    @Override
    public void startTask(String url, String path, boolean isDirectory, int callbackProgressTimes, int callbackProgressMinInterval, int autoRetryTimes, boolean forceReDownload, FileDownloadHeader header, boolean extraFlag) throws RemoteException {
        taskManager.start(url, path, isDirectory, callbackProgressTimes, callbackProgressMinInterval, autoRetryTimes, forceReDownload, header, extraFlag);
    }

    @Override
    public void pauseAll() throws RemoteException {
        taskManager.pauseAll();
    }

    @Override
    public boolean isIdle() throws RemoteException {
        return taskManager.isIdle();
    }

    @Override
    public byte getStatus(int id) throws RemoteException {
        return taskManager.getStatus(id);
    }

    @Override
    public boolean hasTask(int downloadId) throws RemoteException {
        return taskManager.hasTask(downloadId);
    }

    @Override
    public long getSoFar(int id) throws RemoteException {
        return taskManager.getSoFar(id);
    }

    @Override
    public long getTotal(int id) throws RemoteException {
        return taskManager.getTotal(id);
    }

    @Override
    public boolean isPathInUse(String path, String exclusiveId) throws RemoteException {
        return taskManager.isPathInUse(path, exclusiveId);
    }

    @Override
    public void clearAll() throws RemoteException {
        taskManager.clearAll();
    }

    @Override
    public boolean isRetrying(int downloadId) throws RemoteException {
        return taskManager.isRetrying(downloadId);
    }

    @Override
    public boolean isDownloading(int downloadId) throws RemoteException {
        return taskManager.isDownloading(downloadId);
    }

    @Override
    public void startForeground2(int id, Notification notification) throws RemoteException {
        // Returns quietly when there is no reference or the service has been garbage-collected, so
        // a late client call does nothing.
        if (serviceRef == null || serviceRef.get() == null) {
            return;
        }

        serviceRef.get().startForeground(id, notification);
    }

    @Override
    public void stopForeground2(boolean removeNotification) throws RemoteException {
        if (serviceRef == null || serviceRef.get() == null) {
            return;
        }

        serviceRef.get().stopForeground(removeNotification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients that bind to the service receive this stub itself as the IBinder.
        return this;
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {

    }
}
