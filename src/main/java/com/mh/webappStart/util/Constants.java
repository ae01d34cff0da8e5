package com.mh.webappStart.util;

import android.os.Environment;

import java.io.File;

public class Constants {
    /** Where pictures the app saves for the phone's gallery go. */
    public static String GALLERY_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
            + File.separator + "Camera";
}
