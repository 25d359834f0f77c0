package com.ralbedor.thedailywheel.util;

import android.content.Context;

import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Helpers of the offline downloads, which run through Fetch.
 */
public class S3Utils {
    private static final String FETCH_NAMESPACE = "MandalaDownloads";

    /** Download states, as stored in the downloads table and shown by the lists. */
    public static class Constants {
        public static final String WAITING = "WAITING";
        public static final String PAUSED = "PAUSED";
        public static final String IN_PROGRESS = "IN_PROGRESS";
        public static final String WAITING_FOR_NETWORK = "WAITING_FOR_NETWORK";
        public static final String CANCELED = "CANCELED";
        public static final String COMPLETED = "COMPLETED";
        public static final String ERROR = "ERROR";
    }

    /**
     * A new Fetch instance on the app's download namespace. Instances share the downloads, so a
     * caller may close its own.
     */
    public static Fetch getFetchObject(Context context) {
        return Fetch.Impl.getInstance(new FetchConfiguration.Builder(context.getApplicationContext())
                .setNamespace(FETCH_NAMESPACE)
                .build());
    }

    /** The file at path, created empty with its folders if it does not exist yet. */
    public static File createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** For example 1536 gives "1.5 KiB", or "1.5 kB" with si. */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /** The time left as "1h 2m 5s" and shorter forms; "" when unknown. */
    public static String getETAString(Context context, long etaInMilliSeconds) {
        if (etaInMilliSeconds < 0) {
            return "";
        }
        long seconds = etaInMilliSeconds / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        seconds %= 60;
        if (hours > 0) {
            return hours + "h " + minutes + "m " + seconds + "s";
        }
        return minutes > 0 ? minutes + "m " + seconds + "s" : seconds + "s";
    }

    public static String getDownloadSpeedString(Context context, long downloadedBytesPerSecond) {
        if (downloadedBytesPerSecond < 0) {
            return "";
        }
        return humanReadableByteCount(downloadedBytesPerSecond, false) + "/s";
    }
}
