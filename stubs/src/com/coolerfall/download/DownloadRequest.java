// Stand-in for coolerfall Android-HttpDownloadManager's DownloadRequest: what to fetch, where to
// write it, and how to retry and report.
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

public final class DownloadRequest {
    final String url;
    final DownloadCallback downloadCallback;
    final int retryTime;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final Priority priority;
    final String destinationDirectory;
    final String destinationFilePath;
    /** Bit 1: mobile networks, bit 2: Wi-Fi. */
    final int allowedNetworkTypes;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        downloadCallback = builder.downloadCallback;
        retryTime = builder.retryTime;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        priority = builder.priority;
        destinationDirectory = builder.destinationDirectory;
        destinationFilePath = builder.destinationFilePath;
        allowedNetworkTypes = builder.allowedNetworkTypes;
    }

    public static class Builder {
        private String url;
        private DownloadCallback downloadCallback;
        private int retryTime;
        private long retryIntervalMillis;
        private long progressIntervalMillis = 100;
        private Priority priority = Priority.NORMAL;
        private String destinationDirectory;
        private String destinationFilePath;
        private int allowedNetworkTypes = 3;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder destinationDirectory(String destinationDirectory) {
            this.destinationDirectory = destinationDirectory;
            return this;
        }

        public Builder destinationFilePath(String destinationFilePath) {
            this.destinationFilePath = destinationFilePath;
            return this;
        }

        public Builder allowedNetworkTypes(int allowedNetworkTypes) {
            this.allowedNetworkTypes = allowedNetworkTypes;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
