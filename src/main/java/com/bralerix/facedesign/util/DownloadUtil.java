/*
 * Downloads a URL to a file through the shared OkHttp client, using one process-wide instance.
 * download reports a malformed URL at once on the calling thread; otherwise it enqueues the call.
 * Every later callback, whether progress, success or failure, runs on an OkHttp worker thread, so
 * listeners must hand any UI work to the main thread.
 */
package com.bralerix.facedesign.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import utils.HttpUtils;

/**
 * 文件下载工具，回调在下载线程中
 */
public class DownloadUtil {

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    private static final DownloadUtil instance = new DownloadUtil();

    public static DownloadUtil get() {
        return instance;
    }

    /**
     * 下载 url 到 saveDir/name
     */
    public void download(String url, final String saveDir, final String name, final OnDownloadListener listener) {
        Request request;
        try {
            // Builder.url throws for a malformed URL; the exception is caught here so callers get
            // onDownloadFailed instead of a crash.
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            listener.onDownloadFailed(e);
            return;
        }
        HttpUtils.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(saveDir);
                // The mkdirs result is ignored: if the directory cannot be made, opening the file
                // fails and is reported as an IOException.
                dir.mkdirs();
                File file = new File(dir, name);
                // try-with-resources closes both streams before success is reported.
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    for (int len; (len = in.read(buf)) != -1; ) {
                        out.write(buf, 0, len);
                        sum += len;
                        // contentLength is -1 when the size is unknown, so progress is reported
                        // only for a known size; for example, 4096 of 16384 bytes gives 25.
                        if (total > 0) {
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    listener.onDownloadFailed(e);
                    return;
                }
                // Called outside the try, so an exception thrown by the listener is not reported
                // as a download failure.
                listener.onDownloadSuccess(file);
            }
        });
    }
}
