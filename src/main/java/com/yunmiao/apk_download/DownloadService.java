package com.yunmiao.apk_download;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the expansion file from ObbHelper's URL to ObbHelper's path on a worker thread,
 * resuming from the saved record. It reports to the app's own receiver: "STATE" when the transfer
 * starts, "UPDATE" with the bytes written ("current") and the whole ("total"), and "RETRY" with
 * the retries left ("count") when a download fails.
 */
public class DownloadService {

    private static final int RETRY_TIMES = 3;
    private static final long UPDATE_INTERVAL_MS = 200;
    private static final DownloadService instance = new DownloadService();

    private Context context;
    private Thread worker;
    private int retriesLeft = RETRY_TIMES;

    public static DownloadService getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void startDownload(final FileInfo fileInfo) {
        clear();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(fileInfo == null ? 0 : fileInfo.getProgress());
                } catch (IOException e) {
                    if (!Thread.currentThread().isInterrupted()) {
                        failed();
                    }
                }
            }
        });
        worker.start();
    }

    /** Stops a running download; what it wrote stays saved for a resume. */
    public synchronized void clear() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private void download(long start) throws IOException {
        ObbHelper obb = ObbHelper.getInstance();
        HttpURLConnection conn = (HttpURLConnection) new URL(obb.getURL()).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Range", "bytes=" + start + "-");
        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            start = 0;   // the server sends the whole file
        } else if (code != HttpURLConnection.HTTP_PARTIAL) {
            throw new IOException("HTTP " + code);
        }
        context.sendBroadcast(new Intent("STATE").setPackage(context.getPackageName()));
        long total = start + conn.getContentLengthLong();
        File file = new File(obb.getObbPath());
        file.getParentFile().mkdirs();
        try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(start);
            out.seek(start);
            long current = start;
            long lastUpdate = 0;
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                out.write(buffer, 0, len);
                current += len;
                if (System.currentTimeMillis() - lastUpdate >= UPDATE_INTERVAL_MS || current == total) {
                    lastUpdate = System.currentTimeMillis();
                    DBHelper.getInstance().saveFileInfo(new FileInfo(obb.getVersion(), (int) current, (int) total));
                    update(current, total);
                }
            }
            if (current < total) {
                throw new IOException("connection closed at " + current + " of " + total);
            }
        } finally {
            conn.disconnect();
        }
        retriesLeft = RETRY_TIMES;
    }

    private void update(long current, long total) {
        Intent intent = new Intent("UPDATE").setPackage(context.getPackageName());
        intent.putExtra("current", current);
        intent.putExtra("total", total);
        context.sendBroadcast(intent);
    }

    private synchronized void failed() {
        int count = --retriesLeft;
        if (count <= 0) {
            // The user is asked now; a download they start again gets the retries anew.
            retriesLeft = RETRY_TIMES;
        }
        context.sendBroadcast(new Intent("RETRY").setPackage(context.getPackageName()).putExtra("count", count));
    }
}
