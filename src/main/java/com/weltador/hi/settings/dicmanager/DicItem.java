/*
 * Holds one dictionary record parsed from a tab-separated line of id, name, size, date and an
 * optional "version:size" field, and writes it back in the same layout so stored records parse
 * again.
 */
package com.weltador.hi.settings.dicmanager;

import android.util.Log;

public class DicItem {
    public int id;
    public String name;
    public double size = 0;
    public String date;
    public boolean downloaded = false;
    public long downloadedBytes = 0;
    public boolean isDefault = false;
    public String version;

    /**
     * A null string leaves the defaults; otherwise the first four fields must exist, and a fifth
     * field such as "2.0:17139905" sets version 2.0 and replaces size with 17139905.
     */
    public DicItem (String str) {
        if (str != null) {
            String[] items = str.split("\t");
            this.id = Integer.parseInt(items[0]);
            this.name = items[1];
            // Commas and dots are stripped before parsing, so "7,638,773" becomes 7638773.
            this.size = Double.parseDouble(items[2].replace(",", "").replace(".", ""));
            this.date = items[3];
            if (items.length == 5) {
                Log.d("DicManager", str);
                version = items[4].split(":")[0];
                if (items[4].contains(":")) this.size = Double.parseDouble(items[4].split(":")[1].replace(",", "").replace(".", ""));
            }
        }
    }

    public String formatSize() {

        // Scaling by 100 before rounding keeps two decimals: 7638773 bytes gives 728.49, rounded
        // to 728, shown as 7.28 MB.
        return String.valueOf(Math.round(size * 100 / 1024 / 1024) / 100.0) + " MB";
    }

    public String formatDownloaded() {
        return String.valueOf(Math.round(downloadedBytes * 100 / 1024 / 1024) / 100.0) + " MB";
    }

    @Override
    public String toString() {
        // Size is written as a whole number, in both places when a version exists, so the
        // constructor reads it back unchanged.
        return id + "\t" + name + "\t" + (long) size + "\t" + date + (version == null ? "" : "\t" + version + ":" + (long) size);
    }
}
