// Stand-in for the org.aiven framework: downloads a URL to a file on a background thread, reporting on the main thread.
package org.aiven.framework.controller.net.file.filedown;

import android.os.Handler;
import android.os.Looper;

import org.aiven.framework.controller.net.file.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownLoad {
    private static final int TIMEOUT_MS = 15000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * GETs url into target. With isResume and a non-empty target, asks for the rest of the file
     * (Range) and appends when the server answers 206. onStart, onLoading(total, done),
     * onSuccess(File) and onFailure(error, http code or 0, message) run on the main thread.
     */
    public void download(final String url, final String target, final boolean isResume,
                         final AjaxCallBack<File> callBack) {
        new Thread("FileDownLoad") {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                final int[] code = {0};
                try {
                    final File file = new File(target);
                    fetch(url, file, isResume, callBack, code);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, code[0], String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }.start();
    }

    private void fetch(String url, File file, boolean isResume, final AjaxCallBack<File> callBack,
                       int[] code) throws IOException {
        long existing = isResume && file.exists() ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            code[0] = connection.getResponseCode();
            if (code[0] == 416 && existing > 0) {
                return; // the file is already complete
            }
            if (code[0] != HttpURLConnection.HTTP_OK && code[0] != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code[0]);
            }
            boolean append = code[0] == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? existing : 0;
            long length = connection.getContentLength();
            final long total = length < 0 ? -1 : length + done;
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (callBack.isProgress() && now - lastReport >= callBack.getRate()) {
                        lastReport = now;
                        reportLoading(callBack, total, done);
                    }
                }
                if (callBack.isProgress()) {
                    reportLoading(callBack, total, done);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void reportLoading(final AjaxCallBack<File> callBack, final long total, final long done) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, done);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
