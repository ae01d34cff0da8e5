package com.cj.webapp_Start.video.util;

public class DecUtils {

    /** Whether the image at url is stored encrypted: such names carry "-ssl". */
    public static boolean isDecript(String url) {
        return url != null && url.contains("-ssl");
    }
}
