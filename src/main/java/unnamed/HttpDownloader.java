/*
 * Enqueues an OkHttp GET on ApiClient's shared client, with the URL resolved through
 * ApiClient.serverUrl. The body is streamed into the file at path on OkHttp's worker thread. Every
 * listener call is posted to one main-thread Handler, so callbacks arrive in order: start, one
 * progress per chunk, then success, or error at any point. The DownloadTask given to the listener
 * only reports the target path.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a file on ApiClient's HTTP client. The listener hears on the main thread.
 */
public class HttpDownloader {

    public static void download(String url, final String path, String extra, final DownloadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final DownloadTask task = new DownloadTask() {
            @Override
            public String getFilePath() {
                return path;
            }
        };
        Request request = new Request.Builder().url(ApiClient.serverUrl(url)).build();
        ApiClient.getInstance().httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> listener.onDownloadError(task, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response; InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(path)) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status becomes an IOException, so it reaches the listener
                        // through the same error path as a network failure.
                        throw new IOException("HTTP " + r.code());
                    }
                    // OkHttp reports -1 when the server sends no length, so listeners can get a
                    // total of -1 and must handle an unknown size.
                    final int total = (int) r.body().contentLength();
                    // Start always reports 0 bytes done, before any chunk is read.
                    main.post(() -> listener.onDownloadStart(task, 0, total));
                    byte[] buf = new byte[8192];
                    int soFar = 0;
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        soFar += n;
                        // Copied into a fresh final local because the lambda runs later on the
                        // main thread and must carry this chunk's count, not the running total.
                        final int done = soFar;
                        main.post(() -> listener.onDownloadProgress(task, done, total));
                    }
                    main.post(() -> listener.onDownloadSuccess(task));
                } catch (final IOException e) {
                    // Failures during the copy land here too, so a listener can get several
                    // progress calls followed by an error instead of success.
                    main.post(() -> listener.onDownloadError(task, e));
                }
            }
        });
    }

    public interface DownloadListener {
        void onDownloadStart(DownloadTask task, int soFar, int total);

        void onDownloadProgress(DownloadTask task, int soFar, int total);

        void onDownloadSuccess(DownloadTask task);

        void onDownloadError(DownloadTask task, Throwable e);
    }
}
