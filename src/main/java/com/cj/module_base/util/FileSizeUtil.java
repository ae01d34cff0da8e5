package com.cj.module_base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Sizes as people read them: B, KB, MB or GB.
 */
public class FileSizeUtil {

    public static String formatFileSize(long size) {
        return formatFileSize(size, 2);
    }

    /** The size in the largest unit it reaches, with scale decimals. */
    public static String formatFileSize(long size, int scale) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
