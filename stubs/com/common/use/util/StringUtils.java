/*
 * Stand-in for the helper library's string utility (com.common.use.util), used by the M3U8 parser.
 */
package com.common.use.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
