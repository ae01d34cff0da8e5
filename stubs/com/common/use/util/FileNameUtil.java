/*
 * Stand-in for the helper library's file-name utility (com.common.use.util), used by the M3U8
 * parser: a movie's folder name, the root url its relative segment names resolve against, and
 * its playlist's file name, all worked out from the playlist url.
 */
package com.common.use.util;

import android.net.Uri;

import org.xutils.common.util.MD5;

public class FileNameUtil {

    /** One folder per playlist url: the MD5 of the url. */
    public static String generateFolder(String url) {
        return MD5.md5(url);
    }

    /** The url up to its last '/' (query left out), e.g. "http://h/a/b.m3u8?t=1" gives "http://h/a/". */
    public static String getRootUrl(String url) {
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    /** The last segment of the url's path, e.g. "index.m3u8". */
    public static String generateFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}
