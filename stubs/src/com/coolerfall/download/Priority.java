// Stand-in for coolerfall Android-HttpDownloadManager's Priority: higher runs first.
package com.coolerfall.download;

public enum Priority {
    LOW, NORMAL, HIGH
}
