// Stand-in for coolerfall Android-HttpDownloadManager's DownloadManager: runs requests over OkHttp
// on a small thread pool (higher priority first), writes each to its destination file, retries
// as the request says (not after an HTTP 4xx answer), and calls its callback on the main thread.
// Failure codes: the HTTP status, or -1 when there was none (no allowed network, I/O error).
package com.coolerfall.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadManager {
    private final Context context;
    private final OkHttpDownloader downloader;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextId = 1;

    private DownloadManager(Builder builder) {
        context = builder.context;
        downloader = builder.downloader;
        executor = new ThreadPoolExecutor(builder.threadPoolSize, builder.threadPoolSize, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "download");
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the request; returns its id, or -1 when a request for that URL is already queued. */
    public int add(DownloadRequest request) {
        Task task;
        synchronized (tasks) {
            for (Task queued : tasks.values()) {
                if (queued.request.url.equals(request.url)) return -1;
            }
            task = new Task(nextId++, request);
            tasks.put(task.id, task);
        }
        executor.execute(task);
        return task.id;
    }

    public boolean isDownloading(int downloadId) {
        synchronized (tasks) {
            return tasks.containsKey(downloadId);
        }
    }

    public boolean cancel(int downloadId) {
        Task task;
        synchronized (tasks) {
            task = tasks.remove(downloadId);
        }
        if (task == null) return false;
        task.cancel();
        return true;
    }

    public void cancelAll() {
        for (Integer id : idsInQueue()) cancel(id);
    }

    public void release() {
        cancelAll();
        executor.shutdown();
    }

    private ArrayList<Integer> idsInQueue() {
        synchronized (tasks) {
            return new ArrayList<>(tasks.keySet());
        }
    }

    private boolean networkAllowed(int allowedTypes) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return false;
        int type = info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
        return (allowedTypes & type) != 0;
    }

    private final class Task implements Runnable, Comparable<Task> {
        final int id;
        final DownloadRequest request;
        private volatile boolean canceled;
        private volatile Call call;

        Task(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.priority.compareTo(request.priority);
            return byPriority != 0 ? byPriority : Integer.compare(id, other.id);
        }

        void cancel() {
            canceled = true;
            Call current = call;
            if (current != null) current.cancel();
        }

        @Override
        public void run() {
            int status = -1;
            String message = "no allowed network";
            for (int attempt = 0; attempt <= request.retryTime && !canceled; attempt++) {
                if (attempt > 0) {
                    post(() -> request.downloadCallback.onRetry(id));
                    try {
                        Thread.sleep(request.retryIntervalMillis);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                if (!networkAllowed(request.allowedNetworkTypes)) continue;
                try {
                    final File file = fetch();
                    if (file != null) {
                        finish(() -> request.downloadCallback.onSuccess(id, file.getPath()));
                        return;
                    }
                } catch (HttpStatusException e) {
                    status = e.status;
                    message = e.getMessage();
                    if (status < 500) break;
                } catch (IOException e) {
                    status = -1;
                    message = e.toString();
                }
            }
            final int failureStatus = status;
            final String failureMessage = message;
            finish(() -> request.downloadCallback.onFailure(id, failureStatus, failureMessage));
        }

        /** Writes the body to the destination file; returns it, or null when canceled meanwhile. */
        private File fetch() throws IOException {
            call = downloader.newCall(request.url);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) throw new HttpStatusException(response.code(), response.message());
                ResponseBody body = response.body();
                final long total = body.contentLength();
                post(() -> request.downloadCallback.onStart(id, total));
                File file = request.destinationFilePath != null ? new File(request.destinationFilePath)
                        : new File(request.destinationDirectory, lastSegment(HttpUrl.get(request.url)));
                File partial = new File(file.getPath() + ".part" + id);
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                long written = 0;
                long lastReport = System.nanoTime();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) != -1 && !canceled; ) {
                        out.write(buffer, 0, n);
                        written += n;
                        if (total > 0 && System.nanoTime() - lastReport >= TimeUnit.MILLISECONDS.toNanos(request.progressIntervalMillis)) {
                            lastReport = System.nanoTime();
                            reportProgress(written, total);
                        }
                    }
                } catch (IOException e) {
                    partial.delete();
                    throw e;
                }
                if (canceled) {
                    partial.delete();
                    return null;
                }
                if ((file.exists() && !file.delete()) || !partial.renameTo(file)) {
                    partial.delete();
                    throw new IOException("cannot write " + file);
                }
                if (total > 0) reportProgress(written, total);
                return file;
            }
        }

        private String lastSegment(HttpUrl url) {
            return url.pathSegments().get(url.pathSize() - 1);
        }

        private void reportProgress(final long written, final long total) {
            post(() -> request.downloadCallback.onProgress(id, written, total));
        }

        /** Leaves the queue (unless canceled), then reports the outcome. */
        private void finish(Runnable outcome) {
            synchronized (tasks) {
                if (canceled) return;
                tasks.remove(id);
            }
            post(outcome);
        }

        /** Runs a callback on the main thread, unless the request has none or was canceled. */
        private void post(final Runnable event) {
            if (request.downloadCallback == null) return;
            mainHandler.post(() -> {
                if (!canceled) event.run();
            });
        }
    }

    private static final class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status, String message) {
            super("HTTP " + status + " " + message);
            this.status = status;
        }
    }

    public static class Builder {
        private Context context;
        private OkHttpDownloader downloader;
        private int threadPoolSize = 3;

        public Builder context(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
