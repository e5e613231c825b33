/*
 * Static helpers for file existence and for turning recording figures into short text, always
 * formatted with Locale.US so the decimal mark is a dot.
 */
package com.common.util.io.files;

import java.io.File;
import java.util.Locale;

/**
 * File checks and the text forms of recording figures.
 */
public final class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Milliseconds as H:MM:SS, for example 3723000 gives 1:02:03.
     */
    public static String formatDuration(long millis) {
        // Integer division drops the milliseconds, and hours never wrap, so 90000000 gives
        // 25:00:00.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * For example 1536 gives 1.5 KB and 5242880 gives 5.0 MB.
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        // Everything from one MB up stays in MB, so 2147483648 gives 2048.0 MB.
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * Bits per second, for example 1500111 gives 1.5 Mbps and 750111 gives 750 kbps.
     */
    public static String formatBitrate(long bitsPerSecond) {
        // Below one million the kbps figure is truncated, so 999999 gives 999 kbps.
        if (bitsPerSecond < 1000000) return (bitsPerSecond / 1000) + " kbps";
        return String.format(Locale.US, "%.1f Mbps", bitsPerSecond / 1000000.0);
    }
}
