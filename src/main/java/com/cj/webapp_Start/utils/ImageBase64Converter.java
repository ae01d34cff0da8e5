package com.cj.webapp_Start.utils;

import com.blankj.utilcode.util.FileIOUtils;
import com.cj.webapp_Start.plugin.Base64Utils;

/**
 * A saved image as Base64 text for the page.
 */
public class ImageBase64Converter {

    /** The file's bytes in Base64, or null when it can't be read. */
    public static String encodeImageToBase64(String path) {
        byte[] bytes = FileIOUtils.readFile2BytesByStream(path);
        return bytes == null ? null : Base64Utils.encode(bytes);
    }
}
