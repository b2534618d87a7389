package cn.brivovia.library.util;

import java.util.Locale;

public class FormatUtil {

    /**
     * The share of part in total as a percentage (0 to 100); 0 when total is not positive.
     */
    public static double getPercent(long part, long total) {
        if (total <= 0) {
            return 0;
        }
        return part * 100.0d / total;
    }

    /**
     * A percentage with one decimal, e.g. "42.5%".
     */
    public static String formatPercent(double percent) {
        return String.format(Locale.US, "%.1f%%", percent);
    }

    /**
     * A byte count in B, KB, MB or GB, e.g. "1.5MB".
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024L) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024d && unit < units.length - 1) {
            size /= 1024d;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}
