/*
 * Downloads one file on a new thread when bound and reports whole-percent progress to a single
 * listener via the main looper. A client binds, gets the service from DownloadBinder, then sets
 * its listener. Because it may join after the download has begun, setting the listener replays the
 * last value. mProgress is shared between the download thread and whichever thread sets the
 * listener.
 */
package cn.zalvotec.update.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：绑定时下载 bundle_key_download_url 到 getExternalFilesDir("/YuntuAppUpdate/")/apk_name.apk，
 * 在主线程按百分比报告进度，100 为下载完成
 */
public class UpdateService extends Service {

    /**
     * Posting through the main looper means the listener always runs on the main thread, whichever
     * thread reports.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnProgressListener mListener;
    /**
     * Holds the last percent reported, written on the download thread. It stays at its last value
     * after a failure.
     */
    private volatile int mProgress;

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public class DownloadBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A missing apk_name makes the file "null.apk". The download starts before the binder is
        // returned, so early progress may arrive before any listener is set.
        final String url = intent.getStringExtra("bundle_key_download_url");
        final File file = new File(getExternalFilesDir("/YuntuAppUpdate/"), intent.getStringExtra("apk_name") + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, file);
            }
        }).start();
        return new DownloadBinder();
    }

    /**
     * 设置后立即收到当前进度
     */
    public void setOnProgressListener(OnProgressListener listener) {
        mListener = listener;
        // A progress of 0 is not replayed, so a listener set before any data arrives waits for the
        // first report.
        if (mProgress > 0) {
            listener.onProgress(mProgress);
        }
    }

    private void download(String url, File file) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength returns -1 when the server sends no length. The loop then reports
            // nothing and the listener jumps straight to 100.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (total > 0) {
                    // done is a long so done * 100 cannot overflow on large files. For example,
                    // 4096 of 8192 bytes gives 50.
                    report((int) (done * 100 / total));
                }
            }
            // Closing before report(100) means the file is fully written when the listener sees
            // 100. The finally block covers the paths that leave early.
            out.close();
            in.close();
            conn.disconnect();
            report(100);
        } catch (IOException e) {
            LogUtil.e("下载失败：" + e);
            ToastHelper.showToast("下载失败，请稍后再试");
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private void report(final int progress) {
        // Equal values are skipped, so a file read in many chunks posts at most one message per
        // percent.
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the message runs, not when it was posted, so one set
                // in between still gets queued values.
                if (mListener != null) {
                    mListener.onProgress(progress);
                }
            }
        });
    }
}
